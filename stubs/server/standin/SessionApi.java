// Part of the stand-in for the outside hosts (see StandIn.java): own code, answering from its own state.
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

import standin.StandIn.Request;
import standin.StandIn.Response;

/** Signing in and out: authenticateMember, logout, requestSession, getUserBalance. */
final class SessionApi implements StandIn.Api {

    @Override
    public void register(StandIn s) {
        s.onOpen("authenticateMember", SessionApi::authenticateMember);
        s.onOpen("logout", SessionApi::logout);
        s.on("requestSession", r -> Response.json(memberJson(r.member, r.sessionId)));
        s.on("getUserBalance", SessionApi::getUserBalance);
    }

    /** uid (user name, e-mail or member uid), password, latitude/longitude (optional) → the Member with a new sessionId. */
    private static Response authenticateMember(Request r) {
        JsonObject member = signInName(r.param("uid", "").trim());
        if (member == null || !StandIn.str(member, "password").equals(r.param("password"))) {
            throw StandIn.fail(401, "Authentication failed");
        }
        String sessionId = StandIn.startSession(member, r.param("deviceId", ""), r.param("latitude", "") + "," + r.param("longitude", ""));
        return Response.json(memberJson(member, sessionId));
    }

    private static JsonObject signInName(String name) {
        if (name.isEmpty()) {
            return null;
        }
        for (JsonElement e : StandIn.list("members")) {
            JsonObject m = e.getAsJsonObject();
            if (name.equalsIgnoreCase(StandIn.str(m, "userName")) || name.equalsIgnoreCase(StandIn.str(m, "email"))
                    || name.equals(StandIn.str(m, "uid"))) {
                return m;
            }
        }
        return null;
    }

    /** Ends the session sent, if it is live; signing out twice is not an error. */
    private static Response logout(Request r) {
        StandIn.endSession(r.sessionId);
        return Response.json("OK");
    }

    /** userId (uid or memberId; empty = the session's member) → the balance text, e.g. "250.00". */
    private static Response getUserBalance(Request r) {
        String userId = r.param("userId", "");
        JsonObject member = userId.isEmpty() ? r.member : StandIn.memberById(userId);
        if (member == null) {
            throw StandIn.fail(404, "Unknown user " + userId);
        }
        if (member != r.member) {
            throw StandIn.fail(403, "You can only see your own balance.");
        }
        return Response.json(StandIn.balance(member));
    }

    /**
     * A member as the app's Member class reads it (Gson, by field name): every plain field of the record
     * except the password, the balance with two decimals, and the session id.
     */
    static JsonObject memberJson(JsonObject member, String sessionId) {
        JsonObject out = new JsonObject();
        for (Map.Entry<String, JsonElement> e : member.entrySet()) {
            if (e.getValue().isJsonPrimitive() && !e.getKey().equals("password")) {
                out.add(e.getKey(), e.getValue());
            }
        }
        out.addProperty("balance", StandIn.balance(member));
        out.addProperty("sessionId", sessionId);
        return out;
    }
}
