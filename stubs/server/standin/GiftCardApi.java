// Part of the stand-in for the outside hosts (see StandIn.java): own code, answering from its own state.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.math.BigDecimal;
import java.time.LocalDate;

import standin.StandIn.Request;
import standin.StandIn.Response;

/**
 * Gift cards: loadAllGiftCards, getAllTemplates, buyGiftCard, sendGiftCard, buyAndSendGiftCard,
 * sendGiftCardtoNonregUser. The merchants to buy from are MerchantsApi's getNearestRecentsMerchants.
 *
 * State: "giftCardTemplates" (a merchant's templates: a value between minValue and maxValue, or the fixed
 * amount when multiValued is "true"), and "giftCards": {transactionstringId, templateId, amount,
 * expirationDate, holderUid, state, senderUid, recipientEmail, description}. state is "held" (holderUid owns
 * it), "pending" (sent to the member holderUid, who accepts or rejects it as a received gift card) or "sent"
 * (to recipientEmail, no member). The card's look comes from its template and merchant (giftCardJson).
 * Card faces and logos are files on cards.example/media/.
 */
final class GiftCardApi implements StandIn.Api {

    @Override
    public void register(StandIn s) {
        s.on("loadAllGiftCards", GiftCardApi::loadAllGiftCards);
        s.on("getAllTemplates", GiftCardApi::getAllTemplates);
        s.on("buyGiftCard", GiftCardApi::buyGiftCard);
        s.on("sendGiftCard", GiftCardApi::sendGiftCard);
        s.on("buyAndSendGiftCard", GiftCardApi::buyAndSendGiftCard);
        s.on("sendGiftCardtoNonregUser", GiftCardApi::sendGiftCardtoNonregUser);
    }

    /** The cards the member holds, and those the member sent on. */
    private static Response loadAllGiftCards(Request r) {
        String me = StandIn.str(r.member, "uid");
        JsonArray cards = new JsonArray();
        for (JsonElement e : StandIn.list("giftCards")) {
            JsonObject card = e.getAsJsonObject();
            if (held(card, me) || me.equals(StandIn.str(card, "senderUid"))) {
                cards.add(giftCardJson(card, r.member));
            }
        }
        JsonObject out = new JsonObject();
        out.add("giftCards", cards);
        out.addProperty("firstname", StandIn.str(r.member, "firstName"));
        out.addProperty("lastname", StandIn.str(r.member, "lastName"));
        return Response.json(out);
    }

    /** merchantUserId → the merchant's templates; no templateItem when it has none. */
    private static Response getAllTemplates(Request r) {
        String merchantId = r.require("merchantUserId");
        JsonArray items = new JsonArray();
        for (JsonElement e : StandIn.list("giftCardTemplates")) {
            if (merchantId.equals(StandIn.str(e.getAsJsonObject(), "merchantId"))) {
                items.add(e);
            }
        }
        JsonObject out = new JsonObject();
        out.addProperty("merchantUserId", merchantId);
        if (items.size() > 0) {
            out.add("templateItem", items);
        }
        return Response.json(out);
    }

    /** mmUserId, templateId, userId (the buyer: the session's member), amount → the new card. */
    private static Response buyGiftCard(Request r) {
        JsonObject buyer = StandIn.memberById(r.require("userId"));
        if (buyer != r.member) {
            throw StandIn.fail(403, "You can only buy gift cards for yourself.");
        }
        JsonObject card = buy(buyer, r.require("mmUserId"), r.require("templateId"), r.require("amount"));
        return Response.json(giftCardJson(card, buyer));
    }

    /** transaction: transactionStringId (a card the member holds), toUserId (a member) → the card sent. */
    private static Response sendGiftCard(Request r) {
        JsonObject tx = JsonParser.parseString(r.require("transaction")).getAsJsonObject();
        JsonObject to = StandIn.memberById(StandIn.str(tx, "toUserId"));
        if (to == null) {
            throw StandIn.fail(404, "Unknown member " + StandIn.str(tx, "toUserId"));
        }
        JsonObject card = heldCard(r.member, StandIn.str(tx, "transactionStringId"));
        send(card, r.member, to, null);
        return Response.json(giftCardJson(card, r.member));
    }

    /** transaction: transactionStringId (a card the member holds), toUserId (an e-mail) → the card sent. */
    private static Response sendGiftCardtoNonregUser(Request r) {
        JsonObject tx = JsonParser.parseString(r.require("transaction")).getAsJsonObject();
        String email = StandIn.str(tx, "toUserId");
        if (email.isEmpty()) {
            throw StandIn.fail(400, "Missing e-mail of the recipient");
        }
        JsonObject card = heldCard(r.member, StandIn.str(tx, "transactionStringId"));
        send(card, r.member, null, email);
        return Response.json(giftCardJson(card, r.member));
    }

    /**
     * transaction: merchantId, templateId, transactionValue; recipients: a JSON list of e-mails. One card is
     * bought per recipient and sent to the member with that e-mail, or to the e-mail itself.
     */
    private static Response buyAndSendGiftCard(Request r) {
        JsonObject tx = JsonParser.parseString(r.require("transaction")).getAsJsonObject();
        JsonArray recipients = JsonParser.parseString(r.require("recipients")).getAsJsonArray();
        JsonObject card = null;
        for (JsonElement e : recipients) {
            card = buy(r.member, StandIn.str(tx, "merchantId"), StandIn.str(tx, "templateId"),
                    StandIn.str(tx, "transactionValue"));
            send(card, r.member, StandIn.find("members", "email", e.getAsString()), e.getAsString());
        }
        if (card == null) {
            throw StandIn.fail(400, "No recipient");
        }
        return Response.json(giftCardJson(card, r.member));
    }

    /** Charges the buyer for a card of the template and credits the merchant; the buyer holds the new card. */
    private static JsonObject buy(JsonObject buyer, String merchantId, String templateId, String amountText) {
        JsonObject t = template(templateId);
        if (t == null || !merchantId.equals(StandIn.str(t, "merchantId"))) {
            throw StandIn.fail(404, "Unknown gift card template " + templateId);
        }
        BigDecimal amount = StandIn.parseMoney(amountText);
        boolean fixed = "true".equalsIgnoreCase(StandIn.str(t, "multiValued"));
        if (fixed ? amount.compareTo(StandIn.money(t, "amount")) != 0
                : amount.compareTo(StandIn.money(t, "minValue")) < 0 || amount.compareTo(StandIn.money(t, "maxValue")) > 0) {
            throw StandIn.fail(400, "Amount not in range");
        }
        BigDecimal balance = StandIn.money(buyer, "balance");
        if (balance.compareTo(amount) < 0) {
            throw StandIn.fail(402, "Insufficient balance");
        }
        StandIn.setMoney(buyer, "balance", balance.subtract(amount));
        JsonObject merchant = StandIn.merchant(merchantId);
        StandIn.setMoney(merchant, "balance", StandIn.money(merchant, "balance").add(amount));

        JsonObject card = new JsonObject();
        card.addProperty("transactionstringId", "GC" + StandIn.nextId());
        card.addProperty("templateId", templateId);
        card.addProperty("amount", StandIn.money(amount));
        card.addProperty("holderUid", StandIn.str(buyer, "uid"));
        card.addProperty("state", "held");
        card.addProperty("expirationDate", LocalDate.now().plusDays(t.get("validDays").getAsInt()).toString());
        StandIn.list("giftCards").add(card);
        StandIn.push(buyer, "@refresh_transactions");
        return card;
    }

    /** The card passes from the sender to a member (pending until accepted) or to an e-mail. */
    private static void send(JsonObject card, JsonObject from, JsonObject to, String email) {
        card.addProperty("senderUid", StandIn.str(from, "uid"));
        if (to == null) {
            card.addProperty("holderUid", "");
            card.addProperty("state", "sent");
            card.addProperty("recipientEmail", email);
            return;
        }
        JsonObject merchant = StandIn.merchant(StandIn.str(template(StandIn.str(card, "templateId")), "merchantId"));
        card.addProperty("holderUid", StandIn.str(to, "uid"));
        card.addProperty("state", "pending");
        card.addProperty("description", StandIn.str(from, "firstName") + " " + StandIn.str(from, "lastName")
                + " sent you a " + StandIn.str(merchant, "businessName") + " gift card of "
                + StandIn.str(from, "symbolcurrency") + StandIn.str(card, "amount"));
        StandIn.push(to, "@refreshsellgiftcardrequest");
    }

    static boolean held(JsonObject card, String uid) {
        return uid.equals(StandIn.str(card, "holderUid")) && "held".equals(StandIn.str(card, "state"));
    }

    private static JsonObject heldCard(JsonObject member, String id) {
        JsonObject card = StandIn.find("giftCards", "transactionstringId", id);
        if (card == null || !held(card, StandIn.str(member, "uid"))) {
            throw StandIn.fail(404, "You hold no gift card " + id);
        }
        return card;
    }

    static JsonObject template(String templateId) {
        return StandIn.find("giftCardTemplates", "templateId", templateId);
    }

    /**
     * A card as the app's GiftCard reads it, seen by viewer: not transferred while the viewer holds it,
     * otherwise with the recipient's name.
     */
    static JsonObject giftCardJson(JsonObject card, JsonObject viewer) {
        JsonObject t = template(StandIn.str(card, "templateId"));
        JsonObject merchant = StandIn.merchant(StandIn.str(t, "merchantId"));
        JsonObject holder = StandIn.memberById(StandIn.str(card, "holderUid"));
        JsonObject out = new JsonObject();
        out.addProperty("transactionstringId", StandIn.str(card, "transactionstringId"));
        out.addProperty("description", StandIn.str(card, "description"));
        out.addProperty("path", StandIn.str(merchant, "logo"));
        out.addProperty("amount", StandIn.money(card, "amount"));
        out.addProperty("multivaluegiftcard", "true".equalsIgnoreCase(StandIn.str(t, "multiValued")));
        if (t.has("multiplegiftCardList")) {
            out.add("multiplegiftCardList", t.get("multiplegiftCardList"));
        }
        out.addProperty("bgimgfilepath", StandIn.str(t, "bgimgfilepath"));
        out.addProperty("bgcolour", StandIn.str(t, "bgcolour"));
        out.addProperty("barcodetype", StandIn.str(t, "barcodetype"));
        out.addProperty("isTransferred", String.valueOf(!held(card, StandIn.str(viewer, "uid"))));
        out.addProperty("userFirstName", StandIn.str(viewer, "firstName"));
        out.addProperty("userLastName", StandIn.str(viewer, "lastName"));
        out.addProperty("recipientName", holder == null ? StandIn.str(card, "recipientEmail")
                : StandIn.str(holder, "firstName") + " " + StandIn.str(holder, "lastName"));
        out.addProperty("merchantName", StandIn.str(merchant, "businessName").replace("&", "%26"));
        out.addProperty("expirationDate", StandIn.str(card, "expirationDate"));
        out.addProperty("merchantId", StandIn.str(t, "merchantId"));
        out.addProperty("templateId", StandIn.str(card, "templateId"));
        return out;
    }
}
