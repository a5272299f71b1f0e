// Part of the stand-in for the outside hosts (see StandIn.java): own code, answering from its own state.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;

import standin.StandIn.Request;
import standin.StandIn.Response;

/**
 * Ordering ahead at a merchant: icardOrderAhead (the merchant's menu, seeded under "orderAheadItems", each item
 * with the merchant's id as "iduser") and iOASendOrder (the order kept under "orders", its total charged).
 */
final class OrderAheadApi implements StandIn.Api {

    static final String PLACED = "10";
    static final String INSUFFICIENT_BALANCE = "80";

    @Override
    public void register(StandIn s) {
        s.on("icardOrderAhead", OrderAheadApi::icardOrderAhead);
        s.on("iOASendOrder", OrderAheadApi::iOASendOrder);
    }

    /** merchantId → the merchant's menu items (id, item__name, item__price, item__description, category__name, category_image). */
    private static Response icardOrderAhead(Request r) {
        String merchantId = merchant(r).get("id").getAsString();
        JsonArray items = new JsonArray();
        for (JsonElement e : StandIn.list("orderAheadItems")) {
            if (merchantId.equals(StandIn.str(e.getAsJsonObject(), "iduser"))) {
                items.add(e);
            }
        }
        return Response.json(items);
    }

    /**
     * merchantId, total, tip → the order is kept and its total (the app's total already holds the tip) moves
     * from the member to the merchant: status "10" with the order's status text and the new balance. A total
     * above the balance is refused with status "80" and nothing moves.
     */
    private static Response iOASendOrder(Request r) {
        JsonObject merchant = merchant(r);
        BigDecimal total = StandIn.parseMoney(r.param("total", ""));
        if (total.signum() <= 0) {
            throw StandIn.fail(400, "Invalid amount: " + r.param("total"));
        }
        String tipText = r.param("tip", "").trim();
        BigDecimal tip = tipText.isEmpty() ? BigDecimal.ZERO : StandIn.parseMoney(tipText);
        BigDecimal balance = StandIn.money(r.member, "balance");
        JsonObject answer = new JsonObject();
        answer.addProperty("merchantId", StandIn.str(merchant, "id"));
        answer.addProperty("transactionValue", StandIn.money(total));
        if (balance.compareTo(total) < 0) {
            answer.addProperty("transactionStatus", INSUFFICIENT_BALANCE);
            answer.addProperty("orderhaedstatus", "Insufficient balance for this order.");
            answer.addProperty("accountBalance", StandIn.money(balance));
            return Response.json(answer);
        }
        StandIn.setMoney(r.member, "balance", balance.subtract(total));
        StandIn.setMoney(merchant, "balance", StandIn.money(merchant, "balance").add(total));

        String id = StandIn.nextId();
        String text = "Order " + id + " placed at " + StandIn.str(merchant, "businessName") + ".";
        JsonObject order = new JsonObject();
        order.addProperty("id", id);
        order.addProperty("uid", StandIn.str(r.member, "uid"));
        order.addProperty("merchantId", StandIn.str(merchant, "id"));
        order.addProperty("total", StandIn.money(total));
        order.addProperty("tip", StandIn.money(tip));
        order.addProperty("status", PLACED);
        StandIn.list("orders").add(order);

        answer.addProperty("transactionStringId", id);
        answer.addProperty("transactionStatus", PLACED);
        answer.addProperty("orderhaedstatus", text);
        answer.addProperty("accountBalance", StandIn.balance(r.member));
        return Response.json(answer);
    }

    private static JsonObject merchant(Request r) {
        String merchantId = r.require("merchantId");
        JsonObject merchant = StandIn.merchant(merchantId);
        if (merchant == null) {
            throw StandIn.fail(404, "Unknown merchant " + merchantId);
        }
        return merchant;
    }
}
