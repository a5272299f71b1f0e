/*
 * Drives alice's stored coupons from the home through the coupon pager, ticket and reservation
 * purchases, pass downloads and passing a coupon on to other members, checking both the screens
 * and StandIn's records. storedCoupons signs in and waits for the five rows, view follows a row's
 * View button into CouponDetailsActivity, and page turns the pager and waits for that page's
 * fragment view. Purchases and downloads answer asynchronously, so each test waits on an alert, a
 * toast or a StandIn record. Pass files are read back from the iCard folder on external storage as
 * zip archives.
 */
package com.android.cashww.icard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.ContactsContract;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.android.cashww.icard.dialogs.TransferContentActivity;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.InputStreamReader;
import java.util.zip.ZipFile;

import org.branoren.cashww.cashicard.R;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import standin.StandIn;

public class CouponsTest extends AppTestBase {

    /** Alice's stored coupons, opened from the home. */
    private StoredCouponsActivity storedCoupons() throws Exception {
        // Five rows is alice's coupon count; the list fills asynchronously, so the wait is on that
        // count.
        final StoredCouponsActivity coupons = open(signIn("alice", "alice123"), R.string.stored_coupons,
                StoredCouponsActivity.class);
        waitFor("the coupons", new Condition() {
            public boolean holds() {
                return ((LinearLayout) coupons.findViewById(R.id.stored_coupons_list)).getChildCount() == 5;
            }
        });
        return coupons;
    }

    private static Button button(ViewGroup group, String text) {
        // Only direct children are searched; the first Button whose text matches is returned, and
        // none fails the test.
        for (int i = 0; i < group.getChildCount(); i++) {
            View v = group.getChildAt(i);
            if (v instanceof Button && text.equals(((Button) v).getText().toString())) {
                return (Button) v;
            }
        }
        throw new AssertionError("no button " + text);
    }

    /** Taps the row's View button and follows to the pager. */
    private CouponDetailsActivity view(StoredCouponsActivity coupons, int row) {
        // The row index doubles as the pager page the coupon opens at, as the first test checks.
        ViewGroup r = (ViewGroup) ((LinearLayout) coupons.findViewById(R.id.stored_coupons_list)).getChildAt(row);
        button(r, coupons.getString(R.string.stored_coupons_view)).performClick();
        return next(coupons, CouponDetailsActivity.class);
    }

    /** The view of the pager's page at index, once it is made. */
    private static View page(final CouponDetailsActivity a, final int index) throws Exception {
        final ViewPager pager = (ViewPager) a.findViewById(R.id.pager);
        // Selecting the page makes the pager create its fragment if it has not done so yet.
        pager.setCurrentItem(index);
        // FragmentPagerAdapter tags each page's fragment with the pager's view id and the
        // position, so the page can be looked up by this tag.
        final String tag = "android:switcher:" + R.id.pager + ":" + index;
        waitFor("page " + index, new Condition() {
            public boolean holds() {
                // Both the fragment and its view must exist, since a fragment can be added before
                // its view is made.
                return a.getSupportFragmentManager().findFragmentByTag(tag) != null
                        && a.getSupportFragmentManager().findFragmentByTag(tag).getView() != null;
            }
        });
        return a.getSupportFragmentManager().findFragmentByTag(tag).getView();
    }

    /** The bitmap the image view shows, once it shows one. */
    private static Bitmap shown(final View page, final int id) throws Exception {
        final ImageView image = (ImageView) page.findViewById(id);
        waitFor("an image in " + id, new Condition() {
            public boolean holds() {
                // Polls until a BitmapDrawable is set; any other drawable keeps the wait going.
                return image.getDrawable() instanceof BitmapDrawable;
            }
        });
        return ((BitmapDrawable) image.getDrawable()).getBitmap();
    }

    /** The colour at the middle of the merchant's logo on the coupon host. */
    private static int logoColour(String merchant) {
        // Reads the logo bytes StandIn serves for the coupon host and decodes them; comparing the
        // pixel at (32, 32) with the shown image checks that the merchant's own logo arrived.
        byte[] logo = StandIn.file("www.cardservice.example", "media-cash/logos/m" + merchant + ".png");
        return BitmapFactory.decodeByteArray(logo, 0, logo.length).getPixel(32, 32);
    }

    /**
     * NATIVE graphics mode makes bitmaps hold real pixels, which the logo comparisons need.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void storedCouponOpensAtItsPageAndEachPageShowsItsCoupon() throws Exception {
        CouponDetailsActivity pager = view(storedCoupons(), 1);
        // Tapping row 1 must open the pager already at page 1.
        assertEquals(1, ((ViewPager) pager.findViewById(R.id.pager)).getCurrentItem());

        View event = page(pager, 1);
        assertEquals("Winter Book Fair", text(event, R.id.event_layout_tv_event_name));
        assertEquals("Springfield Hall", text(event, R.id.event_layout_tv_place));
        // Date and time are shown separated by two spaces.
        assertEquals("06-Dec-2025  18:30", text(event, R.id.event_layout_tv_date_time));
        // The remaining-tickets text carries a leading space.
        assertEquals(" 3", text(event, R.id.event_layout_tv_remainingtickets));
        assertEquals(logoColour("202"), shown(event, R.id.evet_logo).getPixel(32, 32));

        View coupon = page(pager, 0);
        assertEquals("15% OFF", text(coupon, R.id.valueTV));
        assertEquals("2026-03-31", text(coupon, R.id.expiryValueTV));
        assertEquals("CAFE-501", text(coupon, R.id.barcodeValueTV));
        assertEquals(logoColour("201"), shown(coupon, R.id.merchantLogoIV).getPixel(32, 32));

        View reservation = page(pager, 2);
        assertEquals("Corner Cafe", text(reservation, R.id.reservation_mmname));
        assertEquals("2026-Jan-15  19:00:00", text(reservation, R.id.indate));
        assertEquals("2026-Jan-16  10:00:00", text(reservation, R.id.outdate));

        View boarding = page(pager, 3);
        assertEquals("SPF", text(boarding, R.id.boarding_tv_source_short));
        assertEquals("Capital City", text(boarding, R.id.boarding_tv_dest));
        assertEquals("B4", text(boarding, R.id.boarding_tv_gate_no));
        assertEquals("Bus Number", text(boarding, R.id.travel_ticket_tv_flight_no));
        // In normal status the demo mark must be hidden on every kind of page.
        for (View shown : new View[] {event, coupon, reservation, boarding}) {
            assertEquals("a demo mark in normal status", View.GONE, shown.findViewById(R.id.demo_in_layout).getVisibility());
        }
    }

    @Test
    public void afterARotationThePagesStillShowTheirCoupons() throws Exception {
        StoredCouponsActivity coupons = storedCoupons();
        ViewGroup row = (ViewGroup) ((LinearLayout) coupons.findViewById(R.id.stored_coupons_list)).getChildAt(1);
        button(row, coupons.getString(R.string.stored_coupons_view)).performClick();
        // Built through a controller rather than next, so the same activity can be recreated as on
        // a rotation; this consumes the started intent.
        ActivityController<CouponDetailsActivity> pager = Robolectric.buildActivity(CouponDetailsActivity.class,
                shadowOf(coupons).getNextStartedActivity()).setup();
        // recreate destroys and rebuilds the activity with its saved state, so page 1 must come
        // back through the restored fragment manager.
        pager.recreate();
        View event = page(pager.get(), 1);
        assertEquals("Winter Book Fair", text(event, R.id.event_layout_tv_event_name));
        assertEquals(View.GONE, event.findViewById(R.id.demo_in_layout).getVisibility());
    }

    @Test
    public void aCouponsBarcodeHoldsItsValueAsItIs() throws Exception {
        ICardActivity home = signIn("alice", "alice123");
        // The test edits the record StandIn.find returns and reopens the list for each barcode
        // type, so the coupon is fetched again with the new values.
        JsonObject coupon = StandIn.find("coupons", "id", "501");
        // Values with spaces, an ampersand or a long text must come back from the barcode image
        // unchanged.
        for (String[] code : new String[][] {{"QR Code", "CAFE 501 & more"},
                {"PDF417 Code", "CAFE-501 FREE REFILL WITH ANY DRINK 2026"}}) {
            coupon.addProperty("barcodetype", code[0]);
            coupon.addProperty("barCode", code[1]);
            final StoredCouponsActivity coupons = open(home, R.string.stored_coupons, StoredCouponsActivity.class);
            waitFor("the coupons", new Condition() {
                public boolean holds() {
                    return ((LinearLayout) coupons.findViewById(R.id.stored_coupons_list)).getChildCount() == 5;
                }
            });
            View page = page(view(coupons, 0), 0);
            shown(page, R.id.barcodeIV);
            // The value GiftCardsTest.scanned reads from the barcode image must equal the barCode
            // exactly.
            assertEquals(code[1], GiftCardsTest.scanned((ImageView) page.findViewById(R.id.barcodeIV)));
        }
    }

    private static JsonObject passJson(String name) throws Exception {
        // A .pkpass file is a zip archive whose pass.json entry holds the pass; the file is looked
        // up in the iCard folder on external storage.
        ZipFile zip = new ZipFile(new File(Environment.getExternalStorageDirectory(), "iCard/" + name));
        try {
            return JsonParser.parseReader(new InputStreamReader(zip.getInputStream(zip.getEntry("pass.json"))))
                    .getAsJsonObject();
        } finally {
            // Closed in finally, so a missing entry or bad JSON still releases the archive.
            zip.close();
        }
    }

    @Test
    public void aStoredCouponsPassComesFromThePassService() throws Exception {
        CouponDetailsActivity pager = view(storedCoupons(), 0);
        // Opening row 0 downloads the coupon's pass and asks whether to open it.
        assertEquals(pager.getString(R.string.pass_file_open_alert), message(waitForAlert()));
        // The pass's barcode message must equal the coupon's barCode.
        JsonObject pass = passJson("501201.pkpass");
        assertEquals("CAFE-501", pass.getAsJsonObject("barcode").get("message").getAsString());
    }

    @Test
    public void buyingEventTicketsStoresThePurchaseAndDownloadsItsPass() throws Exception {
        StoredCouponsActivity coupons = storedCoupons();
        // A location is set before the pager opens, as in every purchase test.
        locate(40.741, -73.99);
        final CouponDetailsActivity pager = view(coupons, 1);
        View event = page(pager, 1);
        ((EditText) event.findViewById(R.id.event_ticket_et_num_of_tickets)).setText("2");
        event.findViewById(R.id.event_ticket_bt_purchase).performClick();

        // A successful purchase ends in the alert about checking the pass wallet.
        assertEquals(pager.getString(R.string.check_passwallet_device), message(waitForAlert()));
        JsonObject bought = StandIn.list("couponPurchases").get(0).getAsJsonObject();
        assertEquals("2", StandIn.str(bought, "quantity"));
        // The test expects coupon 502 at 99 sold tickets after the two bought.
        assertEquals("99", StandIn.str(StandIn.find("coupons", "id", "502"), "soldtickets"));
        // The downloaded pass is named after the purchase's passid.
        JsonObject pass = passJson(StandIn.str(bought, "passid") + ".pkpass");
        assertEquals("Page Turner Books", pass.get("organizationName").getAsString());
    }

    @Test
    public void aTicketCountOverTheTicketsLeftIsRefusedWithTheStandInsMessage() throws Exception {
        StoredCouponsActivity coupons = storedCoupons();
        locate(40.741, -73.99);
        // Row 4 is the travel ticket, whose page has its own ticket-count and purchase ids.
        View travel = page(view(coupons, 4), 4);
        ((EditText) travel.findViewById(R.id.num_of_tickets)).setText("6");
        travel.findViewById(R.id.travel_ticket_bt_purchase).performClick();
        waitFor("the refusal", new Condition() {
            public boolean holds() {
                // The refusal text is StandIn's, shown as a toast.
                return "Please choose from 1 to 5 tickets.".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        // Nothing is recorded and coupon 505 keeps 45 sold tickets.
        assertEquals(0, StandIn.list("couponPurchases").size());
        assertEquals("45", StandIn.str(StandIn.find("coupons", "id", "505"), "soldtickets"));
    }

    @Test
    public void aTicketPurchaseTheServiceFailsShowsTheFailure() throws Exception {
        StoredCouponsActivity coupons = storedCoupons();
        locate(40.741, -73.99);
        CouponDetailsActivity pager = view(coupons, 1);
        // Alice's sessions are expired after the pager opens, so each purchase request below
        // fails.
        StandIn.expireSessions("alice");
        // Each entry is the page index, the ticket-count field id and the purchase button id,
        // first for the event page and then for the travel page.
        for (int[] ids : new int[][] {{1, R.id.event_ticket_et_num_of_tickets, R.id.event_ticket_bt_purchase},
                {4, R.id.num_of_tickets, R.id.travel_ticket_bt_purchase}}) {
            // Cleared each pass, so the first pass's toast can't end the second wait.
            ShadowToast.reset();
            View page = page(pager, ids[0]);
            ((EditText) page.findViewById(ids[1])).setText("1");
            page.findViewById(ids[2]).performClick();
            waitFor("the failure", new Condition() {
                public boolean holds() {
                    return "Failed to connect to server".equals(ShadowToast.getTextOfLatestToast());
                }
            });
        }
    }

    @Test
    public void aPassThatCannotBeSavedIsNotOfferedToOpen() throws Exception {
        StoredCouponsActivity coupons = storedCoupons();
        locate(40.741, -73.99);
        // A plain file named iCard takes the place of the folder the pass is saved in, so the
        // download can't be written.
        new File(Environment.getExternalStorageDirectory(), "iCard").createNewFile();
        View event = page(view(coupons, 1), 1);
        ((EditText) event.findViewById(R.id.event_ticket_et_num_of_tickets)).setText("1");
        event.findViewById(R.id.event_ticket_bt_purchase).performClick();
        waitFor("the failure", new Condition() {
            public boolean holds() {
                return coupons.getString(R.string.pass_download_failed).equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    @Test
    public void claimingAReservationStoresIt() throws Exception {
        CouponDetailsActivity pager = view(storedCoupons(), 2);
        View reservation = page(pager, 2);
        ((EditText) reservation.findViewById(R.id.reservation_numofpeopele)).setText("2");
        // Claims the reservation for two people.
        reservation.findViewById(R.id.reserve_button).performClick();

        assertEquals(pager.getString(R.string.check_passwallet_device), message(waitForAlert()));
        JsonObject claim = StandIn.list("couponPurchases").get(0).getAsJsonObject();
        assertEquals("getClaimReservation", StandIn.str(claim, "method"));
        assertEquals("2", StandIn.str(claim, "people"));
        // The shown check-in is 19:00 and check-out 10:00 the next day, so check-out minus
        // check-in must be 15 × 3600 = 54000 seconds.
        assertEquals(15 * 3600, java.time.Instant.parse(StandIn.str(claim, "checkOut")).getEpochSecond()
                - java.time.Instant.parse(StandIn.str(claim, "checkIn")).getEpochSecond());
    }

    @Test
    public void aReservationWithNoCheckOutDateKeepsTheFieldsHint() throws Exception {
        // An empty check-out value in coupon 503's record.
        StandIn.find("coupons", "id", "503").addProperty("reservationcheckoutdatetime", "");
        View reservation = page(view(storedCoupons(), 2), 2);
        assertEquals("2026-Jan-15  19:00:00", text(reservation, R.id.indate));
        // The field's text stays empty, leaving its hint to show, while check-in still shows its
        // value.
        assertEquals("", text(reservation, R.id.outdate));
    }

    @Test
    public void withTheDemoStatusThePagesShowTheDemoAlertInstead() throws Exception {
        StoredCouponsActivity coupons = storedCoupons();
        // Status switches to demo after the list has loaded, so the pager is the first to read it.
        ICardPreferences.setStatus(app, "demo");
        CouponDetailsActivity pager = view(coupons, 0);
        // The pager shows the demo alert on opening; it is dismissed so the later check needs a
        // newly shown alert.
        assertEquals(pager.getString(R.string.demo_alert), message(waitForAlert()));
        waitForAlert().dismiss();

        View event = page(pager, 1);
        assertEquals(View.VISIBLE, event.findViewById(R.id.demo_in_layout).getVisibility());
        ((EditText) event.findViewById(R.id.event_ticket_et_num_of_tickets)).setText("1");
        event.findViewById(R.id.event_ticket_bt_purchase).performClick();
        // In demo status the purchase shows the demo alert again and neither saves a pass nor
        // records a purchase.
        assertEquals(pager.getString(R.string.demo_alert), message(waitForAlert()));
        assertFalse(new File(Environment.getExternalStorageDirectory(), "iCard/501201.pkpass").exists());
        assertEquals(0, StandIn.list("couponPurchases").size());
    }

    /** Taps the row's Pass on button and follows to TransferContentActivity, its recent members shown. */
    private TransferContentActivity passOn(StoredCouponsActivity coupons, int row) throws Exception {
        ViewGroup r = (ViewGroup) ((LinearLayout) coupons.findViewById(R.id.stored_coupons_list)).getChildAt(row);
        button(r, coupons.getString(R.string.stored_coupons_pass_on)).performClick();
        // Follows to the transfer screen and waits for its table of recent members to fill.
        final TransferContentActivity transfer = next(coupons, TransferContentActivity.class);
        waitFor("the recent members", new Condition() {
            public boolean holds() {
                return names(transfer).length() > 0;
            }
        });
        return transfer;
    }

    /** The names in the members table, one per line. */
    private static String names(TransferContentActivity transfer) {
        TableLayout table = (TableLayout) transfer.findViewById(R.id.coupons_table);
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < table.getChildCount(); i++) {
            // Column 0 of each row is the member's name; column 1 is the CheckBox the tests tick.
            names.append(((TextView) ((TableRow) table.getChildAt(i)).getChildAt(0)).getText()).append('\n');
        }
        return names.toString();
    }

    @Test
    public void passingACouponToTwoTickedMembersMovesItToThem() throws Exception {
        final TransferContentActivity transfer = passOn(storedCoupons(), 0);
        // Bob Stone is the only recent member before any search.
        assertEquals("Bob Stone\n", names(transfer));
        final EditText search = (EditText) transfer.findViewById(R.id.enter_phone);
        // Searching "reyes" must list only Carol Reyes, and "wallet.example" both members.
        for (final String[] criteria : new String[][] {{"reyes", "Carol Reyes\n"},
                {"wallet.example", "Bob Stone\nCarol Reyes\n"}}) {
            search.setText(criteria[0]);
            // The search is triggered through the keyboard's Done action.
            search.onEditorAction(EditorInfo.IME_ACTION_DONE);
            waitFor("the members found by " + criteria[0], new Condition() {
                public boolean holds() {
                    return criteria[1].equals(names(transfer));
                }
            });
        }
        TableLayout table = (TableLayout) transfer.findViewById(R.id.coupons_table);
        // Ticks the checkbox in column 1 of the first two rows, Bob and Carol.
        for (int i = 0; i < 2; i++) {
            ((CheckBox) ((TableRow) table.getChildAt(i)).getChildAt(1)).setChecked(true);
        }
        transfer.findViewById(R.id.transfer_coupon_button).performClick();
        waitFor("the coupon sent", new Condition() {
            public boolean holds() {
                return transfer.getString(R.string.coupon_transfer_success).equals(ShadowToast.getTextOfLatestToast());
            }
        });
        // Passing on must remove coupon 501 from alice and give each ticked member, u1002 and
        // u1003, a pending copy with the same barcode.
        assertEquals(null, StandIn.find("coupons", "id", "501"));
        for (String uid : new String[] {"u1002", "u1003"}) {
            JsonObject copy = StandIn.find("coupons", "owner", uid);
            assertEquals("CAFE-501 pending", StandIn.str(copy, "barCode") + " " + StandIn.str(copy, "status"));
        }
    }

    /** The device's contacts: one, with the e-mail address the test gives it. */
    public static class Contacts extends ContentProvider {
        /**
         * Set by the test before each pick; null until then.
         */
        static String email;

        @Override
        public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
            // Email and phone lookups are told apart by the URI path and get one data1 row: the
            // test's email or a fixed phone.
            if (uri.getPath().contains("emails") || uri.getPath().contains("phones")) {
                MatrixCursor c = new MatrixCursor(new String[] {"data1"});
                c.addRow(new Object[] {uri.getPath().contains("emails") ? email : "5550199"});
                return c;
            }
            // Any other query is taken as the contact lookup and gets one row for contact 7,
            // marked as having a phone.
            MatrixCursor c = new MatrixCursor(new String[] {"_id", "display_name", "has_phone_number"});
            c.addRow(new Object[] {7, "Dave Friend", "1"});
            return c;
        }

        /**
         * Writes are ignored and onCreate reports success, so the provider only answers queries.
         */
        public boolean onCreate() { return true; }
        public String getType(Uri uri) { return null; }
        public Uri insert(Uri uri, ContentValues values) { return null; }
        public int delete(Uri uri, String s, String[] a) { return 0; }
        public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void aPhoneContactWithAnEmailGetsTheCouponButNotTheMembersOwnEmail() throws Exception {
        // Registers this provider for the contacts authority, so the contact the picker returns is
        // read through it.
        Robolectric.buildContentProvider(Contacts.class).create(ContactsContract.AUTHORITY);
        TransferContentActivity transfer = passOn(storedCoupons(), 0);
        for (String email : new String[] {"alice@wallet.example", "dave@friends.example"}) {
            Contacts.email = email;
            // Tapping dontSeeTV starts the picker; the result handed back names contact 7, as if
            // the user had picked it.
            transfer.findViewById(R.id.dontSeeTV).performClick();
            shadowOf(transfer).receiveResult(shadowOf(transfer).getNextStartedActivity(), Activity.RESULT_OK,
                    new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "7")));
            AlertDialog alert = waitForAlert();
            alert.dismiss();
            // Alice's own email must be refused with the same-user alert and leave coupon 501 with
            // u1001; Dave's email must get the non-registered-user success alert.
            if (email.startsWith("alice")) {
                assertEquals(transfer.getString(R.string.sending_to_same_user), message(alert));
                assertEquals("u1001", StandIn.str(StandIn.find("coupons", "id", "501"), "owner"));
            } else {
                assertEquals(transfer.getString(R.string.transfer_non_registered_user_success), message(alert));
            }
        }
        // The invite must record Dave's email with the coupon's barcode, and the coupon must have
        // left alice.
        JsonObject invite = StandIn.list("couponInvites").get(0).getAsJsonObject();
        assertEquals("dave@friends.example CAFE-501", StandIn.str(invite, "email") + " "
                + StandIn.str(invite.getAsJsonObject("coupon"), "barCode"));
        assertEquals(null, StandIn.find("coupons", "id", "501"));
    }
}
