/*
 * Shows the member's pending transactions in a list, colored by transaction type, and opens the
 * first one in a confirm dialog. It also shows received gift cards and coupons, each fetched from
 * icardService when the launching intent carries the matching boolean extra. A picked transaction
 * goes one of three ways. It is rejected directly. It is sent to TipActivity, and onActivityResult
 * then accepts it with the tip. Or it is accepted after a GPS check. The shared item field carries
 * the chosen transaction across these steps. Every accept or reject reports back through
 * updateListener, which re-runs startFetchingData.
 */
package com.android.cashww.icard;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.cashww.icard.ICardDataProvider.AcceptDeclineReceivedCouponListener;
import com.android.cashww.icard.ICardDataProvider.GetTransferContentCouponDetailsListener;
import com.android.cashww.icard.ICardDataProvider.GiftCardReceivedListener;
import com.android.cashww.icard.ICardDataProvider.IBarcodeListener;
import com.android.cashww.icard.ICardDataProvider.PendingTransactionsListener;
import com.android.cashww.icard.ICardDataProvider.UpdateBalanceListener;
import com.android.cashww.icard.dialogs.TipActivity;
import com.android.cashww.icard.helpers.ImageFetcher;
import com.android.cashww.icard.objects.SimpleItem;
import com.android.cashww.icard.objects.SimpleListAdapter;
import com.android.cashww.icard.webservice.Coupon;
import com.android.cashww.icard.webservice.GiftCard;
import com.android.cashww.icard.webservice.MoneyRequestList;
import com.android.cashww.icard.webservice.PendingTransaction;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;

import org.branoren.cashww.cashicard.R;

public class Validate extends ICardServiceActivity {
	/**
	 * The last fetched list; each SimpleItem id is an index into it, so list positions map back to
	 * transactions.
	 */
	private ArrayList<PendingTransaction> pTransactions;
	private ListView transactionsList;
	private ImageFetcher imageFetcher;
	private PendingTransactionsListener listener;
	private UpdateBalanceListener updateListener;
	private ImageButton refreshButton;
	/**
	 * Rows for the adapter, rebuilt on each fetch; it is reused, not replaced, so the adapter
	 * reads the same object.
	 */
	private ArrayList<SimpleItem> list = new ArrayList<SimpleItem>();
	/**Setting color**/
	private int color;
	/**Adding money transactions**/
	private static final String ADD_TRANSACTION = "MERCHANT_TO_MEMBER_CREDIT";
	/** Pay Transaction **/
	private static final String PAY_TRANSACTION = "MEMBER_TO_MERCHANT_DEBIT";
	/** Sending money Transaction **/
	private static final String SEND_TRANSACTION = "MEMBER_TO_MEMBER_DEBIT";
	/** Request Money Transaction **/
	private static final String REQUEST_TRANSACTION = "MEMBER_TO_MEMBER_CREDIT";
	/** Sale Transaction **/
	private static final String SALE_TRANSACTION = "MEMBER_TO_MERCHANT_CREDIT";

	/** in order to reject a gift card or accept it **/
	private GiftCardReceivedListener giftCardReceivedListener;
	
	/**
	 * Set to true and never changed here, so every fetch with results auto-opens the first
	 * transaction.
	 */
	private boolean showNew = true;
	/**
	 * The transaction being acted on. acceptTransaction and onActivityResult read this field, not
	 * a parameter, so it must be set before either runs.
	 */
	private PendingTransaction item;

	/**
	 * Tip data returned by TipActivity and sent with acceptTipTransaction. tipType starts as
	 * "CASH" but becomes null if the result lacks a "tipType" extra.
	 */
	private double tipPercent = 0;
	private double tipValue = 0;
	private String tipType = "CASH";
	/**
	 * Public and static, so it outlives this activity. It is only ever set to true here, when a
	 * received coupon's accept button is pressed.
	 */
	public static boolean COUPON_ACCEPTED = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// setListeners calls transactionsList.setOnItemClickListener, so setViewsNExtras must
		// already have assigned transactionsList, or it throws NullPointerException.
		setListeners();

	}

	@Override
	public void setViewsNExtras() {
		setContentView(R.layout.notification_list);
		findViewById(R.id.titleBar).setVisibility(View.VISIBLE);
		transactionsList =  (ListView) findViewById(R.id.simpleList);


		refreshButton = (ImageButton) findViewById(R.id.refresh_button);
		refreshButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Refetches with the same listener, so the list is rebuilt in place and the first
				// transaction pops up again.
				icardService.getPendingTrans(Validate.this, listener);
			}
		});

		// One fetcher serves every image in this activity, from the list rows to the transaction,
		// gift card and coupon dialogs.
		imageFetcher = new ImageFetcher(this,"merchant");
	}

	private void setListeners() {

		// Runs once per fetch. It rebuilds the rows, switches between the list and the empty
		// message, and may auto-open the first transaction.
		listener = new PendingTransactionsListener() {

			@Override
			public void transactions(final ArrayList<PendingTransaction> tList, MoneyRequestList pendingReq) {
				// A null tList is stored as is, which gives zero rows and skips the auto-open.
				pTransactions = tList;

				// Clearing first stops a second fetch from adding duplicate rows.
				list.clear();
				if (tList != null) {
					for(int i=0;i<tList.size();i++){
						PendingTransaction t=tList.get(i);
						System.out.println(t.getTransactionType());
						//we checking for the type of transaction//
						if(t.getTransactionType().equalsIgnoreCase(PAY_TRANSACTION)||t.getTransactionType().equalsIgnoreCase(SALE_TRANSACTION)){
							// Matching ignores case. Paying and sale types are green, adding money
							// is yellow, and member-to-member send or request is blue. Any other
							// type keeps the color from the previous row, or 0 for the first.
							color=R.color.dark_green;
						}else if(t.getTransactionType().equalsIgnoreCase(ADD_TRANSACTION)){
							color=R.color.dark_yellow;
						}else if(t.getTransactionType().equalsIgnoreCase(REQUEST_TRANSACTION)||t.getTransactionType().equalsIgnoreCase(SEND_TRANSACTION)){
							color=R.color.dark_blue;
						}
						///Adding image
						View addView=View.inflate(Validate.this, R.layout.validate_dialog, null);
						ImageView userIV = (ImageView) addView.findViewById(R.id.transaction_ic);
						System.out.println("https://www.media-host.example/media/"+t.getToUserLogo());
						imageFetcher.DisplayImage("https://www.media-host.example/media/"+t.getToUserLogo(), userIV);
						// The row id is the loop index i, used later to look up the transaction.
						// Example label: "Payment to Cafe- $12.50" with subtitle "# TX42".
						list.add(new SimpleItem(i , "Payment to "+t.getToDisplayName()+"- "
								+ mApp.getLoggedInMember()
								.getSymbolcurrency() + t.getTransactionValue(), "# "+t.getTransactionStringId(),color));
					}

				}

				SimpleListAdapter listAdapter = new SimpleListAdapter(Validate.this, R.layout.simple_list_item, list, null);

				TextView noTransactionsTV = (TextView) findViewById(R.id.noTransactionsTV);


				// The adapter is set only when there are rows. With none, the list is hidden and
				// keeps whatever adapter it had before.
				if (list.size() == 0) {
					noTransactionsTV.setVisibility(View.VISIBLE);
					transactionsList.setVisibility(View.GONE);
				} else {
					transactionsList.setAdapter(listAdapter);
					transactionsList.setVisibility(View.VISIBLE);
					noTransactionsTV.setVisibility(View.GONE);
				}
				// Open the first pending transaction right away
				if(showNew&&pTransactions!=null&&!pTransactions.isEmpty()){
					// Any exception from opening the dialog is swallowed, so a bad first
					// transaction does not break the list.
					try{
					item = pTransactions.get(0);
					onItemClicked(pTransactions.get(0));}catch(Exception err){
						
					}
				}
			}

			@Override
			public void sessionHasExpired() {
				sessionExpired();
			}

		};

		// Used after every accept or reject. On success it ignores the balance string and re-runs
		// startFetchingData, which refetches only what the intent's extras ask for.
		updateListener = new UpdateBalanceListener() {

			@Override
			public void sessionHasExpired() {
				sessionExpired();
			}

			@Override
			public void updateBalance(String balance) {
				startFetchingData();
			}

		};

		// Each received gift card is shown in its own accept or reject dialog.
		giftCardReceivedListener = new GiftCardReceivedListener() {
			
			@Override
			public void sessionHasExpired() {
				sessionExpired();
			}
			
			@Override
			public void onGiftCardReceived(GiftCard giftCard) {
				showReceivedGiftCard(giftCard);
			}
		};

		// Maps the tapped row through its SimpleItem id back to pTransactions. The tapped
		// transaction is also stored in the item field for the accept path.
		transactionsList.setOnItemClickListener(new OnItemClickListener() {

				@Override
							public void onItemClick(AdapterView<?> parent, View view,
											int position, long id) {
										// This guard compares the adapter position with the list
										// size. It assumes pTransactions is non-null whenever rows
										// exist.
										if (position < pTransactions.size()) {
													final PendingTransaction item = pTransactions
																		.get(((SimpleItem) transactionsList
																											.getItemAtPosition(position))
																															.getId());
													Validate.this.item = item;
													// Only an IsSayNameActive of "false" (any case) gets
													// the confirm dialog. Any other value skips it and
													// goes straight to the tip or plain accept.
													if (item.getIsSayNameActive().equalsIgnoreCase(
																			"false")) {

																		onItemClicked(item);

																					} else {
																										// With no service bound, the tap does nothing beyond
																										// storing the item.
																										if (icardService != null) {
																																			if (item.getHasTipNotification()
																																												.equalsIgnoreCase(
																																																					"true")) {
																																								getTip(item);
																																													} else {
																																																			acceptTransaction();
																																																								}

																																															}
																																				}

																				}
								}
		});


	}

	@Override
	public void startFetchingData() {
		// Does nothing until icardService exists. With no logged-in member it opens LoginActivity
		// and clears resume. Otherwise each extra is checked on its own, so one intent can trigger
		// the transaction, coupon and gift card fetches together.
		if (icardService != null) {
			if (icardService.getLoggedInMember() == null) {
				resume = false;
				Intent i = new Intent(Validate.this, LoginActivity.class);
				startActivity(i);
			} else {
				if(getIntent().getExtras() != null) {
					if (getIntent().getExtras().getBoolean("refresh_pending_transactions"))
						icardService.getPendingTrans(this, listener);
					if (getIntent().getExtras().getBoolean("received_coupon"))
						callReceivedCouponDetails();
					if (getIntent().getExtras().getBoolean("received_gift_card"))
						fetchGiftCardRequest();
				}
			}
		}
	}
	@Override
	protected void onResume() {
		// Locks portrait before super.onResume, so the screen is set up in that orientation.
		this.setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		super.onResume();
	}


	/**
	 * The dialog reuses the validate_dialog layout. Accept either asks for a tip or accepts
	 * directly, and Decline calls rejectTransaction with the transaction id. Both dismiss first
	 * and do nothing more if icardService is null.
	 */
	private void onItemClicked(final PendingTransaction item) {
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.validate_dialog);
		dialog.setCancelable(true);

		((TextView) dialog.findViewById(R.id.merchant_name)).setText(item
				.getToDisplayName());
		ImageView userIV = (ImageView) dialog.findViewById(R.id.transaction_ic);
		imageFetcher.DisplayImage("https://www.media-host.example/media/"+item.getToUserLogo(), userIV);
		((TextView) dialog.findViewById(R.id.transaction_id)).setText(item.getTransactionStringId());
		((TextView) dialog.findViewById(R.id.transaction_value)).setText(mApp.getLoggedInMember().getSymbolcurrency() + item.getTransactionValue());
		((TextView) dialog.findViewById(R.id.trnstext)).setText("Payment to");

		Button acceptButton;
		acceptButton = (Button) dialog.findViewById(R.id.button_accept);
		// Accept does not set the item field. It relies on the caller having set it, as the
		// auto-open and row tap both do.
		acceptButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();

				if (icardService != null) {
					if (item.getHasTipNotification()
							.equalsIgnoreCase("true")) {
						getTip(item);
					} else {
						acceptTransaction();

					}
				}
			}
		});

		Button declineButton = (Button) dialog.findViewById(R.id.button_decline);
		// A reject reports through updateListener, which triggers the same refresh as an accept.
		declineButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				if (icardService != null) {
					icardService.rejectTransaction(Validate.this,
							item.getTransactionId(), updateListener);
				}
			}
		});


		dialog.show();
	}

	/**
	 * Hands the amount to TipActivity. The accept itself happens later, in onActivityResult.
	 */
	private void getTip(PendingTransaction item) {
		float transAmount = Float.parseFloat(item.getTransactionValue());
		// Converts to whole cents for TipActivity, for example "12.50" becomes 1250. It rounds to
		// the nearest cent, and a non-numeric value throws NumberFormatException.
		int amount = Math.round(transAmount * 100);

		// The amount is passed as an int in cents under the "amount" key.
		Intent i = new Intent(Validate.this, TipActivity.class);
		i.putExtra("amount", amount);
		// The request code, TipActivity.GET_TIP (1123), must match the check in onActivityResult.
		startActivityForResult(i, TipActivity.GET_TIP);
	}

	/**
	 * Only an OK result for GET_TIP is handled. The settings screen opened from the GPS dialog
	 * uses request code 0, so its result is ignored here.
	 */
	@Override
	public synchronized void onActivityResult(final int requestCode,
			int resultCode, final Intent data) {

		if (resultCode == RESULT_OK) {

			if (requestCode == TipActivity.GET_TIP) {
				// Missing doubles default to 0, so a result without tip values sends a zero tip.
				tipPercent = data.getDoubleExtra("tipPercent", 0);
				tipValue = data.getDoubleExtra("tipValue", 0);
				tipType = data.getStringExtra("tipType");

				// Check if GPS are enabled
				LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
				final boolean gps_enabled = locationManager
						.isProviderEnabled(LocationManager.GPS_PROVIDER);

				// With GPS off, the tip is stored but no accept is sent. Turning GPS on does not
				// resend it, so the member must pick the transaction again.
				if (!gps_enabled) {
					AlertDialog.Builder dialog = new AlertDialog.Builder(
							Validate.this);
					dialog.setTitle(getApplicationContext().getString(
							R.string.GPS_turned_off_title));
					dialog.setMessage(R.string.GPS_turned_off_message_for_transactions);

					dialog.setPositiveButton(getApplicationContext().getString(
							R.string.GPS_alert_cancel),
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							});
					dialog.setNegativeButton(getApplicationContext().getString(
							R.string.GPS_alert_settings),
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// The settings button sits in the negative slot and Cancel in
									// the positive slot.
									startActivityForResult(
											new Intent(
													Settings.ACTION_LOCATION_SOURCE_SETTINGS),
											0);
								}
							});

					dialog.show();

				} else {

					// Sends the accept with the tip for the item field, which was set when the
					// transaction was picked before TipActivity opened.
					icardService.acceptTipTransaction(Validate.this,
							item.getTransactionId(), tipPercent, tipValue,
							tipType, updateListener);

				}
			}
		}
	}

	/**
	 * The OK button takes the member to ICardActivity and finishes this screen, so Back will not
	 * return here.
	 */
	public void showOkDialog(final String title, final String message) {
		Dialog dlg = new AlertDialog.Builder(this).setTitle(title)
				.setMessage(message)
				.setNegativeButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
						Intent launchActivity = new Intent(Validate.this, ICardActivity.class);
						startActivity(launchActivity);
						finish();
					}
				}).create();
		dlg.show();
	}

	/**
	 * Uses the same GPS gate as the tip path. When GPS is off, only the alert is shown and no
	 * request is sent.
	 */
	private void acceptTransaction() {
		// Check if GPS are enabled
		LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		boolean gps_enabled = locationManager
				.isProviderEnabled(LocationManager.GPS_PROVIDER);

		if (!gps_enabled) {
			AlertDialog.Builder dialog = new AlertDialog.Builder(
					Validate.this);
			dialog.setTitle(getApplicationContext().getString(
					R.string.GPS_turned_off_title));
			dialog.setMessage(R.string.GPS_turned_off_message_for_transactions);

			dialog.setPositiveButton(getApplicationContext().getString(
					R.string.GPS_alert_cancel),
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog,
								int which) {
							dialog.dismiss();
						}
					});
			dialog.setNegativeButton(getApplicationContext().getString(
					R.string.GPS_alert_settings),
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog,
								int which) {
							startActivityForResult(
									new Intent(
											Settings.ACTION_LOCATION_SOURCE_SETTINGS),
									0);
						}
					});

			dialog.show();

		} else {

			// The id comes from the item field, not a parameter.
			icardService.acceptTransaction(Validate.this,
					item.getTransactionId(), updateListener);

		}
	}
	/**
	 * Results arrive through giftCardReceivedListener, which shows one dialog per card.
	 */
	private void fetchGiftCardRequest() {
		icardService.listReceivedGiftCard(this, giftCardReceivedListener);
	}
	
	/**
	 * Accept and reject both send the card's transaction string id, then dismiss. The logo loads
	 * only when the path is non-empty.
	 */
	private void showReceivedGiftCard(final GiftCard giftCard) {
		final Dialog receivedGiftCardDialog = new Dialog(this);
		View view = View.inflate(this, R.layout.gift_card_received_dialog, null);
		receivedGiftCardDialog.setContentView(view);
		receivedGiftCardDialog.setTitle(getText(R.string.gift_card_title));

		//message
		TextView messageTV = (TextView) view.findViewById(R.id.messageTV);
		messageTV.setText(giftCard.getDescription());

		//MERCHANT ICON
		ImageView merchantLogoIV = (ImageView) view.findViewById(R.id.merchantIV);
		// An empty path leaves the layout's default image in place.
		if (giftCard.getPath().equals("") == false) {
			imageFetcher.DisplayImage("https://www.media-host.example/media/" + giftCard.getPath(), merchantLogoIV);
		}


		//accept btn
		Button acceptButton = (Button) view.findViewById(R.id.acceptBtn);
		acceptButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The same accept call as for pending transactions, so a success also refreshes
				// through updateListener.
				icardService.acceptTransaction(Validate.this,
						giftCard.getTransactionstringId(), updateListener);
				receivedGiftCardDialog.dismiss();
			}
		});

		//reject btn
		Button rejectButton = (Button) view.findViewById(R.id.rejectBtn);
		rejectButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				icardService.rejectTransaction(Validate.this,
						giftCard.getTransactionstringId(), updateListener);
				receivedGiftCardDialog.dismiss();
			}
		});		


		receivedGiftCardDialog.show();
	}

	/** show the first popup for the received coupon **/
	private void callReceivedCouponDetails() {
		// Flow for received coupons: fetch, notice dialog, details dialog, then accept or reject.
		icardService.getTransferContentCouponDetails(this, icardService.getLoggedInMember().getMemberUId(), new GetTransferContentCouponDetailsListener() {
			
			@Override
			public void sessionHasExpired() {
				sessionExpired();
			}

			@Override
			public void receivedCouponFromAnotherUser(Coupon coupon) {
				// An empty coupon id means there is nothing to show, so no dialog opens.
				if (coupon.getId().equals("") == false)
					showReceivedCoupon(coupon);
			}
		});
	}

	/**
	 * First step: a short notice whose View button opens the full details and closes this dialog.
	 */
	private void showReceivedCoupon(final Coupon coupon) {
		final Dialog contentTransferNoticeDialog = new Dialog(this);
		View view = View.inflate(this, R.layout.content_transfer_notice, null);
		contentTransferNoticeDialog.setContentView(view);
		contentTransferNoticeDialog.setTitle(getText(R.string.content_transfer_notice));

		//message
		TextView messageTV = (TextView) view.findViewById(R.id.messageTV);
		messageTV.setText(coupon.getDescription());

		//MERCHANT ICON
		ImageView couponIV = (ImageView) view.findViewById(R.id.couponIV);
		if (coupon.getMerchantLogoURL().equals("") == false) {
			imageFetcher.DisplayImage("https://www.media-host.example/media/" + coupon.getMerchantLogoURL(), couponIV);
			Log.e("", "in firstpopup>>>>" + "http://wwws.media-host.example/media/" + coupon.getMerchantLogoURL());

		}


		Button viewBtn = (Button) view.findViewById(R.id.viewBtn);
		viewBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showReceivedCouponDetails(coupon);
				contentTransferNoticeDialog.dismiss();
			}
		});

		contentTransferNoticeDialog.show();
	}
	
	/**
	 * Second step: a full-screen dialog with the coupon fields, a barcode image, and accept or
	 * reject buttons.
	 */
	private void showReceivedCouponDetails(final Coupon coupon) {
		final Dialog contentDetailsDialog = new Dialog(this);
		final View view = View.inflate(this,
				R.layout.content_transfer_details, null);
		contentDetailsDialog.setContentView(view);
		contentDetailsDialog.setTitle("Coupon Details");
		contentDetailsDialog.getWindow().setLayout(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);

		Log.e("", "imageurl1>>>>" + "http://wwws.media-host.example/media/" + coupon.getMerchantLogoURL());
		Log.e("", "imageurl" + "http://wwws.media-host.example/media/" + coupon.getCouponURL());

		ImageView merchantLogoIV = (ImageView) view.findViewById(R.id.merchantLogoIV);
		imageFetcher.DisplayImage("https://www.media-host.example/media/" + coupon.getMerchantLogoURL(), merchantLogoIV);

		TextView merchantNameTV = (TextView) view.findViewById(R.id.merchantNameTV);
		try {
			// The stored name is URL-encoded, so "A%26B+Shop" is shown as "A&B Shop". If decoding
			// throws, the text stays unset.
			merchantNameTV.setText(URLDecoder.decode(coupon.getMerchantName(), "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		TextView titleTV = (TextView) view.findViewById(R.id.titleValueTV);
		titleTV.setText(coupon.getTitle());

		TextView valueTV = (TextView) view.findViewById(R.id.valueTV);
		TextView offTV = (TextView) view.findViewById(R.id.offTV);
		// A percent above 0 shows as "15% Off" with label "Off:". Otherwise the cash value is
		// shown, such as "$5", with label "Value:". A non-numeric percent throws
		// NumberFormatException.
		if (Double.parseDouble(coupon.getPercentvalue()) > 0) {
			offTV.setText(coupon.getPercentvalue() + "% Off");
			valueTV.setText("Off:");
		} else {
			offTV.setText(mApp.getLoggedInMember().getSymbolcurrency() + coupon.getCashvalue());
			valueTV.setText("Value:");
		}

		TextView itemsTV = (TextView) view.findViewById(R.id.itemsValueTV);
		itemsTV.setText("No Items");

		TextView expiryTV = (TextView) view.findViewById(R.id.expiryValueTV);
		expiryTV.setText(coupon.getExpiration());

		TextView barcodeTV = (TextView) view.findViewById(R.id.barcodeValueTV);
		barcodeTV.setText(coupon.getBarcode());

		final ImageView barcodeIV = (ImageView) view.findViewById(R.id.barcodeIV);
		// The barcode image is requested only when there is a barcode. A null drawable or an error
		// leaves the image view unchanged.
		if (coupon.getBarcode().length() > 0) {
			icardService.getBarCodeImage(Validate.this, coupon.getBarcode(),
					new IBarcodeListener() {

						@Override
						public void sessionHasExpired() {
							sessionExpired();
						}
						@Override
						public void onError() {}

						@Override
						public void getBarcodeImage(Drawable file) {
							if (file != null)
								barcodeIV.setImageDrawable(file);
						}
					});
		}
		ImageButton acceptBtn = (ImageButton) view.findViewById(R.id.acceptBtn);
		acceptBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The flag is set before the request is sent, so it stays true even if the accept
				// fails.
				Validate.COUPON_ACCEPTED = true;
				acceptDeclineReceivedCoupon(coupon.getId(), "accept", contentDetailsDialog);
			}
		});

		ImageButton rejectBtn = (ImageButton) view.findViewById(R.id.rejectBtn);
		rejectBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				acceptDeclineReceivedCoupon(coupon.getId(), "reject", contentDetailsDialog);
			}
		});


		contentDetailsDialog.show();
	}


	/**
	 * The type is the string "accept" or "reject". Any value other than "accept" gets the decline
	 * wording in the messages. Both outcomes close the details dialog.
	 */
	private void acceptDeclineReceivedCoupon(final String couponId, 
			final String type, final Dialog contentDetailsDialog) {
		icardService.acceptDeclineReceivedCoupon(this, icardService.getLoggedInMember().getMemberUId(), 
				couponId, type, new AcceptDeclineReceivedCouponListener() {

					@Override
					public void sessionHasExpired() {
						sessionExpired();
					}

					// The message follows the type: a success reports "Coupon Accepted." or
					// "Coupon Declined.", and an error says which of the two failed.
					@Override
					public void onError() {
						contentDetailsDialog.dismiss();
						icardService.showMessageToUser(Validate.this, type.equals("accept") ? "Coupon Not Accepted." : "Coupon Not Declined.");
					}

					@Override
					public void acceptDeclineSuccess() {
						contentDetailsDialog.dismiss();
						icardService.showMessageToUser(Validate.this, type.equals("accept") ? "Coupon Accepted." : "Coupon Declined.");
					}
				});
	}


}
