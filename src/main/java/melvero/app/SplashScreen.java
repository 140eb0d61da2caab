/*
 * Shows a splash screen while it syncs data from the web service, then opens MainActivity. When
 * online, it requests merchant data until one sync has succeeded, and requests translations when
 * the device language differs from the last one synced. MainActivity is opened either when the
 * merchant sync finishes or by a 4-second timer. The timer starts at once, or after the
 * translation answer has been handled. The finished flag lets only the first of these open
 * MainActivity, and Back clears it so that none does.
 */
package melvero.app;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.Toast;

import java.util.List;
import java.util.Locale;

import melvero.app.helper.JsonHttpRequest;
import melvero.app.helper.NetworkUtils;
import melvero.common.entity.Merchant;
import melvero.common.entity.Translation;
import melvero.dataaccess.implementation.MerchantDAO;
import melvero.dataaccess.implementation.TranslationDAO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SplashScreen extends Activity {
    MerchantDAO merchantDAO;
    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;
    Context context;
    TranslationDAO translationDAO;
    /**
     * True from onCreate until MainActivity is opened or Back is pressed.
     */
    private boolean finished;

    /**
     * Sleeps 4000 ms on its own thread. The finally block posts openMainActivity to the UI thread
     * even if the sleep is interrupted.
     */
    private void startSplashTimer() {
        Thread timerThread = new Thread(new Runnable() {
            public void run() {
                try {
                    Thread.sleep(4000);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            openMainActivity();
                        }
                    });
                }
            }
        });

        timerThread.start();
    }

    /**
     * Both callers run on the UI thread, and the flag is tested and cleared under the activity's
     * lock. A second call does nothing, for example the timer firing after the merchant sync has
     * already opened MainActivity.
     */
    private synchronized void openMainActivity() {
        if (finished) {
            finished = false;

            Intent intent = new Intent(this, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        }
    }

    /**
     * Sends the ISO code to the translation service only when connected. TranslationSyncTask then
     * stores the answer and starts the timer.
     */
    public void syncTranslations(String isoCode) {
        if (NetworkUtils.isConnected(context)) {
            String requestUrl = getString(R.string.webservice_url) + getString(R.string.service_get_translation_by_iso);

            JSONObject pendingSync = new JSONObject();
            try {
                pendingSync.put("ISOCode", isoCode);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            new TranslationSyncTask().execute(requestUrl, pendingSync);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.splash);

        merchantDAO = new MerchantDAO(getApplicationContext());
        prefs = getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        // Set before syncTranslations and the tasks read it.
        context = getApplicationContext();
        // Set here so that the first caller of openMainActivity goes ahead.
        finished = true;

        if (NetworkUtils.isConnected(this)) {
            String requestUrl = getString(R.string.webservice_url) + getString(R.string.service_sync_merchant);

            JSONObject jsonBody = new JSONObject();
            try {
                // The body carries the version number of the stored merchant data, read from the
                // DAO.
                jsonBody.put("versionNumber", merchantDAO.getVersionNumber());
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // The device language code, for example "fr", is compared with the last synced
            // language, which defaults to "en". So a French device syncs translations on its first
            // launch and an English one does not.
            String currentISOCode = Locale.getDefault().getLanguage();
            String oldISOCode = prefs.getString("oldISO", "en");
            // Once this is true the merchant sync is skipped, and only the timer path opens
            // MainActivity.
            boolean once = prefs.getBoolean("Once",false);
            if(!once)
            new MerchantSyncTask().execute(requestUrl, jsonBody);

            if (!oldISOCode.equals(currentISOCode)) {
                // "oldISO" is recorded only once the service has answered the translation request.
                prefsEditor = prefs.edit();
                // The new code is kept as "ISOCode" so the task can copy it into "oldISO" after a
                // good answer.
                prefsEditor.putString("ISOCode", currentISOCode);
                prefsEditor.commit();

                syncTranslations(currentISOCode);
            }else
            {
                startSplashTimer();
            }



        } else {
            startSplashTimer();
            Toast.makeText(this, "No internet connection", Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Clearing the flag stops a pending timer or sync from opening MainActivity after the
        // splash has closed. Returning true consumes the key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finished = false;
            finish();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Posts the ISO code without a token and handles the answer on the UI thread.
     */
    public class TranslationSyncTask extends AsyncTask {
        JSONObject pendingRequest = null;
        String token = null;
        String statusMessage = null;
        ProgressDialog progressDialog = null;

        @Override
        protected String doInBackground(Object[] params) {
            String requestUrl = (String) params[0];
            JSONObject requestObject = (JSONObject) params[1];

            JsonHttpRequest jsonHttpRequest =
                    new JsonHttpRequest(requestUrl, requestObject, context);
            return jsonHttpRequest.post();
        }

        @Override
        protected void onPostExecute(Object result) {
            handleTranslations((String) result);
        }

        @Override
        protected void onPreExecute() {
        }

        /**
         * On success, the Value string becomes Translation entities that are saved through the
         * DAO. A HasError answer saves nothing and leaves "oldISO" unchanged, so the sync repeats
         * on the next launch.
         */
        protected void handleTranslations(String response) {
            try {
                JSONObject jsonResponse = new JSONObject(response);
                boolean hasErrors = Boolean.parseBoolean(jsonResponse.getString("HasError"));

                if (hasErrors) {
                    String msg = jsonResponse.getString("Msg");
                } else {
                    String entityDictionary = jsonResponse.getString("EntityDictionary");

                    JSONArray jsonArray = new JSONArray(entityDictionary);
                    if (jsonArray.length() > 0) {
                        String valueString = jsonArray.getJSONObject(0).getString("Value");
                        List<Translation> translations = Translation.ConvertToList(valueString);

                        translationDAO = new TranslationDAO(context.getApplicationContext());
                        translationDAO.addAllTranslation(translations);
                    }
                    // Recorded even when the array is empty, which stops the same language from
                    // being requested again.
                    prefs.edit().putString("oldISO", prefs.getString("ISOCode", "en")).commit();
                }

            } catch (Exception ex) {
                ex.printStackTrace();
            }
            // The splash timer begins once the response is handled, whether or not it could be
            // read.
            startSplashTimer();
        }
    }

    /**
     * Posts the merchant version number, then on the UI thread stores the returned merchants and
     * tries to open MainActivity.
     */
    public class MerchantSyncTask extends AsyncTask {
        JSONObject pendingRequest = null;
        String token = null;
        String statusMessage = null;

        @Override
        protected String doInBackground(Object[] params) {
            String requestUrl = (String) params[0];
            JSONObject requestObject = (JSONObject) params[1];

            JsonHttpRequest jsonHttpRequest =
                    new JsonHttpRequest(requestUrl, requestObject, SplashScreen.this);
            return jsonHttpRequest.post();
        }

        @Override
        protected void onPostExecute(Object result) {
            handleMerchantSync((String) result);
        }

        @Override
        protected void onPreExecute() {
        }

        protected void handleMerchantSync(String response) {
            try {
                // "Once" is committed only once the merchants are stored, so an errored or
                // unparsable sync is tried again on the next launch.
                JSONObject jsonResponse = new JSONObject(response);
                boolean hasErrors = Boolean.parseBoolean(jsonResponse.getString("HasError"));

                if (hasErrors) {
                    String msg = jsonResponse.getString("Msg");
                } else {
                    String entityDictionary = jsonResponse.getString("EntityDictionary");

                    JSONArray jsonArray = new JSONArray(entityDictionary);
                    if (jsonArray.length() > 0) {
                        String valueString = jsonArray.getJSONObject(0).getString("Value");
                        System.out.print("All merchants :::" + valueString);
                        // The Value string is converted to Merchant entities, and all of them are
                        // added through the DAO.
                        List<Merchant> merchants = Merchant.ConvertJSONObjectToList2(valueString);
                        merchantDAO.addAllMerchant2(merchants);
                    }
                    prefsEditor = prefs.edit();
                    prefsEditor.putBoolean("Once", true);
                    prefsEditor.commit();
                }
            } catch (Exception ex) {
                // sync failures are ignored; the splash continues to the main screen
            }
            // Whichever of this call and the splash timer comes first opens MainActivity, and the
            // other finds finished false.
            openMainActivity();
        }


    }
}
