package com.android.cashww.icard.osmdroid;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.android.cashww.icard.App;
import com.android.cashww.icard.JoinNowActivity;
import com.android.cashww.icard.PayTabActivity;
import com.android.cashww.icard.webservice.PersonList;
import com.android.cashww.icard.webservice.PersonListItem;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;

import org.branoren.cashww.cashicard.R;
import org.osmdroid.DefaultResourceProxyImpl;
import org.osmdroid.ResourceProxy;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.ItemizedIconOverlay;
import org.osmdroid.views.overlay.MyLocationOverlay;
import org.osmdroid.views.overlay.OverlayItem;

/**
 * Shows every merchant held by App on an osmdroid map, in four pin overlays by merchant type,
 * centred on the user's location.
 */
public class OSMMapActivity extends Activity {

	private ArrayList<GeoPoint> pointsList;
	ArrayList<OverlayItem> merchantOverlayItemArray;
	ArrayList<OverlayItem> atmerchantOverlayItemArray;
	ArrayList<OverlayItem> googleOverlayItemArray;
	ArrayList<OverlayItem> promotedOverlayItemArray;
	private MapView mapView;
	private PersonList allMerchants;
	MyLocationOverlay myLocationOverlay = null;
	private String reference;
	private String userId;
	private App application;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initialize contentview
		setContentView(R.layout.osm);
		// initialize map
		mapView = (MapView) findViewById(R.id.mapview);

		application = (App) this.getApplication();
		// setMapPoints iterates getItems() without a null check, so App must already hold the
		// merchant list when this activity is created.
		allMerchants = application.getAllMerchants();

		// create points and populate
		pointsList = new ArrayList<GeoPoint>();
		// fill out point array list
		setMapPoints();

		// setup overlay that draws the pins
		setMapOverlays();

	}

	/**
	 * setMapOverlays
	 * 
	 * This function will setup and populate the mapoverlays.
	 *
	 */
	private void setMapOverlays() {

		// One resource proxy is shared by all four overlays.
		ResourceProxy resourceProxy;
		resourceProxy = new DefaultResourceProxyImpl(getApplicationContext());

		// setup markerdrawble and set bounds (for boundary box around pin)
		Drawable marker = getResources().getDrawable(R.drawable.purple_pin);
		// get pin width and height
		int markerWidth = marker.getIntrinsicWidth();
		int markerHeight = marker.getIntrinsicHeight();
		// set pin bounds
		marker.setBounds(0, 0, markerWidth, markerHeight);
		// instantiate merchantItemizedIconOverlay
		ItemizedIconOverlay<OverlayItem> merchantItemizedIconOverlay = new ItemizedIconOverlay<OverlayItem>(
				merchantOverlayItemArray, marker, myOnItemGestureListener,
				resourceProxy);
		// add overlay to map
		mapView.getOverlays().add(merchantItemizedIconOverlay);

		// setup atmerchantdrawble and set bounds (for boundary box around pin)
		Drawable atmerchant = getResources().getDrawable(R.drawable.green_pin);
		// get pin width and height
		int width = atmerchant.getIntrinsicWidth();
		int height = atmerchant.getIntrinsicHeight();
		// set pin bounds
		atmerchant.setBounds(0, 0, width, height);
		// instantiate atmerchantItemizedIconOverlay
		ItemizedIconOverlay<OverlayItem> atmerchantItemizedIconOverlay = new ItemizedIconOverlay<OverlayItem>(
				atmerchantOverlayItemArray, atmerchant,
				myOnItemGestureListener, resourceProxy);
		// add overlay to map
		mapView.getOverlays().add(atmerchantItemizedIconOverlay);

		// setup google drawbale and set bounds (for boundary box around pin)
		Drawable googlePin = getResources().getDrawable(R.drawable.orange_pin);
		// get pin width and height
		int w = googlePin.getIntrinsicWidth();
		int h = googlePin.getIntrinsicHeight();
		// set pin bounds
		googlePin.setBounds(0, 0, w, h);
		// instantiate googleItemizedIconOverlay
		ItemizedIconOverlay<OverlayItem> googleItemizedIconOverlay = new ItemizedIconOverlay<OverlayItem>(
				googleOverlayItemArray, googlePin, myOnItemGestureListener,
				resourceProxy);
		// add overlay to map
		mapView.getOverlays().add(googleItemizedIconOverlay);
		
		// Promoted pins use a larger drawable and are added last, so they draw over the other pin
		// types.
		Drawable promoted = getResources().getDrawable(R.drawable.pin_large);
		int wp = promoted.getIntrinsicWidth();
		int hp = promoted.getIntrinsicHeight();
		promoted.setBounds(0, 0, wp, hp);
		ItemizedIconOverlay<OverlayItem> promotedItemizedIconOverlay = new ItemizedIconOverlay<OverlayItem>(
				promotedOverlayItemArray, promoted, myOnItemGestureListener,
				resourceProxy);
		mapView.getOverlays().add(promotedItemizedIconOverlay);

	}

	/**
	 * setMapPoints
	 * 
	 * This function gets all merchants, adds their locations to pointsList and
	 * sorts them into four overlay lists: merchants with a reference (orange
	 * pin), merchants without an atm flag (promoted pin), atm merchants (green
	 * pin) and the other merchants (purple pin).
	 *
	 */
	private void setMapPoints() {
		String address = "";

		mapView.setVisibility(View.VISIBLE);
		mapView.setBuiltInZoomControls(true);
		mapView.setMultiTouchControls(true);
		// instantiate merchantOverlayItemArray, atmerchantOverlayItemArray,
		// googleOverlayItemArray and promotedOverlayItemArray (for different
		// type of merchants)
		merchantOverlayItemArray = new ArrayList<OverlayItem>();
		atmerchantOverlayItemArray = new ArrayList<OverlayItem>();
		googleOverlayItemArray = new ArrayList<OverlayItem>();
		promotedOverlayItemArray = new ArrayList<OverlayItem>();

		// Each merchant gets at most one overlay item, and the first matching rule wins:
		// reference, then no atm flag, then flag "true" or "false".
		for (PersonListItem m : allMerchants.getItems()) {
			address = "";
			if (m.getAddress1() != null && m.getAddress2() != null) {
				address = m.getAddress1() + " " + m.getAddress2();
			} else if (m.getAddress1() != null && m.getAddress2() == null) {
				address = m.getAddress1();
			} else if (m.getAddress1() == null && m.getAddress2() != null) {
				address = m.getAddress2();
			}
			// parseDouble throws on a null or non-numeric coordinate, and that aborts onCreate.
			double lat = Double.parseDouble(m.getLatitude());
			double lon = Double.parseDouble(m.getLongitude());

			// GeoPoint takes int microdegrees; for example 48.858 becomes 48858000. The cast
			// truncates toward zero.
			GeoPoint location = new GeoPoint((int) (lat * 1000000),
					(int) (lon * 1000000));
			pointsList.add(location);
			// the title holds the merchant's index, read back on tap
			String title = String.valueOf(allMerchants.getItems().indexOf(m));
			// sort merchants into overlay lists according to their type
			if (m.getReference() != null) {
				googleOverlayItemArray.add(new OverlayItem(title, address,
						location));
			} else if(m.getAtmMerchant() == null){
				promotedOverlayItemArray.add(new OverlayItem(title, address,
						location));
			} else {
				// A flag other than "true" or "false" (case ignored) adds no pin, but the point is
				// already in pointsList.
				if(m.getAtmMerchant().equalsIgnoreCase("true")) {
					atmerchantOverlayItemArray.add(new OverlayItem(title, address,
							location));
				} else if(m.getAtmMerchant().equalsIgnoreCase("false")) {
					merchantOverlayItemArray.add(new OverlayItem(title, address,
							location));
					
				}
			}

		}

		// Counts every parsed merchant, including those without a pin, so the toast shows only
		// when the list has no items.
		if (pointsList.size() == 0) {
			Toast.makeText(this, getString(R.string.no_merchant_found),
					Toast.LENGTH_LONG).show();
		}

		// The location overlay is added here, before setMapOverlays adds the merchant overlays.
		setMyLocationOverlay();
		mapView.getController().setZoom(13);

		// getMyLocation() must be non-null at this point.
		double lat = application.getMyLocation().getLatitude();
		double lon = application.getMyLocation().getLongitude();

		GeoPoint myLoc = new GeoPoint((int) (lat * 1000000),
				(int) (lon * 1000000));

		mapView.getController().setCenter(myLoc);
		// update map
		mapView.invalidate();
	}

	/**
	 * setMyLocationOverlay
	 * 
	 * Gets overlay handler to put user location on map.
	 *
	 */
	private void setMyLocationOverlay() {
		/**
		 * Marks the user location on the map with overlays
		 */
		myLocationOverlay = new MyLocationOverlay(this, mapView);
		mapView.getOverlays().add(myLocationOverlay);
		mapView.postInvalidate();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Location and compass updates run only while the activity is in the foreground; onPause
		// turns them off.
		if (myLocationOverlay != null) {
			myLocationOverlay.enableMyLocation();
			myLocationOverlay.enableCompass();
		}
	}

	/**
	 * onPause
	 * 
	 * Disables overlays of user's location.
	 *
	 */
	@Override
	protected void onPause() {
		super.onPause();
		if (myLocationOverlay != null) {
			myLocationOverlay.disableMyLocation();
			myLocationOverlay.disableCompass();
		}
	}
	/**
	 * myOnItemGestureListener
	 * 
	 * add tap ability to pins. when user taps at each pin it pops up an alert view and
	 * based on buttons that should show the view change for example in case of google merchants 
	 * the reference is set and there is only a join now option.
	 * 
	 * when user taps on pin, the index of selected merchant will be gatherd.
	 * 
	 * onItemSingleTapUp handles when we tap on the pin.
	 *
	 */
	
	ItemizedIconOverlay.OnItemGestureListener<OverlayItem> myOnItemGestureListener = 

	new ItemizedIconOverlay.OnItemGestureListener<OverlayItem>() {
		// The index argument is the position inside one overlay, not in allMerchants, so the
		// merchant is found from the index stored in the title.
		@Override
		public boolean onItemSingleTapUp(final int index,
				final OverlayItem item) {
			
			final String merchantId;
			final String atmerchant;
			final int merchantIndex = Integer.parseInt(item.getTitle());
			final PersonListItem merchant = allMerchants.getItems().get(
					merchantIndex);
			// The dialog shows the URL-decoded name, but JoinNowActivity receives the name still
			// encoded.
			final String merchantName = merchant.getBusinessName();
			String  merchantAddress = item.getSnippet();
				
			AlertDialog.Builder dialog = new AlertDialog.Builder(OSMMapActivity.this);
			// If decoding fails, the dialog is shown without a title and message.
			try {
				dialog.setTitle(java.net.URLDecoder.decode(merchantName, "UTF-8"));
				dialog.setMessage(java.net.URLDecoder.decode(merchantAddress, "UTF-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			
			// These are activity fields read when a button is clicked, so a later tap overwrites
			// the values used by an earlier, still open dialog.
			reference = merchant.getReference();
			userId = String.valueOf(merchant.getId());

			// These branches mirror the sorting in setMapPoints: a reference joins by reference,
			// no atm flag joins by userId, and otherwise the button is Pay.
			if (reference != null) {
				dialog.setPositiveButton("Join Now",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								Intent intent = new Intent(OSMMapActivity.this,
										JoinNowActivity.class);
								intent.putExtra("merchant_name", merchantName);
								intent.putExtra("reference", reference);
								startActivity(intent);
							}
						});
			} else if (merchant.getAtmMerchant() == null) {
				dialog.setPositiveButton(
						"Join Now",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								Intent intent = new Intent(
										OSMMapActivity.this,
										JoinNowActivity.class);
								intent.putExtra("merchant_name", merchantName);
								intent.putExtra("userId", userId);
								startActivity(intent);
							}
						});

			} else {
				merchantId = merchant.getDisplayId();
				atmerchant = merchant.getAtmMerchant();
				dialog.setPositiveButton("Pay",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								Intent intent = new Intent(OSMMapActivity.this,
										PayTabActivity.class);
								// The merchant display id goes to PayTabActivity through App, not
								// through the intent.
								application.setMerchantDisplayId(merchantId);
								application.setRegNo(null);
								intent.putExtra("activity",
										"MoreMerchantsActivity");
								intent.putExtra("atmerchant", atmerchant);
								startActivity(intent);
							}
						});
			}
			dialog.show();
			// Returning true consumes the tap.
			return true;
		}

		@Override
		public boolean onItemLongPress(final int index, final OverlayItem item) {
			// Long presses are not handled and pass on to the map.
			return false;
		}
	};
}
