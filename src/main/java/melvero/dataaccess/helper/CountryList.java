/*
 * Maps country display names to numeric-string codes and back, using one static HashMap that the
 * static initializer fills when the class first loads. getCountryCode is a direct hash lookup by
 * exact name. getCountryName scans every entry for a matching value, so the reverse direction
 * takes time proportional to the table size. The map also holds a prompt string with code "-1", so
 * that prompt converts in both directions like a country. The map is static and shared, so every
 * caller sees the same table, and anything put into it affects all later lookups.
 */
package melvero.dataaccess.helper;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class CountryList
{
	/**
	 * Keys are display names and values are codes kept as strings; lookups on both sides are
	 * case-sensitive exact matches, so "usa" or "0183" find nothing.
	 */
	static HashMap<String,String> countryCodeHash = new HashMap<String,String>();
	static
	{
		// Runs init() once at class load, so the table is full before the first call to either
		// lookup and callers never need to initialize it themselves.
		init();
	}
	
	public static String getCountryCode(String name)
	{
		// Returns null for any name not in the table, including a null name, because HashMap
		// permits a null-key lookup; e.g. "USA" gives "183" and "Tap to Select Country >>" gives
		// "-1".
		return countryCodeHash.get(name);
	}
	
	/**
	 * Looks up the country name for a code; falls back to "China" when no entry matches.
	 */
	public static String getCountryName(String code)
	{
		// This default is returned when the loop finds no match; e.g. getCountryName("999") yields
		// "China" rather than null.
		String name = "China";
		Set<Map.Entry<String, String>> set = countryCodeHash.entrySet();
		// The search is linear because the map is keyed by name, not code; code must be non-null,
		// since code.equals is called on it and a null code throws NullPointerException here.
		for (Map.Entry<String, String> entry : set)
		{
			// Exact string comparison, so "33" matches China but "033" or " 33" fall through to
			// the default.
			if(code.equals(entry.getValue()))
			{
				name = entry.getKey();
				// Stops at the first hit; if two names ever shared a code, the one returned would
				// depend on HashMap iteration order, which is unspecified.
				break;
			}
		}
		return name;
	}
	
	/**
	 * Public, so it can be called again; repeated calls put the same pairs and leave the contents
	 * unchanged.
	 */
	public static void init()
	{
		// Placeholder entry: getCountryName("-1") returns this prompt string and getCountryCode of
		// the prompt returns "-1", so a caller can compare against "-1" to tell it apart from a
		// real country.
		countryCodeHash.put("Tap to Select Country >>", "-1");
		
		// Codes start at 1 but skip values (no 12 between Austria at 11 and Bahamas at 13, no 30
		// between Canada at 29 and Cayman Islands at 31), so a code cannot be worked out from a
		// name's position in this list.
		countryCodeHash.put("Algeria", "1");
		countryCodeHash.put("Andorra", "2");
		countryCodeHash.put("Angola", "3");
		countryCodeHash.put("Anguilla", "4");
		countryCodeHash.put("Antigua and Barbuda", "5");
		countryCodeHash.put("Netherlands Antilles", "6");
		countryCodeHash.put("Argentina", "7");
		countryCodeHash.put("Aruba", "8");
		countryCodeHash.put("Ascension Island", "9");
		countryCodeHash.put("Australia", "10");
		countryCodeHash.put("Austria", "11");
		countryCodeHash.put("Bahamas", "13");
		countryCodeHash.put("Bahrain", "14");
		countryCodeHash.put("Bangladesh", "15");
		countryCodeHash.put("Barbados", "16");
		countryCodeHash.put("Belgium", "17");
		countryCodeHash.put("Belize", "18");
		countryCodeHash.put("Bermuda", "19");
		countryCodeHash.put("Bolivia", "20");
		countryCodeHash.put("Bosnia-Herzegovina", "21");
		countryCodeHash.put("Botswana", "22");
		countryCodeHash.put("Brazil", "23");
		countryCodeHash.put("Brunei", "24");
		countryCodeHash.put("Bulgaria", "25");
		countryCodeHash.put("Burundi", "26");
		countryCodeHash.put("Cambodia", "27");
		countryCodeHash.put("Cameroon", "28");
		countryCodeHash.put("Canada", "29");
		countryCodeHash.put("Cayman Islands", "31");
		countryCodeHash.put("Chile", "32");
		countryCodeHash.put("China", "33");
		countryCodeHash.put("CIS", "34");
		countryCodeHash.put("Colombia", "35");
		countryCodeHash.put("Congo", "36");
		countryCodeHash.put("Congo, Democratic Republic of", "37");
		countryCodeHash.put("Cook Islands", "38");
		countryCodeHash.put("Costa Rica", "39");
		countryCodeHash.put("Cote dIvoire", "40");
		countryCodeHash.put("Croatia", "41");
		countryCodeHash.put("Cuba", "42");
		countryCodeHash.put("Cyprus", "43");
		countryCodeHash.put("Czech Republic", "44");
		countryCodeHash.put("Demnark", "45");
		countryCodeHash.put("Djibouti", "46");
		countryCodeHash.put("Dominica", "47");
		countryCodeHash.put("Dominican Republic", "48");
		countryCodeHash.put("Ecuador", "49");
		countryCodeHash.put("Egypt", "50");
		countryCodeHash.put("El Salvador", "51");
		countryCodeHash.put("Ethiopia", "52");
		countryCodeHash.put("Faroe Islands", "54");
		countryCodeHash.put("Fiji", "55");
		countryCodeHash.put("Finland", "56");
		countryCodeHash.put("France", "57");
		countryCodeHash.put("French Guiana", "58");
		countryCodeHash.put("Gabon", "60");
		countryCodeHash.put("Gambia", "61");
		countryCodeHash.put("Germany", "62");
		countryCodeHash.put("Gibraltar", "63");
		countryCodeHash.put("Greece", "64");
		countryCodeHash.put("Greenland", "65");
		countryCodeHash.put("Grenada", "66");
		countryCodeHash.put("Guadeloupe", "67");
		countryCodeHash.put("Guam", "68");
		countryCodeHash.put("Guatemala", "69");
		countryCodeHash.put("Guinea", "70");
		countryCodeHash.put("Guyana", "71");
		countryCodeHash.put("Haiti", "72");
		countryCodeHash.put("Honduras", "73");
		countryCodeHash.put("Hong Kong", "74");
		countryCodeHash.put("Hungary", "75");
		countryCodeHash.put("Iceland", "77");
		countryCodeHash.put("India", "78");
		countryCodeHash.put("Indonesia", "79");
		countryCodeHash.put("Iran", "80");
		countryCodeHash.put("Iraq", "81");
		countryCodeHash.put("Israel", "83");
		countryCodeHash.put("Italy", "84");
		countryCodeHash.put("Jamaica", "85");
		countryCodeHash.put("Japan", "86");
		countryCodeHash.put("Jordan", "87");
		countryCodeHash.put("Kenya", "88");
		countryCodeHash.put("Kiribati", "89");
		countryCodeHash.put("Korea, Republic of (South)", "90");
		countryCodeHash.put("Kuwait", "91");
		countryCodeHash.put("Lesotho", "92");
		countryCodeHash.put("Libya", "93");
		countryCodeHash.put("Liechtenstein", "94");
		countryCodeHash.put("Luxembourg", "95");
		countryCodeHash.put("Macau", "96");
		countryCodeHash.put("Macedonia", "97");
		countryCodeHash.put("Madagascar", "98");
		countryCodeHash.put("Malawi", "101");
		countryCodeHash.put("Malaysia", "102");
		countryCodeHash.put("Maldives", "103");
		countryCodeHash.put("Mali", "104");
		countryCodeHash.put("Malta", "105");
		countryCodeHash.put("Martinique", "107");
		countryCodeHash.put("Mauritania", "108");
		countryCodeHash.put("Mauritius", "109");
		countryCodeHash.put("Mexico", "110");
		countryCodeHash.put("Micronesia", "111");
		countryCodeHash.put("Monaco", "113");
		countryCodeHash.put("Montserrat", "114");
		countryCodeHash.put("Morocco", "115");
		// Albania sits among the M and N names with code 116; insertion order has no effect on a
		// HashMap, so where a line is placed here matters only for reading the source.
		countryCodeHash.put("Albania", "116");
		countryCodeHash.put("Namibia", "117");
		countryCodeHash.put("Nauru", "118");
		countryCodeHash.put("Nepal", "119");
		countryCodeHash.put("Netherlands", "120");
		countryCodeHash.put("Nevis", "121");
		countryCodeHash.put("New Caledonia", "122");
		countryCodeHash.put("New Zealand", "123");
		countryCodeHash.put("Nicaragua", "124");
		countryCodeHash.put("Niger", "125");
		countryCodeHash.put("Nigeria", "126");
		countryCodeHash.put("Norway", "129");
		countryCodeHash.put("Oman", "130");
		countryCodeHash.put("Pakistan", "131");
		countryCodeHash.put("Panama", "132");
		countryCodeHash.put("Papua New Guinea", "133");
		countryCodeHash.put("Paraguay", "134");
		countryCodeHash.put("Peru", "135");
		countryCodeHash.put("Philippines", "136");
		countryCodeHash.put("Poland", "137");
		countryCodeHash.put("Portugal", "138");
		countryCodeHash.put("Puerto Rico", "139");
		countryCodeHash.put("Qatar", "140");
		countryCodeHash.put("Reunion", "141");
		countryCodeHash.put("Romania", "143");
		countryCodeHash.put("Rwanda", "144");
		countryCodeHash.put("San Marino", "151");
		countryCodeHash.put("Saudi Arabia", "152");
		countryCodeHash.put("Senegal", "153");
		countryCodeHash.put("Serbia", "154");
		countryCodeHash.put("Seychelles", "155");
		countryCodeHash.put("Sierra Leone", "156");
		countryCodeHash.put("Singapore", "157");
		countryCodeHash.put("Solomon Islands", "158");
		countryCodeHash.put("Somalia", "159");
		countryCodeHash.put("South Africa", "160");
		countryCodeHash.put("Spain", "161");
		countryCodeHash.put("Sri Lanka", "162");
		countryCodeHash.put("Sudan", "163");
		countryCodeHash.put("Surinam", "164");
		countryCodeHash.put("Swaziland", "165");
		countryCodeHash.put("Sweden", "166");
		countryCodeHash.put("Switzerland", "167");
		countryCodeHash.put("Syria", "168");
		countryCodeHash.put("Taiwan", "169");
		countryCodeHash.put("Tanzania", "170");
		countryCodeHash.put("Thailand", "171");
		countryCodeHash.put("Togo", "172");
		countryCodeHash.put("Tonga", "173");
		countryCodeHash.put("Trinidad & Tobago", "174");
		countryCodeHash.put("Tunisia", "175");
		countryCodeHash.put("Turkey", "176");
		countryCodeHash.put("Turks & Caicos Islands", "177");
		countryCodeHash.put("Uganda", "178");
		countryCodeHash.put("United Arab Emirates", "180");
		countryCodeHash.put("United Kingdom", "181");
		countryCodeHash.put("Uruguay", "182");
		countryCodeHash.put("USA", "183");
		countryCodeHash.put("Vanuatu", "184");
		countryCodeHash.put("Vatican City", "185");
		countryCodeHash.put("Venezuela", "186");
		countryCodeHash.put("Vietnam", "187");
		countryCodeHash.put("Virgin Isles (UK)", "188");
		countryCodeHash.put("Virgin Isles (US)", "189");
		countryCodeHash.put("Yemen Arab Republic", "190");
		countryCodeHash.put("Zambia", "191");
		countryCodeHash.put("Zimbabwe", "192");
		// From here the codes resume at 193 with a second alphabetical run starting at American
		// Samoa, so a name's alphabetical position does not tell its code range either.
		countryCodeHash.put("American Samoa", "193");
		countryCodeHash.put("Antarctica", "194");
		countryCodeHash.put("Armenia", "195");
		countryCodeHash.put("Azerbaijan", "197");
		countryCodeHash.put("Belarus", "199");
		countryCodeHash.put("Benin", "200");
		countryCodeHash.put("Bhutan", "201");
		countryCodeHash.put("Burkina Faso", "205");
		countryCodeHash.put("Burma", "206");
		countryCodeHash.put("Cape Verde", "207");
		countryCodeHash.put("Central African Republic", "208");
		countryCodeHash.put("Chad", "209");
		countryCodeHash.put("Comoros", "213");
		countryCodeHash.put("Equatorial Guinea", "217");
		countryCodeHash.put("Eritrea", "218");
		countryCodeHash.put("Estonia", "219");
		countryCodeHash.put("Georgia", "223");
		countryCodeHash.put("Ghana", "224");
		countryCodeHash.put("Ireland", "229");
		countryCodeHash.put("Isle of Man", "230");
		countryCodeHash.put("Kazakhstan", "234");
		countryCodeHash.put("Korea, North", "235");
		countryCodeHash.put("Kyrgyzstan", "236");
		countryCodeHash.put("Laos", "237");
		countryCodeHash.put("Latvia", "238");
		countryCodeHash.put("Lebanon", "239");
		countryCodeHash.put("Liberia", "240");
		countryCodeHash.put("Lithuania", "241");
		countryCodeHash.put("Marshall Islands", "242");
		countryCodeHash.put("Slovakia", "243");
		countryCodeHash.put("Moldova", "244");
		countryCodeHash.put("Mongolia", "245");
		countryCodeHash.put("Mozambique", "246");
		countryCodeHash.put("Palau", "250");
		countryCodeHash.put("Russia", "253");
		countryCodeHash.put("Tajikistan", "262");
		countryCodeHash.put("Timor-Leste", "263");
		countryCodeHash.put("Turkmenistan", "266");
		countryCodeHash.put("Tuvalu", "267");
		countryCodeHash.put("Ukraine", "268");
		countryCodeHash.put("Uzbekistan", "269");
		countryCodeHash.put("Palestine", "274");
		countryCodeHash.put("Slovenia", "276");
		// These final entries carry the highest codes; any new country needs a code not already
		// used, or getCountryName would return whichever name its scan meets first.
		countryCodeHash.put("Afghanistan", "278");
		countryCodeHash.put("Denmark", "279");
	}

}
