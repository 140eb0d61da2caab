/*
 * Reads and writes the translation table through a DatabaseUtil connection opened at the start of
 * each method and closed in its finally block. addAllTranslation replaces the whole table in one
 * transaction, and getTranslationByPageId builds an English-to-translation map for one page. SQL
 * errors are logged, not thrown: the write then returns false and the read returns what it had
 * collected.
 */
package melvero.dataaccess.implementation;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.HashMap;
import java.util.List;

import melvero.common.entity.Translation;
import melvero.dataaccess.helper.DatabaseUtil;

/**
 * The stored translations: per page id, the English text and its translation.
 */
public class TranslationDAO {

	private SQLiteDatabase db;
	Context context;

	DatabaseUtil dbUtil;

	public TranslationDAO(Context context) {
		this.context = context;
	}

	/**
	 * Replaces every stored translation with the given list.
	 */
	public Boolean addAllTranslation(List<Translation> listTranslation) {
		Boolean blnReturn = false;
		try {
			dbUtil = new DatabaseUtil(context);
			db = dbUtil.openConnection();
			// The delete and the inserts commit together; an empty list leaves the table empty and
			// still returns true.
			db.beginTransaction();
			db.delete(Translation.TABLE_NAME, null, null);
			// One ContentValues is reused; each pass overwrites the same three keys before its
			// insert.
			ContentValues values = new ContentValues();
			for (Translation translation : listTranslation) {
				values.put(Translation.FIELD_PAGE_ID, translation.getPageId());
				values.put(Translation.FIELD_ENGLISH_VALUE, translation.getEnglishValue());
				values.put(Translation.FIELD_TRANSLATION, translation.getTranslateValue());
				db.insert(Translation.TABLE_NAME, null, values);
			}
			// Marking success before endTransaction is what commits; ending without it rolls the
			// delete and the inserts back.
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
	 * The page's texts, English to translated; empty when none are stored.
	 */
	public HashMap<String, String> getTranslationByPageId(int pageId) {
		HashMap<String, String> translations = new HashMap<String, String>();
		try {
			dbUtil = new DatabaseUtil(context);
			db = dbUtil.openConnection();
			// The page id is bound to the trailing ? as a string argument instead of being pasted
			// into the SQL.
			Cursor cur = db.rawQuery(Translation.SELECT_TRANSLATE_BY_PAGE_ID + "?",
					new String[] { String.valueOf(pageId) });
			while (cur.moveToNext()) {
				// The second column is the key and the third the value; if two rows share an
				// English text, the later row wins.
				translations.put(cur.getString(1), cur.getString(2));
			}
			cur.close();
		} catch (SQLException e) {
			Log.e("DB Exception", e.toString());
		} finally {
			dbUtil.closeConnection();
		}
		return translations;
	}
}
