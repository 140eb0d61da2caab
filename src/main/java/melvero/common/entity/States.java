/*
 * Represents a state as a numeric id and a name, parsed from a JSON array whose objects carry the
 * keys "id" and "sName". toString returns the name, so the object shows as its name wherever it is
 * turned into text.
 */
package melvero.common.entity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class States {
	int ID;
	String Name;
	
	public static String JSON_FIELD_ID = "id";
	public static String JSON_FIELD_NAME = "sName";
	
	/**
	 * On a JSONException the states parsed so far are returned; a non-numeric id throws
	 * NumberFormatException, which is not caught.
	 */
	public static List<States> ConvertJSONObjectToList(String response){
		
		List<States> toreturn = new ArrayList<States>();
		try {
			JSONArray jArray = new JSONArray(response);
			int len = jArray.length();
			for(int i=0;i<len;i++){
				States st = new States();
				JSONObject jObj = jArray.getJSONObject(i);
				st.setID(Integer.parseInt(jObj.getString(JSON_FIELD_ID)));
				st.setName(jObj.getString(JSON_FIELD_NAME));
				
				toreturn.add(st);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return toreturn;
	}
	public int getID() {
		return ID;
	}

	public String getName() {
		return Name;
	}

	public void setID(int id) {
		this.ID = id;
	}

	public void setName(String name) {
		this.Name = name;
	}

	@Override
	public String toString() {
		return Name;
	}
}
