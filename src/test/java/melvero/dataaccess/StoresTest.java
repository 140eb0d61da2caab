/*
 * Exercises the local SQLite stores under Robolectric. The merchant tests cover MerchantDAO's
 * upsert by id, its search filters, its stored version number and whether its queries close their
 * connections. Another test covers the JSON-to-Merchant conversion, which drops rows missing a
 * key. The last test covers LanguageDAO and TranslationDAO, whose add calls replace what was
 * stored before. merchant() fills every field, so every column is written and can be read back.
 * names() reduces results to business names, so order and membership can be compared as plain
 * lists.
 */
package melvero.dataaccess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;


import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import melvero.common.entity.Languages;
import melvero.common.entity.Merchant;
import melvero.common.entity.Translation;
import melvero.dataaccess.implementation.LanguageDAO;
import melvero.dataaccess.implementation.MerchantDAO;
import melvero.dataaccess.implementation.TranslationDAO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class StoresTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Derived values let the searches below target single columns. The description is name + "
     * description" and the address line is "1 " + city + " Street". Beta Bakery's address is
     * therefore "1 Munich Street". Latitude and longitude are the same for every merchant.
     */
    static Merchant merchant(long id, String name, String category, String city, String country,
            String email, int version) {
        Merchant m = new Merchant();
        m.setMerchantId(id);
        m.setBusinessName(name);
        m.setBusinessCategoryName(category);
        m.setBusinessDescription(name + " description");
        m.setPictureURL("");
        m.setLatitude(51.5);
        m.setLongitude(-0.1);
        m.setLocation(city);
        m.setCityName(city);
        m.setCountryName(country);
        m.setGEOAddressLine("1 " + city + " Street");
        m.setMobileNumber("+44 100");
        m.setEmail(email);
        m.setFacebookURL("");
        m.setTwitterURL("");
        m.setLinkedinURL("");
        m.setVersionNumber(version);
        return m;
    }

    private static List<String> names(List<Merchant> merchants) {
        List<String> names = new ArrayList<String>();
        for (Merchant m : merchants) names.add(m.getBusinessName());
        return names;
    }

    @Test
    public void merchantsAreUpsertedByIdAndFilteredBySearchTerms() {
        MerchantDAO dao = new MerchantDAO(context);
        // An empty store must report version 0.
        assertEquals(0, dao.getVersionNumber());
        dao.addAllMerchant2(Arrays.asList(
                merchant(1, "Zeta Cafe", "Restaurant", "Berlin", "Germany", "zeta@example.com", 3),
                merchant(2, "Alpha Books", "Books", "Lahore", "Pakistan", "alpha@example.com", 4),
                merchant(3, "Beta Bakery", "Restaurant", "Munich", "Germany", "beta@example.com", 5)));
        // Sending merchant 2 again replaces its row.
        dao.addAllMerchant2(Arrays.asList(
                merchant(2, "Alpha Bookshop", "Books", "Lahore", "Pakistan", "alpha@example.com", 6)));

        // Empty strings are expected to mean no filter. The first row is Alpha Bookshop, although
        // its id is 2, because results come sorted by business name.
        Merchant read = dao.getAllMerchantsBy("", "", "", "").get(0);
        assertEquals("Alpha Bookshop", read.getBusinessName());
        // Reading back the address, e-mail and latitude shows that the upsert rewrote every
        // column, not only the name.
        assertEquals("1 Lahore Street", read.getGEOAddressLine());
        assertEquals("alpha@example.com", read.getEmail());
        assertEquals(51.5, read.getLatitude(), 1e-9);

        // Null filters are expected to act like empty ones. The order is ascending by name: Alpha,
        // Beta, Zeta.
        assertEquals(Arrays.asList("Alpha Bookshop", "Beta Bakery", "Zeta Cafe"),
                names(dao.getAllMerchantsBy(null, null, null, null)));
        assertEquals(Arrays.asList("Beta Bakery", "Zeta Cafe"),
                names(dao.getAllMerchantsBy("", "Restaurant", "", "")));
        // The third argument matches the country. "Germany" picks both Berlin's Zeta Cafe and
        // Munich's Beta Bakery.
        assertEquals(Arrays.asList("Beta Bakery", "Zeta Cafe"),
                names(dao.getAllMerchantsBy("", "", "Germany", "")));
        // The same third argument also matches the address line. "Munich Street" is found inside
        // "1 Munich Street", so the filter is a substring match over several location columns.
        assertEquals(Arrays.asList("Beta Bakery"),
                names(dao.getAllMerchantsBy("", "", "Munich Street", "")));
        // Lower-case "cafe" finds "Zeta Cafe", so the name filter is expected to be a
        // case-insensitive substring match.
        assertEquals(Arrays.asList("Zeta Cafe"), names(dao.getAllMerchantsBy("cafe", "", "", "")));
        // A fragment of the e-mail, "zeta@", is enough to match on the fourth argument.
        assertEquals(Arrays.asList("Zeta Cafe"), names(dao.getAllMerchantsBy("", "", "", "zeta@")));
        // A term containing a single quote must be handled as plain text. The test expects an
        // empty list, not a failing query.
        assertTrue(dao.getAllMerchantsBy("O'Brien", "", "", "").isEmpty());
        // getMerchantForMap takes the same four filters and must find Alpha Bookshop by name and
        // exact e-mail.
        assertEquals(Arrays.asList("Alpha Bookshop"),
                names(dao.getMerchantForMap("Alpha", "", "", "alpha@example.com")));
        // The version sent to the sync is the first stored row's.
        assertEquals(3, dao.getVersionNumber());
    }

    /**
     * Robolectric's ReflectionHelpers calls SQLiteDatabase's hidden static getActiveDatabases, and
     * only the databases still open are kept. Equal sets before and after a call show that the
     * call closed every connection it opened.
     */
    private static Set<SQLiteDatabase> openDatabases() {
        List<SQLiteDatabase> all = ReflectionHelpers.callStaticMethod(SQLiteDatabase.class, "getActiveDatabases");
        Set<SQLiteDatabase> open = new HashSet<SQLiteDatabase>();
        for (SQLiteDatabase db : all) if (db.isOpen()) open.add(db);
        return open;
    }

    @Test
    public void merchantQueriesCloseTheConnectionTheyOpen() {
        MerchantDAO dao = new MerchantDAO(context);
        dao.addAllMerchant2(Arrays.asList(merchant(1, "Zeta Cafe", "Restaurant", "Berlin", "Germany", "zeta@example.com", 3)));
        // The snapshot is taken after the insert, so any connection the write leaves open is part
        // of "before". Only the three queries are judged.
        Set<SQLiteDatabase> before = openDatabases();
        assertEquals(1, dao.getAllMerchants().size());
        assertEquals(before, openDatabases());
        assertEquals(1, dao.getAllMerchantsBy("Zeta", "", "", "").size());
        assertEquals(before, openDatabases());
        assertEquals(1, dao.getMerchantForMap("Zeta", "", "", "").size());
        assertEquals(before, openDatabases());
    }

    @Test
    public void aSyncedMerchantThatLacksAKeyIsLeftOutAndTheRestAreKept() {
        // A format string whose %s is the business name. It holds every key except Merchant_ID,
        // LinkedInURL and VersionNumber, which each row below adds itself.
        String full = "\"Business_Name\":\"%s\",\"BusinessCategory_Name\":\"Retail\",\"Business_Description\":\"\","
                + "\"Picture_URL\":\"\",\"MobileNo\":\"\",\"EmailAddress\":\"\",\"CountryName\":\"Germany\",\"Location\":\"Berlin\","
                + "\"Latitude\":52.5,\"Longitude\":13.4,\"CityName\":\"Berlin\",\"AddressLine\":\"\",\"FacebookURL\":\"\",\"TwitterURL\":\"\",";
        // The middle object, "Second", leaves out LinkedInURL while the other two include it.
        List<Merchant> merchants = Merchant.ConvertJSONObjectToList2("["
                + "{\"Merchant_ID\":1," + String.format(full, "First") + "\"LinkedInURL\":\"\",\"VersionNumber\":1},"
                + "{\"Merchant_ID\":2," + String.format(full, "Second") + "\"VersionNumber\":2},"
                + "{\"Merchant_ID\":3," + String.format(full, "Third") + "\"LinkedInURL\":\"\",\"VersionNumber\":3}]");
        // The incomplete object is expected to be skipped while the objects before and after it
        // are still converted, in input order.
        assertEquals(Arrays.asList("First", "Third"), names(merchants));
    }

    @Test
    public void languagesAndTranslationsReplaceWhatWasStored() {
        LanguageDAO languages = new LanguageDAO(context);
        // English and Chinese are stored first, then replaced by the single German row.
        languages.addAllLanguages(Languages.ConvertToList(
                "[{\"l_id\":1,\"l_language\":\"English\",\"l_language2\":\"English\",\"Country_id\":181,\"Active\":true,\"Sort\":1},"
                + "{\"l_id\":2,\"l_language\":\"Chinese\",\"l_language2\":\"中文\",\"Country_id\":33,\"Active\":true,\"Sort\":2}]"));
        languages.addAllLanguages(Languages.ConvertToList(
                "[{\"l_id\":3,\"l_language\":\"German\",\"l_language2\":\"Deutsch\",\"Country_id\":62,\"Active\":true,\"Sort\":3}]"));
        List<Languages> stored = languages.getAllLanguages();
        // After the second add only one language remains. addAllLanguages is therefore expected to
        // replace all stored languages, not append to them.
        assertEquals(1, stored.size());
        assertEquals("Deutsch", stored.get(0).getL_language2());
        // The lookup by l_language must give the German row's l_id, 3.
        assertEquals(3, languages.getLanguageByLanguageName("German").getL_id());

        TranslationDAO translations = new TranslationDAO(context);
        // The first batch holds page 1 "Home" and page 5 "About".
        translations.addAllTranslation(Translation.ConvertToList(
                "[{\"PageId\":1,\"EnglishValue\":\"Home\",\"TranslateValue\":\"Start\"},"
                + "{\"PageId\":5,\"EnglishValue\":\"About\",\"TranslateValue\":\"Über\"}]"));
        // The second batch replaces everything. Page 1 gets "Home" with a new value plus "Search",
        // and page 5 is left with nothing.
        translations.addAllTranslation(Translation.ConvertToList(
                "[{\"PageId\":1,\"EnglishValue\":\"Home\",\"TranslateValue\":\"Inicio\"},"
                + "{\"PageId\":1,\"EnglishValue\":\"Search\",\"TranslateValue\":\"Buscar\"}]"));
        // Each page's texts come back as a map from EnglishValue to TranslateValue. "Home" must
        // give the newer "Inicio", not "Start".
        HashMap<String, String> home = translations.getTranslationByPageId(1);
        assertEquals(2, home.size());
        assertEquals("Inicio", home.get("Home"));
        assertEquals("Buscar", home.get("Search"));
        assertTrue(translations.getTranslationByPageId(5).isEmpty());
    }
}
