/*
 * Shows one gift card that arrives as JSON in the intent: background image and colour, merchant
 * logo and name, amount, expiry, owner or recipient name, and a barcode of the transaction id.
 * onCreate reads the card first, then fills the views, then wires the send button; initViews,
 * setListeners and the multi-value check all depend on selectedGiftcard or on views looked up
 * earlier, so that order has to hold. The barcode type selects one of three ZXing writers, each
 * drawing into the shared mBitmap before setting it on its own ImageView. A multi-value card with
 * entries also gets a list adapter and a tap-to-flip face, and the send button passes the card's
 * ids to SendGiftCardActivity and closes this screen.
 */
package com.android.cashww.icard.dialogs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewAnimator;

import com.android.cashww.icard.App;
import com.android.cashww.icard.SendGiftCardActivity;
import com.android.cashww.icard.adapters.MultiplevalueGiftcardAdapter;
import com.android.cashww.icard.helpers.ImageFetcher;
import com.android.cashww.icard.utils.AnimationFactory;
import com.android.cashww.icard.utils.AnimationFactory.FlipDirection;
import com.android.cashww.icard.utils.UtilValidate;
import com.android.cashww.icard.webservice.GiftCard;
import com.android.cashww.icard.webservice.MultipleValueGiftcard;
import com.google.common.base.CharMatcher;
import com.google.common.base.Splitter;
import com.google.common.collect.Iterables;
import com.google.gson.Gson;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Writer;
import com.google.zxing.WriterException;
import com.google.zxing.aztec.AztecWriter;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.pdf417.PDF417Writer;
import com.google.zxing.qrcode.QRCodeWriter;
import com.squareup.picasso.Picasso;

import java.text.DecimalFormat;
import java.util.Iterator;

import org.branoren.cashww.cashicard.R;

public class GiftCardDetailsActivity extends Activity {
	private ImageFetcher imageFetcher;
	private GiftCard selectedGiftcard;
	private TextView bartxt2;
	private TextView bartxt_aztec;
	private LinearLayout linearbackground;
	private ImageView barimg_aztec,imageview_bgimgfilepath;
	private RelativeLayout aztecbar;
	private RelativeLayout relbar;
	private RelativeLayout qr;
	private ImageView barimg;
	private TextView barcodeValueTV;
	private ImageView mBarCodeIV;
	private Button sendGiftCardBtn;
	private App mApp;
	/**
	 * Shared by the three barcode generators; setBarcodeView runs at most one of them, so this
	 * holds that generator's image, or stays null when its encode throws.
	 */
	Bitmap mBitmap;
	TextView titleTV;
	private ListView listview;
	private LayoutInflater inflater;
	private ViewAnimator viewAnimator;
	private LinearLayout linear_viewflipper_2;
	private MultipleValueGiftcard multipleValueGiftcard;
	private TextView multivalueMerchantName;
	private TextView multivalueMerchantAmount;
	private TextView multivalue_name;
	private TextView multivalue_value;
	int index;
	int red;
	int green;
	int blue;
	MultiplevalueGiftcardAdapter multiplevalueGiftcardAdapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.gift_card_details_one);
		inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Must run first, since initViews and the multi-value check below both read
		// selectedGiftcard.
		getGiftCardDetails();
		initViews();
		// Needs sendGiftCardBtn, which initViews looks up.
		setListeners();
		// A multi-value card with no values has no flip side to show.
		if(selectedGiftcard.isMultivaluegiftcard() && UtilValidate.isNotEmpty(selectedGiftcard.getMultiplegiftCardList())){
			multiplevalueGiftcardAdapter = new MultiplevalueGiftcardAdapter(GiftCardDetailsActivity.this, selectedGiftcard.getMultiplegiftCardList());
			listview.setAdapter(multiplevalueGiftcardAdapter);
			multiplevalueGiftcardAdapter.notifyDataSetChanged();
			linearbackground.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Each tap flips the animator between its two faces; the toast names the first
					// entry whichever face ends up shown.
					AnimationFactory.flipTransition(viewAnimator, FlipDirection.LEFT_RIGHT);
					// Reads the first entry, which the check above ensures.
					Toast.makeText(GiftCardDetailsActivity.this,""+selectedGiftcard.getMultiplegiftCardList().get(0).getDisplay__name(),Toast.LENGTH_SHORT).show();
				}
			});
		}
	}
	/**initializing all views*/
	private void initViews(){
		mApp = (App) getApplication();
		bartxt2 = (TextView) findViewById(R.id.bartxt2);
		barcodeValueTV = (TextView) findViewById(R.id.barcodeValueTV);
		mBarCodeIV = (ImageView) findViewById(R.id.barcodeIV);
		barimg = (ImageView) findViewById(R.id.barimg);
		qr = (RelativeLayout) findViewById(R.id.qr);
		relbar = (RelativeLayout) findViewById(R.id.relbar);
		bartxt_aztec = (TextView) findViewById(R.id.bartxt_aztec);
		aztecbar = (RelativeLayout) findViewById(R.id.aztecbar);
		barimg_aztec = (ImageView) findViewById(R.id.barimg_aztec);
		imageview_bgimgfilepath = (ImageView) findViewById(R.id.imageview_bgimgfilepath);
		linearbackground=(LinearLayout)findViewById(R.id.linearbackground);
		sendGiftCardBtn = (Button) findViewById(R.id.sendGiftCardBtn);
		titleTV = (TextView) findViewById(R.id.titleTV);
		viewAnimator = (ViewAnimator)findViewById(R.id.view_flipper);
		linear_viewflipper_2 = (LinearLayout) findViewById(R.id.linear_viewflipper_2);
		listview = (ListView) findViewById(R.id.listview);
		
		Log.e("","url:"+"https://cards.example/media/" + selectedGiftcard.getBgimgfilepath());
		// Picasso shows the transparent drawable while loading and on failure, and fit() scales
		// the image to the ImageView's bounds.
		if (UtilValidate.isNotNull(selectedGiftcard.getBgimgfilepath())) {
			Picasso.with(GiftCardDetailsActivity.this)
			.load("https://cards.example/media/" + selectedGiftcard.getBgimgfilepath())
			.placeholder(R.drawable.transparent_image)
			.error(R.drawable.transparent_image)
			.fit()
			.into(imageview_bgimgfilepath);
		}

		// The flag is a string, compared case-insensitively; only a card not yet transferred can
		// be sent on, and it shows the owner's full name.
		if (selectedGiftcard.getIsTransferred().equalsIgnoreCase("false")) {
			sendGiftCardBtn.setVisibility(View.VISIBLE);
			titleTV.setText("User Name");
			((TextView) findViewById(R.id.username)).setText(selectedGiftcard.getUserFirstName() + " " + selectedGiftcard.getUserLastName());
		}
		else {
			// INVISIBLE rather than GONE, so the button still takes its space in the layout; a
			// transferred card shows the recipient instead.
			sendGiftCardBtn.setVisibility(View.INVISIBLE);
			titleTV.setText("Recipient Name");
			((TextView) findViewById(R.id.username)).setText(selectedGiftcard.getRecipientName());
		}

		//getting background color
		Splitter splitParams = Splitter.on(CharMatcher.anyOf("(),").or(CharMatcher.WHITESPACE))
				.omitEmptyStrings()
				.trimResults();

		// Colour parsing, traced: "rgb(12, 34, 56)" splits on "rgb" into the single piece "(12,
		// 34, 56)", which getOnlyElement returns; splitParams then breaks on brackets, commas and
		// whitespace, dropping empties, to give "12", "34", "56".
		Splitter extractParams = Splitter.on("rgb")
				.omitEmptyStrings()
				.trimResults();
		Iterator iterator;
		// Each token holds at least one character and tokens are separated, so the token count
		// never exceeds the string's length and this array cannot overflow.
		String[] colorArr = new String[selectedGiftcard.getBgcolour().length()];
				iterator = splitParams.split(Iterables.getOnlyElement(extractParams.split(selectedGiftcard.getBgcolour()))).iterator();
				int index = 0;
				while (iterator.hasNext()) {
					String color = (String)iterator.next();
					colorArr[index] = color;
					index++;		
				}
		// Reads only the first three tokens; a token that is not an integer makes parseInt throw
		// NumberFormatException.
		if (UtilValidate.isNotNull(Color.rgb(Integer.parseInt(colorArr[0]), Integer.parseInt(colorArr[1]), Integer.parseInt(colorArr[2])))) {
			linearbackground.setBackgroundColor(Color.rgb(Integer.parseInt(colorArr[0]), Integer.parseInt(colorArr[1]), Integer.parseInt(colorArr[2])));
		}
		else {
			linearbackground.setBackgroundColor(0x000009FB);
		}

		imageFetcher = new ImageFetcher(this, "merchant");
		ImageView merchantLogo = (ImageView) findViewById(R.id.merchantLogoGiftIV);
		// The logo URL is the media base followed by the card's path, loaded through ImageFetcher.
		imageFetcher.DisplayImage("https://cards.example/media/" + selectedGiftcard.getPath(), merchantLogo);
		TextView merchantName = (TextView) findViewById(R.id.merchantNameTV);
		String merchantNameText=selectedGiftcard.getMerchantName();
		// Only the percent-encoded ampersand is decoded; any other escape stays as it is.
		merchantNameText = merchantNameText.replace("%26", "&");
		merchantName.setText(merchantNameText);

		// "#.00" always gives two decimals but drops a zero integer part: 12.5 shows as 12.50 and
		// 0.5 as .50, after the member's currency symbol.
		DecimalFormat df = new DecimalFormat("#.00");
		((TextView) findViewById(R.id.amount)).setText( mApp.getLoggedInMember().getSymbolcurrency() + df.format(selectedGiftcard.getAmount()));
		((TextView) findViewById(R.id.expiryDate)).setText(selectedGiftcard.getExpirationDate());

		//Adding Barcode view to card
		setBarcodeView(selectedGiftcard);
	}
	/** Adding listeners to views*/
	private void setListeners(){
		sendGiftCardBtn.setOnClickListener(new OnClickListener() {					
			@Override
			public void onClick(View v) {
				Intent sendGiftCardIntent = new Intent(GiftCardDetailsActivity.this, SendGiftCardActivity.class);
				// The transaction id is always sent; amount, merchant id and template id are added
				// only when not null.
				sendGiftCardIntent.putExtra("transactionid", selectedGiftcard.getTransactionstringId());
				if(UtilValidate.isNotNull(selectedGiftcard.getAmount())){
					sendGiftCardIntent.putExtra("amount", selectedGiftcard.getAmount());
				}
				if(UtilValidate.isNotNull(selectedGiftcard.getMerchantId())){
					sendGiftCardIntent.putExtra("mmid", selectedGiftcard.getMerchantId());
				}
				if(UtilValidate.isNotNull(selectedGiftcard.getTemplateId())){
					sendGiftCardIntent.putExtra("templateid", selectedGiftcard.getTemplateId());
				}	
				Log.e("","templateid"+selectedGiftcard.getTemplateId());
				Log.e("","mmid"+selectedGiftcard.getMerchantId());
				Log.e("","amount"+selectedGiftcard.getAmount());
				startActivity(sendGiftCardIntent);
				// Closing this screen keeps Back from returning to a card that is being handed on.
				finish();
			}
		});
	}

	/**
	 * Generates the barcode matching the card's barcode type
	 * (QR Code, PDF417 Code or Aztec Code) and shows it
	 * @param selectedGiftCard : present selected GiftCard 
	 */
	private void setBarcodeView(GiftCard selectedGiftCard) {
		String data = selectedGiftCard.getTransactionstringId();
		Log.v("", "data : " + data);

		// The three type strings differ, so at most one branch runs; the QR check is
		// case-sensitive while the other two ignore case, and any other type generates no barcode.
		if (selectedGiftCard.getBarcodetype().equals("QR Code")) {
			// Hides the PDF417 block and shows the QR block, with the id as text under it.
			relbar.setVisibility(View.INVISIBLE);
			qr.setVisibility(View.VISIBLE);
			barcodeValueTV.setText(selectedGiftcard.getTransactionstringId());
			generateQRCode(selectedGiftCard.getTransactionstringId());
		} 
		if (selectedGiftCard.getBarcodetype().equalsIgnoreCase("PDF417 Code")) {
			generateBarCodePDF_417(selectedGiftCard.getTransactionstringId());
			bartxt2.setText(selectedGiftCard.getTransactionstringId());
			relbar.setVisibility(View.VISIBLE);
		} 
		if (selectedGiftCard.getBarcodetype().equalsIgnoreCase("Aztec Code")) {
			generateBarCodeAztec(selectedGiftcard.getTransactionstringId());
			aztecbar.setVisibility(View.VISIBLE);
			bartxt_aztec.setText(selectedGiftcard.getTransactionstringId());
		}
	}

	/**
	 * Generating QrCode for card
	 * 
	 * @param data : barcode data
	 */
	private void generateQRCode(String data) {
		Writer writer = new QRCodeWriter();
		// The QR content is the id as it is, as the text beneath shows it.
		try {
			// Encodes into a fixed 350 by 350 matrix, which the loop below copies one pixel per
			// cell.
			BitMatrix bitMatrix = writer.encode(data, BarcodeFormat.QR_CODE,350, 350);
			mBitmap = Bitmap.createBitmap(350, 350, Bitmap.Config.ARGB_8888);
			for (int x = 0; x < 350; x++) {
				for (int y = 0; y < 350; y++) {
					// Set cells become black pixels and clear cells white.
					mBitmap.setPixel(x, y, bitMatrix.get(x, y) == true ? Color.BLACK : Color.WHITE);				}
			}
		} catch (WriterException e) {
			e.printStackTrace();
		}
		// Null only if encode threw before the bitmap was made, in which case the ImageView is
		// left as it was.
		if (mBitmap != null) {
			mBarCodeIV.setImageBitmap(mBitmap);
		}
	}

	/** Reading the selected gift card from the intent extras*/
	private void getGiftCardDetails() {
		try{
			Bundle selectedTransBundle = getIntent().getExtras();
			// The extra's key comes from a string resource, so the sender must use the same
			// resource; its value is the card's JSON.
			String giftCard = selectedTransBundle.getString(getString(R.string.gift_card_details));
			Gson giftCardGson = new Gson();
			// Gson fills GiftCard by field names from the JSON.
			selectedGiftcard = giftCardGson.fromJson(giftCard, GiftCard.class);
			Log.e("","((((((((((((((((@@@@@@@@@@@@@@@@@@@@@@@@)))))))))))))))"+selectedGiftcard.isMultivaluegiftcard());
		}
		catch(Exception e){
			// Any exception here, such as missing extras, is only logged, leaving selectedGiftcard
			// as it was.
			Log.i("Error in gift card",""+e.getMessage());
		}
	}

	/** 
	 * Method to simple Bar code Aztec Code
	 * @param data : BarCode data
	 */
	private void generateBarCodeAztec(String data) {
		Writer writer = new AztecWriter();
		try {
			// 1000 by 500 is the size asked for; the bitmap below uses whatever size the returned
			// matrix has.
			BitMatrix bitMatrix = writer.encode(data,
					BarcodeFormat.AZTEC, 1000, 500);
			// The bitmap takes the matrix's own size, so the whole symbol is drawn.
			mBitmap = Bitmap.createBitmap(bitMatrix.getWidth(), bitMatrix.getHeight(), Bitmap.Config.ARGB_8888);
			for (int x = 0; x < bitMatrix.getWidth(); x++) {
				for (int y = 0; y < bitMatrix.getHeight(); y++) {
					mBitmap.setPixel(x, y, bitMatrix.get(x, y) == true ? Color.BLACK : Color.WHITE);				}
			}
		} catch (WriterException e) {
			e.printStackTrace();
		} catch (Exception e) {

		}
		if (mBitmap != null) {
			barimg_aztec.setImageBitmap(mBitmap);
		}
	}


	/**
	 *Method generating simple bar code PDF_417 Code
	 *@param data : BarCode data
	 *Set the bitmap to ImageView
	 */
	public void generateBarCodePDF_417(String data) {
		Writer writer = new PDF417Writer();
		try {
			// Same pattern as Aztec: requested 1000 by 500, drawn at the matrix's own size into
			// barimg.
			BitMatrix bitMatrix = writer.encode(data, BarcodeFormat.PDF_417,
					1000, 500);
			
			// The matrix is the symbol and its margin, not the size asked for; as with Aztec, the
			// bitmap takes its size.
			mBitmap = Bitmap.createBitmap(bitMatrix.getWidth(), bitMatrix.getHeight(), Bitmap.Config.ARGB_8888);
			for (int x = 0; x < bitMatrix.getWidth(); x++) {
				for (int y = 0; y < bitMatrix.getHeight(); y++) {
					mBitmap.setPixel(x, y, bitMatrix.get(x, y) == true ? Color.BLACK : Color.WHITE);				}
			}
		} catch (WriterException e) {
			e.printStackTrace();
		} catch (Exception e) {

		}
		if (mBitmap != null) {
			barimg.setImageBitmap(mBitmap);
		}
	}
}
