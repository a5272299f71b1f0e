// Part of the stand-in for the outside hosts (see StandIn.java): own code, answering from its own state.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import standin.StandIn.Request;
import standin.StandIn.Response;

/**
 * Merchants and places near the member: getNearbyMerchants, fetchPromotedMerchants, getGoogleMerchants,
 * listPerson, dobump and getNearestRecentsMerchants, the joins (joinNow, joinPromotedMerchants, kept under "joins"), and maps.googleapis.com's
 * geocode and place search. Seeds: "merchants" (members' merchants), "promotedMerchants" (promoted businesses a
 * member can join), "places" (Google places: reference, name, types, vicinity, lat, lng) and "addresses"
 * (address, lat, lng) for the geocoder. Distances are great-circle metres.
 */
final class MerchantsApi implements StandIn.Api {

    /** How far getNearbyMerchants looks. */
    static final double NEARBY_METERS = 15000;
    /** How far getGoogleMerchants looks. */
    static final double GOOGLE_METERS = 5000;
    static final String MAPS = "maps.googleapis.com";

    @Override
    public void register(StandIn s) {
        s.on("getNearbyMerchants", MerchantsApi::getNearbyMerchants);
        s.on("fetchPromotedMerchants", MerchantsApi::fetchPromotedMerchants);
        s.on("getGoogleMerchants", MerchantsApi::getGoogleMerchants);
        s.on("listPerson", MerchantsApi::listPerson);
        s.on("dobump", MerchantsApi::dobump);
        s.on("getNearestRecentsMerchants", MerchantsApi::dobump);
        s.on("joinNow", MerchantsApi::joinNow);
        s.on("joinPromotedMerchants", MerchantsApi::joinPromotedMerchants);
        s.onGet(MAPS, "/maps/api/geocode/json", MerchantsApi::geocode);
        s.onGet(MAPS, "/maps/api/place/search/json", MerchantsApi::placeSearch);
    }

    /** search, latitude/longitude (else where the member signed in) → the merchants within NEARBY_METERS, nearest first. */
    private static Response getNearbyMerchants(Request r) {
        double[] at = position(r);
        List<JsonObject> found = near(StandIn.list("merchants"), "latitude", "longitude", at, NEARBY_METERS, r.param("search", ""), "businessName");
        List<JsonObject> items = new ArrayList<>();
        for (JsonObject m : found) {
            items.add(merchantItem(m));
        }
        return Response.json(personList(items, items.size()));
    }

    /** latitude, longitude, offset, limit, keyword → a page of the promoted merchants, nearest first. */
    private static Response fetchPromotedMerchants(Request r) {
        double[] at = position(r);
        List<JsonObject> found = near(StandIn.list("promotedMerchants"), "latitude", "longitude", at, Double.MAX_VALUE, r.param("keyword", ""), "businessName");
        int offset = number(r.param("offset", "0"));
        int limit = number(r.param("limit", "10"));
        List<JsonObject> items = new ArrayList<>();
        for (int i = offset; i < found.size() && i < offset + limit; i++) {
            items.add(merchantItem(found.get(i)));
        }
        return Response.json(personList(items, found.size()));
    }

    /** search, latitude/longitude → the Google places within GOOGLE_METERS as merchants carrying their reference. */
    private static Response getGoogleMerchants(Request r) {
        double[] at = position(r);
        List<JsonObject> items = new ArrayList<>();
        for (JsonObject p : near(StandIn.list("places"), "lat", "lng", at, GOOGLE_METERS, r.param("search", ""), "name")) {
            JsonObject item = new JsonObject();
            item.addProperty("businessName", StandIn.str(p, "name"));
            item.addProperty("address1", StandIn.str(p, "vicinity"));
            item.addProperty("latitude", StandIn.str(p, "lat"));
            item.addProperty("longitude", StandIn.str(p, "lng"));
            item.addProperty("reference", StandIn.str(p, "reference"));
            items.add(item);
        }
        return Response.json(personList(items, items.size()));
    }

    /** search → the merchants whose name holds it. */
    private static Response listPerson(Request r) {
        List<JsonObject> items = new ArrayList<>();
        for (JsonObject m : near(StandIn.list("merchants"), "latitude", "longitude", null, 0, r.param("search", ""), "businessName")) {
            items.add(merchantItem(m));
        }
        return Response.json(personList(items, items.size()));
    }

    /** latitude, longitude, radius (metres) → the merchants within it, as Merchant records, nearest first. */
    private static Response dobump(Request r) {
        double[] at = {coordinate(r.require("latitude")), coordinate(r.require("longitude"))};
        JsonArray out = new JsonArray();
        for (JsonObject m : near(StandIn.list("merchants"), "latitude", "longitude", at, number(r.require("radius")), "", "businessName")) {
            out.add(merchantJson(m));
        }
        return Response.json(out);
    }

    /** A merchant as the Merchant class reads it: the business name URL-encoded, the logo a path on the image hosts. */
    static JsonObject merchantJson(JsonObject merchant) {
        JsonObject o = new JsonObject();
        o.addProperty("id", StandIn.str(merchant, "id"));
        o.addProperty("businessname", URLEncoder.encode(StandIn.str(merchant, "businessName"), StandardCharsets.UTF_8));
        o.addProperty("latitude", StandIn.str(merchant, "latitude"));
        o.addProperty("longitude", StandIn.str(merchant, "longitude"));
        o.addProperty("logoURL", StandIn.str(merchant, "logo"));
        return o;
    }

    /** reference (a Google place), amount → the member's join is kept; status "Started", or "Failed" for an unknown place. */
    private static Response joinNow(Request r) {
        JsonObject place = StandIn.find("places", "reference", r.require("reference"));
        BigDecimal amount = amount(r);
        JsonObject status = new JsonObject();
        if (place == null) {
            status.addProperty("status", "Failed");
            return Response.json(status);
        }
        JsonObject join = join(r, amount, StandIn.str(place, "name"));
        join.addProperty("reference", StandIn.str(place, "reference"));
        status.addProperty("status", "Started");
        return Response.json(status);
    }

    /** userId (a promoted merchant's id), amount → the member's join is kept; "Started". */
    private static Response joinPromotedMerchants(Request r) {
        String userId = r.require("userId");
        JsonObject merchant = StandIn.find("promotedMerchants", "id", userId);
        if (merchant == null) {
            throw StandIn.fail(404, "Unknown merchant " + userId);
        }
        JsonObject join = join(r, amount(r), StandIn.str(merchant, "businessName"));
        join.addProperty("merchantId", userId);
        return Response.json("Started");
    }

    private static BigDecimal amount(Request r) {
        BigDecimal amount = StandIn.parseMoney(r.param("amount", ""));
        if (amount.signum() <= 0) {
            throw StandIn.fail(400, "Invalid amount: " + r.param("amount"));
        }
        return amount;
    }

    private static JsonObject join(Request r, BigDecimal amount, String businessName) {
        JsonObject join = new JsonObject();
        join.addProperty("id", StandIn.nextId());
        join.addProperty("uid", StandIn.str(r.member, "uid"));
        join.addProperty("businessName", businessName);
        join.addProperty("amount", StandIn.money(amount));
        join.addProperty("status", "Started");
        StandIn.list("joins").add(join);
        return join;
    }

    /** GET ?address=... → the seeded addresses that hold the text asked, Google's geocode format. */
    private static Response geocode(Request r) {
        String asked = normal(r.param("address", ""));
        JsonArray results = new JsonArray();
        // An empty or missing address gives ZERO_RESULTS here, unlike Google's geocoder, which
        // answers INVALID_REQUEST when the address is missing. Matches are only the seeded
        // addresses that contain the normalised text, not real geocoding.
        if (!asked.isEmpty()) {
            for (JsonElement e : StandIn.list("addresses")) {
                JsonObject a = e.getAsJsonObject();
                if (normal(StandIn.str(a, "address")).contains(asked)) {
                    JsonObject result = new JsonObject();
                    // Each result carries only formatted_address and geometry.location, without
                    // the address_components, place_id and types that Google's geocoder also
                    // returns.
                    result.addProperty("formatted_address", StandIn.str(a, "address"));
                    result.add("geometry", geometry(a));
                    results.add(result);
                }
            }
        }
        return googleAnswer(results);
    }

    /** GET ?location=lat,lng&radius=m&types=a|b → the seeded places of those types within the radius, nearest first. */
    private static Response placeSearch(Request r) {
        String[] location = r.param("location", "").split(",");
        // A missing or malformed location gives INVALID_REQUEST, as Google does. The key parameter
        // is never read here, whereas Google answers REQUEST_DENIED without a valid key.
        if (location.length != 2) {
            JsonObject invalid = new JsonObject();
            invalid.add("results", new JsonArray());
            invalid.addProperty("status", "INVALID_REQUEST");
            return Response.json(invalid);
        }
        double[] at = {coordinate(location[0]), coordinate(location[1])};
        List<String> types = new ArrayList<>();
        for (String t : r.param("types", "").split("\\|")) {
            if (!t.isEmpty()) {
                types.add(t);
            }
        }
        JsonArray results = new JsonArray();
        // A missing radius falls back to 50000 metres here, while Google's place search answers
        // INVALID_REQUEST when neither radius nor rankby=distance is given. The results are ranked
        // nearest first rather than by Google's default prominence. Every hit comes back in one
        // answer, without Google's 20-result pages and next_page_token.
        for (JsonObject p : near(StandIn.list("places"), "lat", "lng", at, number(r.param("radius", "50000")), "", "name")) {
            boolean typed = types.isEmpty();
            for (JsonElement t : p.getAsJsonArray("types")) {
                typed |= types.contains(t.getAsString());
            }
            if (typed) {
                JsonObject result = new JsonObject();
                result.addProperty("name", StandIn.str(p, "name"));
                result.add("types", p.getAsJsonArray("types"));
                result.addProperty("vicinity", StandIn.str(p, "vicinity"));
                result.addProperty("reference", StandIn.str(p, "reference"));
                result.add("geometry", geometry(p));
                results.add(result);
            }
        }
        return googleAnswer(results);
    }

    private static JsonObject geometry(JsonObject o) {
        JsonObject location = new JsonObject();
        location.addProperty("lat", coordinate(StandIn.str(o, "lat")));
        location.addProperty("lng", coordinate(StandIn.str(o, "lng")));
        JsonObject geometry = new JsonObject();
        geometry.add("location", location);
        return geometry;
    }

    private static Response googleAnswer(JsonArray results) {
        JsonObject answer = new JsonObject();
        answer.add("results", results);
        answer.addProperty("status", results.size() == 0 ? "ZERO_RESULTS" : "OK");
        return Response.json(answer);
    }

    /** The records within metres of at (any distance when at is null) whose name holds search, nearest first. */
    private static List<JsonObject> near(JsonArray records, String latField, String lngField, double[] at,
            double metres, String search, String nameField) {
        List<Object[]> hits = new ArrayList<>();
        String wanted = search.trim().toLowerCase();
        for (JsonElement e : records) {
            JsonObject o = e.getAsJsonObject();
            if (!StandIn.str(o, nameField).toLowerCase().contains(wanted)) {
                continue;
            }
            double d = at == null ? 0 : metres(at[0], at[1], coordinate(StandIn.str(o, latField)), coordinate(StandIn.str(o, lngField)));
            if (d <= metres || at == null) {
                hits.add(new Object[] {o, d});
            }
        }
        hits.sort(Comparator.comparingDouble(h -> (Double) h[1]));
        List<JsonObject> found = new ArrayList<>();
        for (Object[] h : hits) {
            found.add((JsonObject) h[0]);
        }
        return found;
    }

    /** Great-circle distance in metres. */
    private static double metres(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /** The position asked (latitude, longitude), else where the member's session started, else null (anywhere). */
    private static double[] position(Request r) {
        String lat = r.param("latitude", "");
        String lng = r.param("longitude", "");
        if (lat.isEmpty() || lng.isEmpty()) {
            String[] signedInAt = StandIn.str(StandIn.session(r.sessionId), "location").split(",");
            if (signedInAt.length != 2 || signedInAt[0].isEmpty()) {
                return null;
            }
            lat = signedInAt[0];
            lng = signedInAt[1];
        }
        return new double[] {coordinate(lat), coordinate(lng)};
    }

    /** A merchant as a PersonListItem reads it. */
    static JsonObject merchantItem(JsonObject m) {
        JsonObject item = new JsonObject();
        item.addProperty("id", number(StandIn.str(m, "id")));
        for (String field : new String[] {"displayId", "businessName", "address1", "address2", "latitude", "longitude",
                "atmMerchant", "promotedMerchant"}) {
            if (m.has(field)) {
                item.add(field, m.get(field));
            }
        }
        return item;
    }

    static JsonObject personList(List<JsonObject> items, int total) {
        JsonObject list = new JsonObject();
        JsonArray array = new JsonArray();
        for (JsonObject item : items) {
            array.add(item);
        }
        list.addProperty("itemCount", String.valueOf(items.size()));
        list.addProperty("total", String.valueOf(total));
        list.add("items", array);
        return list;
    }

    private static String normal(String text) {
        return text.toLowerCase().replaceAll("[,\\s]+", " ").trim();
    }

    private static double coordinate(String text) {
        try {
            return Double.parseDouble(text.trim());
        } catch (RuntimeException e) {
            throw StandIn.fail(400, "Invalid coordinate: " + text);
        }
    }

    private static int number(String text) {
        try {
            return Integer.parseInt(text.trim());
        } catch (RuntimeException e) {
            throw StandIn.fail(400, "Invalid number: " + text);
        }
    }
}
