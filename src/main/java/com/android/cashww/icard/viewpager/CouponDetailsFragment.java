/*
 * Shows one coupon's details in a fragment and lets the user claim or buy it. newInstance hands in
 * a context and a CouponListItem. onCreateView inflates one layout that holds sections for all
 * coupon types; findControls binds its views and wires the date pickers and buttons, and
 * setUpControls shows the section for the coupon's type, fills it, tints it from an "(r, g, b)"
 * colour string and draws a QR, PDF417 or Aztec code with ZXing. The purchase tasks make a
 * web-service call off the UI thread and store the answer in the shared purchase field. On
 * success, getPurchasePassDownload saves a .pkpass file to external storage and then opens it in a
 * pass-wallet app or offers that app's store page.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.cashww.icard.App;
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
import java.util.Calendar;

import org.apache.http.util.ByteArrayBuffer;
import org.branoren.cashww.cashicard.R;

/**
 * Keeps its coupon, views and last purchase answer in instance fields. mApp and bgcolorSt are
 * static, so each instance that runs onCreate or setUpControls overwrites them for all the others.
 */
public final class CouponDetailsFragment extends Fragment
{
  static final int                  DATE_DIALOG_ID    = 999;
  /**
   * Bundle key for mCouponId. onSaveInstanceState writes it and onCreate reads it back to find the
   * coupon again.
   */
  private static final String       KEY_CONTENT       = "TestFragment:Content";
  /**
   * Holds the trimmed "(r, g, b)" text that setUpControls parsed last. When the coupon has no
   * colour it holds "(255, 250, 250)". Being static, the value is shared across instances.
   */
  public static String              bgcolorSt;
  /**
   * Set to the Application object in each onCreate. setUpControls reads the logged-in member's
   * currency symbol through it, and the purchase tasks read the current location through it.
   */
  private static App                mApp;
  ImageView                         barimg;
  TextView                          bartxt;
  /**
   * The coupon title wrapped in an UnderlineSpan and shown in sundayurl so that it reads as a
   * link.
   */
  SpannableString                   content;

  private Context                   context;
  private ImageView                 cpnimg;
  private LinearLayout              event_main;
  private RelativeLayout            event_ticket;
  private RelativeLayout            gps_coupon_sunday;
  private TextView                  gpstxt;
  private ImageFetcher              imageFetcher;
  private TextView                  itemclms;
  private RelativeLayout            linearbg;
  private ImageView                 mBarCodeIV;
  private TextView                  mBarcodeTV;
  /**
   * Holds the bitmap that the last generate method drew. Near the end of onCreateView it is
   * reassigned to whatever the root view's drawing cache returns; by then the barcode image has
   * already been handed to its ImageView.
   */
  private Bitmap                    mBitmap;
  private TextView                  mBoardingNameTextView;
  private LinearLayout              mBoardingRootLayout;
  private TextView                  mBookingfeeTextView;
  private TextView                  mBoardingGateNumberTextView;
  private TextView                  mBoardingDateTextView;
  private TextView                  mBoardingDesTextView;
  private TextView                  mBoardingFlightTextView;
  private ImageView                 mBoardingLogoImageView;
  private EditText                  mBoardingNumberOfTicketsEditText;
  private Button                    mBoardingPurchaseButton;
  private TextView                  mBoardingSourceTextView;
  private TextView                  mBoardingSourceShortTextView;
  private LinearLayout              mBoardingTicketLayout;
  private ImageView                 mBoardingTypeOfTravel;
  private TextView                  mBoardingDepartTextView;
  private TextView                  mBoardingDestTextView;
  private TextView                  mBoardingDestShortTextView;
  private TextView                  mBoardingPassengerTextView;
  /**
   * The coupon on display. findControls and setUpControls dereference it without a check, so it
   * must be set by newInstance or restored in onCreate before onCreateView runs.
   */
  private CouponListItem            mCoupon;

  private TextView                  mCouponTypeTextView;
  /**
   * mYear, mMonth and mDay are reset to today by each date field's click handler and are then
   * overwritten by whichever date listener fires.
   */
  private int                       mDay;
  /**
   * The event ticket count. checkTicketsAvailability checks it and EventTicketPurchase sends it as
   * typed.
   */
  private EditText                  mEnterTicketsEditText;
  private ImageView                 mEventLeftImageView;
  private TextView                  mEventNameTextView;
  private TextView                  mEventPlaceTextView;
  private ImageView                 mEventRightImageView;
  private TextView                  mEventTimeDateTextView;
  private TextView                  mEventUsdTextView;
  private TextView                  mExpiryTV;
  /**
   * The check-in field. setUpControls fills it from the coupon and datePickerListener1 rewrites
   * its date part.
   */
  private EditText                  mIndateTextView;
  private ImageView                 mMerchantLogoIV;
  private TextView                  mMerchantNameTV;
  private ImageView                 mMerchantlogoImageView;
  private TextView                  mMerchantnameTextView;
  private int                       mMonth;
  private EditText                  mNumberofpeopleEditText;
  /**
   * The check-out field. setUpControls fills it from the coupon and datePickerListener2 rewrites
   * its date part.
   */
  private EditText                  mOutdateTextView;

  private Button                    mPurchaseButton;
  private TextView                  mRemainingTickTextView;
  private ImageView                 mReservationImageView;
  private Button                    mReserveButton;
  private LinearLayout              mRootLayout;
  private TextView                  mSeatsTextView;
  private TextView                  mTemplatenameTextView;
  private TextView                  mValueTV;
  private int                       mYear;

  private RelativeLayout            mReservationInnerLayout;
  private LinearLayout              mReservationRootLayout;

  /**
   * newInstance replaces this with the coupon's id. The id is the only state onSaveInstanceState
   * keeps, and onCreate uses it to look the coupon up again.
   */
  private String                    mCouponId         = "???";

  /**
   * Writes the picked date to mIndateTextView as year-month-day, followed by the time part already
   * in the field. selectedMonth is zero-based and written one-based, so March gives "3". When the
   * field has no second whitespace-separated part, index 1 throws and the time defaults to
   * "00:00:00".
   */
  private DatePickerDialog.OnDateSetListener datePickerListener1      = new DatePickerDialog.OnDateSetListener()
                                                                      {


                                                                        @Override
                                                                        public void onDateSet(DatePicker view, int selectedYear, int selectedMonth,
                                                                            int selectedDay)
                                                                        {
                                                                          // mYear, mMonth and mDay are shared by both
                                                                          // listeners and both click handlers, so they hold
                                                                          // whichever date was set last. mMonth is 0-based
                                                                          // and shown 1-based.
                                                                          CouponDetailsFragment.this.mYear = selectedYear;
                                                                          CouponDetailsFragment.this.mMonth = selectedMonth;
                                                                          CouponDetailsFragment.this.mDay = selectedDay;

                                                                          String[] dateSplittedString = CouponDetailsFragment.this.mIndateTextView.getText()
                                                                              .toString()
                                                                              .split("\\s+");

                                                                          try
                                                                          {
                                                                            CouponDetailsFragment.this.mIndateTextView
                                                                                .setText(CouponDetailsFragment.this.mYear + "-"
                                                                                    + (CouponDetailsFragment.this.mMonth + 1) + "-"
                                                                                    + CouponDetailsFragment.this.mDay + " "
                                                                                    + dateSplittedString[1]);
                                                                          }
                                                                          catch (Exception e)
                                                                          {
                                                                            CouponDetailsFragment.this.mIndateTextView
                                                                                .setText(CouponDetailsFragment.this.mYear + "-"
                                                                                    + (CouponDetailsFragment.this.mMonth + 1) + "-"
                                                                                    + CouponDetailsFragment.this.mDay + " 00:00:00");
                                                                          }
                                                                        }
                                                                      };

  /**
   * Follows the same steps as datePickerListener1, but for mOutdateTextView. Given a field showing
   * "Y-Mar-07  14:00:00" and a picked date of the 9th of April, the field becomes "Y-4-9
   * 14:00:00": the month turns numeric and the time part is kept.
   */
  private DatePickerDialog.OnDateSetListener datePickerListener2      = new DatePickerDialog.OnDateSetListener()
                                                                      {


                                                                        @Override
                                                                        public void onDateSet(DatePicker view, int selectedYear, int selectedMonth,
                                                                            int selectedDay)
                                                                        {
                                                                          CouponDetailsFragment.this.mYear = selectedYear;
                                                                          CouponDetailsFragment.this.mMonth = selectedMonth;
                                                                          CouponDetailsFragment.this.mDay = selectedDay;

                                                                          // The split is on runs of whitespace, so the two
                                                                          // spaces setUpControls puts between date and time
                                                                          // still leave the time at index 1. An empty field
                                                                          // splits to a single part; index 1 then throws and
                                                                          // the catch writes midnight. "Not Available" splits
                                                                          // into two words, so its second word is kept.
                                                                          String[] dateSplittedString = CouponDetailsFragment.this.mOutdateTextView.getText()
                                                                              .toString()
                                                                              .split("\\s+");

                                                                          try
                                                                          {
                                                                            CouponDetailsFragment.this.mOutdateTextView
                                                                                .setText(CouponDetailsFragment.this.mYear + "-"
                                                                                    + (CouponDetailsFragment.this.mMonth + 1) + "-"
                                                                                    + CouponDetailsFragment.this.mDay + " "
                                                                                    + dateSplittedString[1]);
                                                                          }
                                                                          catch (Exception e)
                                                                          {
                                                                            CouponDetailsFragment.this.mOutdateTextView
                                                                                .setText(CouponDetailsFragment.this.mYear + "-"
                                                                                    + (CouponDetailsFragment.this.mMonth + 1) + "-"
                                                                                    + CouponDetailsFragment.this.mDay + " 00:00:00");
                                                                          }
                                                                        }
                                                                      };

  /**
   * Holds mBarCodeIV with a QR or Aztec image, while relbar holds barimg with a PDF417 image.
   * setUpControls makes one visible and the other invisible according to the barcode type.
   */
  private RelativeLayout            qr;
  private RelativeLayout            qrevent_ticket;
  private RelativeLayout            relbar;
  private TextView                  singleprice;
  /**
   * The answer of the last purchase call. Each task's doInBackground writes it, and its
   * onPostExecute reads it. getPurchasePassDownload reads its path and pass id.
   */
  private PurchaiseCoupouns         purchase;
  private Utils                     utils;
  private View                      view;
  private TextView                  valueTVold;
  private TextView                  sundayurl;
  /**
   * The external storage root, taken in onCreate. getPassDownload writes under root/iCard/ and
   * getPurchasePassDownload checks for the file there.
   */
  private File                      root;


  /**
   * context and coupon are set on fields rather than in an arguments Bundle; a fragment the system
   * recreates gets its coupon back in onCreate. findControls and setUpControls both need mCoupon.
   */
  public static CouponDetailsFragment newInstance(Context context, CouponListItem coupon)
  {
    final CouponDetailsFragment fragment = new CouponDetailsFragment();
    fragment.context = context;
    fragment.mCoupon = coupon;
    fragment.mCouponId = coupon.getId();
    return fragment;
  }


  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    this.root = Environment.getExternalStorageDirectory();
    mApp = (App) getActivity().getApplication();
    // utils makes the web-service calls in all three purchase tasks.
    this.utils = mApp.getUtils();

    // A fragment the system recreates, as on rotation, finds its coupon again in the app's list by
    // the id saved under KEY_CONTENT; context comes only from newInstance.
    if (savedInstanceState != null && savedInstanceState.containsKey(KEY_CONTENT))
    {
      mCouponId = savedInstanceState.getString(KEY_CONTENT);
      // Scans all items and keeps the last one whose id matches. If none matches, mCoupon stays
      // null and findControls fails when it reads the title.
      for (CouponListItem item : mApp.getCouponList().getItems())
      {
        if (item.getId().equals(mCouponId))
        {
          this.mCoupon = item;
        }
      }
    }
  }


  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    // Inflate the layout.
    this.view = inflater.inflate(R.layout.icard_coupon_detailsnew, container, false);

    // findControls must run first: setUpControls only sets visibility and text on the fields that
    // findControls assigns. Both methods read mCoupon.
    findControls();
    setUpControls();

    // BARCODE -- BEGIN
    final View myBarCodeView = this.view.getRootView();
    // Enables the drawing cache of the window's root view so that getDrawingCache can return a
    // bitmap of it. That result replaces the barcode bitmap held in mBitmap.
    myBarCodeView.setDrawingCacheEnabled(true);
    this.mBitmap = myBarCodeView.getDrawingCache();
    // BARCODE -- END

    return this.view;
  }


  @Override
  public void onSaveInstanceState(Bundle outState)
  {
    super.onSaveInstanceState(outState);
    // Only the id is stored, not the coupon itself. onCreate uses it to look the coupon up in the
    // app's coupon list.
    outState.putString(KEY_CONTENT, this.mCouponId);
  }


  /**
   * Assigns the inflated layout's views to fields, wires both date fields, the event purchase
   * button and the sundayurl link, and underlines the title. It runs before setUpControls, which
   * depends on these fields.
   */
  private void findControls()
  {
    // BARCODE
    this.mBarCodeIV = (ImageView) this.view.findViewById(R.id.barcodeIV);
    this.mMerchantLogoIV = (ImageView) this.view.findViewById(R.id.merchantLogoIV);//LOGO     

    this.mMerchantNameTV = (TextView) this.view.findViewById(R.id.merchantNameTV);
    // mRootLayout is the outer layout whose background drawable setUpControls changes for the
    // Event, Reservation and boarding types.
    this.mRootLayout = (LinearLayout) this.view.findViewById(R.id.root);

    this.mValueTV = (TextView) this.view.findViewById(R.id.valueTV);
    this.mBarcodeTV = (TextView) this.view.findViewById(R.id.barcodeValueTV);
    this.mExpiryTV = (TextView) this.view.findViewById(R.id.expiryValueTV);
    this.mCouponTypeTextView = (TextView) this.view.findViewById(R.id.coupon);
    this.linearbg = (RelativeLayout) this.view.findViewById(R.id.linearbg);
    this.cpnimg = (ImageView) this.view.findViewById(R.id.cpnimg);
    this.gpstxt = (TextView) this.view.findViewById(R.id.gpstxt);

    // EVENT TICKET 
    this.mEventLeftImageView = (ImageView) this.view.findViewById(R.id.event_left_img11);
    this.mEventRightImageView = (ImageView) this.view.findViewById(R.id.event_right_img);
    this.mEventTimeDateTextView = (TextView) this.view.findViewById(R.id.date_time);
    this.mBookingfeeTextView = (TextView) this.view.findViewById(R.id.bookingfee);
    this.mEventNameTextView = (TextView) this.view.findViewById(R.id.event_name);
    this.mEventPlaceTextView = (TextView) this.view.findViewById(R.id.place);
    this.mEventUsdTextView = (TextView) this.view.findViewById(R.id.usd);
    this.mEnterTicketsEditText = (EditText) this.view.findViewById(R.id.tickets);
    this.mRemainingTickTextView = (TextView) this.view.findViewById(R.id.remainingtickets);
    this.mSeatsTextView = (TextView) this.view.findViewById(R.id.seats);
    this.mPurchaseButton = (Button) this.view.findViewById(R.id.purchaise);

    // RESERVATION // 
    this.mReservationRootLayout = (LinearLayout) this.view.findViewById(R.id.reservation_root);

    this.mReservationInnerLayout = (RelativeLayout) this.view.findViewById(R.id.reservation_layout);
    this.mMerchantlogoImageView = (ImageView) this.view.findViewById(R.id.resevation_mmlogo);
    this.mMerchantnameTextView = (TextView) this.view.findViewById(R.id.reservation_mmname);

    this.mReservationImageView = (ImageView) this.view.findViewById(R.id.resevation_img);
    this.mTemplatenameTextView = (TextView) this.view.findViewById(R.id.reservation_template_name);
    this.mIndateTextView = (EditText) this.view.findViewById(R.id.indate);
    this.mOutdateTextView = (EditText) this.view.findViewById(R.id.outdate);
    this.mNumberofpeopleEditText = (EditText) this.view.findViewById(R.id.reservation_numofpeopele);

    this.mReserveButton = (Button) this.view.findViewById(R.id.reserve_button);

    // Each date field opens a picker seeded with today's date, not with the date the field shows.
    // The picked date goes to that field's own listener, so check-in and check-out never overwrite
    // each other's text.
    this.mIndateTextView.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        final Calendar c = Calendar.getInstance();
        CouponDetailsFragment.this.mYear = c.get(Calendar.YEAR);
        CouponDetailsFragment.this.mMonth = c.get(Calendar.MONTH);
        CouponDetailsFragment.this.mDay = c.get(Calendar.DAY_OF_MONTH);

        // Launch Date Picker Dialog
        new DatePickerDialog(getActivity(), CouponDetailsFragment.this.datePickerListener1, CouponDetailsFragment.this.mYear,
            CouponDetailsFragment.this.mMonth, CouponDetailsFragment.this.mDay).show();
      }
    });

    this.mOutdateTextView.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        final Calendar c = Calendar.getInstance();
        CouponDetailsFragment.this.mYear = c.get(Calendar.YEAR);
        CouponDetailsFragment.this.mMonth = c.get(Calendar.MONTH);
        CouponDetailsFragment.this.mDay = c.get(Calendar.DAY_OF_MONTH);

        // Launch Date Picker Dialog
        new DatePickerDialog(getActivity(), CouponDetailsFragment.this.datePickerListener2, CouponDetailsFragment.this.mYear,
            CouponDetailsFragment.this.mMonth, CouponDetailsFragment.this.mDay).show();
      }
    });


    // BOARDING PASS AND TRAVEL
    this.mBoardingRootLayout = (LinearLayout) this.view.findViewById(R.id.boarding_root);
    this.mBoardingTicketLayout = (LinearLayout) this.view.findViewById(R.id.boarding_ticket_layout);
    this.mBoardingLogoImageView = (ImageView) this.view.findViewById(R.id.boarding_iv_logo);
    this.mBoardingTypeOfTravel = (ImageView) this.view.findViewById(R.id.boarding_iv_typeoftravel);
    this.mBoardingNameTextView = (TextView) this.view.findViewById(R.id.boarding_tv_name);
    this.mBoardingGateNumberTextView = (TextView) this.view.findViewById(R.id.boarding_tv_gate_no);
    this.mBoardingSourceTextView = (TextView) this.view.findViewById(R.id.boarding_tv_source);
    this.mBoardingSourceShortTextView = (TextView) this.view.findViewById(R.id.boarding_tv_source_short);
    this.mBoardingDestTextView = (TextView) this.view.findViewById(R.id.boarding_tv_dest);
    this.mBoardingDestShortTextView = (TextView) this.view.findViewById(R.id.boarding_tv_dest_short);
    this.mBoardingDepartTextView = (TextView) this.view.findViewById(R.id.boarding_tv_depart);
    this.mBoardingFlightTextView = (TextView) this.view.findViewById(R.id.boarding_tv_flight);
    this.mBoardingDesTextView = (TextView) this.view.findViewById(R.id.boarding_tv_des);
    this.mBoardingDateTextView = (TextView) this.view.findViewById(R.id.boarding_tv_date);
    this.mBoardingPassengerTextView = (TextView) this.view.findViewById(R.id.boarding_tv_passenger);
    this.mBoardingPurchaseButton = (Button) this.view.findViewById(R.id.boarding_tv_purchase);
    this.mBoardingNumberOfTicketsEditText = (EditText) this.view.findViewById(R.id.num_of_tickets);

    this.singleprice = (TextView) this.view.findViewById(R.id.singleprice);



    // The event purchase button only validates here; checkTicketsAvailability starts
    // EventTicketPurchase when the typed count fits.
    this.mPurchaseButton.setOnClickListener(new View.OnClickListener()
    {

      @Override
      public void onClick(View v)
      {
        checkTicketsAvailability();
      }
    });

    this.event_main = (LinearLayout) this.view.findViewById(R.id.event_root);

    this.relbar = (RelativeLayout) this.view.findViewById(R.id.relbar);
    this.event_ticket = (RelativeLayout) this.view.findViewById(R.id.event_ticket_layout);
    // Looks up the same view as linearbg, since both use R.id.linearbg. Visibility goes through
    // this field and the background colour through linearbg.
    this.gps_coupon_sunday = (RelativeLayout) this.view.findViewById(R.id.linearbg);
    this.barimg = (ImageView) this.view.findViewById(R.id.barimg);
    this.bartxt = (TextView) this.view.findViewById(R.id.bartxt2);
    this.qr = (RelativeLayout) this.view.findViewById(R.id.qr);

    this.valueTVold = (TextView) this.view.findViewById(R.id.valueTVold);
    this.itemclms = (TextView) this.view.findViewById(R.id.itemclms);
    this.sundayurl = (TextView) this.view.findViewById(R.id.sundayurl);

    // Needs a non-null mCoupon; the title's string form is the text that gets underlined.
    this.content = new SpannableString(this.mCoupon.getTitle().toString());

    if (this.mCoupon.getCouponType().equalsIgnoreCase("SUNDAYCIRCLE"))
    {
      this.content = new SpannableString(this.mCoupon.getTitle().toString());
    }


    if (this.mCoupon.getCouponType().equalsIgnoreCase("VIDEOADDS"))
    {
      this.content = new SpannableString(this.mCoupon.getTitle().toString());
    }


    // The span runs from 0 to the full length, so the whole title is underlined.
    this.content.setSpan(new UnderlineSpan(), 0, this.content.length(), 0);
    this.sundayurl.setText(this.content);

    // Picks the link target from the coupon type. A SUNDAYCIRCLE coupon opens its PDF path through
    // an online document viewer, and a VIDEOADDS coupon opens its video URL. ACTION_VIEW lets the
    // system choose the app that handles the URI.
    this.sundayurl.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        String url = null;
        if (CouponDetailsFragment.this.mCoupon.getCouponType().equalsIgnoreCase("SUNDAYCIRCLE")) url = "https://docs.google.com/gview?embedded=true&url=www.coupon-host.example/media-cash/"
            + CouponDetailsFragment.this.mCoupon.getpdffilepath();
        if (CouponDetailsFragment.this.mCoupon.getCouponType().equalsIgnoreCase("VIDEOADDS")) url = CouponDetailsFragment.this.mCoupon.getyoutubeurl();

        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(url));
        startActivity(i);
      }
    });

  }


  protected Dialog onCreateDialog(int id)
  {


    return null;
  }


  /**
   * Checks the typed count against the remaining tickets, which is total minus sold. With 100
   * total and 97 sold, 3 remain: typing 3 starts EventTicketPurchase, while typing 4 or leaving
   * the field empty shows the same toast. The returned boolean is false on each path.
   */
  private boolean checkTicketsAvailability()
  {

    // Both counts arrive as text and are parsed as int before they are subtracted.
    int totaltickets = Integer.parseInt(this.mCoupon.getTotaltickets().toString());
    int soldtickets = Integer.parseInt(this.mCoupon.getSoldtickets().toString());

    int remainingtickets = totaltickets - soldtickets;

    if (this.mEnterTicketsEditText.getText().toString().length() > 0)
    {

      // The count is parsed only after the emptiness check, because Integer.parseInt throws on an
      // empty string.
      if (remainingtickets >= Integer.parseInt(this.mEnterTicketsEditText.getText().toString()))
      {

        final TelephonyManager tManager = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);
        tManager.getDeviceId();
        new EventTicketPurchase().execute();
        return false;
      }
      else
      {
        Toast.makeText(getActivity(), "Please Enter valid Tickets Number", Toast.LENGTH_SHORT).show();
      }

    }
    else
    {
      Toast.makeText(getActivity(), "Please Enter valid Tickets Number", Toast.LENGTH_SHORT).show();
    }
    return false;
  }


  /**
   * Chooses the layout section by a case-insensitive match on the coupon type and fills it from
   * mCoupon. Event and Reservation have their own sections. Boarding Passes and Travel Tickets
   * share the boarding section, and SUNDAYCIRCLE, VIDEOADDS, COUPON and GPSDEAL share the coupon
   * section with its barcode. Each block ends by turning the coupon's "(r, g, b)" colour into
   * "#rrggbb" for its section's background. A type that matches no block leaves the layout's own
   * visibility as it was.
   */
  private void setUpControls()
  {
    // A fetcher tagged "merchant" that loads the logos and coupon images used below. The VIDEOADDS
    // and COUPON blocks replace it with a new one of the same tag.
    this.imageFetcher = new ImageFetcher(this.context, "merchant");

    if (this.mCoupon.getCouponType().equalsIgnoreCase("Event"))
    {
      // EVENT TICKET
      this.gps_coupon_sunday.setVisibility(View.GONE);
      this.event_main.setVisibility(View.VISIBLE);
      this.event_ticket.setVisibility(View.VISIBLE);
      this.mReservationRootLayout.setVisibility(View.GONE);
      this.mReservationInnerLayout.setVisibility(View.GONE);
      this.mRootLayout.setBackgroundResource(R.drawable.background);

      this.mBoardingRootLayout.setVisibility(View.GONE);
      this.mBoardingTicketLayout.setVisibility(View.GONE);

      // Remaining is total minus sold, so 100 and 97 show " 3". The seats view shows the sold
      // count itself.
      final int totaltickets = Integer.parseInt(this.mCoupon.getTotaltickets().toString());
      final int soldtickets = Integer.parseInt(this.mCoupon.getSoldtickets().toString());
      final int remainingtickets = totaltickets - soldtickets;

      this.mRemainingTickTextView.setText(" " + remainingtickets);
      // Indexed by month number minus one, so "03" maps to month[2], "Mar".
      final String[] month = new String[12];
      month[0] = "Jan";
      month[1] = "Feb";
      month[2] = "Mar";
      month[3] = "Apr";
      month[4] = "May";
      month[5] = "Jun";
      month[6] = "Jul";
      month[7] = "Aug";
      month[8] = "Sep";
      month[9] = "Oct";
      month[10] = "Nov";
      month[11] = "Dec";

      // An empty coupon URL makes the right image INVISIBLE, so it keeps its space in the layout.
      if (!"".equals(this.mCoupon.getCouponUrl()))
      {
        this.imageFetcher.DisplayImage("https://www.coupon-host.example/media-cash/" + this.mCoupon.getCouponUrl(), this.mEventRightImageView);
      }
      else
      {
        this.mEventRightImageView.setVisibility(View.INVISIBLE);
      }
      System.out.println("UURRLL" + this.mCoupon.getCouponUrl());

      this.mEventNameTextView.setText(this.mCoupon.getTitle().toString());
      this.mEventPlaceTextView.setText(this.mCoupon.getLocation().toString());
      // The price and the booking fee both get the logged-in member's currency symbol as a prefix.
      this.mEventUsdTextView.setText(mApp.getLoggedInMember().getSymbolcurrency() + this.mCoupon.getUsd().toString());
      this.mBookingfeeTextView.setText(mApp.getLoggedInMember().getSymbolcurrency() + this.mCoupon.getBookingfee().toString());
      this.mSeatsTextView.setText(this.mCoupon.getSoldtickets().toString());

      if (this.mCoupon.getTimedate().toString() != null)
      {
        // Handles values with a '+' offset. "Y-03-07 18:30:00+05:30" splits into the date
        // "Y-03-07" and the time "18:30:00", and is shown as "07-Mar-Y  18:30" with the seconds
        // dropped. A failed index or parse inside the try shows "N/A" instead.
        if (this.mCoupon.getTimedate().toString().contains("+"))
        {
          final String[] separated = this.mCoupon.getTimedate().toString().split("\\s+");
          final String unformattedDate = separated[0];
          final String[] dateParts = unformattedDate.split("-");
          final String unformattedTime = separated[1];
          final String[] timeAndOffset = unformattedTime.split("\\+");
          final String[] hourMinute = timeAndOffset[0].split(("\\:"));

          try
          {
            this.mEventTimeDateTextView.setText(dateParts[2] + "-" + month[Integer.parseInt(dateParts[1]) - 1] + "-"
                + dateParts[0] + "  " + hourMinute[0] + ":" + hourMinute[1]);
          }
          catch (final Exception e1)
          {
            this.mEventTimeDateTextView.setText("N/A");
          }

        }
        else
        {
          // Without "+", the text is cut before the character that precedes its last '-', which
          // drops a trailing " -zone" offset. The date is then shown with the full time. With no
          // '-' at all, lastDash stays 0, substring(0, -1) throws, and "N/A" is shown.
          int lastDash = 0;
          try
          {

            // Scans each character and keeps the index of the last '-' seen.
            for (int i = 0; i < this.mCoupon.getTimedate().toString().length(); i++)
            {

              final String character = "" + this.mCoupon.getTimedate().charAt(i);
              if (character.equalsIgnoreCase("-"))
              {
                lastDash = i;
              }
            }
            final String sepValue = this.mCoupon.getTimedate().toString().substring(0, lastDash - 1);
            final String[] separated = sepValue.split("\\s+");

            final String unformattedDate = separated[0];
            final String[] dateParts = unformattedDate.split("-");
            this.mEventTimeDateTextView.setText(dateParts[2] + "-" + month[Integer.parseInt(dateParts[1]) - 1] + "-"
                + dateParts[0] + "  " + separated[1]);
          }
          catch (final Exception e1)
          {
            this.mEventTimeDateTextView.setText("N/A");
          }
        }
      }


      // An empty colour falls back to "(255, 250, 250)", which is a near-white.
      if (this.mCoupon.getBgColor().length() != 0)
        bgcolorSt = this.mCoupon.getBgColor().trim();
      else
        bgcolorSt = "(255, 250, 250)".trim();
      String colorRed = "";
      String colorGreen = "";
      String colorBlue = "";
      int x = 1;
      // Skips the first and last characters, which are the parentheses, and moves to the next
      // component at each comma. "(255, 250, 250)" gives "255", " 250" and " 250", which are
      // trimmed before parsing. Characters after a third comma are ignored.
      for (int i = 1; i < bgcolorSt.length() - 1; i++)
      {

        final char c = bgcolorSt.charAt(i);

        if (c == ',')
        {
          x = x + 1;
        }
        else if (x == 1)
        {
          colorRed += c;
        }
        else if (x == 2)
        {
          colorGreen = colorGreen + c;
        }
        else if (x == 3)
        {
          colorBlue = colorBlue + c;
        }
      }
      int red = 0;
      int green = 0;
      int blue = 0;
      try
      {

        // Parses blue first. A failure leaves the failing component and any not yet parsed at 0,
        // so text whose blue part is not a number gives "#000000".
        blue = Integer.parseInt(colorBlue.trim());
        red = Integer.parseInt(colorRed.trim());
        green = Integer.parseInt(colorGreen.trim());


      }

      catch (final Exception e1)
      {
        System.out.print(e1);
      }

      // Formats each component as two lowercase hex digits, so 255, 250, 250 gives "#fffafa", a
      // form that Color.parseColor accepts.
      final String hex = String.format("#%02x%02x%02x", red, green, blue);

      this.event_ticket.setBackgroundColor(Color.parseColor(hex));

    }

    // Shows the reservation section with the coupon image, the merchant's logo and name, the
    // title, and the check-in and check-out times in the two date fields.
    if (this.mCoupon.getCouponType().equalsIgnoreCase("Reservation"))
    {  // RESERVATION
      this.mBoardingRootLayout.setVisibility(View.GONE);
      this.mBoardingTicketLayout.setVisibility(View.GONE);
      this.gps_coupon_sunday.setVisibility(View.GONE);
      this.event_main.setVisibility(View.GONE);
      this.event_ticket.setVisibility(View.GONE);
      this.mReservationRootLayout.setVisibility(View.VISIBLE);
      this.mReservationInnerLayout.setVisibility(View.VISIBLE);
      this.mRootLayout.setBackgroundResource(R.drawable.reservationround);
      // An empty coupon URL removes the image (GONE), unlike the event block, which keeps the
      // space.
      if (!this.mCoupon.getCouponUrl().equals(""))
      {
        this.imageFetcher.DisplayImage("https://www.coupon-host.example/media-cash/" + this.mCoupon.getCouponUrl(), this.mReservationImageView);
      }
      else
      {
        this.mReservationImageView.setVisibility(View.GONE);
      }
      this.mMerchantnameTextView.setText(this.mCoupon.getBusinessName().toString());
      this.imageFetcher.DisplayImage("https://www.coupon-host.example/media-cash/" + this.mCoupon.getMerchantLogoUrl(), this.mMerchantlogoImageView);
      this.mTemplatenameTextView.setText(this.mCoupon.getTitle().toString());

      // This table spells indexes 6, 8 and 11 differently from the event table, so month 9 shows
      // as "Sept".
      final String[] month = new String[12];
      month[0] = "Jan";
      month[1] = "Feb";
      month[2] = "Mar";
      month[3] = "Apr";
      month[4] = "May";
      month[5] = "Jun";
      month[6] = "July";
      month[7] = "Aug";
      month[8] = "Sept";
      month[9] = "Oct";
      month[10] = "Nov";
      month[11] = "Dece";

      // Requiring a '-' past index 0 keeps lastDash at 1 or more, so substring(0, lastDash - 1)
      // never gets a negative end.
      if (!this.mCoupon.getReservationcheckindatetime().toString().contains("+")
          && this.mCoupon.getReservationcheckindatetime().toString().lastIndexOf("-") > 0)
      {
        int lastDash = 0;
        for (int i = 0; i < this.mCoupon.getReservationcheckindatetime().toString().length(); i++)
        {

          final String character = "" + this.mCoupon.getReservationcheckindatetime().charAt(i);
          if (character.equalsIgnoreCase("-"))
          {
            lastDash = i;
          }
        }
        // Cuts from the character before the last '-', such as a space before a "-0500" offset.
        // "Y-03-07 14:00:00 -0500" becomes "Y-03-07 14:00:00" and is shown as "Y-Mar-07
        // 14:00:00".
        final String sepValue = this.mCoupon.getReservationcheckindatetime().toString().substring(0, lastDash - 1);
        final String[] separated = sepValue.split("\\s+");

        final String unformattedDate = separated[0];
        final String[] dateParts = unformattedDate.split("-");
        try
        {
          this.mIndateTextView.setText(dateParts[0] + "-" + month[Integer.parseInt(dateParts[1]) - 1] + "-" + dateParts[2] + "  "
              + separated[1]);
        }
        catch (final Exception e1)
        {
          this.mIndateTextView.setText("Not Available");
        }
      }
      else
      {
        // Check-in is shown as "yyyy-MMM-dd  HH:mm:ss", year first, unlike event dates. A value
        // without "+" is cut at its last '-' above; one with neither '+' nor
        // a '-' after its first character keeps the field's hint.
        if (this.mCoupon.getReservationcheckindatetime().toString().contains("+"))
        {
          final String[] separated = this.mCoupon.getReservationcheckindatetime().toString().split("\\s+");
          final String unformattedDate = separated[0];
          final String[] dateParts = unformattedDate.split("-");
          final String unformattedTime = separated[1];
          // Keeps the part before '+', so "14:00:00+05:30" gives "14:00:00". The seconds are kept
          // here, unlike in event times.
          final String[] timeAndOffset = unformattedTime.split("\\+");
          try
          {
            this.mIndateTextView.setText(dateParts[0] + "-" + month[Integer.parseInt(dateParts[1]) - 1] + "-" + dateParts[2] + "  "
                + timeAndOffset[0]);
          }
          catch (final Exception e1)
          {
            this.mIndateTextView.setText("Not Available");
          }
        }
      }

      // Check-out follows the same rules as check-in and writes to mOutdateTextView.
      if (!this.mCoupon.getReservationcheckoutdatetime().toString().contains("+")
          && this.mCoupon.getReservationcheckoutdatetime().toString().lastIndexOf("-") > 0)
      {
        int lastDash = 0;
        for (int i = 0; i < this.mCoupon.getReservationcheckoutdatetime().toString().length(); i++)
        {

          final String character = "" + this.mCoupon.getReservationcheckoutdatetime().charAt(i);
          if (character.equalsIgnoreCase("-"))
          {
            lastDash = i;
          }
        }
        final String sepValue = this.mCoupon.getReservationcheckoutdatetime().toString().substring(0, lastDash - 1);
        final String[] separated = sepValue.split("\\s+");
        final String unformattedDate = separated[0];
        final String[] dateParts = unformattedDate.split("-");
        try
        {
          this.mOutdateTextView.setText(dateParts[0] + "-" + month[Integer.parseInt(dateParts[1]) - 1] + "-" + dateParts[2] + "  "
              + separated[1]);
        }
        catch (final Exception e1)
        {
          this.mOutdateTextView.setText("Not Available");
        }
      }
      else
      {
        if (this.mCoupon.getReservationcheckoutdatetime().toString().contains("+"))
        {
          final String[] separated = this.mCoupon.getReservationcheckoutdatetime().toString().split("\\s+");
          final String unformattedDate = separated[0];
          final String[] dateParts = unformattedDate.split("-");
          final String unformattedTime = separated[1];
          final String[] timeAndOffset = unformattedTime.split("\\+");
          try
          {
            this.mOutdateTextView.setText(dateParts[0] + "-" + month[Integer.parseInt(dateParts[1]) - 1] + "-" + dateParts[2] + "  "
                + timeAndOffset[0]);
          }
          catch (final Exception e1)
          {
            this.mOutdateTextView.setText("Not Available");
          }
        }
      }

      // Same colour parsing as the event block; the result tints mReservationInnerLayout.
      if (this.mCoupon.getBgColor().length() != 0)
        bgcolorSt = this.mCoupon.getBgColor().trim();
      else
        bgcolorSt = "(255, 250, 250)".trim();
      String colorRed = "";
      String colorGreen = "";
      String colorBlue = "";
      int x = 1;
      for (int i = 1; i < bgcolorSt.length() - 1; i++)
      {

        final char c = bgcolorSt.charAt(i);

        if (c == ',')
        {
          x = x + 1;
        }
        else if (x == 1)
        {
          colorRed += c;
        }
        else if (x == 2)
        {
          colorGreen = colorGreen + c;
        }
        else if (x == 3)
        {
          colorBlue = colorBlue + c;
        }
      }
      int red = 0;
      int green = 0;
      int blue = 0;
      try
      {

        blue = Integer.parseInt(colorBlue.trim());
        red = Integer.parseInt(colorRed.trim());
        green = Integer.parseInt(colorGreen.trim());


      }

      catch (final Exception e1)
      {
        System.out.print(e1);
      }

      final String hex = String.format("#%02x%02x%02x", red, green, blue);

      this.mReservationInnerLayout.setBackgroundColor(Color.parseColor(hex));
    }

    if (this.mCoupon != null)

    {
      // Boarding Passes and Travel Tickets share one section. They differ in the button label,
      // whether the count field and price label show, and which purchase task the button starts.
      if (this.mCoupon.getCouponType().equalsIgnoreCase("Boarding Passes") || this.mCoupon.getCouponType().equalsIgnoreCase("Travel Tickets"))
      {
        // BARDING PASS AND TRAVEL TICKETS

        if (this.mCoupon.getCouponType().equalsIgnoreCase("Boarding Passes"))
        {
          // A boarding pass is claimed one at a time, so the count field is removed (GONE) while
          // the price label is only made invisible.
          this.mBoardingPurchaseButton.setText("Claim");
          this.mBoardingNumberOfTicketsEditText.setVisibility(View.GONE);
          this.singleprice.setVisibility(View.INVISIBLE);

        }
        else
        {
          // For travel tickets the count field and price label are shown, and the button purchases
          // the typed number.
          this.mBoardingNumberOfTicketsEditText.setHint("Number of Tickets");
          this.mBoardingPurchaseButton.setText("Purchase");
          this.mBoardingNumberOfTicketsEditText.setVisibility(View.VISIBLE);
          this.singleprice.setVisibility(View.VISIBLE);

        }

        this.gps_coupon_sunday.setVisibility(View.GONE);
        this.event_main.setVisibility(View.GONE);
        this.event_ticket.setVisibility(View.GONE);
        this.mReservationRootLayout.setVisibility(View.GONE);
        this.mReservationInnerLayout.setVisibility(View.GONE);

        this.mBoardingRootLayout.setVisibility(View.VISIBLE);
        this.mBoardingTicketLayout.setVisibility(View.VISIBLE);

        this.mRootLayout.setBackgroundResource(R.drawable.bg_brdong_traveling_tickets);

        this.imageFetcher.DisplayImage("https://www.coupon-host.example/media-cash/" + this.mCoupon.getMerchantLogoUrl(), this.mBoardingLogoImageView);
        this.mBoardingPassengerTextView.setText(this.mCoupon.getSingleprice().toString());//price
        this.mBoardingNameTextView.setText(this.mCoupon.getBusinessName().toString());//name

        this.mBoardingGateNumberTextView.setText(this.mCoupon.getgate().toString());//getgatenumber
        this.mBoardingSourceTextView.setText(this.mCoupon.getdeparturecity().toString());//source
        this.mBoardingSourceShortTextView.setText(this.mCoupon.getdeparturecode().toString());
        this.mBoardingDestTextView.setText(this.mCoupon.getarrivalcity().toString());
        this.mBoardingDestShortTextView.setText(this.mCoupon.getarrivalcode().toString());
        this.mBoardingDepartTextView.setText(this.mCoupon.getdeparturetime().toString());
        this.mBoardingDateTextView.setText(this.mCoupon.getdeparturedate().toString());

        try
        {
          // Picks the travel icon. "Air" is matched as a case-sensitive substring, while bus,
          // train and boat must equal the whole value, ignoring case. Any other value keeps the
          // layout's icon.
          if (this.mCoupon.gettransittype().toString().contains("Air"))
          {
            this.mBoardingTypeOfTravel
                .setImageDrawable(getActivity().getResources().getDrawable(R.drawable.plane));
          }
          if (this.mCoupon.gettransittype().toString().equalsIgnoreCase("bus"))
          {
            this.mBoardingTypeOfTravel.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.bus));
          }
          if (this.mCoupon.gettransittype().toString().equalsIgnoreCase("train"))
          {
            this.mBoardingTypeOfTravel
                .setImageDrawable(getActivity().getResources().getDrawable(R.drawable.train));
          }
          if (this.mCoupon.gettransittype().toString().equalsIgnoreCase("boat"))
          {
            this.mBoardingTypeOfTravel
                .setImageDrawable(getActivity().getResources().getDrawable(R.drawable.boat));
          }

        }
        catch (final Exception e1)
        {
          e1.printStackTrace();
        }

        if (this.mCoupon.getCouponType().equalsIgnoreCase("Boarding Passes"))
        {
          System.out.println("BOARDINGPASSSSSSSSSSSSSSSSSSSSSSSSSSSSS");
          // The claim needs no input; BoardingpassPurchase sends a quantity of "1".
          this.mBoardingPurchaseButton.setOnClickListener(new View.OnClickListener()
          {

            @Override
            public void onClick(View arg0)
            {
              new BoardingpassPurchase().execute();
            }
          });
        }

        if (this.mCoupon.getCouponType().equalsIgnoreCase("Travel Tickets"))

        {
          this.mBoardingPurchaseButton.setOnClickListener(new View.OnClickListener()
          {

            @Override
            public void onClick(View arg0)
            {
              // Only emptiness is checked here; the count is sent as typed, with no comparison
              // against available tickets.
              if (CouponDetailsFragment.this.mBoardingNumberOfTicketsEditText.getText().toString().length() > 0)
              {
                new TravelTicketPurchase().execute();
              }
              else
              {
                Toast.makeText(getActivity(), "Enter Number of tickets", Toast.LENGTH_SHORT).show();
              }
            }
          });
        }


        if (this.mCoupon.getBgColor().length() != 0)
          bgcolorSt = this.mCoupon.getBgColor().trim();
        else
          bgcolorSt = "(255, 250, 250)".trim();
        String colorRed = "";
        String colorGreen = "";
        String colorBlue = "";
        int x = 1;
        for (int i = 1; i < bgcolorSt.length() - 1; i++)
        {

          final char c = bgcolorSt.charAt(i);

          if (c == ',')
          {
            x = x + 1;
          }
          else if (x == 1)
          {
            colorRed += c;
          }
          else if (x == 2)
          {
            colorGreen = colorGreen + c;
          }
          else if (x == 3)
          {
            colorBlue = colorBlue + c;
          }
        }
        int red = 0;
        int green = 0;
        int blue = 0;
        try
        {

          blue = Integer.parseInt(colorBlue.trim());
          red = Integer.parseInt(colorRed.trim());
          green = Integer.parseInt(colorGreen.trim());


        }

        catch (final Exception e1)
        {
          System.out.print(e1);
        }

        final String hex = String.format("#%02x%02x%02x", red, green, blue);

        // The parsed colour tints the boarding ticket layout, not the root.
        this.mBoardingTicketLayout.setBackgroundColor(Color.parseColor(hex));

      }
      // For a circular, uses the coupon section with an optional coupon image, the validity range
      // in mValueTV, and the cash value text under the "Circular Description" label. The sundayurl
      // link is visible and opens the PDF.
      if (this.mCoupon.getCouponType().equalsIgnoreCase("SUNDAYCIRCLE"))
      {
        //SUNDAY CIRCLE         

        this.gps_coupon_sunday.setVisibility(View.VISIBLE);
        this.event_main.setVisibility(View.GONE);
        this.event_ticket.setVisibility(View.GONE);
        this.mReservationRootLayout.setVisibility(View.GONE);
        this.mReservationInnerLayout.setVisibility(View.GONE);
        this.mBoardingRootLayout.setVisibility(View.GONE);
        this.mBoardingTicketLayout.setVisibility(View.GONE);

        this.imageFetcher.DisplayImage("https://www.coupon-host.example/media-cash/" + this.mCoupon.getMerchantLogoUrl(), this.mMerchantLogoIV);
        System.out.println("SUNDAYCIRCLESUNDAYCIRCLESUNDAYCIRCLESUNDAYCIRCLE");

        this.mCouponTypeTextView.setText("Circular");

        if (this.mCoupon.getCouponUrl().equals(""))
        {
          this.cpnimg.setVisibility(View.INVISIBLE);
        }
        else
        {
          this.cpnimg.setVisibility(View.VISIBLE);
          this.imageFetcher.DisplayImage("https://www.coupon-host.example/media-cash/" + this.mCoupon.getCouponUrl(), this.cpnimg);
        }
        this.gpstxt.setVisibility(View.INVISIBLE);

        this.valueTVold.setText("Valid Dates");
        this.itemclms.setText("Circular Description");
        this.mExpiryTV.setText(this.mCoupon.getCashvalue());

        this.sundayurl.setVisibility(View.VISIBLE);
        this.mValueTV.setText(this.mCoupon.getvaliddatetime1() + " to " + this.mCoupon.getvaliddatetime2());
        this.mMerchantNameTV.setText(this.mCoupon.getBusinessName());
        new ImageFetcher(this.context, "barcode");
        // An empty barcode shows the no-image drawable. Otherwise the barcode type chooses the
        // generator and which container is visible; a type other than the three leaves both
        // containers as the layout had them.
        if (this.mCoupon.getBarCode().length() != 0)
        {
          if (this.mCoupon.getBarcodeType().equalsIgnoreCase("QR Code"))
          {
            generateQRCode(this.mCoupon.getBarCode());
            this.mBarcodeTV.setText(this.mCoupon.getBarCode());
            this.relbar.setVisibility(View.INVISIBLE);
            this.qr.setVisibility(View.VISIBLE);
          }
          if (this.mCoupon.getBarcodeType().equalsIgnoreCase("PDF417 Code"))
          {
            generateBarCodePDF_417(this.mCoupon.getBarCode());
            this.bartxt.setText(this.mCoupon.getBarCode());
            this.relbar.setVisibility(View.VISIBLE);
            this.qr.setVisibility(View.INVISIBLE);

          }
          if (this.mCoupon.getBarcodeType().equalsIgnoreCase("Aztec Code"))
          {
            generateBarCodeAztec(this.mCoupon.getBarCode());
            this.mBarcodeTV.setText(this.mCoupon.getBarCode());
            this.relbar.setVisibility(View.INVISIBLE);
            this.qr.setVisibility(View.VISIBLE);
          }
        }
        else
        {
          this.mBarCodeIV.setImageDrawable(getResources().getDrawable(R.drawable.no_image_available));
        }

        if (this.mCoupon.getBgColor().length() != 0)
          bgcolorSt = this.mCoupon.getBgColor().trim();
        else
          bgcolorSt = "(255, 250, 250)".trim();
        String colorRed = "";
        String colorGreen = "";
        String colorBlue = "";
        int x = 1;
        for (int i = 1; i < bgcolorSt.length() - 1; i++)
        {

          final char c = bgcolorSt.charAt(i);

          if (c == ',')
          {
            x = x + 1;
          }
          else if (x == 1)
          {
            colorRed += c;
          }
          else if (x == 2)
          {
            colorGreen = colorGreen + c;
          }
          else if (x == 3)
          {
            colorBlue = colorBlue + c;
          }
        }
        int red = 0;
        int green = 0;
        int blue = 0;
        try
        {

          blue = Integer.parseInt(colorBlue.trim());
          red = Integer.parseInt(colorRed.trim());
          green = Integer.parseInt(colorGreen.trim());


        }

        catch (final Exception e1)
        {
          System.out.print(e1);
        }

        final String hex = String.format("#%02x%02x%02x", red, green, blue);

        this.linearbg.setBackgroundColor(Color.parseColor(hex));
      }

      // A video ad uses the coupon section but hides the value and expiry labels and their fields.
      // The underlined title link opens the video.
      if (this.mCoupon.getCouponType().equalsIgnoreCase("VIDEOADDS"))
      {
        this.mBoardingRootLayout.setVisibility(View.GONE);
        this.mBoardingTicketLayout.setVisibility(View.GONE);
        this.gps_coupon_sunday.setVisibility(View.VISIBLE);
        this.event_main.setVisibility(View.GONE);
        this.event_ticket.setVisibility(View.GONE);
        this.mReservationRootLayout.setVisibility(View.GONE);
        this.mReservationInnerLayout.setVisibility(View.GONE);


        this.imageFetcher = new ImageFetcher(this.context, "merchant");
        this.imageFetcher.DisplayImage("https://www.coupon-host.example/media-cash/" + this.mCoupon.getMerchantLogoUrl(), this.mMerchantLogoIV);
        this.mCouponTypeTextView.setText("Video Ad");

        if (this.mCoupon.getCouponUrl().equals(""))
        {
          this.cpnimg.setVisibility(View.INVISIBLE);
        }
        else
        {
          this.cpnimg.setVisibility(View.VISIBLE);
          this.imageFetcher.DisplayImage("https://www.coupon-host.example/media-cash/" + this.mCoupon.getCouponUrl(), this.cpnimg);
        }
        this.gpstxt.setVisibility(View.INVISIBLE);

        this.valueTVold.setVisibility(View.INVISIBLE);
        this.itemclms.setVisibility(View.INVISIBLE);
        this.mExpiryTV.setVisibility(View.INVISIBLE);

        this.sundayurl.setVisibility(View.VISIBLE);
        this.mValueTV.setVisibility(View.INVISIBLE);
        this.mMerchantNameTV.setText(this.mCoupon.getBusinessName());
        new ImageFetcher(this.context, "barcode");
        if (this.mCoupon.getBarCode().length() != 0)
        {
          if (this.mCoupon.getBarcodeType().equalsIgnoreCase("QR Code"))
          {
            generateQRCode(this.mCoupon.getBarCode());
            this.mBarcodeTV.setText(this.mCoupon.getBarCode());
            this.relbar.setVisibility(View.INVISIBLE);
            this.qr.setVisibility(View.VISIBLE);
          }
          if (this.mCoupon.getBarcodeType().equalsIgnoreCase("PDF417 Code"))
          {
            generateBarCodePDF_417(this.mCoupon.getBarCode());
            this.bartxt.setText(this.mCoupon.getBarCode());
            this.relbar.setVisibility(View.VISIBLE);
            this.qr.setVisibility(View.INVISIBLE);

          }
          if (this.mCoupon.getBarcodeType().equalsIgnoreCase("Aztec Code"))
          {
            generateBarCodeAztec(this.mCoupon.getBarCode());
            this.mBarcodeTV.setText(this.mCoupon.getBarCode());
            this.relbar.setVisibility(View.INVISIBLE);
            this.qr.setVisibility(View.VISIBLE);
          }
        }
        else
        {
          this.mBarCodeIV.setImageDrawable(getResources().getDrawable(R.drawable.no_image_available));
        }


        if (this.mCoupon.getBgColor().length() != 0)
          bgcolorSt = this.mCoupon.getBgColor().trim();
        else
          bgcolorSt = "(255, 250, 250)".trim();
        String colorRed = "";
        String colorGreen = "";
        String colorBlue = "";
        int x = 1;
        for (int i = 1; i < bgcolorSt.length() - 1; i++)
        {

          final char c = bgcolorSt.charAt(i);

          if (c == ',')
          {
            x = x + 1;
          }
          else if (x == 1)
          {
            colorRed += c;
          }
          else if (x == 2)
          {
            colorGreen = colorGreen + c;
          }
          else if (x == 3)
          {
            colorBlue = colorBlue + c;
          }
        }

        System.out.print(colorRed);
        System.out.print(colorGreen);
        System.out.print(colorBlue);

        int red = 0;
        int green = 0;
        int blue = 0;
        try
        {

          blue = Integer.parseInt(colorBlue.trim());
          red = Integer.parseInt(colorRed.trim());
          green = Integer.parseInt(colorGreen.trim());


        }

        catch (final Exception e1)
        {
          System.out.print(e1);
        }

        final String hex = String.format("#%02x%02x%02x", red, green, blue);

        this.linearbg.setBackgroundColor(Color.parseColor(hex));
      }

      // COUPON and GPSDEAL share this fill; the two blocks after it set what differs between them.
      if (this.mCoupon.getCouponType().equalsIgnoreCase("COUPON") || this.mCoupon.getCouponType().equalsIgnoreCase("GPSDEAL"))
      {
        // COUPON
        this.mBoardingRootLayout.setVisibility(View.GONE);
        this.mBoardingTicketLayout.setVisibility(View.GONE);
        this.gps_coupon_sunday.setVisibility(View.VISIBLE);
        this.event_main.setVisibility(View.GONE);
        this.event_ticket.setVisibility(View.GONE);
        this.mReservationRootLayout.setVisibility(View.GONE);
        this.mReservationInnerLayout.setVisibility(View.GONE);

        try
        {
          // Decodes the business name from URL encoding, so "+" becomes a space and "%26" becomes
          // "&". UTF-8 is a charset Java must support, so the catch is not reached for an
          // unsupported charset.
          this.mMerchantNameTV.setText(URLDecoder.decode(this.mCoupon.getBusinessName(), "UTF-8"));
        }
        catch (final UnsupportedEncodingException e1)
        {
          e1.printStackTrace();
        }
        this.valueTVold.setText("Value");
        this.itemclms.setText("Expiration Date");
        this.sundayurl.setVisibility(View.INVISIBLE);
        // A positive percent takes priority: "25.00" is cut at its last '.' and shown as "25%
        // OFF". A zero percent falls back to the currency symbol plus the cash value, such as "$5
        // OFF".
        if (Double.parseDouble(this.mCoupon.getPercentvalue()) > 0)
          this.mValueTV.setText(
              this.mCoupon.getPercentvalue().substring(0, this.mCoupon.getPercentvalue().lastIndexOf(".")) + "%" + " " + "OFF");
        else
          this.mValueTV.setText(mApp.getLoggedInMember().getSymbolcurrency() + this.mCoupon.getCashvalue() + " OFF");
        this.mExpiryTV.setText(this.mCoupon.getExpiration());
        this.mCoupon.getCouponType().equals("TRANSFER_CONTENT");

        new ImageFetcher(this.context, "barcode");
        if (this.mCoupon.getBarCode().length() != 0)
        {
          if (this.mCoupon.getBarcodeType().equalsIgnoreCase("QR Code"))
          {
            generateQRCode(this.mCoupon.getBarCode());
            this.mBarcodeTV.setText(this.mCoupon.getBarCode());
            this.relbar.setVisibility(View.INVISIBLE);
            this.qr.setVisibility(View.VISIBLE);
          }
          if (this.mCoupon.getBarcodeType().equalsIgnoreCase("PDF417 Code"))
          {
            generateBarCodePDF_417(this.mCoupon.getBarCode());
            this.bartxt.setText(this.mCoupon.getBarCode());
            this.relbar.setVisibility(View.VISIBLE);
            this.qr.setVisibility(View.INVISIBLE);

          }
          if (this.mCoupon.getBarcodeType().equalsIgnoreCase("Aztec Code"))
          {
            generateBarCodeAztec(this.mCoupon.getBarCode());
            this.mBarcodeTV.setText(this.mCoupon.getBarCode());
            this.relbar.setVisibility(View.INVISIBLE);
            this.qr.setVisibility(View.VISIBLE);
          }

        }
        else
        {

          this.mBarCodeIV.setImageDrawable(getResources().getDrawable(R.drawable.no_image_available));
        }
        this.imageFetcher = new ImageFetcher(this.context, "merchant");

        this.imageFetcher.DisplayImage("https://www.coupon-host.example/media-cash/" + this.mCoupon.getMerchantLogoUrl(), this.mMerchantLogoIV);
        // Labels a GPSDEAL coupon as "GPSdeal"; a COUPON gets its label in the block below.
        if (this.mCoupon.getCouponType().endsWith("GPSDEAL")) this.mCouponTypeTextView.setText("GPSdeal");

        if (this.mCoupon.getBgColor().length() != 0)
          bgcolorSt = this.mCoupon.getBgColor().trim();
        else
          bgcolorSt = "(255, 250, 250)".trim();
        String colorRed = "";
        String colorGreen = "";
        String colorBlue = "";
        int x = 1;
        for (int i = 1; i < bgcolorSt.length() - 1; i++)
        {

          final char c = bgcolorSt.charAt(i);

          if (c == ',')
          {
            x = x + 1;
          }
          else if (x == 1)
          {
            colorRed += c;
          }
          else if (x == 2)
          {
            colorGreen = colorGreen + c;
          }
          else if (x == 3)
          {
            colorBlue = colorBlue + c;
          }
        }

        System.out.print(colorRed);
        System.out.print(colorGreen);
        System.out.print(colorBlue);

        int red = 0;
        int green = 0;
        int blue = 0;
        try
        {

          blue = Integer.parseInt(colorBlue.trim());
          red = Integer.parseInt(colorRed.trim());
          green = Integer.parseInt(colorGreen.trim());


        }

        catch (final Exception e1)
        {
          System.out.print(e1);
        }

        final String hex = String.format("#%02x%02x%02x", red, green, blue);

        this.linearbg.setBackgroundColor(Color.parseColor(hex));
      }


      // A COUPON shows its coupon image, while a GPSDEAL shows its title in gpstxt instead; each
      // hides the other view.
      if (this.mCoupon.getCouponType().equalsIgnoreCase("COUPON"))
      {

        this.mCouponTypeTextView.setText("Coupon");
        this.imageFetcher.DisplayImage("https://www.coupon-host.example/media-cash/" + this.mCoupon.getCouponUrl(), this.cpnimg);
        this.cpnimg.setVisibility(View.VISIBLE);
        this.gpstxt.setVisibility(View.INVISIBLE);
      }
      if (this.mCoupon.getCouponType().equalsIgnoreCase("GPSDEAL"))
      {

        this.gpstxt.setVisibility(View.VISIBLE);
        this.cpnimg.setVisibility(View.INVISIBLE);
        this.gpstxt.setText(this.mCoupon.getTitle());

      }
    }
  }


  /**
   * Asks the user, in a dialog that can't be cancelled, whether to get the pass-wallet app. OK
   * opens its store page by the package name held in resources, but only when mApp reports the
   * device online; otherwise it shows the offline text through mApp.debugToast. Both buttons
   * dismiss the dialog.
   */
  public void showAlertDownloadPassWallet(String title, String msg)
  {
    AlertDialog.Builder builder;
    if (getActivity() == null)
      builder = new AlertDialog.Builder(getActivity());
    else
      builder = new AlertDialog.Builder(getActivity());

    builder.setCancelable(false);
    builder.setMessage(msg);
    builder.setPositiveButton(getResources().getString(R.string.ok_alert), new DialogInterface.OnClickListener()
    {

      @Override
      public void onClick(DialogInterface dialog, int which)
      {
        if (mApp.isOnline())
        {
          Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="
              + getResources().getString(R.string.passwallet_package_name)));
          // NO_HISTORY keeps the store activity off the back stack once the user leaves it, and
          // CLEAR_WHEN_TASK_RESET clears it when the task is reset from the launcher.
          marketIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
          startActivity(marketIntent);
        }
        else
        {
          mApp.debugToast(getResources().getString(R.string.offline));
        }
        dialog.dismiss();
      }
    });
    builder.setNegativeButton(getResources().getString(R.string.cancel_alert), new DialogInterface.OnClickListener()
    {

      @Override
      public void onClick(DialogInterface dialog, int which)
      {
        dialog.dismiss();
      }
    });
    final Dialog dialog = builder.create();
    dialog.show();
  }



  /**
   * Downloads downloadUrl into fileName under the iCard folder of external storage. It blocks on
   * network I/O, so it is called from getPurchasePassDownload.doInBackground. An IOException is
   * logged and swallowed.
   */
  public void getPassDownload(String downloadUrl, String fileName)
  {
    System.out.println("AAAAAAAA");
    System.out.println("DownloadUrl:" + downloadUrl);
    System.out.println("fileName:" + fileName);
    try
    {
      // Creates root/iCard/, including any missing parents, before the file is opened there.
      final File dir = new File(this.root.getAbsolutePath() + "/iCard/");
      if (!dir.exists()) dir.mkdirs();
      final URL url = new URL(downloadUrl);
      final File file = new File(dir, fileName);
      final long startTime = System.currentTimeMillis();
      Log.d("DownloadPassManager", "download url:" + url);
      Log.d("DownloadPassManager", "download file name:" + fileName);
      final URLConnection uconn = url.openConnection();
      // Both timeouts are 10000 ms. A stalled connect or read then ends in a
      // SocketTimeoutException, which is an IOException and is logged by the outer catch.
      uconn.setReadTimeout(10000);
      uconn.setConnectTimeout(10000);
      // Headers must be set before getInputStream sends the request, because a URLConnection
      // refuses new request properties once it is connected.
      uconn.setRequestProperty("Set-cookie", "OBBasicAuth=fromDialog");
      final String login = "USERNAME:PASSWORD";
      // on one line: a header value with a line break is refused
      final String auth = Base64.encodeToString(login.getBytes("US-ASCII"), Base64.NO_WRAP);
      uconn.addRequestProperty("Authorization", "Basic " + auth);
      // Connects and returns the response body. For an HTTP connection, an error status surfaces
      // here as an IOException.
      final InputStream is = uconn.getInputStream();
      final BufferedInputStream bufferinstream = new BufferedInputStream(is);
      final ByteArrayBuffer baf = new ByteArrayBuffer(5000);
      // Reads one byte at a time into a buffer that starts at 5000 bytes and grows. The file is
      // opened and written only once read returns -1, so a failed or timed-out transfer writes
      // nothing. Both streams are closed however the transfer ends.
      try
      {
        for (;;)
        {
          final int current = bufferinstream.read();
          if (current != -1)
          {
            baf.append((byte) current);
          }
          else
          {
            final FileOutputStream fos = new FileOutputStream(file);
            try
            {
              fos.write(baf.toByteArray());
              fos.flush();
            }
            finally
            {
              fos.close();
            }
            // Elapsed time uses integer division, so a 1.8 s download logs 1.
            Log.d("DownloadPassManager", "download ready in" + ((System.currentTimeMillis() - startTime) / 1000) + "sec");
            final int dotindex = fileName.lastIndexOf('.');
            if (dotindex >= 0)
              fileName.substring(0, dotindex);
            break;
          }
        }
      }
      finally
      {
        bufferinstream.close();
      }
    }
    catch (final IOException e)
    {
      Log.d("DownloadPassManager", "DownloadError:" + e);
    }
  }


  /**
   * Encodes data as a QR code at 350×350 and copies it pixel by pixel into mBitmap, with set bits
   * black and the rest white, then shows it in mBarCodeIV. On a WriterException, mBitmap keeps its
   * previous value, and that is still set into the view if it is non-null.
   */
  private void generateQRCode(String data)
  {
    final Writer writer = new QRCodeWriter();
    // The code holds data as it is.
    try
    {
      final BitMatrix bm = writer.encode(data, BarcodeFormat.QR_CODE, 350, 350);
      // ARGB_8888 uses four bytes per pixel, which is 490000 bytes for 350×350.
      this.mBitmap = Bitmap.createBitmap(350, 350, Bitmap.Config.ARGB_8888);
      for (int i = 0; i < 350; i++)
      {//width
        for (int j = 0; j < 350; j++)
        {//height
          this.mBitmap.setPixel(i, j, bm.get(i, j) ? Color.BLACK : Color.WHITE);
        }
      }
    }
    catch (final WriterException e)
    {
      e.printStackTrace();
    }

    if (this.mBitmap != null)
    {
      this.mBarCodeIV.setImageBitmap(this.mBitmap);

    }
  }


  /**
   * Same drawing as generateQRCode but for PDF417, shown in barimg inside relbar.
   */
  private void generateBarCodePDF_417(String data)
  {
    final Writer writer = new PDF417Writer();
    try
    {
      final BitMatrix bm = writer.encode(data, BarcodeFormat.PDF_417, 500, 500);
      // The whole matrix is copied, at the size the writer gives.
      this.mBitmap = Bitmap.createBitmap(bm.getWidth(), bm.getHeight(), Bitmap.Config.ARGB_8888);
      for (int i = 0; i < bm.getWidth(); i++)
      {//width
        for (int j = 0; j < bm.getHeight(); j++)
        {//height
          this.mBitmap.setPixel(i, j, bm.get(i, j) ? Color.BLACK : Color.WHITE);
        }
      }
    }
    catch (final WriterException e)
    {
      e.printStackTrace();
    }

    if (this.mBitmap != null)
    {
      this.barimg.setImageBitmap(this.mBitmap);

    }
  }


  /**
   * Same drawing as generateQRCode, for an Aztec code shown in mBarCodeIV. It catches any
   * Exception, so an error while encoding or copying is printed rather than thrown.
   */
  private void generateBarCodeAztec(String data)
  {
    final Writer writer = new AztecWriter();
    try
    {
      // Requested and drawn at 500×500 pixels, which holds every Aztec size whole.
      final BitMatrix bm = writer.encode(data, BarcodeFormat.AZTEC, 500, 500);
      this.mBitmap = Bitmap.createBitmap(500, 500, Bitmap.Config.ARGB_8888);
      for (int i = 0; i < 500; i++)
      {//width
        for (int j = 0; j < 500; j++)
        {//height
          this.mBitmap.setPixel(i, j, bm.get(i, j) ? Color.BLACK : Color.WHITE);
        }
      }
    }
    catch (final Exception e)
    {
      System.out.println("EXCE==>" + e);
    }

    if (this.mBitmap != null)
    {
      this.mBarCodeIV.setImageBitmap(this.mBitmap);

    }
  }

  /**
   * Claims one boarding pass. doInBackground sends the merchant id, coupon id, quantity "1" and
   * the current latitude and longitude through utils; onPostExecute reports the answer or starts
   * the pass download. Its String[] result is null on each path, so state passes only through the
   * purchase field.
   */
  private class BoardingpassPurchase extends AsyncTask<String, Void, String[]>
  {
    /**
     * Built when the task is constructed, so the fragment must be attached for getActivity() to
     * return its activity.
     */
    private ProgressDialog dialog = new ProgressDialog(getActivity());


    @Override
    protected void onPreExecute()
    {
      super.onPreExecute();
      this.dialog.setMessage("Processing...");
      this.dialog.show();
    }


    @Override
    protected void onPostExecute(String[] result)
    {
      super.onPostExecute(result);

      // Dismissed only if it is still showing.
      if (this.dialog.isShowing())
      {
        this.dialog.dismiss();

      }

      // Any description containing "Success" starts the download. Any other text is shown to the
      // user as a toast, and a missing one as the connection failure.
      if (CouponDetailsFragment.this.purchase.getDescription() == null)
      {
        // A failed call leaves the fresh purchase, with no description.
        Toast.makeText(CouponDetailsFragment.this.getActivity(), "Failed to connect to server", Toast.LENGTH_SHORT).show();
      }
      else if (CouponDetailsFragment.this.purchase.getDescription().contains("Success"))
      {

        System.out.println("boardingpassssssssssssssssssssssssssspostt  ::" + CouponDetailsFragment.this.purchase.getPath());
        new getPurchasePassDownload().execute();
      }
      else
      {

        Toast.makeText(CouponDetailsFragment.this.getActivity(), CouponDetailsFragment.this.purchase.getDescription(),
            Toast.LENGTH_SHORT).show();
      }

    }


    @Override
    protected String[] doInBackground(String... params)
    {
      System.out.println("boardingpasssssssssssssssssssssssssss");
      try
      {
        // Without this fresh object, a call that throws would leave purchase null or holding an
        // earlier answer when onPostExecute reads it.
        CouponDetailsFragment.this.purchase = new PurchaiseCoupouns();
        CouponDetailsFragment.this.purchase = CouponDetailsFragment.this.utils.getPurchaiseBoardingpass(
            CouponDetailsFragment.this.mCoupon.getMerchantId(), "USER_ID", CouponDetailsFragment.this.mCoupon.getId(), "1",
            "" + mApp.getMyLocation().getLatitude(), "" + mApp.getMyLocation().getLongitude());
        System.out.println("boardingpasssssssssssssssssssssssssss::"
            + CouponDetailsFragment.this.purchase.getDescription());
      }
      catch (Exception e)
      {

        e.printStackTrace();
      }

      return null;
    }

  }

  /**
   * Buys the number of event tickets typed in mEnterTicketsEditText. checkTicketsAvailability
   * checks that count before this task is started.
   */
  private class EventTicketPurchase extends AsyncTask<String, Void, String[]>
  {
    private ProgressDialog dialog = new ProgressDialog(getActivity());


    @Override
    protected void onPreExecute()
    {
      super.onPreExecute();
      this.dialog.setMessage("Processing...");
      this.dialog.show();
    }


    @Override
    protected void onPostExecute(String[] result)
    {
      super.onPostExecute(result);

      this.dialog.dismiss();

      // Same three outcomes as in BoardingpassPurchase: no description, "Success" starting the
      // download, or the description shown as a toast.
      if (CouponDetailsFragment.this.purchase.getDescription() == null)
      {
        // A failed call leaves the fresh purchase, with no description.
        Toast.makeText(CouponDetailsFragment.this.getActivity(), "Failed to connect to server", Toast.LENGTH_SHORT).show();
      }
      else if (CouponDetailsFragment.this.purchase.getDescription().contains("Success"))
      {

        System.out.println("Travel Ticket Path::" + CouponDetailsFragment.this.purchase.getPath());
        new getPurchasePassDownload().execute();
      }
      else
      {

        Toast.makeText(CouponDetailsFragment.this.getActivity(), CouponDetailsFragment.this.purchase.getDescription(),
            Toast.LENGTH_SHORT).show();
      }

    }


    @Override
    protected String[] doInBackground(String... params)
    {
      System.out.println("boardingpasssssssssssssssssssssssssss");
      try
      {
        CouponDetailsFragment.this.purchase = new PurchaiseCoupouns();
        // Sends the typed count as text together with the current location. The count has already
        // passed checkTicketsAvailability.
        CouponDetailsFragment.this.purchase = CouponDetailsFragment.this.utils.getPurchaiseTickets(
            CouponDetailsFragment.this.mCoupon.getMerchantId(), "USER_ID", CouponDetailsFragment.this.mCoupon.getId(),
            CouponDetailsFragment.this.mEnterTicketsEditText.getText().toString(), "" + mApp.getMyLocation().getLatitude(),
            "" + mApp.getMyLocation().getLongitude());
      }
      catch (Exception e)
      {

        e.printStackTrace();
      }

      return null;
    }

  }

  /**
   * Buys the count typed in mBoardingNumberOfTicketsEditText. The click handler only checks that
   * the field isn't empty.
   */
  private class TravelTicketPurchase extends AsyncTask<String, Void, String[]>
  {
    private ProgressDialog dialog = new ProgressDialog(getActivity());


    @Override
    protected void onPreExecute()
    {
      super.onPreExecute();
      this.dialog.setMessage("Processing...");
      this.dialog.show();
    }


    @Override
    protected void onPostExecute(String[] result)
    {
      super.onPostExecute(result);

      this.dialog.dismiss();

      // Reports the answer the same way as the other two purchase tasks.
      if (CouponDetailsFragment.this.purchase.getDescription() == null)
      {
        // A failed call leaves the fresh purchase, with no description.
        Toast.makeText(CouponDetailsFragment.this.getActivity(), "Failed to connect to server", Toast.LENGTH_SHORT).show();
      }
      else if (CouponDetailsFragment.this.purchase.getDescription().contains("Success"))
      {

        System.out.println("Travel Ticket Path::" + CouponDetailsFragment.this.purchase.getPath());
        new getPurchasePassDownload().execute();
      }
      else
      {

        Toast.makeText(CouponDetailsFragment.this.getActivity(), CouponDetailsFragment.this.purchase.getDescription(),
            Toast.LENGTH_SHORT).show();
      }

    }


    @Override
    protected String[] doInBackground(String... params)
    {
      System.out.println("boardingpasssssssssssssssssssssssssss");
      try
      {
        CouponDetailsFragment.this.purchase = new PurchaiseCoupouns();
        // Unlike the other two calls, this one also passes the fragment's context, then the
        // merchant id, coupon id, typed count and location.
        CouponDetailsFragment.this.purchase = CouponDetailsFragment.this.utils.getPurchaiseTravelTickets(CouponDetailsFragment.this.context,
            CouponDetailsFragment.this.mCoupon.getMerchantId(), "USER_ID", CouponDetailsFragment.this.mCoupon.getId(),
            CouponDetailsFragment.this.mBoardingNumberOfTicketsEditText.getText().toString(), "" + mApp.getMyLocation().getLatitude(),
            "" + mApp.getMyLocation().getLongitude());
        System.out.println("Travel Ticket getDescription::" + CouponDetailsFragment.this.purchase.getDescription());
      }
      catch (Exception e)
      {

        e.printStackTrace();
      }

      return null;
    }

  }

  /**
   * Runs after a successful purchase. The blocking getPassDownload runs in doInBackground, and
   * onPostExecute checks on the UI thread whether the file exists before opening or reporting it.
   */
  private class getPurchasePassDownload extends AsyncTask<String, Void, String[]>
  {


    private ProgressDialog dialog = new ProgressDialog(getActivity());


    @Override
    protected void onPreExecute()
    {
      super.onPreExecute();
      this.dialog.setMessage("Downloading Passfile...");
      this.dialog.show();
    }


    @Override
    protected void onPostExecute(String[] result)
    {
      super.onPostExecute(result);
      this.dialog.dismiss();
      // The pass is opened only when mApp reports the pass-wallet app as installed. Otherwise the
      // user is offered its store page. A download that wrote no file is told as failed.
      // This is the same path that doInBackground passed to getPassDownload.
      final File file = new File(CouponDetailsFragment.this.root.getAbsolutePath() + "/iCard/"
          + CouponDetailsFragment.this.purchase.getPassid() + ".pkpass");
      if (!file.exists())
      {
        Toast.makeText(getActivity(), R.string.pass_download_failed, Toast.LENGTH_SHORT).show();
      }
      else if (mApp.checkPassWalletInstalledInDevice())
      {
        final Intent i = new Intent();
        i.setAction(android.content.Intent.ACTION_VIEW);
        i.setDataAndType(Uri.fromFile(file), "pkpass/*");
        startActivity(i);
      }
      else
      {
        // App not installed.
        showAlertDownloadPassWallet("", getResources().getString(R.string.check_passwallet_device));
      }
    }


    @Override
    protected String[] doInBackground(String... params)
    {
      System.out.println("Downloading");

      try
      {
        // getPassDownload handles IO errors itself. This catch takes the other exceptions, which
        // write no new file, so onPostExecute then reports a failure unless a file of that name
        // already exists.
        getPassDownload("https://www.coupon-host.example/media-cash/" + CouponDetailsFragment.this.purchase.getPath(),
            CouponDetailsFragment.this.purchase.getPassid() + ".pkpass");

      }
      catch (Exception e)
      {

        e.printStackTrace();
      }

      return null;
    }

  }


}
