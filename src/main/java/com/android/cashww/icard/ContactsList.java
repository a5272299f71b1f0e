/*
 * Shows the shared ICardActivity.contactObjects list with a search box that narrows it to contacts
 * whose first name starts with the typed text, ignoring case. Each text change builds a new
 * adapter over either the full shared list or a filtered copy. onResume clears the search, so the
 * full list returns whenever the screen comes back. Done sends
 * ICardActivity.completeContactObjects through syncContact, and the success callback closes the
 * screen; the root layout also gets a background image from ImageLoaderRelative.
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
import android.widget.RelativeLayout;

import com.android.cashww.icard.adapters.ContactListAdapter;
import com.android.cashww.icard.objects.ContactObject;
import com.android.cashww.imageloader.ImageLoaderRelative;

import java.util.ArrayList;

import org.branoren.cashww.cashicard.R;

//
// Activity that displays the contacts list
//
public class ContactsList extends ICardServiceActivity implements
		View.OnClickListener, View.OnKeyListener {

	private ListView contactsListview;
	private ArrayList<ContactObject> contactObjects;
	private EditText myFilter;
	private RelativeLayout bg;
	private ArrayList<ContactObject> filterObjects;
	private Button doneButton;
	private ContactListAdapter adapter;
	private ICardDataProvider.SyncContactListener syncContactListener = null;
	public ImageLoaderRelative imageLoaderRelative;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_contacts_list);

		contactObjects = ICardActivity.contactObjects;
		contactsListview = (ListView) findViewById(R.id.listview);
		doneButton = (Button) findViewById(R.id.done_button);
		doneButton.setOnClickListener(this);

		adapter = new ContactListAdapter(this, R.layout.contact_listitem,
				ICardActivity.contactObjects);
		contactsListview.setAdapter(adapter);

		// Session expiry goes to the base class's sessionExpired, success finishes this screen,
		// and errors are ignored.
		syncContactListener = new ICardDataProvider.SyncContactListener() {

			@Override
			public void sessionHasExpired() {
				sessionExpired();

			}

			@Override
			public void syncContactSuccess() {
				ContactsList.this.finish();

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
				// Leading blanks are dropped by cutting the text at the first occurrence of its
				// first non-blank character; trailing blanks stay. Example: "  jo " trims to "jo",
				// whose first char 'j' is at index 2, so the filter is "jo " and matches only
				// first names beginning "jo ".
				String firstChar = s.toString().trim();
				String filterString = s.toString();

				int filterStringLength = filterString.length();

				int stringlengthafterTrim = firstChar.length();

				if (stringlengthafterTrim > 0) {

					firstChar = String.valueOf(firstChar.charAt(0));

					int firstcharindex = s.toString().indexOf(firstChar);

					filterString = filterString.substring(firstcharindex,
							filterStringLength);

					filterObjects = filterList(ICardActivity.contactObjects,
							filterString);

				} else {
					// Blank text shows the shared list itself, not a copy.
					filterObjects = ICardActivity.contactObjects;
				}

				// A fresh adapter is set on every change instead of updating the old one.
				adapter = new ContactListAdapter(ContactsList.this,
						R.layout.contact_listitem, filterObjects);
				contactsListview.setAdapter(adapter);
				adapter.notifyDataSetChanged();

			}

		});
		imageLoaderRelative = new ImageLoaderRelative(getApplicationContext());
		bg = (RelativeLayout) findViewById(R.id.baserootView);
		imageLoaderRelative.DisplayImage(bg);
	}

	// button click
	public void onClick(View v) {
		if (v == doneButton) {

			// Syncs the complete list, whatever the filter currently shows.
			icardService.syncContact(ContactsList.this, "",
					ICardActivity.completeContactObjects, syncContactListener);
		}

	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		// Returning false leaves every key event unconsumed.
		return false;
	}

	// Returns the contacts whose first name starts with the filter text
	private ArrayList<ContactObject> filterList(
			ArrayList<ContactObject> contactList, String filterText) {

		ArrayList<ContactObject> filteredList = new ArrayList<ContactObject>();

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
	 * Clearing the text also fires onTextChanged, which already shows the full list; the lines
	 * after it set the full list again directly.
	 */
	protected void onResume() {

		myFilter.setText("");
		filterObjects = ICardActivity.contactObjects;

		adapter = new ContactListAdapter(this, R.layout.contact_listitem,
				filterObjects);
		contactsListview.setAdapter(adapter);
		adapter.notifyDataSetChanged();

		super.onResume();

	}

}
