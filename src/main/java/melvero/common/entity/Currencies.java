/*
 * Parses currency JSON array text into name-only objects and maps between Currency_ID and
 * CurrencyName by scanning the same array text.
 */
package melvero.common.entity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Currencies {

		// Fields
		int Currency_ID;
		String CurrencyName;
		
		// Getters
		public String getCurrencyName() {
			return CurrencyName;
		}

		// to return the currency name for specified ID
		public String getCurrencyNamefromID(String jsonArray, int id) {
			try {
				JSONArray dataJsonArr = new JSONArray(jsonArray);

				for (int i = 0, count = dataJsonArr.length(); i < count; i++) {
					
					JSONObject jsonObj = dataJsonArr.getJSONObject(i);

					// The id is compared as text, so 5 matches "5"; with no match or invalid JSON
					// the method returns "".
					if(String.valueOf(id).equals(jsonObj.getString("Currency_ID")))
					{
						return jsonObj.getString("CurrencyName");
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return "";
		}
		
		
		// Converter
		public static List<Currencies> ConvertJSONObjectToList(String jsonArray) {
			List<Currencies> list = new ArrayList<Currencies>();

			try {
				JSONArray dataJsonArr = new JSONArray(jsonArray);

				for (int i = 0, count = dataJsonArr.length(); i < count; i++) {
					Currencies currencies = new Currencies();
					JSONObject jsonObj = dataJsonArr.getJSONObject(i);

					// Only the name is copied, so Currency_ID stays 0 on every parsed object.
					currencies.setCurrencyName(jsonObj.getString("CurrencyName"));
				
					list.add(currencies);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

			return list;
		}

		/**
		 * Returns the ID of the first entry whose name matches exactly, e.g. name "X" in
		 * [{"Currency_ID":"2","CurrencyName":"X"}] gives 2; no match or invalid JSON gives 0.
		 */
		public int getCurrencyIDfromname(String jsonArray,String name) {
			try {
				JSONArray dataJsonArr = new JSONArray(jsonArray);

				for (int i = 0, count = dataJsonArr.length(); i < count; i++) {
					JSONObject jsonObj = dataJsonArr.getJSONObject(i);
					// name must not be null, as equals is called on it.
					if(name.equals(jsonObj.getString("CurrencyName")))
					{	
						// A non-numeric ID throws NumberFormatException, which is not caught here.
						int curid= Integer.parseInt(jsonObj.getString("Currency_ID"));
						return curid;
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
				return 0;
		}
		
		
		public void setCurrency_ID(int currency_ID) {
			Currency_ID = currency_ID;
		}

		public void setCurrencyName(String currencyName) {
			CurrencyName = currencyName;
		}
		
		
		// Custom ToString
		@Override
		    public String toString() {
		        return CurrencyName;
			}
}
