/*
 * Moves coins from the user's account balance into a wallet through three web-service calls, each
 * an AsyncTask that posts a JSON body with the stored token. BalanceTask runs when the view is
 * created and again after each transfer attempt while the fragment is attached. It stores the
 * balance that validateTransferValue uses as an upper limit. VerificationCodeTask asks the server
 * to send a code, and TransferTask posts the amount and code once both pass validation. All three
 * share progressDialog: each creates a non-cancelable dialog in onPreExecute and dismisses the
 * field's dialog at the end of handleResponse.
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
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;

import melvero.app.base.LanguageFragment;
import melvero.app.helper.JsonHttpRequest;
import melvero.app.helper.NetworkUtils;
import melvero.dataaccess.implementation.TranslationDAO;

import org.json.JSONArray;
import org.json.JSONObject;

public class TransferFragment extends LanguageFragment {
	Animation apperAnimation;
	Animation fadeInAnimation;
	Animation growAnimation;

	Button transferButton, getCodeButton ;
	EditText coinAmountInput, codeInput;
	TextView descriptionLabel, noteLabel,headingLabel,dateLabel,transferCoinLabel,codeLabel,balanceLabel;
	View lineView;

	/**
	 * Groups the integer part in threes and keeps at most six decimals, rounding half-even:
	 * 1234567.1234567 is shown as 1,234,567.123457.
	 */
	DecimalFormat coinFormat = new DecimalFormat("#,###,###.######");
	/**
	 * Only used to format the label; walletBalance holds the same value exactly for the limit
	 * check.
	 */
	Double displayedBalance;
	/**
	 * Null until BalanceTask reads a non-empty balance; while it is null, every amount fails
	 * validation.
	 */
	BigDecimal walletBalance;
	SharedPreferences prefs;
	/**
	 * Read once in onCreateView and reused by all three tasks; null if no token was saved.
	 */
	String token;
	/**
	 * Set to the activity in onCreateView before bindViews, which loads the animations with it.
	 */
	Context context;

	ProgressDialog progressDialog = null;

	HashMap<String,String> translations;

	/**
	 * Text that is not a number, and any amount before BalanceTask has set walletBalance, are
	 * rejected. An amount equal to the balance passes; only a larger one is rejected.
	 */
	private boolean validateTransferValue(String val) {
		boolean valid = true;

		if (val.length() == 0) {
			coinAmountInput.setError(translate("Invalid transfer value"));
			valid = false;
		} else {

			BigDecimal credBigDecimal;
			try {
				// With a balance of 10.5, "10.50" compares equal and passes, and "10.51" compares
				// greater (1) and fails. "abc" throws here and is rejected as null.
				credBigDecimal = new BigDecimal(val);
			} catch (NumberFormatException e) {
				credBigDecimal = null;
			}
			if (credBigDecimal == null || walletBalance == null || credBigDecimal.compareTo(walletBalance) == 1) {
				coinAmountInput.setError(translate("Invalid transfer value"));
				valid = false;
			}
		}

		return valid;
	}

	/**
	 * Only checks that some code was typed; whether it is right is decided by the server's answer.
	 */
	private boolean validateCode(String val) {
		boolean valid = true;

		if (val.length() == 0) {
			codeInput.setError(translate("Enter code"));
			valid = false;
		} 

		return valid;
	}

	public String translate(String key)
	{
		if(translations.containsKey(key))
			return translations.get(key);
		else
			return key;
	}

	/**
	 * Loads the three animations from context, so context must be set first. It also fills the
	 * labels with translated text and shows the current date with the default locale's month name.
	 */
	public void bindViews(View containerView)
	{
		apperAnimation = AnimationUtils.loadAnimation(context, R.anim.apper);
		 fadeInAnimation = AnimationUtils.loadAnimation(context, R.anim.fadein);
		growAnimation=  AnimationUtils.loadAnimation(context, R.anim.grow_from_middle);


		headingLabel = (TextView)containerView.findViewById(R.id.lbl_heading);
      
		headingLabel.setText(translate("Transfer to your Wallet"));
        headingLabel.startAnimation(fadeInAnimation);

		descriptionLabel = (TextView)containerView.findViewById(R.id.lbl_first);
        descriptionLabel.setText(translate("Please enter number of coins in the textbox below to transfer into your LEOcoin Wallet."));
        descriptionLabel.startAnimation(apperAnimation);

		noteLabel = (TextView)containerView.findViewById(R.id.lbl_second);
        noteLabel.setText(translate("Please note that once coins transferred to your wallet, it cannot come back. Transaction will be processed automatically in next 10 minutes. You cannot perform any transaction until process is completed."));
        noteLabel.startAnimation(apperAnimation);

		dateLabel   =(TextView)containerView.findViewById(R.id.Merchant_date_textView);
		Calendar c = Calendar.getInstance(); 
		SimpleDateFormat df = new SimpleDateFormat("MMMM dd,yyyy");
		String formattedDate = df.format(c.getTime());
		System.out.println("Now the date is :=>  " + formattedDate);
		dateLabel.setText(formattedDate);

		// Left empty here; BalanceTask fills it when the balance arrives.
		balanceLabel =(TextView)containerView.findViewById(R.id.Merchant_LeoCoin_account_balance_textView);

		transferCoinLabel =(TextView)containerView.findViewById(R.id.lbl_transfer_coin);
        transferCoinLabel.setText(translate("Enter LEOcoins"));

        codeLabel =(TextView)containerView.findViewById(R.id.lbl_transfer_code);
        codeLabel.setText(translate("Enter Verification Code"));

		coinAmountInput =(EditText)containerView.findViewById(R.id.et_trasfer_coin);
		codeInput =(EditText)containerView.findViewById(R.id.et_code);


		transferButton =(Button)containerView.findViewById(R.id.btnTransfer);
        transferButton.setText(translate("Transfer"));

		getCodeButton =(Button)containerView.findViewById(R.id.btnGetCode);
        getCodeButton.setText(translate("Get Code"));

		lineView = containerView.findViewById(R.id.line);
		lineView.startAnimation(growAnimation);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View containerView = inflater.inflate(R.layout.transfer_leocoin, null);
		context = getActivity();
		TranslationDAO translationDAO = new TranslationDAO(getActivity());
		this.translations = 
				translationDAO.getTranslationByPageId(getActivity().getResources().getInteger(R.integer.About));
      prefs = getActivity().getApplicationContext().getSharedPreferences(
				"MyPrefs",Context.MODE_PRIVATE);
		token = prefs.getString("token", null);
		String service = getString(R.string.webservice_url) + getString(R.string.service_bind_lc_balance);

		// The balance request starts before bindViews. onPostExecute is posted to the main thread
		// and cannot run until this method returns, so balanceLabel exists by then. onPreExecute
		// runs at once, though, so translations must already be loaded above.
		new BalanceTask().execute(service, token, null);

	
		bindViews(containerView);

	

		transferButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String service = getString(R.string.webservice_url) + getString(R.string.service_transfer_lc_to_wallet);
				JSONObject jsonCredentials = new JSONObject();

				// Connectivity is checked first, so an offline click sends nothing.
				if (NetworkUtils.isConnected(getActivity())) {


					// The || short-circuits: when the amount fails, validateCode is not called, so
					// only the amount field shows an error.
					if (!validateTransferValue(coinAmountInput.getText().toString()) ||
							!validateCode(codeInput.getText().toString())) {
						Toast.makeText(getActivity(), translate("Invalid transfer value"), Toast.LENGTH_SHORT).show();
					} else {
						// The text has already parsed as a BigDecimal, and the amount is sent as a
						// double, so "2.5" goes out as 2.5.
						Double lcAmount = Double.parseDouble(coinAmountInput.getText().toString());


						try {
							jsonCredentials.put("LCAmount", lcAmount);
							jsonCredentials.put("verificationCode", codeInput.getText().toString());
						} catch (Exception e) {
							e.printStackTrace();
						}
						new TransferTask().execute(service, token, jsonCredentials);
					}

				} else {
					// Unlike the Get Code path, an offline transfer click also disables both
					// buttons.
					transferButton.setEnabled(false);
					getCodeButton.setEnabled(false);
					Toast.makeText(getActivity(), translate("No Internet Connection"), Toast.LENGTH_SHORT).show();
				}
			}
		});


		getCodeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String service = getString(R.string.webservice_url) + getString(R.string.service_get_verification_code);


				if (NetworkUtils.isConnected(getActivity())) {
					// No JSON body is passed; the request carries only the URL and the token.
					new VerificationCodeTask().execute(service,token, null);

				} else {
					
					Toast.makeText(getActivity(), translate("No Internet Connection"), Toast.LENGTH_SHORT).show();
				}
			}
		});



		return containerView;
	}

	/**
	 * Its dialog has no message text, unlike the other two tasks.
	 */
	public class VerificationCodeTask extends AsyncTask<Object,Object,Object>
	{
		JSONObject pendingJson = null;
		String pendingText = null;
		String pendingLabel = null;
		protected String fetch(Object... params) {
			String serviceUrl = (String) params[0];
			String userToken = (String) params[1];
			JSONObject jsonParams = (JSONObject)params[2];

			JsonHttpRequest jsReq = new JsonHttpRequest(serviceUrl, userToken, jsonParams,getActivity());

			return jsReq.post();
		}

		/**
		 * Msg is read before HasError, so a response without Msg falls into the catch block, and
		 * the only visible result is the dismissed dialog. On success a fixed translated notice is
		 * shown rather than the server's message.
		 */
		protected void handleResponse(String response) {
			try {

				JSONObject user = new JSONObject(response);

				String msg = user.getString("Msg");
				boolean hasError = Boolean.parseBoolean(user.getString("HasError"));
				if (!hasError) {
					String disp = translate("Your verification code has been sent to your mobile and email address.");
					Toast.makeText(getActivity(), disp, Toast.LENGTH_SHORT).show();


					String entityDic = user.getString("EntityDictionary");
					JSONArray jsonArray = new JSONArray(entityDic);
					if (jsonArray.length() > 0) {
						String verificationcode = jsonArray.getJSONObject(0).getString("Value");
						verificationcode = verificationcode.replace("\"", "");
					}
				} else{
					Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();

				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			// Reached after success, error or exception, so the dialog is closed in every case.
			if (progressDialog.isShowing()){
				progressDialog.dismiss();
			}
		}
		@Override
		protected Object doInBackground(Object... params) {
			return fetch(params);
		}
		@Override
		protected void onPostExecute(Object result) {
			handleResponse((String) result);

		}
		@Override
		protected void onPreExecute() {
			progressDialog= new ProgressDialog(getActivity());
			progressDialog.setIndeterminate(true);
			progressDialog.setCancelable(false);
			progressDialog.show();
		}
	}
	
	public class TransferTask extends AsyncTask<Object,Object,Object>
			{
			JSONObject pendingJson = null;
			String pendingText = null;
			String pendingLabel = null;
			protected String fetch(Object... params) {
			String serviceUrl = (String) params[0];
			String userToken = (String) params[1];
			JSONObject jsonParams = (JSONObject)params[2];

			JsonHttpRequest jsReq = new JsonHttpRequest(serviceUrl, userToken, jsonParams,getActivity());

			return jsReq.post();
			}

			/**
			 * A transfer counts as sent only when HasError is false and the first EntityDictionary
			 * value is exactly "true"; then both inputs are cleared. Any other value shows the
			 * failure notice, and an empty array shows nothing.
			 */
			protected void handleResponse(String response) {
				try {

					JSONObject user = new JSONObject(response);

					boolean hasError = Boolean.parseBoolean(user.getString("HasError"));
					if (!hasError) {

						String entityDic = user.getString("EntityDictionary");
						JSONArray jsonArray = new JSONArray(entityDic);
						if (jsonArray.length() > 0) {
							String value = jsonArray.getJSONObject(0).getString("Value");
							if(value.equals("true")){
								Toast.makeText(getActivity(), translate("LC sent successfully"), Toast.LENGTH_SHORT).show();
								codeInput.setText("");
								coinAmountInput.setText("");
								
							}else{
								Toast.makeText(getActivity(), translate("Couldn't sent LC"), Toast.LENGTH_SHORT).show();
								}

						}
					} else{
						// Any server error is reported as a wrong code, whatever its Msg says.
						Toast.makeText(getActivity(), translate("Verification code is wrong"), Toast.LENGTH_SHORT).show();
						String errorMessage = user.getString("Msg");

					}
				} catch (Exception e) {
					// A bad or missing response is only printed; the dialog is still closed and
					// the balance still reloaded.
					e.printStackTrace();
				}

				if (progressDialog.isShowing()){
					progressDialog.dismiss();
				}
				// A screen that the user has left needs no new balance.
				if (!isAdded())
					return;
				// Refresh the displayed balance after the transfer attempt
				String service = getString(R.string.webservice_url) + getString(R.string.service_bind_lc_balance);

				new BalanceTask().execute(service, token, null);
			}
			@Override
			protected Object doInBackground(Object... params) {
				return fetch(params);
			}
			@Override
			protected void onPostExecute(Object result) {
				handleResponse((String) result);

			}
			@Override
			protected void onPreExecute() {
				progressDialog= new ProgressDialog(getActivity());
				progressDialog.setMessage(translate("Transfer LC to Wallet..."));
				progressDialog.setIndeterminate(true);
				progressDialog.setCancelable(false);
				progressDialog.show();
			}
			}	

	/**
	 * On success with a non-empty first Value, it stores the balance in both fields and formats
	 * the label. On an error answer or an exception it changes nothing, so an earlier balance
	 * stays in force.
	 */
	public class BalanceTask extends AsyncTask<Object,Object,Object>
			{
			JSONObject pendingJson = null;
			String pendingText = null;
			String pendingLabel = null;
			protected String fetch(Object... params) {
			String serviceUrl = (String) params[0];
			String userToken = (String) params[1];
			JSONObject jsonParams = (JSONObject)params[2];

			JsonHttpRequest jsReq = new JsonHttpRequest(serviceUrl, userToken, jsonParams,getActivity());

			return jsReq.post();
			}

			protected void handleResponse(String response) {
				try {

					JSONObject user = new JSONObject(response);

					boolean hasError = Boolean.parseBoolean(user.getString("HasError"));
					if (!hasError) {

						String entityDic = user.getString("EntityDictionary");
						JSONArray jsonArray = new JSONArray(entityDic);
						if (jsonArray.length() > 0) {
							String balance = jsonArray.getJSONObject(0).getString("Value");
							if(balance.length() >0){
								// Parsed as a double first, so text that is not a number throws
								// before walletBalance is replaced.
								displayedBalance = Double.parseDouble(balance);
								walletBalance = new BigDecimal(balance);
								balanceLabel.setText(coinFormat.format(displayedBalance));
							}
							else{
								// An empty balance means no verified wallet is attached: Attach Wallet opens
								((MainActivity) getActivity()).selectItem(10);
								Toast.makeText(context, translate("Wallet is not attached or verified"), Toast.LENGTH_SHORT).show();
							}
						}
					} else{
						String errorMessage = user.getString("Msg");

					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				// Closes whichever dialog the field holds, which is this task's unless another
				// task was started after it.
				if (progressDialog.isShowing()){
					progressDialog.dismiss();
				}
			}
			@Override
			protected Object doInBackground(Object... params) {
				return fetch(params);
			}
			@Override
			protected void onPostExecute(Object result) {
				handleResponse((String) result);

			}
			@Override
			protected void onPreExecute() {
				// Shown at view creation and after each transfer; being non-cancelable, it stays
				// up until the balance answer is handled.
				progressDialog= new ProgressDialog(getActivity());
				progressDialog.setMessage(translate("Loading..."));
				progressDialog.setIndeterminate(true);
				progressDialog.setCancelable(false);
				progressDialog.show();
			}
			}	

}
