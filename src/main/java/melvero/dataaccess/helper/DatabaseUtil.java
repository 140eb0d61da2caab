/*
 * Opens the app's SQLite database through Android's SQLiteOpenHelper, running the Languages,
 * Translation and Merchant CREATE_TABLE statements on first use and dropping and rebuilding tables
 * when DB_VERSION rises.
 */
package melvero.dataaccess.helper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import melvero.common.entity.Languages;
import melvero.common.entity.Merchant;
import melvero.common.entity.Translation;

public class DatabaseUtil extends SQLiteOpenHelper
{
	private static String DB_NAME = "leocoin_db";
	/**
	 * Raising this number makes Android call onUpgrade the next time an older database is opened.
	 */
	private static int DB_VERSION = 9;
	
	public DatabaseUtil(Context context)
	{
		super(context, DB_NAME, null, DB_VERSION);
	}
	
	public void closeConnection()
	{
		close();
	}

	@Override
	public void onCreate(SQLiteDatabase db)
	{
		db.execSQL(Languages.CREATE_TABLE);
		db.execSQL(Translation.CREATE_TABLE);
		db.execSQL(Merchant.CREATE_TABLE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		if (oldVersion < newVersion)
		{
			// Dropping these tables discards their stored rows before onCreate rebuilds them.
			db.execSQL(Languages.DROP_TABLE);
			db.execSQL(Translation.DROP_TABLE);
			onCreate(db);
		}

	}

	public SQLiteDatabase openConnection()
	{
		SQLiteDatabase db = getWritableDatabase();
		return db;
	}

}
