/*
 * Checks the wallet history reached from the home screen: a first page of transactions with the
 * next page added at the end, each row's photo opened in Photos, and what the history shows when a
 * fetch fails or returns nothing after a session ended. history() signs alice in, opens the
 * history in PayTabActivity, takes the WalletActivity that PayTest.shownTab returns and waits for
 * the first rows. Rows are read by building them through the adapter, so the text checked is what
 * the adapter produces for that position.
 */
package com.android.cashww.icard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import org.branoren.cashww.cashicard.R;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.StandIn;

public class WalletTest extends AppTestBase {

    private ListView history() throws Exception {
        WalletActivity wallet = PayTest.shownTab(open(signIn("alice", "alice123"), R.string.home_history,
                PayTabActivity.class));
        final ListView list = (ListView) wallet.findViewById(R.id.wallet_list);
        waitFor("the first page", new Condition() {
            public boolean holds() {
                return list.getCount() > 0;
            }
        });
        return list;
    }

    /**
     * Builds the row with no view to reuse, so the result does not depend on which rows the
     * ListView has laid out.
     */
    private static String row(ListView list, int position, int id) {
        return text(list.getAdapter().getView(position, null, list), id);
    }

    @Test
    public void transactionsShowAndTheNextPageLoadsAtTheEnd() throws Exception {
        final ListView list = history();
        // The first page holds 10 rows; rows 10 and 11 come from a second page, for a total of 12.
        assertEquals(10, list.getCount());
        assertEquals("12-May-2024 11:17:00 -- TX000112", row(list, 0, R.id.name));
        assertEquals("To Corner Cafe: $4.50", row(list, 0, R.id.description));
        // the last row shows
        assertEquals("From Quick Fuel & Cash: $50.00", row(list, 9, R.id.description));
        // After row 9 has been built, the count is expected to reach 12, the first page of 10 plus
        // two more rows.
        waitFor("the next page", new Condition() {
            public boolean holds() {
                return list.getCount() == 12;
            }
        });
        assertEquals("To Page Turner Books: $12.00", row(list, 10, R.id.description));
    }

    @Test
    public void aTransactionsPhotoOpensInPhotos() throws Exception {
        ListView list = history();
        list.performItemClick(null, 0, 0);
        // The list's context is the WalletActivity, the activity expected to have started Photos.
        final Photos photo = next((android.app.Activity) list.getContext(), Photos.class);
        waitFor("the photo", new Condition() {
            public boolean holds() {
                return ((ImageView) photo.findViewById(R.id.image)).getDrawable() != null;
            }
        });
        assertEquals(View.GONE, photo.findViewById(R.id.noImageText).getVisibility());

        // Row 1 has no photo, so Photos shows the no_image text and leaves the ImageView without a
        // drawable.
        list.performItemClick(null, 1, 0);
        final Photos none = next((android.app.Activity) list.getContext(), Photos.class);
        waitFor("the no-image text", new Condition() {
            public boolean holds() {
                return text(none, R.id.noImageText).equals(none.getString(R.string.no_image));
            }
        });
        assertTrue(((ImageView) none.findViewById(R.id.image)).getDrawable() == null);
    }

    /** The session ended and the password was changed elsewhere: the history says so instead of staying empty. */
    @Test
    public void aHistoryThatCannotBeFetchedSaysWhy() throws Exception {
        ICardActivity home = signIn("alice", "alice123");
        StandIn.expireSessions("alice");
        // Changing the stored password makes a new sign-in with the saved credentials fail, so the
        // ended session cannot be replaced.
        StandIn.member("alice").addProperty("password", "changed");
        PayTest.shownTab(open(home, R.string.home_history, PayTabActivity.class));
        assertEquals("Invalid session.\nPlease sign in.", message(waitForAlert()));
    }

    /** Signed in again after the session ended, an empty history is no error. */
    @Test
    public void anEmptyHistoryAfterTheSessionEndedShowsNoAlert() throws Exception {
        ICardActivity home = signIn("carol", "carol789");
        // carol's history is empty; the ended session must be replaced by exactly one new one, and
        // no alert may be left showing.
        StandIn.expireSessions("carol");
        PayTest.shownTab(open(home, R.string.home_history, PayTabActivity.class));
        finishQueuedTasks();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, StandIn.liveSessions("carol").size());
        // This is null when no alert was shown at all, which the assertion also accepts.
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(alert == null || !alert.isShowing());
    }
}
