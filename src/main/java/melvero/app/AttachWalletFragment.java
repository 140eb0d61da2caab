/*
 * Shows a screen where the user attaches a wallet id to their account. On view creation it loads
 * page translations, binds and hides the views, then posts to a bind-wallet service in the
 * background to read the stored id and its verification status. A second task posts a typed id to
 * an attach service. Both tasks then, on the main thread, save results in "MyPrefs", show a QR
 * image, may start a per-minute countdown that writes minutes to "walletTime", and call
 * updateLayoutForStatus. The tasks share one progress dialog and the walletIdValue and
 * walletStatus fields with the layout code.
 */
package melvero.app;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.HashMap;

import melvero.app.base.LanguageFragment;
import melvero.app.helper.JsonHttpRequest;
import melvero.app.helper.NetworkUtils;
import melvero.dataaccess.implementation.TranslationDAO;

import org.json.JSONArray;
import org.json.JSONObject;

public class AttachWalletFragment extends LanguageFragment {

	/**
	 * Set from the activity in onCreateView before bindViews, which needs it to load the
	 * animations.
	 */
	Context context;

	/**
	 * Text for this page keyed by its source string; filled in onCreateView and read by translate,
	 * so it must be loaded before bindViews runs.
	 */
	HashMap<String, String> translations;
	/**
	 * Handle to the "MyPrefs" file; reassigned to the same file in several places, and read by
	 * startWalletTimer right after the countdown starts.
	 */
	SharedPreferences prefs;
	TextView headingLabel, firstLabel, secondLabel, walletIdLabel,
			actionLabel, changeWalletLabel;
	EditText walletIdInput;
	LinearLayout attachButton;
	ImageView qrCodeImage;
	/**
	 * Loaded in bindViews; appearAnimation is used for the first layouts, the other two when the
	 * change-wallet layout is shown.
	 */
	Animation appearAnimation, fadeInAnimation, growAnimation;
	// Global objects
	ProgressDialog progressDialog = null;
	/**
	 * walletStatus starts null and later holds the "true" or "false" string from the service;
	 * walletIdValue starts empty so its length can be tested before any response arrives.
	 */
	String walletStatus, walletIdValue = "";

	View divider;
	// Update layout - hide & show Labels/buttons etc
	private void updateLayoutForStatus(String status) {
		// Input and label are shown in every case; only the "true" branch hides them again. An id
		// of one to five characters with "false", or a null status, matches no branch and leaves
		// just these two visible.
		walletIdInput.setVisibility(View.VISIBLE);
		walletIdLabel.setVisibility(View.VISIBLE);

		// Empty id with "false" gives the attach form: instructions, the action label and the
		// attach button.
		if (walletIdValue.length() == 0 && "false".equals(status)) {
			actionLabel.setVisibility(View.VISIBLE);
			attachButton.setVisibility(View.VISIBLE);
			firstLabel.setVisibility(View.VISIBLE);
			firstLabel
					.setText(translate("Please enter your LEOcoin Wallet id in the textbox below. Please make sure that you have entered correct wallet id that belongs to you. If you have LEOcoin Wallet open now, please copy wallet id from there and paste it in the textbox below."));
			firstLabel.startAnimation(appearAnimation);
			secondLabel.setVisibility(View.VISIBLE);
			secondLabel
					.setText(translate("Your wallet is not attached yet with your LEO Account, please provide your wallet id and click attach."));
			secondLabel.startAnimation(appearAnimation);
		} else if (walletIdValue.length() > 5 && "false".equals(status)) {
			qrCodeImage.setVisibility(View.VISIBLE);
			walletIdInput.setEnabled(false);
			firstLabel.setVisibility(View.VISIBLE);
			// Reads the minutes last written by the countdown, or "10" when none are stored.
			prefs = getActivity().getApplicationContext().getSharedPreferences(
					"MyPrefs", Context.MODE_PRIVATE);
			String walletTimer = prefs.getString("walletTime",
					"10");
			//if time is less than 1 minute keep it constant to 2.
			if(walletTimer.equals("0")){
				walletTimer = "2";
			}
			firstLabel
					.setText(translate("Your wallet id verification is in process. Expected time of completion is "
							+ walletTimer + " minutes"));
			firstLabel.startAnimation(appearAnimation);

			secondLabel.setVisibility(View.VISIBLE);
			secondLabel
					.setText(translate("Please note that once you will submit your wallet id, it will be verified automatically in next 10 minutes. You cannot perform any transaction until verification process is completed."));
			secondLabel.startAnimation(appearAnimation);

			// Hidden while verification is pending; the input was disabled above, so the shown id
			// stays fixed.
			attachButton.setVisibility(View.GONE);
		} else if ("true".equals(status)) {

			walletIdInput.setEnabled(false);
			firstLabel.setVisibility(View.VISIBLE);
			// Html.fromHtml renders this markup, so the translated "Click Here" shows in the given
			// colour and the rest as plain text.
			String text = "<html><body>" + "<font color=\"#009EE3\">"
					+ translate("Click Here");

			text += "</font>";
			text += ", ";
			text += translate("if you would like to change your verified wallet.</body></html");

			changeWalletLabel.setText(Html.fromHtml(text));

			changeWalletLabel.setVisibility(View.VISIBLE);

			qrCodeImage.setVisibility(View.VISIBLE);

			walletIdLabel.setVisibility(View.GONE);
			walletIdInput.setVisibility(View.GONE);
			firstLabel.setText(translate("Your wallet is attached and verified."));
			firstLabel.startAnimation(appearAnimation);
			// event performed to change your wallet.
			changeWalletLabel.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Hides the views, then shows them again with fadeInAnimation so each restarts
					// its animation; the input is re-enabled and the action label reads "Change",
					// turning the screen back into the attach form. The attach button keeps its
					// listener, so a new id goes through WalletAttachTask.
					firstLabel.setVisibility(View.GONE);
					changeWalletLabel.setVisibility(View.GONE);
					walletIdLabel.setVisibility(View.GONE);
					qrCodeImage.setVisibility(View.GONE);
					walletIdInput.setVisibility(View.GONE);

					// showing controls again to change wallet id details.
					firstLabel.setVisibility(View.VISIBLE);
					firstLabel
							.setText(translate("Please enter your LEOcoin Wallet id in the textbox below. Please make sure that you have entered correct wallet id that belongs to you. If you have LEOcoin Wallet open now, please copy wallet id from there and paste it in the textbox below."));
					firstLabel.startAnimation(fadeInAnimation);
					secondLabel.setVisibility(View.VISIBLE);
					secondLabel
							.setText(translate("Your wallet is not attached yet with your LEO Account, please provide your wallet id and click attach."));
					secondLabel.startAnimation(fadeInAnimation);
					actionLabel.setVisibility(View.VISIBLE);
					actionLabel.setText(translate("Change"));
					actionLabel.startAnimation(fadeInAnimation);
					walletIdLabel.setVisibility(View.VISIBLE);
					walletIdLabel.startAnimation(fadeInAnimation);
					attachButton.setVisibility(View.VISIBLE);
					attachButton.startAnimation(fadeInAnimation);
					qrCodeImage.setVisibility(View.VISIBLE);
					qrCodeImage.startAnimation(fadeInAnimation);
					walletIdInput.setVisibility(View.VISIBLE);
					walletIdInput.setEnabled(true);
					walletIdInput.startAnimation(fadeInAnimation);
					divider.startAnimation(growAnimation);
					headingLabel.startAnimation(fadeInAnimation);
					headingLabel.setText(translate("Change your Wallet"));
				}
			});

		}

	}

	/**
	 * Looks the text up in the page translations and falls back to the text itself, so a missing
	 * key still displays the source string.
	 */
	public String translate(String text) {
		if (translations.containsKey(text)) {
			return translations.get(text);
		}
		return text;
	}

	/**
	 * The argument is the full countdown length in milliseconds, and ticks come once per minute.
	 * Callers pass the minutes of the "walletTime" preference, 11 by default, in milliseconds.
	 */
	public void startWalletTimer(int walletTimer) {
		// Ticks are delivered on the main thread once a minute; the first follows start() through
		// the handler rather than inside it.
		CountDownTimer timer = new CountDownTimer(walletTimer, 60000) {
			public void onTick(long millisUntilFinished) {
				// Whole minutes left, wrapped below 60: 600000 ms gives 10, and 3900000 ms (65
				// minutes) gives 5.
				int minutes = (int) (millisUntilFinished / (60 * 1000))
						% 60;

				// While status is "false", values of two or less are not written, so counting 10,
				// 9, … 3, 2, 1, 0 leaves "walletTime" at "3".
				if ("false".equals(walletStatus) && minutes <= 2) {
					// Do nothing
				} else {
					try {
						// getActivity() returns null once the fragment is detached; the catch
						// keeps that from escaping the timer callback.
						prefs = getActivity()
								.getApplicationContext()
								.getSharedPreferences("MyPrefs",
										Context.MODE_PRIVATE);
						SharedPreferences.Editor editor = prefs.edit();
						editor.putString("walletTime", String.valueOf(minutes));
						// commit writes synchronously, so the getString below sees the value just
						// stored.
						editor.commit();
						firstLabel
								.setText(translate("Your wallet id verification is in process. Expected time of completion is "
										+ prefs.getString("walletTime",
												"10") + " minutes"));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

			public void onFinish() {
				// Do Nothing
			}
		}.start();
		// Stop the countdown once the stored remaining time has reached two minutes.
		if(prefs.getString("walletTime",
				"10").equals("2")){
			// Runs once, right after start() and before any tick, so it tests the value stored by
			// an earlier countdown.
			timer.cancel();
		}
	}

	/**
	 * Looks up every view, loads the animations from context and sets the first translated texts,
	 * hiding the labels, input and action label so nothing of the form shows until a status
	 * arrives.
	 */
	public void bindViews(View rootView) {

		// Animations
		appearAnimation = AnimationUtils.loadAnimation(context,
				R.anim.apper);
		fadeInAnimation = AnimationUtils.loadAnimation(context,
				R.anim.fadein);
		growAnimation = AnimationUtils.loadAnimation(context,
				R.anim.grow_from_middle);

		headingLabel = (TextView) rootView.findViewById(R.id.lbl_heading);
		headingLabel.setText(translate("Attach your Wallet"));

		firstLabel = (TextView) rootView.findViewById(R.id.lbl_first);
		firstLabel.setVisibility(View.GONE);

		secondLabel = (TextView) rootView.findViewById(R.id.lbl_second);
		secondLabel.setVisibility(View.GONE);

		// Wallet ID
		walletIdLabel = (TextView) rootView.findViewById(R.id.lbl_wallet_id);
		walletIdLabel.setText(translate("Wallet ID") + ": ");
		walletIdLabel.setVisibility(View.GONE);

		walletIdInput = (EditText) rootView.findViewById(R.id.et_wallet_id);
		walletIdInput.setVisibility(View.GONE);

		actionLabel = (TextView) rootView.findViewById(R.id.lblDoneText);
		actionLabel.setText(translate("Attach"));
		actionLabel.setVisibility(View.GONE);

		attachButton = (LinearLayout) rootView.findViewById(R.id.btnAttach);

		qrCodeImage = (ImageView) rootView.findViewById(R.id.imgQRCode);

		changeWalletLabel = (TextView) rootView
				.findViewById(R.id.lbl_change_wallet);

		divider = (View) rootView.findViewById(R.id.line);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated with no parent; the fragment's container adds the returned view.
		View rootView = inflater.inflate(R.layout.attach_wallet, null);

		// Translations are taken for the page id held in R.integer.About.
		TranslationDAO translationDAO = new TranslationDAO(getActivity());
		translations = translationDAO.getTranslationByPageId(getActivity()
				.getResources().getInteger(R.integer.About));

		context = getActivity();

		// Get Token from prefs
		prefs = getActivity().getApplicationContext().getSharedPreferences(
				"MyPrefs", Context.MODE_PRIVATE);
		// null when no token has been saved; it is passed to the request unchanged.
		String token = prefs.getString("token", null);

		String serviceUrl = getString(R.string.webservice_url)
				+ getString(R.string.service_bind_wallet);
		// Must follow the context and translations setup above and precede the listener below,
		// which uses attachButton.
		bindViews(rootView);

		WalletFetchTask fetchTask = new WalletFetchTask();
		// Arguments are url, token and body; a null body posts no JSON data.
		fetchTask.execute(serviceUrl, token, null);

		attachButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Common Variables
				String url = getString(R.string.webservice_url)
						+ getString(R.string.service_attach_wallet);

				String token = prefs.getString("token", null);
				JSONObject json = new JSONObject();
				if (NetworkUtils.isOnline(getActivity())) {
					// Five characters or fewer set an error on the field and send nothing.
					if (walletIdInput.getText().length() > 5) {
						try {
							json.put("WalletAddress", walletIdInput.getText()
									.toString());
						} catch (Exception e) {
							e.printStackTrace();
						}
						WalletAttachTask walletTask = new WalletAttachTask();
						walletTask.execute(url, token, json);
					} else {
						walletIdInput.setError(translate("Enter Wallet Address"));
					}
				} else {
					Toast.makeText(getActivity(),
							translate("No Internet Connection"),
							Toast.LENGTH_SHORT).show();
				}
			}
		});

		return rootView;
	}

	/**
	 * Posts the token to the bind-wallet service off the main thread, then parses the stored id
	 * and status, saves them, shows the QR image and either starts the countdown or switches
	 * screens.
	 */
	public class WalletFetchTask extends AsyncTask {
		JSONObject postedData = null;
		String authenticationToken = null, url = null;

		/**
		 * Reads url, token and body in the order given to execute.
		 */
		protected String callService(Object... args) {
			url = (String) args[0];
			authenticationToken = (String) args[1];
			postedData = (JSONObject) args[2];

			JsonHttpRequest jhttp = new JsonHttpRequest(url,
					authenticationToken, postedData, getActivity());
			return jhttp.post();
		}

		protected void handleResponse(String response) {
			try {
				JSONObject json = new JSONObject(response);
				// Boolean.parseBoolean is true only for "true" in any case, so any other
				// "HasError" value counts as success.
				boolean hasError = Boolean.parseBoolean(json.getString(
						"HasError").toString());
				String message = json.getString("Msg");
				// An expired or unknown token closes the dialog, hands control to menu item 19 and
				// returns.
				if (message.equals("Token doesn't exist or expired")) {
					progressDialog.dismiss();
					((MainActivity) getActivity()).selectItem(19);
					return;
				} else {

					if (!hasError) {
						String entityDictionary = json.getString("EntityDictionary");
						// EntityDictionary is itself a JSON string; element 0's Value is the
						// wallet id and element 1's the status. If element 1 is missing the lookup
						// throws after the id is set, and the catch passes control to the dialog
						// code.
						JSONArray jArr = new JSONArray(entityDictionary);

						if (jArr.length() > 0) {
							// Wallet address
							walletIdValue = jArr.getJSONObject(0)
									.getString("Value");
							walletStatus = jArr.getJSONObject(1)
									.getString("Value");

							// Ids of three characters or fewer are neither saved nor shown, yet
							// walletIdValue still holds them for the layout choice.
							if (walletIdValue.length() > 3) {
								// Save Wallet id
								SharedPreferences.Editor editor = prefs.edit();
								editor.putString("walletID", walletIdValue);
								editor.putString("walletStatus", walletStatus);
								editor.commit();

								// Show value in edittext
								walletIdInput.setText(walletIdValue);

								// Get Qr image against wallet id
								ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
										getActivity()).build();
								ImageLoader imageLoader = ImageLoader
										.getInstance();
								imageLoader.init(config);

								// The QR image is fetched from a remote chart service with "Wallet
								// Address:" and the id as its data.
								imageLoader
										.displayImage(
												"https://chart.googleapis.com/chart?chs=150x150&cht=qr&chl="
														+ "Wallet Address:"
														+ walletIdValue,
												qrCodeImage);
								prefs = getActivity()
										.getApplicationContext()
										.getSharedPreferences("MyPrefs",
												Context.MODE_PRIVATE);
								// The stored "walletTime" holds minutes and must parse as an int, or
								// the exception skips the rest of this block.
								int walletTimer = Integer.parseInt(prefs
										.getString("walletTime", "11")) * 60000;
							
								// "false" starts the countdown; otherwise screen 14 moves to item
								// 11, screen 15 to item 12, and any other screen stays.
								if(walletStatus.equals("false")){
									startWalletTimer(walletTimer);
								} else {
									if (MainActivity.currentFragmentId == 14) {
										((MainActivity) getActivity())
												.selectItem(11);
									}
									if (MainActivity.currentFragmentId == 15) {
										((MainActivity) getActivity())
												.selectItem(12);
									}
								}
							}
						}
					} else {
						String errorMessage = json.getString("Msg");
					}

				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			// The layout changes only while the dialog is showing; the expired-token path has
			// already dismissed it and returned.
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
				updateLayoutForStatus(walletStatus);
			}

		}

		@Override
		protected Object doInBackground(Object... params) {
			return callService(params);
		}

		@Override
		protected void onPostExecute(Object result) {
			handleResponse((String) result);
		}

		@Override
		protected void onPreExecute() {
			// Each task replaces the shared progressDialog; it cannot be cancelled, so it stays
			// until handleResponse dismisses it.
			progressDialog = new ProgressDialog(getActivity());
			progressDialog.setMessage(translate("Loading..."));
			progressDialog.setIndeterminate(true);
			progressDialog.setCancelable(false);
			progressDialog.show();
		}
	}

	// Asynctask to bind wallet address with account.
	public class WalletAttachTask extends AsyncTask {
		JSONObject postedData = null;
		String authenticationToken = null, url = null;

		/**
		 * Reads url, token and the body holding "WalletAddress", in the order given to execute.
		 */
		protected String callService(Object... args) {
			url = (String) args[0];
			authenticationToken = (String) args[1];
			postedData = (JSONObject) args[2];

			JsonHttpRequest jhttp = new JsonHttpRequest(url,
					authenticationToken, postedData, getActivity());
			return jhttp.post();
		}

		protected void handleResponse(String response) {
			try {
				JSONObject json = new JSONObject(response);
				boolean hasError = Boolean.parseBoolean(json.getString(
						"HasError").toString());
				if (!hasError) {
					String entityDictionary = json.getString("EntityDictionary");
					JSONArray jArr = new JSONArray(entityDictionary);
					if (jArr.length() > 0) {
						walletIdValue = jArr.getJSONObject(0).getString("Value");
						// Unlike the fetch task, the countdown starts for any id over three
						// characters, whatever the status read below.
						if (walletIdValue.length() > 3) {
							// Save Wallet id
							SharedPreferences.Editor editor = prefs.edit();
							editor.putString("walletID", walletIdValue);
							editor.commit();

							// Show value in edittext
							walletIdInput.setText(walletIdValue);

							// Get Qr image against wallet id
							ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
									getActivity()).build();
							ImageLoader imageLoader = ImageLoader.getInstance();
							imageLoader.init(config);

							imageLoader
									.displayImage(
											"https://chart.googleapis.com/chart?chs=150x150&cht=qr&chl="
													+ "Wallet Address:"
													+ walletIdValue,
											qrCodeImage);
							int walletTimer = Integer.parseInt(prefs.getString("walletTime",
															"11")) * 60000;
							// Its ticks run later on the main thread, after walletStatus is set
							// below, so they test the new status.
							startWalletTimer(walletTimer);

						}
						walletStatus = jArr.getJSONObject(1).getString("Value");
					}
				} else {
					String errorMessage = json.getString("Msg");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
				// Sets the verified text before updateLayoutForStatus, which sets the same text
				// again in its "true" branch.
				if ("true".equals(walletStatus)) {
					firstLabel
							.setText(translate("Your wallet is attached and verified."));
				}
				updateLayoutForStatus(walletStatus);
			}

		}

		@Override
		protected Object doInBackground(Object... params) {
			return callService(params);
		}

		@Override
		protected void onPostExecute(Object result) {
			handleResponse((String) result);
		}

		@Override
		protected void onPreExecute() {
			progressDialog = new ProgressDialog(getActivity());
			progressDialog.setMessage(translate("Attaching your wallet..."));
			progressDialog.setIndeterminate(true);
			progressDialog.setCancelable(false);
			progressDialog.show();
		}
	}

}
