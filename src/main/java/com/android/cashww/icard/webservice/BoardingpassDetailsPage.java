/*
 * Shows a pass passed in the intent extra "boardingpass". setViewsNExtras strips a marker from the
 * string and hands the XML to getAllXML, which fills the static fields of Boardingpasspojo. It
 * then reads those fields back to fill the boarding views. Only a card type of "Boarding Passes"
 * shows the boarding layout, draws the serial number as a QR, PDF417 or Aztec code and tints the
 * ticket from an "(r, g, b)" string. The three barcode generators share the mBitmap field. The
 * inner AsyncTask shows a progress dialog while it asks utils for a coupon list.
 */
package com.android.cashww.icard.webservice;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.cashww.icard.App;
import com.android.cashww.icard.ICardServiceActivity;
import com.android.cashww.icard.helpers.ImageFetcher;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Writer;
import com.google.zxing.WriterException;
import com.google.zxing.aztec.AztecWriter;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.pdf417.PDF417Writer;
import com.google.zxing.qrcode.QRCodeWriter;

import java.io.IOException;
import java.io.StringReader;

import org.branoren.cashww.cashicard.R;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Keeps the parsed pass in Boardingpasspojo rather than in its own fields, so what it shows
 * depends on the last parse in the process.
 */
public class BoardingpassDetailsPage extends ICardServiceActivity{
	Context context;
	/**
	 * Public and static, so it holds the trimmed color string of the most recent render and is
	 * shared by every instance.
	 */
	public static String bgcolorSt;
	private LinearLayout mBoardingRootLayout;
	private LinearLayout mBoardingTicketLayout;
	private ImageView mBoardingLogoImageView;
	private TextView mBoardingNameTextView;
	private TextView mBoardingGateNumberTextView;
	private TextView mBoardingSourceTextView;
	private TextView mBoardingSourceShortTextView;
	private TextView mBoardingDestTextView;
	private TextView mBoardingDepartTextView;
	private TextView mBoardingDateTextView;
	private TextView mBoardingFlightTextView;
	private TextView mBoardingDesTextView;
	private TextView mBoardingDestShortTextView;
	private TextView mBoardingPassengerTextView;
	private TextView mBoardingPurchaseTextView;
	private LinearLayout mRootLayout;
	private LinearLayout barview;
	private RelativeLayout qrevent_ticket,qr,relbar;
	private LinearLayout mReservationRootLayout;
	private LinearLayout event_main;
	private RelativeLayout event_ticket;
	private RelativeLayout gpsCouponLayout;
	private TextView bartext;
	private ImageView barcodeImage;
	private Bitmap mBitmap;
	private ImageFetcher imageFetcher;
	private RelativeLayout mReservationLayout;
	/**
	 * Raw extra string, stored before the marker is stripped.
	 */
	String response;
	/**
	 * Most recent TEXT event seen by getAllXML; each END_TAG copies it into the matching
	 * Boardingpasspojo field.
	 */
	private String text;
	private Utils utils;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void setViewsNExtras() {
		setContentView(R.layout.icard_coupon_detailsnew);
		
		// utils is taken from the application object here, and the AsyncTask below calls it from a
		// background thread.
		mApp = (App) getApplication();
		utils = mApp.getUtils();
		
		Intent intent=getIntent();
		// A missing extra leaves response null; the replaceAll below then throws
		// NullPointerException, which the generic catch logs.
		response = intent.getStringExtra("boardingpass");
		
		// Every "boardingpassww@" marker is removed before parsing. Parsing must run before the type
		// check below, which reads the fields it fills. On any failure the page still renders from
		// whatever the static fields already held.
		try {
			getAllXML((response.replaceAll("boardingpassww@", "")));
			
		} catch (XmlPullParserException e1) {
			System.out.println("XmlPullParserExceptionnnnnnnnnnnnnnnnnn :");
			e1.printStackTrace();
		}
		catch (Exception e1) {
			System.out.println("Exceptionnnnnnnnnnnnnnnnnnnnnnnnnnnnnnnnnn :");
			e1.printStackTrace();
		}
		
		imageFetcher = new ImageFetcher(this,"merchant");
		barview=(LinearLayout)findViewById(R.id.barview);
		
		mBoardingRootLayout=(LinearLayout)findViewById(R.id.boarding_root);
		
		mBoardingTicketLayout=(LinearLayout)findViewById(R.id.boarding_ticket_layout);
		mBoardingLogoImageView=(ImageView)findViewById(R.id.boarding_iv_logo);
		mBoardingNameTextView=(TextView)findViewById(R.id.boarding_tv_name);
		mBoardingGateNumberTextView=(TextView)findViewById(R.id.boarding_tv_gate_no);
		
		mBoardingSourceTextView=(TextView)findViewById(R.id.boarding_tv_source);
		mBoardingSourceShortTextView=(TextView)findViewById(R.id.boarding_tv_source_short);
		mBoardingDestTextView=(TextView)findViewById(R.id.boarding_tv_dest);
		mBoardingDestShortTextView=(TextView)findViewById(R.id.boarding_tv_dest_short);
		mBoardingDepartTextView=(TextView)findViewById(R.id.boarding_tv_depart);
		
		mBoardingFlightTextView=(TextView)findViewById(R.id.boarding_tv_flight);
		mBoardingDesTextView=(TextView)findViewById(R.id.boarding_tv_des);
		mBoardingDateTextView=(TextView)findViewById(R.id.boarding_tv_date);
		
		mBoardingPassengerTextView=(TextView)findViewById(R.id.boarding_tv_passenger);
		mBoardingPurchaseTextView=(TextView)findViewById(R.id.boarding_tv_purchase);
		
		mRootLayout=(LinearLayout)findViewById(R.id.root);
		
		mReservationLayout=(RelativeLayout)findViewById(R.id.reservation_layout);
		
		//+++++++++++++++++++++++++ EVENT ++++++++++++++++++++++++++++++++++++
		event_main=(LinearLayout)findViewById(R.id.event_root);
		gpsCouponLayout=(RelativeLayout)findViewById(R.id.linearbg);
		
		event_ticket=(RelativeLayout)findViewById(R.id.event_ticket_layout);
		qr=(RelativeLayout)findViewById(R.id.qr);
		relbar=(RelativeLayout)findViewById(R.id.relbar);
		mReservationRootLayout = (LinearLayout)findViewById(R.id.reservation_root);
		
		// These two are set for every card type, before the type check.
		mBoardingPurchaseTextView.setVisibility(View.GONE);
		barview.setVisibility(View.VISIBLE);
		
		bartext=(TextView)findViewById(R.id.bartext);
		barcodeImage=(ImageView)findViewById(R.id.barimgs);
		
		// Case is ignored; the card type must be set by now, either by this parse or an earlier
		// one, or this call throws NullPointerException.
		if(Boardingpasspojo.getCardtype().equalsIgnoreCase("Boarding Passes"))
		{
			gpsCouponLayout.setVisibility(View.GONE);
			event_main.setVisibility(View.GONE);
			event_ticket.setVisibility(View.GONE);
			mReservationRootLayout.setVisibility(View.GONE);
			mReservationLayout.setVisibility(View.GONE);
			
			
			mBoardingRootLayout.setVisibility(View.VISIBLE);
			mBoardingTicketLayout.setVisibility(View.VISIBLE);
			mRootLayout.setBackgroundResource(R.drawable.bg_brdong_traveling_tickets);
			System.out.println("parse testtttttt gettttttt  :"+Boardingpasspojo.getDeparturecity());
			// Each getter here needs a value from this parse or an earlier one, since toString on
			// a null field throws.
			mBoardingNameTextView.setText(Boardingpasspojo.getBusinessname().toString());
			mBoardingGateNumberTextView.setText(Boardingpasspojo.getGate());
			mBoardingSourceTextView.setText(Boardingpasspojo.getDeparturecity().toString());
			mBoardingSourceShortTextView.setText(Boardingpasspojo.getDeparturecode().toString());
			mBoardingDestTextView.setText(Boardingpasspojo.getArrivalcity().toString());
			mBoardingDestShortTextView.setText(Boardingpasspojo.getArrivalcode().toString());
			mBoardingDepartTextView.setText(Boardingpasspojo.getDeparturetime().toString());
			mBoardingDateTextView.setText(Boardingpasspojo.getDeparturedate().toString());
			
			new ImageFetcher(context, "barcode");
			
			
			///////////////BARCODE IMAGE DISPLAYING/////////////////
			
			if ( Boardingpasspojo.getSerialno().length() !=0)
			{
			// The three type checks are separate ifs compared ignoring case; a type matching none
			// of them draws nothing and sets no caption.
			if( Boardingpasspojo.getBarcodetype().equalsIgnoreCase("QR Code"))
			{
			generateQRCode(Boardingpasspojo.getSerialno());
			
			bartext.setText(Boardingpasspojo.getSerialno());

			}
			if( Boardingpasspojo.getBarcodetype().equalsIgnoreCase("PDF417 Code"))
			{
			generateBarCodePDF_417(Boardingpasspojo.getSerialno());
			
	     	bartext.setText(Boardingpasspojo.getSerialno());
			} 
			if( Boardingpasspojo.getBarcodetype().equalsIgnoreCase("Aztec Code"))
			{
			generateBarCodeAztec(Boardingpasspojo.getSerialno());
			
	     	bartext.setText(Boardingpasspojo.getSerialno());
			}
			}
			else
			{
				barcodeImage.setImageDrawable(getResources().getDrawable(R.drawable.no_image_available));
			}
			///////////////BACKGROUND COLOR OF DETAILS PAGE/////////////////
			
			
			if(Boardingpasspojo.getBgcolor().length()!=0)
			{
				bgcolorSt = (Boardingpasspojo.getBgcolor().trim());
			}
			else
			{
				bgcolorSt = ("(255, 250, 250)".trim());
			}
			
			// Split "(r, g, b)" into its three components, skipping the brackets
			String colorRed="",colorGreen="",colorBlue="";
			int x=1;
			// For "(255, 250, 250)" the loop reads indexes 1 to 13, so red gets "255", green "
			// 250" and blue " 250", and the spaces are trimmed when parsed. The first and last
			// characters are skipped whatever they are, and text after a third comma is dropped.
			for(int i=1; i<bgcolorSt.length()-1;i++)
			{
				char c= bgcolorSt.charAt(i);
				if (c == ',')
				{x++;}
				else
				{
				if(x==1)
				{colorRed+=c;}
				else if(x==2)
				{colorGreen+=c;}
				else if(x==3)
				{colorBlue+=c;}
				}
				}

			int red=0,green=0,blue=0;
			// Blue is parsed first, then red, then green; when one throws, it and those after it
			// stay 0, and the color is still built.
			try{
				blue=Integer.parseInt(colorBlue.trim());
				red =Integer.parseInt(colorRed.trim());
				green = Integer.parseInt(colorGreen.trim());
			}
			
			catch (Exception ex)
			{
				System.out.print(ex);
			}		
			
				// With 255, 250, 250 this gives "#fffafa", which Color.parseColor reads as an
				// opaque color.
				String hex = String.format("#%02x%02x%02x", red,green,blue);
				mBoardingTicketLayout.setBackgroundColor(Color.parseColor(hex));
		}
	}	
		
		
		/**
		 * Walks the XML with a namespace-aware pull parser. On each closing tag it stores the
		 * latest text in the Boardingpasspojo field of the same name, ignoring case. Tags not
		 * listed are passed over, and fields whose tags are absent keep their previous values.
		 * text is only replaced by a TEXT event, so an element with no text of its own takes the
		 * last text seen before it. Parse errors are thrown to the caller.
		 */
		public void getAllXML(String response) throws XmlPullParserException, IOException{
			System.out.println("xppclasssssssssssssssssssssssssssssssss :");
			   XmlPullParserFactory factory ;
			       factory =  XmlPullParserFactory.newInstance();
			       factory.setNamespaceAware(true);
			       XmlPullParser xpp = factory.newPullParser();	       
			       xpp.setInput(new StringReader(response));
			            
			       int eventType = xpp.getEventType();
			          while (eventType != XmlPullParser.END_DOCUMENT)
			          {
			        	  // getName is null on TEXT events; the name is only read in the tag
			        	  // cases.
			        	  String name=xpp.getName();
			              switch(eventType)
			              {
			              case XmlPullParser.START_TAG:
			            	  if (name.equalsIgnoreCase("employee")) 
			            	  {
			            		  	
			                  }

			              break;
			                      
			              case XmlPullParser.TEXT:
			            	  text  = xpp. getText();
			              break;
			                      
			              case XmlPullParser.END_TAG:
			            	if (name.equalsIgnoreCase("cardtype")) {
			            		Boardingpasspojo.setCardtype(text);
			            	} else if (name.equalsIgnoreCase("idcardtype")) {
			            		Boardingpasspojo.setIdcardtype(text);
			            	} else if (name.equalsIgnoreCase("bgcolor")) {
			            		Boardingpasspojo.setBgcolor(text);
			            	} else if (name.equalsIgnoreCase("automaticupdate")) {
			            		Boardingpasspojo.setAutomaticupdate(text);
			            	} else if (name.equalsIgnoreCase("showonlockscreen")) { 
			            		Boardingpasspojo.setShowonlockscreen(text);
			            	} else if (name.equalsIgnoreCase("cardnotes")) {
			            		Boardingpasspojo.setCardnotes(text);
			            	} else if (name.equalsIgnoreCase("termsofuse")) {
			            		Boardingpasspojo.setTermsofuse(text);
			            	} else if (name.equalsIgnoreCase("flightnumber")) {
			            		Boardingpasspojo.setFlightnumber(text);
			            	} else if (name.equalsIgnoreCase("transittype")) {
			            		Boardingpasspojo.setTransittype(text);
			            	} else if (name.equalsIgnoreCase("transitclass")) {
			            		Boardingpasspojo.setTransitclass(text);
			            	} else if (name.equalsIgnoreCase("departurecity")) {
			            		Boardingpasspojo.setDeparturecity(text);
			            	} else if (name.equalsIgnoreCase("departurecode")) {
			            		Boardingpasspojo.setDeparturecode(text);
			            	} else if (name.equalsIgnoreCase("arrivalcity")) {
			            		Boardingpasspojo.setArrivalcity(text);
			            	} else if (name.equalsIgnoreCase("arrivalcode")) {
			            		Boardingpasspojo.setArrivalcode(text);
			            	} else if (name.equalsIgnoreCase("templatename")) {
			            		Boardingpasspojo.setTemplatename(text);
			            	} else if (name.equalsIgnoreCase("gate")) {
			            		Boardingpasspojo.setGate(text);
			            	} else if (name.equalsIgnoreCase("departuredate")) {
			            		Boardingpasspojo.setDeparturedate(text);
			            	} else if (name.equalsIgnoreCase("departuretime")) {
			            		Boardingpasspojo.setDeparturetime(text);
			            	} else if (name.equalsIgnoreCase("businessname")) {
			            		Boardingpasspojo.setBusinessname(text);
			            	}
			            	else if (name.equalsIgnoreCase("serial__no")) {
			            		Boardingpasspojo.setSerialno(text);
			            	}
			            	else if (name.equalsIgnoreCase("barcode__type")) {
			            		Boardingpasspojo.setBarcodetype(text);
			            	}
			            	
			              break;
			          }
			          // next throws XmlPullParserException on malformed input, which ends the walk
			          // with the fields set so far.
			          eventType = xpp.next();
			      }
			}
		  
			/**
			 * Draws data as a 350x350 QR code into barcodeImage.
			 */
			private void generateQRCode(String data) {
					Writer writer = new QRCodeWriter();
					// The code holds the serial as it is, as the caption shows it.
	 
					try {
						// The arguments are the data, the format and the requested width and
						// height in pixels.
						BitMatrix bm = writer.encode(data,BarcodeFormat.QR_CODE, 350, 350);
		 
						
						// ********* Writing data into the bitmap from the bit matrix *******
						mBitmap = Bitmap.createBitmap(350, 350, Config.ARGB_8888);
		 
						// i runs over x and j over y, matching bm.get(x, y) and setPixel(x, y);
						// set modules become black and the rest white.
						for (int i = 0; i < 350; i++) {//width
							for (int j = 0; j < 350; j++) {//height
								mBitmap.setPixel(i, j, bm.get(i, j) ? Color.BLACK: Color.WHITE);
							}
						}
					} catch (WriterException e) {
						e.printStackTrace();
					}
					
					// mBitmap is a shared field. If encoding throws, it still holds the bitmap
					// from an earlier call, or null if there was none, and that is what this check
					// shows.
					if (mBitmap != null) 
					{
						barcodeImage.setImageBitmap(mBitmap);
					}
					
				}

			/**
			 * Draws data as a PDF417 code into barcodeImage.
			 */
			public void generateBarCodePDF_417(String data){
				
				Writer writer = new PDF417Writer();
				 try {
		                // PDF417 is requested at 500 by 500, unlike the 350 used for QR and Aztec.
		                BitMatrix bm = writer.encode(data, BarcodeFormat.PDF_417, 500, 500);

		                //********* Writing data into the bitmap from the bit matrix *******
		                // The matrix is the symbol and its margin, not the size asked for, so the
		                // bitmap takes the matrix's own size.
		                mBitmap = Bitmap.createBitmap(bm.getWidth(), bm.getHeight(),Config.ARGB_8888);

		                for (int i = 0; i < bm.getWidth(); i++) {//width
		                    for (int j = 0; j < bm.getHeight(); j++) {//height
		                    	mBitmap.setPixel(i, j, bm.get(i, j) ? Color.BLACK
		                                : Color.WHITE);
		                    }
		                }
		            } catch (WriterException e) {
		                e.printStackTrace();
		            }

		            // As in the QR case, a failed encode leaves whatever bitmap was made last.
		            if (mBitmap != null) 
		            {
						barcodeImage.setImageBitmap(mBitmap);
		            	
		            }
		            }
			
			/**
			 * Copies the whole symbol, drawn at 350x350 like the QR code, into a bitmap of its
			 * size. Any Exception is logged rather than thrown.
			 */
			private void generateBarCodeAztec(String data) {
				Writer writer = new AztecWriter();

				try {
					BitMatrix  bm = writer.encode(data, BarcodeFormat.AZTEC, 350, 350);
					// *************** Writing data into the bitmap from the bit matrix **************
					mBitmap = Bitmap.createBitmap(bm.getWidth(), bm.getHeight(), Config.ARGB_8888);
					// The loops take their bounds from the matrix, so the bitmap matches whatever
					// size the writer returned.
					for (int i = 0; i < bm.getWidth(); i++) 
					{
						for (int j = 0; j < bm.getHeight(); j++) 
						{
							mBitmap.setPixel(i, j, bm.get(i, j) ? Color.BLACK : Color.WHITE);
						}

					}
				}catch (Exception e) {
					System.out.println("EXCE==>"+e);
				}
				
				if(mBitmap != null)
				{
				barcodeImage.setImageBitmap(mBitmap);
				}
			}

			/**
			 * Shows a progress dialog, fetches a coupon list for the fixed id "3158" off the main
			 * thread and dismisses the dialog afterwards. The list is kept in couponList and
			 * printed, and the result array is always null.
			 */
			private class getPassDownload extends AsyncTask<String, Void, String[]>{
				
				/**
				 * Created with the activity as context when the task object is built, so the task
				 * must be constructed on an activity that is still alive.
				 */
				private ProgressDialog dialog= new ProgressDialog(BoardingpassDetailsPage.this);
				
				private CouponList couponList = null;
				@Override
				protected void onPreExecute() {
					super.onPreExecute();
					dialog.show();
				}

				@Override
				protected void onPostExecute(String[] result) {
					super.onPostExecute(result);
					dialog.dismiss();
					System.out.println("####################cOUPON LISTTTTT :"+couponList);					
				}

				@Override
				protected String[] doInBackground(String... params) {
					try
					{
						// couponList is written here on the background thread and read in
						// onPostExecute on the UI thread, which AsyncTask runs after
						// doInBackground returns.
						couponList = utils.getCouponsForSingleMerchant("3158");
						
					}catch(Exception e)
					{
						System.out.println("FILE DOWNLOADING ERROR");
						// On failure the message goes to debugToast and the console, and the
						// method still returns null.
						mApp.debugToast("File Not downloaded"+ e.getMessage().toString());
						System.out.println("Error::"+ e.getMessage());
					}
					return null;
				}
				
			}


}
