/*
 * Shows a support or free-activation page, chosen by MainActivity.currentFragmentId, whose link
 * target comes from the server. onCreateView loads translations and animations, binds the views
 * and sets the heading. It then starts SupportAuthTask with the web service URL, the stored token
 * and a JSON body holding the page name. The task shows a progress dialog first and posts on a
 * background thread. Back on the main thread it either reports an error and stops, or stores the
 * first EntityDictionary value in redirectUrl and reveals firstLabel with translated text around a
 * link to it.
 */
package melvero.app;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;
import android.widget.Toast;

import java.util.HashMap;

import melvero.app.base.LanguageFragment;
import melvero.app.helper.JsonHttpRequest;
import melvero.dataaccess.implementation.TranslationDAO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SupportFragment extends LanguageFragment{
	
	Animation fadeInAnimation;
	Animation growAnimation;
	View lineView;

	TextView headingLabel, firstLabel;
	SharedPreferences prefs;
	ProgressDialog progressDialog = null;
	/**
	 * Page translations loaded in onCreateView; translate reads this map directly, so it must not
	 * run before that.
	 */
	HashMap<String,String> translations;
	/**
	 * Set from the fragment id: 19 gives Support, 17 gives ActivateFree, and any other id leaves
	 * it unset.
	 */
	String pageName;
	String redirectUrl;
	
	

	/**
	 * Falls back to the key itself, so an untranslated key such as "CLICK HERE" is shown as
	 * written.
	 */
	public String translate(String key)
	{
		if(translations.containsKey(key))
			return translations.get(key);
		else
			return key;
	}
	/**
	 * Both animations must be loaded before this runs, because it starts them here. The link
	 * movement method lets the anchor in the text set later by handleResponse respond to taps; the
	 * label stays hidden until then.
	 */
	public void bindViews(View containerView)
	{
		firstLabel = (TextView)containerView.findViewById(R.id.lbl_first);
		firstLabel.setMovementMethod(LinkMovementMethod.getInstance());
		firstLabel.setVisibility(View.GONE);
		headingLabel = (TextView)containerView.findViewById(R.id.lbl_heading);
		 
		lineView = containerView.findViewById(R.id.line);
		lineView.startAnimation(growAnimation);

		headingLabel.startAnimation(fadeInAnimation);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View containerView = inflater.inflate(R.layout.support, null);
		TranslationDAO translationDAO = new TranslationDAO(getActivity());
		this.translations = 
				translationDAO.getTranslationByPageId(getActivity().getResources().getInteger(R.integer.About));
		

		fadeInAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.fadein);
		growAnimation=  AnimationUtils.loadAnimation(getActivity(), R.anim.grow_from_middle);
		
		bindViews(containerView);
		if(MainActivity.currentFragmentId==19){
			pageName="Support";
		}else if(MainActivity.currentFragmentId==17){
			pageName="ActivateFree";
		}

		headingLabel.setText(translate(pageName));
		// For the activation page, the plain page-name heading is replaced with a longer title.
		if(pageName=="ActivateFree"){
			headingLabel.setText(translate("Activate Free LEO Membership"));
		}
		 prefs = getActivity().getApplicationContext().getSharedPreferences(
				   "MyPrefs", Context.MODE_PRIVATE);
		 
		 String service = getString(R.string.webservice_url)+getString(R.string.service_user_auto_login_redirect);
		 // Null when no token was saved; it is passed on unchanged to the request.
		 String userToken = prefs.getString("token", null);
		 
		 JSONObject jsonCredentials = new JSONObject();
	        try {
	        	jsonCredentials.put("PageName", pageName);
	          
			} catch (JSONException e) {
				e.printStackTrace();
				
			}
	        try {
	        	// execute calls onPreExecute on this thread at once, so the dialog is up before
	        	// the view is returned.
	        	new SupportAuthTask().execute(service, userToken, jsonCredentials);
			} catch (Exception ex){
				ex.printStackTrace();
			}

		return containerView;
		
	}
	public class SupportAuthTask extends AsyncTask<Object,Object,Object>
	{
		JSONObject pendingJson = null;
		String pendingText = null;
		String pendingLabel = null;
		/**
		 * Expects parameters in the order URL, token, JSON body, as passed from onCreateView;
		 * other types fail the casts.
		 */
		protected String fetch(Object... params) {
			String serviceUrl = (String) params[0];
			String userToken = (String) params[1];
			JSONObject jsonParams = (JSONObject)params[2];

			JsonHttpRequest jsReq = new JsonHttpRequest(serviceUrl, userToken, jsonParams,getActivity());
		 
			return jsReq.post();
		}

		/**
		 * The response must be JSON with string fields Msg and HasError, and on success
		 * EntityDictionary holding a JSON array as text. Msg is read before HasError is checked,
		 * so an answer without Msg ends in the catch block.
		 */
		protected void handleResponse(String response) {
			try {
				
				JSONObject user = new JSONObject(response);
				String hasError = user.getString("HasError");
				// Compared against the exact server text. Only fragment id 18 navigates to item
				// 19. The dialog is closed and the message shown, and returning here skips the
				// label below.
				if (user.getString("Msg").equals("Token doesn't exist or expired")){
                     progressDialog.dismiss();
                     Toast.makeText(getActivity(), user.getString("Msg"), Toast.LENGTH_SHORT).show();
                     if (MainActivity.currentFragmentId==18){
                    	 ((MainActivity)getActivity()).selectItem(19);
                     }
                     return;
				}
				// parseBoolean is true only for "true" in any letter case, so a value such as "1"
				// counts as success.
				boolean failed = Boolean.parseBoolean(hasError);
				if (!failed) {
					
					
					String entityDic = user.getString("EntityDictionary");
					JSONArray jsonArray = new JSONArray(entityDic);
					// An empty array leaves redirectUrl as it was, and the label is still shown.
					if (jsonArray.length() > 0) {
						 redirectUrl = jsonArray.getJSONObject(0)
								.getString("Value");
						 
					}
				} else {
					// The server's reason is shown in place of a label without a link.
					String errorMessage = user.getString("Msg");
					progressDialog.dismiss();
					Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_SHORT).show();
					return;
				}
			
			} catch (Exception e) {
				// A failed request or an unreadable answer closes the dialog and is told, and no
				// label without a link is shown.
				e.printStackTrace();
				progressDialog.dismiss();
				Toast.makeText(getActivity(), translate("No Internet Connection"), Toast.LENGTH_SHORT).show();
				return;
			}
			
			// The dialog is not cancelable, so it is normally still showing here; the label only
			// appears in that case.
			if (progressDialog.isShowing()){
	    		progressDialog.dismiss();
	    		 firstLabel.setVisibility(View.VISIBLE);
	    		  		 
	    		 
	    		 
					firstLabel.startAnimation(fadeInAnimation);
					// Builds the message with a link to the back office redirect URL
					String htmlText="";
					// The page name is taken again from the current fragment id at response time;
					// for an id other than 17 or 19 the label is left empty.
					if(MainActivity.currentFragmentId==17){
						pageName="ActivateFree";

							htmlText = translate("In order to benefit from LEO Marketing Plan you will be redirected to your LEO Members Back Office to activate your free LEO Membership.") + " ";
							htmlText = htmlText + "<a href='"+redirectUrl+"'>" +
									    translate("CLICK HERE") +"</a>" + " " + translate("if you wish to proceed.");
					}
					if(MainActivity.currentFragmentId==19){
						pageName="Support";
						htmlText = translate("In order to contact LEO Customer Support you will be redirected to your LEO Members Back Office where you can navigate to Support \u2013 Member Support tab and open a support ticket.")+ " ";
						htmlText = htmlText + "<a href='"+redirectUrl+"'>" +
								translate("CLICK HERE") +"</a>" + " " + translate("if you wish to proceed.");
					}	
					
					// Html.fromHtml turns the anchor into a link span, which the movement method
					// set in bindViews makes tappable.
					firstLabel.setText(Html.fromHtml(htmlText));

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
			// Runs on the main thread before the request. The user cannot cancel the dialog, and
			// each path through handleResponse dismisses it.
			progressDialog= new ProgressDialog(getActivity());
			progressDialog.setMessage(translate("User Authenticating..."));
			progressDialog.setIndeterminate(true);
			progressDialog.setCancelable(false);
	        progressDialog.show();
		}
	}	

}
