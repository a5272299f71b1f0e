/*
 * Checks PendingRequestsActivity's two lists of money requests, incoming and outgoing, as the
 * member accepts, declines and cancels them. Each action goes through a dialog and changes
 * StandIn. The test waits for the lists to refill before each next step, because positions shift
 * as rows leave.
 */
package com.android.cashww.icard;

import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.view.View;
import android.widget.ListView;

import org.branoren.cashww.cashicard.R;
import org.junit.Test;

import standin.StandIn;

public class PendingRequestsTest extends AppTestBase {

    private static String row(ListView list, int position) {
        return text(list.getAdapter().getView(position, null, list), R.id.name);
    }

    private static void waitForRows(final ListView list, final int rows) throws Exception {
        waitFor(rows + " rows", new Condition() {
            public boolean holds() {
                // An empty list is hidden rather than shown with no rows, so zero rows means not
                // VISIBLE. Any other count needs a visible list whose adapter holds exactly that
                // many rows.
                return rows == 0 ? list.getVisibility() != View.VISIBLE
                        : list.getVisibility() == View.VISIBLE && list.getAdapter() != null && list.getAdapter().getCount() == rows;
            }
        });
    }

    @Test
    public void incomingAreAcceptedOrDeclinedAndOutgoingCancelled() throws Exception {
        PendingRequestsActivity requests = open(signIn("alice", "alice123"), R.string.home_requests,
                PendingRequestsActivity.class);
        ListView incoming = (ListView) requests.findViewById(R.id.incomingRequestsList);
        ListView outgoing = (ListView) requests.findViewById(R.id.outgoingRequestsList);
        waitForRows(incoming, 2);
        waitForRows(outgoing, 1);
        assertEquals("from Bob Stone for$15.00", row(incoming, 0));
        assertEquals("to Carol Reyes for$30.00", row(outgoing, 0));

        incoming.performItemClick(null, 0, 0);
        dialogWith(R.id.button_accept).findViewById(R.id.button_accept).performClick();
        waitForRows(incoming, 1);
        // Accepting the first incoming request, for $15.00, takes it from the member's 250.00,
        // leaving 235.00, and credits the requester.
        assertEquals("235.00", StandIn.balance("alice"));
        assertEquals("1215.50", StandIn.balance("bob"));

        // The remaining request is now at position 0, and declining it marks transaction 505
        // rejected.
        incoming.performItemClick(null, 0, 0);
        dialogWith(R.id.button_decline).findViewById(R.id.button_decline).performClick();
        waitForRows(incoming, 0);
        assertEquals("rejected", status("pendingTransactions", "transactionId", "505"));
        assertEquals(View.VISIBLE, requests.findViewById(R.id.noIncomingRequest).getVisibility());

        outgoing.performItemClick(null, 0, 0);
        AlertDialog confirm = waitForAlert();
        assertEquals(requests.getString(R.string.cancel_confirm), message(confirm));
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitForRows(outgoing, 0);
        assertEquals("cancelled", status("pendingTransactions", "transactionId", "506"));
        assertEquals(View.VISIBLE, requests.findViewById(R.id.noOutgoingRequest).getVisibility());
    }
}
