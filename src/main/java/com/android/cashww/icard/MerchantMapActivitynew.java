/*
 * Shows merchants as map markers and fetches fresh merchants as the user pans. onCreate checks for
 * Google Play services, binds ICardDataProvider, draws markers from the App's shared allMerchants
 * list with mapcontrol, then centres the camera and registers the listeners in animation. Once the
 * service is bound, camera changes ask it for nearby, promoted and Google merchants. The listeners
 * merge each reply into allMerchants, and the nearby and Google listeners clear the map and
 * redraw. Tapping a marker's info window opens JoinNowActivity or PayTabActivity, finding the
 * merchant by matching the marker title against parallel lists that mapcontrol fills.
 */
package com.android.cashww.icard;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.android.cashww.icard.webservice.PersonList;
import com.android.cashww.icard.webservice.PersonListItem;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.branoren.cashww.cashicard.R;

public class MerchantMapActivitynew  extends FragmentActivity   implements GoogleMap.OnInfoWindowClickListener,GoogleMap.OnCameraChangeListener {

	/**
	 * Taken from the map fragment in onCreate only when Play services are found; otherwise it
	 * stays null and no map method runs.
	 */
	private GoogleMap mMap;
	private App mApp;
	
	/**
	 * Of these, only promotedMerchants is assigned here: it keeps the last promoted reply so the
	 * next one can be removed and the nearby listener can append it again.
	 */
	private PersonList nearbyMerchants, promotedMerchants,
	allMerchants, googleMerchants, recentMerchants;

	/**
	 * Each mapcontrol run appends one entry per merchant, using 0.0 when the coordinates fail to
	 * parse.
	 */
	private ArrayList<Double> pointsListlat;
	private ArrayList<Double> pointsListlon;
	private PersonListItem merchant;
	private static final String TAG = MerchantMapActivitynew.class.getName();
	private TextView maptext;
	private String userId;
	/**
	 * True until the first set of fetches has been sent, whatever the zoom.
	 */
	private boolean firstCameraChange = true;
	/**
	 * Every camera target is appended in order; onCameraChange measures from the second-to-last
	 * entry to the newest.
	 */
	ArrayList<Double> latcam = new ArrayList<Double>();
	ArrayList<Double> loncam = new ArrayList<Double>();
	/**
	 * Index i of ref, atmerchant, merchantname, merchantnamevalue, merchantuserid and
	 * merchantdisplayid all describe the same merchant. mapcontrol appends to every list once per
	 * merchant, and nothing here clears them.
	 */
	ArrayList<String> ref = new ArrayList<String>();
	ArrayList<String> atmerchant = new ArrayList<String>();
	ArrayList<String> merchantname = new ArrayList<String>();
	ArrayList<String> merchantnamevalue = new ArrayList<String>();
	ArrayList<String> merchantuserid = new ArrayList<String>();
	ArrayList<String> merchantdisplayid = new ArrayList<String>();
	/**
	 * Holds the shared allMerchants list, and receives the merchant display id and a cleared regNo
	 * before a payment screen opens.
	 */
	private App application ;
	/**
	 * Result of the latest bindService call; onDestroy unbinds only when it is true.
	 */
	private boolean bound;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Window features have to be requested before setContentView, so this comes first.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		if (checkGoogleplayserviceInstalledInDevice()==true) {
			System.out.println("Google Play service presnet");
			setContentView(R.layout.merchant_mapnew);
			// The bind goes through the application context, so onDestroy unbinds through the same
			// context.
			bound = getApplicationContext()
					.bindService(new Intent(getApplicationContext(),ICardDataProvider.class),icardServiceConnection, Context.BIND_AUTO_CREATE);
	        
			mMap = ((SupportMapFragment) getSupportFragmentManager()
					.findFragmentById(R.id.map)).getMap();
	        application = (App)getApplication();
	        // The listeners change this object's item list in place, and hand it back with
	        // setAllMerchants only when it had no item list.
	        allMerchants = application.getAllMerchants();
			pointsListlat = new ArrayList<Double>();
			pointsListlon = new ArrayList<Double>();
			maptext = (TextView) findViewById(R.id.maptext);
			
			
			 // Markers are drawn first; animation then moves the camera and registers the click
			 // and camera listeners last.
			 mapcontrol();
			animation();
		} else {
			System.out.println("Google Play service not Present ");
			showAlertDownloadGoogleplayservice("",
					"No Google Play Service Application Installed. Do You Want To Download From Google Play?");
		}
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The reference is null before the first connection and after onServiceDisconnected, so
		// this binds again only in those cases.
		if (icardService == null) {
			bound = getApplicationContext()
					.bindService(new Intent(getApplicationContext(),
							ICardDataProvider.class), icardServiceConnection,
							Context.BIND_AUTO_CREATE);
		}
		App.activityResumed();
	}

	@Override
	protected void onPause() {
		super.onPause();
		App.activityPaused();
	}

	@Override
	protected void onDestroy() {
		// When bindService returned false there is no connection to release.
		if (bound) {
			getApplicationContext().unbindService(icardServiceConnection);
		}
		super.onDestroy();
	}

	protected ICardDataProvider icardService = null;

	protected ServiceConnection icardServiceConnection = new ServiceConnection() {
		public void onServiceConnected(ComponentName className, IBinder binder) {
			icardService = ((ICardDataProvider.ICardMyBinder) binder)
					.getService();
			icardService.getLocation();
			// A first camera change that came before the binder is fetched now.
			if (firstCameraChange && !latcam.isEmpty()) {
				onCameraChange(mMap.getCameraPosition());
			}
		}

		public void onServiceDisconnected(ComponentName className) {
			icardService = null;
		};
	};

	/**
	 * Centres the map. When MoreMerchantsActivity's place strings are both null, it shows the
	 * device's last fix at zoom 20 with a "You are here!" marker. When both are set and neither
	 * reads "null", it shows the parsed place at zoom 9 with no marker. When they are set and
	 * either reads "null", it shows the device fix at zoom 9 with the marker.
	 */
	private void animation() {
		try {
			mMap.setMyLocationEnabled(true);

			LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
			Criteria criteria = new Criteria();
			String provider = locationManager
					.getBestProvider(criteria, true);
			Location myLocation = locationManager
					.getLastKnownLocation(provider);
			// With no enabled provider or no last fix, the exception goes to the catch below, and
			// the camera is not moved.
			double latitude = myLocation.getLatitude();
			double longitude = myLocation.getLongitude();
			LatLng latLng = new LatLng(latitude, longitude);
			mMap.moveCamera(CameraUpdateFactory.newLatLng(latLng));
			// Both static strings must be non-null before either can be compared with "null".
			if ((MoreMerchantsActivity.latitudeINPlace != null)
					&& (MoreMerchantsActivity.longitudeINPlace != null)) {
				if ((!MoreMerchantsActivity.latitudeINPlace
						.equalsIgnoreCase("null"))
						&& (!MoreMerchantsActivity.longitudeINPlace
								.equalsIgnoreCase("null"))) {
					// A string that does not parse throws NumberFormatException. The first
					// moveCamera has already run, and the catch skips the animation and the
					// marker.
					latitude = Double
							.parseDouble(MoreMerchantsActivity.latitudeINPlace);
					longitude = Double
							.parseDouble(MoreMerchantsActivity.longitudeINPlace);

				}

				// Latitude and longitude already hold the parsed place here, because this test
				// matches the one above.
				if ((!MoreMerchantsActivity.latitudeINPlace
						.equalsIgnoreCase("null"))
						&& (!MoreMerchantsActivity.longitudeINPlace
								.equalsIgnoreCase("null"))) {
					CameraPosition cameraPosition = new CameraPosition.Builder()
							.target(new LatLng(latitude, longitude)).zoom(9)
							.tilt(30).build();
					mMap.animateCamera(CameraUpdateFactory
							.newCameraPosition(cameraPosition));
					System.out.println("IFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFF");
				} else {
					System.out
							.println("ELSEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEE");
					CameraPosition cameraPosition = new CameraPosition.Builder()
							.target(new LatLng(latitude, longitude)).zoom(9)
							.tilt(30).build();
					mMap.animateCamera(CameraUpdateFactory
							.newCameraPosition(cameraPosition));
					// The "user location" snippet hides the pay button in the info window. It also
					// matches none of the snippets onInfoWindowClick checks, so tapping this
					// marker does nothing.
					mMap.addMarker(new MarkerOptions()
							.position(new LatLng(latitude, longitude))
							.title("You are here!").snippet("user location"));
				}

			}

			else {
				System.out.println("@@@@@@@@ELSEEEEEEEEEEEEE");

				CameraPosition cameraPosition = new CameraPosition.Builder()
						.target(new LatLng(latitude, longitude)).zoom(20)
						.bearing(90).tilt(30).build();

				mMap.animateCamera(CameraUpdateFactory
						.newCameraPosition(cameraPosition));
				mMap.addMarker(new MarkerOptions()
						.position(new LatLng(latitude, longitude))
						.title("You are here!").snippet("user location"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Outside the try, so the listeners are registered even when locating fails.
		mMap.setOnInfoWindowClickListener(this);
		mMap.setOnCameraChangeListener(this);
	}

	/**
	 * Makes one marker per item in allMerchants and appends one entry per item to each parallel
	 * list. Any exception outside the inner try ends the whole loop, for example a null list, and
	 * markers already added stay on the map.
	 */
	private void mapcontrol() {
		try{
			for (PersonListItem merchant : allMerchants.getItems()) {
				MarkerOptions markerOptions = new MarkerOptions();
				// Icon calls overwrite one another. A non-null reference ends orange through the
				// call further down. Otherwise promoted "true" gives pin_large, then an ATM flag
				// of "true" gives green and "false" gives purple.
				if (merchant.getReference() != null) {
					markerOptions.icon(BitmapDescriptorFactory
							.fromResource(R.drawable.orange_pin));
				}
				try {
					if (merchant.getpromotedMerchant().equalsIgnoreCase("true")){
						markerOptions.icon(BitmapDescriptorFactory
								.fromResource(R.drawable.pin_large));
						System.out.println("GOT A PROMOTED MERCHANTSSSSSSSSSSSSSSS");
					} else if ((merchant.getAtmMerchant().equalsIgnoreCase("true"))){
						markerOptions.icon(BitmapDescriptorFactory
								.fromResource(R.drawable.green_pin));
					} else if ((merchant.getAtmMerchant().equalsIgnoreCase("false"))){
						markerOptions.icon(BitmapDescriptorFactory
								.fromResource(R.drawable.purple_pin));
					}
				} catch (Exception e) {
					e.printStackTrace();
					markerOptions.icon(BitmapDescriptorFactory
							.fromResource(R.drawable.pin_large));
				}
				
				if (merchant.getReference() != null) {
					ref.add(merchant.getReference());
					markerOptions.icon(BitmapDescriptorFactory
							.fromResource(R.drawable.orange_pin));
				} else {
					ref.add("null");
				}
				if (merchant.getAtmMerchant() != null) {
					atmerchant.add(merchant.getAtmMerchant());
				} else {
					atmerchant.add("null");
				}
				// merchantnamevalue keeps the bare name for the JoinNow extra. merchantname keeps
				// name plus address, the same string as the marker title, and serves as the lookup
				// key.
				merchantnamevalue.add(merchant.getBusinessName());
				String merchantName = merchant.getBusinessName();
				String merchantAddress = "";
				// Both parts are joined with a space. When both are null the address stays "", and
				// the title becomes the name followed by a newline.
				if ((merchant.getAddress1() != null)
						&& (merchant.getAddress2() != null)) {
					merchantAddress = merchant.getAddress1() + " "
							+ merchant.getAddress2();
				} else if ((merchant.getAddress1() != null)
						&& (merchant.getAddress2() == null)) {
					merchantAddress = merchant.getAddress1();
				} else if ((merchant.getAddress1() == null)
						&& (merchant.getAddress2() != null)) {
					merchantAddress = merchant.getAddress2();
				}
				merchantname.add(merchant.getBusinessName() + "\n"
						+ merchantAddress);
				System.out.println("MERCHNATTTTTTTTTTTTTTTT "
						+ merchant.getBusinessName() + "\n" + merchantAddress);
				// When parsing fails these stay 0.0, so the marker is placed at latitude 0,
				// longitude 0.
				double latitude = 0.0d;
				double longitude = 0.0d;
				try {
					latitude = Double.parseDouble(merchant.getLatitude());
					longitude = Double.parseDouble(merchant.getLongitude());
					pointsListlat.add(latitude);
					pointsListlon.add(longitude);
				} catch (Exception e) {
					pointsListlat.add(0.0);
					pointsListlon.add(0.0);
					e.printStackTrace();
				}
				// Set again for every merchant, and each adapter replaces the one before; all of
				// them behave the same way.
				mMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
					@Override
					public View getInfoContents(Marker marker) {
						View v = getLayoutInflater().inflate(R.layout.mapinfo, null);
						Button mappaybtn = (Button) v.findViewById(R.id.mappaybtn);
						// The matching is case-sensitive. "Join Now ref" and "Join Now mer" both
						// show "Join Now", "Pay" relabels the button, and "user location" hides
						// it.
						if (marker.getSnippet().contains("Join Now")) {
							mappaybtn.setText("Join Now");
						}
						if (marker.getSnippet().contains("user location")) {
							mappaybtn.setVisibility(View.GONE);
						}
						if (marker.getSnippet().contains("Pay")) {
							mappaybtn.setText("Pay");
						}
						TextView tvLng = (TextView) v.findViewById(R.id.tv_lng);

						tvLng.setText(marker.getTitle());

						return v;
					}

					@Override
					public View getInfoWindow(Marker marker) {
						return null;
					}


				});

				// Add a marker to the map.

				markerOptions.position(new LatLng(latitude, longitude));
				markerOptions.title(merchantName + "\n" + merchantAddress);
				// Later assignments overwrite earlier ones. Any non-null ATM flag ends as "Pay",
				// and a null flag ends as "Join Now mer", whatever the reference.
				if (merchant.getReference() != null) {
					markerOptions.snippet("Join Now ref");
				}
				if (merchant.getAtmMerchant() == null) {
					markerOptions.snippet("Join Now mer");

				}
				if (merchant.getAtmMerchant() != null) {
					markerOptions.snippet("Pay");
				}
				mMap.addMarker(markerOptions);
				// Display id and user id are appended here so their index lines up with the other
				// lists for this merchant.
				merchantdisplayid.add(merchant.getDisplayId());
				merchantuserid.add(String.valueOf(merchant.getId()));
				if ((merchant.getReference() != null)
						|| ((merchant.getAtmMerchant() != null)
								&& (merchant.getAtmMerchant()
										.equalsIgnoreCase("true")) || ((merchant
								.getAtmMerchant() != null) && (merchant
								.getAtmMerchant().equalsIgnoreCase("false"))))) {

				} else {

				}
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Looks up the merchant with indexOf on the marker title, and the first match wins. Because
	 * the lists are never cleared, a name and address seen before resolve to the entry from the
	 * earliest mapcontrol run. Snippets are compared ignoring case, so "Pay" matches "pay".
	 */
	@Override
	public void onInfoWindowClick(Marker marker) {
		// Both Join Now snippets lead to the same screen, with the bare name and the stored
		// reference, or the literal "null" when the item had none.
		if (marker.getSnippet().equalsIgnoreCase("Join Now ref")) {

			Intent intent = new Intent(getApplicationContext(),
					JoinNowActivity.class);
			intent.putExtra("merchant_name", merchantnamevalue.get(merchantname
					.indexOf(marker.getTitle())));
			intent.putExtra("reference",
					ref.get(merchantname.indexOf(marker.getTitle())));
			startActivity(intent);

		}
		if (marker.getSnippet().equalsIgnoreCase("Join Now mer")) {

			Intent intent = new Intent(getApplicationContext(),
					JoinNowActivity.class);
			intent.putExtra("merchant_name", merchantnamevalue.get(merchantname
					.indexOf(marker.getTitle())));
			intent.putExtra("reference",
					ref.get(merchantname.indexOf(marker.getTitle())));
			startActivity(intent);

		}
		if (marker.getSnippet().equalsIgnoreCase("pay")) {

			Intent intent = new Intent(getApplicationContext(),
					PayTabActivity.class);
			// The App carries the display id to the payment screen, and regNo is set to null
			// before it starts.
			application.setMerchantDisplayId(merchantdisplayid.get(merchantname
					.indexOf(marker.getTitle())));

			application.setRegNo(null);
			intent.putExtra("activity", "MoreMerchantsActivity");
			intent.putExtra("atmerchant", atmerchant.get(merchantname
					.indexOf(marker.getTitle())));
			startActivity(intent);
		}
	}

	@Override
	public void onCameraChange(CameraPosition cameraPosition) {
		System.out.println("MARCOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOO"
				+ cameraPosition);
		final double latitude = cameraPosition.target.latitude;
		final double longitude = cameraPosition.target.longitude;
		float zoomvalue = cameraPosition.zoom;
		latcam.add(latitude);
		loncam.add(longitude);
		
		// The first camera change always fetches, whatever the zoom or distance. One that comes
		// before icardService has connected waits for onServiceConnected.
		if (firstCameraChange && icardService == null) {
			return;
		}
		if (firstCameraChange) {
			firstCameraChange = false;
			maptext.setVisibility(View.GONE);
			// All three requests use the same centre. The nearby and Google replies each clear the
			// map and redraw everything.
			icardService.fetchNearbyMerchants(this, "", true,String.valueOf(latitude),String.valueOf(longitude), nearbyMerchantslistener);
			icardService.fetchPromotedMerchants(this, 0, 10, "", pMerchantslistener);
			icardService.getGoogleMerchants(this, "", null, true,String.valueOf(latitude),String.valueOf(longitude), googleMerchantsListener);
		}else {
			if(zoomvalue>8) {
				System.out.println("MARCOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOO");
				try {
					if (latcam.size() >= 1) {
						// Distance is in kilometres. A pan of 0.01 degree of latitude gives about
						// 1.11 km and triggers a fetch, while 0.005 degree gives about 0.56 km and
						// does not.
						double distance= distFrom(latcam.get(latcam.size()-2), loncam.get(loncam.size()-2), latitude, longitude);
						if (distance>1 || distance==0) {
							maptext.setVisibility(View.GONE);
							icardService.fetchNearbyMerchants(this, "", true,String.valueOf(latitude),String.valueOf(longitude), nearbyMerchantslistener);
							icardService.fetchPromotedMerchants(this, 0, 10, "", pMerchantslistener);
							icardService.getGoogleMerchants(this, "", null, true,String.valueOf(latitude),String.valueOf(longitude), googleMerchantsListener);
						}
					}
				}catch (Exception e) {
					e.printStackTrace();
				}
				
			}else {
				maptext.setVisibility(View.VISIBLE);
			}
		}
		
	}
	
	/**
	 * Drops every item with a non-null reference, the reverse of clearPromotedMerchants. It needs
	 * an item list whose iterator supports remove.
	 */
	private void clearGMerchants(){
		
		if (allMerchants != null) {
			if (allMerchants.getItems() != null) {
				Iterator<PersonListItem> gMerchantsIterator = allMerchants.getItems().iterator();
				while (gMerchantsIterator.hasNext()) {
					PersonListItem merchant = gMerchantsIterator.next();
					if (merchant.getReference() != null) {
						gMerchantsIterator.remove();
					}
				}
			}
		}
	}
	
	private void clearPromotedMerchants(){
		
		if (allMerchants != null) {
			if (allMerchants.getItems() != null) {
				Iterator<PersonListItem> pMerchantsIterator = allMerchants
						.getItems().iterator();
				while (pMerchantsIterator.hasNext()) {
					PersonListItem merchant = pMerchantsIterator.next();
					if (merchant.getReference() == null) {
						pMerchantsIterator.remove();
					}
				}
			}
		}
	}
	
	private ICardDataProvider.INearbyMerchantsListener nearbyMerchantslistener = new ICardDataProvider.INearbyMerchantsListener() {

		@Override
		public void sessionHasExpired() {
			
		}

		@Override
		public void getNearbyMerchants(PersonList merchants) {

			// Clearing also removes the "You are here!" marker, and mapcontrol redraws only
			// merchant items.
			mMap.clear();
			Log.e(TAG, "got nearby merchants, Total : "	+ merchants.getItemCount());

			// add nearby merchants to allMerchants placeholder.
			if ((allMerchants != null)
					&& (allMerchants.getItems() != null)) {
				// Removes every item with a null reference, so only reference-carrying entries
				// remain before the nearby list and the latest promoted list are appended.
				clearPromotedMerchants();
				// After the clear step these are appended as they come, so a nearby item that is
				// also in promotedMerchants is listed twice.
				allMerchants.getItems().addAll(merchants.getItems());
				if (promotedMerchants != null) {
					allMerchants.getItems().addAll(promotedMerchants.getItems());
				}
				Log.e(TAG,
						"Added " + merchants.getItemCount()
								+ " merchants");
			} else if ((allMerchants != null)
					&& (allMerchants.getItems() == null)) {
				// With no item list yet, the nearby reply becomes the list and is stored back on
				// the App.
				allMerchants.setItems(merchants.getItems());
				application.setAllMerchants(allMerchants);
				Log.e(TAG, "New merchant list has been set ");
			} else if ((allMerchants != null)
					&& (allMerchants.getItems() != null)) {
				Log.e(TAG, "No new items ");
			} else {
				Log.e(TAG, "allMerchants placeholder is null ");
			}
			mapcontrol();
		}
	};
	
	private ICardDataProvider.IPromotedMerchantsListener pMerchantslistener = new ICardDataProvider.IPromotedMerchantsListener() {

		@Override
		public void sessionHasExpired() {
			
		}

		@Override
		public void getPromotedMerchants(PersonList merchants) {
			// Replaces the previous promoted items without redrawing, and is kept for the nearby
			// reply to add again. These items appear on the map at the next mapcontrol run.
			// Requires allMerchants and its item list to be non-null.
			if (promotedMerchants != null) {
				// removeAll drops items equal, by PersonListItem.equals, to those of the previous
				// promoted reply before the new one is added.
				allMerchants.getItems().removeAll(promotedMerchants.getItems());
			}
			promotedMerchants = merchants;
			allMerchants.getItems().addAll(merchants.getItems());
			Log.e(TAG,
					"Added  merchants in count "
							+ merchants.getItemCount() + " merchants");
		}
	};
	
	private ICardDataProvider.IGoogleMerchantsListener googleMerchantsListener = new ICardDataProvider.IGoogleMerchantsListener() {

		@Override
		public void sessionHasExpired() {
			
		}

		@Override
		public void getGoogleMerchants(PersonList merchants) {

			mMap.clear();
			if ((allMerchants != null)
					&& (allMerchants.getItems() != null)) {
				// Keeps only items without a reference, then appends the new Google reply, so each
				// reply replaces the last one's reference-carrying entries.
				clearGMerchants();
				allMerchants.getItems().addAll(merchants.getItems());
				Log.e(TAG, "Added getGoogleMerchants"
						+ merchants.getTotal() + " merchants");
			} else if ((allMerchants != null)
					&& (allMerchants.getItems() == null)) {
				allMerchants.setItems(merchants.getItems());
				application.setAllMerchants(allMerchants);
				Log.e(TAG, "New merchant list has been set ");
			} else if ((allMerchants != null)
					&& (allMerchants.getItems() != null)) {
				Log.e(TAG, "No new items ");
			} else {
				Log.e(TAG, "allMerchants placeholder is null ");
			}
			mapcontrol();
		}
	};

	
	
	/**
	 * Haversine great-circle distance on a sphere of radius 6371, so the result is in kilometres.
	 * For (0,0) to (0,1), a is sin²(0.00873) ≈ 7.6e-5, c ≈ 0.01745, and the result is about 111.2
	 * km.
	 */
	private double distFrom(double lat1, double lng1, double lat2, double lng2) {
		double earthRadius = 6371;
		double dLat = Math.toRadians(lat2 - lat1);
		double dLng = Math.toRadians(lng2 - lng1);
		double sindLat = Math.sin(dLat / 2);
		double sindLng = Math.sin(dLng / 2);
		double a = Math.pow(sindLat, 2) + Math.pow(sindLng, 2)
				* Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2));
		double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1-a));
		return earthRadius * c;
	}
	
	public void showAlertDownloadGoogleplayservice(String title, String msg) {
		AlertDialog.Builder builder;
		// When this activity sits inside a parent activity, the dialog is built on the parent.
		if (getParent() == null) {
			builder = new AlertDialog.Builder(MerchantMapActivitynew.this);
		} else {
			builder = new AlertDialog.Builder(getParent());
		}
		// The back key cannot dismiss it; only OK or Cancel close it.
		builder.setCancelable(false);
		builder.setMessage(msg);

		builder.setPositiveButton(
						getResources().getString(R.string.ok_alert),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								Intent marketIntent = new Intent(
										Intent.ACTION_VIEW, Uri
												.parse("market://details?id=com.google.android.gms"));
								marketIntent
										.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY
												| Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
								startActivity(marketIntent);

							}
						});
		builder.setNegativeButton(
				getResources().getString(R.string.cancel_alert),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});

		Dialog dialog = builder.create();
		dialog.show();
		}
	
	/**
	 * Reports true when any installed package's PackageInfo text contains the Play services
	 * package name. It stops at the first match and returns false for an empty list.
	 */
	public boolean checkGoogleplayserviceInstalledInDevice() {
		List<PackageInfo> pi = getPackageManager().getInstalledPackages(PackageManager.GET_ACTIVITIES);
		boolean found = false;
		for (int k = 0; k < pi.size(); k++) {
			if (pi.get(k).toString().contains("com.google.android.gms")) {
				found = true;
				break;
			}
		}
		return found;
	}

}
