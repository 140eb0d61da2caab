/*
 * Stores and reads language rows in a local SQLite table through a DatabaseUtil helper. Each
 * public method builds its own helper, opens a connection, keeps both in the shared db and dbUtil
 * fields, and closes the helper in its finally block, so every call overwrites those fields.
 * addAllLanguages replaces the whole table by calling deleteLanguages first, and the read methods
 * log and swallow failures, returning an empty list or an empty entity.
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

import melvero.common.entity.Languages;
import melvero.dataaccess.helper.DatabaseUtil;

public class LanguageDAO {

	private SQLiteDatabase db;
	Context context;

	DatabaseUtil dbUtil;

	public LanguageDAO(Context context) {
		this.context = context;
	}

	public Boolean addAllLanguages(List<Languages> listLanguages) {
		Boolean blnReturn = false;
		Languages objLanguages;
		try {
			// The table is emptied through a separate connection before any insert. If a later
			// insert fails, the rows already written stay and the older rows are gone. With an
			// empty list the table is simply cleared and true is returned.
			deleteLanguages();
			dbUtil = new DatabaseUtil(context);
			db = dbUtil.openConnection();
			
			// One ContentValues is reused for every row, and each pass puts all six keys again, so
			// no value carries over from the previous language.
			ContentValues values = new ContentValues();

			int x = 0;

			for (x = 0; x < listLanguages.size(); x++) {
				objLanguages = listLanguages.get(x);
				values.put(Languages.FIELD_L_ID, objLanguages.getL_id());
				values.put(Languages.FIELD_L_LANGUAGE,
						objLanguages.getL_language());
				values.put(Languages.FIELD_L_LANGUAGE2,
						objLanguages.getL_language2());
				values.put(Languages.FIELD_COUNTRY_ID,
						objLanguages.getCountry_id());
				values.put(Languages.FIELD_ACTIVE, objLanguages.getActive());
				values.put(Languages.FIELD_SORT, objLanguages.getSort());
				// insert reports failure as -1 rather than throwing, so it is turned into an
				// SQLException to reach the catch and make the method return false. There is no
				// transaction, so earlier rows remain.
				if (db.insert(Languages.TABLE_NAME, null, values) == -1)
					throw new SQLException("language " + objLanguages.getL_id() + " was not stored");
			}
			blnReturn = true;
		} catch (SQLException e) {
			Log.e("DB Exception", e.toString());
		} finally {
			dbUtil.closeConnection();
		}
		return blnReturn;
	}

	public Boolean deleteLanguages() {
		Boolean blnReturn = false;
		try {
			dbUtil = new DatabaseUtil(context);
			db = dbUtil.openConnection();
			db.delete(Languages.TABLE_NAME, null, null);
			blnReturn = true;
		} catch (Exception e) {
			Log.e("DB Exception", e.toString());
		} finally {
			dbUtil.closeConnection();
		}
		return blnReturn;
	}

	public List<Languages> getAllLanguages() {
		Cursor cur;
		Languages objLanguages = null;
		List<Languages> listLanguages = new ArrayList<Languages>();
		try {
			dbUtil = new DatabaseUtil(context);
			db = dbUtil.openConnection();
			cur = db.rawQuery(Languages.SELECT_ALL_LANGUAGE_QUERY, null);
			// moveToFirst is false on an empty result, which leaves the list empty. Otherwise rows
			// are mapped in the order the query returns them.
			if (cur.moveToFirst()) {
				do {
					objLanguages = Languages.ConvertCursorToEntity(cur);
					listLanguages.add(objLanguages);
				} while (cur.moveToNext());
			}
			cur.close();
		} catch (SQLException e) {
			Log.e("DB Exception", e.toString());
		} finally {
			dbUtil.closeConnection();
		}

		return listLanguages;
	}
	
	/**
	 * Returns a Languages that holds only the id, or a new, empty Languages when no language has
	 * that name or the query throws.
	 */
	public Languages getLanguageByLanguageName(String language) {
		Cursor cur;
		Languages objLanguages = new Languages();
		try {
			
			dbUtil = new DatabaseUtil(context);
			// A null name is appended as the text null, because Java string concatenation renders
			// a null reference that way.
			db = dbUtil.openConnection();
			// single quotes are doubled so the name stays inside the SQL literal
			cur = db.rawQuery(Languages.SELECT_L_ID_BY_LANGUAGE_QUERY
					+ (language != null ? language.replace("'", "''") : null)
					+ "'", null);
			// The query selects the id alone, so only the id is read.
			if (cur.moveToFirst())
				objLanguages.setL_id(Integer.parseInt(cur.getString(0)));
			cur.close();
		} catch (Exception e) {
			// A non-numeric value from getString(0) raises NumberFormatException, which this catch
			// also takes, so the empty Languages is returned.
			Log.e("DB Exception", e.toString());
		} finally {
			dbUtil.closeConnection();
		}
		return objLanguages;
	}

}
