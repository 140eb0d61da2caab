/*
 * Shows a merchant's ledger and balances, fetched once from a web service when the view is
 * created. onCreateView loads two translation tables, sets up the headers and progress dialog in
 * initViews, then starts LedgerLoadTask. On the worker thread, the task POSTs with the saved
 * token, fills entries and count from the second EntityDictionary element, and keeps the whole
 * reply in responseJson. onPostExecute then fills the balance views from the first element and
 * calls buildRows, which feeds a ColumnRowAdapter in mode 0. An expired-token reply opens
 * MainActivity on fragment 19 instead.
 */
package melvero.app;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import melvero.app.base.LanguageFragment;
import melvero.dataaccess.implementation.TranslationDAO;

import my.fragment.dailog.LedgerData;
import my.fragment.dailog.LedgerListAdapter;

import org.apache.commons.io.IOUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class MerchantLedgerFragment extends LanguageFragment {

	private TextView dateView,accountBalanceView,parkBalanceView,gbpView,totalParkView;
	 private ListView listView; 
	 JSONObject responseJson;  
	 /**
	  * Number of ledger rows in the last reply; it stays 0 when the request fails or the token is
	  * rejected, and onPostExecute treats that as no records.
	  */
	 int count;
	 
	  HashMap<String,String> translations;
	  HashMap<String,String> cartTranslations;
	private ProgressDialog progressDialog;	
	 SharedPreferences prefs;
	 private ArrayList<LedgerData>  entries;
	 TextView noRecordView;
	 ListView ledgerList;
	  String response;
	 private ArrayList <HashMap>rows;
	 Context context;
	 LinearLayout container;
	 private LedgerListAdapter adapter;
	 /**
	  * Groups thousands and keeps up to six decimals with no trailing zeros, e.g. 1234567.5
	  * formats as 1,234,567.5 in a locale that groups with commas.
	  */
	 DecimalFormat amountFormat = new DecimalFormat("#,###,###.######");
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activity_merchant_ledger, null);
		
		context = getActivity();
		
		ledgerList = (ListView)view.findViewById(R.id.listView1); 
		
		 noRecordView =(TextView)view.findViewById(R.id.norecord);
		 prefs = context.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
		 
		  TranslationDAO dao = new TranslationDAO(getActivity());
		  translations = dao.getTranslationByPageId(getActivity().getResources().getInteger(R.integer.MerchantForm)); 
		  cartTranslations = dao.getTranslationByPageId(getActivity().getResources().getInteger(R.integer.Cart)); 
		
		// initViews must run before the task starts, because it creates the progress dialog that
		// onPreExecute shows and the entries list the worker fills. Translations and prefs are set
		// first, since initViews calls translate, and execute runs onPreExecute at once on this
		// thread, which reads prefs.
		initViews(view); 
		try{
			LedgerLoadTask ledgerLoadTask = new LedgerLoadTask();
			ledgerLoadTask.execute();
		}
		
		catch(Exception e)
		{
			e.printStackTrace();
		}
 
           
		return view;
	}
	/**
	 * Also writes translated labels and shows today's date as two-digit day, short month name and
	 * four-digit year, separated by slashes.
	 */
	private void initViews(View view) {

		 
		progressDialog = new ProgressDialog(context);
		progressDialog.setMessage("Loading...");
		progressDialog.setIndeterminate(true);
		progressDialog.setCanceledOnTouchOutside(false);
		 container = (LinearLayout) view.findViewById(R.id.liner); 
		  
		
		entries = new ArrayList<LedgerData>();
		///////////text views[Account Ledger] /////////
		
		dateView = (TextView) view.findViewById(R.id.Merchant_date_textView );
		TextView accountBalanceText = (TextView) view.findViewById(R.id.accountBalance);
		TextView parkBalanceText = (TextView) view.findViewById(R.id.parkBalance);
		TextView totalParkText = (TextView) view.findViewById(R.id.totalPark);
		
		accountBalanceText.setText(translate("LEOcoin Account Balance")+": ");
		parkBalanceText.setText(translate("LEOcoin Park Balance")+": ");
		totalParkText.setText(translate("Total Parked LEO Price")+": \u00A3 ");
		
		accountBalanceView = (TextView) view.findViewById(R.id.Merchant_Leocoin_account_balance_textView );
		parkBalanceView = (TextView) view.findViewById(R.id.Merchant_LeoCoin_Park_Balance_textView );
		gbpView = (TextView) view.findViewById(R.id.Merchant_LEO_GBP_textView );
		totalParkView = (TextView) view.findViewById(R.id.Merchant_total_parked_LC_price_textView );
		
		Calendar c = Calendar.getInstance();
	  	SimpleDateFormat sdf =new SimpleDateFormat("dd/MMM/yyyy");

		String strDate = sdf.format(c.getTime());
		
		System.out.println("Now the date is :=>  " + strDate);
		dateView.setText(strDate);
		 
	}

	/**
	 * Returns the MerchantForm translation for text, or text itself when there is none; any
	 * exception, such as translations not yet loaded, yields an empty string.
	 */
	public String translate(String text)
	{
	  String val = ""; 
	  try{  
		    if(translations.containsKey(text))
		    {
		        val = translations.get(text);
		    }
		    else
		    {
		    	val = text;
			     
		    }
	  }
	  catch(Exception ex)
	  {
		  
	  }
	   
	    return val;
	}
	
	void buildRows()
	{ 
	    // Each call builds a new list and adapter, replacing whatever the ListView showed before.
	    rows = new ArrayList();  
	 
	    for (int i = 0; i < entries.size(); i++) {
	        if (entries.size() != 0) {
	        	  
	            HashMap<String, String> map = new HashMap<String, String>();
	 
	             
	            map.put("First",entries.get(i).getTransId());
	            map.put("Second",entries.get(i).getTransactionDate());
	            
	            map.put("Third",entries.get(i).getTransactionDetail());
	            map.put("Fourth",entries.get(i).getReceived());
	            // Spelled Fiveth to match the key ColumnRowAdapter looks up.
	            map.put("Fiveth",entries.get(i).getPark());
	            map.put("Sixth",(entries.get(i).getQuantity()));
	            map.put("Seventh",entries.get(i).getBalance());
	           
	            // Each map has seven keys, so ColumnRowAdapter hides its eighth column for these
	            // rows.
	            rows.add(map);

	             
	        }
	    }
	    
	    ColumnRowAdapter adapter = new ColumnRowAdapter(context, rows,0);

	    this.ledgerList.setAdapter(adapter);
	  
	}

	/**
	 * Same lookup as translate, but against the Cart page table; used for the no-records message.
	 */
	public String translateCart(String text)
	{
	    String val = "";
	    try{
		    if(cartTranslations.containsKey(text))
		    {
		        val = cartTranslations.get(text);
		    }
		    else
		    {
			     val = text;
		    }
	    }
	    catch(Exception e)
	    {
	    	
	    }
	    return val;
	}
	  
	  private class LedgerLoadTask extends AsyncTask<Void, Void, Boolean> {
			String url = getString(R.string.webservice_url)+ getString(R.string.service_get_merchant_ledger);
			
			HttpURLConnection conn;
			URL endpoint;
			String token;
			 
			
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				
				  progressDialog.show();
				
				// Read on the UI thread before the worker runs; if no token is saved, this is null
				// and the string concatenation in the header sends the text null.
				token =  prefs.getString("token",null); 
			}
			@Override
			protected Boolean doInBackground(Void... params) {
				 
				
				try { 
					endpoint = new URL(url);
					conn = (HttpURLConnection) endpoint.openConnection();
					conn.setRequestMethod("POST");

					conn.setRequestProperty("Content-Type", "application/json"); 
					conn.setRequestProperty("AuthenticationToken", "" +token);
						
					conn.setDoOutput(true);
					conn.connect();
					
					response = IOUtils.toString(conn.getInputStream());
					if(response != null ){
						JSONObject jsonObject = new JSONObject(response);
						
						if(jsonObject != null){
					
							
							
							  // The Msg check comes first: a rejected token opens MainActivity
							  // with FragmentId 19 and returns true with count still 0, so
							  // onPostExecute shows the no-records state.
							  String msg =  jsonObject.getString("Msg"); 
						   if(msg.equals("Token is invalid or expired")){
							   
							      Intent profile = new Intent(context, MainActivity.class);
								  Bundle b = new Bundle();
								  b.putInt("FragmentId",19);
								  profile.putExtras(b); //Put your id to your next Intent
								  startActivity(profile); 
							  
								  return true;
								
							  }
						   else{
							boolean hasError = jsonObject.getBoolean("HasError");
							if(!hasError){ 
								responseJson = jsonObject; 
								
								// The reply's EntityDictionary must hold at least two elements.
								// Element 1's Value is a JSON string encoding the row array, and
								// element 0's Value holds the balances read in onPostExecute.
								JSONArray jArray = jsonObject.getJSONArray("EntityDictionary");
								JSONObject jObject = jArray.getJSONObject(1);
								String listValues = jObject.getString("Value"); 
								
								JSONArray listJSONArray = new JSONArray(listValues); 
								count = listJSONArray.length();
								       
								// Each row's amount fields are strings, parsed as doubles and
								// re-formatted with amountFormat; a missing or non-numeric field
								// throws, and the catch makes the task return false.
								for (int i = 0; i < listJSONArray.length(); i++) {
									LedgerData ledgerModel = new LedgerData();
									JSONObject rowJson = listJSONArray.getJSONObject(i);  
									ledgerModel.setIndx(rowJson.getString("indx"));
									ledgerModel.setTransId(rowJson.getString("TransId"));
									ledgerModel.setTransactionDate(rowJson.getString("TransactionDate"));
									ledgerModel.setTransactionDetail(rowJson.getString("TransactionDetail"));
									ledgerModel.setQuantity(amountFormat.format(Double.parseDouble(rowJson.getString("Received"))));
									ledgerModel.setPark(amountFormat.format(Double.parseDouble(rowJson.getString("Park"))));
									ledgerModel.setReceived(amountFormat.format(Double.parseDouble(rowJson.getString("Quantity"))));
									ledgerModel.setBalance(amountFormat.format(Double.parseDouble(rowJson.getString("Balance"))));
								
									entries.add(ledgerModel);						  
								}
								 
								  
								return true;
								
							} 
						
							return false;
						}
						}
					}
				} catch (Exception e) {
					// Network, HTTP and JSON failures all end here, and the task returns false.
					e.printStackTrace();
				}
				return false;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
				   
				 progressDialog.dismiss(); 
				 
				// count is checked before result, so an empty list or a rejected token hides the
				// whole container and shows the translated message, whatever result is.
				if(count==0)
				{
					container.setVisibility(View.GONE);
					noRecordView.setText("\n"+translateCart("No records found"));
				}
				else{
				if (result) {
				 container.setVisibility(View.VISIBLE);
					try {
						
						
						JSONArray jArray = responseJson.getJSONArray("EntityDictionary");
						System.out.println("Josn for work "+jArray);
						if (jArray != null) {
						// Element 0's Value is itself a JSON object string that holds the account
						// balance, park balance and exchange rate as strings; an empty balance
						// string leaves its views unchanged.
						String balancesValue = jArray.getJSONObject(0).getString("Value");
			  			  JSONObject balancesJson = new JSONObject(balancesValue);
			  			  System.out.println("JSONNN VAL: "+balancesValue);
			  			 if(balancesJson.getString("LC_Balance").length() > 0){
			  					double lcBalance = Double.parseDouble(balancesJson.getString("LC_Balance"));
			  					
			  					accountBalanceView.setText(" "+ amountFormat.format(lcBalance));
			  			  	}
							double park = 0;
			  			 if(balancesJson.getString("ParkBalance").length() > 0){
			  					
			  					park = Double.parseDouble(balancesJson.getString("ParkBalance"));
			  					
			  				 parkBalanceView.setText(" "+ amountFormat.format(park));
			  			  	}
			  			 if(balancesJson.getString("ParkBalance").length() > 0){
			  					double leoGbpExchangeRate = Double.parseDouble(balancesJson.getString("LEOGBPExchangeRate"));
			  					
			  					gbpView.setText(amountFormat.format(leoGbpExchangeRate));
			  					 
			  					// The total parked value is park times the rate, e.g. 10 parked at
			  					// a rate of 0.5 shows as 5.
			  					totalParkView.setText(amountFormat.format((park*leoGbpExchangeRate)));
			  				}
			  		
							if (adapter != null) listView.setAdapter(adapter);
							 // buildRows runs last, inside the same try, so a failure while
							 // parsing the balances skips the list too.
							 buildRows();
						}
						
					  }
					catch(Exception e){
						e.printStackTrace();
					}
					
				} 
				}

			}

			

		}
	 
 
}
