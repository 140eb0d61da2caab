/*
 * Runs a sign-in screen. onCreateView inflates the layout, loads this page's translations and
 * labels the fields. A click on the done button validates both fields and, when a network is
 * available, starts AuthTask with the user name, password, service URL and a JSON body holding the
 * device id. The task shows a blocking progress dialog and posts the request on a worker thread.
 * Back on the main thread it parses the reply; on success it stores the token, rebuilds the host's
 * menu, selects item 6 and notifies the LoginListener. The host activity must implement
 * LoginListener and be a MainActivity.
 */
package melvero.app;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.util.HashMap;

import melvero.app.base.LanguageFragment;
import melvero.app.helper.JsonHttpRequest;
import melvero.app.helper.NetworkUtils;
import melvero.dataaccess.implementation.TranslationDAO;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginFragment extends LanguageFragment {

    /**
     * Raw AsyncTask whose parameters are positional: user name, password, service URL, then a
     * JSONObject body; sendRequest casts by index, so callers must pass them in exactly that
     * order.
     */
    public class AuthTask extends AsyncTask{

        JSONObject jsonResult = null;
        String lastUrl = null;
        String lastMessage = null;

        protected String sendRequest(Object... params){

            String userName = (String)params[0];
            String password = (String)params[1];
            String serviceUrl = (String)params[2];
            JSONObject jsonParameters = (JSONObject)params[3];

            // The string returned by post() becomes the task result that onPostExecute hands to
            // handleResponse.
            JsonHttpRequest request = new JsonHttpRequest(serviceUrl,userName, password,jsonParameters,getActivity());
            return request.post();
        }

        /**
         * Runs on the main thread. It expects a JSON object with a "HasError" value;
         * Boolean.parseBoolean treats only "true", in any case, as an error, and any other text
         * takes the success path and reads "Msg".
         */
        protected void handleResponse(String response){

            // The dialog is closed before parsing so it disappears on every outcome, including the
            // failure branch below.
            if(progressDialog.isShowing()){
                progressDialog.dismiss();
            }

            try {

                JSONObject jsonResult = new JSONObject(response);
                boolean hasError = Boolean.parseBoolean(jsonResult.getString("HasError"));

                if(!hasError){
                    // On success the "Msg" field carries the session token.
                    String token = jsonResult.getString("Msg");

                    // The token is saved under "token" in the private "MyPrefs" file; commit
                    // writes synchronously before the menu is rebuilt.
                    preferences = getActivity().getApplicationContext().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putString("token",token);
                    editor.commit();

                    ((MainActivity)getActivity()).setupMenuList();
                    ((MainActivity) getActivity()).selectItem(6);
                    // listener was set in onAttach from the host activity.
                    listener.onAuthenticated(true);
                }
                else
                {
                    // The server answered but flagged an error, so the credentials are taken as
                    // rejected.
                    Toast.makeText(getActivity(), translate("Username and Password doesn't match"), Toast.LENGTH_SHORT).show();
                }

            } catch (Exception e) {
                // Unparsable replies or missing keys, a failed request among them, are told as a
                // lost connection; the dialog is already closed.
                e.printStackTrace();
                Toast.makeText(getActivity(), translate("No internet connection"), Toast.LENGTH_SHORT).show();
            }
        }
        /**
         * Worker-thread step; it only forwards the execute arguments to sendRequest.
         */
        @Override
        protected Object doInBackground(Object[] params) {
            return sendRequest(params);
        }

        @Override
        protected void onPostExecute(Object o) {
            handleResponse((String)o);
        }

        @Override
        protected void onPreExecute() {

            // Runs on the main thread before doInBackground. The dialog is kept in the fragment
            // field so handleResponse can dismiss it, and it is not cancellable, so the user
            // cannot close it while the request is pending.
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage(translate("Authenticating User..."));
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

    }

    /**
     * Assigned only after a successful login.
     */
    SharedPreferences preferences;
    EditText userNameField;
    EditText passwordField;
    HashMap<String, String> translations;
    HashMap<String, String> homeTranslations;
    TelephonyManager telephonyManager;
    /**
     * Stays null until the first AuthTask starts.
     */
    ProgressDialog progressDialog = null;
    String deviceId;

    private LoginListener listener;

    /**
     * Both checks run without short-circuiting, so both fields can show an error at once.
     * matches("") is true only for empty text, so "  " passes here but is trimmed to "" before
     * sending.
     */
    private boolean validateInput(){

        boolean success = true;

        if(userNameField.getText().toString().matches("")){
            userNameField.setError(translate("Please enter your username"));
            success = false;
        }

        if(passwordField.getText().toString().matches("")){
            passwordField.setError(translate("Please enter your password"));
            success = false;
        }

        return success;
    }

    public interface LoginListener{
        void onAuthenticated(boolean success);
    }

    @Override
    public void AuthenticateUser(){

        // Without a network no task is started and only a toast is shown.
        if(NetworkUtils.isNetworkAvailable(getActivity()) && userNameField.getText().toString() != null)
        {
            AuthTask task = new AuthTask();

            try
            {
                // Any exception from here up to execute is printed and no toast is shown, so the
                // user gets no feedback in that case.
                telephonyManager = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);
                deviceId = telephonyManager.getDeviceId();
                String userName = userNameField.getText().toString().trim();
                String password = passwordField.getText().toString().trim();
                // The endpoint is the base web-service URL followed by the auth path, both taken
                // from string resources.
                String url = this.getString(R.string.webservice_url) + this.getString(R.string.service_user_auth);
                JSONObject deviceIdJSON = new JSONObject();

                try {
                    deviceIdJSON.put("DeviceId", deviceId);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // The argument order here must match the indices read in sendRequest.
                task.execute(userName,password,url,deviceIdJSON);
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }
        }
        else
        {
            Toast.makeText(getActivity(), translate("No internet connection"), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * A missing key returns the key itself, so the English text doubles as the default. If
     * translations is still null, the exception is caught and "" is returned.
     */
    public String translate(String key)
    {
        String value = "";

        try
        {
            if(translations.containsKey(key))
            {
                value = translations.get(key);
            }
            else
            {
                value = key;
            }
        }
        catch (Exception ex)
        {
            System.out.println("Exception in getTranslation function in login page");
        }

        return value;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws ClassCastException if the host activity does not implement LoginListener.
        listener = (LoginListener) activity;
    }

    @Override
    public void onClick(View v) {

        super.onClick(v);

        // Only the done button is handled; authentication starts only after validation succeeds.
        switch (v.getId()){
            case R.id.btnDone:
                     if(validateInput()){
                         AuthenticateUser();
                     }
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.merchant_login, null);

        try
        {
            // The done button is wired first; an exception later in this block leaves the
            // remaining fields unset, but the view is still returned.
            setTouchNClick(v.findViewById(R.id.btnDone));

            TranslationDAO translationDao = new TranslationDAO(getActivity());
            // The page id comes from an integer resource and selects which translation set is
            // loaded.
            translations = translationDao.getTranslationByPageId(getActivity().getResources().getInteger(R.integer.MerchantForm));

            homeTranslations = translationDao.getTranslationByPageId(getActivity().getResources().getInteger(R.integer.Home));

            ((TextView)v.findViewById(R.id.lblHeading)).setText(translate("Enter Your Username and Password"));
            ((TextView)v.findViewById(R.id.lblSubmitText)).setText(translate("Login"));

            // Both fields hide the soft keyboard when they lose focus.
            userNameField = (EditText)v.findViewById(R.id.txtUserName);
            userNameField.setHint(translate("User Name"));
            userNameField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (!hasFocus) {
                        // code to execute when EditText loses focus
                        hideKeyboard(v);
                    }
                }
            });

            passwordField = (EditText)v.findViewById(R.id.txtPassword);
            passwordField.setHint(translate("Password"));
            passwordField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (!hasFocus) {
                        // code to execute when EditText loses focus
                        hideKeyboard(v);
                    }
                }
            });

        }
        catch (Exception ex)
        {

        }

        return v;
    }
}
