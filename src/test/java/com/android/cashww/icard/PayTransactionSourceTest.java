/*
 * Checks PayTransactionSource, the screen that lists the account balance and the member's linked
 * cards as radio rows and saves the chosen source on the member record in StandIn. The helpers
 * reach into the table by child position, so they depend on the card_list_item layout. Each table
 * row holds the item; the item's first child is the radio button, and the number is the second
 * child of its second child. Each test waits for the expected row count before acting, since the
 * cards arrive after the screen is set up.
 */
package com.android.cashww.icard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TableLayout;
import android.widget.TextView;

import com.google.gson.JsonParser;

import org.branoren.cashww.cashicard.R;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import standin.StandIn;

public class PayTransactionSourceTest extends AppTestBase {

    /**
     * This overloads open with the row count to wait for, and that count includes the balance row.
     */
    private static PayTransactionSource open(ICardActivity home, final int rows) throws Exception {
        final PayTransactionSource source = open(home, R.string.home_pay_source, PayTransactionSource.class);
        waitFor("the cards", new Condition() {
            public boolean holds() {
                return table(source).getChildCount() == rows;
            }
        });
        return source;
    }

    private static TableLayout table(PayTransactionSource source) {
        return (TableLayout) source.findViewById(R.id.card_table);
    }

    /** The card_list_item of a row: the radio button, then type, number and issuer. */
    private static ViewGroup row(PayTransactionSource source, int position) {
        return (ViewGroup) ((ViewGroup) table(source).getChildAt(position)).getChildAt(0);
    }

    private static RadioButton radio(PayTransactionSource source, int position) {
        return (RadioButton) row(source, position).getChildAt(0);
    }

    private static String number(PayTransactionSource source, int position) {
        return ((TextView) ((ViewGroup) row(source, position).getChildAt(1)).getChildAt(1)).getText().toString();
    }

    @Test
    public void theCardsListWithBalanceFirstAndTheChoiceIsKept() throws Exception {
        ICardActivity home = signIn("alice", "alice123");
        PayTransactionSource source = open(home, 2);
        assertEquals("Balance", text(row(source, 0), R.id.typeTV));
        assertEquals("Account balance", text(row(source, 0), R.id.issuerTV));
        assertEquals("****-****-****-4242", number(source, 1));
        // Before any choice is made, the balance row is checked.
        assertTrue(radio(source, 0).isChecked());

        radio(source, 1).performClick();
        waitFor("the choice saved", new Condition() {
            public boolean holds() {
                // The saved value is the card's cardId, 5001, not its row position.
                return StandIn.str(StandIn.member("alice"), "payTransactionSource").equals("5001");
            }
        });
        assertFalse(radio(source, 0).isChecked());

        // A fresh screen reads the saved choice back, so the card row must come up checked and the
        // balance row unchecked.
        PayTransactionSource again = open(home, 2);
        assertTrue(radio(again, 1).isChecked());
        assertFalse(radio(again, 0).isChecked());
    }

    /** The card ids are the service's numbers; here the first linked card's (2) is the next row's position. */
    @Test
    public void theChoiceMovesWhenACardsIdIsAnotherRowsPosition() throws Exception {
        // Card 5001 gets id 2, and a card of id 3 and cardId 5003 is added. The row count of 3
        // shows it is listed for the signed-in member. The first linked card sits at position 1
        // but carries the id 2, which is the next row's position.
        StandIn.find("cards", "cardId", "5001").addProperty("id", 2);
        StandIn.list("cards").add(JsonParser.parseString("{\"id\": 3, \"cardId\": \"5003\", \"owner\": \"u1001\","
                + " \"type\": \"VISA\", \"issuer\": \"Elm Bank\", \"lastFourDigits\": \"1111\"}"));
        PayTransactionSource source = open(signIn("alice", "alice123"), 3);
        // After choosing row 2 and then the balance, row 2 must be unchecked and 0 saved as the
        // balance's value.
        radio(source, 2).performClick();
        radio(source, 0).performClick();
        assertFalse(radio(source, 2).isChecked());
        waitFor("the balance chosen", new Condition() {
            public boolean holds() {
                return StandIn.str(StandIn.member("alice"), "payTransactionSource").equals("0");
            }
        });
    }

    @Test
    public void aNewCardIsLinkedAfterAMalformedNumberIsRefused() throws Exception {
        ICardActivity home = signIn("alice", "alice123");
        tap(home, R.string.home_pay_source);
        // The screen is built from the intent the home started, and the controller is kept so the
        // screen can be paused and resumed later.
        ActivityController<PayTransactionSource> controller = Robolectric.buildActivity(PayTransactionSource.class,
                org.robolectric.Shadows.shadowOf(home).getNextStartedActivity()).setup();
        final PayTransactionSource source = controller.get();
        source.findViewById(R.id.linkNewCardRL).performClick();
        final LinkNewCardActivity link = next(source, LinkNewCardActivity.class);
        ((EditText) link.findViewById(R.id.link_card_number)).setText("4111 1111 1111 1112");
        ((EditText) link.findViewById(R.id.link_card_type)).setText("VISA");
        ((EditText) link.findViewById(R.id.link_card_issuer)).setText("Elm Bank");
        link.findViewById(R.id.link_card_button).performClick();
        // The first number is refused with a Toast and the link screen stays open. The second
        // number differs only in its last digit and is accepted.
        waitFor("the refusal", new Condition() {
            public boolean holds() {
                return "The card number is not valid.".equals(String.valueOf(ShadowToast.getTextOfLatestToast()));
            }
        });
        assertFalse(link.isFinishing());

        ((EditText) link.findViewById(R.id.link_card_number)).setText("4111 1111 1111 1111");
        link.findViewById(R.id.link_card_button).performClick();
        waitFor("the card linked", new Condition() {
            public boolean holds() {
                return link.isFinishing();
            }
        });
        // The test relies on pausing and resuming the list screen to get the new card listed as a
        // third row.
        controller.pause().resume();
        waitFor("the new card listed", new Condition() {
            public boolean holds() {
                return table(source).getChildCount() == 3;
            }
        });
        // The new card shows masked to its last four digits, with the issuer as typed.
        assertEquals("****-****-****-1111", number(source, 2));
        assertEquals("Elm Bank", text(row(source, 2), R.id.issuerTV));
    }
}
