/*
 * Drives the Card tab of PayTabActivity under Robolectric. Each test signs in and opens the tab
 * from the home, from the map's merchant id or from an NFC tag, then types an amount on the keypad
 * and checks the balances StandIn holds afterwards. shownTab turns the tab host's current tab into
 * a running activity. atMerchant and atTag both wait until the merchant name shows, so no key is
 * pressed before a merchant is known. The keypad fills from the right in cents, so keys 3,0,0,0,0
 * show $300.00.
 */
package com.android.cashww.icard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.os.Parcelable;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.SpinnerAdapter;

import com.android.cashww.icard.nfc.NfcReceiver;
import com.android.cashww.icard.views.AndroidBarcodeView;
import com.android.cashww.icard.webservice.ICardObserver;

import org.branoren.cashww.cashicard.R;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import standin.StandIn;

/** Drawn as a person sees it: real text sizes decide whether each part fits the screen. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PayTest extends AppTestBase {

    /** The activity of the tab shown, started with the intent the tab host was given, once bound. */
    @SuppressWarnings("unchecked")
    static <T extends ICardServiceActivity> T shownTab(PayTabActivity tabs) throws Exception {
        // The tab spec holds only its content intent, so the test reads the component's class name
        // and builds and sets up that activity itself with the same intent and extras.
        Intent intent = shadowOf(shadowOf(tabs.getTabHost()).getCurrentTabSpec()).getContentAsIntent();
        return bound((T) Robolectric.buildActivity((Class<? extends Activity>) Class.forName(
                intent.getComponent().getClassName()), intent).setup().get());
    }

    /** The Card tab as the map's Pay opens it: the merchant's display id set on App. */
    private PayActivity atMerchant(String displayId) throws Exception {
        signIn("alice", "alice123");
        App application = (App) app;
        // The tab takes its merchant from the display id on App, so it must be set before the tab
        // is set up.
        application.setMerchantDisplayId(displayId);
        application.setRegNo(null);
        Intent intent = new Intent(app, PayTabActivity.class).putExtra("atmerchant", "true");
        final PayActivity pay = shownTab(Robolectric.buildActivity(PayTabActivity.class, intent).setup().get());
        // The expected name is the businessName of StandIn's merchant record for this display id,
        // and typing starts only once it shows.
        waitFor("the merchant", new Condition() {
            public boolean holds() {
                return text(pay, R.id.pay_merchant).equals(StandIn.str(StandIn.merchant(displayId), "businessName"));
            }
        });
        return pay;
    }

    /** Taps the keys that show these words and presses Pay or Add. */
    private static void type(PayActivity pay, String... keys) {
        tapKeys((GridView) pay.findViewById(R.id.pay_keypad), keys);
        pay.findViewById(R.id.pay_button).performClick();
    }

    /** The Card tab this home entry opens, once a merchant's NFC tag, as NfcReceiver reads it, shows its merchant. */
    private PayActivity atTag(int entry, String text, final String merchant) throws Exception {
        final PayActivity pay = shownTab(open(signIn("alice", "alice123"), entry, PayTabActivity.class));
        // NfcReceiver is given what a tag yields: a text record inside an NDEF message, under
        // ACTION_NDEF_DISCOVERED.
        Intent tag = new Intent(NfcAdapter.ACTION_NDEF_DISCOVERED).putExtra(NfcAdapter.EXTRA_NDEF_MESSAGES,
                new Parcelable[] {new NdefMessage(NdefRecord.createTextRecord("en", text))});
        // NfcReceiver is only set up as its own activity, and the wait below checks that its
        // merchant reached the Card tab already shown.
        Robolectric.buildActivity(NfcReceiver.class, tag).setup();
        waitFor("the merchant", new Condition() {
            public boolean holds() {
                return text(pay, R.id.pay_merchant).equals(merchant);
            }
        });
        return pay;
    }

    private static String view(SpinnerAdapter cards, int position, int id) {
        return text(cards.getView(position, null, null), id);
    }

    /** On the smallest screen, each part of the tab shows whole, the card face at a card's size. */
    @Test
    public void theCardsShowAndAGiftCardRefreshReloadsThem() throws Exception {
        final PayActivity pay = shownTab(open(signIn("alice", "alice123"), R.string.home_pay, PayTabActivity.class));
        final CustomGallery gallery = (CustomGallery) pay.findViewById(R.id.pay_cards);
        waitFor("the cards", new Condition() {
            public boolean holds() {
                return gallery.getAdapter() != null;
            }
        });
        // The test reads six entries: a gift card total at position 0, a gift card's value at 1
        // and a card ending in 4242 at 4.
        assertEquals(6, gallery.getAdapter().getCount());
        assertEquals("Gift Card: $ 250.00", view(gallery.getAdapter(), 0, R.id.textViewBalance));
        assertEquals("Value: $ 25.00", view(gallery.getAdapter(), 1, R.id.balance_text));
        assertEquals("4242", view(gallery.getAdapter(), 4, R.id.cardEndingTV));
        assertTrue(((ViewGroup) pay.findViewById(R.id.pay_barcode)).getChildAt(0) instanceof AndroidBarcodeView);
        for (int part : new int[] {R.id.pay_merchant, R.id.pay_cards, R.id.pay_amount, R.id.pay_keypad,
                R.id.pay_button, R.id.pay_barcode}) {
            // The resource entry name is the failure message, so a failure names the part that did
            // not fit whole.
            assertTrue(pay.getResources().getResourceEntryName(part), shownWhole(pay.findViewById(part)));
        }
        assertEquals(100, gallery.getSelectedView().findViewById(R.id.universal_item_image).getHeight());

        // This changes gift card GC7001 in StandIn to 10.00 and broadcasts GC_REFRESH. Position 1
        // then reading $ 10.00 shows the gallery was rebuilt from data fetched again, with GC7001
        // at that position.
        StandIn.find("giftCards", "transactionstringId", "GC7001").addProperty("amount", "10.00");
        app.sendBroadcast(new Intent(ICardObserver.GC_REFRESH));
        waitFor("the cards again", new Condition() {
            public boolean holds() {
                return view(gallery.getAdapter(), 1, R.id.balance_text).equals("Value: $ 10.00");
            }
        });
    }

    @Test
    public void anAmountTypedOnTheKeyPadIsPaidToTheMerchant() throws Exception {
        PayActivity pay = atMerchant("CAFE201");
        // Keys 1,2,5,0 make 1250 cents, or $12.50. The member goes from 250.00 to 237.50, and
        // merchant 201 ends at 5012.50.
        type(pay, "1", "2", "5", "0");
        waitFor("the payment", new Condition() {
            public boolean holds() {
                return StandIn.balance("alice").equals("237.50");
            }
        });
        assertEquals("5012.50", StandIn.balance(StandIn.merchant("201")));
        waitFor("the answer", new Condition() {
            public boolean holds() {
                return "Done. Your balance is $237.50.".equals(String.valueOf(ShadowToast.getTextOfLatestToast()));
            }
        });
        // After a payment the amount is reset.
        assertEquals("$0.00", text(pay, R.id.pay_amount));
    }

    @Test
    public void theHomesAddEntryAddsTheAmount() throws Exception {
        PayActivity pay = atTag(R.string.home_add, "FUEL203#1", "Quick Fuel & Cash, register 1");
        // Keys 2,0,0,0 make $20.00, and from the Add entry this is added. The member goes from
        // 250.00 to 270.00, and merchant 203 ends at 7980.00.
        type(pay, "2", "0", "0", "0");
        waitFor("the addition", new Condition() {
            public boolean holds() {
                return StandIn.balance("alice").equals("270.00");
            }
        });
        assertEquals("7980.00", StandIn.balance(StandIn.merchant("203")));
    }

    @Test
    public void moreThanTheBalanceIsRefusedWithTheServicesMessage() throws Exception {
        PayActivity pay = atMerchant("CAFE201");
        type(pay, "3", "0", "0", "0", "0");
        // $300.00 is more than the 250.00 balance, so no money moves, and the typed amount stays
        // instead of resetting.
        assertTrue(message(waitForAlert()).contains("Insufficient balance."));
        assertEquals("250.00", StandIn.balance("alice"));
        assertEquals("$300.00", text(pay, R.id.pay_amount));
    }

    @Test
    public void aMerchantsTagSetsTheMerchantPaid() throws Exception {
        PayActivity pay = atTag(R.string.home_pay, "BOOK202#3", "Page Turner Books, register 3");
        // One key makes $0.05, so the tag's merchant 202 ends at 3000.05.
        type(pay, "5");
        waitFor("the payment", new Condition() {
            public boolean holds() {
                return StandIn.balance(StandIn.merchant("202")).equals("3000.05");
            }
        });
    }
}
