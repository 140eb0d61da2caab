/*
 * Runs a password change in two server round trips: the user first requests a verification code,
 * then submits the old password, the new password, its retype and that code. Both requests read
 * the saved token from the "MyPrefs" preferences. Each posts JSON from a background task, and the
 * reply is parsed on the UI thread into a translated toast. The two tasks share the fragment's
 * progress dialog field: each onPreExecute replaces it, and each response handler dismisses
 * whatever dialog it holds at that moment. Labels and messages pass through translate, which falls
 * back to the English phrase.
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
import android.widget.Button;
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

public class ChangePasswordFragment extends LanguageFragment {
	
	SharedPreferences prefs;
	EditText oldPasswordInput;
	EditText newPasswordInput;
	EditText reTypePasswordInput;
	EditText verificationCodeInput;
	Button getCodeButton;
	
	/**
	 * Phrase-to-translation map loaded in onCreateView. translate reads it directly, so no message
	 * lookup can run before the view is created.
	 */
	HashMap<String, String> translations;
	/**
	 * Shared by both tasks and set in their onPreExecute, so it stays null until the first request
	 * starts.
	 */
	ProgressDialog progressDialog = null;	
	
	/**
	 * Checks every field instead of stopping at the first failure, so all problems show at once,
	 * and returns false if any check failed. Errors are cleared first so that a field fixed since
	 * the last tap loses its old message.
	 */
	private boolean validateForm() {
		
		boolean valid = true;
		
		newPasswordInput.setError(null);
		oldPasswordInput.setError(null);
		reTypePasswordInput.setError(null);
		verificationCodeInput.setError(null);
		
		if (oldPasswordInput.getText().toString().matches("")) {
			oldPasswordInput.setError(translate("Can not leave blank"));
			valid = false;
		}
		
		if (newPasswordInput.getText().toString().matches("")) {
			newPasswordInput.setError(translate("Can not leave blank"));
			valid = false;
		}
		
		// A later setError on the same field replaces an earlier one. With new "abc" and retype
		// "abd", the retype field shows the mismatch, but the new field may end up showing the
		// criteria message instead.
		if (!newPasswordInput.getText().toString()
				.equals(reTypePasswordInput.getText().toString())) {
			
			newPasswordInput.setError(translate("Password does not match"));
			reTypePasswordInput.setError(translate("Password does not match"));
			valid = false;
		}
		
		if (!NetworkUtils.isPasswordValid(newPasswordInput.getText().toString())) {
			newPasswordInput.setError(translate("Password does not meet criteria"));
			valid = false;
		}
		
		if (verificationCodeInput.getText().toString().matches("")) {
			verificationCodeInput.setError(translate("Can not leave blank"));
			valid = false;
		}
		
		return valid;
	}
	
	/**
	 * Returns the phrase itself when the page has no entry for it, so an untranslated key still
	 * shows readable English.
	 */
	public String translate(String phrase)
	{
		return translations.containsKey(phrase)
				? translations.get(phrase)
				: phrase;
	}
	
	/**
	 * Posts an empty JSON body with the saved token, which is null if none is stored. Without a
	 * connection it only shows a toast.
	 */
	public void sendVerificationCode() {
		if (NetworkUtils.isConnected(getActivity())) {
			
			String verificationCodeUrl = getString(R.string.webservice_url)
					+ getString(R.string.service_get_verification_code);
			
			prefs = getActivity().getApplicationContext()
					.getSharedPreferences("MyPrefs",	Context.MODE_PRIVATE);
			
			String authToken = prefs.getString("token", null);  
			
			JSONObject verificationCodeRequestBody = new JSONObject();
			
			new SendCodeTask()
				.execute (verificationCodeUrl, authToken, verificationCodeRequestBody);
		}
		else{
			Toast.makeText(getActivity(), translate("No internet connection"), Toast.LENGTH_SHORT)
				.show();
		}
	}
	
	/**
	 * Builds the body with the keys oldPassword, newPassword and verificationCode; the code is
	 * read straight from its field rather than passed in. The request is sent even if a put fails,
	 * carrying whatever keys were already added.
	 */
	public void changePassword(String oldPassword, String newPassword)
	{
		if (NetworkUtils.isConnected(getActivity())) {
			
			String changePasswordUrl = getString(R.string.webservice_url)
					+ getString(R.string.service_user_change_password_by_code);
			
			prefs = getActivity().getApplicationContext()
					.getSharedPreferences("MyPrefs",	Context.MODE_PRIVATE);
			
			String authToken = prefs.getString("token", null);  
			
			JSONObject changePasswordRequestBody = new JSONObject();
			
			try {
				changePasswordRequestBody.put("oldPassword", oldPassword);
				changePasswordRequestBody.put("newPassword", newPassword);
				changePasswordRequestBody.put("verificationCode", verificationCodeInput.getText().toString());
			}
			catch (JSONException e) 
			{
				e.printStackTrace();
			}
			
			new ChangePasswordTask()
				.execute(changePasswordUrl, authToken, changePasswordRequestBody);
		}
		else {
			Toast.makeText(getActivity(), translate("No internet connection"), Toast.LENGTH_SHORT)
				.show();
		}
	}
	
	/**
	 * Two separate checks on the view id. Done validates before sending anything, and a failed
	 * check leaves only the field errors. Get Code sends a code without any validation.
	 */
	@Override
	public void onClick(View v)
	{
		super.onClick(v);
		if(v.getId() ==  R.id.btnDone) {
			
			if (!validateForm()) {
				return;
			}
			
			changePassword(oldPasswordInput.getText().toString(), newPasswordInput.getText().toString());
		}
		
		if (v.getId() == R.id.btnGetCode) {
			sendVerificationCode();
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) 
	{
		View view = inflater.inflate(R.layout.change_password, null);
		
		setTouchNClick(view.findViewById(R.id.btnDone));
		
		// Translations for this screen come from the page id held in the MerchantForm integer
		// resource. They must be loaded before the first translate call below.
		translations = new TranslationDAO(getActivity()).getTranslationByPageId(
			getActivity()
				.getResources()
				.getInteger(R.integer.MerchantForm)
		);
		
		((TextView) view.findViewById(R.id.lblSubmitText))
			.setText(translate("Submit"));
		
		((TextView) view.findViewById(R.id.lblHeading))
			.setText(translate("Enter Your Old and New Password"));
		
		getCodeButton = (Button) view.findViewById(R.id.btnGetCode);
		getCodeButton.setText(translate("Get Code"));
		
		setTouchNClick(view.findViewById(R.id.btnGetCode));
		
		verificationCodeInput = (EditText) view.findViewById(R.id.txtVerificationCode);
		
		oldPasswordInput = (EditText) view.findViewById(R.id.txtOldPassword);
		oldPasswordInput.setHint(translate("Old Password"));
		// Each password field hides the keyboard when it loses focus.
		oldPasswordInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					hideKeyboard(v);
				}
			}
		});
		
		newPasswordInput = (EditText) view.findViewById(R.id.txtPassword);
		newPasswordInput.setHint(translate("New Password"));
		newPasswordInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					hideKeyboard(v);
				}
			}
		});
		
		reTypePasswordInput = (EditText) view.findViewById(R.id.txtReTypePassword);
		reTypePasswordInput.setHint(translate("Re-Type Password"));
		reTypePasswordInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					hideKeyboard(v);
				}
			}
		});
		
		return view;
	}
	
	/**
	 * Raw AsyncTask: execute takes the URL, the token and the JSON body in that order.
	 * doInBackground returns the response string, and onPostExecute casts it back.
	 */
	public class SendCodeTask extends AsyncTask {

		JSONObject requestBody = null;
		String serviceUrl = null;
		String authToken = null;
		
		protected String requestVerificationCode(Object... params) {
			
			String serviceUrl = (String) params[0];			
			String authToken = (String) params[1];
			JSONObject requestBody = (JSONObject) params[2];
			
			JsonHttpRequest request = new JsonHttpRequest(serviceUrl, authToken, requestBody, getActivity());
			String jsonResponse = request.post();
			
			return jsonResponse;
		}
		
		/**
		 * Dismisses the shared dialog first, so it closes even when parsing fails. HasError is
		 * parsed from its string form, where only "true" in any letter case counts as an error. A
		 * missing HasError or Msg key, or a body that is not JSON, ends in the catch and shows the
		 * failure toast.
		 */
		protected void handleVerificationResponse(String jsonString)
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
					jobj.getString("Msg");
					
					boolean hasError = Boolean.parseBoolean(jobj.getString("HasError"));
					String message = "";
					
					if(hasError)
					{
						message += translate("Failed to send code");
					}
					else
					{
						message += translate("Your verification code has been sent to your mobile and email address.");
					}
					
					Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT)
						.show();
			}
			catch(Exception e)
			{
				e.printStackTrace();
				Toast.makeText(getActivity(), translate("Failed to send code"), Toast.LENGTH_SHORT)
					.show();
			}
				
		}
		
		@Override
		protected Object doInBackground(Object... params) {
			return requestVerificationCode(params);	
		}
		
		@Override
		protected void onPostExecute(Object result) {
			handleVerificationResponse((String) result);		
		}
		
		@Override
		protected void onPreExecute() {
			 
			// Not cancelable, so the screen stays blocked until the response handler dismisses it.
			progressDialog = new ProgressDialog(getActivity());
			progressDialog.setIndeterminate(true);
			progressDialog.setCancelable(false);
			progressDialog.show();			
		}		
	}
	
	/**
	 * Same three-parameter contract as SendCodeTask, posting to the change-by-code service.
	 */
	public class ChangePasswordTask extends AsyncTask {

		JSONObject requestBody = null;
		String serviceUrl = null;
		String authToken = null;
		
		protected String requestPasswordChange(Object... params) {
			
			String serviceUrl = (String) params[0];			
			String authToken = (String) params[1];
			JSONObject requestBody = (JSONObject) params[2];
			
			JsonHttpRequest request = new JsonHttpRequest(serviceUrl, authToken, requestBody, getActivity());
			String jsonResponse = request.post();
			
			return jsonResponse;
		}
		
		/**
		 * On success it clears all four inputs so the form is ready for another change. On a
		 * reported error or any parse failure the fields keep their text and a failure toast
		 * shows.
		 */
		protected void handlePasswordChangeResponse(String jsonString)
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
					
					boolean hasError = Boolean.parseBoolean(jobj.getString("HasError"));
					
					if(hasError)
					{	
						jobj.getString("Msg");
						Toast.makeText(getActivity(), translate("Change password failed"), Toast.LENGTH_SHORT)
							.show();
					}
					else
					{
						jobj.getString("Msg");
						Toast.makeText(getActivity(), translate("Change password Successfull"), Toast.LENGTH_SHORT)
							.show();
						newPasswordInput.setText("");
						oldPasswordInput.setText("");
						reTypePasswordInput.setText("");
						verificationCodeInput.setText("");
					}	
			}
			catch(Exception e)
			{
				e.printStackTrace();
				Toast.makeText(getActivity(), translate("Change password failed"), Toast.LENGTH_SHORT)
					.show();
			}
				
		}
		
		@Override
		protected Object doInBackground(Object... params) {
			return requestPasswordChange(params);	
		}
		
		@Override
		protected void onPostExecute(Object result) {
			handlePasswordChangeResponse((String) result);		
		}
		
		@Override
		protected void onPreExecute() {
			 
			// Replaces the shared dialog, now with a progress message;
			// handlePasswordChangeResponse dismisses it.
			progressDialog = new ProgressDialog(getActivity());
			progressDialog.setMessage(translate("Change Password process in progress..."));
			progressDialog.setIndeterminate(true);
			progressDialog.setCancelable(false);
			progressDialog.show();			
		}		
	}
}
