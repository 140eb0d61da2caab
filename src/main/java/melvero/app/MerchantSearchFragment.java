/*
 * Builds a merchant search screen. Name and location autocomplete lists come from locally stored
 * merchants. A category spinner is filled from the local category table, or from a web service
 * when no categories are stored. The chosen criteria are saved to the "MyPrefs" preferences before
 * MainActivity is asked to switch item. onCreateView loads translations first, because translate,
 * the GPS prompt and every label use them. CategoryLoadTask posts the language id off the UI
 * thread, then on the UI thread fills the spinner and stores each category for later launches;
 * onResume clears the saved search keys.
 */
package melvero.app;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Typeface;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import melvero.app.base.LanguageFragment;
import melvero.app.helper.CategoryDbHelper;
import melvero.app.helper.JsonHttpRequest;
import melvero.app.helper.NetworkUtils;
import melvero.common.entity.BusinessCategory;
import melvero.common.entity.Merchant;
import melvero.dataaccess.implementation.MerchantDAO;
import melvero.dataaccess.implementation.TranslationDAO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MerchantSearchFragment extends LanguageFragment {

	/**
	 * Handle to the "MyPrefs" file, where the search keys live; onCreateView assigns it, and
	 * onResume only clears keys once it is non-null.
	 */
	SharedPreferences prefs;


	Spinner categorySpinner;
	BusinessCategory selectedBusinessCategory;
	AutoCompleteTextView businessNameField;
	AutoCompleteTextView locationField;

	/**
	 * Translated strings for this page, keyed by the English text; filled in onCreateView before
	 * any call to translate.
	 */
	HashMap<String, String> translations;
	/**
	 * Copy of the "flag" preference taken once in onCreateView; fetchBusinessCategories writes the
	 * preference but not this field, so the spinner listener keeps the value read at creation.
	 */
	boolean categoriesLoaded;
	/**
	 * Holds the "flag" boolean in the "MyPref" file, which is a different file from the "MyPrefs"
	 * one used by prefs.
	 */
	SharedPreferences appPrefs;
	public CategoryDbHelper dbHelper;
	String selectedCategory;
	LocationManager locationManager ;
	/**
	 * Falls back to the key itself, so an untranslated label still shows its English text, e.g.
	 * translate("Yes") gives "Yes" when no entry exists.
	 */
	public String translate(String key) {
		return translations.containsKey(key) ? translations.get(key) : key;
	}

	Location lastLocation=null;
	Location fallbackLocation =null;

	public void checkGpsEnabled()
	{
		locationManager = (LocationManager) getActivity()
				.getSystemService(Context.LOCATION_SERVICE);
		// The prompt appears only when both the GPS and the network providers are off; if either
		// one is on, nothing is shown.
		if(!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) && !locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER))
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setTitle(translate("Please enable the GPS Service"));
			builder.setMessage(translate("Do you want to enable?"));
			builder.setPositiveButton(translate("Yes"), new DialogInterface.
					OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialogInterface, int i)
				{
					// Opens the system location settings screen; the No button passes a null
					// listener, which just closes the dialog.
					Intent intent = new 
							Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
					startActivity(intent);
				}
			
			});
			builder.setNegativeButton(translate("No"), null);
			builder.create().show();

		}

	}

	/**
	 * Reads every row's "list" column from the local category table into the spinner and returns
	 * how many rows there were; onCreateView treats 0 as "nothing stored" and fetches from the
	 * service.
	 */
	public int populateCategorySpinner() {
		List<String> labels = new ArrayList<String>();
		Cursor cursor = dbHelper.getCategories();

		try {
			cursor.moveToFirst();
			for (int i = 0; i < cursor.getCount(); i++) {
				// Undoes the storage format written by parseCategories: a stored "[A" becomes "A"
				// and " B" becomes "B" after trim and removing "[".
				labels.add(cursor.getString(cursor.getColumnIndex("list")).trim().replace("[", ""));
				cursor.moveToNext();
			}
		} finally {
			// Closed in finally so the cursor is released even if reading a column throws.
			cursor.close();
		}

		// Creating adapter for spinner
		ArrayAdapter<Object> dataAdapter = new ArrayAdapter<Object>(getActivity().getBaseContext(),
				android.R.layout.simple_spinner_item, labels.toArray());

		// Drop down layout style - list view with radio button
		dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		// attaching data adapter to spinner
		categorySpinner.setAdapter(dataAdapter);
		return labels.size();
	}


	public void fetchBusinessCategories() {
		if (NetworkUtils.isNetworkAvailable(getActivity())) {
			// The flag is set before the request is even sent, so a failed request still marks
			// categories as stored. On the next launch populateCategorySpinner then returns 0,
			// which triggers another fetch.
			SharedPreferences.Editor editor = appPrefs.edit();
			editor.putBoolean("flag", true);
			editor.commit();
			// Endpoint is the base service URL resource followed by the category service path
			// resource.
			String url = getString(R.string.webservice_url) + getString(R.string.service_get_business_category);
			prefs = getActivity().getApplicationContext().getSharedPreferences("MyPrefs",
					Context.MODE_PRIVATE);
			// Language id defaults to 1 when none has been saved; it is sent as the JSON body
			// {"langId": n}.
			int langId = prefs.getInt("langId", 1);

			JSONObject postParams = new JSONObject();
			try {
				postParams.put("langId", langId);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Runs asynchronously; this method returns before the spinner is filled, and the
			// result arrives in onPostExecute.
			new CategoryLoadTask().execute(url, postParams);

		} else {
			// Without a network nothing is fetched and the spinner keeps whatever adapter it had,
			// or none.
			Toast.makeText(getActivity(), translate("Internet connection failed to load business category"), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Raw AsyncTask: execute(url, params) hands both values to doInBackground as an Object array,
	 * and the response String returns as an Object to onPostExecute.
	 */
	public class CategoryLoadTask extends AsyncTask {
		JSONObject categoryJson = null;
		String categoryError = null;
		String categoryMessage = null;

		/**
		 * params[0] must be the URL String and params[1] the JSONObject body, in that order, or
		 * the casts fail.
		 */
		protected String requestCategories(Object... params) {
			String url = (String) params[0];
			JSONObject postParams = (JSONObject) params[1];
			JsonHttpRequest request = new JsonHttpRequest(url, postParams, getActivity());
			return request.post();
		}

		/**
		 * Expects an object whose "HasError" is a string such as "false", and whose
		 * "EntityDictionary" is a string holding a JSON array; only the first element's "Value" is
		 * used.
		 */
		protected void parseCategories(String txt) {
			try {
				JSONObject jo = new JSONObject(txt);
				// Boolean.parseBoolean gives true only for "true" in any letter case; any other
				// text counts as no error.
				boolean isError = Boolean.parseBoolean(jo.getString("HasError"));
				if (!isError) {
					String entityDictionary = jo.getString("EntityDictionary");
					JSONArray jEntityDictionaryArray = new JSONArray(entityDictionary);
					// An empty array leaves the spinner and the local table untouched.
					if (jEntityDictionaryArray.length() > 0) {
						JSONObject jEntityDictionaryObject = jEntityDictionaryArray.getJSONObject(0);

						String value = jEntityDictionaryObject.getString("Value");
						List<BusinessCategory> categoryList = BusinessCategory.ConvertJSONObjectToList(value);
						ArrayAdapter<Object> dataAdapter = new ArrayAdapter<Object>(getActivity().getBaseContext(), android.R.layout.simple_spinner_item, categoryList.toArray());
						dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
						// Spinner items here are BusinessCategory objects, which is why the
						// spinner listener casts the selection when categoriesLoaded is false.
						categorySpinner.setAdapter(dataAdapter);
						int i = 0;
						// Splits the list's text form, e.g. "[A, B]", into "[A" and " B]", drops the
						// closing "]" and stores each piece as its own category row. i counts only
						// the rows that addCategory reports as added.
						for (String s : Arrays.asList(categoryList.toString().split(","))) {
							String insertValue = s.replace("]", "");
							// Only rows that addCategory reports as added raise the count and
							// print the marker line.
							if (dbHelper.addCategory(insertValue)) {
								try {
									i++;
									System.out.println("++++++++++++++++++++insert+++++++++++++++++++++");

								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}

					}
				} else {
					// The service's message is read on error but not shown; any exception in
					// parsing is printed and stops the remaining steps.
					String Msg = jo.getString("Msg");
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

		@Override
		protected Object doInBackground(Object[] objects) {
			// Runs off the UI thread, so the blocking POST does not freeze the screen.
			return requestCategories(objects);
		}

		@Override
		protected void onPostExecute(Object o) {
			// Runs on the UI thread, which is needed because parseCategories sets the spinner
			// adapter.
			parseCategories((String) o);
		}

		@Override
		protected void onPreExecute() {
		}
	}

	@Override
	public void onClick(View view) {
		super.onClick(view);
		// The search button stores all criteria, then switches screens. "Category" in the spinner
		// maps to an empty category, and MainActivity.listingMode is cleared first.
		if (view.getId() == R.id.btn2) {
			prefs = getActivity().getApplicationContext().
					getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString("businessnamesearch", businessNameField.getText().toString());
			editor.putString("businesscategorysearch", "Category".equals(selectedCategory) ? "" : selectedCategory);
			editor.putString("locationsearch", locationField.getText().toString());
			editor.putString("Norecordsfound", "No records found");
			MainActivity.listingMode = false;
			// commit writes synchronously, so the keys are saved before selectItem moves to the
			// next screen that reads them.
			editor.commit();
			((MainActivity) getActivity()).selectItem(-6);
		}
		if (view.getId() == R.id.btnTwitter) {
			// Each link button opens its page in whatever app handles ACTION_VIEW for web
			// addresses.
			Uri webpage = Uri.parse("https://twitter.com/ExampleOrg");
			Intent webIntent = new Intent(Intent.ACTION_VIEW, webpage);
			startActivity(webIntent);
		}
		if (view.getId() == R.id.btnReddit) {
			Uri webpage = Uri.parse("https://www.reddit.com/r/ExampleOrg/");
			Intent webIntent = new Intent(Intent.ACTION_VIEW, webpage);
			startActivity(webIntent);
		}
		if (view.getId() == R.id.btnFacebook) {

			Uri webpage = Uri.parse("https://www.facebook.com/ExampleOrg");

			Intent webIntent = new Intent(Intent.ACTION_VIEW, webpage);

			startActivity(webIntent);
		}
		if (view.getId() == R.id.lbtnWebURL) {
			Uri webpage=Uri.parse("http://merchants.example/");
			Intent webIntent=new Intent(Intent.ACTION_VIEW,webpage);
			startActivity(webIntent);
		}
		if (view.getId() == R.id.btnGoogle) {
			Uri webpage = Uri.parse("https://plus.google.com/000000000000000000000");
			Intent webIntent= new Intent(Intent.ACTION_VIEW,webpage);
			startActivity(webIntent);
		}
		if (view.getId() == R.id.btnYoutube) {
			Uri webpage = Uri.parse("https://www.youtube.com/channel/EXAMPLE_CHANNEL_ID");
			Intent webintent = new Intent(Intent.ACTION_VIEW,webpage);
			startActivity(webintent);
		}
		// Country buttons save the same keys as the search button but with a fixed location name.
		// They save the category as selected, with no "Category" check, and leave listingMode and
		// the no-records text unchanged.
		if (view.getId() == R.id.btnPakistan) {
			prefs = getActivity().getApplicationContext().
					getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString("businessnamesearch", businessNameField.getText().toString());
			editor.putString("businesscategorysearch",  selectedCategory);
			editor.putString("locationsearch", "Pakistan");
			editor.commit();
			((MainActivity) getActivity()).selectItem(-6);
		}
		if (view.getId() == R.id.btnGermany) {
			prefs = getActivity().getApplicationContext().
					getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString("businessnamesearch", businessNameField.getText().toString());
			editor.putString("businesscategorysearch",  selectedCategory);
			editor.putString("locationsearch", "Germany");
			editor.commit();
			((MainActivity) getActivity()).selectItem(-6);
		}
		if (view.getId() == R.id.btnSlovenia) {
			prefs = getActivity().getApplicationContext().
					getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString("businessnamesearch", businessNameField.getText().toString());
			editor.putString("businesscategorysearch",  selectedCategory);
			editor.putString("locationsearch", "Slovenia");
			editor.commit();
			((MainActivity) getActivity()).selectItem(-6);
		}
		if (view.getId() == R.id.btnSweden) {
			prefs = getActivity().getApplicationContext().
					getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString("businessnamesearch", businessNameField.getText().toString());
			editor.putString("businesscategorysearch",  selectedCategory);
			editor.putString("locationsearch", "Sweden");
			editor.commit();
			((MainActivity) getActivity()).selectItem(-6);
		}
		if (view.getId() == R.id.btnBrazil) {
			prefs = getActivity().getApplicationContext().
					getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString("businessnamesearch", businessNameField.getText().toString());
			editor.putString("businesscategorysearch",  selectedCategory);
			editor.putString("locationsearch", "Brazil");
			editor.commit();
			((MainActivity) getActivity()).selectItem(-6);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup rootView, Bundle savedInstanceState) {
		
	    // ADJUST_PAN pans the window when the keyboard opens, rather than resizing the layout.
	    getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		View v = inflater.inflate(R.layout.merchant_search, null);


		// Every view id handled in onClick is passed to setTouchNClick here; a new button needs
		// both places.
		setTouchNClick(v.findViewById(R.id.btn2));
		setTouchNClick(v.findViewById(R.id.btnTwitter));
		setTouchNClick(v.findViewById(R.id.btnReddit));
		setTouchNClick(v.findViewById(R.id.btnFacebook));
		setTouchNClick(v.findViewById(R.id.lbtnWebURL));
		setTouchNClick(v.findViewById(R.id.btnGoogle));
		setTouchNClick(v.findViewById(R.id.btnYoutube));
		setTouchNClick(v.findViewById(R.id.btnPakistan));
		setTouchNClick(v.findViewById(R.id.btnGermany));
		setTouchNClick(v.findViewById(R.id.btnSlovenia));
		setTouchNClick(v.findViewById(R.id.btnSweden));
		setTouchNClick(v.findViewById(R.id.btnBrazil));


		TranslationDAO translationDAO = new TranslationDAO(getActivity());
		// Must run before checkGpsEnabled and every setText below, because they all go through
		// translate.
		translations = translationDAO.getTranslationByPageId(getActivity().getResources().getInteger(R.integer.MerchantSearch));

		checkGpsEnabled();
		// Created before the category logic at the end, which depends on it through
		// populateCategorySpinner and parseCategories.
		dbHelper = new CategoryDbHelper(getActivity().getApplicationContext());


		appPrefs = getActivity().getApplicationContext().getSharedPreferences("MyPref", Context.MODE_PRIVATE);
		prefs = getActivity().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
		TextView tv_qs = (TextView) v.findViewById(R.id.QuickSearchText);
		tv_qs.setText(translate("LEOcoin Merchants are everywhere"));
		Typeface type = Typeface.createFromAsset(getResources().getAssets(), "REFSAN.TTF");
		tv_qs.setTypeface(type);

		Button pakistan_link = (Button) v.findViewById(R.id.btnPakistan);
		pakistan_link.setText(translate("Pakistan"));

		Button germany_link = (Button) v.findViewById(R.id.btnGermany);
		germany_link.setText(translate("Germany"));

		Button slovenia_link = (Button) v.findViewById(R.id.btnSlovenia);
		slovenia_link.setText(translate("Slovenia"));

		Button sweden_link = (Button) v.findViewById(R.id.btnSweden);
		sweden_link.setText(translate("Sweden"));

		Button brazil_link = (Button) v.findViewById(R.id.btnBrazil);
		brazil_link.setText(translate("Brazil"));

		businessNameField = (AutoCompleteTextView) v.findViewById(R.id.editText1);
		businessNameField.setHint(translate("Name"));

		businessNameField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					hideKeyboard(v);
				}
			}
		});

		MerchantDAO dao = new MerchantDAO(getActivity().getApplicationContext());

		int version = dao.getVersionNumber();
		System.out.println("version" + version);

		List<Merchant> merchants = dao.getAllMerchants();
		System.out.println("Size ist time data is" + merchants.size());
		// Two parallel arrays sized to the merchant count, so index i holds the location and name
		// of the same merchant.
		String[] allLocations = new String[merchants.size()];
		String[] allBusinessName = new String[merchants.size()];
		int i = 0;

		for (Merchant merchant : merchants) {
			allLocations[i] = merchant.getLocation();
			allBusinessName[i] = merchant.getBusinessName();
			i++;
		}
		List<String> locations = Arrays.asList(allLocations);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity().getApplicationContext(), R.layout.single_layout_name, R.id.autoCompleteItem, locations);

		locationField = (AutoCompleteTextView) v.findViewById(R.id.txtLocation);
		locationField.setHint(translate("Location"));

		locationField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					hideKeyboard(v);
				}
			}
		});

		locationField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					locationField.dismissDropDown();
					hideKeyboard(v);
				}
				// Returning true consumes every editor action, not only DONE.
				return true;
			}
		});
		locationField.setAdapter(adapter);

		List<String> businessNames = Arrays.asList(allBusinessName);

		ArrayAdapter<String> businessNameAdapter = new ArrayAdapter<String>(getActivity().getApplicationContext(), R.layout.single_layout_name, R.id.autoCompleteItem, businessNames);
		businessNameField.setAdapter(businessNameAdapter);

		Button searchButton = (Button) v.findViewById(R.id.btn2);
		searchButton.setText(translate("Search"));
		// Read once here and captured by the spinner listener below.
		categoriesLoaded = appPrefs.getBoolean("flag", false);

		categorySpinner = (Spinner) v.findViewById(R.id.ddlCountry);
		categorySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// On selecting a spinner item
				if (categoriesLoaded) {
					// Rebuilds both autocomplete lists from all stored merchants on every
					// selection; getAllMerchants takes no category, so suggestions are the same
					// for each category.
					selectedCategory = categorySpinner.getSelectedItem().toString();
					MerchantDAO merchantDAO = new MerchantDAO(getActivity().getApplicationContext());
					List<Merchant> merchants = merchantDAO.getAllMerchants();
					String[] allLocations = new String[merchants.size()];
					String[] allBusinessName = new String[merchants.size()];
					int i = 0;

					for (Merchant merchant : merchants) {
						allLocations[i] = merchant.getLocation();
						allBusinessName[i] = merchant.getBusinessName();
						i++;
					}
					List<String> locations = Arrays.asList(allLocations);
					ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity().getApplicationContext(), R.layout.single_layout_name, R.id.autoCompleteItem, locations);
					locationField.setHint(translate("Location"));
					locationField.setAdapter(adapter);

					List<String> businessNames = Arrays.asList(allBusinessName);
					ArrayAdapter<String> businessNameAdapter = new ArrayAdapter<String>(getActivity().getApplicationContext(), R.layout.single_layout_name, R.id.autoCompleteItem, businessNames);
					businessNameField.setAdapter(businessNameAdapter);
				} else {
					// This cast holds only when the adapter holds BusinessCategory objects, which
					// parseCategories sets.
					selectedBusinessCategory = (BusinessCategory) categorySpinner.getSelectedItem();
					selectedCategory = selectedBusinessCategory.getBusinessCategory_Name();
				}
			}
			@Override
			public void onNothingSelected(AdapterView<?> adapterView) {
			}
		});
		// Use the locally stored categories; fetch them from the service when none are stored yet
		if (categoriesLoaded) {
			int recordCount = populateCategorySpinner();
			if (recordCount == 0) {
				fetchBusinessCategories();
			}
		} else {
			fetchBusinessCategories();
		}
		return v;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Clears the three search keys on every resume, so criteria saved before leaving do not
		// carry over when this screen is shown again.
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString("businessnamesearch", "");
			editor.putString("businesscategorysearch", "");
			editor.putString("locationsearch", "");
			editor.commit();
		}
	}



}
