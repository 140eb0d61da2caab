/*
 * Keeps a list of category strings in a one-column SQLite table, added one row at a time and read
 * back as a raw cursor.
 */
package melvero.app.helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class CategoryDbHelper extends SQLiteOpenHelper {
	
	public CategoryDbHelper(Context context) {
	    super(context, "catagories.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
	    db.execSQL("CREATE TABLE catagory (list text)");
	}

	/**
	 * Any version change drops the table and recreates it empty, so stored categories are lost.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	    db.execSQL("DROP TABLE IF EXISTS catagory");
	    onCreate(db);
	}
	  
	/**
	 * The caller reads the list column from the returned cursor and closes it.
	 */
	public Cursor getCategories(){
	    SQLiteDatabase db = this.getReadableDatabase();
	    return db.rawQuery("SELECT * FROM catagory", null);
	}
	  
	  
	public boolean addCategory(String category) {
	    SQLiteDatabase db = this.getWritableDatabase();
	    ContentValues contentValues = new ContentValues();
	    
	    // The table has no unique constraint, so adding the same string twice stores two rows.
	    contentValues.put("list", category);
	    
	    db.insert("catagory", null, contentValues);
	    return true;
	}
}
