/*
 * Moves money between the signed-in member and another member, who is named by phone or email. On
 * create it reloads the device contacts into its own static pair of lists. Once the base class has
 * bound the service, it shows the balance from the cached member. Send and Request build one
 * Transaction with the two parties swapped and hand it to the service. On success the status line
 * names the amount and the recipient, the amount field is cleared and the balance is redrawn. The
 * contacts button opens ContactsListBalance, and the phone picked there comes back through
 * onActivityResult into the recipient field.
 */
package com.android.cashww.icard;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.cashww.icard.objects.ContactObject;
import com.android.cashww.icard.webservice.Member;
import com.android.cashww.icard.webservice.Transaction;

import java.util.ArrayList;

import org.branoren.cashww.cashicard.R;

//
// Sends money to a member, or requests it, by the member's phone or email
//
public class BalanceTransferActivity extends ICardServiceActivity implements
		View.OnClickListener {

	/**
	 * Transaction types sent to the service; which side the member stands on in transfer() decides
	 * the direction of money.
	 */
	private static final String SEND_TRANSACTION = "MEMBER_TO_MEMBER_DEBIT";
	private static final String REQUEST_TRANSACTION = "MEMBER_TO_MEMBER_CREDIT";
	/**
	 * Request code matched in onActivityResult to tell the contact pick apart from other results.
	 */
	private static final int PICK_CONTACT = 1;

	/**
	 * The device's contacts, read by ContactsListBalance.
	 */
	public static ArrayList<ContactObject> contactObjects = new ArrayList<ContactObject>();
	/**
	 * The same contacts, sent whole when ContactsListBalance syncs them.
	 */
	public static ArrayList<ContactObject> completeContactObjects = new ArrayList<ContactObject>();

	private TextView balanceText;
	private TextView statusText;
	private EditText amount;
	private EditText recipient;
	private Button contactsButton;
	private Button sendButton;
	private Button requestButton;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs after super.onCreate has already laid out the views and started binding. The
		// contact read is synchronous on the main thread and fills the static lists that
		// ContactsListBalance reads.
		ICardActivity.loadContacts(this, contactObjects, completeContactObjects);
	}

	@Override
	public void setViewsNExtras() {
		setContentView(R.layout.balance_transfer);
		balanceText = (TextView) findViewById(R.id.transfer_balance);
		statusText = (TextView) findViewById(R.id.transfer_status);
		amount = (EditText) findViewById(R.id.transfer_amount);
		recipient = (EditText) findViewById(R.id.transfer_recipient);
		contactsButton = (Button) findViewById(R.id.transfer_contacts);
		sendButton = (Button) findViewById(R.id.transfer_send);
		requestButton = (Button) findViewById(R.id.transfer_request);
		contactsButton.setOnClickListener(this);
		sendButton.setOnClickListener(this);
		requestButton.setOnClickListener(this);
	}

	@Override
	public void startFetchingData() {
		showBalance();
	}

	private void showBalance() {
		// Reads the member cached by the service, not a fresh fetch, so after a transfer it shows
		// whatever balance the service stored on that object.
		Member member = icardService.getLoggedInMember();
		balanceText.setText(getString(R.string.home_balance,
				member.getSymbolcurrency(), member.getBalance()));
	}

	public void onClick(View v) {
		if (v == contactsButton) {
			// the list's contact editor answers here (the adapter forwards the result)
			startActivityForResult(new Intent(this, ContactsListBalance.class),
					PICK_CONTACT);
		} else if (v == sendButton || v == requestButton) {
			transfer(v == sendButton);
		}
	}

	// Send: from the member to the recipient. Request: from the recipient to the member.
	private void transfer(final boolean send) {
		final Member member = icardService.getLoggedInMember();
		// Both values go out only trimmed, with no number or format check here; for example, "
		// 12.50 " is sent as "12.50".
		final String value = amount.getText().toString().trim();
		final String other = recipient.getText().toString().trim();

		Transaction transaction = new Transaction();
		transaction.setTransactionValue(value);
		if (send) {
			transaction.setTransactionType(SEND_TRANSACTION);
			transaction.setFromUserId(member.getMemberUId());
			transaction.setFromDisplayName(member.getBusinessName());
			// Only a phone or email is known for the other party, so the same text serves as both
			// id and display name.
			transaction.setToUserId(other);
			transaction.setToDisplayName(other);
		} else {
			transaction.setTransactionType(REQUEST_TRANSACTION);
			transaction.setFromUserId(other);
			transaction.setFromDisplayName(other);
			transaction.setToUserId(member.getMemberUId());
			transaction.setToDisplayName(member.getBusinessName());
		}

		// member, value and other are final, so the callback reports this request's values even if
		// the fields were edited in the meantime.
		icardService.sendOrRequestBalance(this, transaction,
				new ICardDataProvider.CreateTransactionListener() {

					@Override
					public void createTransaction(Transaction answer) {
						statusText.setText(getString(send ? R.string.transfer_sent
								: R.string.transfer_requested, member.getSymbolcurrency(),
								value, other));
						// Cleared only on success, so a failed attempt keeps the amount for a
						// retry; the recipient field is kept either way.
						amount.setText("");
						showBalance();
					}

					@Override
					public void onError(String message) {
						// the service has already shown the message
					}

					@Override
					public void sessionHasExpired() {
						sessionExpired();
					}
				});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// the editor answers the phone it saved as "TADA", "" when cancelled
		if (requestCode == PICK_CONTACT && resultCode == RESULT_OK && data != null) {
			String phone = data.getStringExtra("TADA");
			// A missing or empty phone leaves whatever recipient was already typed.
			if (phone != null && phone.length() > 0) {
				recipient.setText(phone);
			}
		}
	}
}
