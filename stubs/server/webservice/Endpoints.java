/*
 * Part of the web-service stand-in (see StandInServer): what each endpoint does, by the name that
 * follows /api/ in the app's webservice_url + service_* addresses.
 */
package webservice;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Map;

final class Endpoints {

    private Endpoints() {
    }

    static JsonObject envelope(boolean hasError, String msg, String... values) {
        JsonObject answer = new JsonObject();
        answer.addProperty("HasError", hasError);
        answer.addProperty("Msg", msg);
        JsonArray dictionary = new JsonArray();
        for (String value : values) {
            JsonObject entry = new JsonObject();
            entry.addProperty("Value", value);
            dictionary.add(entry);
        }
        answer.add("EntityDictionary", dictionary);
        return answer;
    }

    static JsonObject ok(String msg, String... values) {
        return envelope(false, msg, values);
    }

    static JsonObject error(String msg) {
        return envelope(true, msg);
    }

    static int intOr(StandInServer.Request request, String key, int fallback) {
        String text = request.text(key);
        return text == null || text.isEmpty() ? fallback : (int) Double.parseDouble(text);
    }

    static void register(Map<String, StandInServer.Endpoint> endpoints) {
        endpoints.put("sync_merchant", Endpoints::syncMerchant);
        endpoints.put("get_languages", Endpoints::languages);
        endpoints.put("get_translation", (state, request) ->
                translations(state, intOr(request, "langId", 1)));
        endpoints.put("get_translation_by_iso", (state, request) -> {
            State.Language language = state.languageByIso(String.valueOf(request.text("ISOCode")));
            return language == null ? ok("") : translations(state, language.id);
        });
        endpoints.put("get_business_category", Endpoints::businessCategories);
    }

    /** The approved listings changed since the version the app holds. */
    static JsonObject syncMerchant(State state, StandInServer.Request request) {
        int since = intOr(request, "versionNumber", 0);
        JsonArray list = new JsonArray();
        for (State.Merchant m : state.merchants) {
            if (!m.approved || m.version <= since) continue;
            JsonObject o = new JsonObject();
            o.addProperty("Merchant_ID", m.id);
            o.addProperty("Business_Name", m.businessName);
            o.addProperty("BusinessCategory_Name", state.categoryName(1, m.categoryId));
            o.addProperty("Business_Description", m.description);
            o.addProperty("Picture_URL", m.pictureUrl);
            o.addProperty("MobileNo", m.mobile);
            o.addProperty("EmailAddress", m.email);
            o.addProperty("CountryName", m.countryName);
            o.addProperty("Location", m.location);
            o.addProperty("Latitude", m.latitude);
            o.addProperty("Longitude", m.longitude);
            o.addProperty("CityName", m.cityName);
            o.addProperty("AddressLine", m.addressLine);
            o.addProperty("FacebookURL", m.facebook);
            o.addProperty("TwitterURL", m.twitter);
            o.addProperty("LinkedInURL", m.linkedin);
            o.addProperty("VersionNumber", m.version);
            list.add(o);
        }
        return ok("", list.toString());
    }

    static JsonObject languages(State state, StandInServer.Request request) {
        JsonArray list = new JsonArray();
        for (State.Language language : state.languages) {
            JsonObject o = new JsonObject();
            o.addProperty("l_id", language.id);
            o.addProperty("l_language", language.name);
            o.addProperty("l_language2", language.displayName);
            o.addProperty("Country_id", language.countryId);
            o.addProperty("Active", true);
            o.addProperty("Sort", language.sort);
            list.add(o);
        }
        return ok("", list.toString());
    }

    /** Every page's texts in the language; none for a language that has none. */
    static JsonObject translations(State state, int langId) {
        JsonArray rows = state.translations.getOrDefault(langId, new JsonArray());
        return ok("", rows.toString());
    }

    static JsonObject businessCategories(State state, StandInServer.Request request) {
        int langId = intOr(request, "langId", 1);
        Map<Integer, String> names = state.categories.getOrDefault(langId, state.categories.get(1));
        JsonArray list = new JsonArray();
        for (Map.Entry<Integer, String> category : names.entrySet()) {
            JsonObject o = new JsonObject();
            o.addProperty("BusinessCategory_ID", category.getKey());
            o.addProperty("BusinessCategory_Name", category.getValue());
            o.addProperty("Is_Active", true);
            o.addProperty("Entry_Datetime", "2026-01-01T00:00:00");
            list.add(o);
        }
        return ok("", list.toString());
    }
}
