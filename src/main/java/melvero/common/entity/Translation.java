/*
 * Describes one row of the tTranslation table, which maps an English text to its translation for a
 * given page id. The class also holds the SQL to create, drop and query that table, plus a parser
 * for the same rows sent as a JSON array.
 */
package melvero.common.entity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Translation {

	int PageId;
	String EnglishValue;
	String TranslateValue;
	

	public static String TABLE_NAME = "tTranslation";
	public static String FIELD_PAGE_ID = "PageId";
	public static String FIELD_ENGLISH_VALUE = "EnglishValue";
	public static String FIELD_TRANSLATION = "TranslateValue";
	
	/**
	 * Yields "CREATE TABLE tTranslation(PageId INTEGER,EnglishValue TEXT,TranslateValue TEXT);",
	 * with no key or index.
	 */
	public static String CREATE_TABLE = "CREATE TABLE "+TABLE_NAME+"("
			+FIELD_PAGE_ID+" INTEGER,"
			+FIELD_ENGLISH_VALUE+" TEXT,"
			+FIELD_TRANSLATION+" TEXT);";
	
	public static String DROP_TABLE = "DROP TABLE IF EXISTS "+TABLE_NAME;
	
	/**
	 * Ends with "PageId = ", so the caller appends the id; for page 3 the query ends "WHERE PageId
	 * = 3".
	 */
	public static String SELECT_TRANSLATE_BY_PAGE_ID = "SELECT "
				+FIELD_PAGE_ID+","+
				FIELD_ENGLISH_VALUE+","+
				FIELD_TRANSLATION+" FROM "+
				TABLE_NAME+" WHERE "+
				FIELD_PAGE_ID+" = ";
	
	public static String JSON_FIELD_PAGE_ID = "PageId";
	public static String JSON_FIELD_ENGLISH_VALUE= "EnglishValue";
	public static String JSON_FIELD_TRANSLATION = "TranslateValue";
	
	
	/**
	 * Rows parsed before a JSONException are kept and returned; the page id is read as text and
	 * parsed as an int.
	 */
	public static List<Translation> ConvertToList(String response){
		
		List<Translation> listToReturn = new ArrayList<Translation>();
		
		try {
			JSONArray jArray = new JSONArray(response);
			int len = jArray.length();
			for(int i=0;i<len;i++){
				Translation trans = new Translation();
				JSONObject obj = jArray.getJSONObject(i);
				trans.setPageId(Integer.parseInt(obj.getString(JSON_FIELD_PAGE_ID)));
				trans.setEnglishValue(obj.getString(JSON_FIELD_ENGLISH_VALUE));
				trans.setTranslateValue(obj.getString(JSON_FIELD_TRANSLATION));
				
				listToReturn.add(trans);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		
		
		return listToReturn;
	}

	public String getEnglishValue() {
		return EnglishValue;
	}

	public int getPageId() {
		return PageId;
	}

	public String getTranslateValue() {
		return TranslateValue;
	}

	public void setEnglishValue(String englishValue) {
		this.EnglishValue = englishValue;
	}

	public void setPageId(int pageId) {
		this.PageId = pageId;
	}

	public void setTranslateValue(String translateValue) {
		this.TranslateValue = translateValue;
	}
}
