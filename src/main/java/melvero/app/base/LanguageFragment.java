/*
 * Base fragment that adds a language menu and reloads the app's translations from a web service.
 * onCreate enables the options menu, and onCreateOptionsMenu fills the langSelection submenu from
 * LanguageDAO. When that store is empty, it calls AuthenticateUser, whose LanguageLoadTask
 * downloads, stores and adds the languages once the response arrives. Picking a language item
 * calls loadTranslation and saves its id as "langId". TranslationLoadTask then stores the
 * translations and restarts the hosting activity. The submenu field is shared between menu
 * creation and the language task's callback.
 */
package melvero.app.base;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import java.util.List;

import melvero.app.MainActivity;
import melvero.app.R;
import melvero.app.helper.JsonHttpRequest;
import melvero.app.helper.NetworkUtils;
import melvero.common.entity.Languages;
import melvero.common.entity.Translation;
import melvero.dataaccess.implementation.LanguageDAO;
import melvero.dataaccess.implementation.TranslationDAO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LanguageFragment extends Fragment implements View.OnClickListener {
    SubMenu langSelection;//language menu
    LanguageDAO langdao;//DAO for Language Entity
    TranslationDAO transdao;//DAO for Translation Entity
    SharedPreferences sharedpreferences;

    /**
     * Requests the language list only when the network is available; otherwise the user gets a
     * short toast and the menu stays without languages.
     */
    public void AuthenticateUser() {
        if (NetworkUtils.isNetworkAvailable(getActivity())) {
            //Check Internet Connectivity
            String url = getString(R.string.webservice_url) + getString(R.string.service_get_languages);
            // The URL is the only task argument; fetchLanguages reads it as params[0].
            LanguageLoadTask asyncTask = new LanguageLoadTask();
            asyncTask.execute(url);
        } else {
            Toast.makeText(getActivity(), "Internet connection failed to load languages", Toast.LENGTH_SHORT).show();
        }

    }

    public void loadTranslation(int id) {
        if (NetworkUtils.isNetworkAvailable(getActivity())) {
            //Check Internet Connectivity
            String url = getString(R.string.webservice_url) + getString(R.string.service_get_translation);
            TranslationLoadTask translationAsyncTask = new TranslationLoadTask();
            // The request body is {"langId": id}, where id is the selected menu item id, which
            // equals the language's L_id.
            JSONObject params = new JSONObject();
            try {
                params.put("langId", id);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The URL goes first and the body second, the positions fetchInBackground reads.
            translationAsyncTask.execute(url, params);
        } else {
            Toast.makeText(getActivity(), "Internet connection failed to load translation", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this the fragment's onCreateOptionsMenu and onOptionsItemSelected would not be
        // called.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        // Clearing first means the menu is rebuilt from R.menu.search alone, dropping items added
        // earlier.
        menu.clear();
        inflater.inflate(R.menu.search, menu);
        MenuItem item = menu.findItem(R.id.action_language);
        langSelection = item.getSubMenu();
        langdao = new LanguageDAO(this.getActivity().getApplicationContext());
        List<Languages> langlist = langdao.getAllLanguages();
        // With an empty local store the submenu is filled later by parseLanguages; otherwise each
        // stored language becomes a submenu item whose id is its L_id.
        if (langlist.isEmpty()) {

            AuthenticateUser();
        } else {
            for (Languages language : langlist) {
                langSelection.add(0, language.getL_id(), 0, language.getL_language2());
            }
        }


        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        if (item.getItemId() == R.id.action_language) {
            // The language item itself only opens its submenu, so here the current fragment id is
            // reset to 0 and the drawer is closed.
            MainActivity.currentFragmentId = 0;
            ((MainActivity) this.getActivity()).drawerLayout.closeDrawers();
            return super.onOptionsItemSelected(item);

        } else if (item.getItemId() == R.id.menu_search) {

            ((MainActivity) this.getActivity()).selectItem(-4);

            return true;
        } else {

            // Any item other than the two fixed ones is taken as a language whose id is the item
            // id. The preference is saved at once, whether or not the translation request later
            // succeeds.
            loadTranslation(item.getItemId());
            sharedpreferences = this.getActivity().getApplicationContext().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedpreferences.edit();
            editor.putInt("langId", item.getItemId());
            // commit writes synchronously, so "langId" is stored before this returns.
            editor.commit();
            return true;

        }
    }

    public void hideKeyboard(View view) {
        InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    @Override
    public void onClick(View view) {

    }
//To set onclick and ontouch for different views

    public View setTouchNClick(View v) {
        // Clicks are routed to this fragment's onClick, empty here, so a subclass must override it
        // to react; returning v allows chaining.
        v.setOnClickListener(this);
        v.setOnTouchListener(BaseActivity.touchListener);
        return v;
    }

    //check For Valid String
    public boolean isStringValid(String param) {
        // Rejects null, empty and the literal "null" in any case. For example, "NULL" gives false,
        // while " " gives true because its length is 1.
        if (param != null && param.length() > 0 && !param.toLowerCase().contentEquals("null")) {
            return true;
        }

        return false;
    }

    public class LanguageLoadTask extends AsyncTask {

        @Override
        protected Object doInBackground(Object[] params) {
            return fetchLanguages(params);
        }

        @Override
        protected void onPostExecute(Object serverResponse) {
            // onPostExecute runs on the main thread, which lets parseLanguages add items to
            // langSelection.
            parseLanguages((String) serverResponse);
        }

        @Override
        protected void onPreExecute() {

        }

        protected String fetchLanguages(Object[] params) {

            String url = (String) params[0];
            JsonHttpRequest jsonRequest = new JsonHttpRequest(url, getActivity());
            // Posts to the URL without a body and returns the response text, which onPostExecute
            // casts to String.
            return jsonRequest.post();
        }

        protected void parseLanguages(String response) {
            try {
                // A null or non-JSON response throws here and is caught below, so nothing is
                // stored or added to the menu.
                JSONObject jResponse = new JSONObject(response);

                String hasError = jResponse.getString("HasError");
                // Only a "true" HasError value, in any letter case, counts as an error; the
                // message is read but not shown.
                if (Boolean.parseBoolean(hasError)) {
                    String messages = jResponse.getString("Msg");

                } else {
                    // EntityDictionary holds JSON text for an array; only the first element's
                    // "Value" string is parsed into languages.
                    String dict = jResponse.getString("EntityDictionary");
                    JSONArray jArr = new JSONArray(dict);
                    if (jArr.length() > 0) {

                        String languages = jArr.getJSONObject(0).getString("Value");
                        List<Languages> lang = Languages.ConvertToList(languages);
                        langdao = new LanguageDAO(getActivity().getApplicationContext());
                        // Storing the list means the next onCreateOptionsMenu reads it locally
                        // instead of calling the service again.
                        langdao.addAllLanguages(lang);
                        // As with the stored list, each language id is its menu item id.
                        for (Languages item : lang) {
                            langSelection.add(0, item.getL_id(), 0, item.getL_language2());
                        }
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

    }

    public class TranslationLoadTask extends AsyncTask {

        JSONObject jsonParam = null;
        String url = null;
        String response = null;
        /**
         * Created in onPreExecute and dismissed at the start of parseTranslationResponse, before
         * parsing, so the dialog closes even when the response fails to parse.
         */
        ProgressDialog progressDialog = null;

        @Override
        protected Object doInBackground(Object[] params) {
            return fetchInBackground(params);
        }

        @Override
        protected void onPostExecute(Object serverResponse) {
            parseTranslationResponse((String) serverResponse);
        }

        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage("Please Wait...");
            progressDialog.setIndeterminate(true);
            // Not cancelable, so the user cannot dismiss the dialog while the request is running.
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        protected String fetchInBackground(Object[] params) {

            // Arguments are read by position: the URL first, then the JSON body, matching
            // loadTranslation's execute call.
            String url = (String) params[0];
            JSONObject jsonObject = (JSONObject) params[1];
            JsonHttpRequest jsonRequest = new JsonHttpRequest(url, jsonObject, getActivity());
            return jsonRequest.post();
        }

        protected void parseTranslationResponse(String response) {
            // Dismissing before the try block keeps a bad response from leaving the dialog on
            // screen.
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            try {
                JSONObject jResponse = new JSONObject(response);

                String hasError = jResponse.getString("HasError");
                if (Boolean.parseBoolean(hasError)) {
                    String messages = jResponse.getString("Msg");

                } else {
                    String dict = jResponse.getString("EntityDictionary");
                    JSONArray jArr = new JSONArray(dict);
                    if (jArr.length() > 0) {

                        String translations = jArr.getJSONObject(0).getString("Value");
                        List<Translation> trans = Translation.ConvertToList(translations);
                        transdao = new TranslationDAO(getActivity().getApplicationContext());
                        // Translations are saved before the restart so the recreated screens read
                        // the new language from TranslationDAO.
                        transdao.addAllTranslation(trans);
                        // The activity's own intent is reused: the activity is finished and then
                        // started again with the same intent. This only happens when a non-empty
                        // result was parsed; on an error flag or empty array the screen stays as
                        // it is.
                        Intent intent = getActivity().getIntent();
                        getActivity().finish();
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        startActivity(intent);
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

}
