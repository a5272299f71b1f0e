// Part of the stand-in for the outside hosts (see StandIn.java): own code, answering from its own state.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import standin.StandIn.Request;
import standin.StandIn.Response;

/**
 * Stored coupons, their purchases and claims, their pass files, and passing them on.
 *
 * State: "coupons" (CouponListItem fields, plus "owner" = the holder's uid and "status": "accepted" once it is
 * the holder's, "pending" while a coupon passed on waits for the receiver), "couponPurchases" (tickets, passes
 * and reservations bought, each with its pass's "passid" and "path"), "couponInvites" (coupons passed to an
 * e-mail address that no member has) and "recentMembers" (uid -> the uids a member passed coupons to lately).
 *
 * A refusal the app shows as text comes as a 200 answer: the purchase's description, or transferCoupons' and
 * transferCouponToContact's string.
 */
final class CouponsApi implements StandIn.Api {

    static final String PASS_PATH = "/media-cash/";
    private static final String[] PASS_FIELDS = {"timedate", "location", "usd", "bookingfee",
        "reservationcheckindatetime", "reservationcheckoutdatetime", "departurecity", "departurecode", "arrivalcity",
        "arrivalcode", "gate", "departuredate", "departuretime", "singleprice", "percentvalue", "cashvalue",
        "expiration"};

    @Override
    public void register(StandIn s) {
        s.on("getAcceptedTransferContentDetails", CouponsApi::accepted);
        s.on("getPurchaiseTickets", CouponsApi::purchase);
        s.on("getPurchaiseTravelTickets", CouponsApi::purchase);
        s.on("getPurchaiseBoardingpass", CouponsApi::purchase);
        s.on("getClaimReservation", CouponsApi::claimReservation);
        s.on("getRecentList", CouponsApi::recentList);
        s.on("getMemberSearchList", CouponsApi::memberSearch);
        s.on("transferCoupons", CouponsApi::transferCoupons);
        s.on("transferCouponToContact", CouponsApi::transferCouponToContact);
        // a purchase's pass, at the path it answered, under the coupon image bases of both coupon pages
        s.onGet("www.cardservice.example", PASS_PATH + "passes/", CouponsApi::purchasePass);
        s.onGet("www.coupon-host.example", PASS_PATH + "passes/", CouponsApi::purchasePass);
        // a stored coupon's pass (CouponDetailsActivity)
        s.onGet("www.passservice.example", "/site/merchant/", CouponsApi::couponPass);
        s.onGet("www.passservice.example", "/media-cash/", CouponsApi::couponPass);
    }

    /** The session member's accepted coupons, as a CouponList. */
    private static Response accepted(Request r) {
        JsonArray items = new JsonArray();
        for (JsonElement e : StandIn.list("coupons")) {
            JsonObject c = e.getAsJsonObject();
            if (StandIn.str(c, "owner").equals(StandIn.str(r.member, "uid"))
                    && StandIn.str(c, "status").equals("accepted")) {
                JsonObject item = c.deepCopy();
                item.remove("owner");
                item.remove("status");
                items.add(item);
            }
        }
        JsonObject list = new JsonObject();
        list.add("items", items);
        return Response.json(list);
    }

    /**
     * merchantId, couponId, quantity (+ userId, latitude, longitude as sent) -> Success with the pass, when the
     * quantity is from 1 to the tickets left; the tickets are then sold.
     */
    private static Response purchase(Request r) {
        JsonObject coupon = coupon(r.param("couponId"), r.param("merchantId"));
        if (coupon == null) {
            return description("No such offer.");
        }
        int left = number(StandIn.str(coupon, "totaltickets")) - number(StandIn.str(coupon, "soldtickets"));
        int quantity = number(r.param("quantity", "").trim());
        if (left <= 0) {
            return description("Sold out.");
        }
        if (quantity < 1 || quantity > left) {
            return description("Please choose from 1 to " + left + " tickets.");
        }
        coupon.addProperty("soldtickets", String.valueOf(number(StandIn.str(coupon, "soldtickets")) + quantity));
        JsonObject bought = store(r, coupon);
        bought.addProperty("quantity", String.valueOf(quantity));
        bought.addProperty("latitude", r.param("latitude", ""));
        bought.addProperty("longitude", r.param("longitude", ""));
        return success(bought);
    }

    /** merchantId, couponId, checkIn and checkOut (epoch seconds), people -> Success with the pass. */
    private static Response claimReservation(Request r) {
        JsonObject coupon = coupon(r.param("couponId"), r.param("merchantId"));
        if (coupon == null) {
            return description("No such offer.");
        }
        long in;
        long out;
        try {
            in = Long.parseLong(r.param("checkIn", ""));
            out = Long.parseLong(r.param("checkOut", ""));
        } catch (NumberFormatException e) {
            return description("Please pick the check-in and check-out dates.");
        }
        if (out <= in) {
            return description("Check-out must be after check-in.");
        }
        int people = number(r.param("people", "").trim());
        if (people < 1) {
            return description("Please enter the number of people.");
        }
        JsonObject claim = store(r, coupon);
        claim.addProperty("checkIn", Instant.ofEpochSecond(in).toString());
        claim.addProperty("checkOut", Instant.ofEpochSecond(out).toString());
        claim.addProperty("people", String.valueOf(people));
        return success(claim);
    }

    private static JsonObject store(Request r, JsonObject coupon) {
        JsonObject p = new JsonObject();
        String passid = StandIn.nextId();
        p.addProperty("passid", passid);
        p.addProperty("path", "passes/" + passid + ".pkpass");
        p.addProperty("method", r.method);
        p.addProperty("couponId", StandIn.str(coupon, "id"));
        p.addProperty("merchantId", StandIn.str(coupon, "merchantId"));
        p.addProperty("member", StandIn.str(r.member, "uid"));
        StandIn.list("couponPurchases").add(p);
        return p;
    }

    private static Response success(JsonObject purchase) {
        JsonObject answer = new JsonObject();
        answer.addProperty("description", "Success");
        answer.addProperty("path", StandIn.str(purchase, "path"));
        answer.addProperty("passid", StandIn.str(purchase, "passid"));
        return Response.json(answer);
    }

    private static Response description(String text) {
        JsonObject answer = new JsonObject();
        answer.addProperty("description", text);
        return Response.json(answer);
    }

    /** The members the session member passed coupons to lately, newest first. */
    private static Response recentList(Request r) {
        List<JsonObject> people = new ArrayList<>();
        JsonObject recents = recents();
        JsonArray uids = recents.has(uid(r)) ? recents.getAsJsonArray(uid(r)) : new JsonArray();
        for (JsonElement e : uids) {
            JsonObject m = StandIn.memberById(e.getAsString());
            if (m != null) {
                people.add(person(m));
            }
        }
        return Response.json(MerchantsApi.personList(people, people.size()));
    }

    /** action "listmember", criteria (part of a name, user name or e-mail), limit (-1 = all): other members. */
    private static Response memberSearch(Request r) {
        if (!"listmember".equals(r.param("action"))) {
            throw StandIn.fail(400, "Unknown action " + r.param("action"));
        }
        String criteria = r.require("criteria").trim().toLowerCase();
        int limit = number(r.param("limit", "-1"));
        List<JsonObject> people = new ArrayList<>();
        for (JsonElement e : StandIn.list("members")) {
            JsonObject m = e.getAsJsonObject();
            if (m == r.member || (limit >= 0 && people.size() >= limit)) {
                continue;
            }
            for (String field : new String[] {"firstName", "lastName", "businessName", "userName", "email"}) {
                if (StandIn.str(m, field).toLowerCase().contains(criteria)) {
                    people.add(person(m));
                    break;
                }
            }
        }
        return Response.json(MerchantsApi.personList(people, people.size()));
    }

    /** toUserIds (JSON list of member ids), couponId, fromUserId (the sender's uid) -> "Success". */
    private static Response transferCoupons(Request r) {
        if (!uid(r).equals(r.param("fromUserId"))) {
            throw StandIn.fail(403, "You can only pass on your own coupons.");
        }
        JsonObject coupon = ownCoupon(r);
        if (coupon == null) {
            return Response.json("This coupon is not yours to pass on.");
        }
        JsonArray ids = JsonParser.parseString(r.param("toUserIds", "[]")).getAsJsonArray();
        if (ids.size() == 0) {
            return Response.json("Please tick at least one member.");
        }
        for (JsonElement id : ids) {
            JsonObject to = StandIn.memberById(id.getAsString());
            if (to == null || to == r.member) {
                return Response.json("Unknown member " + id.getAsString());
            }
        }
        StandIn.list("coupons").remove(coupon);
        for (JsonElement id : ids) {
            JsonObject to = StandIn.memberById(id.getAsString());
            give(coupon, to, r);
            remember(uid(r), StandIn.str(to, "uid"));
        }
        return Response.json("Success");
    }

    /** contact (JSON: firstname, lastname, phone, email), couponId -> "OK", or a member's name when one has it. */
    private static Response transferCouponToContact(Request r) {
        JsonObject contact = JsonParser.parseString(r.require("contact")).getAsJsonObject();
        String email = StandIn.str(contact, "email").trim();
        JsonObject coupon = ownCoupon(r);
        if (coupon == null || email.isEmpty()) {
            return Response.json("error");
        }
        if (email.equalsIgnoreCase(StandIn.str(r.member, "email"))) {
            return Response.json("Failed");
        }
        StandIn.list("coupons").remove(coupon);
        JsonObject to = StandIn.find("members", "email", email.toLowerCase());
        if (to != null) {
            give(coupon, to, r);
            return Response.json("The coupon was sent to " + StandIn.str(to, "businessName") + ".");
        }
        JsonObject invite = contact.deepCopy();
        invite.addProperty("fromUserId", uid(r));
        invite.add("coupon", coupon);
        StandIn.list("couponInvites").add(invite);
        return Response.json("OK");
    }

    /** A copy of the coupon, new id, waits for the member to accept it; the member is told. */
    private static void give(JsonObject coupon, JsonObject to, Request r) {
        JsonObject copy = coupon.deepCopy();
        copy.addProperty("id", StandIn.nextId());
        copy.addProperty("owner", StandIn.str(to, "uid"));
        copy.addProperty("status", "pending");
        copy.addProperty("fromUserId", uid(r));
        StandIn.list("coupons").add(copy);
        StandIn.push(to, "@received_coupon");
    }

    private static void remember(String uid, String other) {
        JsonObject recents = recents();
        JsonArray old = recents.has(uid) ? recents.getAsJsonArray(uid) : new JsonArray();
        JsonArray now = new JsonArray();
        now.add(other);
        for (JsonElement e : old) {
            if (!e.getAsString().equals(other)) {
                now.add(e);
            }
        }
        recents.add(uid, now);
    }

    private static JsonObject recents() {
        JsonObject state = StandIn.state();
        if (!state.has("recentMembers")) {
            state.add("recentMembers", new JsonObject());
        }
        return state.getAsJsonObject("recentMembers");
    }

    // ---------------------------------------------------------------- pass files

    private static Response purchasePass(Request r) {
        String path = r.path.substring(PASS_PATH.length());
        JsonObject purchase = StandIn.find("couponPurchases", "path", path);
        if (purchase == null) {
            return Response.notFound();
        }
        JsonObject coupon = coupon(StandIn.str(purchase, "couponId"), StandIn.str(purchase, "merchantId"));
        return coupon == null ? Response.notFound() : pkpass(coupon, purchase);
    }

    /**
     * /site/merchant/<kind>/<couponId>/<merchantId>[/] or /media-cash/<kind>/<merchantId>/<couponId>/<file>.pkpass:
     * the pass of that coupon.
     */
    private static Response couponPass(Request r) {
        String[] part = r.path.substring(1).split("/");
        if (part.length < 5) {
            return Response.notFound();
        }
        JsonObject coupon = coupon(part[3], part[0].equals("site") ? part[4] : part[2]);
        return coupon == null ? Response.notFound() : pkpass(coupon, null);
    }

    /** A .pkpass zip whose pass.json is built from the coupon and, for a purchase, what was bought. */
    static Response pkpass(JsonObject coupon, JsonObject purchase) {
        String type = StandIn.str(coupon, "couponType").toLowerCase();
        String style = type.startsWith("event") || type.startsWith("reservation") ? "eventTicket"
                : type.startsWith("boarding") || type.startsWith("travel") ? "boardingPass"
                : type.equals("loyalty") || type.equals("membership") ? "storeCard" : "coupon";
        JsonObject pass = new JsonObject();
        pass.addProperty("formatVersion", 1);
        pass.addProperty("passTypeIdentifier", "pass.example.icard." + style);
        pass.addProperty("serialNumber", purchase == null ? StandIn.str(coupon, "id") : StandIn.str(purchase, "passid"));
        pass.addProperty("organizationName", StandIn.str(coupon, "businessName"));
        pass.addProperty("description", StandIn.str(coupon, "title"));

        JsonObject body = new JsonObject();
        if (style.equals("boardingPass")) {
            String transit = StandIn.str(coupon, "transittype");
            body.addProperty("transitType", transit.isEmpty() ? "PKTransitTypeAir" : transit);
        }
        body.add("primaryFields", fields(coupon, new String[] {"title"}));
        body.add("secondaryFields", fields(coupon, PASS_FIELDS));
        if (purchase != null) {
            body.add("auxiliaryFields", fields(purchase, new String[] {"quantity", "checkIn", "checkOut", "people"}));
        }
        pass.add(style, body);

        JsonObject barcode = new JsonObject();
        String kind = StandIn.str(coupon, "barcodetype");
        String message = purchase != null ? StandIn.str(purchase, "passid") : StandIn.str(coupon, "barCode");
        barcode.addProperty("message", message.isEmpty() ? StandIn.str(coupon, "id") : message);
        barcode.addProperty("format", kind.startsWith("PDF417") ? "PKBarcodeFormatPDF417"
                : kind.startsWith("Aztec") ? "PKBarcodeFormatAztec" : "PKBarcodeFormatQR");
        barcode.addProperty("messageEncoding", "iso-8859-1");
        pass.add("barcode", barcode);

        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            // The archive holds only pass.json, unlike a pass that Apple Wallet accepts, which
            // must also carry a manifest.json of file hashes and a signature over that manifest.
            try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
                zip.putNextEntry(new ZipEntry("pass.json"));
                zip.write(StandIn.GSON.toJson(pass).getBytes(StandardCharsets.UTF_8));
                zip.closeEntry();
            }
            return Response.bytes("application/vnd.apple.pkpass", bytes.toByteArray());
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static JsonArray fields(JsonObject from, String[] keys) {
        JsonArray fields = new JsonArray();
        for (String key : keys) {
            String value = StandIn.str(from, key);
            if (!value.isEmpty()) {
                JsonObject f = new JsonObject();
                f.addProperty("key", key);
                f.addProperty("value", value);
                fields.add(f);
            }
        }
        return fields;
    }

    // ---------------------------------------------------------------- helpers

    private static JsonObject coupon(String id, String merchantId) {
        JsonObject c = StandIn.find("coupons", "id", id);
        return c != null && StandIn.str(c, "merchantId").equals(merchantId) ? c : null;
    }

    /** The coupon named by couponId, when it is the session member's and accepted. */
    private static JsonObject ownCoupon(Request r) {
        JsonObject c = StandIn.find("coupons", "id", r.param("couponId"));
        return c != null && StandIn.str(c, "owner").equals(uid(r)) && StandIn.str(c, "status").equals("accepted")
                ? c : null;
    }

    private static String uid(Request r) {
        return StandIn.str(r.member, "uid");
    }

    private static JsonObject person(JsonObject member) {
        JsonObject p = new JsonObject();
        p.addProperty("id", Integer.parseInt(StandIn.str(member, "memberId")));
        p.addProperty("displayId", StandIn.str(member, "userName"));
        p.addProperty("firstName", StandIn.str(member, "firstName"));
        p.addProperty("lastName", StandIn.str(member, "lastName"));
        return p;
    }

    private static int number(String text) {
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
