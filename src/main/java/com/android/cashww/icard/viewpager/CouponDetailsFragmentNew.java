/*
 * Shows one item from the app's coupon list as a full detail card, choosing a layout and filling
 * it by the item's type: events, reservations, boarding passes, travel tickets, circulars, video
 * ads, coupons, GPS deals, loyalty and membership cards, and offers. Most cards draw the item's
 * barcode text as a QR, PDF417 or Aztec symbol. Most cards also paint their background from an
 * "(r, g, b)" string through rgbToHex. Purchase and claim buttons start background tasks that call
 * the web service through Utils and leave the reply in the shared purchase field. On a reply
 * containing "Success", a second task downloads a .pkpass file into iCard under external storage
 * and hands it to a pass viewer. newInstance must supply the item and visibility first, and
 * onCreate must set root, mApp and utils before any view or task uses them.
 */
package com.android.cashww.icard.viewpager;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.telephony.TelephonyManager;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.cashww.icard.App;
import com.android.cashww.icard.ICardPreferences;
import com.android.cashww.icard.helpers.ImageFetcher;
import com.android.cashww.icard.webservice.CouponListItem;
import com.android.cashww.icard.webservice.PurchaiseCoupouns;
import com.android.cashww.icard.webservice.Utils;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Writer;
import com.google.zxing.WriterException;
import com.google.zxing.aztec.AztecWriter;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.pdf417.PDF417Writer;
import com.google.zxing.qrcode.QRCodeWriter;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.apache.http.util.ByteArrayBuffer;
import org.branoren.cashww.cashicard.R;

public class CouponDetailsFragmentNew extends Fragment {
	/**
	 * Prefix joined to every relative path the item carries: logos, coupon, strip and offer
	 * images, the member photo and the pass download path.
	 */
	private static final String BASE_URL_COUPON_IMAGE = "https://www.cardservice.example/media-cash/";
	/**
	 * Has no scheme; the SUNDAYCIRCLE branch appends it to the Google Docs viewer query to form
	 * the embedded PDF address.
	 */
	private static final String BASE_COUPON_PDF_FILE_PATH_URL = "www.cardservice.example/media-cash/";

	private TextView mMerchantnameTextView, mTemplatenameTextView;
	private ImageView mMerchantlogoImageView, mReservationImageView;

	private Context context;
	private FrameLayout mFrameLayout;
	private TextView mLoyaltyNameTextView, mLoyaltyPointTextView,
			mLoyaltyCardNoTextView, mLoyaltyOffTextView;
	/**
	 * Visibility of the demo_in_layout overlay, passed straight to setVisibility in every branch
	 * except Eventnew's ordering, where it is applied after the views are looked up.
	 */
	private int mVisible;
	/**
	 * Trimmed colour text last handed to rgbToHex; it is written and read only inside that method.
	 */
	private String bgcolorSt;
	/**
	 * Bundle keys for the item id and overlay visibility; onCreate restores both only when
	 * KEY_CONTENT is present.
	 */
	private static final String KEY_CONTENT = "TestFragment:Content";
	private static final String KEY_VISIBLE = "TestFragment:Visible";
	private ImageView mEventImageView;
	private ImageView mEventmmImageView;
	/**
	 * Target of the one-argument barcode generators; the SUNDAYCIRCLE, VIDEOADDS, COUPON, GPSDEAL
	 * and class_offer branches assign it before any of those generators run.
	 */
	private ImageView mBarCodeIV;
	private ImageView mMemberPhotoImageView;
	/**
	 * Last barcode bitmap made by any generator; each generator replaces it and then sets it on
	 * its target view.
	 */
	private Bitmap mBitmap;
	/**
	 * External storage directory, set in onCreate; getPassDownload saves the pass under root/iCard
	 * and getPurchasePassDownload looks for it there.
	 */
	private File root;
	/**
	 * Id of the shown item; newInstance and a restored state replace it, and onSaveInstanceState
	 * saves it so a recreated fragment can find the item again.
	 */
	private String mCouponId = "???";
	private TextView mEventTextView, mPlaceTextView, mEventTimeTextView;
	private TextView mMemberNameTextView;
	private TextView mNoticketTextView;
	private ImageView mMainImageView;
	/**
	 * Item whose fields fill the views; onCreateView reads its type to pick the layout and every
	 * branch reads it heavily.
	 */
	private CouponListItem mCoupon;
	private TextView mMainTextView;
	private TextView mEventSinglePriceTextView, mTicketsTextView,
			mbookingFeeTextView, mSeatsTextView, mMemberNoTextView, mSinceTextView;
	private LinearLayout mMainLayout;
	private LinearLayout mEventTicketLayout;
	private LinearLayout mReservationLinearlayout;
	private Button mPurchaseButton, mReserveButton;
	private EditText mNoOfTicketEditText, mNumberofpeopleEditText,
			mBoardingNumberOfTicketsEditText;
	private ImageView mBarcodeImageView;
	private TextView mBarcodeValueTextView;

	/**
	 * The coupon, context and visibility are set here, as plain fields; a fragment the system
	 * recreates gets its coupon and visibility back in onCreate. mVisible goes to setVisibility
	 * of the demo_in_layout frame, so it must be View.VISIBLE, INVISIBLE or GONE.
	 */
	public static CouponDetailsFragmentNew newInstance(Context context,
			CouponListItem coupon, int visible) {
		CouponDetailsFragmentNew frag = new CouponDetailsFragmentNew();

		frag.context = context;
		frag.mCoupon = coupon;
		frag.mCouponId = coupon.getId();
		frag.mVisible = visible;

		return frag;
	}

	/**
	 * Reply of the latest purchase or claim call, shared between the task that makes the call and
	 * the download task it starts, which reads its path and pass id.
	 */
	private PurchaiseCoupouns purchase;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		root = Environment.getExternalStorageDirectory();
		// These need an attached activity, so they run here rather than in newInstance; utils is
		// then ready before any task is started from the views.
		mApp = (App) getActivity().getApplication();
		utils = mApp.getUtils();
		// A fragment the system recreates, as on rotation, finds its coupon again in the app's
		// list by the id saved under KEY_CONTENT, and its visibility under KEY_VISIBLE.
		if ((savedInstanceState != null)
				&& savedInstanceState.containsKey(KEY_CONTENT)) {
			mCouponId = savedInstanceState.getString(KEY_CONTENT);
			mVisible = savedInstanceState.getInt(KEY_VISIBLE);
			// The loop does not stop at a match, so if ids repeat, the last matching item is kept.
			for (CouponListItem item : mApp.getCouponList().getItems()) {
				if (item.getId().equals(mCouponId)) {
					mCoupon = item;
				}
			}
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString(KEY_CONTENT, mCouponId);
		outState.putInt(KEY_VISIBLE, mVisible);
	}

	/**
	 * Date picker state: set to today's year, zero-based month and day when a picker opens, then
	 * overwritten with the chosen date by the listeners.
	 */
	private int mYear;
	private EditText mIndateTextView, mOutdateTextView;
	private int mDay;
	private int mMonth;
	private App mApp;
	private Utils utils;
	/**
	 * Image loader for the views; most branches use the one made at the top of onCreateView, while
	 * VIDEOADDS, COUPON and GPSDEAL replace it with a fresh one.
	 */
	private ImageFetcher imageFetcher;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Loaded from the app's assets on every view creation and applied to text views of the
		// event, boarding pass and travel ticket cards.
		Typeface tf = Typeface.createFromAsset(getActivity().getAssets(),
				"fonts/ChallengeContour.ttf");
		// Stays null when the item's type matches no branch, and that null is returned as the
		// fragment's view, so nothing is shown.
		View v = null;
		// Built with the context given to newInstance.
		imageFetcher = new ImageFetcher(context, "merchant");
		// Types are compared ignoring case and tried in this order; the first match inflates its
		// layout and fills it.
		if (mCoupon.getCouponType().equalsIgnoreCase("Event")) {

			// Event card: place, title, time, price, booking fee, remaining and sold tickets, with
			// a ticket count box and buy button.
			v = inflater.inflate(R.layout.layout_event_ticket, container, false);
			mFrameLayout = (FrameLayout) v.findViewById(R.id.demo_in_layout);
			// Every branch shows or hides the demo overlay with the visibility given to
			// newInstance or restored in onCreate.
			mFrameLayout.setVisibility(mVisible);
			mNoticketTextView = (TextView) v.findViewById(R.id.notkt);
			mNoticketTextView.setTypeface(tf);
			mEventTicketLayout = (LinearLayout) v
					.findViewById(R.id.event_layout_ll_root);
			mEventImageView = (ImageView) v.findViewById(R.id.evet_logo);
			mEventmmImageView = (ImageView) v
					.findViewById(R.id.event_left_img11);
			mPlaceTextView = (TextView) v
					.findViewById(R.id.event_layout_tv_place);
			mPlaceTextView.setTypeface(tf);
			mEventTextView = (TextView) v
					.findViewById(R.id.event_layout_tv_event_name);
			mEventTextView.setTypeface(tf);
			mEventTimeTextView = (TextView) v
					.findViewById(R.id.event_layout_tv_date_time);
			mEventTimeTextView.setTypeface(tf);

			mEventSinglePriceTextView = (TextView) v
					.findViewById(R.id.event_layout_tv_usd);
			mEventSinglePriceTextView.setTypeface(tf);

			mbookingFeeTextView = (TextView) v
					.findViewById(R.id.event_layout_tv_bookingfee);
			mbookingFeeTextView.setTypeface(tf);

			mTicketsTextView = (TextView) v
					.findViewById(R.id.event_layout_tv_remainingtickets);
			mTicketsTextView.setTypeface(tf);

			mSeatsTextView = (TextView) v
					.findViewById(R.id.event_layout_tv_seats);
			mSeatsTextView.setTypeface(tf);

			mPurchaseButton = (Button) v
					.findViewById(R.id.event_ticket_bt_purchase);
			mNoOfTicketEditText = (EditText) v
					.findViewById(R.id.event_ticket_et_num_of_tickets);

			// An empty coupon URL leaves the side image as the layout sets it, while an empty logo
			// URL below hides the logo but keeps its space.
			if (!"".equals(mCoupon.getCouponUrl())) {
				imageFetcher.DisplayImage(BASE_URL_COUPON_IMAGE+ mCoupon.getCouponUrl(), mEventmmImageView);
			}

			mPurchaseButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// Only a member whose stored status is "normal" may buy; any other status gets
					// the demo alert and no request is made.
					if (ICardPreferences.getStatus(mApp).equals("normal")) {
						checkTicketsAvailability();
					} else {
						showDemoLoginAlert(getResources().getString(
								R.string.demo_alert), getActivity());
					}
				}
			});

			// rgbToHex turns the item's "(r, g, b)" text into "#rrggbb", the form Color.parseColor
			// accepts.
			mEventTicketLayout.setBackgroundColor((Color
					.parseColor(rgbToHex(mCoupon.getBgColor()))));

			if (!"".equals(mCoupon.getMerchantLogoUrl())) {
				imageFetcher.DisplayImage(BASE_URL_COUPON_IMAGE + mCoupon.getMerchantLogoUrl(), mEventImageView);
			} else {
				mEventImageView.setVisibility(View.INVISIBLE);
			}

			try {
				// Location and title arrive URL-encoded; URLDecoder turns "Main+Hall" into "Main
				// Hall" and "%26" into "&".
				mPlaceTextView.setText(URLDecoder.decode(mCoupon
						.getLocation().toString(), "UTF-8"));

				mEventTextView.setText(URLDecoder.decode(mCoupon.getTitle()
						.toString(), "UTF-8"));
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
			// The member's currency symbol is joined directly to the amount, so "$" and "12.50"
			// show "$12.50".
			mEventSinglePriceTextView.setText(mApp.getLoggedInMember()
					.getSymbolcurrency() + mCoupon.getUsd().toString());

			// An empty booking fee shows "N/A"; otherwise it gets the same currency prefix as the
			// price.
			if (mCoupon.getBookingfee().toString() != null) {

				if (mCoupon.getBookingfee().toString().length() > 0) {
					mbookingFeeTextView.setText(mApp.getLoggedInMember()
							.getSymbolcurrency()
							+ mCoupon.getBookingfee().toString());
				} else {
					mbookingFeeTextView.setText("N/A");
				}

			} else {
				mbookingFeeTextView.setText("N/A");
			}

			// Remaining tickets are total minus sold: 100 total and 40 sold show " 60". Only at
			// exactly zero do the count box and buy button go and the sold-out text appear.
			int totaltickets = Integer.parseInt(mCoupon.getTotaltickets()
					.toString());
			int soldtickets = Integer.parseInt(mCoupon.getSoldtickets()
					.toString());
			int remainingtickets = totaltickets - soldtickets;

			mTicketsTextView.setText(" " + remainingtickets);

			if (remainingtickets == 0) {
				mNoOfTicketEditText.setVisibility(View.GONE);
				mPurchaseButton.setVisibility(View.GONE);
				mNoticketTextView.setVisibility(View.VISIBLE);
			}

			// The seats field shows the sold count, not the remaining one.
			mSeatsTextView.setText(mCoupon.getSoldtickets().toString());

			// Values with a '+' offset are split on whitespace into the date and "time+offset".
			// "2014-05-20 18:30:00+02" shows "20-May-2014  18:30": the middle date field is the
			// 1-based month number.
			if (mCoupon.getTimedate().toString().contains("+")) {
				String[] separated = mCoupon.getTimedate().toString()
						.split("\\s+");
				String unformattedDate = separated[0];
				String[] dateParts = unformattedDate.split("-");
				String[] time = separated[1].split("\\+");
				String[] hourMinute = time[0].split("\\:");

				try {
					mEventTimeTextView.setText(dateParts[2] + "-"
							+ month[Integer.parseInt(dateParts[1]) - 1] + "-"
							+ dateParts[0] + "  " + hourMinute[0] + ":"
							+ hourMinute[1]);
				} catch (Exception e) {
					mEventTimeTextView.setText("N/A");
				}
			} else {
				int lastDash = 0;

				try {
					// position of the last '-' in the date-time text
					for (int i = 0; i < mCoupon.getTimedate().toString()
							.length(); i++) {
						String character = mCoupon.getTimedate().charAt(i) + "";
						if (character.equalsIgnoreCase("-")) {
							lastDash = i;
						}
					}

					// Cuts at one before the last '-', dropping that '-' and the character ahead
					// of it. "2014-05-20 18:30:00 -0500" becomes "2014-05-20 18:30:00". With no
					// '-' at all, lastDash stays 0, substring(0, -1) throws, and the catch shows
					// "N/A".
					String sepValue = mCoupon.getTimedate().toString()
							.substring(0, lastDash - 1);

					String[] separated = sepValue.split("\\s+");
					String unformattedDate = separated[0];
					String[] dateParts = unformattedDate.split("-");
					mEventTimeTextView.setText(dateParts[2] + "-"
							+ month[Integer.parseInt(dateParts[1]) - 1] + "-"
							+ dateParts[0] + "  " + separated[1]);

				} catch (Exception e) {
					mEventTimeTextView.setText("N/A");
				}

			}

		}
		else if (mCoupon.getCouponType().equalsIgnoreCase("Eventnew")) {

			// Eventnew shows the sold count in the tickets field and a barcode, and wires no
			// purchase action; title and location are shown as sent, without URL decoding.
			v = inflater.inflate(R.layout.layout_event_ticket_buy, container, false);
			mFrameLayout = (FrameLayout) v.findViewById(R.id.demo_in_layout);
			mEventTicketLayout = (LinearLayout) v
					.findViewById(R.id.event_layout_ll_root);
			mEventImageView = (ImageView) v.findViewById(R.id.evet_logo);
			mEventmmImageView = (ImageView) v
					.findViewById(R.id.event_left_img11);
			mPlaceTextView = (TextView) v
					.findViewById(R.id.event_layout_tv_place);
			mEventTextView = (TextView) v
					.findViewById(R.id.event_layout_tv_event_name);
			mEventTimeTextView = (TextView) v
					.findViewById(R.id.event_layout_tv_date_time);
			mEventSinglePriceTextView = (TextView) v
					.findViewById(R.id.event_layout_tv_usd);
			mTicketsTextView = (TextView) v
					.findViewById(R.id.event_layout_tv_remainingtickets);

			mFrameLayout.setVisibility(mVisible);

			mPlaceTextView.setTypeface(tf);
			mEventTextView.setTypeface(tf);
			mEventTimeTextView.setTypeface(tf);
			mEventSinglePriceTextView.setTypeface(tf);

			mTicketsTextView.setText("" + mCoupon.getSoldtickets());

			if (!"".equals(mCoupon.getCouponUrl())) {
				imageFetcher.DisplayImage(BASE_URL_COUPON_IMAGE + mCoupon.getCouponUrl(), mEventmmImageView);
			}

			mEventTicketLayout.setBackgroundColor((Color
					.parseColor(rgbToHex(mCoupon.getBgColor()))));

			if (!"".equals(mCoupon.getMerchantLogoUrl())) {
				imageFetcher.DisplayImage(BASE_URL_COUPON_IMAGE + mCoupon.getMerchantLogoUrl(), mEventImageView);
			} else {
				mEventImageView.setVisibility(View.INVISIBLE);
			}

			mPlaceTextView.setText(mCoupon.getLocation().toString());

			mEventTextView.setText(mCoupon.getTitle().toString());
			// Here the currency symbol and amount are separated by a space, as in "$ 12.50".
			mEventSinglePriceTextView.setText(mApp.getLoggedInMember()
					.getSymbolcurrency()
					+ " "
					+ mCoupon.getUsd().toString());

			// These locals hide the mBarCodeIV field, so this branch uses the generator overloads
			// that take the target view.
			ImageView mBarCodeIV = (ImageView) v.findViewById(R.id.barcodeIV);
			TextView mBarcodeTV = (TextView) v.findViewById(R.id.barcodeValueTV);

			// A non-empty barcode is drawn in the named symbology and its text shown; a type
			// matching none of the three names draws nothing. An empty barcode shows the no-image
			// drawable and clears the text.
			if (mCoupon.getBarCode().length() != 0) {

				if (mCoupon.getBarcodeType().equalsIgnoreCase("QR Code")) {
					generateQRCode(mCoupon.getBarCode(), mBarCodeIV);
					mBarcodeTV.setText(mCoupon.getBarCode());
				} else if (mCoupon.getBarcodeType().equalsIgnoreCase(
						"PDF417 Code")) {
					generateBarCodePDF_417(mCoupon.getBarCode(), mBarCodeIV);
					mBarcodeTV.setText(mCoupon.getBarCode());

				} else if (mCoupon.getBarcodeType().equalsIgnoreCase(
						"Aztec Code")) {
					generateBarCodeAztec(mCoupon.getBarCode(), mBarCodeIV);
					mBarcodeTV.setText(mCoupon.getBarCode());

				}

			} else {

				mBarCodeIV.setImageDrawable(getResources().getDrawable(
						R.drawable.no_image_available));
				mBarcodeTV.setText("");
			}

			// Same date-time rules as the Event branch. Without '+', "2014-05-20 18:30 -0500" has
			// its last '-' at index 17, is cut to "2014-05-20 18:30" and shows "20-May-2014
			// 18:30".
			if (mCoupon.getTimedate().toString().contains("+")) {
				String[] separated = mCoupon.getTimedate().toString()
						.split("\\s+");
				String unformattedDate = separated[0];
				String[] dateParts = unformattedDate.split("-");
				String[] time = separated[1].split("\\+");
				String[] hourMinute = time[0].split("\\:");

				try {
					mEventTimeTextView.setText(dateParts[2] + "-"
							+ month[Integer.parseInt(dateParts[1]) - 1] + "-"
							+ dateParts[0] + "  " + hourMinute[0] + ":"
							+ hourMinute[1]);
				} catch (Exception e) {
					mEventTimeTextView.setText("N/A");
				}
			} else {
				int lastDash = 0;

				try {
					// position of the last '-' in the date-time text
					for (int i = 0; i < mCoupon.getTimedate().toString()
							.length(); i++) {
						String character = mCoupon.getTimedate().charAt(i) + "";
						if (character.equalsIgnoreCase("-")) {
							lastDash = i;
						}
					}

					String sepValue = mCoupon.getTimedate().toString()
							.substring(0, lastDash - 1);

					String[] separated = sepValue.split("\\s+");
					String unformattedDate = separated[0];
					String[] dateParts = unformattedDate.split("-");
					mEventTimeTextView.setText(dateParts[2] + "-"
							+ month[Integer.parseInt(dateParts[1]) - 1] + "-"
							+ dateParts[0] + "  " + separated[1]);

				} catch (Exception e) {
					mEventTimeTextView.setText("N/A");
				}

			}

		}
		// Reservation
		else if (mCoupon.getCouponType().equalsIgnoreCase("Reservation")) {

			// Reservation cards show check-in and check-out as year-Mon-day, the reverse of the
			// event cards' day-Mon-year; the date pickers write that order and
			// ReservationTicketClaim parses it.
			v = inflater.inflate(R.layout.layout_reservation, container, false);

			mFrameLayout = (FrameLayout) v.findViewById(R.id.demo_in_layout);
			mFrameLayout.setVisibility(mVisible);
			mReservationLinearlayout = (LinearLayout) v
					.findViewById(R.id.reservation_ll_root);
			mMerchantlogoImageView = (ImageView) v
					.findViewById(R.id.resevation_mmlogo);
			mMerchantnameTextView = (TextView) v
					.findViewById(R.id.reservation_mmname);
			mReservationImageView = (ImageView) v
					.findViewById(R.id.resevation_img);
			mTemplatenameTextView = (TextView) v
					.findViewById(R.id.reservation_template_name);

			mIndateTextView = (EditText) v.findViewById(R.id.indate);

			mOutdateTextView = (EditText) v.findViewById(R.id.outdate);

			mNumberofpeopleEditText = (EditText) v
					.findViewById(R.id.reservation_numofpeopele);

			mReserveButton = (Button) v.findViewById(R.id.reserve_button);

			// Tapping a date field opens a picker set to today; datePickerListener1 writes the
			// chosen check-in date back, and datePickerListener2 writes the check-out date.
			mIndateTextView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Calendar c = Calendar.getInstance();
					mYear = c.get(Calendar.YEAR);
					mMonth = c.get(Calendar.MONTH);
					mDay = c.get(Calendar.DAY_OF_MONTH);
					new DatePickerDialog(getActivity(), datePickerListener1,
							mYear, mMonth, mDay).show();
				}

			});

			mOutdateTextView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Calendar c = Calendar.getInstance();
					mYear = c.get(Calendar.YEAR);
					mMonth = c.get(Calendar.MONTH);
					mDay = c.get(Calendar.DAY_OF_MONTH);
					new DatePickerDialog(getActivity(), datePickerListener2,
							mYear, mMonth, mDay).show();
				}

			});

			// Claims with whatever the two date fields and the people count hold at the moment of
			// the tap.
			mReserveButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					new ReservationTicketClaim().execute();
				}
			});

			// Unlike the event cards, an empty coupon URL here hides the reservation image.
			if (!mCoupon.getCouponUrl().equals("")) {
				imageFetcher.DisplayImage(BASE_URL_COUPON_IMAGE + mCoupon.getCouponUrl(), mReservationImageView);
			} else {
				mReservationImageView.setVisibility(View.INVISIBLE);
			}

			try {
				mMerchantnameTextView.setText(URLDecoder.decode(
						mCoupon.getBusinessName(), "UTF-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

			imageFetcher.DisplayImage(BASE_URL_COUPON_IMAGE + mCoupon.getMerchantLogoUrl(), mMerchantlogoImageView);
			System.out.println("Reservation image URL "
					+ BASE_URL_COUPON_IMAGE
					+ mCoupon.getMerchantLogoUrl());
			mTemplatenameTextView.setText(mCoupon.getTitle().toString());

			// Cut at the last '-' as in the event cards: "2014-05-20 18:30:00 -0500" becomes
			// "2014-05-20 18:30:00" and shows "2014-May-20  18:30:00". Requiring lastIndexOf("-")
			// > 0 keeps the substring end from going negative.
			if (!mCoupon.getReservationcheckindatetime().toString().contains("+")
					&& mCoupon.getReservationcheckindatetime().toString().lastIndexOf("-") > 0) {
				int lastDash = 0;
				for (int i = 0; i < mCoupon.getReservationcheckindatetime()
						.toString().length(); i++) {
					String character = mCoupon.getReservationcheckindatetime().charAt(i) + "";
					if (character.equalsIgnoreCase("-")) {
						lastDash = i;
					}
				}

				String sepValue = mCoupon.getReservationcheckindatetime()
						.toString().substring(0, lastDash - 1);

				String[] separated = sepValue.split("\\s+");
				String unformattedDate = separated[0];
				String[] dateParts = unformattedDate.split("-");
				try {
					mIndateTextView.setText(dateParts[0]
							+ "-"
							+ month[Integer.parseInt(dateParts[1]) - 1] + "-"
							+ dateParts[2] + "  " + separated[1]);
				} catch (Exception e) {
					mIndateTextView.setText("Not Available");
				}
			} else {
				// Check-in values with a '+' offset are reformatted as year-Mon-day followed by the
				// time without its offset. "2014-05-20 18:30:00+02" gives year 2014, day 20 and
				// "18:30:00". Values without '+' are cut at their last '-' above; values with
				// neither '+' nor a '-' after their first character keep the field's hint.
				if (mCoupon.getReservationcheckindatetime().toString()
						.contains("+")) {
					// date, time and "+offset" separated by whitespace
					String[] separated = mCoupon.getReservationcheckindatetime()
							.toString().split("\\s+");
					String unformattedDate = separated[0];
					String[] dateParts = unformattedDate.split("-");
					String[] timeAndOffset = separated[1].split("\\+");
					try {
						mIndateTextView.setText(dateParts[0]
								+ "-"
								+ month[Integer.parseInt(dateParts[1]) - 1]
								+ "-" + dateParts[2] + "  "
								+ timeAndOffset[0]);
					} catch (Exception e) {
						mIndateTextView.setText("Not Available");
					}
				}
			}

			// Check-out is cut and formatted exactly as check-in above, writing "Not Available"
			// when the date parts cannot be read.
			if (!mCoupon.getReservationcheckoutdatetime().toString().contains("+")
					&& mCoupon.getReservationcheckoutdatetime().toString().lastIndexOf("-") > 0) {
				int lastDash = 0;
				for (int i = 0; i < mCoupon.getReservationcheckoutdatetime()
						.toString().length(); i++) {
					String character = mCoupon.getReservationcheckoutdatetime().charAt(i) + "";
					if (character.equalsIgnoreCase("-")) {
						lastDash = i;
					}
				}

				String sepValue = mCoupon.getReservationcheckoutdatetime()
						.toString().substring(0, lastDash - 1);

				String[] separated = sepValue.split("\\s+");
				String unformattedDate = separated[0];
				String[] dateParts = unformattedDate.split("-");
				try {
					mOutdateTextView.setText(dateParts[0]
							+ "-"
							+ month[Integer.parseInt(dateParts[1]) - 1] + "-"
							+ dateParts[2] + "  " + separated[1]);
				} catch (Exception e) {
					mOutdateTextView.setText("Not Available");
				}
			} else {
				// Check-out follows the same rule as check-in.
				if (mCoupon.getReservationcheckoutdatetime().toString()
						.contains("+")) {
					// date, time and "+offset" separated by whitespace
					String[] separated = mCoupon.getReservationcheckoutdatetime()
							.toString().split("\\s+");
					String unformattedDate = separated[0];
					String[] dateParts = unformattedDate.split("-");
					String[] timeAndOffset = separated[1].split("\\+");
					try {
						mOutdateTextView.setText(dateParts[0]
								+ "-"
								+ month[Integer.parseInt(dateParts[1]) - 1]
								+ "-" + dateParts[2] + "  "
								+ timeAndOffset[0]);
					} catch (Exception e) {
						mOutdateTextView.setText("Not Available");
					}
				}
			}

			mReservationLinearlayout.setBackgroundColor((Color
					.parseColor(rgbToHex(mCoupon.getBgColor()))));

		} else if (mCoupon.getCouponType().equalsIgnoreCase("Reservationnew")) {

			// Inflated without a parent, so the inflater does not apply layout parameters from the
			// XML root.
			v = inflater.inflate(R.layout.layout_reservation_buy, null);

			mFrameLayout = (FrameLayout) v.findViewById(R.id.demo_in_layout);
			mFrameLayout.setVisibility(mVisible);
			mReservationLinearlayout = (LinearLayout) v
					.findViewById(R.id.reservation_ll_root);
			mMerchantlogoImageView = (ImageView) v
					.findViewById(R.id.resevation_mmlogo);
			mMerchantnameTextView = (TextView) v
					.findViewById(R.id.reservation_mmname);

			ImageView mBarCodeIV = (ImageView) v.findViewById(R.id.barcodeIV);
			TextView mBarcodeTV = (TextView) v.findViewById(R.id.barcodeValueTV);

			// Any exception while decoding, such as one from a null business name, is ignored and
			// leaves the merchant name as the layout sets it.
			try {
				mMerchantnameTextView.setText(URLDecoder.decode(
						mCoupon.getBusinessName(), "UTF-8"));
			} catch (Exception e) {

			}

			imageFetcher.DisplayImage(BASE_URL_COUPON_IMAGE + mCoupon.getMerchantLogoUrl(), mMerchantlogoImageView);

			if (mCoupon.getBarCode().length() != 0) {

				if (mCoupon.getBarcodeType().equalsIgnoreCase("QR Code")) {
					generateQRCode(mCoupon.getBarCode(), mBarCodeIV);
					mBarcodeTV.setText(mCoupon.getBarCode());
				} else if (mCoupon.getBarcodeType().equalsIgnoreCase(
						"PDF417 Code")) {
					generateBarCodePDF_417(mCoupon.getBarCode(), mBarCodeIV);
					mBarcodeTV.setText(mCoupon.getBarCode());

				} else if (mCoupon.getBarcodeType().equalsIgnoreCase(
						"Aztec Code")) {
					generateBarCodeAztec(mCoupon.getBarCode(), mBarCodeIV);
					mBarcodeTV.setText(mCoupon.getBarCode());
				}

			} else {

				mBarCodeIV.setImageDrawable(getResources().getDrawable(
						R.drawable.no_image_available));
				mBarcodeTV.setText("");
			}

			mReservationLinearlayout.setBackgroundColor((Color
					.parseColor(rgbToHex(mCoupon.getBgColor()))));

		} else if (mCoupon.getCouponType().equalsIgnoreCase("Boarding Pass")) {

			// Boarding pass card: carrier name, gate, route with city names and codes, departure
			// time and date, travel type icon and a buy button.
			v = inflater.inflate(R.layout.layout_boarding_pass, container, false);

			mFrameLayout = (FrameLayout) v.findViewById(R.id.demo_in_layout);
			mFrameLayout.setVisibility(mVisible);
			ImageView mBoardingLogoImageView = (ImageView) v
					.findViewById(R.id.boarding_iv_logo);
			TextView mBoardingNameTextView = (TextView) v
					.findViewById(R.id.boarding_tv_name);
			mBoardingNameTextView.setTypeface(tf);
			TextView mBoardingGateNumberTextView = (TextView) v
					.findViewById(R.id.boarding_tv_gate_no);
			mBoardingGateNumberTextView.setTypeface(tf);
			TextView mBoardingSourceTextView = (TextView) v
					.findViewById(R.id.boarding_tv_source);
			TextView mBoardingSourceShortTextView = (TextView) v
					.findViewById(R.id.boarding_tv_source_short);
			mBoardingSourceShortTextView.setTypeface(tf);
			TextView mBoardingDestTextView = (TextView) v
					.findViewById(R.id.boarding_tv_dest);
			TextView mBoardingDestShortTextView = (TextView) v
					.findViewById(R.id.boarding_tv_dest_short);
			mBoardingDestShortTextView.setTypeface(tf);
			TextView mBoardingDepartTextView = (TextView) v
					.findViewById(R.id.boarding_tv_depart);
			mBoardingDepartTextView.setTypeface(tf);
			TextView mBoardingDateTextView = (TextView) v
					.findViewById(R.id.boarding_tv_date);
			mBoardingDateTextView.setTypeface(tf);
			ImageView mBoardingTypeOfTravel = (ImageView) v
					.findViewById(R.id.boarding_iv_typeoftravel);
			Button mBoardingPurchaseButton = (Button) v
					.findViewById(R.id.boarding_bt_claim);

			LinearLayout mBoardingTicketLayout = (LinearLayout) v
					.findViewById(R.id.bording_layout_root);

			TextView travel_ticket_tv_flight_no = (TextView) v
					.findViewById(R.id.travel_ticket_tv_flight_no);

			imageFetcher.DisplayImage(
					BASE_URL_COUPON_IMAGE
							+ mCoupon.getMerchantLogoUrl(),
					mBoardingLogoImageView);

			try {
				mBoardingNameTextView.setText(URLDecoder.decode(
						mCoupon.getBusinessName(), "UTF-8"));
			} catch (UnsupportedEncodingException e1) {
			}
			// Gate, cities, codes, time and date are shown as the item holds them, without URL
			// decoding.
			mBoardingGateNumberTextView.setText(mCoupon.getgate().toString());
			mBoardingSourceTextView.setText(mCoupon.getdeparturecity()
					.toString());
			mBoardingSourceShortTextView.setText(mCoupon.getdeparturecode()
					.toString());
			mBoardingDestTextView
					.setText(mCoupon.getarrivalcity().toString());
			mBoardingDestShortTextView.setText(mCoupon.getarrivalcode()
					.toString());
			mBoardingDepartTextView.setText(mCoupon.getdeparturetime()
					.toString());
			mBoardingDateTextView.setText(mCoupon.getdeparturedate().toString());

			try {
				// The transit type picks the travel icon and the caption of the number field. A
				// type matching none of the four leaves both as the layout sets them, and any
				// exception in this block is ignored.
				if (mCoupon.gettransittype().toString()
						.equalsIgnoreCase("PKTransitTypeAir")) {
					// flight
					mBoardingTypeOfTravel.setImageDrawable(getActivity()
							.getResources().getDrawable(R.drawable.plane));
					travel_ticket_tv_flight_no.setText("Flight");
				}
				if (mCoupon.gettransittype().toString()
						.equalsIgnoreCase("PKTransitTypeBus")) {
					mBoardingTypeOfTravel.setImageDrawable(getActivity()
							.getResources().getDrawable(R.drawable.bus));
					travel_ticket_tv_flight_no.setText("Bus Number");
				}
				if (mCoupon.gettransittype().toString()
						.equalsIgnoreCase("PKTransitTypeTrain")) {
					mBoardingTypeOfTravel.setImageDrawable(getActivity()
							.getResources().getDrawable(R.drawable.train));
					travel_ticket_tv_flight_no.setText("Train Number");
				}
				if (mCoupon.gettransittype().toString()
						.equalsIgnoreCase("PKTransitTypeBoat")) {
					mBoardingTypeOfTravel.setImageDrawable(getActivity()
							.getResources().getDrawable(R.drawable.boat));
					travel_ticket_tv_flight_no.setText("Boat Number");
				}
			} catch (Exception e) {
			}
			// Buys exactly one pass, since BoardingpassPurchase sends "1", subject to the same
			// "normal" status check as events.
			mBoardingPurchaseButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					if (ICardPreferences.getStatus(mApp).equals("normal")) {
						new BoardingpassPurchase().execute();
					} else {
						showDemoLoginAlert(getResources().getString(
								R.string.demo_alert), getActivity());
					}
				}
			});

			mBoardingTicketLayout.setBackgroundColor((Color
					.parseColor(rgbToHex(mCoupon.getBgColor()))));

		} else if (mCoupon.getCouponType().equalsIgnoreCase("Travel Ticket")) {

			// Travel ticket card: like the boarding pass, plus a price per ticket and a typed
			// ticket count for the purchase.
			v = inflater.inflate(R.layout.layout_travel_ticket, container, false);
			mFrameLayout = (FrameLayout) v.findViewById(R.id.demo_in_layout);
			mFrameLayout.setVisibility(mVisible);
			ImageView mBoardingLogoImageView = (ImageView) v
					.findViewById(R.id.travel_ticket_iv_logo);

			TextView mSinglepriceTextView = (TextView) v
					.findViewById(R.id.travel_ticket_tv_passenger);
			mSinglepriceTextView.setTypeface(tf);
			TextView mBoardingNameTextView = (TextView) v
					.findViewById(R.id.travel_ticket_tv_name);
			mBoardingNameTextView.setTypeface(tf);
			TextView mBoardingGateNumberTextView = (TextView) v
					.findViewById(R.id.travel_ticket_tv_gate_no);
			mBoardingGateNumberTextView.setTypeface(tf);
			TextView mBoardingSourceTextView = (TextView) v
					.findViewById(R.id.travel_ticket_tv_source);
			mBoardingSourceTextView.setTypeface(tf);
			TextView mBoardingSourceShortTextView = (TextView) v
					.findViewById(R.id.travel_ticket_tv_source_short);
			mBoardingSourceShortTextView.setTypeface(tf);
			TextView mBoardingDestTextView = (TextView) v
					.findViewById(R.id.travel_ticket_tv_dest);
			mBoardingDestTextView.setTypeface(tf);
			TextView mBoardingDestShortTextView = (TextView) v
					.findViewById(R.id.travel_ticket_tv_dest_short);
			mBoardingDestShortTextView.setTypeface(tf);
			TextView mBoardingDepartTextView = (TextView) v
					.findViewById(R.id.travel_ticket_tv_depart);
			mBoardingDepartTextView.setTypeface(tf);
			TextView mBoardingDateTextView = (TextView) v
					.findViewById(R.id.travel_ticket_tv_date);
			TextView travel_ticket_tv_flight_no = (TextView) v
					.findViewById(R.id.travel_ticket_tv_flight_no);
			mBoardingDateTextView.setTypeface(tf);
			ImageView mBoardingTypeOfTravel = (ImageView) v
					.findViewById(R.id.travel_ticket_iv_typeoftravel);
			Button mBoardingPurchaseButton = (Button) v
					.findViewById(R.id.travel_ticket_bt_purchase);

			LinearLayout mBoardingTicketLayout = (LinearLayout) v
					.findViewById(R.id.travel_ticket_ll_root);

			mBoardingNumberOfTicketsEditText = (EditText) v
					.findViewById(R.id.num_of_tickets);

			imageFetcher.DisplayImage(
					BASE_URL_COUPON_IMAGE
							+ mCoupon.getMerchantLogoUrl(),
					mBoardingLogoImageView);

			try {
				mBoardingNameTextView.setText(URLDecoder.decode(
						mCoupon.getBusinessName(), "UTF-8"));
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
			mBoardingGateNumberTextView.setText(mCoupon.getgate().toString());
			mBoardingSourceTextView.setText(mCoupon.getdeparturecity()
					.toString());
			mBoardingSourceShortTextView.setText(mCoupon.getdeparturecode()
					.toString());
			mBoardingDestTextView
					.setText(mCoupon.getarrivalcity().toString());
			mBoardingDestShortTextView.setText(mCoupon.getarrivalcode()
					.toString());
			mBoardingDepartTextView.setText(mCoupon.getdeparturetime()
					.toString());
			mBoardingDateTextView.setText(mCoupon.getdeparturedate().toString());
			// An empty single price shows "N/A"; otherwise the currency symbol, a space and the
			// price are shown.
			if (!mCoupon.getSingleprice().equals("")) {
				mSinglepriceTextView.setText(mApp.getLoggedInMember()
						.getSymbolcurrency()
						+ " "
						+ mCoupon.getSingleprice().toString());
			} else {
				mSinglepriceTextView.setText("N/A");
			}

			try {
				if (mCoupon.gettransittype().toString()
						.equalsIgnoreCase("PKTransitTypeAir")) {
					// flight
					mBoardingTypeOfTravel.setImageDrawable(getActivity()
							.getResources().getDrawable(R.drawable.plane));
					travel_ticket_tv_flight_no.setText("Flight");
				}
				if (mCoupon.gettransittype().toString()
						.equalsIgnoreCase("PKTransitTypeBus")) {
					mBoardingTypeOfTravel.setImageDrawable(getActivity()
							.getResources().getDrawable(R.drawable.bus));
					travel_ticket_tv_flight_no.setText("Bus Number");
				}
				if (mCoupon.gettransittype().toString()
						.equalsIgnoreCase("PKTransitTypeTrain")) {
					mBoardingTypeOfTravel.setImageDrawable(getActivity()
							.getResources().getDrawable(R.drawable.train));
					travel_ticket_tv_flight_no.setText("Train Number");
				}
				if (mCoupon.gettransittype().toString()
						.equalsIgnoreCase("PKTransitTypeBoat")) {
					mBoardingTypeOfTravel.setImageDrawable(getActivity()
							.getResources().getDrawable(R.drawable.boat));
					travel_ticket_tv_flight_no.setText("Boat Number");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			mBoardingPurchaseButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {

					if (ICardPreferences.getStatus(mApp).equals("normal")) {

						// Only checks that the count box is not empty; the number itself is sent
						// to the server as typed.
						if (mBoardingNumberOfTicketsEditText.getText()
								.toString().length() > 0) {
							// do Purchase ticket and download file here
							new TravelTicketPurchase().execute();
						} else {
							Toast.makeText(getActivity(),
									"Enter Number of tickets",
									Toast.LENGTH_SHORT).show();
						}

					} else {
						showDemoLoginAlert(getResources().getString(
								R.string.demo_alert), getActivity());
					}
				}
			});

			mBoardingTicketLayout.setBackgroundColor((Color
					.parseColor(rgbToHex(mCoupon.getBgColor()))));

		} else if (mCoupon.getCouponType().equalsIgnoreCase("TravelTicketNew")) {

			// TravelTicketNew fills the same view ids and wires the same purchase flow as Travel
			// Ticket, using its own layout.
			v = inflater.inflate(R.layout.layout_travel_ticket_new, container, false);
			mFrameLayout = (FrameLayout) v.findViewById(R.id.demo_in_layout);
			mFrameLayout.setVisibility(mVisible);

			ImageView mBoardingLogoImageView = (ImageView) v
					.findViewById(R.id.travel_ticket_iv_logo);

			TextView mSinglepriceTextView = (TextView) v
					.findViewById(R.id.travel_ticket_tv_passenger);
			mSinglepriceTextView.setTypeface(tf);
			TextView mBoardingNameTextView = (TextView) v
					.findViewById(R.id.travel_ticket_tv_name);
			mBoardingNameTextView.setTypeface(tf);
			TextView mBoardingGateNumberTextView = (TextView) v
					.findViewById(R.id.travel_ticket_tv_gate_no);
			mBoardingGateNumberTextView.setTypeface(tf);
			TextView mBoardingSourceTextView = (TextView) v
					.findViewById(R.id.travel_ticket_tv_source);
			mBoardingSourceTextView.setTypeface(tf);
			TextView mBoardingSourceShortTextView = (TextView) v
					.findViewById(R.id.travel_ticket_tv_source_short);
			mBoardingSourceShortTextView.setTypeface(tf);
			TextView mBoardingDestTextView = (TextView) v
					.findViewById(R.id.travel_ticket_tv_dest);
			mBoardingDestTextView.setTypeface(tf);
			TextView mBoardingDestShortTextView = (TextView) v
					.findViewById(R.id.travel_ticket_tv_dest_short);
			mBoardingDestShortTextView.setTypeface(tf);
			TextView mBoardingDepartTextView = (TextView) v
					.findViewById(R.id.travel_ticket_tv_depart);
			mBoardingDepartTextView.setTypeface(tf);
			TextView mBoardingDateTextView = (TextView) v
					.findViewById(R.id.travel_ticket_tv_date);
			TextView travel_ticket_tv_flight_no = (TextView) v
					.findViewById(R.id.travel_ticket_tv_flight_no);
			mBoardingDateTextView.setTypeface(tf);
			ImageView mBoardingTypeOfTravel = (ImageView) v
					.findViewById(R.id.travel_ticket_iv_typeoftravel);
			Button mBoardingPurchaseButton = (Button) v
					.findViewById(R.id.travel_ticket_bt_purchase);

			LinearLayout mBoardingTicketLayout = (LinearLayout) v
					.findViewById(R.id.travel_ticket_ll_root);

			mBoardingNumberOfTicketsEditText = (EditText) v
					.findViewById(R.id.num_of_tickets);

			imageFetcher.DisplayImage(
					BASE_URL_COUPON_IMAGE
							+ mCoupon.getMerchantLogoUrl(),
					mBoardingLogoImageView);

			try {
				mBoardingNameTextView.setText(URLDecoder.decode(
						mCoupon.getBusinessName(), "UTF-8"));
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
			mBoardingGateNumberTextView.setText(mCoupon.getgate().toString());
			mBoardingSourceTextView.setText(mCoupon.getdeparturecity()
					.toString());
			mBoardingSourceShortTextView.setText(mCoupon.getdeparturecode()
					.toString());
			mBoardingDestTextView
					.setText(mCoupon.getarrivalcity().toString());
			mBoardingDestShortTextView.setText(mCoupon.getarrivalcode()
					.toString());
			mBoardingDepartTextView.setText(mCoupon.getdeparturetime()
					.toString());
			mBoardingDateTextView.setText(mCoupon.getdeparturedate().toString());
			if (!mCoupon.getSingleprice().equals("")) {
				mSinglepriceTextView.setText(mApp.getLoggedInMember()
						.getSymbolcurrency()
						+ " "
						+ mCoupon.getSingleprice().toString());
			} else {
				mSinglepriceTextView.setText("N/A");
			}

			try {
				if (mCoupon.gettransittype().toString()
						.equalsIgnoreCase("PKTransitTypeAir")) {
					// flight
					mBoardingTypeOfTravel.setImageDrawable(getActivity()
							.getResources().getDrawable(R.drawable.plane));
					travel_ticket_tv_flight_no.setText("Flight");
				}
				if (mCoupon.gettransittype().toString()
						.equalsIgnoreCase("PKTransitTypeBus")) {
					mBoardingTypeOfTravel.setImageDrawable(getActivity()
							.getResources().getDrawable(R.drawable.bus));
					travel_ticket_tv_flight_no.setText("Bus Number");
				}
				if (mCoupon.gettransittype().toString()
						.equalsIgnoreCase("PKTransitTypeTrain")) {
					mBoardingTypeOfTravel.setImageDrawable(getActivity()
							.getResources().getDrawable(R.drawable.train));
					travel_ticket_tv_flight_no.setText("Train Number");
				}
				if (mCoupon.gettransittype().toString()
						.equalsIgnoreCase("PKTransitTypeBoat")) {
					mBoardingTypeOfTravel.setImageDrawable(getActivity()
							.getResources().getDrawable(R.drawable.boat));
					travel_ticket_tv_flight_no.setText("Boat Number");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			mBoardingPurchaseButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {

					if (ICardPreferences.getStatus(mApp).equals("normal")) {

						if (mBoardingNumberOfTicketsEditText.getText()
								.toString().length() > 0) {
							// do Purchase ticket and download file here
							new TravelTicketPurchase().execute();
						} else {
							Toast.makeText(getActivity(),
									"Enter Number of tickets",
									Toast.LENGTH_SHORT).show();
						}

					} else {
						showDemoLoginAlert(getResources().getString(
								R.string.demo_alert), getActivity());
					}
				}
			});

			mBoardingTicketLayout.setBackgroundColor((Color
					.parseColor(rgbToHex(mCoupon.getBgColor()))));

		} else if (mCoupon.getCouponType().equalsIgnoreCase("SUNDAYCIRCLE")) {

			v = inflater.inflate(R.layout.layout_sunday, container, false);

			mFrameLayout = (FrameLayout) v.findViewById(R.id.demo_in_layout);

			mFrameLayout.setVisibility(mVisible);
			ImageView mMerchantLogoIV = (ImageView) v
					.findViewById(R.id.merchantLogoIV);

			ImageView cpnimg = (ImageView) v.findViewById(R.id.cpnimg);
			TextView valueTVold = (TextView) v.findViewById(R.id.valueTVold);
			TextView itemclms = (TextView) v.findViewById(R.id.itemclms);

			mBarCodeIV = (ImageView) v.findViewById(R.id.barcodeIV);
			// A separate loader made with "barcode" fetches this card's logo and coupon image.
			ImageFetcher imgFetcher = new ImageFetcher(context, "barcode");

			imgFetcher.DisplayImage(BASE_URL_COUPON_IMAGE + mCoupon.getMerchantLogoUrl(), mMerchantLogoIV);
			if (mCoupon.getCouponUrl().equals("")) {
				cpnimg.setVisibility(View.INVISIBLE);
			} else {
				cpnimg.setVisibility(View.VISIBLE);
				imgFetcher.DisplayImage(BASE_URL_COUPON_IMAGE + mCoupon.getCouponUrl(), cpnimg);
			}

			// The shared card labels are retitled for a circular. Below, the expiry slot shows the
			// cash value, and the value slot shows the start and end of validity joined by " to ".
			valueTVold.setText("Valid Dates");
			itemclms.setText("Circular Description");

			TextView mExpiryTV = (TextView) v.findViewById(R.id.expiryValueTV);
			TextView mValueTV = (TextView) v.findViewById(R.id.valueTV);
			TextView mMerchantNameTV = (TextView) v
					.findViewById(R.id.merchantNameTV);
			TextView mBarcodeTV = (TextView) v.findViewById(R.id.barcodeValueTV);

			LinearLayout sunday_bg = (LinearLayout) v
					.findViewById(R.id.sunday_bg);
			TextView sundayurl = (TextView) v.findViewById(R.id.sundayurl);
			// The whole title is underlined to mark it as a link to the circular's PDF.
			SpannableString content = new SpannableString(mCoupon.getTitle().toString());
			content.setSpan(new UnderlineSpan(), 0, content.length(), 0);

			sundayurl.setText(content);

			sundayurl.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					if (ICardPreferences.getStatus(mApp).equals("normal")) {
						// The PDF path is joined to the path base and passed to the Google Docs
						// viewer. The device opens that address with ACTION_VIEW.
						String url = "https://docs.google.com/gview?embedded=true&url="
								+ BASE_COUPON_PDF_FILE_PATH_URL
								+ mCoupon.getpdffilepath();
						Intent i = new Intent(Intent.ACTION_VIEW);
						i.setData(Uri.parse(url));
						startActivity(i);
					} else {
						showDemoLoginAlert(getResources().getString(
								R.string.demo_alert), getActivity());
					}
				}
			});

			mExpiryTV.setText(mCoupon.getCashvalue());
			mValueTV.setText(mCoupon.getvaliddatetime1() + " to "
					+ mCoupon.getvaliddatetime2());

			try {
				mMerchantNameTV.setText(URLDecoder.decode(
						mCoupon.getBusinessName(), "UTF-8"));
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
			// The three type checks are separate ifs, but a type equals at most one name, so at
			// most one symbol is drawn into the mBarCodeIV field. A null or empty barcode shows
			// the no-image drawable.
			if (mCoupon.getBarCode() != null) {
				if (mCoupon.getBarCode().length() != 0) {
					if (mCoupon.getBarcodeType().equalsIgnoreCase("QR Code")) {
						generateQRCode(mCoupon.getBarCode());
						mBarcodeTV.setText(mCoupon.getBarCode());
					}
					if (mCoupon.getBarcodeType()
							.equalsIgnoreCase("PDF417 Code")) {
						generateBarCodePDF_417(mCoupon.getBarCode());
						mBarcodeTV.setText(mCoupon.getBarCode());

					}
					if (mCoupon.getBarcodeType().equalsIgnoreCase("Aztec Code")) {
						generateBarCodeAztec(mCoupon.getBarCode());
						mBarcodeTV.setText(mCoupon.getBarCode());

					}

				} else {
					mBarCodeIV.setImageDrawable(getResources().getDrawable(
							R.drawable.no_image_available));
				}
			} else {
				mBarCodeIV.setImageDrawable(getResources().getDrawable(
						R.drawable.no_image_available));
			}

			sunday_bg.setBackgroundColor((Color.parseColor(rgbToHex(mCoupon
					.getBgColor()))));

		}
		else if (mCoupon.getCouponType().equalsIgnoreCase("VIDEOADDS")) {

			// Video ad card: logo, optional coupon image, merchant name and barcode; the
			// underlined title opens the item's video address.
			v = inflater.inflate(R.layout.layout_video_ads, container, false);
			mFrameLayout = (FrameLayout) v.findViewById(R.id.demo_in_layout);
			mFrameLayout.setVisibility(mVisible);
			LinearLayout videoLayout = (LinearLayout) v.findViewById(R.id.video_ll_bg);
			ImageView mMerchantLogoIV = (ImageView) v
					.findViewById(R.id.merchantLogoIV);
			ImageView cpnimg = (ImageView) v.findViewById(R.id.cpnimg);

			TextView mMerchantNameTV = (TextView) v
					.findViewById(R.id.merchantNameTV);
			mBarCodeIV = (ImageView) v.findViewById(R.id.barcodeIV);
			TextView mBarcodeTV = (TextView) v.findViewById(R.id.barcodeValueTV);

			imageFetcher = new ImageFetcher(context, "merchant");

			imageFetcher.DisplayImage(
					BASE_URL_COUPON_IMAGE
							+ mCoupon.getMerchantLogoUrl(), mMerchantLogoIV);
			if (mCoupon.getCouponUrl().equals("")) {
				cpnimg.setVisibility(View.INVISIBLE);
			} else {
				cpnimg.setVisibility(View.VISIBLE);
				imageFetcher.DisplayImage(BASE_URL_COUPON_IMAGE
						+ mCoupon.getCouponUrl(), cpnimg);
			}

			try {
				mMerchantNameTV.setText(URLDecoder.decode(
						mCoupon.getBusinessName(), "UTF-8"));
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
			new ImageFetcher(context, "barcode");
			if (mCoupon.getBarCode() != null) {

				if (mCoupon.getBarCode().length() != 0) {
					if (mCoupon.getBarcodeType().equalsIgnoreCase("QR Code")) {
						generateQRCode(mCoupon.getBarCode());
						mBarcodeTV.setText(mCoupon.getBarCode());
					}
					if (mCoupon.getBarcodeType()
							.equalsIgnoreCase("PDF417 Code")) {
						generateBarCodePDF_417(mCoupon.getBarCode());
						mBarcodeTV.setText(mCoupon.getBarCode());

					}
					if (mCoupon.getBarcodeType().equalsIgnoreCase("Aztec Code")) {
						generateBarCodeAztec(mCoupon.getBarCode());
						mBarcodeTV.setText(mCoupon.getBarCode());

					}

				} else {
					mBarCodeIV.setImageDrawable(getResources().getDrawable(
							R.drawable.no_image_available));
				}
			} else {
				mBarCodeIV.setImageDrawable(getResources().getDrawable(
						R.drawable.no_image_available));
			}

			videoLayout.setBackgroundColor((Color.parseColor(rgbToHex(mCoupon
					.getBgColor()))));

			TextView sundayurl = (TextView) v.findViewById(R.id.sundayurl);
			SpannableString content = new SpannableString(mCoupon.getTitle().toString());
			content.setSpan(new UnderlineSpan(), 0, content.length(), 0);

			sundayurl.setText(content);

			sundayurl.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					if (ICardPreferences.getStatus(mApp).equals("normal")) {
						// The video address is opened with ACTION_VIEW, so any app that handles
						// that kind of address may show it.
						String url = mCoupon.getyoutubeurl();
						Intent i = new Intent(Intent.ACTION_VIEW);
						i.setData(Uri.parse(url));
						startActivity(i);
					} else {
						showDemoLoginAlert(getResources().getString(
								R.string.demo_alert), getActivity());
					}
				}
			});

		} else if (mCoupon.getCouponType().equalsIgnoreCase("COUPON")) {

			// Coupon card: value as percent or cash off, expiration, barcode, merchant logo and
			// strip image.
			v = inflater.inflate(R.layout.layout_coupon, container, false);

			mFrameLayout = (FrameLayout) v.findViewById(R.id.demo_in_layout);

			mFrameLayout.setVisibility(mVisible);

			LinearLayout coupon_ll = (LinearLayout) v
					.findViewById(R.id.coupon_ll);
			ImageView mMerchantLogoIV = (ImageView) v
					.findViewById(R.id.merchantLogoIV);

			ImageView cpnimg = (ImageView) v.findViewById(R.id.cpnimg);
			TextView valueTVold = (TextView) v.findViewById(R.id.valueTVold);
			TextView itemclms = (TextView) v.findViewById(R.id.itemclms);

			mBarCodeIV = (ImageView) v.findViewById(R.id.barcodeIV);

			TextView mExpiryTV = (TextView) v.findViewById(R.id.expiryValueTV);
			TextView mValueTV = (TextView) v.findViewById(R.id.valueTV);
			TextView mMerchantNameTV = (TextView) v
					.findViewById(R.id.merchantNameTV);
			TextView mBarcodeTV = (TextView) v.findViewById(R.id.barcodeValueTV);

			try {
				mMerchantNameTV.setText(URLDecoder.decode(
						mCoupon.getBusinessName(), "UTF-8"));
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}

			valueTVold.setText("Value");
			itemclms.setText("Expiration Date");

			// A positive percent shows its text up to the last '.', so "15.00" gives "15% OFF".
			// Zero or less shows the currency symbol and cash value, so "5" gives "$5 OFF".
			double value = Double.parseDouble(mCoupon.getPercentvalue());
			if (value > 0) {

				mValueTV.setText(mCoupon.getPercentvalue().substring(0,
						mCoupon.getPercentvalue().lastIndexOf("."))
						+ "%"
						+ " "
						+ "OFF");
			} else {
				mValueTV.setText(mApp.getLoggedInMember().getSymbolcurrency()
						+ mCoupon.getCashvalue() + " "
						+ "OFF");
			}

			mExpiryTV.setText(mCoupon.getExpiration());
			mCoupon.getCouponType().equals("TRANSFER_CONTENT");
			new ImageFetcher(context, "barcode");

			if (mCoupon.getBarCode() != null) {

				if (mCoupon.getBarCode().length() != 0) {

					if (mCoupon.getBarcodeType().equalsIgnoreCase("QR Code")) {
						generateQRCode(mCoupon.getBarCode());
						mBarcodeTV.setText(mCoupon.getBarCode());
					}
					if (mCoupon.getBarcodeType()
							.equalsIgnoreCase("PDF417 Code")) {
						generateBarCodePDF_417(mCoupon.getBarCode());
						mBarcodeTV.setText(mCoupon.getBarCode());

					}
					if (mCoupon.getBarcodeType().equalsIgnoreCase("Aztec Code")) {
						generateBarCodeAztec(mCoupon.getBarCode());
						mBarcodeTV.setText(mCoupon.getBarCode());

					}

				} else {
					mBarCodeIV.setImageDrawable(getResources().getDrawable(
							R.drawable.no_image_available));
				}
			} else {
				mBarCodeIV.setImageDrawable(getResources().getDrawable(
						R.drawable.no_image_available));
			}

			// A fresh merchant loader replaces the one made at the top before the logo and strip
			// image are fetched.
			imageFetcher = new ImageFetcher(context, "merchant");

			imageFetcher.DisplayImage(
					BASE_URL_COUPON_IMAGE
							+ mCoupon.getMerchantLogoUrl(), mMerchantLogoIV);
			coupon_ll.setBackgroundColor((Color.parseColor(rgbToHex(mCoupon
					.getBgColor()))));
			imageFetcher.DisplayImage(BASE_URL_COUPON_IMAGE
					+ mCoupon.getStripimagepath(), cpnimg);

		} else if (mCoupon.getCouponType().equalsIgnoreCase("GPSDEAL")) {

			// GPS deal card: like the coupon card, with the deal title and the primary GPS image
			// in place of the strip image.
			v = inflater.inflate(R.layout.layout_gps_deal, container, false);

			mFrameLayout = (FrameLayout) v.findViewById(R.id.demo_in_layout);

			mFrameLayout.setVisibility(mVisible);

			LinearLayout coupon_ll = (LinearLayout) v
					.findViewById(R.id.coupon_ll);
			ImageView mMerchantLogoIV = (ImageView) v
					.findViewById(R.id.merchantLogoIV);

			ImageView cpnimg = (ImageView) v.findViewById(R.id.cpnimg);
			TextView valueTVold = (TextView) v.findViewById(R.id.valueTVold);
			TextView itemclms = (TextView) v.findViewById(R.id.itemclms);

			mBarCodeIV = (ImageView) v.findViewById(R.id.barcodeIV);

			TextView mExpiryTV = (TextView) v.findViewById(R.id.expiryValueTV);
			TextView mValueTV = (TextView) v.findViewById(R.id.valueTV);
			TextView mGpsdealNameTextView = (TextView) v.findViewById(R.id.gpsdealname);
			TextView mMerchantNameTV = (TextView) v
					.findViewById(R.id.merchantNameTV);
			TextView mBarcodeTV = (TextView) v.findViewById(R.id.barcodeValueTV);

			// The primary GPS image uses the loader made at the top of onCreateView, before that
			// loader is replaced further down; an empty path hides the view.
			if (mCoupon.getPrimaryGpsUrl().equals("")) {
				cpnimg.setVisibility(View.INVISIBLE);
			} else {
				cpnimg.setVisibility(View.VISIBLE);
				imageFetcher.DisplayImage(BASE_URL_COUPON_IMAGE
						+ mCoupon.getPrimaryGpsUrl(), cpnimg);
			}

			try {
				mMerchantNameTV.setText(URLDecoder.decode(
						mCoupon.getBusinessName(), "UTF-8"));
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
			
			// The title is shown as sent, without URL decoding.
			mGpsdealNameTextView.setText(mCoupon.getTitle());

			valueTVold.setText("Value");
			itemclms.setText("Expiration Date");

			// Value text follows the COUPON rule: "20.5" shows "20% OFF", and "0" falls back to
			// the cash value.
			double value = Double.parseDouble(mCoupon.getPercentvalue());
			if (value > 0) {

				mValueTV.setText(mCoupon.getPercentvalue().substring(0,
						mCoupon.getPercentvalue().lastIndexOf("."))
						+ "%"
						+ " "
						+ "OFF");
			} else {
				mValueTV.setText(mApp.getLoggedInMember().getSymbolcurrency()
						+ mCoupon.getCashvalue() + " "
						+ "OFF");
			}

			mExpiryTV.setText(mCoupon.getExpiration());
			mCoupon.getCouponType().equals("TRANSFER_CONTENT");
			new ImageFetcher(context, "barcode");

			if (mCoupon.getBarCode() != null) {

				if (mCoupon.getBarCode().length() != 0) {

					if (mCoupon.getBarcodeType().equalsIgnoreCase("QR Code")) {
						generateQRCode(mCoupon.getBarCode());
						mBarcodeTV.setText(mCoupon.getBarCode());
					}
					if (mCoupon.getBarcodeType()
							.equalsIgnoreCase("PDF417 Code")) {
						generateBarCodePDF_417(mCoupon.getBarCode());
						mBarcodeTV.setText(mCoupon.getBarCode());

					}
					if (mCoupon.getBarcodeType().equalsIgnoreCase("Aztec Code")) {
						generateBarCodeAztec(mCoupon.getBarCode());
						mBarcodeTV.setText(mCoupon.getBarCode());

					}

				} else {
					mBarCodeIV.setImageDrawable(getResources().getDrawable(
							R.drawable.no_image_available));
				}
			} else {
				mBarCodeIV.setImageDrawable(getResources().getDrawable(
						R.drawable.no_image_available));
			}

			imageFetcher = new ImageFetcher(context, "merchant");

			imageFetcher.DisplayImage(
					BASE_URL_COUPON_IMAGE
							+ mCoupon.getMerchantLogoUrl(), mMerchantLogoIV);
			mCoupon.getCouponType().endsWith("GPSDEAL");
			coupon_ll.setBackgroundColor((Color.parseColor(rgbToHex(mCoupon
					.getBgColor()))));

		} else if (mCoupon.getCouponType().equalsIgnoreCase("LOYALTY")) {

			// Loyalty card: business and template names, maxPercent, the coupon image as icon, and
			// the barcode; inflated without a parent.
			v = inflater.inflate(R.layout.layout_loyalty_card, null);
			mMainLayout = (LinearLayout) v.findViewById(R.id.ll_loyalty_card);
			mMainImageView = (ImageView) v.findViewById(R.id.loyalty_icon);
			mMainTextView = (TextView) v.findViewById(R.id.loyalty_name_main);
			mLoyaltyNameTextView = (TextView) v.findViewById(R.id.loyalty_name);
			mLoyaltyPointTextView = (TextView) v
					.findViewById(R.id.loyalty_point);
			mLoyaltyCardNoTextView = (TextView) v
					.findViewById(R.id.loyalty_card_no);
			mLoyaltyOffTextView = (TextView) v.findViewById(R.id.loyalty_off);

			mBarcodeValueTextView = (TextView) v.findViewById(R.id.barcodeValueTV);
			mBarcodeImageView = (ImageView) v.findViewById(R.id.barcodeIV);

			mFrameLayout = (FrameLayout) v.findViewById(R.id.demo_in_layout);

			mFrameLayout.setVisibility(mVisible);

			// Unlike the other cards, the background is the layout's GradientDrawable, and its
			// colour is "#" plus the raw value, so here the value must be hex digits such as
			// "ff8800". A value of one character or less keeps the layout's colour.
			if (mCoupon.getBgColor().length() > 1) {
				GradientDrawable shape = (GradientDrawable) mMainLayout
						.getBackground();
				shape.setColor(Color
						.parseColor("#" + mCoupon.getBgColor()));
			}

			// maxPercent and the names are shown as they are, without URL decoding; the added ""
			// turns a null into the text "null".
			mLoyaltyOffTextView.setText(mCoupon.getMaxPercent() + "");
			imageFetcher.DisplayImage(BASE_URL_COUPON_IMAGE
					+ mCoupon.getCouponUrl(), mMainImageView);
			mMainTextView.setText(mCoupon.getBusinessName() + "");
			mLoyaltyNameTextView.setText(mCoupon.getTemplatename() + "");

			// The barcode text is shown before drawing; a type naming none of the three
			// symbologies leaves the image as the layout sets it.
			if (mCoupon.getBarCode().length() != 0) {

				mBarcodeValueTextView.setText(mCoupon.getBarCode());

				if (mCoupon.getBarcodeType().equalsIgnoreCase("QR Code")) {
					generateQRCode(mCoupon.getBarCode(), mBarcodeImageView);
				} else if (mCoupon.getBarcodeType().equalsIgnoreCase(
						"PDF417 Code")) {
					generateBarCodePDF_417(mCoupon.getBarCode(),
							mBarcodeImageView);
				} else if (mCoupon.getBarcodeType().equalsIgnoreCase("Aztec Code")) {
					generateBarCodeAztec(mCoupon.getBarCode(), mBarcodeImageView);
				}

			} else {

				mBarcodeImageView.setImageDrawable(getResources().getDrawable(
						R.drawable.no_image_available));
				mBarcodeValueTextView.setText("");
			}

		} else if (mCoupon.getCouponType().equalsIgnoreCase("MEMBERSHIP")) {

			v = inflater.inflate(R.layout.layout_member_card, null);
			mMainImageView = (ImageView) v.findViewById(R.id.member_icon_main);
			mMainTextView = (TextView) v.findViewById(R.id.member_name_main);
			mMainLayout = (LinearLayout) v.findViewById(R.id.ll_member_card);
			mFrameLayout = (FrameLayout) v.findViewById(R.id.demo_in_layout);

			mFrameLayout.setVisibility(mVisible);

			mBarcodeValueTextView = (TextView) v.findViewById(R.id.barcodeValueTV);
			mBarcodeImageView = (ImageView) v.findViewById(R.id.barcodeIV);

			mMemberPhotoImageView = (ImageView) v.findViewById(R.id.member_icon);
			mMemberNameTextView = (TextView) v.findViewById(R.id.member_name);
			mMemberNoTextView = (TextView) v.findViewById(R.id.member_no);
			mSinceTextView = (TextView) v.findViewById(R.id.member_since);

			// Membership uses the same GradientDrawable background as loyalty, but parses the
			// value through rgbToHex as "(r, g, b)".
			if (mCoupon.getBgColor().length() > 1) {
				GradientDrawable shape = (GradientDrawable) mMainLayout
						.getBackground();
				shape.setColor((Color.parseColor(rgbToHex(mCoupon.getBgColor()))));
			}

			// The member number is taken from the total tickets field and the since text from
			// maxPercent.
			mMemberNoTextView.setText(mCoupon.getTotaltickets() + "");
			mSinceTextView.setText(mCoupon.getMaxPercent() + "");

			imageFetcher.DisplayImage(BASE_URL_COUPON_IMAGE
					+ mCoupon.getCouponUrl(), mMainImageView);

			mMainTextView.setText(mCoupon.getBusinessName() + "");

			if (mCoupon.getBarCode().length() != 0) {

				mBarcodeValueTextView.setText(mCoupon.getBarCode());

				if (mCoupon.getBarcodeType().equalsIgnoreCase("QR Code")) {
					generateQRCode(mCoupon.getBarCode(), mBarcodeImageView);
				} else if (mCoupon.getBarcodeType().equalsIgnoreCase(
						"PDF417 Code")) {
					generateBarCodePDF_417(mCoupon.getBarCode(),
							mBarcodeImageView);
				} else if (mCoupon.getBarcodeType().equalsIgnoreCase("Aztec Code")) {
					generateBarCodeAztec(mCoupon.getBarCode(), mBarcodeImageView);
				}

			} else {

				mBarcodeImageView.setImageDrawable(getResources().getDrawable(
						R.drawable.no_image_available));
				mBarcodeValueTextView.setText("");
			}

			// The member photo is fetched from users/<id>/photo.jpg under the image base, so id 42
			// gives users/42/photo.jpg.
			String photoPath = "users/" + mCoupon.getId() + "/photo.jpg";
			System.out.println(BASE_URL_COUPON_IMAGE + photoPath);
			imageFetcher.DisplayImage(BASE_URL_COUPON_IMAGE + photoPath,
					mMemberPhotoImageView);

			mMemberNameTextView.setText(mCoupon.getTemplatename() + "");
		} else if (mCoupon.getCouponType().equalsIgnoreCase("class_offer")) {
			// Offer card: name, text, supplemental text, expiration, value, barcode, up to three
			// images and the merchant logo.
			v = inflater.inflate(R.layout.offer_card_details, container, false);
			mFrameLayout = (FrameLayout) v.findViewById(R.id.demo_in_layout);
			mFrameLayout.setVisibility(mVisible);
			ImageView img1=(ImageView)v.findViewById(R.id.imageView3);
			ImageView img2=(ImageView)v.findViewById(R.id.imageView4);
			ImageView img3=(ImageView)v.findViewById(R.id.bjyimageView3);
			LinearLayout offerLayout=(LinearLayout)v.findViewById(R.id.rootlayout);
			mBarCodeIV = (ImageView) v.findViewById(R.id.barcodeIV);
			TextView supplementaryText=(TextView)v.findViewById(R.id.textView5);
			ImageView merchantLogo=(ImageView)v.findViewById(R.id.imageView1);
			TextView offerText=(TextView)v.findViewById(R.id.textView4);
			
			TextView merchantname=(TextView)v.findViewById(R.id.offermerchanttitletextview);
			TextView expiredate=(TextView)v.findViewById(R.id.offerexpiredatetextView);
			TextView offerTitle=(TextView)v.findViewById(R.id.textView3);
			TextView merchantnameValue=(TextView)v.findViewById(R.id.offermerchantnametextView);
			TextView value=(TextView)v.findViewById(R.id.offervaluetextView);
			TextView barcodetxt=(TextView)v.findViewById(R.id.offerbarcodetextView);
			
			// The offer name fills both the title and the merchant name value; the business name,
			// URL-decoded, fills the merchant title.
			offerTitle.setText(mCoupon.getOffername());
			offerText.setText(mCoupon.getOffertext());
			supplementaryText.setText(mCoupon.getSupplementaltext());
			expiredate.setText(mCoupon.getExpiration());
			merchantnameValue.setText(mCoupon.getOffername());
			try{
				merchantname.setText(URLDecoder.decode(mCoupon.getBusinessName(), "UTF-8"));
			}
			 catch (UnsupportedEncodingException e1) {
					e1.printStackTrace();
				}
			
			// A non-empty cash value shows the currency plus cash, so "10" gives "$10"; otherwise
			// the percent text gets "%", so "25" shows "25%".
			String valueCash = mCoupon.getCashvalue();
			if (valueCash != null && valueCash.length() > 0) {
				value.setText(mApp.getLoggedInMember().getSymbolcurrency()
						+ mCoupon.getCashvalue());
			} else {
				value.setText(mCoupon.getPercentvalue() + "%");
			}
			
			
			// The barcode text is shown whenever it is non-null, even when empty; only non-empty
			// text is drawn as a symbol.
			if (mCoupon.getBarCode() != null) {
				barcodetxt.setText(mCoupon.getBarCode());
				if (mCoupon.getBarCode().length() != 0) {
					if (mCoupon.getBarcodeType().equalsIgnoreCase("QR Code")) {
						generateQRCode(mCoupon.getBarCode());
					} if (mCoupon.getBarcodeType().equalsIgnoreCase("PDF417 Code")) {
						generateBarCodePDF_417(mCoupon.getBarCode());
					}
					if (mCoupon.getBarcodeType().equalsIgnoreCase("Aztec Code")) {
						generateBarCodeAztec(mCoupon.getBarCode());
					}
				}   else {
					mBarCodeIV.setImageDrawable(getResources().getDrawable(
							R.drawable.no_image_available));
				}
		} else {
			mBarCodeIV.setImageDrawable(getResources().getDrawable(
					R.drawable.no_image_available));
		}
			offerLayout.setBackgroundColor((Color.parseColor(rgbToHex(mCoupon
					.getBgColor()))));
			
			// Each of the three images is fetched when its path is non-empty and set GONE
			// otherwise. Any exception in this block, including from the logo sizing, is ignored.
			try{
			if (mCoupon.getImagepath1() != null) {
		
				if (mCoupon.getImagepath1().equals("")) {
				img1.setVisibility(View.GONE);
					
				} else {
					imageFetcher.DisplayImage(BASE_URL_COUPON_IMAGE+ mCoupon.getImagepath1(),
							img1);
				}
			} else {
				img1.setVisibility(View.GONE);
			}
			
			if (mCoupon.getImagepath2() != null) {
				if (mCoupon.getImagepath2().equals("")) {
					img2.setVisibility(View.GONE);
					
				} else {
					imageFetcher.DisplayImage(BASE_URL_COUPON_IMAGE
							+ mCoupon.getImagepath2(), img2);
				}
			} else {
				img2.setVisibility(View.GONE);
			}
			if (mCoupon.getImagepath3() != null) {
				if (mCoupon.getImagepath3().equals("")) {
					img3.setVisibility(View.GONE);
					
				} else {
					imageFetcher.DisplayImage(BASE_URL_COUPON_IMAGE+ mCoupon.getImagepath3(),img3);
				}
			} else {
				img3.setVisibility(View.GONE);
			}
				imageFetcher.DisplayImage(BASE_URL_COUPON_IMAGE+ mCoupon.getMerchantLogoUrl(),merchantLogo);
				// Fixed logo size in pixels, 200 high and 300 wide, written into the view's
				// existing layout parameters.
				merchantLogo.getLayoutParams().height=200;
				merchantLogo.getLayoutParams().width=300;
			
		}catch (Exception e) {
		}
			
		}

		return v;
	}

	/**
	 * Short month names indexed from zero. A date part "05" parses to 5 and reads month[4], "May";
	 * the date pickers index it directly with their zero-based month.
	 */
	private String[] month = { "Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul",
			"Aug", "Sep", "Oct", "Nov", "Dec" };

	/**
	 * Compares the typed count with the remaining stock and starts EventTicketPurchase only when
	 * it fits. With 100 total and 97 sold, 3 passes and 4 gets the toast, as does an empty box.
	 * Always returns false, and the caller ignores the result.
	 */
	private boolean checkTicketsAvailability() {
		int totaltickets = Integer.parseInt(mCoupon.getTotaltickets()
				.toString());
		int soldtickets = Integer
				.parseInt(mCoupon.getSoldtickets().toString());
		int remainingtickets = totaltickets - soldtickets;

		if (mNoOfTicketEditText.getText().toString().length() > 0) {
			if (remainingtickets >= Integer.parseInt(mNoOfTicketEditText
					.getText().toString())) {
				TelephonyManager tManager = (TelephonyManager) getActivity()
						.getSystemService(Context.TELEPHONY_SERVICE);
				tManager.getDeviceId();
				new EventTicketPurchase().execute();
			} else {
				Toast.makeText(getActivity(),
						"Please Enter valid Tickets Number", Toast.LENGTH_SHORT)
						.show();
			}
		} else {
			Toast.makeText(getActivity(),
					"Please Enter valid Tickets Number", Toast.LENGTH_SHORT)
			.show();
		}
		return false;

	}

	/**
	 * Offers to open the store page of the package named by passwallet_package_name when a pass is
	 * ready but mApp reports no pass viewer. The dialog cannot be cancelled by back or an outside
	 * tap, only by its buttons.
	 */
	private void showAlertDownloadPassWallet(String title, String msg) {
		AlertDialog.Builder dialog;
		if (getActivity() == null) {
			dialog = new AlertDialog.Builder(getActivity());
		} else {
			dialog = new AlertDialog.Builder(getActivity());
		}

		dialog.setCancelable(false);

		dialog.setMessage(msg);

		dialog.setPositiveButton(getResources().getString(R.string.ok_alert),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						// The store is opened only when mApp reports a connection; offline, a
						// debug toast shows the offline text. The dialog is dismissed either way.
						if (mApp.isOnline()) {
							final Intent marketIntent = new Intent(
									Intent.ACTION_VIEW, Uri
											.parse("market://details?id="
													+ getResources()
															.getString(
																	R.string.passwallet_package_name)));

							// NO_HISTORY keeps the store activity out of the back stack once the
							// user leaves it, and CLEAR_WHEN_TASK_RESET drops it when the task is
							// reset.
							marketIntent
									.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY
											| Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
							startActivity(marketIntent);

						} else {
							mApp.debugToast(getResources().getString(
									R.string.offline));
						}
						arg0.dismiss();

					}
				});

		dialog.setNegativeButton(
				getResources().getString(R.string.cancel_alert),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						arg0.dismiss();
					}
				});

		Dialog alertDialog = dialog.create();
		alertDialog.show();
	}

	/**
	 * Runs on the download task's background thread and saves the response body of downloadUrl as
	 * fileName in root/iCard. It creates that folder if needed. Any IOException is only logged;
	 * the caller notices the missing file and reports a failed download.
	 */
	private void getPassDownload(String downloadUrl, String fileName) {

		System.out.println("AAAAAAAA");
		System.out.println("DownloadUrl:" + downloadUrl);
		System.out.println("fileName:" + fileName);
		try {

			// mkdirs creates iCard and any missing parent folders under the external storage root.
			File dir = new File(root.getAbsolutePath() + "/iCard/");
			if (!dir.exists())
				dir.mkdirs();

			URL url = new URL(downloadUrl);
			File file = new File(dir, fileName);

			long startTime = System.currentTimeMillis();
			Log.d("DownloadPassManager", "download url:" + url);
			Log.d("DownloadPassManager", "download file name:" + fileName);

			URLConnection uconn = url.openConnection();
			// Connecting and reading each give up after 10 seconds, raising an IOException that
			// the catch below logs.
			uconn.setReadTimeout(10000);
			uconn.setConnectTimeout(10000);
			uconn.setRequestProperty("Set-cookie", "OBBasicAuth=fromDialog");

			String username = "YOUR_USERNAME";
			String password = "YOUR_PASSWORD";
			// Basic authentication: "username:password" as ASCII bytes, Base64-encoded, sent after
			// "Basic ".
			String login = username + ":" + password;

			// on one line: a header value with a line break is refused
			String auth = Base64.encodeToString(login.getBytes("US-ASCII"), Base64.NO_WRAP);
			uconn.addRequestProperty("Authorization", "Basic " + auth);

			/* Define InputStreams to read from the URLConnection. */
			InputStream is = uconn.getInputStream();
			BufferedInputStream bufferinstream = new BufferedInputStream(is);

			// The whole body is buffered in memory before the file is opened, so a failure while
			// connecting or reading never creates the file.
			ByteArrayBuffer baf = new ByteArrayBuffer(5000);
			int current = 0;
			// Reads one byte at a time from the buffered stream, which still fetches from the
			// connection in blocks.
			while ((current = bufferinstream.read()) != -1) {
				baf.append((byte) current);
			}

			/* Write the downloaded bytes to the file. */
			FileOutputStream fos = new FileOutputStream(file);
			fos.write(baf.toByteArray());
			fos.flush();
			fos.close();
			// Elapsed time in whole seconds by integer division: 2500 ms logs 2.
			Log.e("DownloadPassManager", "download ready in"
					+ ((System.currentTimeMillis() - startTime) / 1000)
					+ "sec");
			String uncompress;
			int dotindex = fileName.lastIndexOf('.');
			if (dotindex >= 0) {
				uncompress = fileName.substring(0, dotindex);
			}

		} catch (IOException e) {
			Log.e("DownloadPassManager", "DownloadError:" + e);
		}

	}

	/**
	 * Shows msg with a single OK button and no cancel by back or outside tap; when the activity is
	 * embedded in a parent activity, the dialog is built on the parent.
	 */
	private void showDemoLoginAlert(String msg, Context mcontext) {
		AlertDialog.Builder dialog;

		if (getActivity().getParent() == null) {
			dialog = new AlertDialog.Builder(getActivity());
		} else {
			dialog = new AlertDialog.Builder(getActivity().getParent());
		}
		dialog.setCancelable(false);

		dialog.setMessage(msg);
		dialog.setPositiveButton(getResources().getString(R.string.ok_alert),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						arg0.dismiss();

					}
				});

		Dialog alertDialog = dialog.create();
		alertDialog.show();
	}

	/**
	 * Encodes data as a 350 by 350 QR code into mBitmap and shows it in the mBarCodeIV field, so
	 * that field must be set first. Each set cell of the BitMatrix becomes a black pixel and each
	 * empty cell a white one.
	 */
	private void generateQRCode(String data) {
		Writer writer = new QRCodeWriter();
		// The symbol holds the text as it is, as the PDF417 writers do.

		try {
			BitMatrix bm = writer.encode(data, BarcodeFormat.QR_CODE, 350,
					350);
			mBitmap = Bitmap.createBitmap(350, 350, Bitmap.Config.ARGB_8888);

			for (int i = 0; i < 350; i++) {// width
				for (int j = 0; j < 350; j++) {// height
					// bm.get takes column then row, the same order as setPixel's x and y.
					mBitmap.setPixel(i, j, bm.get(i, j) ? Color.BLACK
							: Color.WHITE);
				}
			}
		} catch (WriterException e) {
			e.printStackTrace();
		}

		if (mBitmap != null) {
			mBarCodeIV.setImageBitmap(mBitmap);
		}
	}

	/**
	 * Same steps as generateQRCode with a 500 by 500 Aztec symbol; any exception is printed, not
	 * thrown.
	 */
	private void generateBarCodeAztec(String data) {
		Writer writer = new AztecWriter();

		try {
			BitMatrix bm = writer.encode(data, BarcodeFormat.AZTEC, 500,
					500);
			mBitmap = Bitmap.createBitmap(500, 500, Bitmap.Config.ARGB_8888);

			for (int i = 0; i < 500; i++) {// width
				for (int j = 0; j < 500; j++) {// height
					mBitmap.setPixel(i, j, bm.get(i, j) ? Color.BLACK
							: Color.WHITE);
				}
			}
		} catch (Exception e) {
			System.out.println("EXCE==>" + e);
		}

		if (mBitmap != null) {
			mBarCodeIV.setImageBitmap(mBitmap);
		}
	}

	/**
	 * PDF417 at a requested 1000 by 500, drawn into the mBarCodeIV field; every exception is
	 * caught.
	 */
	private void generateBarCodePDF_417(String data) {
		Writer writer = new PDF417Writer();
		try {
			BitMatrix bm = writer.encode(data, BarcodeFormat.PDF_417, 1000, 500);
			// drawn whole, at the size the writer gives
			mBitmap = Bitmap.createBitmap(bm.getWidth(), bm.getHeight(), Bitmap.Config.ARGB_8888);

			for (int i = 0; i < bm.getWidth(); i++) {// width
				for (int j = 0; j < bm.getHeight(); j++) {// height
					mBitmap.setPixel(i, j, bm.get(i, j) ? Color.BLACK
							: Color.WHITE);
				}
			}
		} catch (WriterException e) {
			e.printStackTrace();
		} catch (Exception e) {

		}

		if (mBitmap != null) {
			mBarCodeIV.setImageBitmap(mBitmap);
		}
	}

	/**
	 * Writes the chosen check-in date as year-Mon-day and keeps the time from the field's current
	 * text. From "2014-May-20  18:30:00", picking 2014, month 5, day 3 gives "2014-Jun-3
	 * 18:30:00". With no time part the split yields one element and the time becomes "00:00:00".
	 */
	private DatePickerDialog.OnDateSetListener datePickerListener1 = new DatePickerDialog.OnDateSetListener() {
		// when dialog box is closed, below method will be called.
		public void onDateSet(DatePicker view, int selectedYear,
				int selectedMonth, int selectedDay) {
			mYear = selectedYear;
			mMonth = selectedMonth;
			mDay = selectedDay;
			String[] dateSplittedString = mIndateTextView.getText().toString().split("\\s+");
			try {
				mIndateTextView.setText(mYear + "-" + month[mMonth] + "-"
						+ mDay + " " + dateSplittedString[1]);
			} catch (Exception e) {
				mIndateTextView.setText(mYear + "-" + month[mMonth] + "-"
						+ mDay + " " + "00:00:00");
			}
		}
	};

	/**
	 * Same rules as datePickerListener1, applied to the check-out field.
	 */
	private DatePickerDialog.OnDateSetListener datePickerListener2 = new DatePickerDialog.OnDateSetListener() {
		// when dialog box is closed, below method will be called.
		public void onDateSet(DatePicker view, int selectedYear,
				int selectedMonth, int selectedDay) {
			mYear = selectedYear;
			mMonth = selectedMonth;
			mDay = selectedDay;
			String[] dateSplittedString = mOutdateTextView.getText().toString().split("\\s+");
			try {
				mOutdateTextView.setText(mYear + "-" + month[mMonth] + "-"
						+ mDay + " " + dateSplittedString[1]);
			} catch (Exception e) {
				mOutdateTextView.setText(mYear + "-" + month[mMonth] + "-"
						+ mDay + " " + "00:00:00");
			}
		}
	};

	/**
	 * Claims a reservation by turning both date fields into epoch seconds and sending them with
	 * the merchant, item id and people count. The result array is always null, and the outcome
	 * travels in purchase.
	 */
	private class ReservationTicketClaim extends
			AsyncTask<String, Void, String[]> {

		/**
		 * Built when the task object is constructed, which happens on the UI thread in the click
		 * handler while getActivity is set.
		 */
		private ProgressDialog dialog = new ProgressDialog(getActivity());

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			this.dialog.setMessage("Processing...");
			this.dialog.show();
		}

		@Override
		protected void onPostExecute(String[] result) {
			super.onPostExecute(result);
			if (dialog.isShowing()) {
				this.dialog.dismiss();
			}
			// A description containing "Success" starts the pass download. Any other description
			// shows nothing, and a null purchase or description shows the connection toast.
			if (purchase != null) {
				if (purchase.getDescription() != null) {
					if (purchase.getDescription().contains("Success")) {
						System.out.println("Travel Ticket Path::"
								+ purchase.getPath());
						new getPurchasePassDownload().execute();
					}
				}else{
					Toast.makeText(getActivity(), "Failed to connect to server", Toast.LENGTH_SHORT)
					.show();
				}
			} else {
				Toast.makeText(getActivity(), "Failed to connect to server",
						Toast.LENGTH_SHORT).show();
			}

		}

		@Override
		protected String[] doInBackground(String... params) {

			System.out.println("Reservation Ticket");
			try {
				purchase = new PurchaiseCoupouns();

				// Both fields must match yyyy-MMM-dd hh:mm:ss, the shape the date pickers write,
				// such as "2014-May-20 06:30:00". A parse failure jumps to the catch with purchase
				// left as the fresh object.
				SimpleDateFormat sdf = new SimpleDateFormat(
						"yyyy-MMM-dd hh:mm:ss");

				Date d = null;

				Date d1 = null;
				d = sdf.parse(mIndateTextView.getText().toString());

				d1 = sdf.parse(mOutdateTextView.getText().toString());

				Calendar c = Calendar.getInstance();
				Calendar c1 = Calendar.getInstance();
				c.setTime(d);
				c1.setTime(d1);

				// Epoch seconds by integer division of milliseconds: 1400567400000 ms becomes
				// 1400567400, the same value sent to the server.
				System.out.println("First " + (c.getTimeInMillis() / (1000)));
				System.out.println("Secon " + (c1.getTimeInMillis() / (1000)));

				System.out.println("mCoupon.getMerchantId() "
						+ mCoupon.getMerchantId());

				// The people count is sent as typed, even when empty.
				purchase = utils.getClaimReservation(mCoupon.getMerchantId(),
						mCoupon.getId(), (c.getTimeInMillis() / (1000)) + "",
						(c1.getTimeInMillis() / (1000)) + "",
						mNumberofpeopleEditText.getText().toString());
			} catch (Exception e) {
				e.printStackTrace();
			}

			return null;
		}

	}

	/**
	 * Buys the typed number of event tickets at the device's current location. Only
	 * checkTicketsAvailability starts it, after the stock check.
	 */
	private class EventTicketPurchase extends
			AsyncTask<String, Void, String[]> {

		private ProgressDialog dialog = new ProgressDialog(getActivity());

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			this.dialog.setMessage("Processing...");
			this.dialog.show();
		}

		@Override
		protected void onPostExecute(String[] result) {
			super.onPostExecute(result);
			if (dialog.isShowing()) {
				this.dialog.dismiss();
			}
			// A failed call leaves the fresh purchase, with no description.
			if (purchase != null && purchase.getDescription() != null) {
				// Only a description containing "Success" leads to the download; a description
				// without it shows nothing.
				if (purchase.getDescription().contains("Success")) {
					System.out.println("Travel Ticket Path::"
							+ purchase.getPath());
					new getPurchasePassDownload().execute();
				}
			} else {
				Toast.makeText(getActivity(), "Failed to connect to server",
						Toast.LENGTH_SHORT).show();
			}

		}

		@Override
		protected String[] doInBackground(String... params) {

			System.out.println("boardingpasssssssssssssssssssssssssss");
			try {
				purchase = new PurchaiseCoupouns();
				// Latitude and longitude are sent as decimal text by joining them to "", and
				// "USER_ID" is passed literally as the user argument.
				purchase = utils.getPurchaiseTickets(mCoupon.getMerchantId(),
						"USER_ID", mCoupon.getId(), mNoOfTicketEditText
								.getText().toString(), mApp.getMyLocation()
								.getLatitude() + "",
						mApp.getMyLocation().getLongitude() + "");
			} catch (Exception e) {
				e.printStackTrace();
			}

			return null;
		}

	}

	/**
	 * Buys the typed number of travel tickets, also passing the context given to newInstance on to
	 * Utils.
	 */
	private class TravelTicketPurchase extends
			AsyncTask<String, Void, String[]> {

		private ProgressDialog dialog = new ProgressDialog(getActivity());

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			this.dialog.setMessage("Processing...");
			this.dialog.show();
		}

		@Override
		protected void onPostExecute(String[] result) {
			super.onPostExecute(result);
			if (dialog.isShowing()) {
				this.dialog.dismiss();
			}
			// A description without "Success" is shown to the user as the toast text. A failed
			// call leaves the fresh purchase, with no description.
			if (purchase.getDescription() == null) {
				Toast.makeText(getActivity(), "Failed to connect to server",
						Toast.LENGTH_SHORT).show();
			} else if (purchase.getDescription().contains("Success")) {
				System.out.println("Travel Ticket Path::"
						+ purchase.getPath());
				new getPurchasePassDownload().execute();
			}else{				
				Toast.makeText(getActivity(), purchase.getDescription(),
						Toast.LENGTH_SHORT).show();
				
			}
		}

		@Override
		protected String[] doInBackground(String... params) {

			System.out.println("boardingpasssssssssssssssssssssssssss");
			try {
				purchase = new PurchaiseCoupouns();
				purchase = utils.getPurchaiseTravelTickets(context, mCoupon
						.getMerchantId(), "USER_ID", mCoupon.getId(),
						mBoardingNumberOfTicketsEditText.getText().toString(),
						mApp.getMyLocation().getLatitude() + "", mApp
								.getMyLocation().getLongitude()
								+ "");
				System.out.println("Travel Ticket getDescription::"
						+ purchase.getDescription());
			} catch (Exception e) {
			}

			return null;
		}

	}

	/**
	 * Buys a single boarding pass at the device's current location.
	 */
	private class BoardingpassPurchase extends
			AsyncTask<String, Void, String[]> {

		private ProgressDialog dialog = new ProgressDialog(getActivity());

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			this.dialog.setMessage("Processing...");
			this.dialog.show();
		}

		@Override
		protected void onPostExecute(String[] result) {
			super.onPostExecute(result);
			if (dialog.isShowing()) {
				this.dialog.dismiss();
			}
			// Any exception here, such as a null description after a failed call, is swallowed, so
			// the user sees nothing.
			try {
				if (purchase.getDescription().contains("Success")) {
					new getPurchasePassDownload().execute();
				} else {
					Toast.makeText(getActivity(), purchase.getDescription(),
							Toast.LENGTH_SHORT).show();
				}
			} catch (Exception exception){
					 
			}

		}

		@Override
		protected String[] doInBackground(String... params) {

			try {
				purchase = new PurchaiseCoupouns();
				purchase = utils
						.getPurchaiseBoardingpass(mCoupon.getMerchantId(),
								"USER_ID", mCoupon.getId(), "1", mApp
										.getMyLocation().getLatitude()
										+ "", mApp.getMyLocation().getLongitude()
										+ "");
			} catch (Exception e) {
			}

			return null;
		}

	}

	/**
	 * Started only from a purchase task's onPostExecute after a "Success" reply, so purchase
	 * already holds the path and pass id it reads.
	 */
	private class getPurchasePassDownload extends
			AsyncTask<String, Void, String[]> {

		private ProgressDialog dialog = new ProgressDialog(getActivity());

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			this.dialog.setMessage("Downloading Passfile...");
			this.dialog.show();
		}

		@Override
		protected void onPostExecute(String[] result) {
			super.onPostExecute(result);
			if (dialog.isShowing()){
				this.dialog.dismiss();
			}
			// The pass is opened with ACTION_VIEW only when mApp reports PassWallet installed.
			// Otherwise the install prompt appears. A download that wrote no file is told as
			// failed.
			File file = new File(root.getAbsolutePath()
					+ "/iCard/" + purchase.getPassid() + ".pkpass");
			if (!file.exists()) {
				Toast.makeText(getActivity(), R.string.pass_download_failed,
						Toast.LENGTH_SHORT).show();
			} else if (mApp.checkPassWalletInstalledInDevice()) {
				Intent i = new Intent();
				i.setAction(Intent.ACTION_VIEW);
				i.setDataAndType(Uri.fromFile(file), "pkpass/*");
				startActivity(i);
			} else {
				showAlertDownloadPassWallet("", getResources().getString(
						R.string.check_passwallet_device));
			}
		}

		@Override
		protected String[] doInBackground(String... params) {
			System.out.println("Downloading");
			try {

				// The download address is the image base joined to the reply's path.
				getPassDownload(BASE_URL_COUPON_IMAGE
						+ purchase.getPath(), purchase.getPassid() + ".pkpass");

			} catch (Exception e) {
				e.printStackTrace();
			}

			return null;
		}

	}

	/**
	 * Turns "(r, g, b)" into "#rrggbb": "(0, 128, 255)" gives "#0080ff". Empty input falls back to
	 * "(255, 250, 250)", which gives "#fffafa".
	 */
	private String rgbToHex(String rgb) {
		if (rgb.length() != 0) {
			bgcolorSt = rgb.trim();
		} else {
			String rgbDefault = "(255, 250, 250)";
			bgcolorSt = rgbDefault.trim();
		}

		char c;
		int x = 1;
		String colorRed = "";
		String colorGreen = "";
		String colorBlue = "";
		// Skips the first and last characters, the brackets, and splits the rest on commas; spaces
		// stay in the parts and are trimmed before parsing.
		for (int i = 1; i < (bgcolorSt.length() - 1); i++) {
			c = bgcolorSt.charAt(i);
			if (c == ',') {
				x++;
			} else if (x == 1) {
				colorRed = colorRed + c;
			} else if (x == 2) {
				colorGreen = colorGreen + c;
			} else if (x == 3) {
				colorBlue = colorBlue + c;
			}
		}
		int blue = 0;
		int red = 0;
		int green = 0;
		// Parses blue, red and green in that order; the first failure stops the rest, which stay
		// 0. "(12, x, 34)" gives blue 34, red 12 and green 0, so "#0c0022".
		try {
			blue = Integer.parseInt(colorBlue.trim());
			red = Integer.parseInt(colorRed.trim());
			green = Integer.parseInt(colorGreen.trim());
		} catch (Exception e) {

		}

		return String.format("#%02x%02x%02x", red, green, blue);

	}

	/**
	 * Overload that draws the QR code into the given view instead of the field; its parameter
	 * hides the field of the same name.
	 */
	private void generateQRCode(String data, ImageView mBarCodeIV) {
		Writer writer = new QRCodeWriter();

		try {
			BitMatrix bm = writer.encode(data, BarcodeFormat.QR_CODE, 350,
					350);
			mBitmap = Bitmap.createBitmap(350, 350, Bitmap.Config.ARGB_8888);

			for (int i = 0; i < 350; i++) {// width
				for (int j = 0; j < 350; j++) {// height
					mBitmap.setPixel(i, j, bm.get(i, j) ? Color.BLACK
							: Color.WHITE);
				}
			}
		} catch (WriterException e) {
			e.printStackTrace();
		}

		if (mBitmap != null) {
			mBarCodeIV.setImageBitmap(mBitmap);
		}
	}

	/**
	 * Overload of the Aztec generator that draws into the given view, used where the branch holds
	 * its barcode view in a local.
	 */
	private void generateBarCodeAztec(String data, ImageView mBarCodeIV) {
		Writer writer = new AztecWriter();

		try {
			BitMatrix bm = writer.encode(data, BarcodeFormat.AZTEC, 500,
					500);
			mBitmap = Bitmap.createBitmap(500, 500, Bitmap.Config.ARGB_8888);

			for (int i = 0; i < 500; i++) {// width
				for (int j = 0; j < 500; j++) {// height
					mBitmap.setPixel(i, j, bm.get(i, j) ? Color.BLACK
							: Color.WHITE);
				}
			}
		} catch (Exception e) {
			System.out.println("EXCE==>" + e);
		}

		if (mBitmap != null) {
			mBarCodeIV.setImageBitmap(mBitmap);
		}
	}

	/**
	 * Overload of the PDF417 generator that draws into the given view, sized to the matrix the
	 * writer returns.
	 */
	private void generateBarCodePDF_417(String data, ImageView mBarCodeIV) {
		Writer writer = new PDF417Writer();
		try {
			BitMatrix bm = writer.encode(data, BarcodeFormat.PDF_417, 1000, 500);
			// drawn whole, at the size the writer gives
			mBitmap = Bitmap.createBitmap(bm.getWidth(), bm.getHeight(), Bitmap.Config.ARGB_8888);

			for (int i = 0; i < bm.getWidth(); i++) {// width
				for (int j = 0; j < bm.getHeight(); j++) {// height
					mBitmap.setPixel(i, j, bm.get(i, j) ? Color.BLACK
							: Color.WHITE);
				}
			}
		} catch (WriterException e) {
			e.printStackTrace();
		} catch (Exception e) {

		}

		if (mBitmap != null) {
			mBarCodeIV.setImageBitmap(mBitmap);
		}
	}

}
