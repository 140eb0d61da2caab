/*
 * Runs a merchant registration form that collects account, business, contact and location details,
 * attaches an optional cropped logo and posts everything to a web service. onCreateView sets up
 * the Baidu map, loads the page translations, binds the views and then calls setupFields and
 * setupSpinners; that order matters because those methods use the views and translations it
 * prepares. The location is chosen from a device fix, from geocoding the chosen country or region,
 * or from a tap on the map, and the chosen point is kept in selectedLatitude and
 * selectedLongitude. States, business categories and the registration itself go through AsyncTasks
 * whose results update the spinners, the mobile label and the stored preferences. The logo comes
 * from a gallery pick, then a crop activity, then a resize and Base64 step in onActivityResult.
 */
package melvero.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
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
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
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
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import melvero.app.base.LanguageFragment;
import melvero.app.helper.Base64Encoder;
import melvero.app.helper.JsonHttpRequest;
import melvero.app.helper.NetworkUtils;
import melvero.app.helper.WorkaroundMapFragmentBaidu;
import melvero.common.entity.BusinessCategory;
import melvero.common.entity.States;
import melvero.dataaccess.helper.CountryList;
import melvero.dataaccess.implementation.LanguageDAO;
import melvero.dataaccess.implementation.TranslationDAO;

import my.fragment.dailog.IAgreeMerchant;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements LocationListener so requestLocation can hand this fragment to the location service
 * and onPause can unregister it; the listener and map-loaded callbacks declared here have empty
 * bodies.
 */
public class MerchantSignUpFragment extends LanguageFragment implements
		LocationListener, OnMapLoadedCallback {
	/**
	 * Built from the external storage root when the class loads; it is only used to form
	 * imagePath.
	 */
	public static final String CROP_DIR = Environment
			.getExternalStorageDirectory().toString() + "/CropImage/";
	/**
	 * Coordinates most recently geocoded from the country name, or from the country and region
	 * names, in the spinner listeners.
	 */
	public double countryLatitude;

	public double countryLongitude;

	protected String imagePath;

	/**
	 * The point sent with the registration. Map taps, country geocoding and a successful reverse
	 * lookup all set it; validateForm reads a 0 in either coordinate as "no location chosen".
	 */
	public double selectedLatitude;
	public double selectedLongitude;
	EditText passwordField;
	EditText confirmPasswordField;

	EditText descriptionField;
	EditText emailField;
	EditText mobileField;
	Button chooseFileButton;
	ImageButton uploadButton;
	TextView fileNameView;
	/**
	 * Gallery results are processed only while this is 0, and the crop result sets it back to 0.
	 */
	public int cropPending = 0;

	/**
	 * JPEG bytes of the resized logo; logoBase64 holds the same bytes encoded and is what gets
	 * submitted.
	 */
	byte[] logoBytes;
	States selectedState;
	BusinessCategory selectedCategory;
	TextView mobileLabel;
	CheckBox agreeCheckBox;
	LocationManager locationManager;
	HashMap<String, String> pageTranslations;
	HashMap<String, String> searchTranslations;
	/**
	 * Last position given to placeMarker or updateLocation; unlike selectedLatitude, map taps do
	 * not change it.
	 */
	double latitude;
	double longitude;
	TextView sponsorLabel;
	SharedPreferences preferences;
	TelephonyManager telephonyManager;
	String deviceId;
	MapStatus mapStatus;
	MarkerOptions markerOptions;
	ScrollView scrollView;
	private BaiduMap baiduMap;
	/**
	 * Dialling code taken from the Msg of a states response; it is shown in the mobile label and
	 * prefixed to the mobile number in the payload.
	 */
	String countryCode;
	String address;
	ArrayAdapter<CharSequence> countryAdapter;
	CheckBox dontHaveSponsorCheckBox;

	String addressLine;
	String subAdminArea;
	String adminArea;
	String countryName;
	/**
	 * Country name from reverse geocoding fallbackLocation in updateLocation.
	 */
	String lastKnownCountry;
	String subLocality;
	String selectedCountry;
	Spinner countrySpinner;
	Spinner stateSpinner;
	Spinner categorySpinner;
	EditText sponsorNameField;
	EditText businessNameField;
	EditText businessNumberField;
	EditText userNameField;
	ProgressDialog progressDialog = null;
	/**
	 * The picker in showImagePicker starts with request code 2, so its results arrive in the
	 * requestCode == 2 branch of onActivityResult, not under this value.
	 */
	private int galleryRequestCode = 699;
	/**
	 * Set to 1 once the picker returns data; only the upload button reads it, to choose which
	 * toast to show.
	 */
	int logoUploaded = 0;
	private final int cropRequestCode = 2;
	/**
	 * Stays empty until a crop finishes, so a registration without a logo sends an empty
	 * BusinessLogo.
	 */
	String logoBase64 = "";
	/**
	 * Mirrors the "no sponsor" checkbox; submitRegistration replaces the sponsor name with a fixed
	 * one while it is true.
	 */
	boolean useDefaultSponsor = false;

	/**
	 * Moves the single marker to the given point, zooms to level 15 and reverse geocodes the point
	 * to refresh the address fields. The map is cleared first, so only one marker is ever shown.
	 */
	private void placeMarker(double latitude, double longitude) {

		this.latitude = latitude;
		this.longitude = longitude;
		baiduMap.clear();
		LatLng latLng = new LatLng(latitude, longitude);
		markerOptions.position(latLng);
		markerOptions.icon(BitmapDescriptorFactory
				.fromResource(R.drawable.ic_map_marker));
		baiduMap.addOverlay(markerOptions);
		mapStatus = new MapStatus.Builder().target(latLng).zoom(15).build();
		baiduMap.animateMapStatus(MapStatusUpdateFactory
				.newMapStatus(mapStatus));

		// The selected point changes only when this lookup returns an address. If it returns
		// nothing or fails, the marker moves but the submitted point keeps its earlier value.
		Geocoder geocoder = new Geocoder(getActivity().getApplicationContext(),
				Locale.getDefault());
		try {
			List<Address> addresses = geocoder.getFromLocation(latitude,
					longitude, 1);

			if (addresses != null && addresses.size() > 0) {
				selectedLatitude = latitude;
				selectedLongitude = longitude;
				addressLine = addresses.get(0).getAddressLine(0);
				subAdminArea = addresses.get(0).getSubAdminArea();
				adminArea = addresses.get(0).getAdminArea();
				countryName = addresses.get(0).getCountryName();
				subLocality = addresses.get(0).getSubLocality();

				// Null parts join as the text "null", and selectedState adds its toString result,
				// e.g. "Main St,null,District,Region,Country".
				address = addressLine + "," + subLocality + ","
						+ subAdminArea + "," + selectedState + ","
						+ countryName;

			}

		} catch (IOException e) {

			// getFromLocation throws IOException when the geocoding backend can't be reached; the
			// marker has already moved by then.
			e.printStackTrace();
		}

	}

	/**
	 * Once this is non-null, requestLocation skips every provider lookup and reuses it, so later
	 * calls re-centre on this same fix.
	 */
	Location lastLocation;

	/**
	 * Applies a device fix by reverse geocoding it for the address fields, then looking up the
	 * country of fallbackLocation, then drawing the marker. The marker code sits after the catch,
	 * so it runs even when a lookup fails.
	 */
	private void updateLocation(Location location) {
		latitude = location.getLatitude();
		longitude = location.getLongitude();

		try {
			Geocoder geocoder = new Geocoder(getActivity()
					.getApplicationContext(), Locale.getDefault());
			List<Address> addresses = geocoder.getFromLocation(
					location.getLatitude(), location.getLongitude(), 1);

			if (addresses != null && addresses.size() > 0) {
				selectedLatitude = location.getLatitude();
				selectedLongitude = location.getLongitude();
				addressLine = addresses.get(0).getAddressLine(0);
				subAdminArea = addresses.get(0).getSubAdminArea();
				adminArea = addresses.get(0).getAdminArea();
				countryName = addresses.get(0).getCountryName();
				subLocality = addresses.get(0).getSubLocality();
				address = addressLine + "," + subLocality + ","
						+ subAdminArea + "," + selectedState + ","
						+ countryName;

			}

			// If fallbackLocation is null or either lookup throws, the rest of the try is skipped
			// and lastKnownCountry keeps its old value.
			Geocoder geocoder2 = new Geocoder(getActivity()
					.getApplicationContext(), Locale.getDefault());
			List<Address> addresses2 = geocoder2.getFromLocation(
					fallbackLocation.getLatitude(),
					fallbackLocation.getLongitude(), 1);
			if (addresses2 != null && addresses2.size() > 0) {
				lastKnownCountry = addresses2.get(0).getCountryName();
			}

		} catch (Exception e) {

			e.printStackTrace();
		}

		// The marker always goes to the raw fix, even when geocoding failed and the selected point
		// was not updated.
		baiduMap.clear();
		markerOptions.position(new LatLng(location.getLatitude(), location
				.getLongitude()));
		markerOptions.icon(BitmapDescriptorFactory
				.fromResource(R.drawable.ic_map_marker));
		baiduMap.addOverlay(markerOptions);

		mapStatus = new MapStatus.Builder().target(
				new LatLng(location.getLatitude(), location.getLongitude()))
				.zoom(15).build();
		baiduMap.animateMapStatus(MapStatusUpdateFactory
				.newMapStatus(mapStatus));
	}

	/**
	 * Starts the system crop activity with a 1:1 aspect and a 320x356 output. The result is
	 * written to temporary_holder.jpg instead of being returned in the Intent, and it comes back
	 * under request code 4. When no crop activity exists the exception is swallowed, no code 4
	 * result ever comes, and the logo stays as it was.
	 */
	private void cropImage(Uri picUri) {
		// call the standard crop action intent (the user device may not support
		// it)
		try {
			// indicate image type and Uri
			Intent cropIntent = new Intent("com.android.camera.action.CROP");
			cropIntent.setDataAndType(picUri, "image/*");
			// set crop properties
			cropIntent.putExtra("crop", true);
			// indicate aspect of desired crop
			cropIntent.putExtra("aspectX", 1);
			cropIntent.putExtra("aspectY", 1);
			// indicate output X and Y
			cropIntent.putExtra("outputX", 320);
			cropIntent.putExtra("outputY", 356);
			// No bitmap comes back in the result Intent; onActivityResult reads the cropped image
			// from the output file instead.
			cropIntent.putExtra("return-data", false);

			// onActivityResult decodes this same path for request code 4, so the two paths must
			// change together.
			File f = new File(Environment.getExternalStorageDirectory(),
					"/temporary_holder.jpg");

			// save the result to a file, so we can resize it
			try {
				f.createNewFile();
			} catch (IOException ex) {
				Log.e("io", ex.getMessage());
			}

			// Passing a file Uri in EXTRA_OUTPUT tells the crop activity where to write.
			Uri uri = Uri.fromFile(f);
			cropIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);

			startActivityForResult(cropIntent, 4);
		}
		catch (ActivityNotFoundException anfe) {
			// the device has no crop activity
		}
	}

	/**
	 * Finds a fix by trying the network provider's last known location, then GPS, then registering
	 * for network updates and trying both again. The view argument is never read, which is why
	 * onResume can pass null. A SecurityException, raised when location permission is missing, is
	 * swallowed and the map stays as it is.
	 */
	private void requestLocation(View rootView) {
		try {

			LocationManager lm = (LocationManager) getActivity()
					.getSystemService(Context.LOCATION_SERVICE);
			if (lastLocation == null) {
				lastLocation = lm
						.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
				fallbackLocation = lastLocation;
			}
			if (lastLocation == null) {
				lastLocation = lm
						.getLastKnownLocation(LocationManager.GPS_PROVIDER);
				fallbackLocation = lastLocation;
			}
			// This registers for updates with zero minimum time and distance and then reads the
			// last known location again straight away.
			if (lastLocation == null) {
				lm.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0,
						0, this);
				lastLocation = lm
						.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
				fallbackLocation = lastLocation;
				if (lastLocation == null) {
					lastLocation = lm
							.getLastKnownLocation(LocationManager.GPS_PROVIDER);
					fallbackLocation = lastLocation;
				}
			}
			LocationListener mlocListener = new LocationListener() {
				@Override
				public void onLocationChanged(Location location) {
					updateLocation(location);
				}

				@Override
				public void onProviderDisabled(String provider) {
				}

				@Override
				public void onProviderEnabled(String provider) {
				}

				@Override
				public void onStatusChanged(String provider, int status,
						Bundle extras) {

				}
			};

			// Only a fix found above is applied. Updates from the registration reach this
			// fragment's own onLocationChanged.
			if (lastLocation != null) {
				updateLocation(lastLocation);
			}

			BaiduMap googleMap = baiduMap;

		} catch (SecurityException e) {

		}
	}

	/**
	 * Last-known fix stored by requestLocation. updateLocation reverse geocodes it to fill
	 * lastKnownCountry.
	 */
	Location fallbackLocation = null;

	/**
	 * Wires the category, region and country spinners. Categories load asynchronously, regions
	 * load when the country changes, and every country or region selection is geocoded so the map
	 * follows it.
	 */
	private void setupSpinners(View rootView) {
		categorySpinner = (Spinner) rootView
				.findViewById(R.id.ddlBusinessCategory);
		categorySpinner
				.setOnItemSelectedListener(new OnItemSelectedListener() {
					boolean firstSelection = true;

					public void onItemSelected(AdapterView<?> parentView,
							View selectedItemView, int position, long id) {
						// This stays null until categories have loaded and one is selected.
						// submitRegistration reads its ID.
						selectedCategory = (BusinessCategory) categorySpinner
								.getSelectedItem();
					}

					public void onNothingSelected(AdapterView<?> parentView) {
					}

				});
		// Starts the asynchronous load; LoadCategoriesTask later attaches the adapter.
		loadBusinessCategories();
		stateSpinner = (Spinner) rootView.findViewById(R.id.ddlStates);

		stateSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {

			public void onItemSelected(AdapterView<?> parentView,
					View selectedItemView, int position, long id) {
				// Keeps the chosen States object and geocodes "country,region" using the
				// selectedCountry field that the country listener writes.
				selectedState = (States) stateSpinner.getSelectedItem();
				try {
					Geocoder coder = new Geocoder(getActivity()
							.getApplicationContext());

					String state = stateSpinner.getSelectedItem().toString();

					// A name query such as "Germany,Bavaria" returns at most one match. An empty
					// list leaves the map unchanged, and any exception is ignored.
					List<Address> address = coder
							.getFromLocationName(selectedCountry + ","
									+ state, 1);
					if (address.size() > 0) {
						countryLatitude = address.get(0).getLatitude();
						countryLongitude = address.get(0).getLongitude();
						// placeMarker updates the submitted point only when it can reverse geocode
						// the region's centre.
						placeMarker(countryLatitude, countryLongitude);

					}

				} catch (Exception e) {

				}
			}

			public void onNothingSelected(AdapterView<?> parentView) {
			}

		});

		countrySpinner = (Spinner) rootView.findViewById(R.id.ddlCountry);

		// Application of the Array to the Spinner
		countryAdapter = ArrayAdapter.createFromResource(getActivity()
				.getBaseContext(), R.array.Country_list_Search,
				android.R.layout.simple_spinner_item);
		countryAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		countrySpinner.setAdapter(countryAdapter);

		countrySpinner.setOnItemSelectedListener(new OnItemSelectedListener() {
			boolean firstSelection = true;

			public void onItemSelected(AdapterView<?> parentView,
					View selectedItemView, int position, long id) {
				// the initial selection made by setAdapter loads no states
				if (!firstSelection) {
					Object selectedItem = parentView
							.getItemAtPosition(position);
					if (selectedItem != null) {
						String selectedCountry = selectedItem.toString();
						// The name is mapped to a numeric id string through CountryList, and that
						// string is parsed for loadStates.
						if (!selectedCountry.equalsIgnoreCase("Select Country")) {
							loadStates(Integer.parseInt(CountryList
									.getCountryCode(selectedCountry)));
						}
					}

				}
				firstSelection = false;
				try {
					Geocoder coder = new Geocoder(getActivity()
							.getApplicationContext());

					// This writes the field, not the local variable declared above it, so the
					// region listener can use it later.
					selectedCountry = countrySpinner.getSelectedItem()
							.toString();

					List<Address> address = coder
							.getFromLocationName(selectedCountry, 1);
					if (address.size() > 0) {
						countryLatitude = address.get(0).getLatitude();
						countryLongitude = address.get(0).getLongitude();
						// The country's geocoded centre becomes the submitted point directly, even
						// if the reverse lookup inside placeMarker fails.
						selectedLatitude = countryLatitude;
						selectedLongitude = countryLongitude;

						placeMarker(countryLatitude, countryLongitude);
					}

				} catch (Exception e) {

				}
			}

			public void onNothingSelected(AdapterView<?> parentView) {
			}
		});

		LanguageDAO languageDAO = new LanguageDAO(getActivity());
		List<String> categories = new ArrayList<String>();
		List languages = languageDAO.getAllLanguages();

		ArrayAdapter<Object> languageAdapter = new ArrayAdapter<Object>(
				getActivity().getBaseContext(),
				android.R.layout.simple_spinner_item, languages.toArray());
		languageAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

	}

	/**
	 * Pre-fills the email, adds the mobile and sponsor listeners, binds the remaining views and
	 * sets translated labels. It needs mobileField, dontHaveSponsorCheckBox, emailField and
	 * pageTranslations to be set first, and onCreateView does that before calling it.
	 */
	private void setupFields(View rootView) {

		preferences = getActivity().getApplicationContext()
				.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
		// The email saved under "email" in MyPrefs fills the email field; when none is saved,
		// setText(null) leaves the field empty.
		String email = preferences.getString("email", null);
		sponsorNameField = (EditText) rootView
				.findViewById(R.id.txtSponserUserName);
		InputMethodManager imm = (InputMethodManager) getActivity()
				.getSystemService(
						Context.INPUT_METHOD_SERVICE);
		// This only asks for the soft keyboard for the sponsor field; the input method may ignore
		// an implicit request.
		imm.showSoftInput(sponsorNameField,
				InputMethodManager.SHOW_IMPLICIT);
		// The watcher runs again after the field is cleared, but an empty field does not equal
		// "0", so it does not loop.
		mobileField.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				try {
					// a mobile number may not start with a lone zero
					if (mobileField.getText().toString().equals("0")) {
						mobileField.getText().clear();
					}
				} catch (Exception ex) {

				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		dontHaveSponsorCheckBox
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// Without a sponsor, the default sponsor is sent.
						useDefaultSponsor = isChecked;
						// Both branches clear the sponsor name, so a name typed before ticking the
						// box is never sent. sponsorLabel is assigned later in this method, and
						// this listener only reads it on a click after setup.
						if (isChecked) {
							sponsorNameField.setText("");
							sponsorLabel.setVisibility(View.GONE);
							sponsorNameField.setVisibility(View.GONE);
						} else if (!isChecked) {
							sponsorNameField.setText("");
							sponsorLabel.setVisibility(View.VISIBLE);
							sponsorNameField.setVisibility(View.VISIBLE);
						}

					}
				});

		agreeCheckBox = (CheckBox) rootView
				.findViewById(R.id.MerchantSighUp_I_agree_checkBox);
		agreeCheckBox.setText(translate("I agree to LEOcoin Merchants Terms and Conditions"));
		// The fragment's onClick handles this id by opening the terms dialog, so each tap both
		// toggles the box and shows the terms.
		agreeCheckBox.setOnClickListener(this);

		businessNameField = (EditText) rootView
				.findViewById(R.id.txtBusinessName);
		businessNameField.setImeOptions(EditorInfo.IME_ACTION_NEXT);

		passwordField = (EditText) rootView.findViewById(R.id.txtPassword);
		confirmPasswordField = (EditText) rootView
				.findViewById(R.id.txtConfirmPassword);
		descriptionField = (EditText) rootView
				.findViewById(R.id.txtBusinessDescription);

		emailField.setText(email);

		TextView heading = (TextView) rootView.findViewById(R.id.lblheading);
		TextView subHeading = (TextView) rootView
				.findViewById(R.id.lblSubheading);
		sponsorLabel = (TextView) rootView
				.findViewById(R.id.lblSponserUserName);
		TextView submitText = (TextView) rootView
				.findViewById(R.id.lblSubmitText);
		TextView userName = (TextView) rootView.findViewById(R.id.lblUserName);
		TextView username_helptext = (TextView) rootView
				.findViewById(R.id.lblUserNameHelpText);
		TextView password = (TextView) rootView.findViewById(R.id.lblPassword);
		TextView password_helptext = (TextView) rootView
				.findViewById(R.id.lblPasswordHelpText);
		TextView bussinessName = (TextView) rootView
				.findViewById(R.id.lblBusinessName);
		TextView bussinessNumber = (TextView) rootView
				.findViewById(R.id.lblBusinessNubmer);
		TextView bussinessEmail = (TextView) rootView
				.findViewById(R.id.lblBusinessEmail);
		mobileLabel = (TextView) rootView
				.findViewById(R.id.lblBusinessMobile);
		TextView bussinessName_helptext = (TextView) rootView
				.findViewById(R.id.lblBusinessNameHelpText);
		TextView businessCategory = (TextView) rootView
				.findViewById(R.id.lblBusinessCategory);
		TextView businessCategory_helptext = (TextView) rootView
				.findViewById(R.id.lblBusinessCategoryeHelpText);
		TextView stats = (TextView) rootView.findViewById(R.id.lblState);
		TextView country = (TextView) rootView.findViewById(R.id.lblCountry);
		TextView businessDescription = (TextView) rootView
				.findViewById(R.id.lblBusinessDescription);
		TextView confirmPassword = (TextView) rootView
				.findViewById(R.id.lblConfirmPassword);

		heading.setText(translate("Merchant Registration Form"));
		subHeading.setText(translate("Please provide merchant registration information"));
		sponsorLabel.setText(translate("Enter Sponsor's User Name"));
		submitText.setText(translate("Register"));
		userName.setText(translate("Choose Your User Name"));
		username_helptext.setText("");

		password.setText(translate("Choose Your Password"));

		confirmPassword.setText(translate("Confirm Password"));

		// The criteria shown here are checked in validateForm through
		// NetworkUtils.isValidPassword.
		password_helptext
				.setText(translate("Minimum 8 characters : should have 1 lower case letter , 1 upper case letter , 1 number & 1 special character from @#$%^&*()_"));
		bussinessName.setText(translate("Business Name"));
		bussinessNumber.setText(translate("Address for Map View"));
		mobileLabel.setText(translate("Business Mobile Number"));
		bussinessEmail.setText(translate("Business Email"));

		bussinessName_helptext.setText("");

		businessCategory.setText(translate("Business Category"));

		businessCategory_helptext.setText("");
		stats.setText(translate("Region"));
		country.setText(translate("Country"));
		businessDescription.setText(translate("Business Description"));

		TextView messageTV = (TextView) rootView
				.findViewById(R.id.showMessagetext);

		messageTV.setText(translate("Please click to Pin your business Location"));

	}

	/**
	 * Offers a gallery pick or cancel. The pick starts a chooser under request code 2, which
	 * onActivityResult handles.
	 */
	private void showImagePicker() {
		final CharSequence[] options = { translate("Choose from Gallery"),
				translate("Cancel") };
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(translate("Add Photo!"));
		builder.setItems(options, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int item) {
				// The tapped option is found by comparing it with a fresh translation of the same
				// phrase, so both calls must return equal strings.
				if (options[item].equals(translate("Choose from Gallery"))) {
					Intent intent = new  Intent(Intent.ACTION_PICK,android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
					intent.setType("image/*");
					startActivityForResult(
							Intent.createChooser(intent,
									translate("Select File")), 2);
				} else if (options[item].equals(translate("Cancel"))) {
					dialog.dismiss();
				}
			}
		});
		builder.show();
	}

	/**
	 * Checks every rule, setting errors on each failing field instead of stopping at the first
	 * one, and returns whether all passed. Old errors are cleared first. The location check comes
	 * first and the country check last.
	 */
	private boolean validateForm() {
		boolean retval = true;
		// Either coordinate being exactly 0 fails, e.g. 0.0 and 121.5 fails, while 31.2 and 121.5
		// passes.
		if (!(selectedLatitude == 0 || selectedLongitude == 0)) {
			retval = true;
		} else {
			retval = false;
			// The toast text ends with the current coordinates, e.g. "...-0.0-0.0" when nothing
			// was chosen.
			Toast.makeText(
					getActivity(),
					translate("Please scroll above to see the highlighted fields or enable your GPS")
							+ selectedLatitude + "-" + selectedLongitude,
					Toast.LENGTH_SHORT).show();
		}

		// sponsorNameField and confirmPasswordField are not cleared here, so errors set on them
		// earlier can remain.
		businessNameField.setError(null);

		userNameField.setError(null);
		passwordField.setError(null);
		descriptionField.setError(null);
		businessNumberField.setError(null);
		mobileField.setError(null);
		emailField.setError(null);

		String country = countrySpinner.getSelectedItem().toString();

		// matches("") is true only for an empty string, so whitespace alone counts as filled in.
		if ((sponsorNameField.getText().toString().matches(""))
				&& !dontHaveSponsorCheckBox.isChecked()) {
			sponsorNameField.setError(translate("Please enter your sponsor name."));
			retval = false;
		}

		if (businessNameField.getText().toString().matches("")) {
			businessNameField.setError(translate("Please enter your business name."));
			retval = false;

		}

		if (businessNumberField.getText().toString().matches("")) {
			businessNumberField
					.setError(translate("Please enter your business number."));
			retval = false;

		}

		if (descriptionField.getText().toString().matches("")) {
			descriptionField
					.setError(translate("Please enter your business Description."));
			retval = false;

		}

		if (mobileField.getText().toString().matches("")) {
			mobileField.setError(translate("Please enter your business number."));
			retval = false;

		}

		if (emailField.getText().toString().matches("")) {
			emailField.setError(translate("Please enter your business email."));
			retval = false;

		}

		if (userNameField.getText().toString().matches("")) {
			userNameField.setError(translate("Please enter your user name."));
			retval = false;

		}

		// An empty user name also fails this check, and this message then replaces the "enter your
		// user name" error.
		if (userNameField.getText().toString().length() < 5) {
			userNameField.setError(translate("Username minimum length is 5 characters"));
			retval = false;

		}
		// The user name is used as a regular expression and must match the whole password; e.g.
		// user "shop1" with password "shop1" fails, while "shop1Pass" passes this check.
		if (passwordField.getText().toString()
				.matches(userNameField.getText().toString())) {
			passwordField.setError(translate("Password should not contain username"));
			userNameField.setError(translate("Password should not contain username"));
			retval = false;

		}

		if (passwordField.getText().toString().matches("")) {
			passwordField.setError(translate("Please enter your password."));
			retval = false;

		}

		if (!NetworkUtils.isValidPassword(passwordField.getText().toString())) {
			passwordField.setError(translate("Password does not meet criteria"));
			retval = false;

		}

		// This check comes last of the password checks, so a mismatch replaces any earlier
		// password error.
		if (!passwordField.getText().toString()
				.equals(confirmPasswordField.getText().toString())) {
			passwordField.setError(translate("Password does not match"));
			confirmPasswordField.setError(translate("Password does not match"));
			retval = false;

		}
		if (!agreeCheckBox.isChecked()) {
			retval = false;
			Toast.makeText(getActivity(), translate("Kindly read Terms and Conditions"),
					Toast.LENGTH_SHORT).show();

		}

		if (retval) {

			// This check runs only when everything else passed, so its toast never appears
			// together with another message.
			if (country.equalsIgnoreCase("Select Country")) {
				retval = false;

				Toast.makeText(getActivity(), translate("Please select country"),
						Toast.LENGTH_LONG).show();
			}
		}
		return retval;
	}

	/**
	 * Looks up the phrase in the page translations and falls back to the phrase itself, e.g.
	 * "Country" stays "Country" without an entry. pageTranslations must be loaded before the first
	 * call.
	 */
	public String translate(String phrase) {
		String value = phrase;
		if (pageTranslations.containsKey(phrase)) {
			value = pageTranslations.get(phrase);

		}
		return value;
	}

	/**
	 * Builds the registration JSON from the form and starts RegisterMerchantTask when the network
	 * is available and the category ID is not 0 or -1. A null selectedCategory throws here, and
	 * onClick's catch handles that.
	 */
	public void submitRegistration() {
		String country = countrySpinner.getSelectedItem().toString();

		if (NetworkUtils.isNetworkAvailable(getActivity())) {
			String url = getString(R.string.webservice_url)
					+ getString(R.string.service_register_merchant);


			//pass all the form input to the service jsonobject
			JSONObject payload = new JSONObject();
			try {
				payload.put("Ref_Customer_UserName", sponsorNameField.getText()
						.toString());
				// This overwrites the typed sponsor with the fixed default name that is used when
				// the checkbox is ticked.
				if (useDefaultSponsor) {
					payload.put("Ref_Customer_UserName", "LEO");
				}
				payload.put("Is_Company", true);
				payload.put("Business_Name", businessNameField.getText()
						.toString());
				payload.put("Business_Nubmer", "");
				payload.put("BusinessType_ID",
						selectedCategory.getBusinessCategory_ID());
				// IDs 0 and -1 are rejected with a toast and nothing is sent.
				if (selectedCategory.getBusinessCategory_ID() != 0  && selectedCategory.getBusinessCategory_ID() != -1) {
					payload.put("Business_Description", descriptionField
							.getText().toString());
					payload.put("Keywords", "");

					if (selectedState != null) {
						// With no region chosen, the ID is sent as the string "0".
						payload.put("Business_State_ID", selectedState.getID());
					} else {
						payload.put("Business_State_ID", "0");
					}
					payload.put("Business_Country_ID",
							CountryList.getCountryCode(country));
					payload.put("Contact_Person", "");
					// The dialling code from the states response is prefixed as text, e.g.
					// countryCode "49" and mobile "1701234" give "491701234".
					payload.put("Mobile_Number", countryCode
							+ mobileField.getText().toString());
					payload.put("Email", emailField.getText().toString());
					payload.put("UserName", userNameField.getText().toString());
					payload.put("Password", passwordField.getText().toString());
					payload.put("SecretQuestion", "");
					payload.put("SecretAnswer", "");
					payload.put("PreferredLanguage", 1);
					payload.put("BusinessMobile", countryCode
							+ mobileField.getText().toString());
					payload.put("BusinessEmail", emailField.getText().toString());
					payload.put("DeviceId", deviceId);
					// Fixed offsets are subtracted from the chosen point, e.g. 30.0 becomes
					// 29.99425 and 120.0 becomes 119.99332.
					payload.put("Latitude", selectedLatitude - 0.00575);
					payload.put("Longitude", selectedLongitude - 0.00668);
					payload.put("GEOLocation", businessNumberField.getText()
							.toString());
					payload.put("GEOCityName", "Defult");
					payload.put("GEOCountryName", countryName);
					payload.put("GEOAddressLine", businessNumberField.getText()
							.toString());
					// This is empty unless a crop has finished, see onActivityResult request code
					// 4.
					payload.put("BusinessLogo", logoBase64);

					//send request in asynctask
					RegisterMerchantTask registerMerchantTask = new RegisterMerchantTask();
					// The order is payload then URL, which is what
					// RegisterMerchantTask.doInBackground expects.
					registerMerchantTask.execute(payload, url);
				} else {
					Toast.makeText(getActivity(),
							"Please select appropriate Business Category",
							Toast.LENGTH_SHORT).show();
				}

			} catch (JSONException e) {

				e.printStackTrace();
			}

		} else {
			Toast.makeText(getActivity(),
					translate("Internet connection failed to load business category"),
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Posts the country ID to the states service. LoadStatesTask then fills the region spinner and
	 * sets countryCode. With no network it only shows a toast.
	 */
	public void loadStates(int countryId) {
		if (NetworkUtils.isNetworkAvailable(getActivity())) {
		String url = getString(R.string.webservice_url)
				+ getString(R.string.service_get_states_by_countryId);
		JSONObject payload = new JSONObject();
		try {
			payload.put("countryId", countryId);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		LoadStatesTask loadcategoryTask = new LoadStatesTask();
		// The order is payload then URL, which is the reverse of LoadCategoriesTask.
		loadcategoryTask.execute(payload, url);



		} else {
			Toast.makeText(getActivity(),
					translate("Internet connection failed to load business category"),
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Same lookup as translate, but against the search page's translations, which are loaded in
	 * onCreateView.
	 */
	public String translateSearch(String phrase) {
		String value = phrase;
		if (searchTranslations.containsKey(phrase)) {
			value = searchTranslations.get(phrase);

		}
		return value;
	}

	/**
	 * Asks the user to open location settings only when both the GPS and network providers are
	 * off; one active provider is enough to skip the dialog.
	 */
	public void checkGpsEnabled() {
		locationManager = (LocationManager) getActivity()
				.getSystemService(
						Context.LOCATION_SERVICE);
		if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
				&& !locationManager
						.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
					getActivity());

			alertDialogBuilder
					.setTitle(translateSearch("Please enable the GPS Service"));
			alertDialogBuilder
					.setMessage(translateSearch("Do you want to enable"));
			alertDialogBuilder.setPositiveButton(translateSearch("Yes"),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							// This opens the system location settings. Choosing "No" just closes
							// the dialog.
							startActivity(new Intent(
									android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS));

						}

					}).setNegativeButton(translateSearch("No"),
					null);

			AlertDialog alertDialog = alertDialogBuilder.create();
			alertDialog.show();

		}

	}

	/**
	 * Posts the preferred language ID (langId in MyPrefs, default 1) to the category service;
	 * LoadCategoriesTask attaches the results.
	 */
	public void loadBusinessCategories() {
		if (NetworkUtils.isNetworkAvailable(getActivity())) {
			String url = getString(R.string.webservice_url)
					+ getString(R.string.service_get_business_category);
			preferences = getActivity().getApplicationContext()
					.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
			Integer selectedLang = preferences.getInt("langId", 1);
			JSONObject payload = new JSONObject();
			try {
				payload.put("langId", selectedLang);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			LoadCategoriesTask categoryTask = new LoadCategoriesTask();
			// The order is URL then payload, unlike the other two tasks.
			categoryTask.execute(url, payload);



		} else {
			Toast.makeText(getActivity(),
					translate("Internet connection failed to load business category"),
					Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * Handles three results: the gallery pick (code 2) records the file name and starts the crop,
	 * the crop (code 4) resizes and encodes the logo, and the 699 branch only marks a logo as
	 * picked. Results other than RESULT_OK are ignored.
	 */
	@Override
	public void onActivityResult(final int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == galleryRequestCode) {
				if (null != data) {
					logoUploaded = 1;
					if (cropPending == 0) {
						Uri selectedImage = data.getData();
					}
				}
			}

			if (requestCode == 2) {
				if (null != data) {
					logoUploaded = 1;
					if (cropPending == 0) {
						Uri selectedImageUri = data.getData();
						String logoUri = selectedImageUri.toString();
						File file = new File(logoUri);
						// Content Uris get the name from the provider's DISPLAY_NAME column and
						// file Uris from the path. Any other scheme leaves logoFileName unchanged.
						if(logoUri.startsWith("content://")) {
							Cursor cursor = null;
							try {
						        // Uses a content URI?
						        cursor = getActivity().getContentResolver().query(selectedImageUri, null, null, null, null);
						        if (cursor != null && cursor.moveToFirst()) {
						            logoFileName = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
						        }
							} finally {
								if (cursor != null) {
									cursor.close();
								}
							}
						} else if(logoUri.startsWith("file://")) {

					        // A file based URI?
					    	logoFileName = file.getName();
						}
						fileNameView.setText(logoFileName);
					   // The crop result comes back as request code 4 and is handled below.
					   cropImage(selectedImageUri);

					}
				}
			}
			// The cropped file at temporary_holder.jpg is scaled so its longer side is 800 pixels,
			// then compressed and stored as logoBytes and logoBase64.
			if (requestCode == 4) {
				cropPending = 0;
				Toast.makeText(getActivity(), translate("Logo upload successfully"), Toast.LENGTH_LONG).show();

				Bitmap imagebitmap = BitmapFactory.decodeFile(Environment.getExternalStorageDirectory() + "/temporary_holder.jpg");

				int imageResizeWidth = 800;
				int imageResizeHeight;

			    int width = imagebitmap.getWidth();
			    int height = imagebitmap.getHeight();

			    // scale the longer side to 800 and keep the aspect ratio
			    if (width > height) {
				// Landscape example: 1000x600 keeps width 800 and gets height 600*800/1000 = 480.
				imageResizeHeight = (height * 800) / width;
			    } else {
				// Portrait or square example: the 320x356 crop output gets width 320*800/356 = 719
				// (integer division) and height 800.
				imageResizeWidth = (width * 800) / height;
				imageResizeHeight = 800;
			    }

			    Bitmap resizedBitmap = Bitmap.createScaledBitmap(imagebitmap, imageResizeWidth, imageResizeHeight, true);
			    ByteArrayOutputStream stream = new ByteArrayOutputStream();
				// JPEG quality 80; these bytes are what gets Base64 encoded and later saved to
				// preferences.
				resizedBitmap.compress(Bitmap.CompressFormat.JPEG,80, stream);
				logoBytes = stream.toByteArray();
				logoBase64= Base64Encoder.encode(logoBytes);

				BitmapDrawable logoDrawable = new BitmapDrawable(getResources(), resizedBitmap);
				// The scaled logo is shown as the upload button's background as a preview.
				uploadButton.setBackgroundDrawable(logoDrawable);

			}
		}
	}

	/**
	 * Sends clicks to their actions by view id. The ids are separate ifs, so each click runs at
	 * most one action.
	 */
	@Override
	public void onClick(View v) {
		super.onClick(v);

		if (v.getId() == R.id.btnChosefile) {
			showImagePicker();
		}

		if (v.getId() == R.id.btnupload) {
			// No upload happens here; this only reports whether the picker has returned an image.
			if (logoUploaded == 1) {
				Toast.makeText(getActivity(), translate("Logo upload successfully"),
						Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(getActivity(),
						translate("Logo not upload successfully"),
						Toast.LENGTH_LONG).show();
			}

		}
		if (v.getId() == R.id.MerchantSighUp_I_agree_checkBox) {

			new IAgreeMerchant().show(getActivity().getSupportFragmentManager(),
					"agreeMerchant");

		}
		if (v.getId() == R.id.btnDone) {

			// The device ID is read only after validation passes, then the registration is
			// submitted.
			if (validateForm()) {
				try {
					telephonyManager = (TelephonyManager) getActivity()
							.getSystemService(Context.TELEPHONY_SERVICE);
					// getDeviceId needs phone-state permission; if it throws, the catch below
					// shows the failure toast.
					deviceId = telephonyManager.getDeviceId();
					submitRegistration();
				} catch (Exception e) {
					// No device id, or no business category loaded: nothing was sent.
					e.printStackTrace();
					Toast.makeText(getActivity(), translate("Registration could not be submitted"),
							Toast.LENGTH_SHORT).show();
				}
			}

		}

	}

	/**
	 * Display name of the picked logo file, set in onActivityResult and saved to preferences after
	 * a successful registration.
	 */
	String logoFileName = null;

	/**
	 * Posts the registration with a hash header input and, on success, stores the returned token
	 * and the logo, then navigates away. The progress dialog is the fragment's progressDialog
	 * field, shown in onPreExecute and dismissed in the response handler.
	 */
	public class RegisterMerchantTask extends AsyncTask<Object, Integer, String> {

		JSONObject payload = null;
		String responseText = null;
		String errorText = null;

		@Override
		protected void onPreExecute() {
			progressDialog = new ProgressDialog(
					getActivity());
			progressDialog.setMessage(translate("Please Wait...Registration In Progress"));
			progressDialog.setIndeterminate(true);
			// The dialog can't be cancelled, so the form stays blocked until the response is
			// handled.
			progressDialog.setCancelable(false);
			progressDialog.show();
		}

		@Override
		protected String doInBackground(Object... params) {
			String responseText;

			// params must be the payload and then the URL, in that order.
			JSONObject jsonObject = (JSONObject) params[0];
			String myUrl = (String) params[1];
			String input = null;

			try {
				// The hash input joins UserName, Mobile_Number and Business_Country_ID with a
				// fixed suffix, e.g. "shop01" + "491701234" + "49" + suffix. If a key is missing,
				// input stays null.
				input = jsonObject.getString("UserName")
						+ jsonObject.getString("Mobile_Number")
						+ jsonObject.getString("Business_Country_ID") + "ABCD";
			} catch (JSONException e1) {
				e1.printStackTrace();
			}

			JsonHttpRequest requester = new JsonHttpRequest(myUrl, jsonObject,
					getActivity(), NetworkUtils.computeHash(input));
			responseText = requester.post();
			return responseText;
		}

		@Override
		protected void onPostExecute(String result) {
			this.handleRegisterResponse(result);
		}

		/**
		 * Runs on the main thread. It always dismisses the dialog first, then either saves the
		 * session or shows the server's message. A response that fails to parse shows a generic
		 * failure toast.
		 */
		protected void handleRegisterResponse(String registerResponse) {
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			try {
				JSONObject jsonObj = null;
				jsonObj = new JSONObject(registerResponse);

				// Boolean.parseBoolean treats anything except "true" (ignoring case) as false, so
				// a HasError of "1" counts as success.
				boolean hasError = Boolean.parseBoolean(jsonObj
						.getString("HasError"));
				if (!hasError) {
					// On success, Msg carries the token that is saved under "token".
					String token = jsonObj.getString("Msg");
					preferences = getActivity().getApplicationContext()
							.getSharedPreferences("MyPrefs",
									Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = preferences.edit();
					editor.putString("token", token);
					editor.putString("businesslogo", logoBase64);
					editor.putString("businesslogoname", logoFileName);
					editor.putString("businessname", businessNameField.getText().toString());
					// commit writes synchronously, so the token and logo are stored before the
					// navigation below runs.
					editor.commit();
					((MainActivity) getActivity())
							.selectItem(-12);

				} else {
					String message = jsonObj.getString("Msg");
					Toast.makeText(getActivity(), message, Toast.LENGTH_LONG)
							.show();

				}
			} catch (Exception ex) {
				ex.printStackTrace();
				Toast.makeText(getActivity(), translate("Registration could not be completed"),
						Toast.LENGTH_LONG).show();
			}

		}

	}

	/**
	 * Fetches regions for a country. On success it replaces the region spinner's adapter and takes
	 * the dialling code from Msg. Errors and empty lists change nothing and show nothing.
	 */
	public class LoadStatesTask extends AsyncTask<Object, Integer, String> {

		JSONObject payload = null;
		String responseText = null;
		String errorText = null;

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected String doInBackground(Object... params) {
			String responseText;

			JSONObject jsonObject = (JSONObject) params[0];
			// params must be the payload and then the URL.
			String myUrl = (String) params[1];

			JsonHttpRequest requester = new JsonHttpRequest(myUrl, jsonObject,
					getActivity());
			responseText = requester.post();
			return responseText;
		}

		@Override
		protected void onPostExecute(String result) {
			this.handleStatesResponse(result);
		}

		protected void handleStatesResponse(String statesResponse) {

			try {
				JSONObject jsonObj = null;
				jsonObj = new JSONObject(statesResponse);
				String message = jsonObj.getString("Msg");

				boolean hasError = Boolean.parseBoolean(jsonObj
						.getString("HasError"));
				if (!hasError) {
					// EntityDictionary is a JSON array held as a string; only the Value string of
					// its first element is turned into States objects.
					String entityDictionaryListString = jsonObj
							.getString("EntityDictionary");
					JSONArray entityDictionaryJsonArray = new JSONArray(
							entityDictionaryListString);
					if (entityDictionaryJsonArray.length() > 0) {
						String value = entityDictionaryJsonArray
.getJSONObject(0)
								.getString("Value");

						List<States> categories = new ArrayList<States>();
						categories = States.ConvertJSONObjectToList(value);

						ArrayAdapter<Object> stateAdapter = new ArrayAdapter<Object>(
								getActivity().getBaseContext(),
								android.R.layout.simple_spinner_item,
								categories.toArray());
						stateAdapter
								.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
						// A new adapter replaces any previous country's regions.
						stateSpinner.setAdapter(stateAdapter);

						// the message of a states response carries the country's dialling code
						countryCode = jsonObj.getString("Msg");
						// The label shows the code in parentheses, e.g. "Business Mobile
						// Number(49)".
						mobileLabel.setText(translate("Business Mobile Number")
								+ "(" + countryCode + ")");

					}
				} else {
					jsonObj.getString("Msg");

				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}

		}

	}

	/**
	 * Fetches business categories. On success it attaches them to categorySpinner; on error or an
	 * empty list the spinner keeps its old adapter and selectedCategory stays as it was.
	 */
	public class LoadCategoriesTask extends AsyncTask<Object, Integer, String> {

		JSONObject payload = null;
		String responseText = null;
		String errorText = null;

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected String doInBackground(Object... params) {
			String responseText;
			// params must be the URL and then the payload.
			String myUrl = (String) params[0];
			JSONObject jsonObject = (JSONObject) params[1];
			JsonHttpRequest requester = new JsonHttpRequest(myUrl, jsonObject,
					getActivity());
			responseText = requester.post();
			return responseText;
		}

		@Override
		protected void onPostExecute(String result) {
			this.handleCategoriesResponse(result);
		}

		protected void handleCategoriesResponse(String searchResponse) {

			try {
				JSONObject jsonObj = null;
				jsonObj = new JSONObject(searchResponse);

				boolean hasError = Boolean.parseBoolean(jsonObj
						.getString("HasError"));
				if (!hasError) {
					String entityDictionaryListString = jsonObj
							.getString("EntityDictionary");
					JSONArray entityDictionaryJsonArray = new JSONArray(
							entityDictionaryListString);

					if (entityDictionaryJsonArray.length() > 0) {

						// The same EntityDictionary layout as the states response: the first
						// element's Value holds the list.
						String value = entityDictionaryJsonArray
.getJSONObject(0)
								.getString("Value");

						List<BusinessCategory> categories = new ArrayList<BusinessCategory>();
						categories = BusinessCategory
								.ConvertJSONObjectToList(value);

						ArrayAdapter<Object> businessCategoryAdapter = new ArrayAdapter<Object>(
								getActivity().getBaseContext(),
								android.R.layout.simple_spinner_item,
								categories.toArray());
						businessCategoryAdapter
								.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
						categorySpinner.setAdapter(businessCategoryAdapter);
					}
				} else {
					String message = jsonObj.getString("Msg");

				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}

		}

	}

	/**
	 * Initialises the Baidu SDK, binds the map and its click handling, loads translations, binds
	 * the views that setupFields needs, and then runs the GPS check, setupFields and setupSpinners
	 * in that order.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// The SDK has to be initialised before the child map fragment's BaiduMap is used below.
		SDKInitializer.initialize(getActivity().getApplicationContext());

		// Inflating with a null parent means the layout's root parameters are not applied against
		// the container.
		View rootView = inflater.inflate(R.layout.merchant_sign_up, null);
		setTouchNClick(rootView.findViewById(R.id.btnDone));

		// The map is a child fragment declared in the merchant_sign_up layout and found through
		// getChildFragmentManager.
		WorkaroundMapFragmentBaidu fragment = (WorkaroundMapFragmentBaidu) getChildFragmentManager()
				.findFragmentById(R.id.bmapViewchina);

		baiduMap = fragment.getBaiduMap();

		scrollView = (ScrollView) rootView.findViewById(R.id.scrollView);
		fragment.getView().setVisibility(View.VISIBLE);
		baiduMap.setMyLocationEnabled(true);
		// keep the scroll view from taking over touches meant for the map
		((WorkaroundMapFragmentBaidu) getChildFragmentManager()
				.findFragmentById(R.id.bmapViewchina))
				.setListener(new WorkaroundMapFragmentBaidu.TouchCallback() {
					@Override
					public void onTouched() {
						scrollView.requestDisallowInterceptTouchEvent(true);
					}
				});

		// placeMarker and updateLocation reuse this one MarkerOptions object.
		markerOptions = new MarkerOptions();

		// A tap sets the submitted point directly, with no geocoding, and draws its own marker;
		// the latitude, longitude and address fields stay unchanged.
		baiduMap.setOnMapClickListener(new OnMapClickListener() {
			@Override
			public void onMapClick(LatLng point) {
				baiduMap.clear();
				MarkerOptions tappedMarker = new MarkerOptions();
				tappedMarker.position(point);
				tappedMarker.icon(BitmapDescriptorFactory
						.fromResource(R.drawable.ic_map_marker));
				selectedLatitude = point.latitude;
				selectedLongitude = point.longitude;
				baiduMap.addOverlay(tappedMarker);

				mapStatus = new MapStatus.Builder().target(point).zoom(15)
						.build();
				baiduMap.animateMapStatus(MapStatusUpdateFactory
						.newMapStatus(mapStatus));
			}

			@Override
			public boolean onMapPoiClick(MapPoi arg0) {
				// Returning false leaves POI taps to the map's default handling.
				return false;
			}

		});
		baiduMap.setOnMapLoadedCallback(this);

		// Only the zoom is set here; centring waits for a location or a spinner selection.
		mapStatus = new MapStatus.Builder().zoom(15).build();

		baiduMap.animateMapStatus(MapStatusUpdateFactory
				.newMapStatus(mapStatus));
		baiduMap.setMyLocationEnabled(true);

		ImageView imageView = (ImageView) rootView
				.findViewById(R.id.current_loc);
		imageView.setVisibility(View.VISIBLE);


		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Looks up a fix again; once lastLocation is known, this re-centres on that same
				// fix.
				requestLocation(v);

			}
		});

		// This value is replaced at the end of the method, so the final path is Crop_img.jpg.
		imagePath = CROP_DIR + "/ocr.jpg";

		// load page and search translation;
		TranslationDAO translationDAO = new TranslationDAO(getActivity());
		// Translations are loaded here because the translate calls below and in setupFields read
		// pageTranslations.
		pageTranslations = translationDAO.getTranslationByPageId(getActivity()
				.getResources().getInteger(R.integer.MerchantForm));

		searchTranslations = translationDAO.getTranslationByPageId(getActivity()
				.getResources().getInteger(R.integer.MerchantSearch));

		fileNameView = (TextView) rootView.findViewById(R.id.txtFileChoose);
		fileNameView.setText(translate("No file choose"));

		// mobileField, dontHaveSponsorCheckBox and emailField must be bound before setupFields,
		// which adds listeners to them or fills them in.
		mobileField = (EditText) rootView.findViewById(R.id.txtBusinessMobile);

		businessNumberField = (EditText) rootView
				.findViewById(R.id.txtBusinessNubmer);
		userNameField = (EditText) rootView.findViewById(R.id.txtUserName);
		userNameField.setImeOptions(EditorInfo.IME_ACTION_NEXT);
		dontHaveSponsorCheckBox = (CheckBox) rootView
				.findViewById(R.id.dont_have_sponsor_click_here_);
		dontHaveSponsorCheckBox.setText(translate("Don\u2019t have a sponsor"));

		uploadButton = (ImageButton) rootView.findViewById(R.id.btnupload);
		chooseFileButton = (Button) rootView.findViewById(R.id.btnChosefile);
		chooseFileButton.setText(translate("Choose file"));
		setTouchNClick(rootView.findViewById(R.id.btnupload));
		setTouchNClick(rootView.findViewById(R.id.btnChosefile));

		emailField = (EditText) rootView.findViewById(R.id.txtBusinessEmail);

		// The GPS prompt comes first, then setupFields, then setupSpinners, whose listeners use
		// the views that setupFields binds.
		checkGpsEnabled();
		setupFields(rootView);
		setupSpinners(rootView);

		imagePath = CROP_DIR + "/Crop_img.jpg";
		return rootView;
	}



	@Override
	public void onMapLoaded() {
	}

	/**
	 * Updates from the registration made in requestLocation arrive here and are not applied.
	 */
	@Override
	public void onLocationChanged(Location arg0) {

	}

	@Override
	public void onProviderDisabled(String provider) {

	}

	@Override
	public void onProviderEnabled(String provider) {

	}

	/**
	 * Each resume tries again to find a device fix and move the marker there.
	 */
	@Override
	public void onResume() {
		super.onResume();

		requestLocation(null);
	}

	/**
	 * This unregisters the fragment itself, which requestLocation registered with
	 * requestLocationUpdates.
	 */
	@Override
	public void onPause() {
		// onResume registers again while no location is known.
		((LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE))
				.removeUpdates(this);
		super.onPause();
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {

	}

}
