/*
 * Shows the merchant's transfer queue and current balance. onCreateView loads Cart-page
 * translations, labels the column headers, shows today's date, and creates the shared progress
 * dialog and queueItems in initDialog. It then starts QueueLoadTask and BalanceTask. QueueLoadTask
 * POSTs with the saved token and, on the worker thread, parses the first EntityDictionary element
 * into LCTransferQueueModel objects and recordCount; its onPostExecute hands them to buildRows,
 * which feeds an eight-column ColumnRowAdapter in mode 1. BalanceTask posts through
 * JsonHttpRequest, then writes the balance or redirects through MainActivity.selectItem.
 */
package melvero.app;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import melvero.app.base.LanguageFragment;
import melvero.app.helper.JsonHttpRequest;
import melvero.common.entity.LCTransferQueueModel;
import melvero.common.entity.ProductOrder;
import melvero.dataaccess.implementation.TranslationDAO;

import org.apache.commons.io.IOUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class TransferQueueFragment extends LanguageFragment {
	TextView quantityLabel, timeLabel, queueLabel, dateView;
	TextView balanceLabel, balanceView, transferDateLabel, transferTimeLabel, typeLabel, statusLabel;
	private ArrayList <HashMap>rows;
	  private ArrayList<LCTransferQueueModel> queueItems;
	  private JSONObject jsonResponse;
	  private List<ProductOrder> orders = new ArrayList<ProductOrder>();
	  private int currentPage = 1;
	 
	  String response;
	  private ProgressDialog progressDialog;
	  HashMap<String,String> translations;
	  /**
	   * Last balance parsed by BalanceTask; null until then.
	   */
	  Double balance; 
	  /**
	   * Queue rows in the last reply; 0 when the request failed, which onPostExecute shows as no
	   * records.
	   */
	  int recordCount;
	  ListView queueList;
	  Context context;
	  SharedPreferences prefs;
	  LinearLayout container;
	  TextView noRecordView;
	  
	  SimpleDateFormat longDateFormat;
	  SimpleDateFormat timeFormat;
	  SimpleDateFormat dateTimeFormat;
	  SimpleDateFormat shortDateFormat;
	  DecimalFormat amountFormat = new DecimalFormat("#,###,###.######");
		    
		@Override
	    public View onCreateView(LayoutInflater inflater, ViewGroup container,
	            Bundle savedInstanceState){ 
		View view = inflater.inflate(R.layout.lc_transfer_queue, null);
		
		TranslationDAO dao = new TranslationDAO(getActivity());
		translations = dao.getTranslationByPageId(getActivity().getResources().getInteger(R.integer.Cart)); 
		
		context = getActivity();
		 /////// Init Views //////
   
	   	dateView = (TextView ) view.findViewById(R.id.Merchant_date_textView);
		noRecordView =(TextView)view.findViewById(R.id.norecord);
		
		balanceLabel = (TextView ) view.findViewById(R.id.lbl_leocoin_balance); 
		// translate reads translations, so the DAO load above must come first.
		balanceLabel.setText(translate("LEOCoin Account Balance")+": ");
		
		
		Calendar c = Calendar.getInstance();
	  	longDateFormat =new SimpleDateFormat("MMMM dd,yyyy");
	  	timeFormat = new SimpleDateFormat("hh:mm:ss aa");
	  	dateTimeFormat = new SimpleDateFormat("MM/dd/yyyy hh:mm:ss aa");
	  	shortDateFormat = new SimpleDateFormat("MM/dd/yyyy");
			 
		String strDate = longDateFormat.format(c.getTime());
		System.out.println("Now the date is :=>  " + strDate);
		dateView.setText(strDate);

		this.container = (LinearLayout) view.findViewById(R.id.liner); 
	    balanceView = (TextView ) view.findViewById(R.id.Merchant_LeoCoin_account_balance_textView);
	    
	    timeLabel = (TextView ) view.findViewById(R.id.textView11);
	    timeLabel.setVisibility(View.VISIBLE);
	    timeLabel.setText(translate("TR #"));
	    
	    queueLabel= (TextView ) view.findViewById(R.id.textView111);
	    queueLabel.setText(translate("Wallet"));
	    
	    quantityLabel= (TextView ) view.findViewById(R.id.textView13);
	    quantityLabel.setText(translate("Quantity"));
	    
	    transferDateLabel= (TextView ) view.findViewById(R.id.textView112);
	    transferDateLabel.setText(translate("Transfer Date"));
	    
	    transferTimeLabel = (TextView ) view.findViewById(R.id.textView12);
	    // Two-word headers are translated word by word and stacked on two lines.
	    transferTimeLabel.setText(translate("Transfer")+"\n"+translate("Time"));
	    
	    typeLabel = (TextView ) view.findViewById(R.id.textView14);
	    typeLabel.setText(translate("Transaction")+"\n"+translate("Type"));
	    
	    statusLabel= (TextView ) view.findViewById(R.id.textView15);
	    statusLabel.setText(translate("Status"));
	     
	    queueList = (ListView)view.findViewById(R.id.listView1); 
	    // initDialog must come before QueueLoadTask, because onPreExecute shows the dialog and the
	    // worker appends to the queueItems list that initDialog creates.
	    initDialog();
	    prefs = getActivity().getApplicationContext().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
	    (new QueueLoadTask()).execute();
	    String token =  prefs.getString("token",null); 
	    String balanceUrl = getString(R.string.webservice_url)+getString(R.string.service_bind_lc_balance);
	    // The arguments are url, token and a null request body, read back by position in
	    // requestBalance; each task applies its own result in its own onPostExecute.
	    new BalanceTask().execute(balanceUrl,token,null);
	       
		return view;
	}

		
		/**
		 * Raw AsyncTask: doInBackground returns requestBalance's String as an Object, and
		 * onPostExecute casts it back before calling applyBalance.
		 */
		public class BalanceTask extends AsyncTask
	      {        
			  JSONObject jsonResponse = null;
			  String token = null; 
			  String response;
		     @Override
		     protected void onPreExecute()
		     {
		     
		     }
		     protected String requestBalance(Object ...params)
		     { 
		        String url= (String)params[0];
		        String token= (String)params[1];
		        JSONObject paramJson= (JSONObject)params[2]; 
		        // The null body at index 2 is passed on to JsonHttpRequest as it is.
		        JsonHttpRequest jsonReq=new JsonHttpRequest(url,token,paramJson,getActivity() );
		        String result = jsonReq.post();	        	        
		        return result; 
		     }
		     protected void applyBalance(String result)
		     {        
		         try
		         {      
		           JSONObject jsonObject = new JSONObject(result);
			       // HasError is read as a string and parsed, so only the text true, in any letter
			       // case, counts as an error.
			       boolean hasError = Boolean.parseBoolean(jsonObject.getString("HasError"));
			       String msg =  jsonObject.getString("Msg");
			    	  // Msg is checked before HasError; this token message switches MainActivity
			    	  // to item 19 and returns early.
			    	  if(msg.equals("Token doesn't exist or expired")){	    
			    		  
			    		  ((MainActivity)getActivity()).selectItem(19);
			    		  // leaves the progress dialog as it is
			    		  return;
				       }
			       else{
		         if (!hasError)
		         {  
		             // EntityDictionary is fetched as a string and re-parsed as an array; an empty
		             // array changes nothing but still reaches the dialog dismissal.
		             String jsonVal = jsonObject.getString("EntityDictionary");
		             JSONArray jsonArray = new JSONArray(jsonVal);
		             if (jsonArray.length() > 0)
		             {
		                 JSONObject json = jsonArray.getJSONObject(0); 
		                 // An empty Value means no verified wallet: Attach Wallet opens. A
		                 // non-numeric Value throws and lands in the catch, so balanceView keeps its
		                 // old text.
		                 String value = json.getString("Value");
		                 if(value.equals("")){		                	 
		                	 ((MainActivity)getActivity()).selectItem(10);
		                	 Toast.makeText(context,  translate("Wallet is not attached"),Toast.LENGTH_SHORT).show();
		                	 
		                 }
		                 else{
		                	 balance = Double.parseDouble(value);
		                	 balanceView.setText(amountFormat.format(balance));
		                 }
	 
		             }
		         }
		         else
		         {
		             // When HasError is true, the server's Msg is shown as a short toast.
		             Toast.makeText(context, jsonObject.getString("Msg"), Toast.LENGTH_SHORT).show();
		         }
		      }
		         }
		         catch(Exception ex)
		         {
		             ex.printStackTrace();
		         }
		        // Runs after success, error or a caught exception, but not after the token
		        // redirect's return.
		        if (progressDialog.isShowing())
					  progressDialog.dismiss();	
	       }
		     
		     protected Object doInBackground(Object ...params)
		     {
		         return requestBalance(params);
		     }
		     

		     @Override
		     protected void onPostExecute(Object result)
		     {
		         applyBalance((String)result);
		     }
		 }

	private void initDialog() {
		progressDialog = new ProgressDialog(context);
		// Built with a translated message, so translations must be loaded first.
		progressDialog.setMessage(translate("Please Wait...")); 
		progressDialog.setIndeterminate(true);
		progressDialog.setCanceledOnTouchOutside(false);
		
		 queueItems = new ArrayList<LCTransferQueueModel>();

	}
	/**
	 * Returns the Cart-page translation, or text unchanged when the table has no entry.
	 */
	public String translate(String text)
	{ 
	    if(translations.containsKey(text))
	    {
	        return translations.get(text);
	    }
	    return text;
	}
	
	
	private class QueueLoadTask extends AsyncTask<Void, Void, Boolean> {
		String endpoint = getString(R.string.webservice_url)+ getString(R.string.service_get_merchant_lc_queue);
		
		HttpURLConnection conn;
		URL url;
		String token;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute(); 
		      progressDialog.show();
			
			 // Re-reads prefs through the activity context, replacing the application-context
			 // instance set in onCreateView; both name the same MyPrefs file.
			 prefs = context.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
			token =  prefs.getString("token",null); 
		}
		@Override
		protected Boolean doInBackground(Void... params) {  
			
			try {
				
				url = new URL(endpoint);
				conn = (HttpURLConnection) url.openConnection();
				conn.setRequestMethod("POST");

				conn.setRequestProperty("Content-Type", "application/json"); 
				// When no token is saved, the concatenation sends the text null.
				conn.setRequestProperty("AuthenticationToken", "" + token);
					 
				conn.setDoOutput(true);
				conn.connect();
				
				// Get the server response 
				response = IOUtils.toString(conn.getInputStream());
				if(response != null ){
					JSONObject jsonObject = new JSONObject(response);
					
					if(jsonObject != null){
						boolean hasError = jsonObject.getBoolean("HasError");
						 
						if(!hasError){
							jsonResponse = jsonObject; 
							
							JSONArray jArray = jsonObject.getJSONArray("EntityDictionary");
							// The rows sit in element 0, whose Value is a JSON string encoding the
							// row array.
							JSONObject jObject = jArray.getJSONObject(0);
							String listValues = jObject.getString("Value");
							JSONArray listJSONArray = new JSONArray(listValues); 
							recordCount = listJSONArray.length();
							for (int i = 0; i < listJSONArray.length(); i++) {
								LCTransferQueueModel queueModel = new LCTransferQueueModel();
								JSONObject rowJson = listJSONArray.getJSONObject(i);  
								queueModel.setRowNum(rowJson.getString("RowNum"));
								queueModel.setLC_Transfer_Queue_ID(rowJson.getString("LC_Transfer_Queue_ID"));
								queueModel.setLC_Wallet_Desc(rowJson.getString("LC_Wallet_Desc"));
								// Quantity is read as a double and TimeLeftinMinutes as an int; a
								// missing field or a wrong type throws, and the catch makes the
								// task return false.
								queueModel.setQuantity(rowJson.getDouble("Quantity"));
								queueModel.setEntry_DateTime(rowJson.getString("Entry_DateTime"));
								queueModel.setTimeLeftinMinutes(rowJson.getInt("TimeLeftinMinutes"));
								queueModel.setLC_Transfer_Queue_Type_Desc(rowJson.getString("LC_Transfer_Queue_Type_Desc"));
								queueModel.setLC_Transfer_Queue_Status_Desc(rowJson.getString("LC_Transfer_Queue_Status_Desc")); 
								
								queueItems.add(queueModel);
							}
							 
							if(queueItems.size()>0){
							
							}
							 System.out.println("Legnth: "+queueItems.size());
							return true;
						}

						return false;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return false;
		}
 
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			progressDialog.dismiss();
			// recordCount is checked apart from result: with no records the message appears, and
			// if the request succeeded, buildRows still runs and shows an empty list.
			if(recordCount==0)
			{
				noRecordView.setText(translate("No records found"));
			}
			if (result) {
				try {

					container.setVisibility(View.VISIBLE);
				
					 // buildRows has its own try because a malformed Entry_DateTime throws there;
					 // the list is then left without an adapter.
					 buildRows();
				} catch (Exception e) {
					e.printStackTrace();
				}

				try {
					
					// This block only prints the reply's EntityDictionary.
					JSONArray jArray = jsonResponse.getJSONArray("EntityDictionary");
					System.out.println("Josn for work "+jArray);
					
				  }
				catch(Exception e){
					e.printStackTrace();
				}
				
			}
		}
		

	}
	 
	/**
	 * Turns each queue item into an eight-key map, so ColumnRowAdapter in mode 1 shows its eighth
	 * column with the status.
	 */
	void buildRows()
	{ 
	    rows = new ArrayList();  
	 
	    for (int i = 0; i < queueItems.size(); i++) {
	        if (queueItems.size() != 0) {
	        	
	        	container.setVisibility(View.VISIBLE);

	            HashMap<String, Object> map = new HashMap<String, Object>();
	             
	            
	            map.put("First",queueItems.get(i).getRowNum());
	           
	            map.put("Second",queueItems.get(i).getLC_Transfer_Queue_ID());
	            
	            map.put("Third",queueItems.get(i).getLC_Wallet_Desc());
	            // Quantity goes in as a Double, and the adapter renders it with toString, e.g.
	            // 12.5, not through amountFormat.
	            map.put("Fourth",queueItems.get(i).getQuantity());
	            
	            String dateTime = queueItems.get(i).getEntry_DateTime();
	            // Entry_DateTime is split on spaces into a date, a time and a third part: a value
	            // D T M gives Fiveth D and Sixth T M. Fewer than three parts throws
	            // ArrayIndexOutOfBoundsException.
	            String [] dateTimeArr = dateTime.split(" ");
	 	        map.put("Fiveth",dateTimeArr[0]+"");
	 	       map.put("Sixth",dateTimeArr[1]+" "+dateTimeArr[2]+"");
	 	      
	            map.put("Seventh",queueItems.get(i).getLC_Transfer_Queue_Type_Desc());
	            map.put("Eight",queueItems.get(i).getLC_Transfer_Queue_Status_Desc());
	             
	            rows.add(map);

	             
	        }
	    }
	    
	    // Mode 1 selects the column_row_queue layout.
	    ColumnRowAdapter adapter = new ColumnRowAdapter(context, rows,1);

	    this.queueList.setAdapter(adapter);
	  
	}

	 
}
