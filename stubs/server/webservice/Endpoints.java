/*
 * Part of the web-service stand-in (see StandInServer): what each endpoint does, by the name that
 * follows /api/ in the app's webservice_url + service_* addresses.
 */
package webservice;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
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

        endpoints.put("register_merchant", Endpoints::registerMerchant);
        endpoints.put("get_states_by_countryId", Endpoints::states);
        endpoints.put("user_auth", Endpoints::userAuth);
        endpoints.put("user_logout", (state, request) -> {
            String token = request.header("AuthenticationToken");
            if (token != null) state.tokens.remove(token);
            return ok("Logout successfully");
        });
        endpoints.put("get_user_profile", signedIn(Endpoints::profile));
        endpoints.put("update_user_profile", signedIn(Endpoints::updateProfile));
        endpoints.put("upload_user_profile_pic", signedIn(Endpoints::uploadPicture));
        endpoints.put("get_currency", Endpoints::currencies);
        endpoints.put("get_verification_code", signedIn((state, merchant, request) -> {
            state.sendCode(merchant);
            return ok("Verification code sent", "");
        }));
        endpoints.put("user_change_password_by_code", signedIn(Endpoints::changePassword));

        endpoints.put("check_token", signedIn((state, merchant, request) -> ok("Token is valid")));
        endpoints.put("get_customer_info", Endpoints::customerInfo);
        endpoints.put("get_wallet_convertedamounttoleocoin", signedIn(Endpoints::convertAmount));
        endpoints.put("Add_Order", signedIn(Endpoints::addOrder));
        endpoints.put("get_order_detail", (state, request) -> {
            State.Order order = state.order(intOr(request, "OrderId", 0));
            return order == null ? error("Order not found") : ok("", orderJson(order, true).toString());
        });
        endpoints.put("get_invoice_download_link", (state, request) -> {
            State.Order order = state.order(intOr(request, "orderId", 0));
            return order == null ? error("Order not found") : ok(invoiceFile(state, order));
        });
        endpoints.put("send_invoice_to_customer", signedIn((state, merchant, request) -> {
            State.Order order = state.order(intOr(request, "orderId", 0));
            String to = request.text("emailAddress");
            if (order == null || order.merchantId != merchant.id) return error("Order not found");
            if (to == null || !to.contains("@")) return error("No e-mail address");
            state.outbox.add(new State.Mail(to, "Invoice #" + order.id + " from " + merchant.businessName,
                    invoiceFile(state, order)));
            return ok("Invoice sent");
        }));
        endpoints.put("get_order_by_merchant_id", signedIn(Endpoints::ordersOfMerchant));

        endpoints.put("bind_wallet", signedIn(TOKEN_MISSING, (state, merchant, request) -> walletAnswer(state.wallet(merchant))));
        endpoints.put("attach_wallet", signedIn(TOKEN_MISSING, (state, merchant, request) -> {
            String address = textOr(request, "WalletAddress", "").trim();
            if (!address.matches("[1-9A-HJ-NP-Za-km-z]{26,35}")) return error("This is not a wallet address");
            return walletAnswer(state.attachWallet(merchant, address));
        }));
        endpoints.put("bind_lc_balance", signedIn(TOKEN_MISSING, (state, merchant, request) -> {
            State.Wallet wallet = state.wallet(merchant);
            return ok("", wallet != null && wallet.verified ? plain(state.balance(merchant.id)) : "");
        }));
        endpoints.put("transfer_lc_to_wallet", signedIn(Endpoints::transfer));
        endpoints.put("get_merchant_lc_queue", signedIn(Endpoints::queue));
        endpoints.put("get_merchant_ledger", signedIn(Endpoints::ledger));
        endpoints.put("user_auto_login_redirect", signedIn(TOKEN_MISSING, (state, merchant, request) -> {
            String page = textOr(request, "PageName", "");
            if (!page.equals("Support") && !page.equals("ActivateFree")) return error("Unknown page");
            return ok("", StandInServer.BASE + "/backoffice/" + page + "?member=" + merchant.username
                    + "&key=" + hash(merchant.username + page + System.nanoTime()).substring(0, 16));
        }));
    }

    /** A number as plain decimal text, without an exponent. */
    static String plain(double value) {
        return java.math.BigDecimal.valueOf(value).stripTrailingZeros().toPlainString();
    }

    static JsonObject walletAnswer(State.Wallet wallet) {
        return wallet == null ? ok("", "", "false") : ok("", wallet.address, String.valueOf(wallet.verified));
    }

    static JsonObject transfer(State state, State.Merchant merchant, StandInServer.Request request) {
        if (!state.useCode(merchant, request.text("verificationCode"))) return error("Verification code is wrong");
        double amount = number(request, "LCAmount");
        State.Wallet wallet = state.wallet(merchant);
        if (wallet == null || !wallet.verified || amount <= 0 || amount > state.balance(merchant.id)) {
            return ok("The transfer was refused", "false");
        }
        State.Transfer transfer = new State.Transfer();
        transfer.id = 5000 + state.transfers.size() + 1;
        transfer.merchantId = merchant.id;
        transfer.wallet = wallet.address;
        transfer.quantity = amount;
        transfer.date = State.now();
        transfer.queuedAt = System.currentTimeMillis();
        state.transfers.add(transfer);
        state.post(merchant.id, "Transfer #" + transfer.id + " to wallet", 0, amount);
        return ok("Transfer queued", "true");
    }

    static JsonObject queue(State state, State.Merchant merchant, StandInServer.Request request) {
        JsonArray rows = new JsonArray();
        for (State.Transfer transfer : state.transfers) {
            if (transfer.merchantId != merchant.id) continue;
            JsonObject o = new JsonObject();
            o.addProperty("RowNum", rows.size() + 1);
            o.addProperty("LC_Transfer_Queue_ID", transfer.id);
            o.addProperty("LC_Wallet_Desc", transfer.wallet);
            o.addProperty("Quantity", transfer.quantity);
            o.addProperty("Entry_DateTime", transfer.date);
            o.addProperty("TimeLeftinMinutes", State.minutesLeft(transfer));
            o.addProperty("LC_Transfer_Queue_Type_Desc", "Transfer to wallet");
            o.addProperty("LC_Transfer_Queue_Status_Desc", State.minutesLeft(transfer) == 0 ? "Completed" : "Pending");
            rows.add(o);
        }
        return ok("", rows.toString());
    }

    static JsonObject ledger(State state, State.Merchant merchant, StandInServer.Request request) {
        JsonObject balances = new JsonObject();
        balances.addProperty("LC_Balance", plain(state.balance(merchant.id)));
        balances.addProperty("ParkBalance", "0");
        balances.addProperty("LEOGBPExchangeRate", State.COIN_GBP_RATE);
        JsonArray rows = new JsonArray();
        for (State.LedgerRow row : state.ledgers.getOrDefault(merchant.id, new ArrayList<State.LedgerRow>())) {
            JsonObject o = new JsonObject();
            o.addProperty("indx", row.id);
            o.addProperty("TransId", row.id);
            o.addProperty("TransactionDate", row.date);
            o.addProperty("TransactionDetail", row.detail);
            o.addProperty("Received", plain(row.received));
            o.addProperty("Park", plain(row.park));
            o.addProperty("Quantity", plain(row.quantity));
            o.addProperty("Balance", plain(row.balance));
            rows.add(o);
        }
        return ok("", balances.toString(), rows.toString());
    }

    static JsonObject customerInfo(State state, StandInServer.Request request) {
        String username = textOr(request, "username", "").trim();
        if (!hash(username).equals(request.header("authenticationHash"))) return error("Request could not be verified");
        JsonObject customer = state.customers.get(username.toLowerCase());
        return customer == null ? error("No user with this name") : ok("", customer.toString());
    }

    static JsonObject convertAmount(State state, State.Merchant merchant, StandInServer.Request request) {
        State.Currency currency = state.currency(intOr(request, "currencyId", 4));
        if (currency == null) currency = state.currency(4);
        JsonObject o = new JsonObject();
        o.addProperty("Walletaddress", state.paymentAddress(merchant));
        o.addProperty("ConvertedLEOCoin", Math.round(number(request, "amount") / currency.coinPrice * 1e6) / 1e6);
        return ok("", o.toString());
    }

    static JsonObject addOrder(State state, State.Merchant merchant, StandInServer.Request request) {
        JsonObject sent = JsonParser.parseString(textOr(request, "jsonEntityListString", "{}")).getAsJsonObject();
        State.Order order = new State.Order();
        order.id = 1000 + state.orders.size() + 1;
        order.merchantId = merchant.id;
        if (sent.has("CustomerName")) order.customerName = sent.get("CustomerName").getAsString();
        if (sent.has("CustomerEmail")) order.customerEmail = sent.get("CustomerEmail").getAsString();
        if (sent.has("CustomerPhone")) order.customerPhone = sent.get("CustomerPhone").getAsString();
        order.walletAddress = sent.has("WalletAddress") ? sent.get("WalletAddress").getAsString() : state.paymentAddress(merchant);
        order.grandTotal = sent.has("GrandTotal") ? sent.get("GrandTotal").getAsDouble() : 0;
        order.others = sent.has("Others") ? sent.get("Others").getAsDouble() : order.grandTotal;
        order.totalLeoCoin = sent.has("TotalLeoCoin") ? sent.get("TotalLeoCoin").getAsDouble() : 0;
        if (order.grandTotal <= 0) return error("The amount must be more than 0");
        State.Currency currency = state.currency(merchant.currencyId);
        order.currencySymbol = currency != null ? currency.symbol : "";
        order.date = State.now();
        state.orders.add(order);
        JsonObject answer = new JsonObject();
        answer.addProperty("OrderId", order.id);
        return ok("Order placed", answer.toString());
    }

    static JsonObject orderJson(State.Order order, boolean whole) {
        JsonObject o = new JsonObject();
        o.addProperty("CustomerId", 0);
        if (whole) {
            o.addProperty("CustomerName", order.customerName);
            o.addProperty("CustomerUserName", "");
            o.addProperty("CustomerEmail", order.customerEmail);
            o.addProperty("CustomerPhone", order.customerPhone);
        }
        o.addProperty("WalletAddress", order.walletAddress);
        o.addProperty("GrandTotal", order.grandTotal);
        o.addProperty("TotalLeoCoin", order.totalLeoCoin);
        o.addProperty("OrderId", order.id);
        o.addProperty("OrderDate", order.date);
        o.addProperty("Status", order.status);
        o.addProperty("Others", order.others);
        o.addProperty("CurrencySymbol", order.currencySymbol);
        if (whole) o.add("OrderItemList", new JsonArray());
        return o;
    }

    /** Makes the order's invoice document and answers the address at which it is served. */
    static String invoiceFile(State state, State.Order order) {
        State.Merchant merchant = state.merchant(order.merchantId);
        String html = "<html><body><h1>Invoice #" + order.id + "</h1>"
                + "<p>" + escape(merchant.businessName) + "</p>"
                + "<p>Date: " + order.date + "<br>Customer: " + escape(order.customerName)
                + "<br>Amount: " + order.currencySymbol + order.grandTotal
                + "<br>Coins: " + order.totalLeoCoin + " to " + order.walletAddress
                + "<br>Status: " + order.status + "</p></body></html>";
        return state.serve("invoice-" + order.id + ".html", "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    static final int PAGE_SIZE = 20;

    /** The merchant's orders, newest first, by status ("Recent" is all) or by number. */
    static JsonObject ordersOfMerchant(State state, State.Merchant merchant, StandInServer.Request request) {
        int orderId = intOr(request, "orderId", 0);
        String status = textOr(request, "invoiceStatus", "Recent");
        int page = Math.max(1, intOr(request, "pageNumber", 1));
        List<State.Order> found = new ArrayList<State.Order>();
        for (int i = state.orders.size() - 1; i >= 0; i--) {
            State.Order order = state.orders.get(i);
            if (order.merchantId != merchant.id) continue;
            if (orderId != 0 && order.id != orderId) continue;
            if (!status.equals("Recent") && !status.equalsIgnoreCase(order.status)) continue;
            found.add(order);
        }
        JsonArray list = new JsonArray();
        for (int i = (page - 1) * PAGE_SIZE; i < Math.min(found.size(), page * PAGE_SIZE); i++) {
            list.add(orderJson(found.get(i), false));
        }
        return ok("", list.toString());
    }

    /** The expired-session answer that most screens expect. */
    static final String TOKEN_INVALID = "Token is invalid or expired";
    /** The expired-session answer of the wallet and balance screens. */
    static final String TOKEN_MISSING = "Token doesn't exist or expired";

    interface SignedIn {
        JsonObject answer(State state, State.Merchant merchant, StandInServer.Request request);
    }

    static StandInServer.Endpoint signedIn(SignedIn endpoint) {
        return signedIn(TOKEN_INVALID, endpoint);
    }

    /** Answers only a live session; any other token gets the given expired-session text. */
    static StandInServer.Endpoint signedIn(String expiredText, SignedIn endpoint) {
        return (state, request) -> {
            State.Merchant merchant = state.merchantOf(request.header("AuthenticationToken"));
            return merchant == null ? error(expiredText) : endpoint.answer(state, merchant, request);
        };
    }

    static String hash(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    static double number(StandInServer.Request request, String key) {
        String text = request.text(key);
        return text == null || text.isEmpty() ? 0 : Double.parseDouble(text);
    }

    static String textOr(StandInServer.Request request, String key, String fallback) {
        String text = request.text(key);
        return text == null ? fallback : text;
    }

    static JsonObject registerMerchant(State state, StandInServer.Request request) {
        String username = textOr(request, "UserName", "").trim();
        String mobile = textOr(request, "Mobile_Number", "");
        String countryCode = textOr(request, "Business_Country_ID", "");
        if (!hash(username + mobile + countryCode + "ABCD").equals(request.header("authenticationHash"))) {
            return error("Request could not be verified");
        }
        if (username.length() < 5) return error("Username minimum length is 5 characters");
        if (state.merchantByUsername(username) != null) return error("Username already exists");

        State.Merchant merchant = new State.Merchant();
        merchant.id = state.nextMerchantId();
        merchant.username = username;
        merchant.password = textOr(request, "Password", "");
        merchant.businessName = textOr(request, "Business_Name", "");
        merchant.categoryId = intOr(request, "BusinessType_ID", 0);
        merchant.description = textOr(request, "Business_Description", "");
        merchant.mobile = mobile;
        merchant.email = textOr(request, "Email", "");
        merchant.countryId = countryCode.isEmpty() ? 0 : Integer.parseInt(countryCode);
        State.Country country = state.countries.get(countryCode);
        merchant.countryName = country != null ? country.name : textOr(request, "GEOCountryName", "");
        merchant.stateId = intOr(request, "Business_State_ID", 0);
        merchant.cityName = country != null ? country.states.getOrDefault(String.valueOf(merchant.stateId), "") : "";
        merchant.location = textOr(request, "GEOLocation", "");
        merchant.addressLine = textOr(request, "GEOAddressLine", "");
        merchant.latitude = number(request, "Latitude");
        merchant.longitude = number(request, "Longitude");
        merchant.language = intOr(request, "PreferredLanguage", 1);
        merchant.deviceId = request.text("DeviceId");
        merchant.sponsor = textOr(request, "Ref_Customer_UserName", "");
        String logo = textOr(request, "BusinessLogo", "");
        if (!logo.isEmpty()) {
            merchant.pictureUrl = state.serve("logo-" + merchant.id + ".jpg", "image/jpeg",
                    Base64.getMimeDecoder().decode(logo));
        }
        merchant.version = ++state.versionCounter;
        state.merchants.add(merchant);
        return ok(state.issueToken(merchant));
    }

    /** The country's states; the message is its dialling code. */
    static JsonObject states(State state, StandInServer.Request request) {
        State.Country country = state.countries.get(String.valueOf(intOr(request, "countryId", 0)));
        JsonArray list = new JsonArray();
        if (country != null) {
            for (Map.Entry<String, String> entry : country.states.entrySet()) {
                JsonObject o = new JsonObject();
                o.addProperty("id", Integer.parseInt(entry.getKey()));
                o.addProperty("sName", entry.getValue());
                list.add(o);
            }
        }
        return ok(country != null ? country.dial : "", list.toString());
    }

    static JsonObject userAuth(State state, StandInServer.Request request) {
        State.Merchant merchant = state.merchantByUsername(String.valueOf(request.header("username")).trim());
        String password = request.header("password");
        if (merchant == null || password == null || !merchant.password.equals(password.trim())) {
            return error("Invalid user name or password");
        }
        if (request.text("DeviceId") != null) merchant.deviceId = request.text("DeviceId");
        return ok(state.issueToken(merchant));
    }

    static JsonObject profile(State state, State.Merchant m, StandInServer.Request request) {
        JsonObject o = new JsonObject();
        o.addProperty("MerchantId", m.id);
        o.addProperty("CustomerId", m.id);
        o.addProperty("BusinessName", m.businessName);
        o.addProperty("Email", m.email);
        o.addProperty("BusinessCategoryId", m.categoryId);
        o.addProperty("BusinessDescription", m.description);
        o.addProperty("PictureURL", m.pictureUrl);
        o.addProperty("MobileNumber", m.mobile);
        o.addProperty("CountryName", m.countryName);
        o.addProperty("Latitude", m.latitude);
        o.addProperty("Longitude", m.longitude);
        o.addProperty("CityName", m.cityName);
        o.addProperty("GEOAddressLine", m.addressLine);
        o.addProperty("Language", m.language);
        o.addProperty("CountryID", m.countryId);
        o.addProperty("StateID", m.stateId);
        o.addProperty("FacebookURL", m.facebook);
        o.addProperty("TwitterURL", m.twitter);
        o.addProperty("LinkedInURL", m.linkedin);
        o.addProperty("CurrencyID", m.currencyId);
        return ok("", o.toString());
    }

    static JsonObject updateProfile(State state, State.Merchant m, StandInServer.Request request) {
        if (state.currency(intOr(request, "CurrencyID", 0)) == null) return error("Unknown currency");
        m.businessName = textOr(request, "BusinessName", m.businessName);
        m.categoryId = intOr(request, "BusinessCategoryId", m.categoryId);
        m.description = textOr(request, "BusinessDescription", m.description);
        m.mobile = textOr(request, "MobileNumber", m.mobile);
        m.email = textOr(request, "Email", m.email);
        m.latitude = number(request, "Latitude");
        m.longitude = number(request, "Longitude");
        m.location = textOr(request, "Location", m.location);
        m.cityName = textOr(request, "CityName", m.cityName);
        m.countryName = textOr(request, "CountryName", m.countryName);
        m.addressLine = textOr(request, "GEOAddressLine", m.addressLine);
        m.language = intOr(request, "Language", m.language);
        m.countryId = intOr(request, "CountryID", m.countryId);
        m.stateId = intOr(request, "StateID", m.stateId);
        m.facebook = textOr(request, "FacebookURL", "");
        m.twitter = textOr(request, "TwitterURL", "");
        m.linkedin = textOr(request, "LinkedInURL", "");
        m.currencyId = intOr(request, "CurrencyID", m.currencyId);
        m.version = ++state.versionCounter;
        return ok("Successfully updated record");
    }

    static JsonObject uploadPicture(State state, State.Merchant m, StandInServer.Request request) {
        String image = textOr(request, "imageString", "");
        if (image.isEmpty()) return error("No image was sent");
        m.pictureUrl = state.serve("picture-" + m.id + "-" + (state.versionCounter + 1) + ".jpg", "image/jpeg",
                Base64.getMimeDecoder().decode(image));
        m.version = ++state.versionCounter;
        return ok(m.pictureUrl);
    }

    static JsonObject currencies(State state, StandInServer.Request request) {
        JsonArray list = new JsonArray();
        for (State.Currency currency : state.currencies) {
            JsonObject o = new JsonObject();
            o.addProperty("Currency_ID", currency.id);
            o.addProperty("CurrencyName", currency.name);
            list.add(o);
        }
        return ok("", list.toString());
    }

    static JsonObject changePassword(State state, State.Merchant m, StandInServer.Request request) {
        if (!m.password.equals(request.text("oldPassword"))) return error("Old password is wrong");
        if (!state.useCode(m, request.text("verificationCode"))) return error("Verification code is wrong");
        m.password = textOr(request, "newPassword", m.password);
        return ok("Password changed");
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
