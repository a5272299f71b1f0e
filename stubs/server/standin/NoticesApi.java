// Part of the stand-in for the outside hosts (see StandIn.java): own code, answering from its own state.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Iterator;

import standin.StandIn.Request;
import standin.StandIn.Response;

/**
 * The member's notices and position: listNotices, deleteJoinNowNotifications, updateUserLoaction.
 *
 * State: "notices": {id, to (member uid), type (the push marker without "@", e.g. "joinnowsuggestion"),
 * message}. A state change that concerns a member adds one with add(...), which also pushes it.
 */
public final class NoticesApi implements StandIn.Api {

    @Override
    public void register(StandIn s) {
        s.on("listNotices", NoticesApi::listNotices);
        s.on("deleteJoinNowNotifications", NoticesApi::delete);
        s.on("updateUserLoaction", NoticesApi::updateLocation);
    }

    /**
     * Keeps a notice for the member and pushes marker + message, e.g. add(member, "joinnowsuggestion@",
     * "Page Turner Books was asked to join."), which the app shows and lists among its notices.
     */
    public static void add(JsonObject member, String marker, String message) {
        JsonObject notice = new JsonObject();
        notice.addProperty("id", StandIn.nextId());
        notice.addProperty("to", StandIn.str(member, "uid"));
        notice.addProperty("type", marker.replace("@", ""));
        notice.addProperty("message", message);
        StandIn.list("notices").add(notice);
        StandIn.push(member, marker + message);
    }

    /** {items: [{id, message, type}]}, the newest first. */
    private static Response listNotices(Request r) {
        JsonArray items = new JsonArray();
        for (JsonElement e : StandIn.list("notices")) {
            JsonObject n = e.getAsJsonObject();
            if (StandIn.str(n, "to").equals(StandIn.str(r.member, "uid"))) {
                JsonObject item = n.deepCopy();
                item.remove("to");
                items.add(item);
            }
        }
        JsonArray newestFirst = new JsonArray();
        for (int i = items.size() - 1; i >= 0; i--) {
            newestFirst.add(items.get(i));
        }
        JsonObject list = new JsonObject();
        list.add("items", newestFirst);
        return Response.json(list);
    }

    /** Deletes the member's join-now notice notificationId: "true", or "false" when there is none. */
    private static Response delete(Request r) {
        String id = r.require("notificationId");
        for (Iterator<JsonElement> it = StandIn.list("notices").iterator(); it.hasNext();) {
            JsonObject n = it.next().getAsJsonObject();
            if (id.equals(StandIn.str(n, "id")) && StandIn.str(n, "to").equals(StandIn.str(r.member, "uid"))
                    && StandIn.str(n, "type").startsWith("joinnow")) {
                it.remove();
                return Response.json("true");
            }
        }
        return Response.json("false");
    }

    /**
     * Keeps the position sent (empty when the app has none) for the member; userId (its uid, or the name it
     * signed in with, which is what ICardObserver sends) must be its own: 1.
     */
    private static Response updateLocation(Request r) {
        String userId = r.require("userId");
        if (!userId.equals(StandIn.str(r.member, "uid")) && !userId.equalsIgnoreCase(StandIn.str(r.member, "userName"))
                && !userId.equalsIgnoreCase(StandIn.str(r.member, "email"))) {
            throw StandIn.fail(403, "You can only update your own location.");
        }
        r.member.addProperty("lastLatitude", r.param("latitude", ""));
        r.member.addProperty("lastLongitude", r.param("longitude", ""));
        return Response.json(1);
    }
}
