/*
 * Home screen that opens every other part of the app. On create it reads all device contacts into
 * its static lists. setViewsNExtras then builds one button per destination, each with a prepared
 * Intent carrying boolean flags, and wires up sign-out. Once the service is bound, it shows who is
 * signed in and the cached balance at once, then asks the service for a fresh balance and redraws.
 * onResume redraws from the cached member, so changes made on other screens appear on return.
 */
package com.android.cashww.icard;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.cashww.icard.objects.ContactObject;
import com.android.cashww.icard.webservice.Member;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.branoren.cashww.cashicard.R;

/**
 * The home: who is signed in, the balance, and one entry per screen it opens.
 */
public class ICardActivity extends ICardServiceActivity {

    /**
     * The device's contacts, read by ContactsList.
     */
    public static ArrayList<ContactObject> contactObjects = new ArrayList<ContactObject>();
    /**
     * The same contacts, sent whole when ContactsList syncs them.
     */
    public static ArrayList<ContactObject> completeContactObjects = new ArrayList<ContactObject>();

    /**
     * Callback for getUserBalance, which passes the balance as a string.
     */
    public interface BalanceListener {
        void onSuccess(String balance);
    }

    private TextView memberText;
    private TextView balanceText;
    private LinearLayout entries;
    /**
     * Empty until a member is known, so a balance drawn before then has no symbol.
     */
    private String currencySymbol = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadContacts(this, contactObjects, completeContactObjects);
    }

    @Override
    public void setViewsNExtras() {
        setContentView(R.layout.home);
        memberText = (TextView) findViewById(R.id.home_member);
        balanceText = (TextView) findViewById(R.id.home_balance);
        entries = (LinearLayout) findViewById(R.id.home_entries);

        // One line per screen the home opens.
        addEntry(R.string.home_contacts, ContactsList.class);
        addEntry(R.string.home_send_money, BalanceTransferActivity.class);
        addEntry(R.string.gift_cards, GiftCardsActivity.class);
        addEntry(R.string.buy_gift_cards, BuyGiftCardsActivity.class);
        addEntry(R.string.stored_coupons, StoredCouponsActivity.class);
        // The same PayTabActivity opens three ways, told apart only by which true extras are
        // passed.
        addEntry(R.string.home_pay, PayTabActivity.class, "fromHomePage");
        addEntry(R.string.home_add, PayTabActivity.class, "fromHomePage", "inaddmode");
        addEntry(R.string.home_history, PayTabActivity.class, "history");
        addEntry(R.string.home_pay_source, PayTransactionSource.class);
        addEntry(R.string.merchants_entry, MoreMerchantsActivity.class);
        // Several flags may go on one entry; each becomes its own true extra.
        addEntry(R.string.home_pending_transactions, Validate.class, "refresh_pending_transactions", "received_coupon", "received_gift_card");
        addEntry(R.string.home_requests, PendingRequestsActivity.class);
        addEntry(R.string.home_notices, NoticesActivity.class);

        findViewById(R.id.home_sign_out).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                icardService.logout(ICardActivity.this);
                // forgotten here already, so that the sign-in screen does not sign in again by itself
                ICardPreferences.saveUid(ICardActivity.this, null);
                ICardPreferences.savePwd(ICardActivity.this, null);
                // sessionExpired opens the sign-in screen and finishes the home.
                sessionExpired();
            }
        });
    }

    /**
     * Adds a button to the home that opens the given screen, with each of flags as a true extra.
     */
    private void addEntry(int label, Class<?> screen, String... flags) {
        // Built once when the home is laid out, so every tap starts the same Intent. For example,
        // addEntry(label, X, "a", "b") opens X with a=true and b=true.
        final Intent intent = new Intent(this, screen);
        for (String flag : flags) {
            intent.putExtra(flag, true);
        }
        Button button = new Button(this);
        button.setText(label);
        button.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                startActivity(intent);
            }
        });
        // Buttons stack full width in the order the addEntry calls run.
        entries.addView(button, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
    }

    @Override
    public void startFetchingData() {
        Member member = icardService.getLoggedInMember();
        // No member means the service has no session, so go back to sign-in instead of drawing.
        if (member == null) {
            sessionExpired();
            return;
        }
        String name = member.getBusinessName();
        // A null or empty business name falls back to the email.
        if (name == null || name.length() == 0) {
            name = member.getEmail();
        }
        memberText.setText(getString(R.string.home_signed_in_as, name));
        currencySymbol = member.getSymbolcurrency() == null ? "" : member.getSymbolcurrency();
        // The cached balance is drawn first, so the field is not blank while the fresh one is
        // fetched.
        showBalance(member.getBalance());

        // The listener has only a success path, so if the fetch never answers, the cached balance
        // stays on screen.
        icardService.getUserBalance(this, member.getMemberUId(), new BalanceListener() {

            @Override
            public void onSuccess(String balance) {
                showBalance(balance);
            }
        });
    }

    /**
     * Back at the front: the member's balance as payments, accepted transactions and pushes left it.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // icardService is null until binding completes; in that case startFetchingData draws the
        // balance instead.
        if (icardService != null && icardService.getLoggedInMember() != null) {
            showBalance(icardService.getLoggedInMember().getBalance());
        }
    }

    private void showBalance(String balance) {
        // A null balance shows as empty text; for example, symbol "$" and null fill the format
        // with "$" and "".
        balanceText.setText(getString(R.string.home_balance, currencySymbol,
                balance == null ? "" : balance));
    }

    /**
     * Reads first name, last name, phone and email of every device contact into both lists
     * (BalanceTransferActivity fills its own pair the same way).
     */
    static void loadContacts(Context context, ArrayList<ContactObject> contacts,
            ArrayList<ContactObject> complete) {
        // Keyed by contact id, so each contact appears once however many rows it has. The linked
        // map keeps the query's order, which is sorted by contact id.
        LinkedHashMap<String, ContactObject> byId = new LinkedHashMap<String, ContactObject>();
        Cursor cursor = null;
        try {
            // One query over the data table, limited to name, phone and email rows and sorted by
            // contact id.
            cursor = context.getContentResolver().query(ContactsContract.Data.CONTENT_URI,
                    new String[] { ContactsContract.Data.CONTACT_ID, ContactsContract.Data.MIMETYPE,
                            ContactsContract.Data.DATA1, ContactsContract.Data.DATA2,
                            ContactsContract.Data.DATA3 },
                    ContactsContract.Data.MIMETYPE + " IN (?, ?, ?)",
                    new String[] { StructuredName.CONTENT_ITEM_TYPE, Phone.CONTENT_ITEM_TYPE,
                            Email.CONTENT_ITEM_TYPE },
                    ContactsContract.Data.CONTACT_ID);
            while (cursor != null && cursor.moveToNext()) {
                String id = cursor.getString(0);
                String mimeType = cursor.getString(1);
                ContactObject contact = byId.get(id);
                // A contact is created on its first row of any kind, with empty names, so a
                // contact with only a phone still has non-null names.
                if (contact == null) {
                    contact = new ContactObject();
                    contact.setId(id);
                    contact.setFirstName("");
                    contact.setLastName("");
                    byId.put(id, contact);
                }
                // Only the first phone and the first email seen for a contact are kept; later rows
                // of those kinds are skipped.
                if (StructuredName.CONTENT_ITEM_TYPE.equals(mimeType)) {
                    // for a name row DATA2 is the given name and DATA3 the family name
                    contact.setFirstName(cursor.getString(3) == null ? "" : cursor.getString(3));
                    contact.setLastName(cursor.getString(4) == null ? "" : cursor.getString(4));
                }
                else if (Phone.CONTENT_ITEM_TYPE.equals(mimeType) && contact.getPhone() == null) {
                    // DATA1 is the number
                    contact.setPhone(cursor.getString(2));
                }
                else if (Email.CONTENT_ITEM_TYPE.equals(mimeType) && contact.getEmail() == null) {
                    // DATA1 is the address
                    contact.setEmail(cursor.getString(2));
                }
            }
        }
        catch (Exception ex) {
            // A query or cursor failure is only logged, and the lists are still refilled with
            // whatever was read before it, possibly nothing.
            ex.printStackTrace();
        }
        finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // Both lists are cleared and refilled with the same ContactObject instances, so a change
        // to a contact through one list shows in the other.
        contacts.clear();
        contacts.addAll(byId.values());
        complete.clear();
        complete.addAll(byId.values());
    }
}
