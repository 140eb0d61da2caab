/*
 * Loads the signed-in merchant's business profile from a web service, shows it in an editable form
 * with a map marker, and posts the edited profile and a new profile photo back. onCreateView
 * translates the labels, binds the views and starts the profile, category and currency requests;
 * each AsyncTask's onPostExecute fills a spinner or, through fillForm, the fields, the stored ids
 * used for preselection and the map. Spinner listeners keep the selected language, category,
 * currency, country and state in fields that onClick reads when it builds the update JSON. A photo
 * goes gallery, then crop to a temporary file, then Base64 JPEG upload through ProfilePicUploader.
 * The tasks share one progressDialog field, and each request reads its token from the private
 * "MyPrefs" preferences.
 */
package melvero.app;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.MediaStore.MediaColumns;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BaiduMap.OnMapClickListener;
import com.baidu.mapapi.map.BaiduMap.OnMapLoadedCallback;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import melvero.app.base.LanguageFragment;
import melvero.app.helper.Base64Encoder;
import melvero.app.helper.BitmapUtils;
import melvero.app.helper.JsonHttpRequest;
import melvero.app.helper.NetworkUtils;
import melvero.common.entity.BusinessCategory;
import melvero.common.entity.Currencies;
import melvero.common.entity.Languages;
import melvero.common.entity.Merchant;
import melvero.common.entity.States;
import melvero.dataaccess.helper.CountryList;
import melvero.dataaccess.implementation.LanguageDAO;
import melvero.dataaccess.implementation.TranslationDAO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements LocationListener so that locateCurrentPosition can register the fragment itself for
 * network updates when no last fix is known; onDestroyView unregisters it.
 */
public class UpdateProfileFragment extends LanguageFragment implements
		LocationListener, OnMapLoadedCallback {
	/**
	 * Reassigned to the private "MyPrefs" preferences by each method that reads the token or
	 * writes cached values such as ImageURL, currencyId or currencyName.
	 */
	SharedPreferences prefs;
	MapView mapView = null;

	/**
	 * Result codes for the pickers; the crop step uses the literal 4 in both cropImage and
	 * onActivityResult, so any new code must not collide with 2, 4 or 699.
	 */
	private final int galleryRequestCode = 2, cameraRequestCode = 699;

	ArrayAdapter<CharSequence> countryAdapter;
	String countryText;
	/**
	 * Raw JSON arrays from the category and currency answers, kept so that names and ids can be
	 * looked up again with getBcategoryNamefromID, getCurrencyNamefromID and
	 * getCurrencyIDfromname.
	 */
	String categoriesJson, currenciesJson;
	ImageView profileImage, locateButton;
	EditText emailField, businessNameField, businessPhoneField,
			descriptionField, facebookField, twitterField, linkedinField,
			addressField;
	LocationManager locationManager;
	Spinner categorySpinner, languageSpinner, currencySpinner, countrySpinner,
			stateSpinner;
	TextView displayNameView;
	LinearLayout submitButton, disabledSubmitButton, doneButton;
	Bitmap photoBitmap;
	/**
	 * Base64 text of the cropped JPEG; it is the imageString of the upload body and is also set as
	 * the picture URL on the Merchant built in onClick.
	 */
	String encodedImage;
	byte[] imageBytes;

	ProgressDialog progressDialog = null;
	/**
	 * A gallery result starts the crop only while this is 0, and the crop result sets it back to
	 * 0.
	 */
	public int imagePending = 0;
	/**
	 * Set to 1 when a camera or gallery result arrives with data.
	 */
	int imageChosen = 0;
	/**
	 * Stored category id of the merchant, set by fillForm; BusinessCategoriesLoader turns it into
	 * a name and selects the spinner row whose text matches.
	 */
	int categoryId = 0;
	/**
	 * merchantId comes from the loaded profile; savedStateId is the stored state id that
	 * StatesLoader uses to preselect a row once the states for the country arrive.
	 */
	long merchantId = 0, savedStateId;
	BusinessCategory selectedCategory;
	String categoryName, currencyIdText, addressLine, subAdminArea, adminArea,
			countryName, geoCountryName, subLocality, selectedCountry,
			selectedStateName;
	/**
	 * Replaced by each StatesLoader answer and indexed in step with the state spinner's adapter.
	 */
	List<States> states;
	Languages selectedLanguage;
	States selectedState;
	Currencies selectedCurrency;

	private BaiduMap baiduMap;
	MapStatus mapStatus;
	MarkerOptions markerOptions;
	Location lastLocation;
	HashMap<String, String> translations;
	ScrollView scrollView;
	/**
	 * Ids of the chosen country and state, set by the spinner listeners and sent as CountryID and
	 * StateID on save.
	 */
	long countryId, stateId;
	/**
	 * Coordinates geocoded from the selected country, or from "country,state", by the spinner
	 * listeners; left unchanged when the geocoder finds nothing or fails.
	 */
	public double searchLatitude, searchLongitude;
	/**
	 * Displayed marker position. setupMap and showLocationOnMap store the fix plus the offset, a
	 * map tap stores the tapped point as it is, and onClick subtracts the offset before sending.
	 */
	Double markerLatitude, markerLongitude;
	/**
	 * Stored currency id from the profile; CurrenciesLoader matches its name against the spinner
	 * rows to preselect one.
	 */
	int currencyId;

	/**
	 * Coordinates from the loaded profile; setupMap unboxes them to centre the camera, so they
	 * must be set before it runs.
	 */
	Double merchantLatitude, merchantLongitude;

	/**
	 * Moves the single marker to the given fix and recentres at zoom 15. The fix goes into
	 * markerLatitude and markerLongitude with the display offset added, as for the starting
	 * marker, and the save step subtracts it again.
	 */
	private void showLocationOnMap(Location location) {
		// Example: a fix at 31.2000, 121.4000 puts the marker at 31.20575, 121.40668, and a later
		// save sends 31.2000, 121.4000 again.
		markerLatitude = location.getLatitude() + 0.00575;
		markerLongitude = location.getLongitude() + 0.00668;

		// Clearing first keeps a single overlay on the map; baiduMap and markerOptions are created
		// in setupMap, so this may only run after it, which holds because the locate button and
		// the location updates both start from that map.
		baiduMap.clear();
		markerOptions.position(new LatLng(markerLatitude, markerLongitude));
		markerOptions.icon(BitmapDescriptorFactory
				.fromResource(R.drawable.ic_map_marker));

		baiduMap.addOverlay(markerOptions);

		mapStatus = new MapStatus.Builder()
				.target(new LatLng(markerLatitude, markerLongitude)).zoom(15)
				.build();
		baiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(mapStatus));

	}

	/**
	 * Starts the category and currency requests, fills the language spinner from the local
	 * database and attaches the state and country listeners; the country spinner gets its adapter
	 * here, while its selection comes later from fillForm.
	 */
	private void setupSpinners(View view) {
		loadBusinessCategories();
		loadCurrencies();

		languageSpinner = (Spinner) view.findViewById(R.id.ddlPreferedLanguage);
		languageSpinner
				.setOnItemSelectedListener(new OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {

						// selectedLanguage stays null until the spinner reports a first selection;
						// onClick dereferences it on save.
						selectedLanguage = (Languages) languageSpinner
								.getSelectedItem();
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
					}
				});
		// fillForm selects position L_id minus 1, so the list order must follow language ids
		// starting at 1; for example language id 3 lands on position 2.
		LanguageDAO langDao = new LanguageDAO(getActivity());
		List<Languages> languageList = new ArrayList<Languages>();
		languageList = langDao.getAllLanguages();

		ArrayAdapter<?> languageAdapter = new ArrayAdapter<Object>(
				getActivity().getBaseContext(),
				android.R.layout.simple_spinner_item, languageList.toArray());
		languageAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		languageSpinner.setAdapter(languageAdapter);

		stateSpinner = (Spinner) view.findViewById(R.id.ddlStates);
		stateSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {
			boolean selectionMade = false;

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {

				// Each state choice records the object, its display name and its id; the name is
				// later sent as CityName and the id as StateID.
				selectedState = (States) stateSpinner.getSelectedItem();
				try {
					Geocoder gcd = new Geocoder(getActivity()
							.getApplicationContext());
					selectedStateName = stateSpinner.getSelectedItem()
							.toString();
					stateId = ((States) stateSpinner.getSelectedItem()).getID();
					System.out.print("Stateee ID ::::::" + stateId);
					// The query joins country and state with a comma, for example "India" and
					// "Kerala" give "India,Kerala", and asks for at most one match; any exception,
					// such as a geocoder without a backend, is printed and leaves the search
					// coordinates as they were.
					List<Address> addresses = gcd.getFromLocationName(
							selectedCountry + "," + selectedStateName, 1);

					if (addresses.size() > 0) {
						prefs.getInt("langId", 0);

						searchLatitude = addresses.get(0).getLatitude();
						searchLongitude = addresses.get(0).getLongitude();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});

		countrySpinner = (Spinner) view.findViewById(R.id.ddlCountry);
		// Rows come from the Country_list_Search string array; fillForm searches the same array
		// for the stored country name, so adapter positions and array indices coincide.
		countryAdapter = ArrayAdapter.createFromResource(getActivity()
				.getBaseContext(), R.array.Country_list_Search,
				android.R.layout.simple_spinner_item);
		countryAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		countrySpinner.setAdapter(countryAdapter);
		countrySpinner.setOnItemSelectedListener(new OnItemSelectedListener() {
			// Per-listener flag: the first event loads no states, and every later one, such as the
			// selection fillForm makes for the stored country, loads the states of that country.
			boolean initialSelection = true;

			@Override
			public void onItemSelected(AdapterView<?> parent, View arg1,
					int position, long arg3) {

				// Skip loading states for the first selection event.
				if (!initialSelection) {
					Object item = parent.getItemAtPosition(position);
					if (item != null) {
						countryText = item.toString();
						// The placeholder row is skipped by a case-insensitive compare; other
						// names are mapped to a numeric code by CountryList and parsed, and a
						// non-numeric code throws out of the listener.
						if (!countryText.equalsIgnoreCase("Select Country"))
							loadStatesByCountry(Integer.parseInt(CountryList
									.getCountryCode(countryText)));
					}
				}
				initialSelection = false;
				try {

					Geocoder gcd = new Geocoder(getActivity()
							.getApplicationContext());
					selectedCountry = countrySpinner.getSelectedItem()
							.toString();
					// countryId reuses countryText from the branch above; a parse failure lands in
					// the catch together with the geocoding, so the search coordinates then stay
					// as they were.
					countryId = Integer.parseInt(CountryList
							.getCountryCode(countryText));
					List<Address> addresses = gcd.getFromLocationName(
							selectedCountry, 1);

					if (addresses.size() > 0) {

						searchLatitude = addresses.get(0).getLatitude();
						searchLongitude = addresses.get(0).getLongitude();

					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}

		});
	}

	/**
	 * Hands the picked image to the system crop activity with a 1:1 aspect and a 320 by 356
	 * output, and asks for the result to be written to a file instead of returned in the intent;
	 * onActivityResult reads that file under request code 4.
	 */
	private void cropImage(Uri picUri) {
		try {
			Intent cropIntent = new Intent("com.android.camera.action.CROP");
			cropIntent.setDataAndType(picUri, "image/*");
			cropIntent.putExtra("crop", true);
			cropIntent.putExtra("aspectX", 1);
			cropIntent.putExtra("aspectY", 1);

			// indicate output X and Y
			cropIntent.putExtra("outputX", 320);
			cropIntent.putExtra("outputY", 356);

			cropIntent.putExtra("return-data", false);

			// The same path is rebuilt in onActivityResult, so both places must name the same
			// file; the empty file is created up front so the crop activity has a target, and a
			// creation failure is only logged.
			File f = new File(Environment.getExternalStorageDirectory(),
					"/temporary_holder.jpg");
			if (!f.exists()) {
				try {
					f.createNewFile();
				} catch (IOException e) {
					Log.e("io", e.getMessage());
				}
			}
			Uri mImageUri = Uri.fromFile(f);

			cropIntent.putExtra(MediaStore.EXTRA_OUTPUT, mImageUri);
			startActivityForResult(cropIntent, 4);
		}
		// respond to users whose devices do not support the crop action
		catch (ActivityNotFoundException anfe) {
			// display an error message
			String errorMessage = "Whoops - your device doesn't support the crop action!";
			Toast toast = Toast.makeText(getActivity(), errorMessage,
					Toast.LENGTH_SHORT);
			toast.show();
		}
	}

	/**
	 * Every check runs without stopping early, so all failing fields show their error at once; the
	 * location-provider check sets no field error and only makes the result false, which onClick
	 * reports through its toast about GPS.
	 */
	private boolean validateForm() {
		boolean valid = true;

		locationManager = (LocationManager) getActivity()
				.getSystemService(Context.LOCATION_SERVICE);
		boolean networkLocation = locationManager
				.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		boolean gpsLocation = locationManager
				.isProviderEnabled(LocationManager.GPS_PROVIDER);

		// Old errors are cleared first so a field that is now correct loses its mark; for the
		// email field a later setError replaces an earlier one.
		emailField.setError(null);
		businessPhoneField.setError(null);
		descriptionField.setError(null);

		if (gpsLocation || networkLocation) {

		} else {
			valid = false;
		}

		// matches("") is true only for an empty string, so a field holding just spaces passes.
		if (businessPhoneField.getText().toString().matches("")) {
			valid = false;
			businessPhoneField.setError("Can not leave blank");
		}

		if (descriptionField.getText().toString().matches("")) {
			valid = false;
			descriptionField.setError("Can not leave blank");
		}

		if (emailField.getText().toString().matches("")) {
			valid = false;
			emailField.setError("Can not leave blank");
		}

		if (!NetworkUtils.isValidEmail(emailField.getText().toString())) {
			valid = false;
			emailField.setError("Wrong email address");
		}

		return valid;
	}

	/**
	 * Called once from fillForm after the stored coordinates are known; it wires the touch
	 * handling, the locate button and tap-to-place, then draws the starting marker.
	 */
	private void setupMap() {

		mapView.setVisibility(View.VISIBLE);

		mapView.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent ev) {
				// While a finger is down or moving on the map the scroll view is told not to
				// intercept, so a drag pans the map instead of scrolling the form; on ACTION_UP
				// the scroll view gets its gestures back, and returning false lets the map handle
				// every event.
				boolean disallowIntercept = (ev.getAction() == MotionEvent.ACTION_UP);
				if (disallowIntercept)
					scrollView.requestDisallowInterceptTouchEvent(false);
				else
					scrollView.requestDisallowInterceptTouchEvent(true);
				return false;
			}
		});

		baiduMap = mapView.getMap();
		locateButton.setVisibility(View.VISIBLE);
		locateButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				locateCurrentPosition();

			}

		});
		markerOptions = new MarkerOptions();
		// A tap replaces the marker with the tapped point and recentres on it at zoom 15.
		baiduMap.setOnMapClickListener(new OnMapClickListener() {
			@Override
			public void onMapClick(LatLng point) {
				baiduMap.clear();
				markerOptions.position(point);
				markerOptions.icon(BitmapDescriptorFactory
						.fromResource(R.drawable.ic_map_marker));

				baiduMap.addOverlay(markerOptions);

				mapStatus = new MapStatus.Builder().target(point).zoom(15)
						.build();
				baiduMap.animateMapStatus(MapStatusUpdateFactory
						.newMapStatus(mapStatus));
				markerLatitude = point.latitude;
				markerLongitude = point.longitude;

			}

			@Override
			public boolean onMapPoiClick(MapPoi arg0) {
				return false;
			}
		});
		baiduMap.setOnMapLoadedCallback(this);

		// The marker is drawn at the merchant's stored position shifted by a
		// fixed offset; the offset is removed again before saving.
		LatLng ll = new LatLng(merchantLatitude, merchantLongitude);
		// The camera targets the stored position itself while the marker is drawn offset; for a
		// stored 31.2, 121.4 the camera sits at 31.2, 121.4 and the marker at 31.20575, 121.40668.
		mapStatus = new MapStatus.Builder().target(ll).zoom(15).build();
		markerOptions = new MarkerOptions();
		markerLatitude = ll.latitude + 0.00575;
		markerLongitude = ll.longitude + 0.00668;

		baiduMap.clear();
		markerOptions.position(new LatLng(markerLatitude, markerLongitude));
		markerOptions.icon(BitmapDescriptorFactory
				.fromResource(R.drawable.ic_map_marker));

		baiduMap.addOverlay(markerOptions);
		baiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(mapStatus));
		baiduMap.setMyLocationEnabled(true);

	}

	/**
	 * Offers gallery or cancel; the gallery choice opens a chooser over ACTION_PICK on external
	 * images, and its result returns to onActivityResult under galleryRequestCode.
	 */
	private void showImagePicker() {

		final CharSequence[] items = { "Choose from Gallery", "Cancel" };

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle("Add Photo!");
		builder.setItems(items, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {

				if (items[item].equals("Choose from Gallery")) {
					Intent intent = new Intent(Intent.ACTION_PICK,
							android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
					intent.setType("image/*");
					startActivityForResult(
							Intent.createChooser(intent, "Select File"),
							galleryRequestCode);
				} else if (items[item].equals("Cancel")) {
					dialog.dismiss();
				}
			}
		});
		builder.show();
	}

	@SuppressLint("CutPasteId")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Initialises the map SDK before the layout holding the map view is inflated.
		SDKInitializer.initialize(getActivity().getApplicationContext());
		View rootView = inflater.inflate(R.layout.update_profile, null);
		scrollView = (ScrollView) rootView.findViewById(R.id.scrollView);

		// Clicks on these two views arrive in onClick below, which tells them apart by id.
		setTouchNClick(rootView.findViewById(R.id.btnDone));
		setTouchNClick(rootView.findViewById(R.id.imageProfilePic));

		mapView = (MapView) (MapView) rootView.findViewById(R.id.bmapViewchina);
		promptEnableGps();

		TranslationDAO translationDAO = new TranslationDAO(getActivity());
		// Translations are keyed by the English label text for the merchant form page; they must
		// be loaded before the first translate call, which the label setup below and the offline
		// toasts make.
		translations = translationDAO
				.getTranslationByPageId(getActivity().getResources().getInteger(
						R.integer.MerchantForm));
		TextView textSubmitButton = (TextView) rootView
				.findViewById(R.id.lblSubmitText);
		locateButton = (ImageView) rootView.findViewById(R.id.current_loc);
		textSubmitButton.setText(translate("Update"));
		TextView textDisableSubmitButton = (TextView) rootView
				.findViewById(R.id.lblDisableSubmitText);
		textDisableSubmitButton.setText(translate("Pending Approval"));
		doneButton = (LinearLayout) rootView.findViewById(R.id.btnDone);
		TextView lblemailAddress = (TextView) rootView
				.findViewById(R.id.lblEmailAddress);
		lblemailAddress.setText(translate("Business Email"));
		TextView lblbusinessName = (TextView) rootView
				.findViewById(R.id.lblBusinessName);
		lblbusinessName.setText(translate("Business Name"));
		TextView lblbusinessNubmer = (TextView) rootView
				.findViewById(R.id.lblBusinessNubmer);
		lblbusinessNubmer.setText(translate("Business Mobile"));
		TextView lblbusinessCategory = (TextView) rootView
				.findViewById(R.id.lblBusinessCategory);
		lblbusinessCategory.setText(translate("Business Category"));
		TextView lblbusinessDescription = (TextView) rootView
				.findViewById(R.id.lblBusinessDescription);
		lblbusinessDescription.setText(translate("Business Description"));
		TextView lblcountry = (TextView) rootView.findViewById(R.id.lblCountry);
		lblcountry.setText(translate("Country"));
		TextView lblstate = (TextView) rootView.findViewById(R.id.lblState);
		lblstate.setText(translate("State"));
		TextView lbladdressformapview = (TextView) rootView
				.findViewById(R.id.lblAddressformapview);
		lbladdressformapview.setText(translate("Address for Map View"));
		TextView lblcurrency = (TextView) rootView.findViewById(R.id.lblCurrency);
		lblcurrency.setText(translate("Currency"));
		TextView lblfacebook = (TextView) rootView.findViewById(R.id.lblfacebookurl);
		lblfacebook.setText(translate("Facebook URL"));
		TextView lbltwitter = (TextView) rootView.findViewById(R.id.lbltwitterurl);
		lbltwitter.setText(translate("Twitter URL"));
		TextView lbllinkedin = (TextView) rootView
				.findViewById(R.id.lbllinkedinurl);
		lbllinkedin.setText(translate("LinkedIn URL"));

		profileImage = (ImageView) rootView.findViewById(R.id.imageProfilePic);
		// The cast relies on the layout giving the image view a bitmap drawable; the placeholder
		// is rounded the same way as later photos.
		Bitmap icon = ((BitmapDrawable) profileImage.getDrawable()).getBitmap();
		profileImage.setImageBitmap(BitmapUtils.roundBitmap(icon, 200));

		displayNameView = (TextView) rootView.findViewById(R.id.lblDisplayName);
		emailField = (EditText) rootView.findViewById(R.id.txtEmailAddress);
		// Each text field hides the soft keyboard when it loses focus; the same listener is
		// repeated for every field below.
		emailField.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					hideKeyboard(v);
				}

			}
		});

		businessNameField = (EditText) rootView
				.findViewById(R.id.txtBusinessName);
		businessNameField.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					hideKeyboard(v);
				}

			}
		});

		businessPhoneField = (EditText) rootView
				.findViewById(R.id.txtBusinessNubmer);
		businessPhoneField.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					hideKeyboard(v);
				}

			}
		});

		descriptionField = (EditText) rootView
				.findViewById(R.id.txtBusinessDescription);
		descriptionField.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					hideKeyboard(v);
				}

			}
		});

		addressField = (EditText) rootView.findViewById(R.id.txtAddressformapview);
		addressField.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					hideKeyboard(v);
				}

			}
		});

		facebookField = (EditText) rootView.findViewById(R.id.txtfacebookurl);
		facebookField.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					hideKeyboard(v);
				}

			}
		});
		twitterField = (EditText) rootView.findViewById(R.id.txttwitterurl);
		twitterField.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					hideKeyboard(v);
				}

			}
		});

		linkedinField = (EditText) rootView.findViewById(R.id.txtlinkedinurl);
		linkedinField.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					hideKeyboard(v);
				}

			}
		});

		// submitButton and doneButton both find btnDone, so they are one view: onClick disables it
		// while saving, and the profile loader disables it on a server error.
		submitButton = (LinearLayout) rootView.findViewById(R.id.btnDone);
		disabledSubmitButton = (LinearLayout) rootView
				.findViewById(R.id.btnDisableDone);

		categorySpinner = (Spinner) rootView
				.findViewById(R.id.ddlBusinessCategory);
		countrySpinner = (Spinner) rootView.findViewById(R.id.ddlCountry);
		// The user cannot change the country here; only fillForm selects it, from the stored
		// profile.
		countrySpinner.setEnabled(false);

		stateSpinner = (Spinner) rootView.findViewById(R.id.ddlStates);
		currencySpinner = (Spinner) rootView.findViewById(R.id.txtCurrency);
		TextView lblpreferedlanguage = (TextView) rootView
				.findViewById(R.id.lblPreferedLanguage);
		lblpreferedlanguage.setText(translate("Preferred Language"));

		// AsyncTask results are delivered on the main thread, which is busy until this method
		// returns, so the listeners attached in setupSpinners are in place before fillForm can
		// select the country.
		loadUserProfile();

		setupSpinners(rootView);
		return rootView;
	}

	/**
	 * Takes the last known network fix, else the last GPS fix; when neither exists it registers
	 * the fragment for network updates with no time or distance limit and checks again, and
	 * onLocationChanged then moves the marker once a fix arrives.
	 */
	private void locateCurrentPosition() {
		try {
			LocationManager locationManager = (LocationManager) getActivity()
					.getSystemService(Context.LOCATION_SERVICE);

			// Read afresh on each press, so a newer fix replaces the one before.
			lastLocation = locationManager
					.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

			if (lastLocation == null)
				lastLocation = locationManager
						.getLastKnownLocation(LocationManager.GPS_PROVIDER);

			if (lastLocation == null) {

				locationManager.requestLocationUpdates(
						LocationManager.NETWORK_PROVIDER, 0, 0, this);
				lastLocation = locationManager
						.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
				if (lastLocation == null)
					lastLocation = locationManager
							.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			}

			LocationListener locationListener = new LocationListener() {

				@Override
				public void onStatusChanged(String provider, int status,
						Bundle extras) {
				}

				@Override
				public void onProviderEnabled(String provider) {
				}

				@Override
				public void onProviderDisabled(String provider) {
				}

				@Override
				public void onLocationChanged(Location location) {
					showLocationOnMap(location);
				}
			};

			// The map moves only when a fix was found; without one, any later update from the
			// registration above does it.
			if (lastLocation != null)
				showLocationOnMap(lastLocation);
			if (baiduMap == null) {
				Toast.makeText(getActivity(), "Sorry! unable to create maps",
						Toast.LENGTH_SHORT).show();
			}
		} catch (SecurityException e) {
			// Location permission not granted; nothing is shown
		}
	}

	/**
	 * Returns the DATA column of the first row, or null when the provider gives no cursor, no
	 * such column or no row.
	 */
	public String getRealPathFromUri(Uri contentUri) {
		String[] proj = { MediaColumns.DATA };
		Cursor cursor = getActivity().getContentResolver().query(contentUri,
				proj, null, null, null);
		if (cursor == null)
			return null;
		int column_index = cursor
				.getColumnIndex(MediaColumns.DATA);
		if (column_index < 0 || !cursor.moveToFirst())
			return null;
		return cursor.getString(column_index);
	}

	/**
	 * Runs for the gallery chooser, the crop activity and the camera code;
	 * MainActivity.refreshOnResume is cleared on every result, whatever its code or outcome.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		MainActivity.refreshOnResume = false;

		// Cancelled picks or crops are ignored and change no state.
		if (resultCode == Activity.RESULT_OK) {

			if (requestCode == cameraRequestCode) {
				if (data != null) {
					imageChosen = 1;
					if (imagePending == 0) {
						Uri selectedImage = data.getData();
					}
				}
			}

			// A gallery pick is cropped first; the avatar and the upload come only from the crop
			// result under code 4.
			if (requestCode == galleryRequestCode) {
				if (data != null) {
					imageChosen = 1;

					if (imagePending == 0) {
						Uri selectedImage = data.getData();
						String picturePath = getRealPathFromUri(selectedImage);
						cropImage(selectedImage);
					}
				}
			}

			if (requestCode == 4) {
				imagePending = 0;
				// The handler is created on the main thread, so the bitmap work, the view update
				// and the AsyncTask start all run there after the 500 ms delay.
				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
					public void run() {
						try {
							String filePath = Environment
									.getExternalStorageDirectory()
									+ "/temporary_holder.jpg";
							photoBitmap = BitmapFactory.decodeFile(filePath);

							// Scales the longer side to 1024 and keeps the aspect with integer
							// division; a 320 by 356 crop becomes 920 by 1024, since 320 times
							// 1024 divided by 356 truncates to 920.
							int nh, nw;
							int max = 1024;
							int w = photoBitmap.getWidth();
							int h = photoBitmap.getHeight();
							if (w > h) {
								nw = max;
								nh = (h * nw) / w;
							} else {
								nh = max;
								nw = (w * nh) / h;
							}
							Bitmap scaledBitmap = Bitmap.createScaledBitmap(
									photoBitmap, nw, nh, true);

							// The JPEG at quality 80 is made from the decoded file at its own
							// size; the scaled copy is used only for the rounded on-screen avatar.
							ByteArrayOutputStream stream = new ByteArrayOutputStream();
							photoBitmap.compress(Bitmap.CompressFormat.JPEG,
									80, stream);
							imageBytes = stream.toByteArray();
							encodedImage = Base64Encoder.encode(imageBytes);
							Bitmap bitmap;
							bitmap = new BitmapDrawable(getResources(),
									scaledBitmap).getBitmap();
							profileImage.setImageBitmap(BitmapUtils
									.roundBitmap(bitmap, 200));
							// Upload body is a single field, imageString, holding the Base64 text.
							JSONObject data = new JSONObject();
							try {
								data.put("imageString", encodedImage);
							} catch (JSONException e) {
								e.printStackTrace();
							}

							prefs = getActivity().getApplicationContext()
									.getSharedPreferences("MyPrefs",
											Context.MODE_PRIVATE);
							String token = prefs.getString("token", null);

							String url = getString(R.string.webservice_url)
									+ getString(R.string.service_upload_user_profile_pic);

							// Arguments go in the order url, token, body, which is how
							// ProfilePicUploader reads them.
							new ProfilePicUploader().execute(url, token, data);
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					}
				}, 500);
			}
		}
	}

	/**
	 * For the done button: validate, check the connection, then show a non-cancelable dialog and
	 * disable the button before building the request; every early return after that point
	 * dismisses the dialog and re-enables the button.
	 */
	@Override
	public void onClick(View view) {
		super.onClick(view);
		if (view.getId() == R.id.btnDone) {
			if (validateForm()) {
				JSONObject data = new JSONObject();
				if (!NetworkUtils.isConnected(getActivity())) {
					Toast.makeText(
							getActivity(),
							translate("Internet connection failed to load Profile"),
							Toast.LENGTH_SHORT).show();
					return;
				}

				try {
					submitButton.setEnabled(false);
					progressDialog = new ProgressDialog(getActivity());
					progressDialog.setMessage(translate("Updating Profile..."));
					progressDialog.setIndeterminate(true);
					progressDialog.setCancelable(false);
					progressDialog.show();

					Merchant merchant = new Merchant();
					merchant.setMerchantId(merchantId);
					merchant.setBusinessName(businessNameField.getText()
							.toString());
					merchant.setBusinessNumber(businessPhoneField.getText()
							.toString());
					merchant.setMobileNumber(businessPhoneField.getText()
							.toString());

					// selectedCategory, selectedLanguage and currencyIdText are set by spinner
					// listeners; a null selection or an unparsable currency id throws into the
					// outer catch, which dismisses the dialog and re-enables the button.
					merchant.setBusinessCategoryId(selectedCategory
							.getBusinessCategory_ID());
					// Category ids 0 and -1 count as no choice and stop the save with a toast.
					if (selectedCategory.getBusinessCategory_ID() == 0
							|| selectedCategory.getBusinessCategory_ID() == -1) {
						Toast.makeText(getActivity(),
								translate("Please select appropriate Business Category"),
								Toast.LENGTH_SHORT).show();
						progressDialog.dismiss();
						submitButton.setEnabled(true);
						return;
					}
					merchant.setBusinessDescription(descriptionField.getText()
							.toString());
					merchant.setContactEmail(emailField.getText().toString());
					merchant.setLanguage(selectedLanguage.getL_id());
					if (selectedLanguage.getL_id() == 0
							|| selectedLanguage.getL_id() == -1) {
						Toast.makeText(getActivity(),
								translate("Please select appropriate Language"),
								Toast.LENGTH_SHORT).show();
						progressDialog.dismiss();
						submitButton.setEnabled(true);
						return;
					}
					merchant.setLatitude(markerLatitude);
					merchant.setLongitude(markerLongitude);

					Geocoder geocoder = new Geocoder(getActivity()
							.getApplicationContext(), Locale.getDefault());
					try {

						// Reverse-geocodes the displayed marker position into the address fields;
						// an IOException is printed and the save goes on with those fields
						// unchanged.
						List<Address> addresses = geocoder.getFromLocation(
								markerLatitude, markerLongitude, 1);

						if (addresses != null && addresses.size() > 0) {

							addressLine = addresses.get(0).getAddressLine(0);
							subAdminArea = addresses.get(0).getSubAdminArea();
							adminArea = addresses.get(0).getAdminArea();
							geoCountryName = addresses.get(0).getCountryName();
							subLocality = addresses.get(0).getSubLocality();

						}

					} catch (IOException e) {
						e.printStackTrace();
						submitButton.setEnabled(true);
					}
					// CityName carries the selected state name, and CountryName the spinner text
					// of the country.
					merchant.setCityName(selectedStateName);
					merchant.setCountryName(selectedCountry);

					merchant.setStateID(stateId);
					merchant.setCountryID(countryId);
					merchant.setGEOAddressLine(addressField.getText().toString());
					merchant.setCurrencyID(Integer.parseInt(currencyIdText));

					if (!facebookField.getText().toString().equals("")) {
						merchant.setFacebookURL(facebookField.getText()
								.toString());
					}
					if (!linkedinField.getText().toString().equals("")) {

						merchant.setLinkedinURL(linkedinField.getText()
								.toString());
					}

					if (!twitterField.getText().toString().equals(""))

						merchant.setTwitterURL(twitterField.getText()
								.toString());

					merchant.setPicture_url(encodedImage);

					prefs = getActivity().getApplicationContext()
							.getSharedPreferences("MyPrefs",
									Context.MODE_PRIVATE);
					String token = prefs.getString("token", null);

					// The update URL is the service base string followed by the update path; the
					// token goes with the request and the body is built below.
					String url = getString(R.string.webservice_url)
							+ getString(R.string.service_update_user_profile);

					try {
						// Add your data

						data.put("BusinessName", businessNameField.getText()
								.toString());

						data.put("BusinessCategoryId",
								selectedCategory.getBusinessCategory_ID());
						data.put("BusinessDescription", descriptionField
								.getText().toString());
						data.put("MobileNumber",
								businessPhoneField.getText().toString());
						data.put("Email", emailField.getText().toString());
						prefs.getInt("langId", 0);
						// Remove the offset that was added for the map marker. The marker keeps
						// its place, so a second save sends the same position.
						data.put("Latitude", markerLatitude - 0.00575);
						data.put("Longitude", markerLongitude - 0.00668);
						data.put("Location", addressField.getText().toString());
						data.put("CityName", selectedStateName);
						data.put("CountryName", selectedCountry);
						data.put("GEOAddressLine", addressField.getText()
								.toString());

						data.put("Language", selectedLanguage.getL_id());
						data.put("CountryID", countryId);
						data.put("StateID", stateId);
						data.put("FacebookURL", facebookField.getText()
								.toString());
						data.put("TwitterURL", twitterField.getText()
								.toString());
						data.put("LinkedInURL", linkedinField.getText()
								.toString());
						// A currencyIdText that is not a number makes parseInt throw, which the
						// outer catch handles like the other failures.
						data.put("CurrencyID",
								Integer.parseInt(currencyIdText));

						// ProfileUpdater.onPostExecute re-enables the button and dismisses this
						// dialog.
						new ProfileUpdater().execute(url, token, data);

					} catch (JSONException e) {
						e.printStackTrace();
					}
				} catch (Exception ex) {
					ex.printStackTrace();
					if (progressDialog != null && progressDialog.isShowing())
						progressDialog.dismiss();
					submitButton.setEnabled(true);
				}
			} else {
				Toast.makeText(
						getActivity(),
						translate("Please scroll above to see the highlighted fields or enable your GPS"),
						Toast.LENGTH_LONG).show();
			}
		}
		// A tap on the avatar opens the photo picker.
		if (view.getId() == R.id.imageProfilePic) {
			showImagePicker();
		}
	}

	/**
	 * Posts the Base64 photo with the token under its own progress dialog, which replaces the
	 * shared progressDialog field; on success the returned Msg is saved as ImageURL and downloaded
	 * into the avatar.
	 */
	class ProfilePicUploader extends AsyncTask<Object, String, String> {

		@Override
		protected void onPreExecute() {
			progressDialog = new ProgressDialog(getActivity());
			progressDialog.setMessage(translate("Uploading image..."));
			progressDialog.setIndeterminate(true);
			progressDialog.setCancelable(false);
			progressDialog.show();
		}

		@Override
		protected String doInBackground(Object... args) {
			JSONObject data = (JSONObject) args[2];
			String token = (String) args[1];
			String url = (String) args[0];
			// The upload is always performed in the catch block
			try {
				throw new Exception(data.toString());
			} catch (Exception ex) {
				JsonHttpRequest request = new JsonHttpRequest(url, token, data,
						getActivity());
				String result = request.post();
				return result;
			}
		}

		@Override
		protected void onPostExecute(String result) {
			try {

				if (progressDialog != null && progressDialog.isShowing())
					progressDialog.dismiss();

				// A null or non-JSON answer throws here and is only printed; the finally block
				// still clears the dialog field.
				JSONObject json = new JSONObject(result);

				String hasError = json.getString("HasError");
				// parseBoolean gives true only for "true" in any letter case, so "false" or any
				// other text takes the success path.
				boolean formattedError = Boolean.parseBoolean(hasError);
				if (!formattedError) {
					String msg = json.getString("Msg");
					prefs = getActivity().getSharedPreferences("MyPrefs",
							Context.MODE_PRIVATE);
					Editor editor = prefs.edit();
					editor.putString("ImageURL", msg);
					editor.commit();

					Toast.makeText(getActivity(),
							translate("Image Upload Successfully"),
							Toast.LENGTH_SHORT).show();

					ImageDownloader imageDownloader = new ImageDownloader(
							profileImage);
					imageDownloader.execute(msg);

				} else {
					String msg = json.getString("Msg");
					Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT)
							.show();
				}
			} catch (IllegalArgumentException iae) {
				iae.printStackTrace();
			} catch (Exception ex) {
				ex.printStackTrace();
			} finally {
				progressDialog = null;
			}
		}
	}

	/**
	 * Posts the update JSON with the token; on success it caches the chosen currency's id and the
	 * part of its name before the first hyphen, so "USD - US Dollar" is saved as "USD ".
	 */
	public class ProfileUpdater extends AsyncTask<Object, String, String> {

		JSONObject requestBody = null;
		String cachedUrl = null;
		String cachedResult = null;

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected String doInBackground(Object... args) {
			String url = (String) args[0];
			String token = (String) args[1];
			JSONObject data = (JSONObject) args[2];
			JsonHttpRequest request = new JsonHttpRequest(url, token, data,
					getActivity());
			String result = request.post();
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			// The button is re-enabled before parsing, so it comes back even when the answer
			// cannot be read.
			submitButton.setEnabled(true);
			if (progressDialog.isShowing())
				progressDialog.dismiss();
			try {
				JSONObject json = new JSONObject(result);

				String hasError = json.getString("HasError");
				boolean formattedError = Boolean.parseBoolean(hasError);
				if (!formattedError) {
					String msg = json.getString("Msg");
					Toast.makeText(getActivity(),
							translate("Successfully updated record"),
							Toast.LENGTH_SHORT).show();
					prefs = getActivity().getApplicationContext()
							.getSharedPreferences("MyPrefs",
									Context.MODE_PRIVATE);
					Editor editor = prefs.edit();
					editor.putInt("currencyId",
							Integer.parseInt(currencyIdText));
					// A currency name without a hyphen makes substring throw before commit, so
					// neither cached value is written, although the success toast has already
					// shown.
					editor.putString("currencyName", selectedCurrency
							.getCurrencyName()
							.substring(
									0,
									selectedCurrency.getCurrencyName().indexOf(
											"-")));
					editor.commit();
				} else {
					String msg = json.getString("Msg");
					Toast.makeText(getActivity(),
							translate("Failed to update record"),
							Toast.LENGTH_LONG).show();
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * Fetches the profile with the token and no body; on success it caches currency id, business
	 * name and email, then calls fillForm; on a server error it disables the done button and
	 * switches MainActivity to item 19.
	 */
	public class MerchantProfileLoader extends AsyncTask<Object, String, String> {

		JSONObject requestBody = null;
		String cachedUrl = null;
		String cachedResult = null;

		@Override
		protected void onPreExecute() {
			// This dialog is not dismissed by this task; BusinessCategoriesLoader.onPostExecute
			// dismisses whatever progressDialog holds when it finishes.
			progressDialog = new ProgressDialog(getActivity());
			progressDialog.setMessage(translate("Please Wait..."));
			progressDialog.setIndeterminate(true);
			progressDialog.setCancelable(false);
			progressDialog.show();
		}

		@Override
		protected String doInBackground(Object... args) {

			String url = (String) args[0];
			String token = (String) args[1];
			JsonHttpRequest request = new JsonHttpRequest(url, token, null,
					getActivity());
			String result = request.post();
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				System.out.println("JJSON is " + result);

				JSONObject json = new JSONObject(result);
				String hasError = json.getString("HasError");
				boolean formattedError = Boolean.parseBoolean(hasError);
				if (!formattedError) {
					// The answer nests the merchant as a JSON string in the Value field of the
					// first EntityDictionary element; an empty array leaves the form untouched.
					String nameResult = json.getString("EntityDictionary");
					JSONArray jsonResultArray = new JSONArray(nameResult);
					if (jsonResultArray.length() > 0) {

						JSONObject jsonObject = jsonResultArray.getJSONObject(0);
						String name = jsonObject.getString("Value");
						Merchant merchant = new Merchant();

						System.out.print("---->" + name);
						merchant = Merchant.ConvertJSONObjectToEntity(name);
						merchantId = merchant.getMerchantId();
						prefs = getActivity().getApplicationContext()
								.getSharedPreferences("MyPrefs",
										Context.MODE_PRIVATE);
						Editor editor = prefs.edit();
						editor.putInt("currencyId", merchant.getCurrencyID());
						editor.putString("businessname",
								merchant.getBusinessName());
						editor.putString("businessemail", merchant.getEmail());

						editor.commit();

						System.out.print("merchant dataaaa: " + merchant);
						fillForm(merchant);

					}
				} else {
					String msg = json.getString("Msg");
					doneButton.setEnabled(false);
					((MainActivity) getActivity()).selectItem(19);

				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * Downloads an image URL on a background thread and shows it in the given view, then rounds
	 * the profile image with the same radius as the other avatar paths.
	 */
	private class ImageDownloader extends AsyncTask<String, Void, Bitmap> {
		ImageView imageView;

		public ImageDownloader(ImageView imageView) {
			this.imageView = imageView;
		}

		@Override
		protected Bitmap doInBackground(String... params) {
			return downloadBitmap(params[0]);
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			showDownloadedBitmap(result);
		}

		/**
		 * Returns null when opening or decoding the stream fails; the exception is logged and
		 * printed.
		 */
		protected Bitmap downloadBitmap(String url) {

			Bitmap image = null;
			try {
				InputStream is = new URL(url).openStream();
				image = BitmapFactory.decodeStream(is);
			} catch (Exception ex) {
				Log.e("Error", ex.getMessage());
				ex.printStackTrace();
			}
			return image;
		}

		protected void showDownloadedBitmap(Bitmap result) {
			try {
				imageView.setImageBitmap(result);
				Bitmap bitmap;
				// The view is expected to hold a bitmap drawable after setImageBitmap; any
				// exception here is only printed.
				bitmap = ((BitmapDrawable) profileImage.getDrawable())
						.getBitmap();
				profileImage.setImageBitmap(BitmapUtils.roundBitmap(bitmap,

				200));
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * Business Category Loader
	 */
	public class BusinessCategoriesLoader extends
			AsyncTask<Object, String, String> {

		JSONObject requestBody = null;
		String cachedUrl = null;
		String cachedResult = null;

		@Override
		protected void onPreExecute() {
		}

		/**
		 * Posts the body {"langId": n} without a token; the same shape is used by CurrenciesLoader
		 * and StatesLoader.
		 */
		@Override
		protected String doInBackground(Object... args) {
			String url = (String) args[0];
			JSONObject data = (JSONObject) args[1];
			JsonHttpRequest request = new JsonHttpRequest(url, data,
					getActivity());
			String result = request.post();
			return result;
		}

		@Override
		protected void onPostExecute(String result) {

			// Dismisses the shared dialog, which is normally the one MerchantProfileLoader showed.
			if (progressDialog.isShowing())
				progressDialog.dismiss();

			try {
				JSONObject json = new JSONObject(result);
				String hasError = json.getString("HasError");
				boolean formattedError = Boolean.parseBoolean(hasError);
				if (!formattedError) {
					String nameResult = json.getString("EntityDictionary");
					JSONArray jsonResultArray = new JSONArray(nameResult);
					if (jsonResultArray.length() > 0) {
						JSONObject jsonObject = jsonResultArray.getJSONObject(0);

						// The category list is kept as raw JSON in categoriesJson so that names
						// can be looked up by id later.
						categoriesJson = jsonObject.getString("Value");
						List<BusinessCategory> bCategoryList = new ArrayList<BusinessCategory>();
						bCategoryList = BusinessCategory
								.ConvertJSONObjectToList(categoriesJson);

						BusinessCategory bCategory = new BusinessCategory();

						ArrayAdapter<?> bCategoryAdapter = new ArrayAdapter<Object>(
								getActivity().getBaseContext(),
								android.R.layout.simple_spinner_item,
								bCategoryList.toArray());
						bCategoryAdapter
								.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
						categorySpinner.setAdapter(bCategoryAdapter);
						// The stored categoryId is turned into a name, and the first adapter row
						// whose trimmed text equals that name is selected; with no match the
						// spinner keeps its first row.
						categoryName = bCategory.getBcategoryNamefromID(
								categoriesJson, categoryId);

						for (int i = 0; i < bCategoryAdapter.getCount(); i++) {
							String compareValue = bCategoryAdapter.getItem(i)
									.toString();
							if (categoryName.trim().equals(
									compareValue.trim())) {
								categorySpinner.setSelection(i);
								break;
							}

						}
					}
				} else {
					String msg = json.getString("Msg");
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

	}

	/**
	 * Currencies Loader
	 */
	public class CurrenciesLoader extends AsyncTask<Object, String, String> {

		JSONObject requestBody = null;
		String cachedUrl = null;
		String cachedResult = null;

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected String doInBackground(Object... args) {
			String url = (String) args[0];
			JSONObject data = (JSONObject) args[1];
			JsonHttpRequest request = new JsonHttpRequest(url, data,
					getActivity());
			String result = request.post();
			return result;
		}

		/**
		 * Builds the currency list behind a "Select Currency" row with id 0 at position 0, then
		 * selects the row whose trimmed name equals the name for currencyId and caches that name
		 * up to its first hyphen.
		 */
		@Override
		protected void onPostExecute(String result) {

			try {
				JSONObject json = new JSONObject(result);
				String hasError = json.getString("HasError");
				boolean formattedError = Boolean.parseBoolean(hasError);
				if (!formattedError) {
					String nameResult = json.getString("EntityDictionary");
					JSONArray jsonResultArray = new JSONArray(nameResult);
					if (jsonResultArray.length() > 0) {
						JSONObject jsonObject = jsonResultArray.getJSONObject(0);
						Currencies currencies = new Currencies();
						currenciesJson = jsonObject.getString("Value");

						System.out.print("Languagesssss " + currenciesJson);
						List<Currencies> currencyList = new ArrayList<Currencies>();
						currencies.setCurrency_ID(0);
						currencies.setCurrencyName("Select Currency");

						currencyList = Currencies
								.ConvertJSONObjectToList(currenciesJson);
						// The placeholder is inserted at index 0 after conversion, so every server
						// currency moves down one position in the adapter.
						currencyList.add(0, currencies);
						System.out.print("Business Category Array" + currencyList.toString());
						ArrayAdapter<?> langAdapter = new ArrayAdapter<Object>(
								getActivity(),
								android.R.layout.simple_spinner_item,
								currencyList.toArray());
						langAdapter
								.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
						currencySpinner.setAdapter(langAdapter);
						for (int i = 0; i < langAdapter.getCount(); i++) {

							if (currencies
									.getCurrencyNamefromID(currenciesJson,
											currencyId).trim()
									.equals(langAdapter.getItem(i).toString()
											.trim())) {
								currencySpinner.setSelection(i);

								prefs = getActivity()
										.getApplicationContext()
										.getSharedPreferences("MyPrefs",
												Context.MODE_PRIVATE);
								Editor editor = prefs.edit();

								String myString1 = currencies
										.getCurrencyNamefromID(currenciesJson,
												currencyId);

								// For "EUR - Euro" the cached currencyName is "EUR "; a name with
								// no hyphen throws, which the outer catch prints.
								editor.putString("currencyName", myString1
										.substring(0, myString1.indexOf("-")));

								editor.commit();
								break;
							}

						}

					}
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

	}

	/**
	 * States Loader
	 */
	public class StatesLoader extends AsyncTask<Object, String, String> {

		JSONObject requestBody = null;
		String cachedUrl = null;
		String cachedResult = null;

		@Override
		protected String doInBackground(Object... args) {
			// Arguments arrive as body first and URL second, the reverse of the other loaders;
			// loadStatesByCountry passes them in that order.
			JSONObject data = (JSONObject) args[0];
			String url = (String) (args[1]);

			JsonHttpRequest request = new JsonHttpRequest(url, data,
					getActivity());
			String result = request.post();
			return result;
		}

		/**
		 * Loading States according to Country spinner for merchant form
		 */
		@Override
		protected void onPostExecute(String result) {
			try {

				JSONObject json = new JSONObject(result);
				String statusMessage = json.getString("Msg");
				boolean hasError = Boolean.parseBoolean(json.getString(
						"HasError").toString());
				if (!hasError) {

					String entityDictionary = json
							.getString("EntityDictionary");
					JSONArray jsonArray = new JSONArray(entityDictionary);
					if (jsonArray.length() > 0) {

						JSONObject object = jsonArray.getJSONObject(0);
						String value = object.getString("Value");
						states = new ArrayList<States>();
						states = States.ConvertJSONObjectToList(value);
						ArrayAdapter<?> stateAdapter = new ArrayAdapter<Object>(
								getActivity().getBaseContext(),
								android.R.layout.simple_spinner_item,
								states.toArray());

						stateAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
						stateSpinner.setAdapter(stateAdapter);

						// Every row whose id equals savedStateId is selected in turn, so the last
						// match wins; fillForm sets savedStateId before this answer can arrive,
						// since the result is delivered on the main thread after fillForm returns.
						for (int i = 0; i < states.toArray().length; i++) {
							if (savedStateId == states.get(i).getID()) {

								stateSpinner.setSelection(i);
							}

						}
					}
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	@Override
	public void onLocationChanged(Location location) {
		// The updates that the locate button asks for when no fix is known arrive here.
		showLocationOnMap(location);
	}

	@Override
	public void onDestroyView() {
		// Ends the updates that the locate button asked for; the map they move is gone.
		((LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE))
				.removeUpdates(this);
		super.onDestroyView();
	}

	@Override
	public void onProviderDisabled(String provider) {

	}

	@Override
	public void onProviderEnabled(String provider) {

	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {

	}

	/**
	 * Falls back to the key itself, so a label with no entry, such as "Update", shows the English
	 * text.
	 */
	public String translate(String message) {
		return translations.containsKey(message) ? translations.get(message)
				: message;
	}

	/**
	 * Shows the prompt only when both the GPS and the network provider are off; Yes opens the
	 * system location settings and No just closes the dialog, and validateForm checks the
	 * providers again at save time.
	 */
	public void promptEnableGps() {
		locationManager = (LocationManager) getActivity()
				.getSystemService(Context.LOCATION_SERVICE);
		boolean networkLocation = locationManager
				.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		boolean gpsLocation = locationManager
				.isProviderEnabled(LocationManager.GPS_PROVIDER);
		if (!gpsLocation && !networkLocation) {
			AlertDialog.Builder enableGPS = new AlertDialog.Builder(
					getActivity());
			enableGPS
					.setTitle("Please enable the GPS Service");
			enableGPS.setMessage("Do you want to enable");
			enableGPS.setPositiveButton("Yes", new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface arg0, int arg1) {
					Intent intent = new Intent(
							Settings.ACTION_LOCATION_SOURCE_SETTINGS);
					startActivity(intent);
				}
			});
			enableGPS.setNegativeButton("No", null);
			enableGPS.create().show();
		}
	}

	@Override
	public void onMapLoaded() {

	}

	public void loadStatesByCountry(int countryId) {

		if (NetworkUtils.isConnected(getActivity())) {
			String url = getString(R.string.webservice_url)
					+ getString(R.string.service_get_states_by_countryId);

			// The request body is {"countryId": n}, where n is the numeric code from CountryList.
			JSONObject data = new JSONObject();
			try {
				data.put("countryId", countryId);
			} catch (JSONException jx) {
				jx.printStackTrace();
			}

			UpdateProfileFragment.StatesLoader statesLoader = new UpdateProfileFragment.StatesLoader();
			statesLoader.execute(data, url);

		} else {
			Toast.makeText(
					getActivity(),
					translate("Internet connection failed to load business category"),
					Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * Runs on the main thread from MerchantProfileLoader after onCreateView has bound the views;
	 * it copies the merchant into the fields, records the stored ids that later loaders preselect
	 * with, draws the map and only then attaches the currency and category listeners.
	 */
	public void fillForm(Merchant merchant) {

		displayNameView.setText(merchant.getContactPerson());
		emailField.setText(merchant.getContactEmail());
		businessNameField.setText(merchant.getBusinessName());
		businessPhoneField.setText(merchant.getBusinessNumber());
		descriptionField.setText(merchant.getBusinessDescription());
		addressField.setText(merchant.GEOAddressLine());
		facebookField.setText(merchant.getFacebookURL());
		twitterField.setText(merchant.getTwitterURL());
		linkedinField.setText(merchant.getLinkedinURL());
		countryName = merchant.getCountryName();

		String[] lalala = getResources().getStringArray(
				R.array.Country_list_Search);

		// The country is found by exact string equality against the resource array; when nothing
		// matches, the spinner keeps its current row and no states are loaded.
		for (int i = 0; i < lalala.length; i++) {
			if (lalala[i].equals(merchant.getCountryName())) {
				countrySpinner.setSelection(i);
				break;
			}
		}

		savedStateId = merchant.getStateID();
		System.out.print("Stateeee ID:" + savedStateId);

		int langIndex = merchant.getLanguage();

		// Language ids start at 1 and positions at 0, so language id 1 selects position 0.
		langIndex = langIndex - 1;
		languageSpinner.setSelection(langIndex);

		int businessCategoryId = (int) merchant.getBusinessCategoryId();
		categoryId = businessCategoryId;
		// The category id is used here as a position; BusinessCategoriesLoader later selects by
		// matching the name instead.
		categorySpinner.setSelection(businessCategoryId);
		currencyId = merchant.getCurrencyID();

		System.out.print("Currencyyyyy" + currencyId);

		// Only a non-empty picture URL replaces the placeholder; a failed load shows the default
		// profile drawable.
		if (merchant.getPictureURL().length() > 0) {

			ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
					getActivity()).build();
			ImageLoader imageLoader = ImageLoader.getInstance();

			// ImageLoader is a shared singleton, and the library ignores a second init on it with
			// a warning.
			imageLoader.init(config);

			DisplayImageOptions displayOptions = new DisplayImageOptions.Builder()
					.displayer(new RoundedBitmapDisplayer(500))
					.showImageOnLoading(R.drawable.progress_anim)
					.showImageForEmptyUri(R.drawable.default_profile)
					.showImageOnFail(R.drawable.default_profile)
					.cacheInMemory(true).cacheOnDisk(true).build();

			imageLoader.displayImage(merchant.getPictureURL(), profileImage,
					displayOptions, new ImageLoadingListener() {

						@Override
						public void onLoadingStarted(String imageUri, View view) {

						}

						@Override
						public void onLoadingFailed(String imageUri,
								View view, FailReason failReason) {

							profileImage.setImageDrawable(getResources()
									.getDrawable(R.drawable.default_profile));
						}

						@Override
						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage) {

						}

						@Override
						public void onLoadingCancelled(String imageUri,
								View view) {

						}
					});

			prefs = getActivity().getApplicationContext().getSharedPreferences(
					"MyPrefs", Context.MODE_PRIVATE);
			Editor editor = prefs.edit();
			editor.putString("ImageURL", merchant.getPictureURL());
			editor.commit();

		}

		merchantLatitude = merchant.getLatitude();
		merchantLongitude = merchant.getLongitude();
		prefs.getInt("langId", 0);

		// setupMap unboxes merchantLatitude and merchantLongitude, so they are assigned just
		// before it.
		setupMap();

		currencySpinner.setOnItemSelectedListener(new OnItemSelectedListener() {
			boolean initialSelection = true;

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				Currencies currency = new Currencies();

				selectedCurrency = (Currencies) currencySpinner
						.getSelectedItem();
				// currencyIdText is looked up by name in currenciesJson, and onClick parses it on
				// save.
				currencyIdText = String.valueOf(selectedCurrency
						.getCurrencyIDfromname(currenciesJson,
								selectedCurrency.getCurrencyName()));
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}

		});

		categorySpinner
				.setOnItemSelectedListener(new OnItemSelectedListener() {
					boolean initialSelection = true;

					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {
						BusinessCategory businessCategory = new BusinessCategory();

						// selectedCategory is set only from here, so it stays null until the
						// category spinner reports a selection after fillForm.
						selectedCategory = (BusinessCategory) categorySpinner
								.getSelectedItem();

					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
					}

				});

	}

	/**
	 * Reads the token from "MyPrefs" and starts MerchantProfileLoader; when offline it shows a
	 * toast and returns before prefs is assigned, and other exceptions are swallowed.
	 */
	public void loadUserProfile() {

		if (!NetworkUtils.isConnected(getActivity())) {

			Toast.makeText(getActivity(),
					translate("Internet connection failed to load Profile"),
					Toast.LENGTH_SHORT).show();
			return;
		}
		try {
			prefs = getActivity().getApplicationContext().getSharedPreferences(
					"MyPrefs", Context.MODE_PRIVATE);
			String token = prefs.getString("token", null);

			String url = getString(R.string.webservice_url)
					+ getString(R.string.service_get_user_profile);
			MerchantProfileLoader merchantLoader = new MerchantProfileLoader();
			merchantLoader.execute(url, token);
		} catch (Exception e) {
		}
	}

	public void loadBusinessCategories() {

		if (!NetworkUtils.isConnected(getActivity())) {
			Toast.makeText(
					getActivity(),
					translate("Internet connection failed to load business category"),
					Toast.LENGTH_SHORT).show();
			return;
		}
		String url = getString(R.string.webservice_url)
				+ getString(R.string.service_get_business_category);

		prefs = getActivity().getApplicationContext().getSharedPreferences(
				"MyPrefs", Context.MODE_PRIVATE);
		// The language id defaults to 1 when none is cached, and it selects the language of the
		// category names.
		Integer langId = prefs.getInt("langId", 1);

		JSONObject data = new JSONObject();
		try {
			data.put("langId", langId);
		} catch (JSONException jx) {
			jx.printStackTrace();
		}

		UpdateProfileFragment.BusinessCategoriesLoader businessCategoriesLoader = new UpdateProfileFragment.BusinessCategoriesLoader();
		businessCategoriesLoader.execute(url, data);
	}

	/**
	 * Posts an empty JSON body for the currency list; the offline case shows a toast and starts no
	 * request.
	 */
	public void loadCurrencies() {

		if (!NetworkUtils.isConnected(getActivity())) {
			Toast.makeText(
					getActivity(),
					translate("Internet connection failed to load business category"),
					Toast.LENGTH_SHORT).show();
			return;
		}
		String url = getString(R.string.webservice_url)
				+ getString(R.string.service_get_currency);

		prefs = getActivity().getApplicationContext().getSharedPreferences(
				"MyPrefs", Context.MODE_PRIVATE);

		JSONObject data = new JSONObject();

		UpdateProfileFragment.CurrenciesLoader currenciesLoader = new UpdateProfileFragment.CurrenciesLoader();
		currenciesLoader.execute(url, data);
	}

}
