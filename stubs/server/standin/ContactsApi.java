// Part of the stand-in for the outside hosts (see StandIn.java): own code, answering from its own state.
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;

import standin.StandIn.Request;
import standin.StandIn.Response;

/**
 * Contacts and money between members: syncContacts, createTransaction.
 * State: "contacts" ({"owner": uid, id, firstName, lastName, phone, email}, one per owner and device id),
 * PendingApi's "pendingTransactions" (a request waits for its payer there, in PendingApi's shape: fromUserId =
 * the payer, toUserId and initiatorId = the requester) and a send's record in PayApi's history.
 */
final class ContactsApi implements StandIn.Api {

    static final String SEND = "MEMBER_TO_MEMBER_DEBIT";
    static final String REQUEST = "MEMBER_TO_MEMBER_CREDIT";

    @Override
    public void register(StandIn s) {
        s.on("syncContacts", ContactsApi::syncContacts);
        s.on("createTransaction", ContactsApi::createTransaction);
    }

    /** contacts (JSON array of ContactObject) → 1; each replaces the member's contact with the same id. */
    private static Response syncContacts(Request r) {
        String owner = StandIn.str(r.member, "uid");
        for (JsonElement e : JsonParser.parseString(r.require("contacts")).getAsJsonArray()) {
            JsonObject contact = e.getAsJsonObject().deepCopy();
            contact.addProperty("owner", owner);
            Iterator<JsonElement> it = StandIn.list("contacts").iterator();
            while (it.hasNext()) {
                JsonObject old = it.next().getAsJsonObject();
                if (owner.equals(StandIn.str(old, "owner")) && StandIn.str(old, "id").equals(StandIn.str(contact, "id"))) {
                    it.remove();
                }
            }
            StandIn.list("contacts").add(contact);
        }
        return Response.json(1);
    }

    /**
     * transaction (JSON Transaction). A send (toUserId = the payee's phone or e-mail) moves the value from the
     * session's member to the payee. A request (fromUserId = the payer's phone or e-mail) leaves a pending
     * request for the payer. Answers the Transaction with the member's balance.
     */
    private static Response createTransaction(Request r) {
        JsonObject t = JsonParser.parseString(r.require("transaction")).getAsJsonObject();
        String type = StandIn.str(t, "transactionType");
        BigDecimal value = StandIn.parseMoney(StandIn.str(t, "transactionValue"));
        if (value.signum() <= 0) {
            throw StandIn.fail(400, "Invalid amount: " + StandIn.str(t, "transactionValue"));
        }
        JsonObject me = r.member;
        JsonObject out = new JsonObject();
        out.addProperty("transactionType", type);
        out.addProperty("transactionValue", StandIn.money(value));
        out.addProperty("transactionStringId", StandIn.nextId());
        if (SEND.equals(type)) {
            JsonObject payee = member(StandIn.str(t, "toUserId"));
            BigDecimal balance = StandIn.money(me, "balance");
            if (value.compareTo(balance) > 0) {
                throw StandIn.fail(403, "Insufficient balance: " + StandIn.money(balance));
            }
            StandIn.setMoney(me, "balance", balance.subtract(value));
            StandIn.setMoney(payee, "balance", StandIn.money(payee, "balance").add(value));
            parties(out, me, payee);
            out.addProperty("transactionStatus", "10");
            PayApi.addHistory(SEND, value, me, payee);
            StandIn.push(payee, "@refresh_transactions");
        } else if (REQUEST.equals(type)) {
            JsonObject payer = member(StandIn.str(t, "fromUserId"));
            JsonObject pending = new JsonObject();
            pending.addProperty("transactionId", StandIn.str(out, "transactionStringId"));
            pending.add("transactionStringId", out.get("transactionStringId"));
            pending.addProperty("transactionType", REQUEST);
            pending.addProperty("transactionValue", StandIn.money(value));
            pending.addProperty("fromUserId", StandIn.str(payer, "uid"));
            pending.addProperty("toUserId", StandIn.str(me, "uid"));
            pending.addProperty("initiatorId", StandIn.str(me, "uid"));
            pending.addProperty("transactionDate", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
            pending.addProperty("hasTipNotification", "false");
            pending.addProperty("isSayNameActive", "false");
            pending.addProperty("transactionToStatus", "1");
            pending.addProperty("status", "pending");
            StandIn.list(PendingApi.PENDING).add(pending);
            parties(out, payer, me);
            StandIn.push(payer, "@refresh_pending_transactions");
        } else {
            throw StandIn.fail(400, "Unknown transaction type " + type);
        }
        out.addProperty("accountBalance", StandIn.balance(me));
        return Response.json(out);
    }

    private static void parties(JsonObject o, JsonObject from, JsonObject to) {
        o.addProperty("fromUserId", StandIn.str(from, "uid"));
        o.addProperty("fromDisplayName", StandIn.str(from, "businessName"));
        o.addProperty("toUserId", StandIn.str(to, "uid"));
        o.addProperty("toDisplayName", StandIn.str(to, "businessName"));
    }

    /** The member with this e-mail, or this phone number (digits compared). */
    private static JsonObject member(String phoneOrEmail) {
        String digits = phoneOrEmail.replaceAll("[^0-9]", "");
        for (JsonElement e : StandIn.list("members")) {
            JsonObject m = e.getAsJsonObject();
            if (phoneOrEmail.trim().equalsIgnoreCase(StandIn.str(m, "email"))
                    || (!digits.isEmpty() && !phoneOrEmail.contains("@")
                            && digits.equals(StandIn.str(m, "phone").replaceAll("[^0-9]", "")))) {
                return m;
            }
        }
        throw StandIn.fail(404, "No member with phone or email " + phoneOrEmail);
    }
}
