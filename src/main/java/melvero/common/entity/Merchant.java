/*
 * Holds one merchant's business, contact, location and social-link data, and carries the SQLite
 * DDL and queries for the tMerchant table. Three readers fill it from sources with different key
 * sets: a cursor over SELECT_ALL_Merchant_QUERY read by column index, a single JSON object, and a
 * JSON array whose elements use another naming. Several accessors share one field: Email and
 * MobileNumber each have two setters and two getters, and GEOAddressLine is read by two methods
 * and by toString. Latitude and Longitude are stored as TEXT in the table and parsed to double
 * when read.
 */
package melvero.common.entity;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Merchant {
	
	public static String TABLE_NAME = "tMerchant";
	
	public static String FIELD_MERCHANT_ID = "MerchantId";
	public static String FIELD_BUSINESS_NAME = "BusinessName";
	public static String FIELD_BUSINESS_DESCRIPTION = "BusinessDescription";
	public static String FIELD_MOBILE_NUMBER = "MobileNumber";
	public static String FIELD_EMAIL = "Email";
	public static String FIELD_BUSINESS_KEYWORDS = "Keywords";
	public static String FIELD_PICTURE_URL = "PictureURL";
	public static String FIELD_BUSINESSCATEGORY_NAME = "BusinessCategoryName";
	public static String FIELD_VERSIONNUMBER = "VersionNumber";
	public static String FIELD_LATITUDE = "Latitude";
	public static String FIELD_LONGITUDE = "Longitude";
	public static String FIELD_LOCATION = "Location";
	public static String FIELD_CITYNAME = "CityName";
	public static String FIELD_COUNTRYNAME = "CountryName";
	public static String FIELD_ADDRESSLINE = "AddressLine";
	public static String FIELD_FACEBOOK = "facebook";
	public static String FIELD_TWITTER = "twitter";
	public static String FIELD_LINKEDIN = "linkedin";
	

	/**
	 * Latitude and Longitude are TEXT columns, so their values come back as strings and must be
	 * parsed on read.
	 */
	public static String CREATE_TABLE = "CREATE TABLE " +TABLE_NAME+ "(" +
			FIELD_MERCHANT_ID + " INTEGER," +
			FIELD_BUSINESS_NAME + " TEXT," + 
	        FIELD_BUSINESSCATEGORY_NAME + " TEXT," +
			FIELD_BUSINESS_DESCRIPTION + " TEXT," +
			FIELD_PICTURE_URL + " TEXT," +
			FIELD_LATITUDE + " TEXT," +
			FIELD_LONGITUDE + " TEXT," +
			FIELD_LOCATION + " TEXT," +
			FIELD_CITYNAME + " TEXT," +
			FIELD_COUNTRYNAME + " TEXT," +
			FIELD_ADDRESSLINE + " TEXT," +
			FIELD_MOBILE_NUMBER + " TEXT," +
			FIELD_EMAIL + " TEXT," +
			FIELD_FACEBOOK + " TEXT," +
			FIELD_TWITTER + " TEXT," +
			FIELD_LINKEDIN + " TEXT," +
			FIELD_VERSIONNUMBER + " INTEGER);";

	public static String DROP_TABLE = "DROP TABLE IF EXISTS " +TABLE_NAME;
	
	/**
	 * The listed order is the index order ConvertCursorToEntity2 reads, from MerchantId at 0 to
	 * VersionNumber at 16. Adding or moving a column here needs the same change there, or later
	 * values land in the wrong setter.
	 */
	public static String SELECT_ALL_Merchant_QUERY = "SELECT " +
			FIELD_MERCHANT_ID + "," +
			FIELD_BUSINESS_NAME + "," +
			FIELD_BUSINESSCATEGORY_NAME + "," +
			FIELD_BUSINESS_DESCRIPTION + "," +
			FIELD_PICTURE_URL + "," +
			FIELD_LATITUDE + "," +
			FIELD_LONGITUDE + "," +
			FIELD_LOCATION + "," +
			FIELD_CITYNAME + "," +
			FIELD_COUNTRYNAME + "," +
			FIELD_ADDRESSLINE+ "," +
			FIELD_MOBILE_NUMBER + "," +
			FIELD_EMAIL + "," +
			FIELD_FACEBOOK + "," +
			FIELD_TWITTER + "," +
			FIELD_LINKEDIN + "," +
			FIELD_VERSIONNUMBER + " FROM " +TABLE_NAME;
	
	
	
	
	public static String SELECT_VERSION_NUMBER_QUERY  ="SELECT " + FIELD_VERSIONNUMBER + " FROM "+
														TABLE_NAME;
	
	/**
	 * CustomerId, BusinessCategoryId, CountryID and StateID are set only by
	 * ConvertJSONObjectToEntity. The cursor and array readers leave them at 0.
	 */
	long MerchantId, CustomerId, BusinessCategoryId,CountryID, StateID;
	String BusinessName, Email,Keywords, BusinessDescription, MobileNumber, PictureURL, BusinessCategoryName,
	               CountryName, CityName, ContactPerson,GEOAddressLine, Location, FacebookURL,TwitterURL, LinkedInURL ;
	/**
	 * language and CurrencyID are likewise filled only from the single JSON object.
	 */
	int VersionNumber, language, CurrencyID;
	double Latitude, Longitude; 
	String pic_url;
	
	
	
	
	
	

	public Merchant() {
		super();
		
	}


	/**
	 * The id is parsed as int and then widened, so a stored id above 2147483647 throws
	 * NumberFormatException here, while the JSON readers accept a long. Null or non-numeric text
	 * in the latitude, longitude or version column also throws, because this path has no fallback
	 * like setCoordinates. The AddressLine column at index 10 goes into GEOAddressLine.
	 */
	public static Merchant ConvertCursorToEntity2(Cursor c){
		
		Merchant merchant = new Merchant();
		merchant.setMerchantId(Integer.parseInt(c.getString(0)));
		merchant.setBusinessName(c.getString(1));
		merchant.setBusinessCategoryName(c.getString(2));
		merchant.setBusinessDescription(c.getString(3));
		merchant.setPictureURL(c.getString(4));
		merchant.setLatitude(Double.parseDouble(c.getString(5)));
		merchant.setLongitude(Double.parseDouble(c.getString(6)));
		merchant.setLocation(c.getString(7));
		merchant.setCityName(c.getString(8));
		merchant.setCountryName(c.getString(9));
		merchant.setGEOAddressLine(c.getString(10));
		merchant.setMobileNumber(c.getString(11));
		merchant.setEmail(c.getString(12));
		merchant.setFacebookURL(c.getString(13));
		merchant.setTwitterURL(c.getString(14));
		merchant.setLinkedinURL(c.getString(15));
		merchant.setVersionNumber(Integer.parseInt(c.getString(16)));
		
		
		return merchant;
		
	}
	
	
	
	/**
	 * Expects one object with keys such as "MerchantId", "Email" and "GEOAddressLine", and never
	 * returns null. A missing key or malformed text is caught, and the merchant keeps whatever was
	 * set before the failing key. For example, if "Language" is absent, every field up to
	 * GEOAddressLine is filled, while Language, CountryID, StateID, the social URLs and CurrencyID
	 * keep their defaults. A non-numeric MerchantId, CustomerId or BusinessCategoryId throws
	 * NumberFormatException out of the method. VersionNumber, Location and BusinessCategoryName
	 * are not read on this path.
	 */
	public static Merchant ConvertJSONObjectToEntity(String jsonstring){
		

		Merchant merchant = new Merchant();
		try {
			

			JSONObject json = new JSONObject(jsonstring);
		
				merchant.setMerchantId(Long.parseLong(json.getString("MerchantId")));
				merchant.setCustomerId(Long.parseLong(json.getString("CustomerId")));	
				merchant.setBusinessName(json.getString("BusinessName"));
				// The "Email" value goes into the Email field through setContactEmail, the same
				// field setEmail writes.
				merchant.setContactEmail(json.getString("Email"));
				merchant.setBusinessCategoryId(Long.parseLong(json.getString("BusinessCategoryId")));
				merchant.setBusinessDescription(json.getString("BusinessDescription"));
				merchant.setPictureURL(json.getString("PictureURL"));
				merchant.setMobileNumber(json.getString("MobileNumber"));
				merchant.setCountryName(json.getString("CountryName"));
				
				// Coordinates arrive as strings and go through setCoordinates, so non-numeric text
				// becomes (0, 0) instead of throwing.
				merchant.setCoordinates(json.getString("Latitude"), json.getString("Longitude"));
				
				merchant.setCityName(json.getString("CityName"));
				merchant.setGEOAddressLine(json.getString("GEOAddressLine"));
				merchant.setLanguage(json.getInt("Language"));
				merchant.setCountryID(json.getInt("CountryID"));
				merchant.setStateID(json.getInt("StateID"));
				merchant.setFacebookURL(json.getString("FacebookURL"));
				merchant.setTwitterURL(json.getString("TwitterURL"));
				merchant.setLinkedinURL(json.getString("LinkedInURL"));
				merchant.setCurrencyID(json.getInt("CurrencyID"));
			
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return merchant;
	}
	
	/**
	 * Both values are parsed together, so one non-numeric value discards the other too and the
	 * pair becomes (0, 0). "NaN" and "Infinity" parse and pass through unchanged.
	 */
	private void setCoordinates(String latstring, String longstring){
		try {
			setLatitude(Double.parseDouble(latstring));
			setLongitude(Double.parseDouble(longstring));
		} catch (NumberFormatException e) {
			setLatitude(0.00);
			setLongitude(0.00);
		}
	}
	
	/**
	 * Uses the array key set, such as "Merchant_ID", "EmailAddress" and "AddressLine". An element
	 * that lacks a key is left out and the rest are kept. A non-numeric Merchant_ID throws out of
	 * the method.
	 */
	public static List<Merchant> ConvertJSONObjectToList2(String jsonstring){
		List<Merchant> returnlist = new ArrayList<Merchant>();
		JSONArray jsonArray = null;

		try {
			jsonArray = new JSONArray(jsonstring);
			
			int count = jsonArray.length();

			for (int i = 0; i < count; i++) {
				// This call sits outside the per-element try, so a non-object element is handled
				// by the outer catch rather than skipped.
				JSONObject json1 = jsonArray.getJSONObject(i);
				Merchant merchant = new Merchant();
				
				try {
					merchant.setMerchantId(Long.parseLong(json1.getString("Merchant_ID")));	
					merchant.setBusinessName(json1.getString("Business_Name"));
					merchant.setBusinessCategoryName(json1.getString("BusinessCategory_Name"));
					merchant.setBusinessDescription(json1.getString("Business_Description"));
					merchant.setPictureURL(json1.getString("Picture_URL"));
					merchant.setMobileNumber(json1.getString("MobileNo"));
					merchant.setEmail(json1.getString("EmailAddress"));
					merchant.setCountryName(json1.getString("CountryName"));
					merchant.setLocation(json1.getString("Location"));
				
					merchant.setCoordinates(json1.getString("Latitude"), json1.getString("Longitude"));
				
					merchant.setCityName(json1.getString("CityName"));
					merchant.setGEOAddressLine(json1.getString("AddressLine"));
					merchant.setFacebookURL(json1.getString("FacebookURL"));
					merchant.setTwitterURL(json1.getString("TwitterURL"));
					merchant.setLinkedinURL(json1.getString("LinkedInURL"));
					merchant.setVersionNumber(json1.getInt("VersionNumber"));
				
				} catch (JSONException e) {
					// A merchant that lacks a key is skipped; the ones after it are still read.
					e.printStackTrace();
					continue;
				}
				returnlist.add(merchant);

			}
		} catch (JSONException e) {
			// Reached for malformed array text, which gives an empty list, or for a non-object
			// element, which ends the loop and returns the merchants collected before it.
			e.printStackTrace();
		}

		return returnlist;
	}

	

	/**
	 * Returns the same field as getGEOAddressLine, which is also the value toString prints.
	 */
	public String GEOAddressLine() {
		return GEOAddressLine;
	}

	public long getBusinessCategoryId() {
		return BusinessCategoryId;
	}
	
	public String getBusinessCategoryName() {
		return BusinessCategoryName;
	}

	public String getBusinessDescription() {
		return BusinessDescription;
	}

	public String getBusinessName() {
		return BusinessName;
	}

	/**
	 * Reads MobileNumber, the same field getMobileNumber returns and both setBusinessNumber and
	 * setMobileNumber write.
	 */
	public String getBusinessNumber() {
		return MobileNumber;
	}

	public String getCityName() {
		return CityName;
	}

	/**
	 * Shares the Email field with getEmail and with both email setters.
	 */
	public String getContactEmail() {
		return Email;
	}

	public String getContactPerson() {
		return ContactPerson;
	}

	public String getCountryName() {
		return CountryName;
	}

	public int getCurrencyID() {
		return CurrencyID;
	}

	public String getEmail() {
		return Email;
	}

	

	public String getFacebookURL() {
		return FacebookURL;
	}

	public String getGEOAddressLine() {
		return GEOAddressLine;
	}

	public String getKeywords() {
		return Keywords;
	}

	public int getLanguage() {
		return language;
	}

	

	public double getLatitude() {
		return Latitude;
	}

	public String getLinkedinURL() {
		return LinkedInURL;
	}

	public String getLocation() {
		return Location;
	}

	public double getLongitude() {
		return Longitude;
	}

	

	public long getMerchantId() {
		return MerchantId;
	}

	public String getMobileNumber() {
		return MobileNumber;
	}

	public String getPictureURL() {
		return PictureURL;
	}
	
	

	public long getStateID() {
		return StateID;
	}

	public String getTwitterURL() {
		return TwitterURL;
	}

	

	public int getVersionNumber() {
		return VersionNumber;
	}

	

	public void setBusinessCategoryId(long businessCatId) {
		this.BusinessCategoryId = businessCatId;
	}
	
	public void setBusinessCategoryName(String businessCatName) {
		BusinessCategoryName = businessCatName;
	}

	public void setBusinessDescription(String businessDescription) {
		BusinessDescription = businessDescription;
	}

	public void setBusinessName(String businessName) {
		BusinessName = businessName;
	}

	public void setBusinessNumber(String businessNumber) {
		MobileNumber = businessNumber;
	}

	public void setCityName(String cityName) {
		CityName = cityName;
	}

	public void setContactEmail(String contactEmail) {
		Email = contactEmail;
	}

	public void setCountryID(long countryid) {
		CountryID = countryid;
	}



	public void setCountryName(String countryName) {
		CountryName = countryName;
	}

	public void setCurrencyID(int currencyID) {
		CurrencyID = currencyID;
	}

	public void setCustomerId(long customerId) {
		CustomerId = customerId;
	}



	public void setEmail(String email) {
		Email = email;
	}

	

	public void setFacebookURL(String facebookURL) {
		FacebookURL = facebookURL;
	}



	public void setGEOAddressLine(String gEOAddressLine) {
		GEOAddressLine = gEOAddressLine;
	}

	

	public void setLanguage(int lang) {
		this.language = lang;
	}



	public void setLatitude(double latitude) {
		try {
			Latitude = latitude;
		} catch (Exception e) {
			
			e.printStackTrace();
			Latitude = 0.00;
		}
	}

	public void setLinkedinURL(String linkedinURL) {
		LinkedInURL = linkedinURL;
	}

	public void setLocation(String location) {
		Location = location;
	}

	public void setLongitude(double longitude) {
		try {
			Longitude = longitude;
		} catch (Exception e) {
			e.printStackTrace();
			Longitude = 0.00;
		}
	}

	public void setMerchantId(long merchantId) {
		MerchantId = merchantId;
	}

	public void setMobileNumber(String mobileNumber) {
		MobileNumber = mobileNumber;
	}

	public void setPictureURL(String pictureURL) {
		PictureURL = pictureURL;
	}
	
	
	
	/**
	 * Writes pic_url only; getPictureURL keeps returning PictureURL, which is a separate field.
	 */
	public void setPicture_url(String pic_url) {
		this.pic_url = pic_url;
	}



	public void setStateID(long stateid) {
		StateID = stateid;
	}

	

	public void setTwitterURL(String twitterURL) {
		TwitterURL = twitterURL;
	}

	
	
	

	public void setVersionNumber(int versionNumber) {
		VersionNumber = versionNumber;
	}
	
	
	


	/**
	 * Prints the address line, which is null on a new Merchant until a reader or setGEOAddressLine
	 * fills it.
	 */
	@Override
	public String toString() {
		return GEOAddressLine;
	}

	
	
	
	
}
