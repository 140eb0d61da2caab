/*
 * Collects who a sale is for and an extra amount, then hands them to the scanning screen. The
 * customer is either looked up on the server by username, which fills and locks the detail fields,
 * or typed in by hand after ticking the walk-in box. A text watcher on the amount field limits
 * what can be typed and stores the parsed value in othersAmount. It also shows the base total plus
 * that amount as the grand total. Proceed checks these values, writes the customer fields and the
 * amount to the "MyPrefs" preferences and starts ScanCode. On creation a background task checks
 * the saved token and can send the user back to MainActivity.
 */
package melvero.app;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.HashMap;
import java.util.Locale;

import melvero.app.base.LanguageFragment;
import melvero.app.helper.AlertDialogHelper;
import melvero.app.helper.JsonHttpRequest;
import melvero.app.helper.NetworkUtils;
import melvero.dataaccess.implementation.TranslationDAO;

import my.fragment.dailog.CustomerInfo;

import org.json.JSONArray;
import org.json.JSONObject;

public class CustomerInfoFragment extends LanguageFragment {
	
	SharedPreferences prefs;
	
	Context context;
	
	DecimalFormat amountFormat;
	String decimalSeparator;
	
	EditText customerNameInput;
	EditText userNameInput;
	EditText emailInput;
	EditText mobileInput;
	EditText othersInput;
	TextView totalLabel;
	Button searchButton;
	CheckBox walkInCheckBox;
	
	/**
	 * Appended to the customer name when saved. It is empty for a looked-up customer, and a space
	 * plus the translated walk-in label while the walk-in box is ticked.
	 */
	String walkInSuffix;
	/**
	 * Set true once a lookup succeeds and reset only in onCreateView; unticking the box or editing
	 * the username later does not clear it.
	 */
	boolean customerFound ;
	HashMap<String, String> translations;
	/**
	 * Static copy of the Cart page translations, refilled on each onCreateView, read by
	 * translateShared.
	 */
	static HashMap<String, String> sharedTranslations;
	
	/**
	 * Grand total before the amount is added, read back from the total label at creation.
	 */
	double baseTotal;
	/**
	 * Parsed value of the amount field, rewritten by the text watcher on every edit and checked by
	 * Proceed.
	 */
	double othersAmount;
	
	AlertDialogHelper dialogHelper = new AlertDialogHelper();
	/**
	 * Used only by TokenCheckTask; CustomerLookupTask keeps its own dialog.
	 */
	ProgressDialog progressDialog = null;
	
	public CustomerInfoFragment() {
		// Keeps at most two fraction digits and drops trailing zeros: 12.50 gives "12.5", 3.456
		// gives "3.46" and 7.0 gives "7". The separator is always '.', in every locale, as the
		// amount field takes it and Double.parseDouble reads it back.
		amountFormat = new DecimalFormat("0.##", DecimalFormatSymbols.getInstance(Locale.US));
		walkInSuffix = "" ;
		othersAmount =0.0;
	}
	
	/**
	 * Reads the static map, so onCreateView must have run at least once before this is called. A
	 * missing key returns the key itself.
	 */
	public static String translateShared(String key)
	{
		return sharedTranslations.containsKey(key)
				? sharedTranslations.get(key)
				: key;
	}
	
	public String translate(String key)
	{
		return translations.containsKey(key)
				? translations.get(key)
				: key;
	}
	
	@Override
	public void onClick(View v)
	{
		super.onClick(v);
		
		// Search runs only when walk-in is off, and the typed username goes to the lookup task.
		if(v.getId()==R.id.search_username_button)
		{
			if(!walkInCheckBox.isChecked()){
				hideKeyboard(v);

				String customerName = customerNameInput.getText().toString();

				if (isStringValid(customerName)) {
					new CustomerLookupTask().execute(customerName);
				} else {
					Toast.makeText(context, translate("Kindly provide a valid Username"), Toast.LENGTH_SHORT).show();
				}
			}
		}
		
		if(v.getId()==R.id.btnDone)
		{
			// Proceed needs a connection; without one it only shows a toast and saves nothing.
			if(NetworkUtils.isConnected(context))
			{
				String username = userNameInput.getText().toString();

				// A looked-up customer must have filled the customer name field. Walk-in customers
				// skip this check, so their name can be saved blank.
				if(!walkInCheckBox.isChecked())
				{
					if(!isStringValid(username))
					{
						dialogHelper.showAlert(context, translate("Warning"), translate("Please select username or check Walk in Customer to proceed!!!"), false);
						return;
					}
				}

				// Rejects an amount of zero or below, such as "0" or "-5". It also rejects a blank
				// amount when no customer was found.
				if( (!customerFound && othersInput.getText().toString().isEmpty()) || othersAmount<=0.0 )
				{
					dialogHelper.showAlert(context, translate("Warning"), translate("Please enter amount."), false);
				}
				else if(!(othersInput.getText().toString().length()>0) || othersInput.getText().toString().isEmpty())
				{
					dialogHelper.showAlert(context, translate("Warning"), translate("Please enter amount."), false);
				}
				else
				{
					prefs = this.context.getSharedPreferences(
						      "MyPrefs", Context.MODE_PRIVATE); 
					
					SharedPreferences.Editor prefEditor = prefs.edit();
						  
				    String customerUsername = customerNameInput.getText().toString();
					prefEditor.putString("customerusername", customerUsername);
				    // The saved name is the customer name field plus walkInSuffix, so a walk-in
				    // sale stores the typed name followed by a space and the translated walk-in
				    // label.
				    prefEditor.putString("customername", userNameInput.getText().toString() + walkInSuffix);
				    prefEditor.putString("customeremail",  emailInput.getText().toString());
				    prefEditor.putString("customerphone", mobileInput.getText().toString());
				   
				    if(othersInput.getText().toString().matches(""))
					{
					    prefEditor.putString("otheramount", "0");
					}
					else
					{
						// Reformats the amount through amountFormat, so "12.50" is stored as
						// "12.5".
						prefEditor.putString("otheramount", amountFormat.format(Double.parseDouble(this.othersInput.getText().toString())));
					}
				    // commit writes synchronously, so the values are stored before ScanCode
				    // starts.
				    prefEditor.commit();
				    // FLAG_ACTIVITY_CLEAR_TOP reuses an existing ScanCode in the task and finishes
				    // the activities above it.
				    startActivity(new Intent(this.context, ScanCode.class)
		    			.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
				}
			}
			else
			{
				Toast.makeText(context, translate("Internert connnection required"), Toast.LENGTH_SHORT)
					.show();
			}
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.basket, null);
		context = getActivity();
		customerFound = false;
		TranslationDAO translationDAO = new TranslationDAO(context);
		
		// The same Cart page is loaded twice: once for this instance and once for the static map
		// that translateShared reads.
		translations = translationDAO.getTranslationByPageId(
			this.getResources().getInteger(R.integer.Cart)
		);
		
		sharedTranslations = translationDAO.getTranslationByPageId(
			this.getResources().getInteger(R.integer.Cart)
		);
		
			
		// Separator of the device locale, for example ',' where commas mark decimals. The text
		// watcher uses it to decide which keys the amount field accepts.
		decimalSeparator = Character.toString(((DecimalFormat) DecimalFormat.getInstance(Locale.getDefault()))
			.getDecimalFormatSymbols().getDecimalSeparator());
		
		((TextView) rootView.findViewById(R.id.lblCustomerInfoHeading))
			.setText(translate("Customer Information"));
		((TextView) rootView.findViewById(R.id.lblDoneText))
			.setText(translate("Proceed"));
		
		TextView lblCustomerName = (TextView) rootView.findViewById(R.id.lblCustomerName);
		TextView lblUserName = (TextView) rootView.findViewById(R.id.lblUserName);
		TextView lblEmail = (TextView) rootView.findViewById(R.id.lblEmail);
		TextView lblMobile = (TextView) rootView.findViewById(R.id.lblMobile);
		
		lblCustomerName.setText(translate("Username"));
		lblUserName.setText(translate("Customer Name"));
		lblEmail.setText(translate("Email Address"));
		lblMobile.setText(translate("Phone Number"));
		
		
		customerNameInput = (EditText) rootView.findViewById(R.id.txtCustomerName);

		customerNameInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					hideKeyboard(v);
				}
			}
		});
		
		userNameInput = (EditText) rootView.findViewById(R.id.txtUserName);
		userNameInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					hideKeyboard(v);
				}
			}
		});
		
		searchButton = (Button) rootView.findViewById(R.id.search_username_button);
		searchButton.setText(translate("Search"));
		searchButton.setOnClickListener(this);
		searchButton.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					hideKeyboard(v);
				}
			}
		});
		
		emailInput = (EditText) rootView.findViewById(R.id.txtEmail);
		emailInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					hideKeyboard(v);
				}
			}
		});
		
		mobileInput = (EditText) rootView.findViewById(R.id.txtMobile);
		mobileInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					hideKeyboard(v);
				}
			}
		});
		
		othersInput = (EditText) rootView.findViewById(R.id.txtOthers);
		othersInput.setKeyListener(DigitsKeyListener.getInstance(true, true)); //allows for negative sign and decimal separator
		othersInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					hideKeyboard(v);
				}
			}
		});
		
		// Detail fields start locked. A lookup fills them, and ticking the walk-in box unlocks
		// them for typing.
		userNameInput.setEnabled(false);
		emailInput.setEnabled(false);
		mobileInput.setEnabled(false);
		
		walkInCheckBox = (CheckBox)  rootView.findViewById(R.id.is_Walk_in_customer_CheckBox);
		walkInCheckBox.setText(translate("Walk in Customer"));
				
		
		// Ticking clears the username and disables search, so only hand-typed details are used.
		// Unticking locks the details again but keeps whatever was typed in them.
		walkInCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if(isChecked)
					{
						customerNameInput.setText("");
						customerNameInput.setEnabled(false);
						searchButton.setEnabled(false);
						walkInSuffix = " " + translate("(Walk-in-Customer)");
						userNameInput.setEnabled(true);
						emailInput.setEnabled(true);
						mobileInput.setEnabled(true);
					}
					else
					{
						customerNameInput.setEnabled(true);
						searchButton.setEnabled(true);
						walkInSuffix = "";
						userNameInput.setEnabled(false);
												
						emailInput.setEnabled(false);
						mobileInput.setEnabled(false);
					
					}
					
				}
			});
		
		prefs= this.context.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
		final String[] totalOverride = {null};
		
		((TextView) rootView.findViewById(R.id.lblOthersText)).setText(translate("Amount"));
		((TextView) rootView.findViewById(R.id.lblTotalText)).setText(translate("Grand Total"));
		
		totalLabel = ((TextView) rootView.findViewById(R.id.lblTotal));
	
		String logInput = "" ;
		if(0.0 < 1) logInput = "0" + String.valueOf(0.0);
		else logInput = String.valueOf(0.0);
		
		totalLabel.setText(logInput);
				
		// The label starts as "00.0", which parses to 0.0, so baseTotal is zero and the grand
		// total equals the entered amount.
		baseTotal = Double.parseDouble(totalLabel.getText().toString());
		
			
		// afterTextChanged recomputes the amount and the total after every edit, and onTextChanged
		// trims extra decimals. A setText call inside either method runs this watcher again on the
		// new text before the current pass goes on.
		othersInput.addTextChangedListener(new TextWatcher()
		{
		    public void afterTextChanged(Editable s) {
		    	
		    	// Swaps the key listener on each edit: with the locale separator already present
		    	// only digits are accepted, otherwise '.' and digits.
		    	if (s.toString().contains(decimalSeparator)) {
			    	othersInput.setKeyListener(DigitsKeyListener.getInstance("0123456789")); //separator already entered, digits only
		    	} else {
			    	othersInput.setKeyListener(DigitsKeyListener.getInstance(".0123456789")); //allows for digits and decimal point
		    	}
		        
		    	String amount = "";
		    	double total = 0;
				
		    	amount = othersInput.getText().toString();
		    	int start = amount.indexOf("-");
				int lastPos = amount.indexOf(".");
				int lastMinus = amount.lastIndexOf("-");
				
				// A minus anywhere but the first position drops the last character, so "12-"
				// becomes "12".
				if(lastMinus != 0 && lastMinus != -1){
					amount = amount.substring(0, amount.length()-1);
					othersInput.setText(amount);
				}
				
				
				// Incomplete inputs count as zero: "" and "-" stay as typed, "." becomes "0." and
				// "-." becomes "-0.0".
				if(amount.matches("")) {
					othersAmount = 0.0;
				}
				else if(amount.contains("-") && amount.length() == 1)
				{
					othersAmount = 0.0;
				}
				else if(amount.contains(".") && amount.length() == 1)
				{
					othersInput.setText("0.");
					othersAmount = 0.0;
				}
				else if(start == 0 && lastPos == 1)
				{
					othersAmount = 0.0;
					othersInput.setText("-0.0");
				}
				else
				{
					// Text that still fails to parse leaves total at zero.
					try {
						total += Double.parseDouble(amount);
					} catch (Exception e) {
						amount.substring(amount.lastIndexOf(".") + 1);
						e.printStackTrace();
					}
					
				}
				
				// Shows the currency name from the preferences, or "GBP" if none is saved, then
				// base plus amount; an amount of 12.5 reads "GBP 12.5".
				if(totalOverride[0] != null)
					totalLabel.setText(prefs.getString("currencyName", "GBP") +  " " + amountFormat.format(baseTotal + total));
				else
					totalLabel.setText(prefs.getString("currencyName", "GBP") +  " " + amountFormat.format(baseTotal + total));
				// Overwrites the zero set in the branches above with the parsed total.
				othersAmount = total;
		    }

		    public void beforeTextChanged(CharSequence charSequence, int start, int count,
		            int after) {
		    	
		    }

		    // Keeps at most two digits after '.'. In "3.456" the dot is at index 1, and 1 + 3 <=
		    // 4, so the text becomes "3.45" with the cursor at the end. "3.45" is left alone, and
		    // text ending in '.' is skipped.
		    public void onTextChanged(CharSequence charSequence, int start, int before,
		            int count) {
		    	
		    	String s = charSequence.toString();
		    	
		    	// limit the amount to two decimal places
		    	if(s.contains(".")){
		    		if(charSequence.charAt(charSequence.length() - 1) != '.'){
		    			if((s.indexOf(".") + 3) <= (s.length() - 1)){
		    				String amount = s.substring(0, s.indexOf(".") + 3);
		    				othersInput.setText(amount);
		    				othersInput.setSelection(amount.length());
		    			}
		    		}
		    	}
		    }               
		});
		
			
		/* Execute background task to Validate token */
		LinearLayout btnDone = (LinearLayout) rootView.findViewById(R.id.btnDone);
		btnDone.setOnClickListener(this);
		
		// The token check runs only with a connection; without one Proceed is disabled for this
		// view.
		if(NetworkUtils.isConnected(context))
		{ 
			String weburl = getString(R.string.webservice_url) + getString(R.string.service_check_token);
			String authToken = prefs.getString("token", null);
			// Posted with a null body; the saved token may also be null.
			new TokenCheckTask().execute(weburl, authToken, null);		
		}
		else
		{
			btnDone.setEnabled(false);
			Toast.makeText(context, translate("It seems you don't have internet connectivity."), Toast.LENGTH_SHORT)
				.show();
		}
		
		return rootView;
	}
	
	/*
	 * Get user's info with the search button
	 * Need to call a web service to get user details
	 * */
	private class CustomerLookupTask extends AsyncTask<String, Void, String> {
		/**
		 * Its own dialog, separate from the fragment field that the token check uses.
		 */
		ProgressDialog progressDialog = null;
		
		@Override
		protected String doInBackground(String...params) {
			String response = null;
			
			try {
				JSONObject requestBody = new JSONObject();
				requestBody.put("username", params[0]);

				String serviceUrl = getString(R.string.webservice_url) + getString(R.string.service_get_customer_info);

				// Authenticates with a hash of the searched username rather than the saved token.
				String authToken = NetworkUtils.getAuthHash(params[0]);    
				response = new JsonHttpRequest(serviceUrl, requestBody, context, authToken).post();
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			return response;
		}
		
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			progressDialog = new ProgressDialog(context);
			progressDialog.setMessage(translate("Please Wait..."));
			progressDialog.setIndeterminate(true);
			progressDialog.setCancelable(false);
			progressDialog.show();
		}
		
		@Override
		protected void onPostExecute(String response)
		{
			super.onPostExecute(response);
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			
			JSONObject jobj;

			if(response!=null)
			{			
				try
				{
					jobj = new JSONObject(response);
					
					// Success is any HasError value whose string form contains "false".
					if(jobj.get("HasError").toString().contains("false"))
					{					
						customerFound  = true;
						// The customer data is the first entry of EntityDictionary. Its Value is
						// itself a JSON string, which Gson decodes into CustomerInfo.
						JSONArray jObjArray = jobj.getJSONArray("EntityDictionary");
						JSONObject jObj = jObjArray.getJSONObject(0);
						String json = "";
						json += jObj.getString("Value");
					
						Gson gson = new Gson();
						CustomerInfo customerData = gson.fromJson(json, CustomerInfo.class);
						
						userNameInput.setText("" + customerData.getCustomer_Name());
						emailInput.setText("" + customerData.getEmail_address());
						mobileInput.setText("" + customerData.getMobile_Number());
						
						//Hide walk-in checkbox and set the customer fields not editable
						walkInCheckBox.setVisibility(View.GONE);
						userNameInput.setEnabled(false);
						emailInput.setEnabled(false);
						mobileInput.setEnabled(false);
					}
					else
					{
						Toast.makeText(context, translate("No User Name with this Name"), Toast.LENGTH_SHORT)
							.show();
					}
				}
				catch (Exception e)
				{
					// Parse failures are only logged, and the fields keep what they showed.
					e.printStackTrace();
				}					
			}
		    else
		    {
		    	Toast.makeText(context, translate("It seems you don't have internet connectivity."), Toast.LENGTH_SHORT)
					.show();
			}
		}
		
	}
				
	/**
	 * Background task to check for validity of Authorization Token as provided in the SharePreference
	 * */
	public class TokenCheckTask extends AsyncTask {

		JSONObject requestBody = null;
		String serviceUrl = null;
		String authToken = null;
		
		/**
		 * Parameters are the URL, the token and the body, in the order passed to execute.
		 */
		protected String requestToken(Object... params) {
			
			String serviceUrl = (String) params[0];			
			String authToken = (String) params[1];
			JSONObject requestBody = (JSONObject) params[2];
			
			JsonHttpRequest request = new JsonHttpRequest(serviceUrl, authToken, requestBody, context);
			String jsonResponse = request.post();
			
			return jsonResponse;
		}
		
		/**
		 * Dismisses the fragment's dialog, then acts only on the exact message "Token is invalid
		 * or expired" by opening MainActivity with FragmentId 19. Any other reply, and any parse
		 * failure, leaves the screen as it is.
		 */
		protected void handleTokenResponse(String jsonString)
		{
			
			/*
			 * if Progress Dialog instance is currently in 'Showing' state then dismiss it
			 */
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			
			JSONObject jobj;
			try 
			{
					jobj = new JSONObject(jsonString);
					boolean hasError=Boolean.parseBoolean(jobj.getString("HasError"));
					String errMsg = jobj.getString("Msg");
				
					if(errMsg.equals("Token is invalid or expired"))
					{
						Intent loginIntent = new Intent(context, MainActivity.class);			
						Bundle b = new Bundle();
						b.putInt("FragmentId", 19);
						loginIntent.putExtras(b);
						startActivity(loginIntent);
					}
					else
					{	
						if(hasError)
						{	
							jobj.getString("Msg");
						}				
					}
					
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
				
		}
		
		@Override
		protected Object doInBackground(Object... params) {
			return requestToken(params);	
		}
		
		@Override
		protected void onPostExecute(Object result) {
			
			handleTokenResponse((String) result);		
		}
		
		@Override
		protected void onPreExecute() {
			 
			// Stored in the fragment field that handleTokenResponse dismisses.
			progressDialog = new ProgressDialog(context);
			progressDialog.setMessage(translate("Loading..."));
			progressDialog.setIndeterminate(true);
			progressDialog.setCancelable(false);
			progressDialog.show();			
		}		
	}
	
}
