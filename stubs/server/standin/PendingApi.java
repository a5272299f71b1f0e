// Part of the stand-in for the outside hosts (see StandIn.java): own code, answering from its own state.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.client.j2se.MatrixToImageWriter;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.io.ByteArrayOutputStream;
import java.math.BigDecimal;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import standin.StandIn.Request;
import standin.StandIn.Response;

/**
 * Pending transactions and requests, received gift cards and coupons, logos, and the QR images of
 * chart.googleapis.com.
 *
 * State (stubs/data.json):
 * - "pendingTransactions": {transactionId (numeric text, what the app sends back), transactionStringId,
 *   transactionType, transactionValue, fromUserId (who pays), toUserId (who is paid), initiatorId (who asked;
 *   the other party answers), transactionDate ("yyyy-MM-dd HH:mm:ss"), hasTipNotification, isSayNameActive,
 *   transactionToStatus, status: pending | accepted | rejected | cancelled}. Ids are member or merchant uids.
 *   A request of money from a member (createTransaction) is one of these with type MEMBER_TO_MEMBER_CREDIT.
 * - Received gift cards are GiftCardApi's "giftCards" in state "pending" for the holder (senderUid sent it):
 *   accepted, the card is "held" by the recipient; rejected, it goes back to the sender, "held".
 * - Received coupons are CouponsApi's "coupons" with status "pending" for the owner (fromUserId sent it):
 *   accepted, status "accepted"; rejected, the coupon is removed from the receiver.
 */
final class PendingApi implements StandIn.Api {

    static final String PENDING = "pendingTransactions";
    static final String GIFT_CARDS = "giftCards";
    static final String COUPONS = "coupons";

    /** The type codes getPendingTrans filters by. */
    private static final String[] TYPES = {"", "MEMBER_TO_MERCHANT_DEBIT", "MERCHANT_TO_MEMBER_CREDIT",
        "MEMBER_TO_MEMBER_CREDIT", "MEMBER_TO_MEMBER_DEBIT", "MEMBER_TO_MERCHANT_CREDIT"};

    @Override
    public void register(StandIn s) {
        s.on("getPendingTrans", PendingApi::getPendingTrans);
        s.on("acceptTransaction", r -> accept(r, BigDecimal.ZERO));
        s.on("acceptTipTransaction", PendingApi::acceptTip);
        s.on("rejectTransaction", PendingApi::reject);
        s.on("cancelTransaction", PendingApi::cancel);
        s.on("getLogo", PendingApi::getLogo);
        s.on("listPendingGiftCardTransactions", PendingApi::pendingGiftCard);
        s.on("getTransferContentCouponDetails", PendingApi::pendingCoupon);
        s.on("acceptDeclineCoupon", PendingApi::acceptDeclineCoupon);
        s.onGet("chart.googleapis.com", "/chart", PendingApi::chart);
    }

    /**
     * direction "in" (the member answers; also when empty) or "out" (the member asked), type a code of TYPES
     * (empty = all), sorted by date (order ASC or DESC), then offset and count when given.
     */
    private static Response getPendingTrans(Request r) {
        String uid = StandIn.str(r.member, "uid");
        boolean out = "out".equals(r.param("direction"));
        String type = r.param("type", "");
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement e : StandIn.list(PENDING)) {
            JsonObject t = e.getAsJsonObject();
            if (!"pending".equals(StandIn.str(t, "status")) || (out ? !uid.equals(StandIn.str(t, "initiatorId"))
                    : !uid.equals(answerer(t)))) {
                continue;
            }
            if (type.isEmpty() || TYPES[Integer.parseInt(type)].equals(StandIn.str(t, "transactionType"))) {
                found.add(t);
            }
        }
        Comparator<JsonObject> byDate = Comparator.comparing(t -> StandIn.str(t, "transactionDate"));
        Collections.sort(found, "ASC".equalsIgnoreCase(r.param("order")) ? byDate : byDate.reversed());
        int offset = r.param("offset", "").isEmpty() ? 0 : Integer.parseInt(r.param("offset"));
        int count = r.param("count", "").isEmpty() ? found.size() : Integer.parseInt(r.param("count"));
        JsonArray list = new JsonArray();
        for (JsonObject t : found.subList(Math.min(offset, found.size()), Math.min(offset + count, found.size()))) {
            JsonObject to = party(StandIn.str(t, "toUserId"));
            JsonObject p = new JsonObject();
            for (String f : new String[] {"transactionId", "transactionStringId", "transactionType",
                "transactionValue", "transactionToStatus", "transactionDate", "isSayNameActive", "hasTipNotification"}) {
                p.add(f, t.get(f));
            }
            p.addProperty("fromDisplayName", name(party(StandIn.str(t, "fromUserId"))));
            p.addProperty("toDisplayName", name(to));
            p.addProperty("toUserLogo", logo(to));
            p.addProperty("publicNickname", to.has("displayId") ? StandIn.str(to, "displayId") : StandIn.str(to, "userName"));
            list.add(p);
        }
        return Response.json(list);
    }

    /** tipType PERCENT: tipPercent of the value; otherwise tipValue in money. */
    private static Response acceptTip(Request r) {
        BigDecimal tip;
        if ("PERCENT".equals(r.param("tipType"))) {
            JsonObject t = pending(r);
            tip = StandIn.money(t, "transactionValue").multiply(StandIn.parseMoney(r.require("tipPercent")))
                    .movePointLeft(2);
        } else {
            tip = StandIn.parseMoney(r.require("tipValue"));
        }
        if (tip.signum() < 0) {
            throw StandIn.fail(400, "The tip cannot be negative.");
        }
        return accept(r, new BigDecimal(StandIn.money(tip)));
    }

    /**
     * Moves the value and the tip from the payer to the payee and adds it to the history; a received gift card
     * becomes the member's.
     */
    private static Response accept(Request r, BigDecimal tip) {
        JsonObject card = giftCard(r);
        if (card != null) {
            return answerGiftCard(r, card, true, "10");
        }
        JsonObject t = pending(r);
        JsonObject payer = party(StandIn.str(t, "fromUserId"));
        JsonObject payee = party(StandIn.str(t, "toUserId"));
        BigDecimal value = StandIn.money(t, "transactionValue").add(tip);
        if (StandIn.money(payer, "balance").compareTo(value) < 0) {
            throw StandIn.fail(400, "Insufficient balance.");
        }
        StandIn.setMoney(payer, "balance", StandIn.money(payer, "balance").subtract(value));
        StandIn.setMoney(payee, "balance", StandIn.money(payee, "balance").add(value));
        t.addProperty("status", "accepted");
        t.addProperty("tip", StandIn.money(tip));
        PayApi.addHistory(StandIn.str(t, "transactionType"), value, payer, payee);
        for (JsonObject other : new JsonObject[] {payer, payee}) {
            if (other != r.member && other.has("userName")) {
                StandIn.push(other, "@refresh_transactions");
            }
        }
        return Response.json(transaction(r, t, "10"));
    }

    private static Response reject(Request r) {
        JsonObject card = giftCard(r);
        if (card != null) {
            return answerGiftCard(r, card, false, "50");
        }
        JsonObject t = pending(r);
        t.addProperty("status", "rejected");
        return Response.json(transaction(r, t, "50"));
    }

    /** Only who asked may cancel; answers the member's balance. */
    private static Response cancel(Request r) {
        JsonObject t = find(PENDING, "transactionId", r.require("transactionId"));
        if (!StandIn.str(r.member, "uid").equals(StandIn.str(t, "initiatorId"))) {
            throw StandIn.fail(403, "Only who asked can cancel this transaction.");
        }
        open(t);
        t.addProperty("status", "cancelled");
        return Response.json(StandIn.balance(r.member));
    }

    /** The path of the logo on the image host: by merchant id, else the merchant or member of the nickname. */
    private static Response getLogo(Request r) {
        String id = r.param("merchantId", "");
        String nickname = r.param("publicNickname", "");
        JsonObject who = !id.isEmpty() ? StandIn.find("merchants", "id", id) : StandIn.find("merchants", "displayId", nickname);
        if (who == null && id.isEmpty()) {
            who = StandIn.member(nickname);
        }
        return Response.json(who == null ? "" : "media/" + logo(who));
    }

    /** The first gift card waiting for the member, as the app's GiftCard, or null. */
    private static Response pendingGiftCard(Request r) {
        for (JsonElement e : StandIn.list(GIFT_CARDS)) {
            JsonObject g = e.getAsJsonObject();
            if (cardWaitsFor(g, r.member)) {
                return Response.json(GiftCardApi.giftCardJson(g, r.member));
            }
        }
        return Response.json(JsonNull.INSTANCE);
    }

    /** The first coupon sent to userId (the member itself) waiting for an answer; an empty id when none. */
    private static Response pendingCoupon(Request r) {
        own(r);
        for (JsonElement e : StandIn.list(COUPONS)) {
            JsonObject c = e.getAsJsonObject();
            if (couponWaitsFor(c, r.member)) {
                return Response.json(couponJson(c));
            }
        }
        JsonObject none = new JsonObject();
        none.addProperty("id", "");
        return Response.json(none);
    }

    /** action accept or reject (the coupon is removed), either answered "Accepted"; the sender hears of it. */
    private static Response acceptDeclineCoupon(Request r) {
        own(r);
        String couponId = r.require("couponId");
        String action = r.require("action");
        if (!action.equals("accept") && !action.equals("reject")) {
            throw StandIn.fail(400, "Unknown action " + action);
        }
        for (JsonElement e : StandIn.list(COUPONS)) {
            JsonObject c = e.getAsJsonObject();
            if (couponWaitsFor(c, r.member) && couponId.equals(StandIn.str(c, "id"))) {
                boolean accept = action.equals("accept");
                if (accept) {
                    c.addProperty("status", "accepted");
                } else {
                    StandIn.list(COUPONS).remove(c);
                }
                JsonObject sender = StandIn.memberById(StandIn.str(c, "fromUserId"));
                if (sender != null) {
                    StandIn.push(sender, accept ? "@accepted_coupon" : "@rejected_coupon");
                }
                return Response.json("Accepted");
            }
        }
        throw StandIn.fail(404, "No coupon " + couponId + " is waiting for you.");
    }

    /** A PNG QR code of chl, chs "WxH" pixels, chld "level|margin". */
    private static Response chart(Request r) throws Exception {
        // Any chart type other than qr is refused with a 400 here, unlike the public Google Chart
        // API at chart.googleapis.com, which also drew other kinds of chart, such as bar and pie
        // charts, from the same parameters.
        if (!"qr".equals(r.param("cht"))) {
            throw StandIn.fail(400, "Only cht=qr is drawn here.");
        }
        String[] size = r.param("chs", "150x150").split("x");
        String[] chld = r.param("chld", "L|4").split("\\|");
        Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
        hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.valueOf(chld[0].toUpperCase()));
        hints.put(EncodeHintType.MARGIN, chld.length > 1 ? Integer.parseInt(chld[1]) : 4);
        BitMatrix matrix = new QRCodeWriter().encode(r.require("chl"), BarcodeFormat.QR_CODE,
                Integer.parseInt(size[0]), Integer.parseInt(size[1]), hints);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        MatrixToImageWriter.writeToStream(matrix, "PNG", png);
        return Response.bytes("image/png", png.toByteArray());
    }

    // ---------------------------------------------------------------- helpers

    /** The pending transaction of transactionId that waits for this member's answer. */
    private static JsonObject pending(Request r) {
        JsonObject t = find(PENDING, "transactionId", r.require("transactionId"));
        if (!StandIn.str(r.member, "uid").equals(answerer(t))) {
            throw StandIn.fail(403, "This transaction is not waiting for your answer.");
        }
        return open(t);
    }

    private static JsonObject open(JsonObject t) {
        if (!"pending".equals(StandIn.str(t, "status"))) {
            throw StandIn.fail(409, "Transaction " + StandIn.str(t, "transactionStringId") + " is already "
                    + StandIn.str(t, "status") + ".");
        }
        return t;
    }

    private static JsonObject find(String key, String field, String value) {
        JsonObject o = StandIn.find(key, field, value);
        if (o == null) {
            throw StandIn.fail(404, "Unknown transaction " + value);
        }
        return o;
    }

    /** A received gift card waiting for the member whose string id was sent as the transactionId. */
    private static JsonObject giftCard(Request r) {
        JsonObject g = StandIn.find(GIFT_CARDS, "transactionstringId", r.require("transactionId"));
        return g != null && cardWaitsFor(g, r.member) ? g : null;
    }

    /** Accepted, the recipient holds the card; rejected, it is the sender's again. */
    private static Response answerGiftCard(Request r, JsonObject card, boolean accept, String code) {
        JsonObject sender = StandIn.memberById(StandIn.str(card, "senderUid"));
        card.addProperty("state", "held");
        if (!accept && sender != null) {
            card.addProperty("holderUid", StandIn.str(sender, "uid"));
            card.remove("senderUid");
            card.remove("description");
        }
        if (sender != null) {
            StandIn.push(sender, "@refresh_gc");
        }
        JsonObject t = new JsonObject();
        t.addProperty("transactionStringId", StandIn.str(card, "transactionstringId"));
        t.addProperty("transactionStatus", code);
        t.addProperty("accountBalance", StandIn.balance(r.member));
        return Response.json(t);
    }

    private static boolean cardWaitsFor(JsonObject card, JsonObject member) {
        return "pending".equals(StandIn.str(card, "state"))
                && StandIn.str(card, "holderUid").equals(StandIn.str(member, "uid"));
    }

    private static boolean couponWaitsFor(JsonObject coupon, JsonObject member) {
        return "pending".equals(StandIn.str(coupon, "status"))
                && StandIn.str(coupon, "owner").equals(StandIn.str(member, "uid"));
    }

    /** A coupon of "coupons" as the app's Coupon reads it (merchantName URL-encoded, the app decodes it). */
    private static JsonObject couponJson(JsonObject c) {
        JsonObject merchant = StandIn.merchant(StandIn.str(c, "merchantId"));
        String percent = StandIn.str(c, "percentvalue");
        JsonObject out = new JsonObject();
        out.addProperty("id", StandIn.str(c, "id"));
        out.addProperty("title", StandIn.str(c, "title"));
        out.addProperty("barcode", StandIn.str(c, "barCode"));
        out.addProperty("maxpercent", percent.isEmpty() ? "0" : percent);
        out.addProperty("cashvalue", StandIn.str(c, "cashvalue"));
        out.addProperty("expiration", StandIn.str(c, "expiration"));
        out.addProperty("description", StandIn.str(c, "description"));
        out.addProperty("couponURL", StandIn.str(c, "couponUrl"));
        out.addProperty("merchantLogoURL", StandIn.str(merchant, "logo"));
        out.addProperty("merchantName", URLEncoder.encode(StandIn.str(c, "businessName"), StandardCharsets.UTF_8));
        return out;
    }

    /** The userId parameter, which must be the member's own uid. */
    private static String own(Request r) {
        String userId = r.require("userId");
        if (!userId.equals(StandIn.str(r.member, "uid"))) {
            throw StandIn.fail(403, "You can only answer for yourself.");
        }
        return userId;
    }

    private static String answerer(JsonObject t) {
        String initiator = StandIn.str(t, "initiatorId");
        return initiator.equals(StandIn.str(t, "fromUserId")) ? StandIn.str(t, "toUserId") : StandIn.str(t, "fromUserId");
    }

    /** A member or a merchant by its uid. */
    private static JsonObject party(String uid) {
        JsonObject p = StandIn.find("members", "uid", uid);
        return p != null ? p : StandIn.find("merchants", "uid", uid);
    }

    private static String name(JsonObject p) {
        return StandIn.str(p, "businessName");
    }

    private static String logo(JsonObject p) {
        return p.has("logo") ? StandIn.str(p, "logo") : StandIn.str(p, "photo");
    }

    /** The answer to accept and reject: the status code and the member's balance now. */
    private static JsonObject transaction(Request r, JsonObject t, String code) {
        JsonObject out = new JsonObject();
        for (String f : new String[] {"transactionType", "transactionValue", "fromUserId", "toUserId", "transactionStringId"}) {
            out.add(f, t.get(f));
        }
        out.addProperty("fromDisplayName", name(party(StandIn.str(t, "fromUserId"))));
        out.addProperty("toDisplayName", name(party(StandIn.str(t, "toUserId"))));
        out.addProperty("transactionStatus", code);
        out.addProperty("accountBalance", StandIn.balance(r.member));
        return out;
    }
}
