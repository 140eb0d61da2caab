/*
 * Describes one language row in two forms: as SQLite DDL and query text for the tLanguages table,
 * and as a plain object filled either from a cursor or from a JSON array. The cursor reader
 * follows the column order of SELECT_ALL_LANGUAGE_QUERY and fills only the id and both names. The
 * JSON reader fills all six fields, so objects from the two paths carry different data.
 */
package melvero.common.entity;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Languages {
	
	public static String TABLE_NAME = "tLanguages";
	public static String FIELD_L_ID = "l_id";
	public static String FIELD_L_LANGUAGE = "l_language";
	public static String FIELD_L_LANGUAGE2 = "l_language2";
	public static String FIELD_COUNTRY_ID = "Country_id";
	public static String FIELD_ACTIVE = "Active";
	public static String FIELD_SORT = "Sort";
	
	public static String CREATE_TABLE = "CREATE TABLE " +TABLE_NAME+ "(" +
	                                        FIELD_L_ID + " INTEGER," +
	                                        FIELD_L_LANGUAGE + " TEXT," +
	                                        FIELD_L_LANGUAGE2 + " TEXT," +
	                                        FIELD_COUNTRY_ID + " INTEGER," +
	                          				FIELD_ACTIVE + " INTEGER," +
	                          				FIELD_SORT + " INTEGER);";
	
	public static String DROP_TABLE = "DROP TABLE IF EXISTS " +TABLE_NAME;
	
	public static String SELECT_ALL_LANGUAGE_QUERY = "SELECT "
			+FIELD_L_ID+","+FIELD_L_LANGUAGE+","+FIELD_L_LANGUAGE2+" FROM " +TABLE_NAME+" ORDER BY "+FIELD_L_ID;
	
	/**
	 * The text ends in an open single quote, so a caller must append the language value and a
	 * closing quote before running it.
	 */
	public static String SELECT_L_ID_BY_LANGUAGE_QUERY = "SELECT "+FIELD_L_ID+" FROM " +TABLE_NAME+" WHERE "+FIELD_L_LANGUAGE+" = '";
	
	public static String JSON_FIELD_L_ID ="l_id";
	public static String JSON_FIELD_L_LANGUAGE="l_language";
	public static String JSON_FIELD_L_LANGUAGE2="l_language2";
	public static String JSON_FIELD_COUNTRY_ID="Country_id";
	public static String JSON_FIELD_ACTIVE="Active";
	public static String JSON_FIELD_SORT="Sort";
	
	int l_id, Country_id,Sort;
	String l_language, l_language2;
	/**
	 * Active is a Boolean object, so it stays null on any entity not built by ConvertToList.
	 */
	Boolean Active;
	
	
	
	
	
	
	public Languages() {
		super();
	}


	/**
	 * Reads columns 0, 1 and 2 by position, matching the id, language, language2 order of
	 * SELECT_ALL_LANGUAGE_QUERY. Country_id and Sort stay 0 and Active stays null. A null or
	 * non-numeric id column makes Integer.parseInt throw NumberFormatException.
	 */
	public static Languages ConvertCursorToEntity(Cursor c){
		
		Languages Language = new Languages();
		Language.setL_id(Integer.parseInt(c.getString(0)));
		Language.setL_language(c.getString(1));
		Language.setL_language2(c.getString(2));
		
		
		
		return Language;
		
	}

	public Boolean getActive() {
		return Active;
	}

	public int getCountry_id() {
		return Country_id;
	}

	public int getL_id() {
		return l_id;
	}

	public String getL_language() {
		return l_language;
	}

	public String getL_language2() {
		return l_language2;
	}

	/**
	 * A missing key or a non-object element throws JSONException, which ends the loop and returns
	 * the entities added so far. Malformed array text returns an empty list. A non-numeric id,
	 * Country_id or Sort throws NumberFormatException out of the method.
	 */
	public static List<Languages> ConvertToList(String result){
		List<Languages> returnlist = new ArrayList<Languages>();
		JSONArray jsonArray = null;

		try {

			jsonArray = new JSONArray(result);
			int intgetjsonarray = jsonArray.length();

			for (int i = 0; i < intgetjsonarray; i++) {
				
				Languages language = new Languages();

				JSONObject jsonobject = jsonArray.getJSONObject(i);

				language.setL_id(Integer.parseInt(jsonobject.getString(JSON_FIELD_L_ID)));
				language.setL_language(jsonobject.getString(JSON_FIELD_L_LANGUAGE));
				language.setL_language2(jsonobject.getString(JSON_FIELD_L_LANGUAGE2));
				language.setCountry_id(Integer.parseInt(jsonobject.getString(JSON_FIELD_COUNTRY_ID)));
				// Boolean.parseBoolean gives true only for "true" in any letter case, so an Active
				// of "1" or "yes" becomes false.
				language.setActive(Boolean.parseBoolean(jsonobject.getString(JSON_FIELD_ACTIVE)));
				language.setSort(Integer.parseInt((jsonobject.getString(JSON_FIELD_SORT))));
				
				//add to list
				returnlist.add(language);

			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return returnlist;

	}



	public int getSort() {
		return Sort;
	}



	public void setActive(Boolean active) {
		Active = active;
	}



	public void setCountry_id(int country_id) {
		Country_id = country_id;
	}



	public void setL_id(int l_id) {
		this.l_id = l_id;
	}



	public void setL_language(String l_language) {
		this.l_language = l_language;
	}



	public void setL_language2(String l_language2) {
		this.l_language2 = l_language2;
	}



	public void setSort(int sort) {
		Sort = sort;
	}



	/**
	 * The string form is the second language name, which is null on a Languages object that was
	 * never filled.
	 */
	@Override
	public String toString() {
		return l_language2;
	}
	
	
}
