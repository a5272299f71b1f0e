// Part of the stand-in for the outside hosts (see StandIn.java): own code, answering from its own state.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.math.BigDecimal;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.util.Base64;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

import standin.StandIn.Request;
import standin.StandIn.Response;

/**
 * The service's calls that no screen of the app makes: registration and its checks, security questions and the
 * password reset, settings, bank details, invitation templates, the big deal, transaction notes and photos,
 * say-name merchants, a merchant's coupons and a sale with them, the last transaction's merchant, merchant details,
 * a purchase's pass file.
 * Seed keys: securityQuestions, securityAnswers, mails (what the service e-mails), settingCategories, currencies,
 * memberSettings, bank, inviteTemplates, merchantCoupons (the coupons merchants offer), couponSales, sayNameMerchants.
 * It also reads and changes the other areas' state: PayApi's "transactions" (notes, "photo"), CouponsApi's
 * "couponPurchases" and "coupons" (pass files), GiftCardApi's "giftCardTemplates" and OrderAheadApi's
 * "orderAheadItems" (counted in merchant details).
 */
final class OtherCallsApi implements StandIn.Api {

    private static final Pattern EMAIL = Pattern.compile("^[^@\\s]+@[^@\\s]+\\.[A-Za-z]{2,}$");
    private static final Pattern PHONE = Pattern.compile("^\\+?[0-9]{7,15}$");
    private static final SecureRandom RANDOM = new SecureRandom();

    @Override
    public void register(StandIn s) {
        s.onOpen("registerNewUser", OtherCallsApi::registerNewUser);
        s.onOpen("validatePhone", r -> status(PHONE.matcher(r.param("phone", "")).matches()
                && phoneOwner(r.param("phone")) == null));
        s.onOpen("validateEmail", r -> status(EMAIL.matcher(r.param("email", "")).matches()
                && emailOwner(r.param("email")) == null));
        s.onOpen("getSecurityQuestions", r -> Response.json(StandIn.list("securityQuestions")));
        s.onOpen("getSecurityQuestion", OtherCallsApi::getSecurityQuestion);
        s.onOpen("resetPassword", OtherCallsApi::resetPassword);
        s.on("getSettings", r -> Response.json(settings(r.member)));
        s.on("setSettings", OtherCallsApi::setSettings);
        s.on("setSettingsM", OtherCallsApi::setSettingsM);
        s.on("getBank", OtherCallsApi::getBank);
        s.on("getEmailAndSMSTemplates", OtherCallsApi::getEmailAndSMSTemplates);
        s.on("getBigDeal", OtherCallsApi::getBigDeal);
        s.on("getSayNameMerchants", OtherCallsApi::getSayNameMerchants);
        s.on("addSayNameMerchant", OtherCallsApi::addSayNameMerchant);
        s.on("deleteSayNameMerchant", OtherCallsApi::deleteSayNameMerchant);
        s.on("getCouponsForSingleMerchant", OtherCallsApi::getCouponsForSingleMerchant);
        s.on("getCouponDetailsOfSelectedCoupon", r -> Response.json(couponDetails(coupon(r.require("couponId")))));
        s.on("startSaleWithCoupons", OtherCallsApi::startSaleWithCoupons);
        s.on("getNearestRecentsMerchantDetails", OtherCallsApi::getNearestRecentsMerchantDetails);
        s.on("getPkPassFile", OtherCallsApi::getPkPassFile);
        s.on("updateTransactionNotes", OtherCallsApi::updateTransactionNotes);
        s.on("uploadImage", OtherCallsApi::uploadImage);
        s.on("getUserLastTransactionDetails", OtherCallsApi::getUserLastTransactionDetails);
    }

    // ---------------------------------------------------------------- registration, security question, reset

    /** Creates a member who can then sign in with the e-mail and password; an e-mail already used is refused. */
    private static Response registerNewUser(Request r) {
        String email = r.require("email").trim();
        if (!EMAIL.matcher(email).matches()) {
            throw StandIn.fail(400, "Invalid email " + email);
        }
        if (emailOwner(email) != null) {
            throw StandIn.fail(409, "The email " + email + " is already registered.");
        }
        String id = StandIn.nextId();
        String uid = "u" + id;
        JsonObject m = new JsonObject();
        m.addProperty("userName", email);
        m.addProperty("password", r.require("password"));
        m.addProperty("firstName", r.require("firstName"));
        m.addProperty("lastName", r.require("lastName"));
        m.addProperty("businessName", r.param("firstName") + " " + r.param("lastName"));
        m.addProperty("email", email);
        m.addProperty("phone", r.require("phone"));
        m.addProperty("mobile", r.param("mobile", ""));
        m.addProperty("secondaryEmail", r.param("secondaryEmail", ""));
        m.addProperty("uid", uid);
        m.addProperty("memberId", id);
        m.addProperty("balance", "0.00");
        m.addProperty("codecurrency", "USD");
        m.addProperty("symbolcurrency", "$");
        m.addProperty("photo", "members/" + uid + ".png");
        m.addProperty("addNewCard", "true");
        m.addProperty("keepAppAlive", false);
        m.addProperty("xmppServer", "127.0.0.1");
        m.addProperty("xmppPort", 5222);
        m.addProperty("xmppService", "127.0.0.1");
        m.addProperty("xmppPassword", "xmpp-" + uid);
        byte[] photo = Base64.getMimeDecoder().decode(r.require("photo"));
        StandIn.putFile("www.media-host.example", "media/members/" + uid + ".png", photo);
        StandIn.putFile("www.media-host.example", "media-cash/members/" + uid + ".png", photo);
        JsonObject secret = new JsonObject();
        secret.addProperty("uid", uid);
        secret.addProperty("question", r.require("securityQuestion"));
        secret.addProperty("answer", r.require("securityAnswer"));
        StandIn.list("members").add(m);
        StandIn.list("securityAnswers").add(secret);
        return Response.json(true);
    }

    private static Response status(boolean free) {
        JsonObject o = new JsonObject();
        o.addProperty("status", free);
        return Response.json(o);
    }

    private static JsonObject emailOwner(String email) {
        for (JsonElement e : StandIn.list("members")) {
            JsonObject m = e.getAsJsonObject();
            if (email.trim().equalsIgnoreCase(StandIn.str(m, "email"))) {
                return m;
            }
        }
        return null;
    }

    private static JsonObject phoneOwner(String phone) {
        for (JsonElement e : StandIn.list("members")) {
            JsonObject m = e.getAsJsonObject();
            if (phone.equals(StandIn.str(m, "phone")) || phone.equals(StandIn.str(m, "mobile"))) {
                return m;
            }
        }
        return null;
    }

    /** email → {userName, hintQ}: the question the member chose. */
    private static Response getSecurityQuestion(Request r) {
        JsonObject m = emailOwner(r.require("email"));
        JsonObject secret = m == null ? null : StandIn.find("securityAnswers", "uid", StandIn.str(m, "uid"));
        if (secret == null) {
            throw StandIn.fail(404, "No member with the email " + r.param("email"));
        }
        JsonObject q = new JsonObject();
        q.addProperty("userName", StandIn.str(m, "email"));
        q.addProperty("hintQ", StandIn.str(secret, "question"));
        return Response.json(q);
    }

    /** "OK" and a new password mailed to the member when question and answer match, "Failed" otherwise. */
    private static Response resetPassword(Request r) {
        JsonObject m = emailOwner(r.param("email", ""));
        JsonObject secret = m == null ? null : StandIn.find("securityAnswers", "uid", StandIn.str(m, "uid"));
        if (secret == null || !StandIn.str(secret, "question").equals(r.param("question"))
                || !StandIn.str(secret, "answer").equalsIgnoreCase(r.param("answer", "").trim())) {
            return Response.json("Failed");
        }
        StringBuilder password = new StringBuilder();
        for (int i = 0; i < 8; i++) {
            password.append("abcdefghjkmnpqrstuvwxyz23456789".charAt(RANDOM.nextInt(31)));
        }
        m.addProperty("password", password.toString());
        JsonObject mail = new JsonObject();
        mail.addProperty("to", StandIn.str(m, "email"));
        mail.addProperty("subject", "Your new password");
        mail.addProperty("password", password.toString());
        StandIn.list("mails").add(mail);
        return Response.json("OK");
    }

    // ---------------------------------------------------------------- settings

    /**
     * The member's settings: the currency and keepAppAlive are the member record's own, the merchant-map radius,
     * its unit and the chosen categories are kept in memberSettings (all categories until the member chooses).
     */
    private static JsonObject settings(JsonObject member) {
        JsonObject own = StandIn.find("memberSettings", "uid", StandIn.str(member, "uid"));
        JsonObject s = new JsonObject();
        JsonArray categories = new JsonArray();
        for (JsonElement e : StandIn.list("settingCategories")) {
            JsonObject c = e.getAsJsonObject().deepCopy();
            c.addProperty("isselected", own == null || own.getAsJsonArray("categories").contains(c.get("catid")));
            categories.add(c);
        }
        s.add("_mCategoryArrayList", categories);
        s.add("_mCurrencyArrayList", StandIn.list("currencies"));
        s.addProperty("defaultCurrency", StandIn.str(member, "codecurrency"));
        s.addProperty("keepAppAlive", String.valueOf(member.has("keepAppAlive") && member.get("keepAppAlive").getAsBoolean()));
        s.addProperty("mmRadius", own == null ? "5" : StandIn.str(own, "mmRadius"));
        s.addProperty("mRadiousunit", own == null ? "KM" : StandIn.str(own, "mRadiousunit"));
        return s;
    }

    /** settings (a Settings as JSON): the fields that are set change; answers "ok". */
    private static Response setSettings(Request r) {
        JsonObject s = JsonParser.parseString(r.require("settings")).getAsJsonObject();
        if (s.has("defaultCurrency")) {
            JsonObject currency = StandIn.find("currencies", "curcode", StandIn.str(s, "defaultCurrency"));
            if (currency == null) {
                throw StandIn.fail(400, "Unknown currency " + StandIn.str(s, "defaultCurrency"));
            }
            r.member.addProperty("codecurrency", StandIn.str(currency, "curcode"));
            r.member.addProperty("symbolcurrency", StandIn.str(currency, "cursymbol"));
        }
        if (s.has("keepAppAlive")) {
            r.member.addProperty("keepAppAlive", Boolean.parseBoolean(StandIn.str(s, "keepAppAlive")));
        }
        mapSettings(r.member, s, s.getAsJsonArray("_mCategoryArrayList"));
        return Response.json("ok");
    }

    /** settings (radius and unit) and categories (the list with isselected): the merchant-map settings. */
    private static Response setSettingsM(Request r) {
        JsonObject s = JsonParser.parseString(r.require("settings")).getAsJsonObject();
        mapSettings(r.member, s, JsonParser.parseString(r.param("categories", "null")).isJsonArray()
                ? JsonParser.parseString(r.param("categories")).getAsJsonArray() : null);
        return Response.json("ok");
    }

    private static void mapSettings(JsonObject member, JsonObject s, JsonArray categories) {
        JsonObject current = settings(member);
        JsonObject own = StandIn.find("memberSettings", "uid", StandIn.str(member, "uid"));
        if (own == null) {
            own = new JsonObject();
            own.addProperty("uid", StandIn.str(member, "uid"));
            own.addProperty("mmRadius", StandIn.str(current, "mmRadius"));
            own.addProperty("mRadiousunit", StandIn.str(current, "mRadiousunit"));
            JsonArray all = new JsonArray();
            for (JsonElement e : StandIn.list("settingCategories")) {
                all.add(e.getAsJsonObject().get("catid"));
            }
            own.add("categories", all);
            StandIn.list("memberSettings").add(own);
        }
        if (s.has("mmRadius")) {
            if (StandIn.parseMoney(StandIn.str(s, "mmRadius")).signum() <= 0) {
                throw StandIn.fail(400, "Invalid radius " + StandIn.str(s, "mmRadius"));
            }
            own.addProperty("mmRadius", StandIn.str(s, "mmRadius"));
        }
        if (s.has("mRadiousunit")) {
            own.addProperty("mRadiousunit", StandIn.str(s, "mRadiousunit"));
        }
        if (categories != null) {
            JsonArray chosen = new JsonArray();
            for (JsonElement e : categories) {
                JsonObject c = e.getAsJsonObject();
                if (StandIn.find("settingCategories", "catid", StandIn.str(c, "catid")) == null) {
                    throw StandIn.fail(400, "Unknown category " + StandIn.str(c, "catid"));
                }
                if (c.has("isselected") && c.get("isselected").getAsBoolean()) {
                    chosen.add(c.get("catid"));
                }
            }
            own.add("categories", chosen);
        }
    }

    // ---------------------------------------------------------------- bank, templates, big deal

    /** The bank holding the pooled account: its total is every member's and merchant's balance. */
    private static Response getBank(Request r) {
        JsonObject bank = StandIn.state().getAsJsonObject("bank").deepCopy();
        BigDecimal pooled = BigDecimal.ZERO;
        for (String key : new String[] {"members", "merchants"}) {
            for (JsonElement e : StandIn.list(key)) {
                pooled = pooled.add(StandIn.money(e.getAsJsonObject(), "balance"));
            }
        }
        String mine = StandIn.balance(r.member);
        bank.addProperty("bankAccountBalance", StandIn.money(pooled));
        bank.addProperty("myAccountBalance", mine);
        bank.addProperty("subbalance", mine.substring(0, mine.indexOf('.')));
        bank.addProperty("fraction", mine.substring(mine.indexOf('.') + 1));
        return Response.json(bank);
    }

    /** The invitation texts, filled in with the member's name and member id. */
    private static Response getEmailAndSMSTemplates(Request r) {
        JsonObject t = StandIn.state().getAsJsonObject("inviteTemplates");
        JsonObject o = new JsonObject();
        o.addProperty("emailTemplate", fill(StandIn.str(t, "email"), r.member));
        o.addProperty("smsTemplate", fill(StandIn.str(t, "sms"), r.member));
        return Response.json(o);
    }

    private static String fill(String text, JsonObject member) {
        for (String field : new String[] {"firstName", "lastName", "memberId", "email"}) {
            text = text.replace("{" + field + "}", StandIn.str(member, field));
        }
        return text;
    }

    /** The coupon marked as the big deal, with its merchant, while it has not expired. */
    private static Response getBigDeal(Request r) {
        for (JsonElement e : StandIn.list("merchantCoupons")) {
            JsonObject c = e.getAsJsonObject();
            if (c.get("bigDeal").getAsBoolean() && !expired(c)) {
                JsonObject merchant = StandIn.merchant(StandIn.str(c, "merchantId"));
                JsonObject d = new JsonObject();
                d.addProperty("bigDealCouponId", StandIn.str(c, "id"));
                d.addProperty("couponId", StandIn.str(c, "id"));
                d.addProperty("bigDealTitle", StandIn.str(c, "title"));
                d.addProperty("bigDealDescription", StandIn.str(c, "description"));
                d.addProperty("expirationDate", StandIn.str(c, "expiration"));
                d.addProperty("percentValue", StandIn.str(c, "percentvalue"));
                d.addProperty("cashValue", StandIn.str(c, "cashvalue"));
                d.addProperty("barcode", StandIn.str(c, "barcode"));
                d.addProperty("merchantBusinessName", StandIn.str(merchant, "businessName"));
                d.addProperty("merchantEmail", StandIn.str(merchant, "email"));
                d.addProperty("merchantAddress1", StandIn.str(merchant, "address1"));
                d.addProperty("merchantAddress2", StandIn.str(merchant, "address2"));
                d.addProperty("merchantCity", StandIn.str(merchant, "address2"));
                d.addProperty("merchantPhoneNumber", StandIn.str(merchant, "phone"));
                d.addProperty("merchantLatitude", StandIn.str(merchant, "latitude"));
                d.addProperty("merchantLongitude", StandIn.str(merchant, "longitude"));
                d.addProperty("userId", StandIn.str(r.member, "uid"));
                return Response.json(d);
            }
        }
        throw StandIn.fail(404, "There is no big deal at the moment.");
    }

    // ---------------------------------------------------------------- say-name merchants

    /** userId (uid or memberId) must be the session's member. */
    private static JsonObject self(Request r) {
        JsonObject m = StandIn.memberById(r.require("userId"));
        if (m != r.member) {
            throw StandIn.fail(403, "You can only change your own say-name merchants.");
        }
        return m;
    }

    private static Response getSayNameMerchants(Request r) {
        String uid = StandIn.str(self(r), "uid");
        JsonArray items = new JsonArray();
        for (JsonElement e : StandIn.list("sayNameMerchants")) {
            JsonObject s = e.getAsJsonObject();
            if (uid.equals(StandIn.str(s, "uid"))) {
                JsonObject item = personItem(StandIn.merchant(StandIn.str(s, "merchantId")));
                item.addProperty("saynameId", StandIn.str(s, "saynameId"));
                items.add(item);
            }
        }
        return Response.json(items);
    }

    /** "1" added, "2" already on the list. */
    private static Response addSayNameMerchant(Request r) {
        String uid = StandIn.str(self(r), "uid");
        JsonObject merchant = StandIn.merchant(r.require("merchantId"));
        if (merchant == null) {
            throw StandIn.fail(404, "Unknown merchant " + r.param("merchantId"));
        }
        for (JsonElement e : StandIn.list("sayNameMerchants")) {
            JsonObject s = e.getAsJsonObject();
            if (uid.equals(StandIn.str(s, "uid")) && StandIn.str(merchant, "id").equals(StandIn.str(s, "merchantId"))) {
                return Response.json("2");
            }
        }
        JsonObject s = new JsonObject();
        s.addProperty("saynameId", StandIn.nextId());
        s.addProperty("uid", uid);
        s.addProperty("merchantId", StandIn.str(merchant, "id"));
        StandIn.list("sayNameMerchants").add(s);
        return Response.json("1");
    }

    /** "true" when the member's entry with that saynameId and merchant was removed, "false" when there is none. */
    private static Response deleteSayNameMerchant(Request r) {
        String uid = StandIn.str(self(r), "uid");
        for (Iterator<JsonElement> it = StandIn.list("sayNameMerchants").iterator(); it.hasNext();) {
            JsonObject s = it.next().getAsJsonObject();
            if (uid.equals(StandIn.str(s, "uid")) && StandIn.str(s, "saynameId").equals(r.param("saynameId"))
                    && StandIn.str(s, "merchantId").equals(r.param("merchantId"))) {
                it.remove();
                return Response.json("true");
            }
        }
        return Response.json("false");
    }

    /** A merchant as a PersonListItem reads it; the business name is URL-encoded, as the app decodes it. */
    static JsonObject personItem(JsonObject merchant) {
        JsonObject o = new JsonObject();
        o.addProperty("id", Integer.parseInt(StandIn.str(merchant, "id")));
        o.addProperty("displayId", StandIn.str(merchant, "displayId"));
        o.addProperty("businessName", java.net.URLEncoder.encode(StandIn.str(merchant, "businessName"),
                java.nio.charset.StandardCharsets.UTF_8));
        for (String field : new String[] {"address1", "address2", "latitude", "longitude", "atmMerchant",
                "promotedMerchant"}) {
            o.addProperty(field, StandIn.str(merchant, field));
        }
        return o;
    }

    // ---------------------------------------------------------------- coupons

    private static boolean expired(JsonObject coupon) {
        return LocalDate.parse(StandIn.str(coupon, "expiration")).isBefore(LocalDate.now());
    }

    /** The merchant's coupons that have not expired. */
    private static List<JsonObject> validCoupons(JsonObject merchant) {
        List<JsonObject> valid = new ArrayList<>();
        for (JsonElement e : StandIn.list("merchantCoupons")) {
            JsonObject c = e.getAsJsonObject();
            if (StandIn.str(c, "merchantId").equals(StandIn.str(merchant, "id")) && !expired(c)) {
                valid.add(c);
            }
        }
        return valid;
    }

    private static JsonObject coupon(String id) {
        JsonObject c = StandIn.find("merchantCoupons", "id", id);
        if (c == null) {
            throw StandIn.fail(404, "Unknown coupon " + id);
        }
        return c;
    }

    /** merchantId (id or display id) → {items}: the merchant's coupons that have not expired. */
    private static Response getCouponsForSingleMerchant(Request r) {
        JsonObject merchant = StandIn.merchant(r.require("merchantId"));
        if (merchant == null) {
            throw StandIn.fail(404, "Unknown merchant " + r.param("merchantId"));
        }
        JsonArray items = new JsonArray();
        for (JsonObject c : validCoupons(merchant)) {
            JsonObject item = new JsonObject();
            item.addProperty("id", StandIn.str(c, "id"));
            item.addProperty("merchantId", StandIn.str(c, "merchantId"));
            item.addProperty("title", StandIn.str(c, "title"));
            item.addProperty("message", StandIn.str(c, "description"));
            item.addProperty("couponType", StandIn.str(c, "couponType"));
            item.addProperty("cashvalue", StandIn.str(c, "cashvalue"));
            item.addProperty("percentvalue", StandIn.str(c, "percentvalue"));
            item.addProperty("barCode", StandIn.str(c, "barcode"));
            item.addProperty("expiration", StandIn.str(c, "expiration"));
            item.addProperty("isallowtransfer", c.get("isallowtransfer").getAsBoolean());
            item.addProperty("businessName", StandIn.str(merchant, "businessName"));
            item.addProperty("logopath", StandIn.str(merchant, "logo"));
            item.addProperty("latitude", StandIn.str(merchant, "latitude"));
            item.addProperty("longitude", StandIn.str(merchant, "longitude"));
            items.add(item);
        }
        JsonObject list = new JsonObject();
        list.add("items", items);
        return Response.json(list);
    }

    /** A coupon as the Coupon class reads it. */
    private static JsonObject couponDetails(JsonObject c) {
        JsonObject merchant = StandIn.merchant(StandIn.str(c, "merchantId"));
        JsonObject o = new JsonObject();
        o.addProperty("id", StandIn.str(c, "id"));
        o.addProperty("title", StandIn.str(c, "title"));
        o.addProperty("description", StandIn.str(c, "description"));
        o.addProperty("coupontype", StandIn.str(c, "couponType"));
        o.addProperty("cashvalue", StandIn.str(c, "cashvalue"));
        o.addProperty("maxpercent", StandIn.str(c, "percentvalue"));
        o.addProperty("barcode", StandIn.str(c, "barcode"));
        o.addProperty("datecreated", StandIn.str(c, "datecreated"));
        o.addProperty("expiration", StandIn.str(c, "expiration"));
        o.addProperty("merchantName", StandIn.str(merchant, "businessName"));
        o.addProperty("merchantLogoURL", StandIn.str(merchant, "logo"));
        o.addProperty("latitude", StandIn.str(merchant, "latitude"));
        o.addProperty("longitude", StandIn.str(merchant, "longitude"));
        return o;
    }

    /**
     * fromUserId (the session's member), toUserId (the merchant), coupons (CouponListItems as JSON), cardPK (the
     * card to pay with, "0" the balance): opens a sale at the merchant with those coupons, each the merchant's own
     * and still valid.
     */
    private static Response startSaleWithCoupons(Request r) {
        if (StandIn.memberById(r.require("fromUserId")) != r.member) {
            throw StandIn.fail(403, "You can only start a sale for yourself.");
        }
        JsonObject merchant = anyMerchant(r.require("toUserId"));
        JsonArray ids = new JsonArray();
        for (JsonElement e : JsonParser.parseString(r.require("coupons")).getAsJsonArray()) {
            JsonObject c = coupon(StandIn.str(e.getAsJsonObject(), "id"));
            if (!StandIn.str(c, "merchantId").equals(StandIn.str(merchant, "id"))) {
                throw StandIn.fail(400, "Coupon " + StandIn.str(c, "id") + " is not "
                        + StandIn.str(merchant, "businessName") + "'s.");
            }
            if (expired(c)) {
                throw StandIn.fail(400, "Coupon " + StandIn.str(c, "id") + " has expired.");
            }
            ids.add(StandIn.str(c, "id"));
        }
        if (ids.isEmpty()) {
            throw StandIn.fail(400, "No coupons");
        }
        JsonObject sale = new JsonObject();
        sale.addProperty("id", StandIn.nextId());
        sale.addProperty("fromUserId", StandIn.str(r.member, "uid"));
        sale.addProperty("merchantId", StandIn.str(merchant, "id"));
        sale.add("coupons", ids);
        sale.addProperty("cardPK", r.param("cardPK", "0"));
        sale.addProperty("status", "started");
        StandIn.list("couponSales").add(sale);
        return Response.json("OK");
    }

    /** passId → the pass file of one of the session member's purchases (CouponsApi keeps them). */
    private static Response getPkPassFile(Request r) {
        JsonObject purchase = StandIn.find("couponPurchases", "passid", r.require("passId"));
        if (purchase == null || !StandIn.str(purchase, "member").equals(StandIn.str(r.member, "uid"))) {
            throw StandIn.fail(404, "No pass " + r.param("passId"));
        }
        return CouponsApi.pkpass(StandIn.find("coupons", "id", StandIn.str(purchase, "couponId")), purchase);
    }

    // ---------------------------------------------------------------- transactions (PayApi keeps the history)

    private static boolean party(JsonObject t, JsonObject member) {
        return StandIn.str(t, "fromUserId").equals(StandIn.str(member, "uid"))
                || StandIn.str(t, "toUserId").equals(StandIn.str(member, "uid"));
    }

    /** A transaction of the session member's, by id. */
    private static JsonObject transaction(Request r) {
        JsonObject t = StandIn.find("transactions", "id", r.require("transactionId"));
        if (t == null || !party(t, r.member)) {
            throw StandIn.fail(404, "Unknown transaction " + r.param("transactionId"));
        }
        return t;
    }

    /** transactionId, notes → the notes kept with the transaction; answers the text the app shows. */
    private static Response updateTransactionNotes(Request r) {
        transaction(r).addProperty("notes", r.param("notes", ""));
        return Response.json("Notes updated.");
    }

    /**
     * action "addtransactionimage", image (base64), transactionId → the photo stored on the image host as the
     * transaction's "photo", which the history then links to.
     */
    private static Response uploadImage(Request r) {
        if (!"addtransactionimage".equals(r.param("action"))) {
            throw StandIn.fail(400, "Unknown action " + r.param("action"));
        }
        JsonObject t = transaction(r);
        String path = "media-cash/transactions/t" + StandIn.str(t, "id") + "-" + StandIn.nextId() + ".png";
        StandIn.putFile("www.media-host.example", path, Base64.getMimeDecoder().decode(r.require("image")));
        t.addProperty("photo", path);
        return Response.json("OK");
    }

    /** The merchant of the session member's latest transaction with a merchant. */
    private static Response getUserLastTransactionDetails(Request r) {
        JsonObject last = null;
        for (JsonElement e : StandIn.list("transactions")) {
            JsonObject t = e.getAsJsonObject();
            if (party(t, r.member) && StandIn.merchant(StandIn.str(t, "merchantId")) != null && (last == null
                    || StandIn.str(t, "transactionFinishDate").compareTo(StandIn.str(last, "transactionFinishDate")) > 0)) {
                last = t;
            }
        }
        if (last == null) {
            throw StandIn.fail(404, "No transaction with a merchant yet.");
        }
        return Response.json(MerchantsApi.merchantJson(StandIn.merchant(StandIn.str(last, "merchantId"))));
    }

    // ---------------------------------------------------------------- merchants

    /**
     * userId (the merchant's user id, or its id or display id) → the merchant, how many coupons, gift card templates
     * and order-ahead items it offers, and how many transactions the session member had with it.
     */
    private static Response getNearestRecentsMerchantDetails(Request r) {
        JsonObject merchant = anyMerchant(r.require("userId"));
        String id = StandIn.str(merchant, "id");
        JsonObject d = new JsonObject();
        d.addProperty("userid", StandIn.str(merchant, "uid"));
        d.add("merchantDetails", MerchantsApi.merchantJson(merchant));
        d.addProperty("couponcount", String.valueOf(validCoupons(merchant).size()));
        d.addProperty("giftcardcount", String.valueOf(count("giftCardTemplates", "merchantId", id)));
        d.addProperty("itemcount", String.valueOf(count("orderAheadItems", "iduser", id)));
        int mine = 0;
        for (JsonElement e : StandIn.list("transactions")) {
            if (party(e.getAsJsonObject(), r.member) && id.equals(StandIn.str(e.getAsJsonObject(), "merchantId"))) {
                mine++;
            }
        }
        d.addProperty("count", String.valueOf(mine));
        return Response.json(d);
    }

    /** A merchant by its id, display id or user id. */
    private static JsonObject anyMerchant(String id) {
        JsonObject merchant = StandIn.merchant(id);
        if (merchant == null) {
            merchant = StandIn.find("merchants", "uid", id);
        }
        if (merchant == null) {
            throw StandIn.fail(404, "Unknown merchant " + id);
        }
        return merchant;
    }

    private static int count(String key, String field, String value) {
        int n = 0;
        for (JsonElement e : StandIn.list(key)) {
            if (value.equals(StandIn.str(e.getAsJsonObject(), field))) {
                n++;
            }
        }
        return n;
    }
}
