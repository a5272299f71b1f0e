/*
 * Drives the Validate screen that lists a member's pending items: transactions that are accepted,
 * refused over the balance or declined, tips entered in TipActivity, and received gift cards and
 * coupons. Each test signs in a seeded member, opens the pending list from the home screen,
 * presses a button in the dialog that carries a given view id, and checks both the alert text and
 * the StandIn records (balances, statuses, holders). Worked sums: alice starts at 250.00 and
 * TR-501 is 12.50, so accepting it leaves 237.50, and merchant 201 goes from 5000.00 to 5012.50.
 */
package com.android.cashww.icard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.cashww.icard.dialogs.TipActivity;
import com.google.gson.JsonObject;

import org.branoren.cashww.cashicard.R;
import org.junit.Test;
import org.robolectric.Robolectric;

import standin.StandIn;

public class ValidateTest extends AppTestBase {

    /**
     * A missing id gives a NullPointerException on getText, and a view that is not a TextView
     * gives a ClassCastException.
     */
    static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private Validate openPending(String user, String password) throws Exception {
        return open(signIn(user, password), R.string.home_pending_transactions, Validate.class);
    }

    /** Gives the tip in TipActivity, as the user types it, and hands its result back to Validate. */
    private static void tip(Validate validate, String typed, boolean cash) {
        // TipActivity is built from the very intent Validate started for a result, so it sees
        // Validate's extras, and the same request is handed back in receiveResult so that Validate
        // can match its own request.
        Intent request = shadowOf(validate).getNextStartedActivityForResult().intent;
        TipActivity tip = Robolectric.buildActivity(TipActivity.class, request).setup().get();
        if (cash) {
            ((Spinner) tip.findViewById(R.id.spnTipType)).setSelection(1);
            shadowOf(Looper.getMainLooper()).idle();
        }
        ((EditText) tip.findViewById(R.id.etTip)).setText(typed);
        // OK must be enabled for the typed amount; if it were not, the click would do nothing and
        // the caller's waitFor on the balance would never succeed.
        assertTrue(tip.findViewById(R.id.btnTipOk).isEnabled());
        tip.findViewById(R.id.btnTipOk).performClick();
        shadowOf(validate).receiveResult(request, shadowOf(tip).getResultCode(), shadowOf(tip).getResultIntent());
    }

    /** Back on the home, the balance is the one the accept left. */
    @Test
    public void listsThePendingAndAcceptsTheFirstWithGpsOn() throws Exception {
        ICardActivity home = signIn("alice", "alice123");
        Validate validate = open(home, R.string.home_pending_transactions, Validate.class);
        Dialog first = dialogWith(R.id.button_accept);
        // The first dialog shown is for TR-501, out of the three rows in the list.
        assertEquals("TR-501", text(first, R.id.transaction_id));
        assertEquals(3, ((ListView) validate.findViewById(R.id.simpleList)).getAdapter().getCount());

        first.findViewById(R.id.button_accept).performClick();
        assertEquals("The transaction was accepted.", message(waitForAlert()));
        // 250.00 - 12.50 = 237.50 for alice, and merchant 201 gains the same 12.50.
        assertEquals("237.50", StandIn.balance("alice"));
        assertEquals("5012.50", StandIn.str(StandIn.merchant("201"), "balance"));
        // The app's own copy of the member also carries the new balance, which the home screen
        // shows once it is brought back to the front.
        assertEquals("237.50", validate.icardService.getLoggedInMember().getBalance());

        validate.finish();
        backToFront(home);
        assertEquals("Balance: $237.50", text(home, R.id.home_balance));
    }

    @Test
    public void anAcceptOverTheBalanceShowsTheRefusalAndMovesNothing() throws Exception {
        // 5.00 is below TR-501's 12.50, so the accept is refused.
        StandIn.member("alice").addProperty("balance", "5.00");
        openPending("alice", "alice123");
        dialogWith(R.id.button_accept).findViewById(R.id.button_accept).performClick();
        assertEquals("Unable to accept transaction. Insufficient balance.", message(waitForAlert()));
        assertEquals("5.00", StandIn.balance("alice"));
        // After the refusal, transaction 501 is still pending and the balance is unchanged.
        assertEquals("pending", status("pendingTransactions", "transactionId", "501"));
    }

    @Test
    public void withGpsOffAcceptSendsNothingAndDeclineRejects() throws Exception {
        // Robolectric's LocationManager shadow reports the GPS provider as disabled from here on.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        Validate validate = openPending("alice", "alice123");
        dialogWith(R.id.button_accept).findViewById(R.id.button_accept).performClick();
        AlertDialog gps = waitForAlert();
        assertEquals(app.getString(R.string.GPS_turned_off_message_for_transactions), message(gps));
        // The GPS alert comes before any request, so StandIn never receives acceptTransaction.
        assertFalse(StandIn.calls().contains("acceptTransaction"));
        gps.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        ((ListView) validate.findViewById(R.id.simpleList)).performItemClick(null, 0, 0);
        dialogWith(R.id.button_decline).findViewById(R.id.button_decline).performClick();
        assertEquals("The transaction was rejected.", message(waitForAlert()));
        assertEquals("rejected", status("pendingTransactions", "transactionId", "501"));
        // A decline leaves alice's 250.00 untouched.
        assertEquals("250.00", StandIn.balance("alice"));
    }

    /** 15 % of 86.96 is 13.04 in whole cents, so the total is 100.00, which OK still takes. */
    @Test
    public void aTipInPercentThenInCashIsPaidWithTheTransaction() throws Exception {
        // Setting TR-502's value to 86.96 makes a 15 % tip round to 13.04 and the total 100.00, so
        // bob's 1200.50 falls to 1100.50 and merchant 201 reaches 5100.00.
        StandIn.find("pendingTransactions", "transactionId", "502").addProperty("transactionValue", "86.96");
        Validate validate = openPending("bob", "bob456");
        dialogWith(R.id.button_accept).findViewById(R.id.button_accept).performClick();
        tip(validate, "15", false);
        waitFor("86.96 with 15 %", new Condition() {
            public boolean holds() {
                return StandIn.balance("bob").equals("1100.50");
            }
        });
        assertEquals("5100.00", StandIn.str(StandIn.merchant("201"), "balance"));

        // TR-503, the next one in bob's list, is 10.00; with a 2.50 cash tip, 12.50 moves: bob
        // goes from 1100.50 to 1088.00 and merchant 202 from 3000.00 to 3012.50.
        Dialog second = dialogWith(R.id.button_accept);
        assertEquals("TR-503", text(second, R.id.transaction_id));
        second.findViewById(R.id.button_accept).performClick();
        tip(validate, "2.50", true);
        waitFor("10.00 with 2.50", new Condition() {
            public boolean holds() {
                return StandIn.balance("bob").equals("1088.00");
            }
        });
        assertEquals("3012.50", StandIn.str(StandIn.merchant("202"), "balance"));
    }

    @Test
    public void aReceivedGiftCardIsShownAndAccepted() throws Exception {
        openPending("alice", "alice123");
        // The dialog that contains merchantIV is the one for the received gift card.
        Dialog card = dialogWith(R.id.merchantIV);
        assertTrue(text(card, R.id.messageTV).contains("$25.00 gift card"));
        card.findViewById(R.id.acceptBtn).performClick();
        assertEquals("The transaction was accepted.", message(waitForAlert()));
        JsonObject received = StandIn.find("giftCards", "transactionstringId", "GC7004");
        // Accepting the card makes alice's uid its holder with the state held, and her balance is
        // not touched.
        assertEquals("u1001 held", StandIn.str(received, "holderUid") + " " + StandIn.str(received, "state"));
        assertEquals("250.00", StandIn.balance("alice"));
    }

    @Test
    public void aReceivedCouponShowsItsBarcodeAndIsAccepted() throws Exception {
        openPending("alice", "alice123");
        Dialog notice = dialogWith(R.id.viewBtn);
        assertTrue(text(notice, R.id.messageTV).contains("free coffee"));
        notice.findViewById(R.id.viewBtn).performClick();

        Dialog details = dialogWith(R.id.barcodeIV);
        assertEquals("Corner Cafe", text(details, R.id.merchantNameTV));
        assertEquals("CAFE201-3001", text(details, R.id.barcodeValueTV));
        final ImageView barcode = (ImageView) details.findViewById(R.id.barcodeIV);
        // The barcode bitmap appears after the dialog is shown, so the test waits until the
        // ImageView holds a BitmapDrawable with a non-null bitmap.
        waitFor("the barcode image", new Condition() {
            public boolean holds() {
                return barcode.getDrawable() instanceof BitmapDrawable
                        && ((BitmapDrawable) barcode.getDrawable()).getBitmap() != null;
            }
        });
        details.findViewById(R.id.acceptBtn).performClick();
        assertEquals("Coupon Accepted.", message(waitForAlert()));
        assertEquals("accepted", status("coupons", "id", "3001"));
    }

    @Test
    public void aReceivedCouponRejectedIsDeclined() throws Exception {
        openPending("alice", "alice123");
        dialogWith(R.id.viewBtn).findViewById(R.id.viewBtn).performClick();
        dialogWith(R.id.barcodeIV).findViewById(R.id.rejectBtn).performClick();
        assertEquals("Coupon Declined.", message(waitForAlert()));
        // A rejected coupon is removed from StandIn's coupons, whereas an accepted one stays there
        // with the status accepted.
        assertNull(StandIn.find("coupons", "id", "3001"));
    }
}
