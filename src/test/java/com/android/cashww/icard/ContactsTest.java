/*
 * Drives the contact list, the contact editor and the send or request money screen from the home,
 * with the device's contacts served by DeviceContacts. Before each test two contacts are written
 * through the content resolver: Dana with a phone and an email, and Bob with a phone only. Each
 * test opens its screens through signIn and open, then checks both what the screens show and what
 * StandIn recorded, such as synced contacts, balances and pending requests.
 */
package com.android.cashww.icard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.widget.EditText;
import android.widget.ListView;

import com.android.cashww.icard.objects.ContactObject;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;

import org.branoren.cashww.cashicard.R;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import standin.StandIn;

/** The contact screens and sending or requesting money, from the home's entries. */
public class ContactsTest extends AppTestBase {

    /**
     * Registers DeviceContacts under the contacts authority, so these inserts and the app's own
     * contact reads go to it; the tests read Bob, the second contact, at list row 1.
     */
    @Before
    public void deviceContacts() {
        Robolectric.buildContentProvider(DeviceContacts.class).create(ContactsContract.AUTHORITY);
        contact("Dana", "Price", "555-0199", "dana@mail.example");
        contact("Bob", "Stone", "5550102", null);
    }

    private void contact(String first, String last, String phone, String email) {
        // Inserts an empty raw contact and takes its id from the returned URI; the data rows below
        // all hang off that id.
        long raw = ContentUris.parseId(app.getContentResolver().insert(RawContacts.CONTENT_URI, new ContentValues()));
        // Name row: DATA1 holds the display name, DATA2 the given name and DATA3 the family name,
        // as the contacts contract lays them out.
        row(raw, StructuredName.CONTENT_ITEM_TYPE, first + " " + last, first, last);
        // Phone and email rows put the value in DATA1 and a type code in DATA2.
        row(raw, Phone.CONTENT_ITEM_TYPE, phone, "2", null);
        // Bob gets no email row, which the editor test relies on for its missing-field refusal.
        if (email != null) {
            row(raw, Email.CONTENT_ITEM_TYPE, email, "1", null);
        }
    }

    /**
     * One Data row tied to the raw contact, with its MIME type and the three generic data columns;
     * a null argument is stored as null.
     */
    private void row(long raw, String mimeType, String data1, String data2, String data3) {
        ContentValues v = new ContentValues();
        v.put(Data.RAW_CONTACT_ID, raw);
        v.put(Data.MIMETYPE, mimeType);
        v.put(Data.DATA1, data1);
        v.put(Data.DATA2, data2);
        v.put(Data.DATA3, data3);
        app.getContentResolver().insert(Data.CONTENT_URI, v);
    }

    private static ContactPickEditScreenBalance tapRow(Activity list, int position) {
        ListView rows = (ListView) list.findViewById(R.id.listview);
        // Builds the row view straight from the adapter, with no view to reuse, and clicks it, so
        // the row need not be laid out on screen.
        rows.getAdapter().getView(position, null, rows).performClick();
        return next(list, ContactPickEditScreenBalance.class);
    }

    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    private static void finished(final Activity screen) throws Exception {
        waitFor(screen.getClass().getSimpleName() + " to finish", new Condition() {
            public boolean holds() {
                return screen.isFinishing();
            }
        });
    }

    @Test
    public void contactsListShowsTheDeviceContactsNarrowsByFirstNameAndSyncsThem() throws Exception {
        ContactsList list = bound(open(signIn("alice", "alice123"), R.string.home_contacts, ContactsList.class));
        ListView rows = (ListView) list.findViewById(R.id.listview);
        assertEquals(2, rows.getAdapter().getCount());

        // A leading space and lower case: the test expects the filter to still match Bob by first
        // name, leaving one row.
        type(list, R.id.search, " bo");
        assertEquals(1, rows.getAdapter().getCount());
        assertEquals("Bob", ((ContactObject) rows.getAdapter().getItem(0)).getFirstName());

        // Done must finish the list; the test then expects both device contacts in StandIn's
        // contacts list, owned by u1001, the account alice signs in to.
        list.findViewById(R.id.done_button).performClick();
        finished(list);
        assertEquals(2, StandIn.list("contacts").size());
        JsonObject dana = StandIn.find("contacts", "firstName", "Dana");
        assertEquals("u1001", StandIn.str(dana, "owner"));
        assertEquals("dana@mail.example", StandIn.str(dana, "email"));
    }

    @Test
    public void contactEditorRefusesAMissingFieldThenWritesTheDeviceAndSyncs() throws Exception {
        ContactsList list = bound(open(signIn("alice", "alice123"), R.string.home_contacts, ContactsList.class));
        // Row 1 is Bob, whose phone the editor must show.
        ContactPickEditScreenBalance edit = tapRow(list, 1);
        assertEquals("5550102", ((EditText) edit.findViewById(R.id.number)).getText().toString());

        // Saving with the email empty must show the alert, keep the screen open and not call
        // syncContacts.
        edit.findViewById(R.id.saveBtn).performClick();
        assertEquals("Enter the email", message(waitForAlert()));
        assertFalse(edit.isFinishing());
        assertFalse(StandIn.calls().contains("syncContacts"));

        type(edit, R.id.firstname, "Robert");
        type(edit, R.id.lastname, "Stoner");
        type(edit, R.id.email, "bob@wallet.example");
        edit.findViewById(R.id.saveBtn).performClick();
        finished(edit);
        // The sync to StandIn and the write to the device contacts end separately, so each is
        // waited for on its own.
        waitFor("the sync", new Condition() {
            public boolean holds() {
                return StandIn.find("contacts", "email", "bob@wallet.example") != null;
            }
        });
        final ArrayList<ContactObject> read = new ArrayList<ContactObject>();
        waitFor("the device contact written", new Condition() {
            public boolean holds() {
                // loadContacts runs again on every poll until the contact at index 1 carries the
                // new email.
                ICardActivity.loadContacts(app, read, new ArrayList<ContactObject>());
                return "bob@wallet.example".equals(read.get(1).getEmail());
            }
        });
        assertEquals("Robert Stoner", read.get(1).getFirstName() + " " + read.get(1).getLastName());
    }

    @Test
    public void aDeviceContactWithNoNameGetsTheNameTyped() throws Exception {
        // Deletes Bob's name row, matched by its given-name column, leaving a raw contact with a
        // phone and no name.
        app.getContentResolver().delete(Data.CONTENT_URI, Data.MIMETYPE + " = ? AND " + Data.DATA2 + " = ?",
                new String[] { StructuredName.CONTENT_ITEM_TYPE, "Bob" });
        ContactPickEditScreenBalance edit = tapRow(bound(open(signIn("alice", "alice123"), R.string.home_contacts,
                ContactsList.class)), 1);
        type(edit, R.id.firstname, "Bob");
        type(edit, R.id.lastname, "Stone");
        type(edit, R.id.email, "bob@wallet.example");
        // Saving must add the name typed, which a fresh loadContacts then returns for index 1.
        edit.findViewById(R.id.saveBtn).performClick();
        final ArrayList<ContactObject> read = new ArrayList<ContactObject>();
        waitFor("the device contact named", new Condition() {
            public boolean holds() {
                ICardActivity.loadContacts(app, read, new ArrayList<ContactObject>());
                return "Bob".equals(read.get(1).getFirstName());
            }
        });
        assertEquals("Stone", read.get(1).getLastName());
    }

    @Test
    public void sendToAContactPickedFromTheListMovesTheBalanceOnBothSides() throws Exception {
        final BalanceTransferActivity transfer = bound(open(signIn("alice", "alice123"), R.string.home_send_money,
                BalanceTransferActivity.class));
        transfer.findViewById(R.id.transfer_contacts).performClick();
        // peek leaves the intent in the queue so next can still take it; it is kept to deliver the
        // editor's result below against the same request.
        Intent listIntent = shadowOf(transfer).peekNextStartedActivityForResult().intent;
        ContactPickEditScreenBalance edit = tapRow(next(transfer, ContactsListBalance.class), 1);
        type(edit, R.id.email, "bob@wallet.example");
        edit.findViewById(R.id.saveBtn).performClick();
        // the system forwards the editor's answer past the list
        shadowOf(transfer).receiveResult(listIntent, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        // The editor's result fills the recipient with Bob's phone.
        assertEquals("5550102", text(transfer, R.id.transfer_recipient));

        type(transfer, R.id.transfer_amount, "20");
        transfer.findViewById(R.id.transfer_send).performClick();
        // Alice starts at 250.00, so sending 20 leaves 230.00, and Bob goes from 1200.50 to
        // 1220.50.
        waitFor("the new balance shown", new Condition() {
            public boolean holds() {
                return text(transfer, R.id.transfer_balance).contains("230.00");
            }
        });
        assertEquals("230.00", StandIn.balance("alice"));
        assertEquals("1220.50", StandIn.balance("bob"));
    }

    @Test
    public void requestBecomesTheOtherMembersPendingRequest() throws Exception {
        final BalanceTransferActivity transfer = bound(open(signIn("alice", "alice123"), R.string.home_send_money,
                BalanceTransferActivity.class));
        // The recipient is given by email here rather than by phone.
        type(transfer, R.id.transfer_recipient, "bob@wallet.example");
        type(transfer, R.id.transfer_amount, "15");
        transfer.findViewById(R.id.transfer_request).performClick();
        waitFor("the request answered", new Condition() {
            public boolean holds() {
                return text(transfer, R.id.transfer_status).startsWith("Requested");
            }
        });
        // after the seeded ones; in PendingApi's shape: bob pays alice, alice asked, so it waits for bob
        JsonArray pending = StandIn.list("pendingTransactions");
        JsonObject request = pending.get(pending.size() - 1).getAsJsonObject();
        assertEquals("u1002", StandIn.str(request, "fromUserId"));
        assertEquals("u1001 u1001 pending", StandIn.str(request, "toUserId") + " " + StandIn.str(request, "initiatorId")
                + " " + StandIn.str(request, "status"));
        // The amount 15 is stored with two decimals, and a request leaves alice's balance at
        // 250.00.
        assertEquals("15.00", StandIn.str(request, "transactionValue"));
        assertEquals("250.00", StandIn.balance("alice"));
    }

    @Test
    public void sendingMoreThanTheBalanceShowsTheRefusal() throws Exception {
        BalanceTransferActivity transfer = bound(open(signIn("alice", "alice123"), R.string.home_send_money,
                BalanceTransferActivity.class));
        type(transfer, R.id.transfer_recipient, "5550102");
        // 300 is more than alice's 250.00, so the send must be refused with both balances left as
        // they were.
        type(transfer, R.id.transfer_amount, "300");
        transfer.findViewById(R.id.transfer_send).performClick();
        String message = message(waitForAlert());
        assertTrue(message, message.contains("Insufficient balance"));
        assertEquals("250.00", StandIn.balance("alice"));
        assertEquals("1200.50", StandIn.balance("bob"));
    }
}
