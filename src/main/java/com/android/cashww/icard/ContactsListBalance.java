/*
 * Works like the ICardActivity-backed contact list, but uses
 * BalanceTransferActivity.contactObjects and ContactListBalanceAdapter. The search box narrows the
 * shared list to contacts whose first name starts with the typed text, ignoring case, and onResume
 * clears the search to restore the full list. Done sends
 * BalanceTransferActivity.completeContactObjects through syncContact, and the success callback
 * closes the screen. No background image is loaded here.
 */
package com.android.cashww.icard;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.android.cashww.icard.adapters.ContactListBalanceAdapter;
import com.android.cashww.icard.objects.ContactObject;

import java.util.ArrayList;

import org.branoren.cashww.cashicard.R;

//
// Activity that displays the contacts list
//
public class ContactsListBalance extends ICardServiceActivity implements
		View.OnClickListener, View.OnKeyListener {

	private ListView contactsListview;
	private EditText myFilter;
	private ArrayList<ContactObject> filterObjects;
	private Button doneButton;
	private ContactListBalanceAdapter adapter;
	private ICardDataProvider.SyncContactListener syncContactListener = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_contacts_list);

		contactsListview = (ListView) findViewById(R.id.listview);
		doneButton = (Button) findViewById(R.id.done_button);
		doneButton.setOnClickListener(this);

		adapter = new ContactListBalanceAdapter(this, R.layout.contact_listitem,
				BalanceTransferActivity.contactObjects);
		contactsListview.setAdapter(adapter);

		// Session expiry goes to sessionExpired, success finishes this screen, and errors are
		// ignored.
		syncContactListener = new ICardDataProvider.SyncContactListener() {

			@Override
			public void sessionHasExpired() {
				sessionExpired();

			}

			@Override
			public void syncContactSuccess() {
				ContactsListBalance.this.finish();

			}

			@Override
			public void onError() {

			}
		};

		myFilter = (EditText) findViewById(R.id.search);
		myFilter.addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(Editable s) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Text before the first non-blank character is cut off and trailing blanks are
				// kept. For example, " b" gives the filter "b", which matches "Bob" because the
				// comparison lowercases both sides.
				String firstChar = s.toString().trim();
				String filterString = s.toString();

				int filterStringLength = filterString.length();

				int stringlengthafterTrim = firstChar.length();

				if (stringlengthafterTrim > 0) {

					firstChar = String.valueOf(firstChar.charAt(0));

					int firstcharindex = s.toString().indexOf(firstChar);

					filterString = filterString.substring(firstcharindex,
							filterStringLength);

					filterObjects = filterList(
							BalanceTransferActivity.contactObjects,
							filterString);

				} else {
					// Blank text restores the shared list itself, not a copy.
					filterObjects = BalanceTransferActivity.contactObjects;
				}

				// A new adapter is built and set for every change.
				adapter = new ContactListBalanceAdapter(ContactsListBalance.this,
						R.layout.contact_listitem, filterObjects);
				contactsListview.setAdapter(adapter);
				adapter.notifyDataSetChanged();

			}

		});

	}

	// button click
	public void onClick(View v) {
		if (v == doneButton) {

			// Sends the complete list regardless of the current filter.
			icardService.syncContact(ContactsListBalance.this, "",
					BalanceTransferActivity.completeContactObjects,
					syncContactListener);
		}

	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		return false;
	}

	// Returns the contacts whose first name starts with the filter text
	private ArrayList<ContactObject> filterList(
			ArrayList<ContactObject> contactList, String filterText) {

		ArrayList<ContactObject> filteredList = new ArrayList<ContactObject>();

		// Prefix match on the lowercased first name. Matches keep the order of the source list,
		// and an empty filter would match every contact.
		for (int i = 0; i < contactList.size(); ++i) {

			ContactObject object = contactList.get(i);

			if (object.getFirstName().toLowerCase()
					.startsWith(filterText.toLowerCase())) {
				filteredList.add(object);
			}

		}

		return filteredList;
	}

	/**
	 * The search is cleared and the full list reattached each time the screen resumes, so a filter
	 * never survives leaving the screen.
	 */
	protected void onResume() {

		myFilter.setText("");
		filterObjects = BalanceTransferActivity.contactObjects;

		adapter = new ContactListBalanceAdapter(this, R.layout.contact_listitem,
				filterObjects);
		contactsListview.setAdapter(adapter);
		adapter.notifyDataSetChanged();

		super.onResume();

	}

}
