/*
 * Part of the web-service stand-in (see StandInServer): the service's state, in memory, seeded
 * from seed.json.
 */
package webservice;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import javax.imageio.ImageIO;

public class State {

    public static class Language {
        int id;
        String name;
        String displayName;
        String iso;
        int countryId;
        int sort;
    }

    public static class Merchant {
        public int id;
        public String username;
        public String password;
        public String businessName;
        public int categoryId;
        public String description;
        public String mobile;
        public String email;
        public int countryId;
        public String countryName;
        public int stateId;
        public String cityName;
        public String location;
        public String addressLine;
        public double latitude;
        public double longitude;
        public String facebook = "";
        public String twitter = "";
        public String linkedin = "";
        public String pictureUrl = "";
        public int language = 1;
        public int currencyId;
        public String deviceId;
        /** The user name of the member who brought the merchant in. */
        public String sponsor;
        public boolean approved;
        public int version;
    }

    static class Country {
        String name;
        String dial;
        /** State id to name. */
        Map<String, String> states;
    }

    static class Currency {
        int id;
        String name;
        String symbol;
        /** The price of one coin in this currency. */
        double coinPrice;
    }

    public static class Order {
        public int id;
        public int merchantId;
        public String customerName = "";
        public String customerEmail = "";
        public String customerPhone = "";
        public String walletAddress = "";
        public double grandTotal;
        public double others;
        public double totalLeoCoin;
        public String currencySymbol;
        public String date;
        public String status = "Pending";
    }

    /** A row of a merchant's coin account. */
    public static class LedgerRow {
        public int id;
        public String date;
        public String detail;
        public double received;
        public double park;
        public double quantity;
        public double balance;
    }

    /** The merchant's own wallet, to which it transfers its coins. */
    public static class Wallet {
        public String address;
        public boolean verified;
        long submittedAt;
    }

    /** A transfer of coins to a merchant's wallet, waiting its turn. */
    public static class Transfer {
        public int id;
        public int merchantId;
        public String wallet;
        public double quantity;
        public String date;
        long queuedAt;
    }

    /** A message the real service would send by mail or SMS. */
    public static class Mail {
        public final String to;
        public final String subject;
        public final String body;

        Mail(String to, String subject, String body) {
            this.to = to;
            this.subject = subject;
            this.body = body;
        }
    }

    static class StoredFile {
        final String contentType;
        final byte[] bytes;

        StoredFile(String contentType, byte[] bytes) {
            this.contentType = contentType;
            this.bytes = bytes;
        }
    }

    final List<Language> languages = new ArrayList<Language>();
    /** Per language id, its rows {PageId, EnglishValue, TranslateValue}. */
    final Map<Integer, JsonArray> translations = new HashMap<Integer, JsonArray>();
    /** Per language id, category id to name. */
    final Map<Integer, Map<Integer, String>> categories = new HashMap<Integer, Map<Integer, String>>();
    public final List<Merchant> merchants = new ArrayList<Merchant>();
    final Map<String, Country> countries = new HashMap<String, Country>();
    final List<Currency> currencies = new ArrayList<Currency>();
    /** Session token to merchant id. */
    final Map<String, Integer> tokens = new HashMap<String, Integer>();
    /** Merchant id to the verification code last sent and not yet used. */
    final Map<Integer, String> codes = new HashMap<Integer, String>();
    /** What was sent by mail or SMS, oldest first. */
    public final List<Mail> outbox = new ArrayList<Mail>();
    /** The point of sale's customers, by user name: {Customer_Name, Email_address, Mobile_Number}. */
    final Map<String, JsonObject> customers = new HashMap<String, JsonObject>();
    public final List<Order> orders = new ArrayList<Order>();
    /** Merchant id to the address at which the merchant is paid. */
    final Map<Integer, String> paymentAddresses = new HashMap<Integer, String>();
    /** Merchant id to the rows of its coin account, oldest first. */
    public final Map<Integer, List<LedgerRow>> ledgers = new HashMap<Integer, List<LedgerRow>>();
    /** Merchant id to its wallet. */
    public final Map<Integer, Wallet> wallets = new HashMap<Integer, Wallet>();
    public final List<Transfer> transfers = new ArrayList<Transfer>();
    /** While true, every call to /api/ fails as a broken network would (HTTP 503, no body). */
    public volatile boolean unreachable;
    /** How long the service takes to verify a wallet, and to carry out a transfer. */
    static final int VERIFY_MINUTES = 10;
    static final int TRANSFER_MINUTES = 10;
    /** The price of one coin in pounds, for the parked balance. */
    static final String COIN_GBP_RATE = "0.50";
    private final Random random = new Random();
    /** Files served by GET under /files/. */
    final Map<String, StoredFile> files = new HashMap<String, StoredFile>();
    /** Bumped on every change to a merchant; a merchant's version is the value after its change. */
    int versionCounter;

    static State seeded() {
        JsonObject seed = StandInServer.seedJson();
        State state = new State();
        for (JsonElement element : seed.getAsJsonArray("languages")) {
            JsonObject o = element.getAsJsonObject();
            Language language = new Language();
            language.id = o.get("id").getAsInt();
            language.name = o.get("name").getAsString();
            language.displayName = o.get("displayName").getAsString();
            language.iso = o.get("iso").getAsString();
            language.countryId = o.get("countryId").getAsInt();
            language.sort = o.get("sort").getAsInt();
            state.languages.add(language);
        }
        JsonObject translations = seed.getAsJsonObject("translations");
        for (String langId : translations.keySet()) {
            JsonArray rows = new JsonArray();
            JsonObject pages = translations.getAsJsonObject(langId);
            for (String pageId : pages.keySet()) {
                JsonObject texts = pages.getAsJsonObject(pageId);
                for (String english : texts.keySet()) {
                    JsonObject row = new JsonObject();
                    row.addProperty("PageId", Integer.parseInt(pageId));
                    row.addProperty("EnglishValue", english);
                    row.addProperty("TranslateValue", texts.get(english).getAsString());
                    rows.add(row);
                }
            }
            state.translations.put(Integer.parseInt(langId), rows);
        }
        JsonObject categories = seed.getAsJsonObject("categories");
        for (String langId : categories.keySet()) {
            Map<Integer, String> names = new LinkedHashMap<Integer, String>();
            JsonObject list = categories.getAsJsonObject(langId);
            for (String id : list.keySet()) names.put(Integer.parseInt(id), list.get(id).getAsString());
            state.categories.put(Integer.parseInt(langId), names);
        }
        JsonObject countries = seed.getAsJsonObject("countries");
        for (String code : countries.keySet()) {
            state.countries.put(code, StandInServer.GSON.fromJson(countries.get(code), Country.class));
        }
        for (JsonElement element : seed.getAsJsonArray("currencies")) {
            state.currencies.add(StandInServer.GSON.fromJson(element, Currency.class));
        }
        for (JsonElement element : seed.getAsJsonArray("customers")) {
            JsonObject customer = element.getAsJsonObject().deepCopy();
            state.customers.put(customer.remove("username").getAsString().toLowerCase(), customer);
        }
        for (JsonElement element : seed.getAsJsonArray("merchants")) {
            Merchant merchant = StandInServer.GSON.fromJson(element, Merchant.class);
            String colour = element.getAsJsonObject().get("pictureColour").getAsString();
            merchant.pictureUrl = state.serve("merchant-" + merchant.id + ".png", "image/png", solidPng(colour));
            merchant.version = ++state.versionCounter;
            state.merchants.add(merchant);
        }
        return state;
    }

    /** Keeps the file and answers the absolute address at which it is served. */
    String serve(String name, String contentType, byte[] bytes) {
        files.put(name, new StoredFile(contentType, bytes));
        return StandInServer.BASE + "/files/" + name;
    }

    /** A merchant's picture: a small image of one colour. */
    static byte[] solidPng(String colour) {
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D graphics = image.createGraphics();
        graphics.setColor(Color.decode(colour));
        graphics.fillRect(0, 0, 64, 64);
        graphics.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    /** A new session for the merchant. */
    String issueToken(Merchant merchant) {
        String token = UUID.randomUUID().toString();
        tokens.put(token, merchant.id);
        return token;
    }

    /** The merchant whose live session this is, or null. */
    public Merchant merchantOf(String token) {
        Integer id = token == null ? null : tokens.get(token);
        return id == null ? null : merchant(id);
    }

    Merchant merchant(int id) {
        for (Merchant merchant : merchants) {
            if (merchant.id == id) return merchant;
        }
        return null;
    }

    public Merchant merchantByUsername(String username) {
        for (Merchant merchant : merchants) {
            if (merchant.username != null && merchant.username.equalsIgnoreCase(username)) return merchant;
        }
        return null;
    }

    int nextMerchantId() {
        return merchants.stream().mapToInt(m -> m.id).max().orElse(0) + 1;
    }

    /** Ends every session, as when they expire; a test's own call. */
    public void expireSessions() {
        tokens.clear();
    }

    /** Sends the merchant a new single-use code, by mail and SMS. */
    void sendCode(Merchant merchant) {
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(merchant.id, code);
        outbox.add(new Mail(merchant.email + ", " + merchant.mobile, "Verification code", code));
    }

    /** Uses up the merchant's code if it is the one given. */
    boolean useCode(Merchant merchant, String code) {
        if (code == null || !code.trim().equals(codes.get(merchant.id))) return false;
        codes.remove(merchant.id);
        return true;
    }

    /** The last code the merchant was sent, as read from the outbox; a test's own call. */
    public String lastCodeSentTo(String username) {
        Merchant merchant = merchantByUsername(username);
        for (int i = outbox.size() - 1; i >= 0; i--) {
            Mail mail = outbox.get(i);
            if (mail.subject.equals("Verification code") && mail.to.startsWith(merchant.email + ",")) return mail.body;
        }
        return null;
    }

    Currency currency(int id) {
        for (Currency currency : currencies) {
            if (currency.id == id) return currency;
        }
        return null;
    }

    /** The address at which the merchant is paid, made on first use. */
    String paymentAddress(Merchant merchant) {
        return paymentAddresses.computeIfAbsent(merchant.id, id -> {
            StringBuilder address = new StringBuilder("L");
            for (int i = 0; i < 33; i++) address.append("123456789ABCDEFGHJKLMNPQRSTUVWXYZabcdefghijkmnopqrstuvwxyz".charAt(random.nextInt(58)));
            return address.toString();
        });
    }

    public Order order(int id) {
        for (Order order : orders) {
            if (order.id == id) return order;
        }
        return null;
    }

    static String now() {
        return new SimpleDateFormat("MM/dd/yyyy hh:mm:ss a", Locale.US).format(new Date());
    }

    /** Adds a row to the merchant's coin account and answers it. */
    LedgerRow post(int merchantId, String detail, double received, double quantity) {
        List<LedgerRow> rows = ledgers.computeIfAbsent(merchantId, id -> new ArrayList<LedgerRow>());
        LedgerRow row = new LedgerRow();
        row.id = rows.size() + 1;
        row.date = now();
        row.detail = detail;
        row.received = received;
        row.quantity = quantity;
        row.balance = balance(merchantId) + received - quantity;
        rows.add(row);
        return row;
    }

    public double balance(int merchantId) {
        List<LedgerRow> rows = ledgers.get(merchantId);
        return rows == null || rows.isEmpty() ? 0 : rows.get(rows.size() - 1).balance;
    }

    /**
     * A payment of the order has arrived, as the coin network would tell the real service: the
     * order is Completed and the merchant's account is credited. A test's own call.
     */
    public void recordPayment(int orderId) {
        Order order = order(orderId);
        if (!order.status.equals("Pending")) return;
        order.status = "Completed";
        post(order.merchantId, "Payment of invoice #" + order.id, order.totalLeoCoin, 0);
    }

    /** The merchant's wallet, verified once its minutes have passed; null when none is attached. */
    Wallet wallet(Merchant merchant) {
        Wallet wallet = wallets.get(merchant.id);
        if (wallet != null && !wallet.verified
                && System.currentTimeMillis() - wallet.submittedAt >= VERIFY_MINUTES * 60000L) {
            wallet.verified = true;
        }
        return wallet;
    }

    /** Sets the merchant's wallet; it waits to be verified, even when it replaces a verified one. */
    Wallet attachWallet(Merchant merchant, String address) {
        Wallet wallet = new Wallet();
        wallet.address = address;
        wallet.submittedAt = System.currentTimeMillis();
        wallets.put(merchant.id, wallet);
        return wallet;
    }

    /** Verifies the merchant's wallet before its minutes have passed; a test's own call. */
    public void verifyWallet(String username) {
        wallets.get(merchantByUsername(username).id).verified = true;
    }

    /** Minutes until the transfer is carried out, 0 once it is. */
    static int minutesLeft(Transfer transfer) {
        long left = transfer.queuedAt + TRANSFER_MINUTES * 60000L - System.currentTimeMillis();
        return left <= 0 ? 0 : (int) Math.ceil(left / 60000.0);
    }

    Language languageByIso(String iso) {
        // Android still reports some languages by their old codes.
        String code = "iw".equals(iso) ? "he" : "in".equals(iso) ? "id" : "ji".equals(iso) ? "yi" : iso;
        for (Language language : languages) {
            if (language.iso.equalsIgnoreCase(code)) return language;
        }
        return null;
    }

    /** A category's name in the given language, else in language 1. */
    String categoryName(int langId, int categoryId) {
        Map<Integer, String> names = categories.containsKey(langId) ? categories.get(langId) : categories.get(1);
        String name = names.get(categoryId);
        return name != null ? name : categories.get(1).getOrDefault(categoryId, "");
    }

    /** Approves a pending listing, as the service's staff would; a test's own call. */
    public void approve(Merchant merchant) {
        merchant.approved = true;
        merchant.version = ++versionCounter;
    }

    /** Adds an approved listing, as the service's staff would; a test's own call. */
    public Merchant addListing(String businessName, int categoryId, String city, String country,
            double latitude, double longitude) {
        Merchant merchant = new Merchant();
        merchant.id = nextMerchantId();
        merchant.businessName = businessName;
        merchant.categoryId = categoryId;
        merchant.description = businessName;
        merchant.mobile = "";
        merchant.email = "";
        merchant.cityName = city;
        merchant.location = city;
        merchant.addressLine = city;
        merchant.countryName = country;
        merchant.latitude = latitude;
        merchant.longitude = longitude;
        merchants.add(merchant);
        approve(merchant);
        return merchant;
    }
}
