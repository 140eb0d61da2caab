/*
 * Lists a merchant's invoices from a web service, filtered by status and optionally by invoice
 * number. onCreateView loads translations, fills the status spinner with three translated entries,
 * wires the search label and refresh button, reads the saved token from "MyPrefs" and starts
 * TokenCheckTask, which opens MainActivity with a FragmentId extra when the service answers that
 * the token is invalid or expired. Spinner selection, search and refresh all go through
 * loadInvoices, which clears the shared invoices list, builds a JSON body with orderId, pageNumber
 * and invoiceStatus, and runs InvoiceLoadTask. That task posts the request on a background thread
 * behind a blocking progress dialog, then on the main thread parses the reply, refills invoices
 * and attaches a new InvoiceAdapter, whose Detail buttons store the order id in preferences and
 * open the Invoice screen.
 */
package melvero.app;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.internal.widget.ListViewCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import melvero.app.base.LanguageFragment;
import melvero.app.helper.JsonHttpRequest;
import melvero.app.helper.NetworkUtils;
import melvero.common.entity.ProductOrder;
import melvero.dataaccess.implementation.TranslationDAO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InvoiceHistoryFragment extends LanguageFragment {

    ListViewCompat invoiceList;
    /**
     * Null until the first successful load, which is why loadInvoices checks it before notifying.
     */
    ListAdapter listAdapter;
    Spinner statusSpinner;
    /**
     * Read from preferences in onCreateView and passed to both tasks; it is null when no token was
     * saved.
     */
    private String token;
    SharedPreferences preferences;
    /**
     * Last list parsed from the service; its items are copied into invoices.
     */
    private List<ProductOrder> orders;
    /**
     * The one list behind InvoiceAdapter: several paths clear it, and only handleResponse fills
     * it.
     */
    private List<ProductOrder> invoices = new ArrayList<ProductOrder>();
    ArrayAdapter<String> statusAdapter;
    EditText invoiceNoInput;
    TextView searchLabel;
    /**
     * Page sent with reloads; starts at 1 and is set back to 1 whenever a search or refresh
     * restarts the list.
     */
    private int pageNumber = 1;

    HashMap<String, String> translations;
    public InvoiceHistoryFragment() { /* Empty Constructor */ }

    /**
     * A selection clears the list and reloads page 1 with orderId 0. Number input is disabled at
     * position 0 ("Recent") and enabled for the other two, so searching by number goes with
     * Completed or Pending.
     */
    private AdapterView.OnItemSelectedListener statusSelectedListener
            = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parentView, View selectedItemView,
                                   int position, long id) {

            invoices.clear();
            if (position == 0)
                invoiceNoInput.setEnabled(false);
            else
                invoiceNoInput.setEnabled(true);

            loadInvoices(1, 0);



        }
        @Override
        public void onNothingSelected(AdapterView<?> arg0) { }
    };



    /**
     * Starts one request; the rows arrive later through InvoiceLoadTask.handleResponse, not as a
     * return value.
     */
    private void loadInvoices(int page, long orderId) {

        // The list is cleared before the network check, so an offline attempt still empties the
        // list that is shown.
        invoices.clear();
        // The adapter still refers to invoices, so notifying right after clearing removes stale
        // rows at once instead of leaving them until the reply.
        if (listAdapter != null)
            ((BaseAdapter) listAdapter).notifyDataSetChanged();

        if (NetworkUtils.isNetworkAvailable(getActivity())) {

            String invoiceGetUrl = getString(R.string.webservice_url)+ getString(R.string.service_get_order_by_merchant_id);
            JSONObject requestBody = new JSONObject();
            try {
                requestBody.put("orderId", orderId);

                requestBody.put("pageNumber", page);
                // Position 1 sends "Completed", 2 sends "Pending" and anything else, including 0,
                // sends "Recent"; this follows the order of the types array in onCreateView, so
                // reordering that array means changing this mapping too.
                int selectedIndex = statusSpinner.getSelectedItemPosition();

                if (selectedIndex ==1){
                    requestBody.put("invoiceStatus", "Completed");
                }
                else if (selectedIndex ==2){
                    requestBody.put("invoiceStatus", "Pending");
                }
                else{
                    requestBody.put("invoiceStatus", "Recent");
                }

            } catch (JSONException e) {
                // On a JSON error the request is still sent with whatever fields were already
                // added.
                e.printStackTrace();
            }

            // The order url, token, body is what callService reads back by index 0, 1 and 2.
            new InvoiceLoadTask().execute(invoiceGetUrl, token, requestBody);
        }
        else{
          // Offline, the user only sees a message; the list stays empty after the clear above.
          Toast.makeText(getActivity(), translate("Internet connection failed to load history"), Toast.LENGTH_SHORT).show();
        }

    }


    /**
     * Returns the translation when present, otherwise the text itself.
     */
    public String translate(String text){
        if (translations.containsKey(text))
            return  translations.get(text);
        return text;
    }
    @Override
    public void onClick(View v) {
        super.onClick(v);

        if (v.getId() == R.id.lblInvoiceText) {

            // Empty input reloads the current page unfiltered. Otherwise the search restarts at
            // page 1. Text that is not an invoice number (not digits, or above Long.MAX_VALUE) is
            // refused with a message.
            if (invoiceNoInput.getText().toString().matches("")) {
                loadInvoices(pageNumber, 0);
            } else {
                long orderId;
                try {
                    orderId = Long.parseLong(invoiceNoInput.getText().toString());
                } catch (NumberFormatException e) {
                    Toast.makeText(getActivity(), translate("Please enter a valid invoice number"), Toast.LENGTH_SHORT).show();
                    return;
                }
                pageNumber = 1;
                invoices.clear();
                loadInvoices(pageNumber, orderId);
            }
        }

        // With empty input the current page is reloaded. With text, the list restarts at page 1
        // without the number filter, and the input is cleared after the request has started.
        if (v.getId() == R.id.btnRefreshInvoice) {


            if (invoiceNoInput.getText().toString().matches("")){
                loadInvoices(pageNumber, 0);
            }
            else {
                pageNumber = 1;
                invoices.clear();
                loadInvoices(pageNumber, 0);
                invoiceNoInput.setText("");
            }

        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.invoice_history, null);

        TranslationDAO translationDAO = new TranslationDAO(getActivity());
        // Uses the Cart page id, so this screen's strings come from that page's translation
        // entries.
        translations = translationDAO.getTranslationByPageId(getActivity().getResources().getInteger(R.integer.Cart));

        statusSpinner = (Spinner) rootView.findViewById(R.id.invoice_history_InvoiceStatus_spinner);

        // The order of these entries sets spinner positions 0, 1 and 2, which loadInvoices maps to
        // status values.
        String[] types = { translate("Recent"), translate("Completed"), translate("Pending")

        };

        statusAdapter = new ArrayAdapter<String>(getActivity(),android.R.layout.simple_spinner_dropdown_item,types );
        statusSpinner.setAdapter(statusAdapter);
        statusSpinner.setOnItemSelectedListener(statusSelectedListener);


        setTouchNClick(rootView.findViewById(R.id.lblInvoiceText));
        setTouchNClick(rootView.findViewById(R.id.btnRefreshInvoice));

        invoiceList = (ListViewCompat) rootView.findViewById(R.id.invoiceListPager);

        TextView txt;

        txt = (TextView)rootView.findViewById(R.id.textView1);
        txt.setText(translate("Inv #"));

        txt = (TextView)rootView.findViewById(R.id.textView11);
        txt.setText(translate("Amount"));
        
        
        
        txt = (TextView)rootView.findViewById(R.id.textView111);
        txt.setText(translate("LEOcoin"));

        txt = (TextView)rootView.findViewById(R.id.textView13);
        txt.setText(translate("Date"));

        txt = (TextView)rootView.findViewById(R.id.textView112);
        txt.setText(translate("Status"));



        invoiceNoInput = (EditText) rootView.findViewById(R.id.txtInvoiceNo);
        invoiceNoInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (!hasFocus)
                {
                    hideKeyboard(view);
                }
            }
        });

        searchLabel= (TextView)rootView.findViewById(R.id.lblInvoiceText);
        searchLabel.setText(translate("Search"));


        // The same private preferences file the home screen stores the email in.
        preferences = getActivity().getApplicationContext()
                .getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);

        // Defaults to null when no token has been saved; that null is sent as is.
        token = preferences.getString("token", null);

        String invoiceGetUrl = getString(R.string.webservice_url)+ getString(R.string.service_check_token);

        // The third parameter is null, so the token check sends no request body.
        new InvoiceHistoryFragment.TokenCheckTask().execute(invoiceGetUrl, token, null);



        return rootView;
    }

    /**
     * A raw AsyncTask, so parameters and result travel as Object: doInBackground returns the
     * response String and onPostExecute casts it back.
     */
    public class InvoiceLoadTask extends AsyncTask {

        JSONObject requestParams = null;
        String requestUrl = null;
        String requestToken = null;

        /**
         * Created and shown on the main thread in onPreExecute and dismissed in handleResponse;
         * being non-cancelable, it blocks the screen until the reply is handled.
         */
        ProgressDialog progressDialog = null;

        @Override
        protected void onPreExecute() {

            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage(translate("Please Wait..." ));
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }


        @Override
        protected void onCancelled() {
        }

        /**
         * Runs on the background thread and returns null when the task was cancelled before it
         * began.
         */
        protected String callService(Object[] params) {

            String responseString = null;

            if (!isCancelled()) {
                try {
                    // Delays the request by one second; an interrupt only ends the wait early.
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                }


                String url = (String) params[0];
                String token = (String) params[1];
                JSONObject requestBody = (JSONObject) params[2];

                JsonHttpRequest requestInvoice = new JsonHttpRequest(url, token, requestBody, getActivity());
                responseString = requestInvoice.post();
            }

            return responseString;
        }

        /**
         * Called from onPostExecute, so it runs on the main thread and may touch views.
         */
        protected void handleResponse(String result) {

            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            // The search box is emptied after every reply, successful or not.
            invoiceNoInput.setText("");
            boolean hasError = false;
            try {
                // Any parse failure, including a null response, lands in the catch below after the
                // dialog has already been dismissed, and is shown as a failed load.
                JSONObject responseJson = new JSONObject(result);

                // The flag arrives as a string; parseBoolean gives true only for "true" in any
                // letter case, so any other value is treated as success.
                hasError = Boolean.parseBoolean(responseJson.getString("HasError"));

                if (!hasError) {

                    // The dictionary is a JSON array encoded as a string. Only element 0's "Value"
                    // is used, and an empty array changes nothing, leaving the list as
                    // loadInvoices cleared it.
                    String entity = responseJson.getString("EntityDictionary");

                    JSONArray jsonArray = new JSONArray(entity);

                    int i = 0;

                    if (jsonArray.length() > 0) {

                        String ordersValue = jsonArray.getJSONObject(i).getString("Value");


                        orders = ProductOrder.ConvertJSONObjectToList(ordersValue);

                        invoices.clear();

                        invoices.addAll(orders);


                        // An empty result still gets an adapter, so the list shows as empty along
                        // with the message.
                        if (invoices.isEmpty()) {
                            Toast.makeText(getActivity(), translate("No records found"),
                                    Toast.LENGTH_SHORT).show();
                        }

                        // A fresh adapter is attached on every load, replacing the one
                        // loadInvoices notifies.
                        listAdapter = new InvoiceAdapter();
                        invoiceList.setAdapter(listAdapter);
                        ((BaseAdapter) listAdapter).notifyDataSetChanged();


                        super.onPostExecute(result);


                    }
                } else {
                    // The service's own message is shown without translation.
                    Toast.makeText(getActivity(), responseJson.getString("Msg"), Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(getActivity(), translate("Internet connection failed to load history"), Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return callService(params);
        }

        @Override
        protected void onPostExecute(Object result) {

            handleResponse((String) result);
        }

    }

    /**
     * Reads the fragment's invoices list directly, so clearing or refilling that list changes what
     * the adapter reports; the item id is simply the position.
     */
    private class InvoiceAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return invoices.size();
        }

        public ProductOrder getInvoice(int position) {
            return invoices.get(position);
        }

        @Override
        public Object getItem(int position) {
            return getInvoice(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View rowView = null;

            if (convertView == null)
                rowView = new View(getActivity());
            else
                rowView = convertView;


            LayoutInflater layoutInflater = getLayoutInflater(null);
            // Each call inflates a fresh row, so rows are never reused.
            rowView = layoutInflater.inflate(R.layout.layout_invoice_list, null);

            final ProductOrder order = getInvoice(position);

            TextView txt;

            txt = (TextView) rowView.findViewById(R.id.lblInvoiceNo);
            txt.setText(String.valueOf(order.getOrderId()));

            txt = (TextView) rowView.findViewById(R.id.lblGrandTotal);
            // The currency symbol is joined to the amount with no space between them.
            txt.setText(order.getCurrencySymbol() + String.valueOf(order.getGrandTotal()));

            txt = (TextView) rowView.findViewById(R.id.lblTotalLeoCoin);
            txt.setText(String.valueOf(order.getTotalLeoCoin()) + " LEO");

            txt = (TextView) rowView.findViewById(R.id.lblDate);
            txt.setText(order.getOrderDate());

            txt = (TextView) rowView.findViewById(R.id.lblPaymentStatus);
            txt.setText( order.getStatus());

            Button btn = (Button) rowView.findViewById(R.id.btndetail);
            btn.setText(translate( "Detail" ));

            btn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // The selected order id is handed over through the shared preferences file
                    // under "orderid", not as an intent extra.
                    preferences = getActivity().getApplicationContext()
                            .getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);

                    SharedPreferences.Editor edi = preferences.edit();
                    edi.putString("orderid", String.valueOf(order.getOrderId()));
                    edi.commit();

                    Intent invoiceDetail = new Intent(getActivity().getApplicationContext(), Invoice.class);
                    // The activity is started in a new task.
                    invoiceDetail.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(invoiceDetail);
                }
            });

            return rowView;

        }


    }



    /**
     * Runs without a progress dialog; the reply only matters when it reports an invalid token.
     */
    public class TokenCheckTask extends AsyncTask {

        @Override
        protected void onPreExecute() {
        }


        protected String callService(Object[] params) {

            String responseString = null;
            String url = (String) params[0];
            String token = (String) params[1];
            // onCreateView passes null here, so this post has no body.
            JSONObject requestBody = (JSONObject) params[2];

            JsonHttpRequest requestInvoice = new JsonHttpRequest(url, token, requestBody, getActivity());
            responseString = requestInvoice.post();

            return responseString;
        }

        protected void handleTokenResponse(String result) {


            boolean hasError = false;
            try {
                JSONObject responseJson = new JSONObject(result);

                hasError = Boolean.parseBoolean(responseJson.getString("HasError"));

                // The "Msg" text is compared exactly, so any other message, including other
                // errors, leaves the user on this screen.
                String token = responseJson.getString("Msg");

                // An expired token sends the user back to the login screen
                if (token.equals("Token is invalid or expired")) {

                    Intent i = new Intent(getActivity(), MainActivity.class);
                    Bundle extras = new Bundle();

                    extras.putInt("FragmentId", 19);

                    i.putExtras(extras);

                    startActivity(i);

                }


            } catch (Exception e) {
                // A null reply, unparsable JSON or a missing key is only logged; the screen stays
                // as it is.
                e.printStackTrace();
            }
        }


        @Override
        protected Object doInBackground(Object[] params) {
            return callService(params);
        }

        @Override
        protected void onPostExecute(Object result) {
            handleTokenResponse((String) result);

        }
    }


}
