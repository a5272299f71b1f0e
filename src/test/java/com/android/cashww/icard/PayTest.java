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
import org.robolectric.shadows.ShadowToast;

import standin.StandIn;

public class PayTest extends AppTestBase {

    /** The activity of the tab shown, started with the intent the tab host was given, once bound. */
    @SuppressWarnings("unchecked")
    static <T extends ICardServiceActivity> T shownTab(PayTabActivity tabs) throws Exception {
        Intent intent = shadowOf(shadowOf(tabs.getTabHost()).getCurrentTabSpec()).getContentAsIntent();
        return bound((T) Robolectric.buildActivity((Class<? extends Activity>) Class.forName(
                intent.getComponent().getClassName()), intent).setup().get());
    }

    /** The Card tab as the map's Pay opens it: the merchant's display id set on App. */
    private PayActivity atMerchant(String displayId, boolean addMode) throws Exception {
        signIn("alice", "alice123");
        App application = (App) app;
        application.setMerchantDisplayId(displayId);
        application.setRegNo(null);
        Intent intent = new Intent(app, PayTabActivity.class).putExtra("atmerchant", "true")
                .putExtra("inaddmode", addMode);
        final PayActivity pay = shownTab(Robolectric.buildActivity(PayTabActivity.class, intent).setup().get());
        waitFor("the merchant", new Condition() {
            public boolean holds() {
                return text(pay, R.id.pay_merchant).equals(StandIn.str(StandIn.merchant(displayId), "businessName"));
            }
        });
        return pay;
    }

    /** Types the keys (KeyPadAdapter positions) and presses Pay or Add. */
    private static void type(PayActivity pay, int... keys) {
        GridView keyPad = (GridView) pay.findViewById(R.id.pay_keypad);
        for (int key : keys) {
            keyPad.performItemClick(null, key, 0);
        }
        pay.findViewById(R.id.pay_button).performClick();
    }

    private static String view(SpinnerAdapter cards, int position, int id) {
        return text(cards.getView(position, null, null), id);
    }

    @Test
    public void theCardsShowAndAGiftCardRefreshReloadsThem() throws Exception {
        final PayActivity pay = shownTab(open(signIn("alice", "alice123"), R.string.home_pay, PayTabActivity.class));
        final CustomGallery gallery = (CustomGallery) pay.findViewById(R.id.pay_cards);
        waitFor("the cards", new Condition() {
            public boolean holds() {
                return gallery.getAdapter() != null;
            }
        });
        assertEquals(6, gallery.getAdapter().getCount());
        assertEquals("Gift Card: $ 250.00", view(gallery.getAdapter(), 0, R.id.textViewBalance));
        assertEquals("Value: $ 25.00", view(gallery.getAdapter(), 1, R.id.balance_text));
        assertEquals("4242", view(gallery.getAdapter(), 4, R.id.cardEndingTV));
        assertTrue(((ViewGroup) pay.findViewById(R.id.pay_barcode)).getChildAt(0) instanceof AndroidBarcodeView);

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
        PayActivity pay = atMerchant("CAFE201", false);
        type(pay, 0, 1, 4, 10);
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
        assertEquals("$0.00", text(pay, R.id.pay_amount));
    }

    @Test
    public void inAddModeTheAmountIsAdded() throws Exception {
        PayActivity pay = atMerchant("FUEL203", true);
        type(pay, 1, 10, 10, 10);
        waitFor("the addition", new Condition() {
            public boolean holds() {
                return StandIn.balance("alice").equals("270.00");
            }
        });
        assertEquals("7980.00", StandIn.balance(StandIn.merchant("203")));
    }

    @Test
    public void moreThanTheBalanceIsRefusedWithTheServicesMessage() throws Exception {
        PayActivity pay = atMerchant("CAFE201", false);
        type(pay, 2, 10, 10, 10, 10);
        assertTrue(message(waitForAlert()).contains("Insufficient balance."));
        assertEquals("250.00", StandIn.balance("alice"));
        assertEquals("$300.00", text(pay, R.id.pay_amount));
    }

    @Test
    public void aMerchantsTagSetsTheMerchantPaid() throws Exception {
        final PayActivity pay = shownTab(open(signIn("alice", "alice123"), R.string.home_pay, PayTabActivity.class));

        Intent tag = new Intent(NfcAdapter.ACTION_NDEF_DISCOVERED).putExtra(NfcAdapter.EXTRA_NDEF_MESSAGES,
                new Parcelable[] {new NdefMessage(NdefRecord.createTextRecord("en", "BOOK202#3"))});
        Robolectric.buildActivity(NfcReceiver.class, tag).setup();
        waitFor("the merchant", new Condition() {
            public boolean holds() {
                return text(pay, R.id.pay_merchant).equals("Page Turner Books, register 3");
            }
        });
        type(pay, 4);
        waitFor("the payment", new Condition() {
            public boolean holds() {
                return StandIn.balance(StandIn.merchant("202")).equals("3000.05");
            }
        });
    }
}
