// Part of the stand-in for the outside hosts (see StandIn.java): own code, answering from its own state.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import standin.StandIn.Request;
import standin.StandIn.Response;

/**
 * Paying and the wallet: the member's cards (getUserCards, listAllCardsForUser, linkNewCard), the pay source
 * (set/getPayTransactionSource), paying or adding at a merchant (createPayOrAddTransaction,
 * getMerchantBasedOnDisplayID), the history (listTransactions, getCardHistory) and the transactions' photos.
 * State: "cards" (linked cards, by owner uid), the gift cards held ("giftCards", see GiftCardApi), "transactions"
 * (the members' history; "photo" is the path of its photo on the image host, "cardId" the card it was paid
 * with) and the member field "payTransactionSource" ("0" = the balance).
 */
final class PayApi implements StandIn.Api {

    /** Card types: the app compares them with its strings gift_card, balanceCard and add_new_card. */
    static final String GIFT_CARD = "Gift Card";
    static final String BALANCE_CARD = "Balance";
    static final String ADD_NEW_CARD = "Add New Card";

    static final String PAY = "MEMBER_TO_MERCHANT_DEBIT";
    static final String ADD = "MERCHANT_TO_MEMBER_CREDIT";

    private static final String IMAGES = "www.media-host.example";
    private static final String PHOTO_PATH = "/media-cash/transactionPhoto";

    @Override
    public void register(StandIn s) {
        s.on("getUserCards", PayApi::getUserCards);
        s.on("listAllCardsForUser", r -> Response.json(linkedCards(r.member)));
        s.on("linkNewCard", PayApi::linkNewCard);
        s.on("setPayTransactionSource", PayApi::setPayTransactionSource);
        s.on("getPayTransactionSource", r -> Response.json(payTransactionSource(r.member)));
        s.on("getMerchantBasedOnDisplayID", PayApi::getMerchantBasedOnDisplayID);
        s.on("createPayOrAddTransaction", PayApi::createPayOrAddTransaction);
        s.on("listTransactions", r -> history(r, null));
        s.on("getCardHistory", r -> history(r, r.require("cardId")));
        s.onGet(IMAGES, PHOTO_PATH, PayApi::photo);
    }

    private static String uid(JsonObject member) {
        return StandIn.str(member, "uid");
    }

    /** userId (uid; empty = the session's member) → the balance card, the gift cards, the linked cards, "add new". */
    private static Response getUserCards(Request r) {
        String userId = r.param("userId", "");
        if (!userId.isEmpty() && !userId.equals(uid(r.member))) {
            throw StandIn.fail(403, "You can only see your own cards.");
        }
        JsonArray out = new JsonArray();
        out.add(card("0", BALANCE_CARD, StandIn.balance(r.member)));
        for (JsonElement e : StandIn.list("giftCards")) {
            JsonObject g = e.getAsJsonObject();
            if (GiftCardApi.held(g, uid(r.member))) {
                JsonObject c = card(StandIn.str(g, "transactionstringId"), GIFT_CARD, StandIn.money(StandIn.money(g, "amount")));
                JsonObject merchant = StandIn.merchant(StandIn.str(GiftCardApi.template(StandIn.str(g, "templateId")), "merchantId"));
                c.addProperty("path", "https://" + IMAGES + "/media/" + StandIn.str(merchant, "logo"));
                out.add(c);
            }
        }
        for (JsonElement e : ownCards(r.member)) {
            JsonObject c = card(StandIn.str(e.getAsJsonObject(), "cardId"), StandIn.str(e.getAsJsonObject(), "type"), null);
            c.addProperty("last4digits", StandIn.str(e.getAsJsonObject(), "lastFourDigits"));
            out.add(c);
        }
        out.add(card("", ADD_NEW_CARD, null));
        return Response.json(out);
    }

    private static JsonObject card(String id, String type, String balance) {
        JsonObject c = new JsonObject();
        c.addProperty("creditCardId", id);
        c.addProperty("type", type);
        if (balance != null) {
            c.addProperty("cardBalance", balance);
        }
        return c;
    }

    private static List<JsonElement> ownCards(JsonObject member) {
        List<JsonElement> own = new ArrayList<>();
        for (JsonElement e : StandIn.list("cards")) {
            if (StandIn.str(e.getAsJsonObject(), "owner").equals(uid(member))) {
                own.add(e);
            }
        }
        return own;
    }

    /** The linked cards as the app's CreditCard reads them (no owner, no expiry). */
    private static JsonArray linkedCards(JsonObject member) {
        JsonArray out = new JsonArray();
        for (JsonElement e : ownCards(member)) {
            JsonObject c = e.getAsJsonObject().deepCopy();
            c.remove("owner");
            c.remove("expiryDate");
            out.add(c);
        }
        return out;
    }

    /**
     * userId, cardNo, ccv, type, issuer, expiryDate, zipcode → the new Card; a malformed number answers
     * creditCardId "-1" with the reason in errorMessage. Only the last four digits are kept.
     */
    private static Response linkNewCard(Request r) {
        String number = r.param("cardNo", "").replaceAll("[ -]", "");
        String error = null;
        if (!number.matches("\\d{13,19}")) {
            error = "The card number must have 13 to 19 digits.";
        } else if (!luhn(number)) {
            error = "The card number is not valid.";
        }
        if (error != null) {
            JsonObject refused = card("-1", r.param("type", ""), null);
            refused.addProperty("errorMessage", error);
            return Response.json(refused);
        }
        String id = StandIn.nextId();
        JsonObject c = new JsonObject();
        c.addProperty("id", Integer.parseInt(id));
        c.addProperty("cardId", id);
        c.addProperty("owner", uid(r.member));
        c.addProperty("type", r.param("type", ""));
        c.addProperty("issuer", r.param("issuer", ""));
        c.addProperty("lastFourDigits", number.substring(number.length() - 4));
        c.addProperty("expiryDate", r.param("expiryDate", ""));
        c.addProperty("zipcode", r.param("zipcode", ""));
        StandIn.list("cards").add(c);
        JsonObject out = card(id, r.param("type", ""), null);
        out.addProperty("last4digits", number.substring(number.length() - 4));
        return Response.json(out);
    }

    private static boolean luhn(String number) {
        int sum = 0;
        for (int i = 0; i < number.length(); i++) {
            int d = number.charAt(number.length() - 1 - i) - '0';
            if (i % 2 == 1) {
                d = d * 2 > 9 ? d * 2 - 9 : d * 2;
            }
            sum += d;
        }
        return sum % 10 == 0;
    }

    /** cardId ("0" = the balance, or one of the member's linked cards) → "OK". */
    private static Response setPayTransactionSource(Request r) {
        String cardId = r.require("cardId");
        if (!cardId.equals("0") && linkedCard(r.member, cardId) == null) {
            throw StandIn.fail(404, "Unknown card " + cardId);
        }
        r.member.addProperty("payTransactionSource", cardId);
        return Response.json("OK");
    }

    private static String payTransactionSource(JsonObject member) {
        String source = StandIn.str(member, "payTransactionSource");
        return source.isEmpty() ? "0" : source;
    }

    private static JsonObject linkedCard(JsonObject member, String cardId) {
        for (JsonElement e : ownCards(member)) {
            if (StandIn.str(e.getAsJsonObject(), "cardId").equals(cardId)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** displayId → the merchant as a PersonListItem with result "SUCCESS", or result "FAILURE" when none has it. */
    private static Response getMerchantBasedOnDisplayID(Request r) {
        JsonObject m = StandIn.find("merchants", "displayId", r.param("displayId", ""));
        JsonObject out = m == null ? new JsonObject() : MerchantsApi.merchantItem(m);
        out.addProperty("result", m == null ? "FAILURE" : "SUCCESS");
        return Response.json(out);
    }

    /**
     * transaction (JSON: transactionType, transactionValue, merchantId) → the Transaction done, with the member's
     * new balance. A pay takes the amount from the member's pay source (the balance, which must cover it, or a
     * linked card) to the merchant; an add takes it from the merchant to the member's balance.
     */
    private static Response createPayOrAddTransaction(Request r) {
        JsonObject t = JsonParser.parseString(r.require("transaction")).getAsJsonObject();
        String type = StandIn.str(t, "transactionType");
        if (!type.equals(PAY) && !type.equals(ADD)) {
            throw StandIn.fail(400, "Unknown transaction type " + type);
        }
        JsonObject merchant = StandIn.merchant(StandIn.str(t, "merchantId"));
        if (merchant == null) {
            throw StandIn.fail(404, "Unknown merchant " + StandIn.str(t, "merchantId"));
        }
        BigDecimal amount = StandIn.parseMoney(StandIn.str(t, "transactionValue"));
        if (amount.signum() <= 0) {
            throw StandIn.fail(400, "The amount must be more than zero.");
        }
        JsonObject member = r.member;
        String source = payTransactionSource(member);
        boolean fromBalance = type.equals(ADD) || source.equals("0");
        JsonObject payer = type.equals(PAY) ? member : merchant;
        JsonObject payee = type.equals(PAY) ? merchant : member;
        if (fromBalance && StandIn.money(payer, "balance").compareTo(amount) < 0) {
            throw StandIn.fail(402, "Insufficient balance.");
        }
        if (fromBalance) {
            StandIn.setMoney(payer, "balance", StandIn.money(payer, "balance").subtract(amount));
        }
        StandIn.setMoney(payee, "balance", StandIn.money(payee, "balance").add(amount));

        JsonObject record = addHistory(type, amount, payer, payee);
        if (!fromBalance) {
            record.addProperty("cardId", source);
        }

        JsonObject out = record.deepCopy();
        out.remove("cardId");
        out.addProperty("accountBalance", StandIn.balance(member));
        return Response.json(out);
    }

    /**
     * Adds a done transaction to the history ("transactions") and answers it: from paid amount to to, each a
     * member (by uid) or a merchant (by id, also kept as merchantId).
     */
    static JsonObject addHistory(String type, BigDecimal amount, JsonObject from, JsonObject to) {
        String id = StandIn.nextId();
        JsonObject record = new JsonObject();
        record.addProperty("id", id);
        record.addProperty("transactionStringId", String.format("TX%06d", Long.parseLong(id)));
        record.addProperty("transactionType", type);
        record.addProperty("transactionValue", StandIn.money(amount));
        record.addProperty("fromUserId", historyId(from));
        record.addProperty("toUserId", historyId(to));
        record.addProperty("fromDisplayName", StandIn.str(from, "businessName"));
        record.addProperty("toDisplayName", StandIn.str(to, "businessName"));
        for (JsonObject party : new JsonObject[] {from, to}) {
            if (!party.has("userName")) {
                record.addProperty("merchantId", StandIn.str(party, "id"));
            }
        }
        record.addProperty("transactionFinishDate", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        record.addProperty("transactionStatus", "10");
        StandIn.list("transactions").add(record);
        return record;
    }

    /** A member's uid, or a merchant's id (members have a userName, merchants none). */
    private static String historyId(JsonObject party) {
        return party.has("userName") ? uid(party) : StandIn.str(party, "id");
    }

    /**
     * count, offset (and order "ASC"/"DESC", sortBy "finishdate") → a page of the member's transactions, those
     * paid with cardId only when one is given, newest first unless order is ASC.
     */
    private static Response history(Request r, String cardId) {
        int count = Integer.parseInt(r.param("count", "10"));
        int offset = Integer.parseInt(r.param("offset", "0"));
        List<JsonObject> mine = new ArrayList<>();
        for (JsonElement e : StandIn.list("transactions")) {
            JsonObject t = e.getAsJsonObject();
            boolean out = StandIn.str(t, "fromUserId").equals(uid(r.member));
            if ((out || StandIn.str(t, "toUserId").equals(uid(r.member)))
                    && (cardId == null || (out && cardId.equals(StandIn.str(t, "cardId"))))) {
                mine.add(t);
            }
        }
        final boolean ascending = "ASC".equalsIgnoreCase(r.param("order"));
        mine.sort((a, b) -> (ascending ? 1 : -1)
                * StandIn.str(a, "transactionFinishDate").compareTo(StandIn.str(b, "transactionFinishDate")));
        JsonArray items = new JsonArray();
        for (JsonObject t : mine.subList(Math.min(offset, mine.size()), Math.min(offset + count, mine.size()))) {
            JsonObject item = new JsonObject();
            for (Map.Entry<String, JsonElement> f : t.entrySet()) {
                if (!f.getKey().equals("photo") && !f.getKey().equals("cardId")) {
                    item.add(f.getKey(), f.getValue());
                }
            }
            item.addProperty("isOut", String.valueOf(StandIn.str(t, "fromUserId").equals(uid(r.member))));
            item.addProperty("baseCurrency", StandIn.str(r.member, "symbolcurrency"));
            item.addProperty("transactionCurrency", StandIn.str(r.member, "codecurrency"));
            // "photo=0" tells the app there is no photo to fetch
            item.addProperty("photoUrlToShow", "https://" + IMAGES + PHOTO_PATH + "?transactionId="
                    + StandIn.str(t, "id") + "&photo=" + (StandIn.str(t, "photo").isEmpty() ? "0" : "1"));
            items.add(item);
        }
        JsonObject page = new JsonObject();
        page.addProperty("accountBalance", StandIn.balance(r.member));
        page.addProperty("itemCount", String.valueOf(mine.size()));
        page.add("items", items);
        return Response.json(page);
    }

    /** GET ...transactionPhoto?transactionId= → the photo stored for that transaction. */
    private static Response photo(Request r) {
        JsonObject t = StandIn.find("transactions", "id", r.param("transactionId"));
        byte[] bytes = t == null ? null : StandIn.file(IMAGES, StandIn.str(t, "photo"));
        return bytes == null ? Response.notFound() : Response.bytes("image/png", bytes);
    }
}
