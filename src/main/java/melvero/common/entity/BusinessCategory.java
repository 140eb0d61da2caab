/*
 * Holds one business category and turns JSON array text into a list of them, always led by a
 * placeholder entry. An instance lookup scans the same kind of array text to map an ID to its
 * name. toString returns the name, so a list of these shows as names.
 */
package melvero.common.entity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BusinessCategory
{
	public static String FIELD_JSON_BUSINESSCATEGORY_ID = "BusinessCategory_ID";
	public static String FIELD_JSON_BUSINESSCATEGORY_NAME = "BusinessCategory_Name";
	public static String FIELD_JSON_IS_ACTIVE = "Is_Active";
	public static String FIELD_JSON_ENTRY_DATETIME = "Entry_Datetime";
	
	// Fields
	int BusinessCategory_ID;
	String BusinessCategory_Name;
	String Entry_Datetime;
	Boolean Is_Active;

	// Getters
	public int getBusinessCategory_ID() {
		return BusinessCategory_ID;
	}

	public String getBusinessCategory_Name() {
		return BusinessCategory_Name;
	}

	public String getEntry_Datetime() {
		return Entry_Datetime;
	}

	public Boolean getIs_Active() {
		return Is_Active;
	}

	// Converter
	public static List<BusinessCategory> ConvertJSONObjectToList(String jsonArray) {
		List<BusinessCategory> list = new ArrayList<BusinessCategory>();

		try {
			// The placeholder, with ID -1 and name "Category", is added before parsing, so even
			// invalid JSON yields a one-element list; its Is_Active and Entry_Datetime stay null.
			BusinessCategory businessCategory = new BusinessCategory();
			businessCategory.setBusinessCategory_ID(-1);
			businessCategory.setBusinessCategory_Name("Category");
			list.add(businessCategory);
				
			JSONArray dataJsonArr = new JSONArray(jsonArray);

			for (int i = 0, count = dataJsonArr.length(); i < count; i++) {
				BusinessCategory jsonBusinessCategory = new BusinessCategory();
				JSONObject jsonObj = dataJsonArr.getJSONObject(i);

				// IDs arrive as strings and go through parseInt; a non-numeric value throws
				// NumberFormatException, which the JSONException catch does not cover.
				jsonBusinessCategory.setBusinessCategory_ID(Integer.parseInt(jsonObj
						.getString(FIELD_JSON_BUSINESSCATEGORY_ID)));
				jsonBusinessCategory
						.setBusinessCategory_Name(
								jsonObj.getString(FIELD_JSON_BUSINESSCATEGORY_NAME));
				// parseBoolean gives true only for "true" in any letter case; anything else, "1"
				// included, gives false.
				jsonBusinessCategory.setIs_Active(
						Boolean.parseBoolean(jsonObj.getString(FIELD_JSON_IS_ACTIVE)));
				jsonBusinessCategory.setEntry_Datetime(
						jsonObj.getString(FIELD_JSON_ENTRY_DATETIME));
				list.add(jsonBusinessCategory);
			}
		} catch (JSONException e) {
			// A JSON error stops parsing, and entries read before it stay in the returned list.
			e.printStackTrace();
		}

		return list;
	}
	/**
	 * Uses no instance state; it compares the decimal text of id with each BusinessCategory_ID
	 * string, so id 7 matches "7" and returns that entry's name, or "" if none matches or the JSON
	 * is invalid.
	 */
	public String getBcategoryNamefromID(String jsonArray, int id) {
		try {
			JSONArray dataJsonArr = new JSONArray(jsonArray);

			for (int i = 0, count = dataJsonArr.length(); i < count; i++) {
				
				JSONObject jsonObj = dataJsonArr.getJSONObject(i);

				if(String.valueOf(id).equals(jsonObj.getString("BusinessCategory_ID")))
				{
					return jsonObj.getString("BusinessCategory_Name");
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return "";
	}
	// Setters
	public void setBusinessCategory_ID(int businessCategory_ID) {
		BusinessCategory_ID = businessCategory_ID;
	}

	public void setBusinessCategory_Name(String businessCategory_Name) {
		BusinessCategory_Name = businessCategory_Name;
	}

	public void setEntry_Datetime(String entry_Datetime) {
		Entry_Datetime = entry_Datetime;
	}

	public void setIs_Active(Boolean is_Active) {
		Is_Active = is_Active;
	}

	// Custom ToString
	@Override
	    public String toString() {
	        return BusinessCategory_Name;
		}
}
