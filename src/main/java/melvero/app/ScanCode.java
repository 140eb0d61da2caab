/*
 * Shows an order total in the stored currency, asks the web service to convert it to LEOcoin, then
 * lets the user place the order. onCreate reads the amount from shared preferences, shows it and
 * starts ConvertAmountTask. That task fills in the LEOcoin total, the wallet address, the payment
 * text and a QR image, and writes the wallet address back to preferences. Pressing Next builds a
 * ProductOrder from preferences and the displayed LEOcoin total, and SubmitOrderTask sends it,
 * saves the returned order id and opens Invoice. Both tasks share one progress dialog field and
 * read the same response envelope: HasError, Msg, and an EntityDictionary whose first entry's
 * Value is itself a JSON string.
 */
package melvero.app;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.text.DecimalFormat;
import java.text.ParsePosition;
import java.util.ArrayList;
import java.util.HashMap;

import melvero.app.base.BaseActivity;
import melvero.common.entity.ProductOrder;
import melvero.dataaccess.implementation.TranslationDAO;
import melvero.app.helper.JsonHttpRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ScanCode extends BaseActivity {
    /**
     * Shared by both tasks. Each onPreExecute replaces it with a new dialog, and the matching
     * onPostExecute dismisses whichever dialog it holds at that moment.
     */
    ProgressDialog progressDialog = null;
    TextView totalAmountView;
    TextView totalLeoCoinView;
    TextView payInstructionView;
    TextView walletAddressView;
    ImageView qrImageView;
    SharedPreferences prefs;
    /**
     * Groups thousands, keeps up to six fraction digits and has no fixed integer digit. So
     * 1234.5678901 shows as "1,234.56789" and 0.5 shows as ".5". Separators follow the default
     * locale.
     */
    DecimalFormat amountFormat = new DecimalFormat("#,###,###.######");
    /**
     * Loaded in onCreate for the Cart page before the first translate call, including the ones
     * made by the tasks.
     */
    HashMap<String, String> translations; 
    /**
     * Returns the page's translation of key, or key unchanged when there is none. A null map
     * throws, so this must not run before onCreate has loaded it.
     */
    public String translate(String key) { 
        if (translations.containsKey(key)) {
            return translations.get(key);
        } else {
            return key;
        }
    }
     
    
    /**
     * Sets up the image loader singleton with a default configuration on each call, then shows url
     * in image. An empty URL or a failed download shows the barcode_test drawable instead. Loaded
     * images are cached in memory and on disk, so a repeated URL can be served from cache.
     */
    void loadQrImage(Context context, String url, ImageView image){

        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
            .build();

        ImageLoader imageLoader = ImageLoader.getInstance();

        imageLoader.init(config);

        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.barcode_test)
                .showImageOnFail(R.drawable.barcode_test)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();


        // All four callbacks are empty, so nothing happens beyond what the display options already
        // set.
        imageLoader.displayImage(url, image, options, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {

            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {

            }
        });

    }
    
    
    @Override
    public void onClick(View v) {
        super.onClick(v);

        if (v.getId() == R.id.btnInvoice) {
            // Read with a null default and handed unchanged to the request as its second task
            // parameter.
            String token = prefs.getString("token", null);

            // Placing an order needs ConvertAmountTask to have written a number into
            // totalLeoCoinView. Parsing with a ParsePosition returns null for text it cannot read,
            // and calling doubleValue on that null throws.
            ProductOrder productOrder = new ProductOrder();
            // The customer id is fixed at 0. Name, email, phone and wallet address are copied only
            // when their preference keys exist, so absent keys leave those fields at their
            // defaults. The wallet address here is the one ConvertAmountTask stored.
            productOrder.setCustomerId(0L);
            
            if(prefs.contains("customername"))
                productOrder.setCustomerName(prefs.getString("customername", null));
            
            if(prefs.contains("customeremail"))
                productOrder.setCustomerEmail(prefs.getString("customeremail", null));
            
            if(prefs.contains("customerphone"))
                productOrder.setCustomerPhone(prefs.getString("customerphone", null));
            
            if(prefs.contains("walletaddress"))
                productOrder.setWalletAddress(prefs.getString("walletaddress", null)); 
            
            if(prefs.contains("otheramount"))
                productOrder.setOthers(Double.parseDouble(prefs.getString("otheramount", null)));
            
            // The grand total is "otheramount" with its commas removed, so "1,200.50" becomes
            // 1200.5. The key must exist, because getString returns the null default otherwise.
            productOrder.setGrandTotal(Double.parseDouble(prefs.getString("otheramount", null).replaceAll(",", "")));
            // The view holds text grouped by amountFormat, so it is parsed back with the same
            // format: "1,234.5", or "1.234,5" where the locale groups with dots, becomes 1234.5.
            productOrder.setTotalLeoCoin(amountFormat.parse(totalLeoCoinView.getText().toString(), new ParsePosition(0)).doubleValue());
            
            // The order is sent with an empty item list, so only the totals and customer details
            // describe it.
            productOrder.setOrderItemList(new ArrayList<>());

            JSONObject jsonToSend = new JSONObject();
            try {
                // Gson turns the whole order into a string that becomes the value of one field, so
                // the server receives JSON text inside the JSON body, not a nested object.
                jsonToSend.put("jsonEntityListString", new Gson().toJson(productOrder));
                String requestUrl = getString(R.string.webservice_url) + getString(R.string.service_Add_Order);
                // Parameters are positional (URL, token, body) and must match the indexes
                // doInBackground casts.
                new SubmitOrderTask().execute(requestUrl, token, jsonToSend);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Checked separately from the invoice button. Cancel just goes back without sending
        // anything.
        if (v.getId() == R.id.btnCancel) {
            onBackPressed();
        }
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.scan_code);

        // route clicks on these buttons to onClick
        registerClickListener(R.id.btnInvoice);
        registerClickListener(R.id.btnCancel);
        // Preferences and translations are loaded here, before any code below calls translate or
        // reads an amount.
        prefs = getApplicationContext().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        TranslationDAO translationDAO = new TranslationDAO(this);
        translations = translationDAO.getTranslationByPageId(getResources().getInteger(R.integer.Cart));
      
        
        getActionBar().setTitle(translate("Back to POS"));
        getActionBar().setDisplayUseLogoEnabled(false);
        
        // parseDouble below needs this value to be present and written as a plain decimal such as
        // "12.50".
        String totamount = prefs.getString("otheramount", null);
        totalAmountView = (TextView) findViewById(R.id.lblTotalAmount);
        TextView totalAmountLabelView = (TextView) findViewById(R.id.lblTotalAmountText);
        totalAmountLabelView.setText(translate("Total Amount"));

        TextView cancelOrder = (TextView) findViewById(R.id.lblCancelText);
        cancelOrder.setText(translate("Cancel Order"));

        TextView btnInvoice = (TextView) findViewById(R.id.lblInvoiceText);
        btnInvoice.setText(translate("Next"));

         
        // Shown as a prefix with no space, so "GBP" and 1234.5 give "GBP1,234.5". "GBP" is used
        // when no currency name is stored.
        String currencyName = prefs.getString("currencyName", "GBP");
        
        Double orderamount = Double.parseDouble(totamount);
        // Shipping is fixed at zero, so the displayed grand total and the amount sent for
        // conversion both equal the order amount.
        Double shippingcharge = 0.0, grandTotal = 0.0;
        grandTotal = orderamount + shippingcharge;
        totalAmountView.setText(currencyName + amountFormat.format(grandTotal ));

        TextView totalLeoCoinLabelView = (TextView) findViewById(R.id.lblTotalLEOcoinText);
        totalLeoCoinLabelView.setText(translate("Total LEOcoin"));

        // These four views are looked up before ConvertAmountTask starts, because its
        // onPostExecute writes to all of them.
        totalLeoCoinView = (TextView) findViewById(R.id.lblTotalLEOcoin);
        walletAddressView = (TextView) findViewById(R.id.lblWalletAddress);
        qrImageView = (ImageView) findViewById(R.id.imgQRCode);
        payInstructionView = (TextView) findViewById(R.id.textView1177);

        // start async task to convert amount to leo coin and get wallet address
        String requestUrl = getString(R.string.webservice_url) + getString(R.string.service_get_wallet_convertedamounttoleocoin);
        String token = prefs.getString("token", null);

        JSONObject jsonToSend = new JSONObject();
        try {
            // The currency id falls back to 4 when none is stored. The amount goes out as the
            // unformatted double, not the grouped text on screen.
            jsonToSend.put("currencyId",prefs.getInt("currencyId",4));
            jsonToSend.put("amount",shippingcharge+orderamount);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        new ConvertAmountTask().execute(requestUrl, token, jsonToSend);
    }

    /**
     * Returns true without adding any items.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The action bar's home button acts like Back, and every selected item is reported as
        // handled.
        if (id == android.R.id.home) {
            onBackPressed();
        }
        return true;
    }

    /**
     * Posts the order on a background thread, then on the UI thread either opens Invoice or shows
     * the server's message. Task parameters are [0] URL, [1] token and [2] JSON body.
     */
    public class SubmitOrderTask extends AsyncTask {
        JSONObject pendingOrder = null;
        String token = null;
        String statusMessage = null;

        @Override
        protected String doInBackground(Object[] params) {
            String requestUrl = (String) params[0];
            String token = (String) params[1];
            JSONObject jsonOrder = (JSONObject) params[2];

            JsonHttpRequest jsonHttpRequest =
                    new JsonHttpRequest(requestUrl, token, jsonOrder, ScanCode.this);
            // Runs off the UI thread. The raw response text becomes the result passed to
            // onPostExecute.
            String responseFromServer = jsonHttpRequest.post();

            return responseFromServer;
        }

        @Override
        protected void onPostExecute(Object result) {
            String responseFromServer = (String) result;

            // The dialog from onPreExecute is closed before the answer is read, so it goes away on
            // success and on every error path.
            if (progressDialog.isShowing())
                progressDialog.dismiss();

            try {
                JSONObject jsonResponse = new JSONObject(responseFromServer);
                // HasError is read as text. Boolean.parseBoolean is true only for "true" in any
                // letter case, so any other text counts as success. A missing key throws into the
                // catch below.
                boolean hasErrors = Boolean.parseBoolean(jsonResponse.getString("HasError"));

                // When HasError is true, the dialog is dismissed, the screen stays as it is and the
                // server's message is shown. A failed request or an unreadable answer is told too.
                if (!hasErrors) {
                    // Proceed to the invoice page after the order is placed.
                    String entityDictionary = jsonResponse.getString("EntityDictionary");

                    // EntityDictionary holds a JSON array as a string, and the first entry's Value
                    // is another JSON string that carries OrderId. With an empty array nothing
                    // further happens and the screen stays open.
                    JSONArray jsonArray = new JSONArray(entityDictionary);
                    if (jsonArray.length() > 0) {
                        JSONObject jsonObject = new JSONObject(jsonArray.getJSONObject(0).getString("Value"));

                        prefs = getApplicationContext().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
                        SharedPreferences.Editor prefsEditor = prefs.edit();
                        prefsEditor.putString("orderid", jsonObject.getString("OrderId"));
                        // commit writes synchronously, so the order id is stored before Invoice
                        // starts.
                        prefsEditor.commit();

                        Intent intentLogin;

                        // CLEAR_TOP removes any activities above an existing Invoice in the task,
                        // and finish then closes this screen.
                        intentLogin = new Intent(getApplicationContext(), Invoice.class)
                                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                        startActivity(intentLogin);
                        finish();
                    }
                } else {
                    Toast.makeText(getApplicationContext(), jsonResponse.getString("Msg"), Toast.LENGTH_SHORT).show();
                }

            } catch (Exception ex) {
                ex.printStackTrace();
                Toast.makeText(getApplicationContext(), translate("The order could not be placed"), Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        protected void onPreExecute() {
            // The dialog is indeterminate and not cancelable, so the user cannot dismiss it while
            // the order is posted.
            progressDialog = new ProgressDialog(ScanCode.this);
            progressDialog.setMessage(translate("Processing Order..."));
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
    }

    /**
     * Converts the order amount to LEOcoin and fetches the wallet address to pay into. It takes
     * the same parameters and reads the same envelope as SubmitOrderTask, except that Value
     * carries Walletaddress and ConvertedLEOCoin.
     */
    public class ConvertAmountTask extends AsyncTask {
        JSONObject pendingRequest = null;
        String token = null;
        String statusMessage = null;

        @Override
        protected String doInBackground(Object[] params) {
            String requestUrl = (String) params[0];
            String token = (String) params[1];
            JSONObject jsonOrder = (JSONObject) params[2];

            JsonHttpRequest jsonHttpRequest =
                    new JsonHttpRequest(requestUrl, token, jsonOrder, ScanCode.this);
            String responseFromServer = jsonHttpRequest.post();

            return responseFromServer;
        }

        @Override
        protected void onPostExecute(Object result) {
            String responseFromServer = (String) result;

            if (progressDialog.isShowing())
                progressDialog.dismiss();

            try {
                JSONObject jsonResponse = new JSONObject(responseFromServer);
                boolean hasErrors = Boolean.parseBoolean(jsonResponse.getString("HasError"));

                if (!hasErrors) {
                    String entityDictionary = jsonResponse.getString("EntityDictionary");

                    JSONArray jsonArray = new JSONArray(entityDictionary);
                    if (jsonArray.length() > 0) {
                        // For example, ConvertedLEOCoin "1234.5678901" shows as "1,234.56789" in
                        // both the total and the payment text.
                        JSONObject jsonObject = new JSONObject(jsonArray.getJSONObject(0).getString("Value"));
                        walletAddressView.setText(jsonObject.getString("Walletaddress"));
                        String leocoinunit = amountFormat.format(Double.parseDouble(jsonObject.getString("ConvertedLEOCoin")));
                        totalLeoCoinView.setText(leocoinunit);
                        // The same formatted amount is shown in the text and the LEOcoin view. The
                        // QR payload carries the server's plain number, which wallets can read.
                        payInstructionView.setText(translate("Please pay") + " " + leocoinunit + " " + translate("LEOcoin to the address above."));
                         
                        // The URL asks for a 340 by 340 QR image whose content is "LEOcoin:", then
                        // the address, then "?amount=" and the server's amount as sent.
                        String qrCodeUrl = 
                                "https://chart.googleapis.com/chart?chs=340x340&cht=qr" + 
                                "&chl=LEOcoin:"+jsonObject.getString("Walletaddress")+"?amount=" + 
                                jsonObject.getString("ConvertedLEOCoin") + 
                                "&choe=UTF-8" +
                                "&chld=M|0";
                         
                        loadQrImage(getApplicationContext(), qrCodeUrl, qrImageView);

                        prefs = getApplicationContext().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
                        SharedPreferences.Editor prefsEditor = prefs.edit();
                        // Stored so onClick can copy this address into the order.
                        prefsEditor.putString("walletaddress", jsonObject.getString("Walletaddress"));
                        prefsEditor.commit();
                    }
                } else {
                    // Any HasError answer is treated as an ended session. The user is told so and
                    // sent to MainActivity with a FragmentId extra.
                    Toast.makeText(getApplicationContext(), translate("User session is destroyed please login to continue"), Toast.LENGTH_SHORT).show();

                    Intent intent = new Intent(getApplicationContext(), MainActivity.class)
                            .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    Bundle b = new Bundle();
                    b.putInt("FragmentId", 19);
                    intent.putExtras(b);
                    startActivity(intent);
                 
                }

            } catch (Exception ex) {
                ex.printStackTrace();
                // Without a coin total there is no order to place.
                findViewById(R.id.btnInvoice).setEnabled(false);
                Toast.makeText(getApplicationContext(), translate("The amount could not be converted to LEOcoin"), Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressDialog(ScanCode.this);
            progressDialog.setMessage(translate("Converting Amount to LEOCoin..."));
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
    }
}
