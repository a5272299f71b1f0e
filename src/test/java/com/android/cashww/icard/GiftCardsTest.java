/*
 * Robolectric tests drive the gift-card screens through their views and then check the StandIn
 * backend's records. Each test signs alice in, opens a screen, waits through filled for its rows,
 * and clicks rows and buttons. It then follows the activity started next, or the latest dialog.
 * scanned decodes the barcode bitmap on screen, so assertions compare encoded text rather than
 * pixels. cafeTemplates stores the buying activity in buy, which sendFromATemplateBuysAndSends
 * reads afterwards.
 */
package com.android.cashww.icard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ViewAnimator;

import com.android.cashww.icard.dialogs.GiftCardDetailsActivity;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import java.util.Arrays;

import org.branoren.cashww.cashicard.R;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import standin.StandIn;

public class GiftCardsTest extends AppTestBase {

    private static ListView filled(Activity screen, final int count) throws Exception {
        final ListView list = (ListView) screen.findViewById(R.id.gift_cards_list);
        // Polls until the adapter is set and holds exactly count rows; a list with more or fewer
        // rows keeps the wait going.
        waitFor(count + " rows", new Condition() {
            public boolean holds() {
                return list.getAdapter() != null && list.getAdapter().getCount() == count;
            }
        });
        return list;
    }

    /** What a scanner reads from the barcode the image shows, on a white ground, a small one zoomed in. */
    static String scanned(ImageView image) throws Exception {
        Bitmap shown = ((BitmapDrawable) image.getDrawable()).getBitmap();
        // Integer zoom makes the scanned code at least about 100 px wide: a 25 px bitmap gives 1 +
        // 4 = 5, or 125 px, while one 200 px wide gives 1 + 0 = 1.
        int zoom = 1 + 100 / shown.getWidth();
        // Twenty extra pixels leave a 10 px white margin on each side.
        int w = shown.getWidth() * zoom + 20;
        int h = shown.getHeight() * zoom + 20;
        int[] pixels = new int[w * h];
        Arrays.fill(pixels, Color.WHITE);
        for (int x = 0; x < w - 20; x++) {
            for (int y = 0; y < h - 20; y++) {
                // Nearest-neighbour scaling: each source pixel fills a zoom by zoom block, shifted
                // 10 px into the margin.
                pixels[(y + 10) * w + x + 10] = shown.getPixel(x / zoom, y / zoom);
            }
        }
        // If no barcode is found, decode throws, which fails the calling test.
        return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels))))
                .getText();
    }

    private static JsonObject card(String id) {
        // Returns the giftCards record whose transactionstringId equals id; the waits below treat
        // null as not yet created.
        return StandIn.find("giftCards", "transactionstringId", id);
    }

    @Test
    public void detailsShowAmountMerchantOwnerAndCodeAndAMultiValueCardFlips() throws Exception {
        GiftCardsActivity cards = bound(open(signIn("alice", "alice123"), R.string.gift_cards,
                GiftCardsActivity.class));
        ListView list = filled(cards, 3);
        String[] merchants = { "Corner Cafe", "Page Turner Books", "Quick Fuel & Cash" };
        String[] amounts = { "$25.00", "$40.00", "$50.00" };
        // Row i shows its code in the view codes[i] and its bitmap in images[i], and these must
        // scan as GC7001, GC7002 and GC7003.
        int[] codes = { R.id.qr, R.id.aztecbar, R.id.relbar };
        int[] images = { R.id.barcodeIV, R.id.barimg_aztec, R.id.barimg };
        for (int i = 0; i < 3; i++) {
            list.performItemClick(null, i, i);
            GiftCardDetailsActivity details = next(cards, GiftCardDetailsActivity.class);
            assertEquals(amounts[i], text(details, R.id.amount));
            assertEquals(merchants[i], text(details, R.id.merchantNameTV));
            assertEquals("Alice Walker", text(details, R.id.username));
            assertEquals(View.VISIBLE, details.findViewById(codes[i]).getVisibility());
            assertEquals("GC700" + (i + 1), scanned((ImageView) details.findViewById(images[i])));
            // Only the second card flips: a click on its background shows flipper child 1, whose
            // list holds two values.
            if (i == 1) {
                details.findViewById(R.id.linearbackground).performClick();
                assertEquals(1, ((ViewAnimator) details.findViewById(R.id.view_flipper)).getDisplayedChild());
                assertEquals(2, ((ListView) details.findViewById(R.id.listview)).getAdapter().getCount());
            }
        }
    }

    @Test
    public void aMultiValueCardWithoutValuesDoesNotFlip() throws Exception {
        // Removing multiplegiftCardList from template T302 before the screen loads leaves the
        // second card with no values, so its flipper must stay on child 0.
        StandIn.find("giftCardTemplates", "templateId", "T302").remove("multiplegiftCardList");
        GiftCardsActivity cards = bound(open(signIn("alice", "alice123"), R.string.gift_cards,
                GiftCardsActivity.class));
        filled(cards, 3).performItemClick(null, 1, 1);
        GiftCardDetailsActivity details = next(cards, GiftCardDetailsActivity.class);
        details.findViewById(R.id.linearbackground).performClick();
        assertEquals(0, ((ViewAnimator) details.findViewById(R.id.view_flipper)).getDisplayedChild());
    }

    /** Alice sends her first gift card from its details to the given e-mail. */
    private void sendFromTheDetails(String email) throws Exception {
        GiftCardsActivity cards = bound(open(signIn("alice", "alice123"), R.string.gift_cards,
                GiftCardsActivity.class));
        filled(cards, 3).performItemClick(null, 0, 0);
        GiftCardDetailsActivity details = next(cards, GiftCardDetailsActivity.class);
        details.findViewById(R.id.sendGiftCardBtn).performClick();
        final SendGiftCardActivity send = bound(next(details, SendGiftCardActivity.class));
        ((EditText) send.findViewById(R.id.send_gift_card_email)).setText(email);
        send.findViewById(R.id.send_gift_card_send).performClick();

        // The send screen finishing marks the send as done, and only then are the backend fields
        // checked.
        waitFor("the card sent", new Condition() {
            public boolean holds() {
                return send.isFinishing();
            }
        });
        // The sender is alice (u1001) whatever the recipient.
        assertEquals("u1001", StandIn.str(card("GC7001"), "senderUid"));
    }

    @Test
    public void sendFromTheDetailsReachesTheMember() throws Exception {
        // Bob is a member, so the card waits as pending with him (u1002) as holder.
        sendFromTheDetails("bob@wallet.example");
        assertEquals("pending", StandIn.str(card("GC7001"), "state"));
        assertEquals("u1002", StandIn.str(card("GC7001"), "holderUid"));
    }

    @Test
    public void sendFromTheDetailsToNoMemberGoesByEmail() throws Exception {
        // An address with no member leaves the card in the sent state and records the e-mail.
        sendFromTheDetails("dave@friends.example");
        assertEquals("sent", StandIn.str(card("GC7001"), "state"));
        assertEquals("dave@friends.example", StandIn.str(card("GC7001"), "recipientEmail"));
    }

    /**
     * Set by cafeTemplates and null before it runs; sendFromATemplateBuysAndSends follows the next
     * activity from it.
     */
    private BuyGiftCardsActivity buy;

    /** The first row of Corner Cafe's templates. */
    private View cafeTemplateRow() throws Exception {
        ListView templates = cafeTemplates();
        // Asks the adapter for a fresh view of position 0, not one of the rows the list is
        // showing.
        return templates.getAdapter().getView(0, null, templates);
    }

    /** Alice at Corner Cafe picks it from the merchants to buy from: its templates. */
    private ListView cafeTemplates() throws Exception {
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        // A fixed GPS fix set before the screen opens; the tests expect Corner Cafe as the first
        // of three merchants.
        here.setLatitude(40.7410);
        here.setLongitude(-73.9897);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        buy = bound(open(signIn("alice", "alice123"), R.string.buy_gift_cards, BuyGiftCardsActivity.class));
        filled(buy, 3).performItemClick(null, 0, 0);
        // The templates open in a dialog, so the test waits until the latest dialog contains a
        // list.
        waitFor("the templates", new Condition() {
            public boolean holds() {
                return ShadowDialog.getLatestDialog() != null
                        && ShadowDialog.getLatestDialog().findViewById(android.R.id.list) != null;
            }
        });
        return (ListView) ShadowDialog.getLatestDialog().findViewById(android.R.id.list);
    }

    @Test
    public void aTemplateBoughtWithinItsLimitsCreatesTheCardAndChargesTheBalance() throws Exception {
        View row = cafeTemplateRow();
        ((EditText) row.findViewById(R.id.amountInput)).setText("500");
        row.findViewById(R.id.buyGiftCard).performClick();
        AlertDialog alert = waitForAlert();
        assertTrue(message(alert), message(alert).contains("between 10.0 and 100.0"));
        assertFalse(StandIn.calls().contains("buyGiftCard"));
        alert.dismiss();

        ((EditText) row.findViewById(R.id.amountInput)).setText("30");
        row.findViewById(R.id.buyGiftCard).performClick();
        waitFor("the card bought", new Condition() {
            public boolean holds() {
                return card("GC10001") != null;
            }
        });
        // Both purchase tests imply a starting balance of 250.00: 250 − 30 = 220 here, and 250 −
        // 20 = 230 below.
        assertEquals("220.00", StandIn.balance("alice"));
        assertEquals("30.00", StandIn.str(card("GC10001"), "amount"));
        assertEquals("u1001", StandIn.str(card("GC10001"), "holderUid"));
    }

    /** The rows scrolled into view reuse the views scrolled out: one with an amount typed, a fixed amount's. */
    @Test
    public void rowsScrolledIntoViewOfferAnEmptyAmountInput() throws Exception {
        // The three added templates share merchant 201 and limits of 10 to 50. T304 is
        // multi-valued with a fixed amount of 40, T305 has no multiValued field, and T306 has it
        // set to false.
        String cafe = "\"merchantId\": \"201\", \"minValue\": 10, \"maxValue\": 50";
        StandIn.list("giftCardTemplates").add(JsonParser.parseString("{\"templateId\": \"T304\", \"multiValued\": \"true\","
                + " \"amount\": \"40\", " + cafe + "}"));
        StandIn.list("giftCardTemplates").add(JsonParser.parseString("{\"templateId\": \"T305\", " + cafe + "}"));
        StandIn.list("giftCardTemplates").add(JsonParser.parseString("{\"templateId\": \"T306\", \"multiValued\": \"false\", "
                + cafe + "}"));
        final ListView templates = cafeTemplates();
        waitFor("the rows", new Condition() {
            public boolean holds() {
                return templates.getChildCount() > 0;
            }
        });
        ((EditText) templates.getChildAt(0).findViewById(R.id.amountInput)).setText("30");
        // Each poll scrolls 100 px until position 3 is the last one visible, so the list must hold
        // at least four rows.
        waitFor("the last rows scrolled into view", new Condition() {
            public boolean holds() {
                templates.scrollListBy(100);
                return templates.getLastVisiblePosition() == 3;
            }
        });
        // getChildAt counts from the first visible row. Positions 2 and 3 must show the amount
        // entry with an empty input, not the 30 typed into row 0 or a fixed amount.
        for (int position = 2; position <= 3; position++) {
            View row = templates.getChildAt(position - templates.getFirstVisiblePosition());
            assertEquals(View.VISIBLE, row.findViewById(R.id.amountsLL).getVisibility());
            assertEquals("", text(row, R.id.amountInput));
        }
    }

    @Test
    public void sendFromATemplateBuysAndSends() throws Exception {
        View row = cafeTemplateRow();
        ((EditText) row.findViewById(R.id.amountInput)).setText("20");
        // The cancelGiftCard button is the one that opens SendGiftCardActivity from buy with the
        // typed amount.
        row.findViewById(R.id.cancelGiftCard).performClick();
        SendGiftCardActivity send = bound(next(buy, SendGiftCardActivity.class));
        ((EditText) send.findViewById(R.id.send_gift_card_email)).setText("bob@wallet.example");
        send.findViewById(R.id.send_gift_card_send).performClick();

        // A senderUid on the new card shows that both the purchase and the send have finished.
        waitFor("the card bought and sent", new Condition() {
            public boolean holds() {
                return card("GC10001") != null && card("GC10001").has("senderUid");
            }
        });
        assertEquals("230.00", StandIn.balance("alice"));
        assertEquals("u1002", StandIn.str(card("GC10001"), "holderUid"));
        assertEquals("pending", StandIn.str(card("GC10001"), "state"));
    }
}
