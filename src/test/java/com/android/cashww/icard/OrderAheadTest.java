/*
 * Tests the order-ahead flow: the menu grid opened from a merchant row, the ItemDetails popup that
 * adds or edits cart lines, and the orderclass cart that totals and sends them. The cart is kept
 * in ItemDetails' static parallel lists, with one entry per line in each. Every test therefore
 * empties those lists first, and inCart fills them directly. Totals are checked as the texts
 * shown, and sending is checked against member and merchant balances and the stored order.
 */
package com.android.cashww.icard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.android.cashww.icard.demo.GridActivity;
import com.android.cashww.icard.demo.ItemDetails;
import com.android.cashww.icard.demo.orderclass;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.branoren.cashww.cashicard.R;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import standin.StandIn;

public class OrderAheadTest extends MerchantsTestBase {

    /** The cart lives in ItemDetails' static lists, which outlive a test. */
    @Before
    public void emptyCart() {
        // All five lists are cleared together, because a line is the entry at the same index in
        // each of them.
        ItemDetails.count.clear();
        ItemDetails.itemid.clear();
        ItemDetails.orderitems.clear();
        ItemDetails.price.clear();
        ItemDetails.pricewithcount.clear();
    }

    /** The menu as shown: "# " and the title for a header, the name for an item; empty cells left out. */
    private static List<String> cells(GridView grid) {
        List<String> shown = new ArrayList<String>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            View cell = grid.getAdapter().getView(i, null, grid);
            // The header is tried first, so a cell that carries both texts counts as a header.
            if (text(cell, R.id.header) != null) {
                shown.add("# " + text(cell, R.id.header));
            } else if (text(cell, R.id.name) != null) {
                shown.add(text(cell, R.id.name));
            }
        }
        return shown;
    }

    /** Taps the item on the menu and adds it to the cart with this count. */
    private static void add(GridActivity menu, GridView grid, String name, int count) {
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            View cell = grid.getAdapter().getView(i, null, grid);
            // Every cell whose name matches is tapped, and the started ItemDetails popup is then
            // taken from the menu.
            if (name.equals(text(cell, R.id.name))) {
                cell.findViewById(R.id.image).performClick();
            }
        }
        ItemDetails popup = next(menu, ItemDetails.class);
        // The popup starts at a count of 1, so count minus 1 taps on plus reach the count: 2 takes
        // one tap and 1 takes none.
        for (int i = 1; i < count; i++) {
            popup.findViewById(R.id.countplus).performClick();
        }
        popup.findViewById(R.id.submit).performClick();
        // Submitting finishes the popup, which shows the line was accepted.
        assertTrue(popup.isFinishing());
    }

    /** The cart's lines: count, name and line price. */
    private static List<String> lines(orderclass cart) {
        ListView list = (ListView) cart.findViewById(R.id.orderlist);
        List<String> lines = new ArrayList<String>();
        // The number of lines comes from the static list, not from the adapter, so a mismatch
        // between them shows up as wrong or missing rows.
        for (int i = 0; i < ItemDetails.orderitems.size(); i++) {
            View line = list.getAdapter().getView(i, null, list);
            lines.add(text(line, R.id.itemcount) + " " + text(line, R.id.itemname) + " " + text(line, R.id.itemprice));
        }
        return lines;
    }

    /** Opens a cart line in the popup, lets change act on it, and comes back to the cart. */
    private static void editLine(ActivityController<orderclass> cart, int line, int button) {
        ListView list = (ListView) cart.get().findViewById(R.id.orderlist);
        list.getAdapter().getView(line, null, list).findViewById(R.id.listitemsclks).performClick();
        // The cart is paused before the popup and resumed after it, as when leaving and returning.
        // The later totals show that the cart recomputes on resume.
        cart.pause();
        ItemDetails popup = next(cart.get(), ItemDetails.class);
        popup.findViewById(button).performClick();
        // Remove finishes the popup by itself, while any other button needs submit to take effect.
        if (button != R.id.remove) {
            popup.findViewById(R.id.submit).performClick();
        }
        assertTrue(popup.isFinishing());
        cart.resume();
    }

    private static List<String> totals(orderclass cart) {
        return Arrays.asList(text(cart, R.id.subtotaltxt), text(cart, R.id.taxtxt), text(cart, R.id.tiptxt),
                text(cart, R.id.totaltxt));
    }

    @Test
    public void theMenuShowsItemsByCategoryAndTheCartAddsEditsAndRemovesLines() throws Exception {
        MoreMerchantsActivity screen = openMerchants();
        row(screen, 0).findViewById(R.id.merchant_row_order).performClick();
        final GridActivity menu = next(screen, GridActivity.class);
        assertEquals("Corner Cafe Items", text(menu, R.id.mmordernmae));
        final GridView grid = (GridView) menu.findViewById(R.id.grid);
        waitFor("the menu", new Condition() {
            public boolean holds() {
                return grid.getAdapter() != null;
            }
        });
        // Headers and items come in category order, with empty cells left out.
        assertEquals(Arrays.asList("# Drinks", "Espresso", "Latte", "# Food", "Bagel", "Muffin"), cells(grid));

        add(menu, grid, "Espresso", 2);
        add(menu, grid, "Latte", 2);
        add(menu, grid, "Bagel", 1);
        menu.findViewById(R.id.orderbtn).performClick();
        Intent intent = shadowOf(menu).getNextStartedActivity();
        ActivityController<orderclass> cart = Robolectric.buildActivity(orderclass.class, intent).setup();
        assertEquals(Arrays.asList("2 Espresso 5.0", "2 Latte 8.0", "1 Bagel 2.0"), lines(cart.get()));
        // Lines of 5.0, 8.0 and 2.0 make 15.0, and tax is 1.5. The subtotal already includes the
        // tax at 16.5, and with no tip the total equals it.
        assertEquals(Arrays.asList("16.5", "1.5", "", "16.5"), totals(cart.get()));

        editLine(cart, 2, R.id.countplus);
        assertEquals(Arrays.asList("2 Espresso 5.0", "2 Latte 8.0", "2 Bagel 4.0"), lines(cart.get()));
        // One more Bagel gives 5.0 + 8.0 + 4.0 = 17.0, tax 1.7, and a subtotal and total of 18.7.
        assertEquals(Arrays.asList("18.7", "1.7", "", "18.7"), totals(cart.get()));

        // each line's count is 2: the Latte's own line goes
        editLine(cart, 1, R.id.remove);
        assertEquals(Arrays.asList("2 Espresso 5.0", "2 Bagel 4.0"), lines(cart.get()));
        ((EditText) cart.get().findViewById(R.id.tipedit)).setText("0.6");
        // Espresso at 5.0 plus Bagel at 4.0 is 9.0, tax of 0.9 gives 9.9, and the 0.6 tip makes
        // 10.5.
        assertEquals(Arrays.asList("9.9", "0.9", "0.6", "10.5"), totals(cart.get()));

        // the typed tip stays in the total after an edit, and leaves it when cleared
        editLine(cart, 1, R.id.countplus);
        // The Bagel line rises to 3 for 6.0, so 11.0 plus 1.1 tax is 12.1, and the kept tip makes
        // 12.7.
        assertEquals(Arrays.asList("12.1", "1.1", "0.6", "12.7"), totals(cart.get()));
        ((EditText) cart.get().findViewById(R.id.tipedit)).setText("");
        // An empty tip adds nothing, so the total equals the subtotal again.
        assertEquals(Arrays.asList("12.1", "1.1", "", "12.1"), totals(cart.get()));
    }

    @Test
    public void sendPlacesTheOrderAndChargesTheMemberButARefusedOrderKeepsTheCart() throws Exception {
        signIn("alice", "alice123");
        inCart("504", "Latte", "4.00", 2);
        inCart("501", "Bagel", "2.00", 1);
        // The extras keys are spelled as the cart reads them, mercahntname included.
        Intent intent = new Intent(app, orderclass.class).putExtra("merchantid", "201").putExtra("mercahntname", "Corner Cafe");
        final orderclass cart = Robolectric.buildActivity(orderclass.class, intent).setup().get();
        ((EditText) cart.findViewById(R.id.tipedit)).setText("2");
        // Latte at 8.00 and Bagel at 2.00 make 10.00, tax is 1.00, and the tip of 2 gives 13.0.
        assertEquals("13.0", text(cart, R.id.totaltxt));

        // A balance of 12.00 is below 13, so the order is refused: the cart stays open, keeps both
        // lines, and nothing is charged.
        StandIn.member("alice").addProperty("balance", "12.00");
        cart.findViewById(R.id.sendorder).performClick();
        waitFor("the refusal", new Condition() {
            public boolean holds() {
                return "Insufficient balance for this order.".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        assertFalse(cart.isFinishing());
        assertEquals(2, ItemDetails.orderitems.size());
        assertEquals("12.00", StandIn.balance("alice"));

        StandIn.member("alice").addProperty("balance", "250.00");
        cart.findViewById(R.id.sendorder).performClick();
        waitFor("the order placed", new Condition() {
            public boolean holds() {
                return cart.isFinishing();
            }
        });
        JsonObject order = StandIn.find("orders", "uid", "u1001");
        assertEquals("201", StandIn.str(order, "merchantId"));
        assertEquals("13.00", StandIn.str(order, "total"));
        assertEquals("2.00", StandIn.str(order, "tip"));
        assertEquals("237.00", StandIn.balance("alice"));
        // The member pays 250.00 - 13.00 = 237.00 and the merchant ends at 5013.00. A placed order
        // also empties the static cart.
        assertEquals("5013.00", StandIn.balance(StandIn.merchant("201")));
        assertEquals("Order " + StandIn.str(order, "id") + " placed at Corner Cafe.", ShadowToast.getTextOfLatestToast());
        assertTrue(ItemDetails.orderitems.isEmpty());
    }

    /** A cart line, as ItemDetails adds it. */
    private static void inCart(String id, String name, String price, int count) {
        ItemDetails.count.add(String.valueOf(count));
        ItemDetails.itemid.add(id);
        ItemDetails.price.add(price);
        ItemDetails.orderitems.add(name);
        // The line price is the unit price times the count as a double, so 4.00 and 2 give 8.0.
        ItemDetails.pricewithcount.add(String.valueOf(Double.parseDouble(price) * count));
    }
}
