/*
 * Builds the pay screen. Once the service is ready, it draws the member's QR code, loads the cards
 * and, unless opened from home, looks up App's chosen merchant. A merchant can also arrive later
 * through tagReceiver from NfcReceiver broadcasts, and giftCardsReceiver reloads the cards on an
 * ICardObserver refresh. Key presses edit digits, which amount() reads as cents. pay() builds a
 * debit or credit Transaction between member and merchant and runs CreatePayOrAddTransactionTask,
 * clearing the amount on success.
 */
package com.android.cashww.icard;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.cashww.icard.adapters.CardsGalleryAdapter;
import com.android.cashww.icard.adapters.KeyPadAdapter;
import com.android.cashww.icard.nfc.NfcReceiver;
import com.android.cashww.icard.views.AndroidBarcodeView;
import com.android.cashww.icard.webservice.Card;
import com.android.cashww.icard.webservice.ICardObserver;
import com.android.cashww.icard.webservice.Member;
import com.android.cashww.icard.webservice.Merchant;
import com.android.cashww.icard.webservice.PersonListItem;
import com.android.cashww.icard.webservice.Transaction;

import java.math.BigDecimal;
import java.util.ArrayList;

import org.branoren.cashww.cashicard.R;

/**
 * The Card tab: the member's cards, an amount typed on the key pad, and Pay (or Add, in add mode)
 * to the merchant the member is at. That merchant is the one chosen on a map (App's display id),
 * unless the tab was opened from the home, or the one a merchant's NFC tag names. The member's id
 * is shown as a QR code for the merchant to scan.
 */
public class PayActivity extends ICardServiceActivity {

	private static final String PAY_TRANSACTION = "MEMBER_TO_MERCHANT_DEBIT";
	private static final String ADD_TRANSACTION = "MERCHANT_TO_MEMBER_CREDIT";

	private CustomGallery cardsGallery;
	private TextView merchantText;
	private TextView amountText;
	private FrameLayout barcodeFrame;
	private boolean inAddMode;
	private boolean fromHomePage;
	/**
	 * Null until a lookup answers; pay refuses to run while it is null.
	 */
	private PersonListItem merchant;
	/**
	 * Set just before each lookup from the same source as the display id (the tag or App), because
	 * the lookup's callback reads it. While null, the name shows alone.
	 */
	private String registerNumber;
	/** The digits typed; the last two are the cents. */
	private StringBuilder digits = new StringBuilder();

	private BroadcastReceiver tagReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Stored before findMerchant, whose answer shows the register number next to the
			// business name.
			registerNumber = intent.getStringExtra("register_number");
			findMerchant(intent.getStringExtra("merchant_display_id"));
		}
	};

	private BroadcastReceiver giftCardsReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			loadCards();
		}
	};

	@Override
	public void setViewsNExtras() {
		setContentView(R.layout.pay);
		cardsGallery = (CustomGallery) findViewById(R.id.pay_cards);
		merchantText = (TextView) findViewById(R.id.pay_merchant);
		amountText = (TextView) findViewById(R.id.pay_amount);
		barcodeFrame = (FrameLayout) findViewById(R.id.pay_barcode);
		Button payButton = (Button) findViewById(R.id.pay_button);
		GridView keyPad = (GridView) findViewById(R.id.pay_keypad);

		inAddMode = getIntent().getBooleanExtra("inaddmode", false);
		fromHomePage = getIntent().getBooleanExtra("fromHomePage", false);
		payButton.setText(inAddMode ? R.string.pay_add : R.string.pay_pay);
		merchantText.setText(R.string.pay_no_merchant);
		// Shows the zero amount, 0.00 after the currency symbol, before any key is pressed.
		showAmount();

		keyPad.setAdapter(new KeyPadAdapter(this, this));
		keyPad.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				onKey(position);
			}
		});
		payButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pay();
			}
		});
	}

	@Override
	public void startFetchingData() {
		Member member = icardService.getLoggedInMember();
		// Without a signed-in member there is no id for the QR code, so the session is treated as
		// expired.
		if (member == null) {
			sessionExpired();
			return;
		}
		// Clearing first keeps a single QR view if this runs more than once.
		barcodeFrame.removeAllViews();
		barcodeFrame.addView(new AndroidBarcodeView(this, member.getMemberId(), AndroidBarcodeView.QRCODE));
		loadCards();
		// App's display id is used only when the tab was not opened from home; the register number
		// is copied first for the lookup's answer.
		if (!fromHomePage && mApp.getMerchantDisplayId() != null) {
			registerNumber = mApp.getRegNo();
			findMerchant(mApp.getMerchantDisplayId());
		}
	}

	/**
	 * The receivers stay registered while the tab lives: NfcReceiver is an activity of its own, so
	 * this one is paused when a tag is read.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			registerReceiver(tagReceiver, new IntentFilter(NfcReceiver.INTERNAL_ACTION_NFC_TAG_RECEIVED,
					NfcReceiver.INTERNAL_INTENT_TYPE));
		} catch (IntentFilter.MalformedMimeTypeException e) {
			// A bad MIME type leaves tags unheard, but the refresh receiver below is still
			// registered.
			e.printStackTrace();
		}
		registerReceiver(giftCardsReceiver, new IntentFilter(ICardObserver.GC_REFRESH));
	}

	@Override
	protected void onDestroy() {
		// Pairs with the two registrations in onCreate; both must be undone here so the activity
		// does not leak them.
		unregisterReceiver(tagReceiver);
		unregisterReceiver(giftCardsReceiver);
		super.onDestroy();
	}

	private void loadCards() {
		icardService.getUserCards(this, new ICardDataProvider.IUserCardsListener() {
			@Override
			public void getUserCards(ArrayList<Card> cards) {
				// no Merchant record is at hand, so the cards show the no_merchant logo
				cardsGallery.setAdapter(new CardsGalleryAdapter(PayActivity.this, cardsGallery, cards, mApp,
						new Merchant()));
			}

			@Override
			public void onError() {
			}

			@Override
			public void sessionHasExpired() {
				sessionExpired();
			}
		});
	}

	private void findMerchant(String displayId) {
		icardService.getMerchantBasedOnDisplayId(this, displayId,
				new ICardDataProvider.IMerchantBasedOnDisplayIdListener() {
					@Override
					public void getMerchant(PersonListItem found) {
						// A later answer, from a tag for example, replaces the merchant that pay()
						// will use.
						merchant = found;
						merchantText.setText(registerNumber == null ? merchant.getBusinessName()
								: getString(R.string.pay_merchant_register, merchant.getBusinessName(), registerNumber));
					}

					@Override
					public void sessionHasExpired() {
						sessionExpired();
					}
				});
	}

	/**
	 * Keys 0-8 are the digits 1-9, 9 clears, 10 is 0; the more key (11) does nothing here.
	 */
	private void onKey(int position) {
		if (position < 9) {
			digits.append(position + 1);
		} else if (position == 9) {
			digits.setLength(0);
		} else if (position == 10) {
			digits.append(0);
		}
		showAmount();
	}

	private BigDecimal amount() {
		// The digits are read as cents: 1234 becomes 12.34, 5 becomes 0.05 and 007 becomes 0.07.
		// With nothing typed the amount is zero. BigDecimal keeps long entries exact.
		return digits.length() == 0 ? BigDecimal.ZERO : new BigDecimal(digits.toString()).movePointLeft(2);
	}

	private void showAmount() {
		// setScale(2) needs no rounding: typed amounts already have scale 2 from movePointLeft,
		// and only ZERO is padded to 0.00.
		amountText.setText(symbol() + amount().setScale(2).toPlainString());
	}

	private String symbol() {
		Member member = mApp.getLoggedInMember();
		return member == null || member.getSymbolcurrency() == null ? "" : member.getSymbolcurrency();
	}

	private void pay() {
		// The merchant check comes first, so with no merchant a zero amount still shows the
		// merchant message.
		if (merchant == null) {
			Toast.makeText(this, R.string.pay_no_merchant, Toast.LENGTH_LONG).show();
			return;
		}
		if (amount().signum() == 0) {
			Toast.makeText(this, R.string.invalid_amt_message, Toast.LENGTH_LONG).show();
			return;
		}
		Member member = icardService.getLoggedInMember();
		// The merchant's id serves both as merchant id and as the user id on the merchant side of
		// the transfer.
		String merchantId = String.valueOf(merchant.getId());
		Transaction transaction = new Transaction();
		transaction.setTransactionValue(amount().setScale(2).toPlainString());
		transaction.setMerchantId(merchantId);
		// In add mode the merchant sends and the member receives; in pay mode the direction is
		// reversed. The member's side always carries the member's uid and business name.
		if (inAddMode) {
			transaction.setTransactionType(ADD_TRANSACTION);
			transaction.setFromUserId(merchantId);
			transaction.setFromDisplayName(merchant.getBusinessName());
			transaction.setToUserId(member.getMemberUId());
			transaction.setToDisplayName(member.getBusinessName());
		} else {
			transaction.setTransactionType(PAY_TRANSACTION);
			transaction.setFromUserId(member.getMemberUId());
			transaction.setFromDisplayName(member.getBusinessName());
			transaction.setToUserId(merchantId);
			transaction.setToDisplayName(merchant.getBusinessName());
		}
		// A new task is built for each press and executed once.
		icardService.new CreatePayOrAddTransactionTask(this, transaction,
				new ICardDataProvider.CreateTransactionListener() {
					@Override
					public void createTransaction(Transaction done) {
						// Clearing the digits makes a second press stop at the zero-amount check
						// instead of sending the same amount again.
						digits.setLength(0);
						showAmount();
						// the balance card reads the member's new balance
						if (cardsGallery.getAdapter() != null) {
							((CardsGalleryAdapter) cardsGallery.getAdapter()).notifyDataSetChanged();
						}
						Toast.makeText(PayActivity.this, getString(R.string.pay_done, symbol(), done.getAccountBalance()),
								Toast.LENGTH_LONG).show();
					}

					@Override
					public void onError(String message) {
						// the task has shown the message already
					}

					@Override
					public void sessionHasExpired() {
						sessionExpired();
					}
				}).execute();
	}
}
