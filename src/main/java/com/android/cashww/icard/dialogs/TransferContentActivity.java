/*
 * Lets the user transfer one coupon, either to members listed in a table of checkboxes or to a
 * phone contact picked on the device. The table starts with the recent-users list fetched in
 * startFetchingData, and searches typed into the box refill it. Each row holds a name and a
 * checkbox whose id is the member id. The transfer button reads the checked ids back from the
 * table, while the "don't see" text opens the system contact picker, whose result onActivityResult
 * handles. Server replies come back through four listener objects built in setListeners, and each
 * one passes session expiry to sessionExpired.
 */
package com.android.cashww.icard.dialogs;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.android.cashww.icard.ICardDataProvider;
import com.android.cashww.icard.ICardServiceActivity;
import com.android.cashww.icard.objects.Contact;
import com.android.cashww.icard.webservice.PersonListItem;

import java.util.ArrayList;
import java.util.List;

import org.branoren.cashww.cashicard.R;

public class TransferContentActivity extends ICardServiceActivity{
	
	private TableLayout table;
	private EditText searchBox;
    private TextView noResultsTV;
    private Button transferButton;
    private TextView dontSeeTV;
    /**
     * Read from the launching intent's "coupon_id" extra and sent with both kinds of transfer.
     */
    private String couponId;
    private ICardDataProvider.IRecentUsersListener recentUsersListener;
    private ICardDataProvider.IMemberSearchListListener searchListListener;
    private ICardDataProvider.ITransferCouponListener transferCouponListener;
    private ICardDataProvider.ITransferCouponToContactListener transferCouponToContactListener;
    /**
     * Rebuilt at the start of every onActivityResult call, so details from an earlier pick never
     * carry into the next transfer.
     */
    private Contact contact = null;
    /**
     * Request code that ties the contact picker's reply to the FETCH_CONTACTS case in
     * onActivityResult.
     */
    private static final int FETCH_CONTACTS = 1111;
    /**
     * Public static flag, set true once a picked contact has been processed; nothing in this class
     * sets it back to false.
     */
    public static boolean FROM_TRANSFER_COUPON = false;

	@Override
	public void onCreate(Bundle bundle){
		super.onCreate(bundle);
        // Needs setViewsNExtras to have run first: setListeners dereferences the views that
        // initViews looks up, and a null button would throw NullPointerException here.
        setListeners();
	}
	
    @Override
    public void startFetchingData(){
        icardService.getRecentUsersList(this, recentUsersListener);
    }
       
    @Override
    public void setViewsNExtras(){
    	// Must come before setContentView, because Android rejects window features requested after
    	// the content is set.
    	this.requestWindowFeature(Window.FEATURE_NO_TITLE);
    	setContentView(R.layout.home_transfer_stored_content);
    	initViews();
    }
    
    private void initViews(){
    	table = (TableLayout) findViewById(R.id.coupons_table);
    	noResultsTV = (TextView) findViewById(R.id.noResults);
    	searchBox = (EditText)findViewById(R.id.enter_phone);
    	transferButton = (Button) findViewById(R.id.transfer_coupon_button);
        dontSeeTV = (TextView) findViewById(R.id.dontSeeTV);
        // Requires the launching intent to carry extras with a "coupon_id" entry, since a missing
        // bundle or key throws NullPointerException; toString accepts any stored type, so an int
        // 42 becomes "42".
        couponId = getIntent().getExtras().get("coupon_id").toString(); 
    }
    
    private void setRecentUsersTableView(List<PersonListItem> usersList){
    	// Clearing first makes each new list replace the rows instead of being appended to them.
    	table.removeAllViews();
        for (PersonListItem user : usersList) {
            TableRow row = new TableRow(this);
            TextView user_text = new TextView(this);
            CheckBox user_checkbox = new CheckBox(this);
            row.setPadding(5, 0, 0, 0);
            // The checkbox id carries the member id, which transferCoupon later reads back as the
            // recipient.
            user_checkbox.setId(user.getId());
            // Name fallback: first "A" and last "B" gives "A B", first "A" with last null gives
            // "A", and both null gives "No Name".
            if(user.getFirstName() != null && user.getLastName() != null)
                user_text.setText(user.getFirstName() + " " + user.getLastName());
            else if(user.getFirstName() == null && user.getLastName() != null)
                user_text.setText(user.getLastName());
            else if(user.getFirstName() != null && user.getLastName() == null)
                user_text.setText(user.getFirstName());           	
            else
                user_text.setText("No Name");
            user_text.setId(user.getId());
            row.addView(user_text);
            // The order matters, because transferCoupon expects the checkbox to be child 1 of each
            // row.
            row.addView(user_checkbox);
            table.addView(row, new TableLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }
    }

    private void setListeners(){
        transferButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                transferCoupon();
            }
        });

        dontSeeTV.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                getContacts();
            }
        });

        searchListListener = new ICardDataProvider.IMemberSearchListListener(){

            @Override
            public void sessionHasExpired() {
                sessionExpired();
            }

            @Override
            public void getMemberSearchList(List<PersonListItem> usersList) {
                setRecentUsersTableView(usersList);
                table.setVisibility(View.VISIBLE);
                noResultsTV.setVisibility(View.GONE);
            }

            @Override
            public void noResults() {
                // An empty search removes the rows as well as hiding them, so pressing transfer
                // now finds no checked boxes.
                table.removeAllViews();
                table.setVisibility(View.GONE);
                noResultsTV.setVisibility(View.VISIBLE);
            }
        };

        recentUsersListener = new ICardDataProvider.IRecentUsersListener(){

            @Override
            public void sessionHasExpired() {
                sessionExpired();
            }

            @Override
            public void getRecentUsersList(List<PersonListItem> usersList) {
                table.setVisibility(View.VISIBLE);
                noResultsTV.setVisibility(View.GONE);
                setRecentUsersTableView(usersList);
            }
        };

        searchBox.setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only key-down counts, so one press of Enter sends one request rather than one
                // for the press and one for the release.
                if (event.getAction() != KeyEvent.ACTION_DOWN)
                    return false;
                switch (keyCode) {
                    case KeyEvent.KEYCODE_DPAD_CENTER:
                    case KeyEvent.KEYCODE_ENTER:
                        // Text in the box runs a member search, and an empty box reloads the
                        // recent users instead.
                        if(searchBox.getText().length() > 0)
                        	icardService.getMemberSearchList(TransferContentActivity.this,searchListListener,searchBox.getText().toString());
                        
                        else
                        	icardService.getRecentUsersList(TransferContentActivity.this,recentUsersListener);
                        // Consumes Enter and D-pad centre; any other key returns false and goes on
                        // to normal text entry.
                        return true;
                    default:
                        break;
                }
                return false;
            }
        });

        searchBox.setOnEditorActionListener(new TextView.OnEditorActionListener() {

        	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) 
        	{
        		// Handles the keyboard's Done action the same way as Enter above; returning false
        		// leaves the action unmarked as handled.
        		if (actionId == EditorInfo.IME_ACTION_DONE)
                {
        			if(searchBox.getText().length() > 0)
                    	icardService.getMemberSearchList(TransferContentActivity.this,searchListListener,searchBox.getText().toString());
                    else
                    	icardService.getRecentUsersList(TransferContentActivity.this,recentUsersListener);
                }
        		return false;
        	}
        });

        transferCouponListener = new ICardDataProvider.ITransferCouponListener(){

            @Override
            public void sessionHasExpired() {
                sessionExpired();
            }

            @Override
            public void transferCoupon(int result) {
                // Only a result of 1 gives the user feedback; any other value shows nothing.
                if(result == 1){
                    Toast.makeText(TransferContentActivity.this, getString(R.string.coupon_transfer_success), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onError(String result) {
                Toast.makeText(TransferContentActivity.this, result, Toast.LENGTH_LONG).show();
            }
        };
        transferCouponToContactListener = new ICardDataProvider.ITransferCouponToContactListener() {
            @Override
            public void sessionHasExpired() {
                sessionExpired();
            }

            @Override
            public void transferCoupon(String result) {
                // Maps the reply: "OK" shows the success text, "error" or "Failed" shows the
                // generic failure text, and any other string is shown to the user as it is.
                if(result.equals("OK"))
                    icardService.showMessageToUser(TransferContentActivity.this, getString(R.string.transfer_non_registered_user_success));
                else if(result.equals("error") || result.equals("Failed"))
                    icardService.showMessageToUser(TransferContentActivity.this, getString(R.string.transfer_non_registered_user_failed));
                else
                    icardService.showMessageToUser(TransferContentActivity.this, result);
            }

            @Override
            public void onError(String result) {
                Toast.makeText(TransferContentActivity.this, result, Toast.LENGTH_LONG).show();
            }
        };
    }
    private void getContacts(){
        // The URI of the chosen contact comes back in onActivityResult under FETCH_CONTACTS.
        Intent intentContact = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
        startActivityForResult(intentContact, FETCH_CONTACTS);
    }

    private void transferCoupon(){
    	List<String> userIdList = new ArrayList<String>();
        // Collects the ids of the checked boxes as strings; with rows for ids 7 and 9 where only 9
        // is checked, the list is ["9"].
        for(int i=0; i<table.getChildCount(); i++) {
        	View parentRow = table.getChildAt(i);
			if (parentRow instanceof TableRow) { 
				// Child 1 is the checkbox because setRecentUsersTableView adds the name first.
				CheckBox check_box = (CheckBox) ((ViewGroup) parentRow).getChildAt(1);
				if(check_box instanceof CheckBox){
					if(check_box.isChecked())
						userIdList.add(String.valueOf(check_box.getId()));
				}
        	}
        }
    	// Sent even when no box is checked, in which case the list is empty.
    	icardService.transferCoupon(this, transferCouponListener, userIdList, couponId);
    }

    @Override
    public synchronized void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        contact = new Contact();
        // A result other than RESULT_OK, such as the user leaving the picker without choosing,
        // does nothing.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case FETCH_CONTACTS:
                    if (data != null) {
                        if (data.getData() != null) {
                            // Each row of the picked contact gives an id, which the phone and
                            // email queries below use as their filter.
                            Cursor cursor = this.getContentResolver().query(data.getData(), null, null, null, null);
                            while (cursor.moveToNext()) {
                                String contactId = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
                                try {
                                    System.out.println("Name" + cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME)));
                                    // The display name becomes the first name and the last name is
                                    // left empty; if this step throws, the error is printed and
                                    // the phone and email lookups still run.
                                    contact.setFirstname(cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME)));
                                    contact.setLastname("");
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                String hasPhone = cursor.getString(
                                        cursor.getColumnIndex( ContactsContract.Contacts.HAS_PHONE_NUMBER ));

                                // Only the string "1" counts as having a phone number; it is
                                // turned into "true" so Boolean.parseBoolean accepts it.
                                if ( hasPhone.equalsIgnoreCase("1"))
                                    hasPhone = "true";
                                else
                                    hasPhone = "false" ;

                                if (Boolean.parseBoolean(hasPhone)) {
                                    Cursor phones = this.getContentResolver().query( ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + contactId,null, null);
                                    // Each phone row overwrites the one before, so a contact with
                                    // several numbers keeps the last one returned.
                                    while (phones.moveToNext()) {
                                        contact.setPhone(phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)));
                                    }
                                    phones.close();
                                }

                                // Find Email Addresses
                                Cursor emails = this.getContentResolver().query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, null,ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = " + contactId,null, null);
                                // Emails work the same way: the last address returned is the one
                                // kept.
                                while (emails.moveToNext()) {
                                    contact.setEmail(emails.getString(emails.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA)));
                                }
                                emails.close();
                            }
                            cursor.close();
                        }
                        // Set before the checks below, so it becomes true even when no transfer is
                        // sent.
                        FROM_TRANSFER_COUPON = true;
                        // A contact with no email is refused. The email is then compared, trimmed,
                        // with the logged-in member's own email, so a coupon is not sent to the
                        // sender, even when one side has stray spaces.
                        if(contact.getEmail() == null)
                            icardService.showMessageToUser(this, "This contact not contain Email Address");
                        else if (contact.getEmail().trim().equals(mApp.getLoggedInMember().getEmail().trim()))
                            icardService.showMessageToUser(this, getString(R.string.sending_to_same_user));
                        else
                            icardService.transferCouponToContact(this, transferCouponToContactListener, contact, couponId);
                    }
                    break;
                default:
                    break;
            }
        }
    }
}
