/*
 * Keeps a local SQLite copy of merchant records and searches it. The two bulk insert methods first
 * delete each incoming merchant by id, each delete on its own connection. They then insert all
 * rows in one transaction on a fresh connection, so an incoming merchant replaces any stored row
 * with the same id. The query methods call getVersionNumber first and discard its result, then
 * open a connection, run a SELECT and map each row with Merchant.ConvertCursorToEntity2. Every
 * method builds a new DatabaseUtil, stores it and the open database in the shared fields, and
 * closes it in finally.
 */
package melvero.dataaccess.implementation;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import melvero.common.entity.Merchant;
import melvero.dataaccess.helper.DatabaseUtil;

public class MerchantDAO {

	/**
	 * Each method assigns this before using it, so its value is only meaningful inside the method
	 * that last set it.
	 */
	private SQLiteDatabase db;
	Context context;

	/**
	 * The finally blocks close whichever helper this field holds at that moment. This is why
	 * nested calls such as deleteMerchantById or getVersionNumber finish before the caller creates
	 * and stores its own helper.
	 */
	DatabaseUtil dbUtil;

	public MerchantDAO(Context context) {
		this.context = context;
	}

	/**
	 * An empty list deletes nothing, commits an empty transaction and returns true.
	 */
	public Boolean addAllMerchant(List<Merchant> listMerchant) {
		int x = 0;
		Boolean blnReturn = false;
		try {
			// Deleting by id first turns the inserts below into replacements. A failed delete is
			// only logged and returns false, which is ignored here.
			for (Merchant mr : listMerchant) {
				deleteMerchantById(mr.getMerchantId());
			}
			dbUtil = new DatabaseUtil(context);
			db = dbUtil.openConnection();

			db.setMaxSqlCacheSize(1);
			ContentValues values = new ContentValues();
			System.out.print("insertion time count" + listMerchant.size());
			// All inserts run in one transaction, committed by setTransactionSuccessful followed
			// by endTransaction. db.insert returns -1 instead of throwing when a row fails, so
			// such a row is skipped and the rest still commit.
			db.beginTransaction();

			// Every key is put again on each pass over the reused ContentValues. This variant
			// writes keywords and leaves the address line, phone, email and social link columns
			// out of the insert.
			for (x = 0; x < listMerchant.size(); x++) {
				Merchant merchant = listMerchant.get(x);
				values.put(Merchant.FIELD_MERCHANT_ID, merchant.getMerchantId());
				values.put(Merchant.FIELD_BUSINESS_NAME,
						merchant.getBusinessName());
				values.put(Merchant.FIELD_BUSINESS_DESCRIPTION,
						merchant.getBusinessDescription());
				values.put(Merchant.FIELD_BUSINESS_KEYWORDS,
						merchant.getKeywords());
				values.put(Merchant.FIELD_PICTURE_URL,
						merchant.getPictureURL());
				values.put(Merchant.FIELD_BUSINESSCATEGORY_NAME,
						merchant.getBusinessCategoryName());
				values.put(Merchant.FIELD_LATITUDE, merchant.getLatitude());
				values.put(Merchant.FIELD_LONGITUDE, merchant.getLongitude());
				values.put(Merchant.FIELD_LOCATION, merchant.getLocation());
				values.put(Merchant.FIELD_CITYNAME, merchant.getCityName());
				values.put(Merchant.FIELD_COUNTRYNAME,
						merchant.getCountryName());
				values.put(Merchant.FIELD_VERSIONNUMBER,
						merchant.getVersionNumber());
				db.insert(Merchant.TABLE_NAME, null, values);
			}
			db.setTransactionSuccessful();
			db.endTransaction();
			blnReturn = true;
		} catch (SQLException e) {
			Log.e("DB Exception", e.toString());
		} finally {
			dbUtil.closeConnection();
		}
		return blnReturn;
	}
	
	/**
	 * Same delete-then-insert flow as addAllMerchant, but it writes the address line, mobile
	 * number, email and the three social links, and leaves out keywords.
	 */
	public Boolean addAllMerchant2(List<Merchant> listMerchant) {
		int x = 0;
		Boolean blnReturn = false;
		try {
			for (Merchant mr : listMerchant) {
				deleteMerchantById(mr.getMerchantId());
			}
			dbUtil = new DatabaseUtil(context);
			db = dbUtil.openConnection();

			db.setMaxSqlCacheSize(1);
			ContentValues values = new ContentValues();
			System.out.print("insertion time count" + listMerchant.size());
			db.beginTransaction();

			for (x = 0; x < listMerchant.size(); x++) {
				Merchant merchant = listMerchant.get(x);
				values.put(Merchant.FIELD_MERCHANT_ID, merchant.getMerchantId());
				values.put(Merchant.FIELD_BUSINESS_NAME,
						merchant.getBusinessName());
				values.put(Merchant.FIELD_BUSINESSCATEGORY_NAME,
						merchant.getBusinessCategoryName());
				values.put(Merchant.FIELD_BUSINESS_DESCRIPTION,
						merchant.getBusinessDescription());
				values.put(Merchant.FIELD_PICTURE_URL,
						merchant.getPictureURL());
				values.put(Merchant.FIELD_LATITUDE, merchant.getLatitude());
				values.put(Merchant.FIELD_LONGITUDE, merchant.getLongitude());
				values.put(Merchant.FIELD_LOCATION, merchant.getLocation());
				values.put(Merchant.FIELD_CITYNAME, merchant.getCityName());
				values.put(Merchant.FIELD_COUNTRYNAME,
						merchant.getCountryName());
				values.put(Merchant.FIELD_ADDRESSLINE,
						merchant.getGEOAddressLine());
				values.put(Merchant.FIELD_MOBILE_NUMBER,
						merchant.getMobileNumber());
				values.put(Merchant.FIELD_EMAIL,
						merchant.getEmail());
				values.put(Merchant.FIELD_FACEBOOK,
						merchant.getFacebookURL());
				values.put(Merchant.FIELD_TWITTER,
						merchant.getTwitterURL());
				values.put(Merchant.FIELD_LINKEDIN,
						merchant.getLinkedinURL());
				values.put(Merchant.FIELD_VERSIONNUMBER,
						merchant.getVersionNumber());
				db.insert(Merchant.TABLE_NAME, null, values);
			}
			db.setTransactionSuccessful();
			db.endTransaction();
			blnReturn = true;
		} catch (SQLException e) {
			Log.e("DB Exception", e.toString());
		} finally {
			dbUtil.closeConnection();
		}
		return blnReturn;
	}

	public Boolean deleteMerchant() {
		Boolean blnReturn = false;
		try {
			dbUtil = new DatabaseUtil(context);
			db = dbUtil.openConnection();
			// A null where clause matches every row, so the whole merchant table is cleared.
			db.delete(Merchant.TABLE_NAME, null, null);
			blnReturn = true;
		} catch (Exception e) {
			Log.e("DB Exception", e.toString());
		} finally {
			dbUtil.closeConnection();
		}
		return blnReturn;
	}
	
	public Boolean deleteMerchantById(long merchantId) {
		Boolean blnReturn = false;
		try {
			dbUtil = new DatabaseUtil(context);
			db = dbUtil.openConnection();
			// The id is a long, so concatenating it into the where clause needs no quoting. The
			// count of deleted rows is ignored, so true is returned even when no row matched.
			db.delete(Merchant.TABLE_NAME, Merchant.FIELD_MERCHANT_ID+"="+merchantId, null);
			blnReturn = true;
		} catch (Exception e) {
			Log.e("DB Exception", e.toString());
		} finally {
			dbUtil.closeConnection();
		}
		return blnReturn;
	}

	public List<Merchant> getAllMerchants() {
		// getVersionNumber's result is not used here. The connection is opened on the helper that
		// the finally block closes.
		getVersionNumber();
		// These two lines sit outside the try, so an exception while opening reaches the caller
		// instead of being logged.
		dbUtil = new DatabaseUtil(context);
		db = dbUtil.openConnection();
		Cursor cur;
		Merchant merchant = null;
		List<Merchant> listMerchant = new ArrayList<Merchant>();

		try {

			db = dbUtil.openConnection();
			cur = db.rawQuery(Merchant.SELECT_ALL_Merchant_QUERY, null);
			System.out.print("All Query ::::"+Merchant.SELECT_ALL_Merchant_QUERY);
			// A null or empty cursor skips the loop, and the method returns an empty list.
			if (cur != null && cur.moveToFirst() && cur.getCount() >= 1) {
				do {
					merchant = Merchant.ConvertCursorToEntity2(cur);
					listMerchant.add(merchant);
				} while (cur.moveToNext());
			}
			cur.close();
		} catch (SQLException e) {
			Log.e("DB Exception", e.toString());
		} finally {
			dbUtil.closeConnection();
		}
		return listMerchant;
	}
	

	public List<Merchant> getAllMerchantsBy(String businessName,
			String businessCategory, String location, String email) {
		getVersionNumber();
		dbUtil = new DatabaseUtil(context);
		db = dbUtil.openConnection();
		Cursor cur;
		Merchant merchant = null;
		List<Merchant> listMerchant = new ArrayList<Merchant>();
		try {
			// WHERE 1=1 lets every optional filter start with AND, whether or not an earlier
			// filter was added.
			String strSql = "SELECT MerchantId ,BusinessName ,BusinessCategoryName ,BusinessDescription, PictureURL ,Latitude ,Longitude,Location ,CityName ,CountryName ,AddressLine ,MobileNumber ,Email ,facebook ,twitter ,linkedin, VersionNumber FROM tMerchant WHERE 1=1";
			// Each filter is added only for a non-null, non-empty value. The != "" test compares
			// references, so length() > 0 does the real emptiness check. Trimming happens only
			// after that check, so a value of spaces adds a like '%%' filter, which matches any
			// non-null value.
			try {
				// single quotes in the search terms are doubled so they stay inside the SQL literals
				if (businessName != "" && businessName != null
						&& businessName.length() > 0)
					strSql += " AND BusinessName like'%" + businessName.trim().replace("'", "''")
							+ "%'";
				// For example, businessCategory "Food" appends AND BusinessCategoryName like
				// '%Food%'. This is a contains match, and SQLite's LIKE treats it
				// case-insensitively for ASCII letters.
				if (businessCategory != "" && businessCategory != null
						&& businessCategory.length() > 0)
					strSql += " AND BusinessCategoryName  like '%"
							+ businessCategory.trim().replace("'", "''") + "%'";
				// A location term matches if any of the four place columns contains it. The
				// parentheses keep the ORs from loosening the other AND filters.
				if (location != "" && location != null && location.length() > 0) {
					String loc = location.trim().replace("'", "''");
					strSql += " AND (CountryName like '%" + loc
							+ "%' OR Location like '%" + loc
							+ "%' OR AddressLine like '%" + loc
							+ "%' OR CityName like '%" + loc + "%')";
				}
				if (email != "" && email != null && email.length() > 0)
					strSql += " AND Email like '%" + email.trim().replace("'", "''") + "%' ";
				strSql += " ORDER BY BusinessName ASC";
			} catch (Exception ex) {
				Log.e("--SEARCH QUERY", strSql);
				ex.printStackTrace();
			}
			cur = db.rawQuery(strSql, null);
			if (cur != null && cur.moveToFirst()) {
				do {
					merchant = Merchant.ConvertCursorToEntity2(cur);
					listMerchant.add(merchant);
				} while (cur.moveToNext());
			}
			cur.close();

		} catch (SQLException e) {
			Log.e("DB Exception", e.toString());
		} finally {
			dbUtil.closeConnection();
		}
		return listMerchant;
	}
	
	public List<Merchant> getMerchantForMap(String businessCategory,
			String value, String table, String emailnumber) {
		getVersionNumber();
		dbUtil = new DatabaseUtil(context);
		db = dbUtil.openConnection();
		Cursor cur;
		Merchant merchant = null;
		List<Merchant> listMerchant = new ArrayList<Merchant>();
		try {
			// businessCategory is matched against the BusinessName column with a contains pattern,
			// the same way getAllMerchantsBy matches businessName.
			String strSql = "SELECT MerchantId ,BusinessName ,BusinessCategoryName ,BusinessDescription, PictureURL ,Latitude ,Longitude,Location ,CityName ,CountryName ,AddressLine ,MobileNumber ,Email ,facebook ,twitter ,linkedin, VersionNumber FROM tMerchant WHERE 1=1";
			try {
				// single quotes in the search terms are doubled so they stay inside the SQL literals
				if (businessCategory != "" && businessCategory != null
						&& businessCategory.length() > 0)
					strSql += " AND BusinessName like'%" + businessCategory.trim().replace("'", "''")
							+ "%'";
				
				// The email term has no % wildcards, so it must match the whole Email value. The
				// only exceptions are ASCII case and any % or _ typed inside the term itself.
				if (emailnumber != "" && emailnumber != null && emailnumber.length() > 0)
					strSql += " AND Email like '" + emailnumber.trim().replace("'", "''") + "' ";
				strSql += " ORDER BY BusinessName ASC";
			} catch (Exception ex) {
				Log.e("--SEARCH QUERY", strSql);
				ex.printStackTrace();
			}
			System.out.print("Queryyyyyyyyyyyyyyy"+strSql);
			cur = db.rawQuery(strSql, null);
			if (cur != null && cur.moveToFirst()) {
				do {
					merchant = Merchant.ConvertCursorToEntity2(cur);
					listMerchant.add(merchant);
				} while (cur.moveToNext());
			}
			cur.close();

		} catch (SQLException e) {
			Log.e("DB Exception", e.toString());
		} finally {
			dbUtil.closeConnection();
		}
		return listMerchant;
	}
	
	
		
	/**
	 * Reads the first column of the first row of the version query as an int. It returns 0 when
	 * there is no row or when anything fails, including a value that Integer.parseInt rejects.
	 */
	public int getVersionNumber() {
		Cursor cursor;
		int Version = 0;
		
		try{
		dbUtil = new DatabaseUtil(context);
		db = dbUtil.openConnection();
		cursor = db.rawQuery(Merchant.SELECT_VERSION_NUMBER_QUERY, null);
		if (cursor.moveToFirst())
			Version = Integer.parseInt(cursor.getString(0));
		cursor.close();
		}
		catch(Exception ex)
	  	{
	  		Log.e("DB Exception",ex.toString());
	  	}
		finally
		{
			dbUtil.closeConnection();
		}
		return Version;
	}
	
}
