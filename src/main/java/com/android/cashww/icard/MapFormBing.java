/*
 * Shows a Bing map centred on a merchant position taken from the launching intent, and draws pins
 * for the device location, for nearby places of the types the user picks and for the app's
 * merchants. Place and address lookups run off the UI thread in GetPlacesTask, which parses the
 * JSON "results" array into pushpins and passes them through onPostExecute to updatePushpins,
 * which rebuilds one "gps" layer. The mAsyncTaskActive flag lets only one lookup run at a time.
 * Found pins are serialized to a private file in onPause and read back in onResume. The file is
 * deleted in onDestroy unless a configuration change is under way; in that case the running task
 * is handed to the next instance through onRetainNonConfigurationInstance.
 */
package com.android.cashww.icard;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;
import android.widget.ZoomButton;

import com.android.cashww.icard.bingsdk.EntityLayer;
import com.android.cashww.icard.bingsdk.ICardBingMapsView;
import com.android.cashww.icard.bingsdk.ICardCoordinate;
import com.android.cashww.icard.bingsdk.ICardPushpin;
import com.android.cashww.icard.bingsdk.Point;
import com.android.cashww.icard.bingsdk.PushpinOptions;
import com.android.cashww.icard.helpers.MarkerPoint;
import com.android.cashww.icard.webservice.Merchant;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.branoren.cashww.cashicard.R;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MapFormBing extends Activity {
	private static App mApp;
	/**
	 * Static so the static GetPlacesTask can read it in getPlaceType; each onCreate rebuilds it
	 * from string resources.
	 */
	private static List<String> mPlaces;
	private AlertDialog mActiveTaskDialog;
	private AlertDialog mNetworkDialog;
	private AlertDialog mGpsDialog;
	private AlertDialog mLayersDialog;
	private AlertDialog mPlacesDialog;
	private EditText mAddressEditText;
	private Button mLayersButton;
	private Button mGpsButton;
	private Button mPlacesButton;
	private GetPlacesTask mAsyncTask;
	private ICardBingMapsView mMapView;
	private boolean mShowLocation = true;
	/**
	 * Set to true before a task is executed and cleared in onPostExecute; while it is true, new
	 * searches only show mActiveTaskDialog.
	 */
	private boolean mAsyncTaskActive;
	/**
	 * Set only in onRetainNonConfigurationInstance, so onDestroy can tell a rotation from a real
	 * finish and keep the places file.
	 */
	private boolean mConfigurationChange = false;
	/**
	 * Sent as the radius query parameter of the place search; the options menu sets it to values
	 * from 1000 to 20000.
	 */
	private String mRadius = "1000";
	/**
	 * Lowercase type names joined by '|', or "" when no type is selected; findPlaces starts no
	 * request for "".
	 */
	private String mPlaceType = "";
	private ICardCoordinate mCurrentPosition;
	private ICardCoordinate mSelectedMerchantPosition;
	private List<String> mLayers;
	private ArrayList<MarkerPoint> mMerchantMarkerPoints;
	private EntityLayer mGpsLayer;
	private ArrayList<ICardPushpin> mPushpins;
	/**
	 * Labels in the same order as mPlaces; checkedItems and mPlaceTypeIndex both index into this
	 * array.
	 */
	CharSequence[] places;
	boolean[] checkedItems = null;
	/**
	 * Selected indexes in the order the user ticked them, which sets the order of types in the
	 * request.
	 */
	ArrayList<Integer> mPlaceTypeIndex;
	RefreshHandler mRefreshHandler = new RefreshHandler();

	/**
	 * Static so the task holds no implicit reference to an activity; attach and detach point it at
	 * the current instance across rotations. With localPlaces true it returns every result with
	 * name and type; with false it returns at most the first geocoded location of each URL.
	 */
	private static class GetPlacesTask extends AsyncTask<URL, Void, List<ICardPushpin>> {
		private MapFormBing mActivity;
		private String mPlaceType;
		private boolean localPlaces;
		private PushpinOptions po;

		public GetPlacesTask(MapFormBing activity, String placeType, boolean localPlaces) {
			attach(activity);
			this.mPlaceType = placeType;
			this.localPlaces = localPlaces;
			// One options object with the red marker is shared by every pin this task creates.
			this.po = new PushpinOptions();
			po.Icon = "file:///android_asset/marker_red.png";
			po.Width = 20;
			po.Height = 35;
			po.Anchor = new Point(4, 35);
		}

		@Override
		protected List<ICardPushpin> doInBackground(URL... urls) {
			List<ICardPushpin> response = new ArrayList<ICardPushpin>();
			for (URL url : urls) {
				try {
					URLConnection connection = url.openConnection();
					BufferedReader br = new BufferedReader(new InputStreamReader(connection.getInputStream()));

					StringBuilder sb = new StringBuilder();
					String line;
					try {
						while ((line = br.readLine()) != null) {
							sb.append(line);
						}
					} finally {
						br.close();
					}

					JSONObject object = new JSONObject(sb.toString());
					JSONArray array = object.getJSONArray("results");
					for (int i = 0; i < array.length(); i++) {
						JSONObject result = (JSONObject) array.get(i);
						// Results without a geometry object add no pin.
						if (result.has("geometry")) {
							JSONObject location = result.getJSONObject("geometry").getJSONObject("location");
							String name = null;
							String type = null;
							// Only place searches keep name and type; geocoded pins carry null for
							// both.
							if (localPlaces) {
								name = result.getString("name");
								type = getPlaceType(result.getJSONArray("types"));
							}
							response.add(new ICardPushpin(location.getDouble("lat"), location.getDouble("lng"), name, type, po));
						}
						// In geocode mode the loop stops after the first array entry, even when
						// that entry had no geometry, so each URL adds at most one pin.
						if (!localPlaces) {
							break;
						}
					}
				} catch (IOException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			return response;
		}

		@Override
		protected void onPostExecute(List<ICardPushpin> list) {
			if (localPlaces) {
				// An empty type string for this task discards all results, so the layer shows only
				// the user and the merchants.
				if (mPlaceType.equals("")) {
					list.clear();
				}
				mActivity.mPushpins = new ArrayList<ICardPushpin>(list);
				mActivity.mMapView.postInvalidate();
				mActivity.updatePushpins(mActivity.mPushpins);
			} else if (list != null && !list.isEmpty()) {
				double currLat = list.get(0).Location.Latitude;
				double currLng = list.get(0).Location.Longitude;
				mActivity.mCurrentPosition = new ICardCoordinate(currLat, currLng);
				mActivity.mMapView.setCenterAndZoom(mActivity.mCurrentPosition, 10);
				mActivity.updatePushpins(mActivity.mPushpins);
			} else if (list != null) {
				Toast.makeText(mActivity, mActivity.getString(R.string.noAddressFound), Toast.LENGTH_LONG).show();
			}
			// Cleared in every branch so a later search is not blocked.
			mActivity.mAsyncTaskActive = false;
			mActivity.markGetPlacesTaskDone();
		}

		/**
		 * Scans the result's types in their own order and, for each one, tests every mPlaces entry
		 * in lowercase. The earliest matching type in the result wins, not the earliest in
		 * mPlaces; "" means no selectable type matched.
		 */
		private String getPlaceType(JSONArray array) {
			for (int i = 0; i < array.length(); i++) {
				for (String place : mPlaces) {
					try {
						String lowerCasePlace = place.toLowerCase();
						if (array.get(i).equals(lowerCasePlace)) {
							return lowerCasePlace;
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			return "";
		}

		void attach(MapFormBing activity) {
			this.mActivity = activity;
		}

		void detach() {
			this.mActivity = null;
		}

	}

	/**
	 * Created on the UI thread in the activity, so handleMessage redraws the pins on that thread.
	 */
	class RefreshHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			updatePushpins(mPushpins);
		}

		/**
		 * Removing pending message 0 first makes repeated calls reschedule one redraw rather than
		 * queue several.
		 */
		public void sleep(long delayMillis) {
			this.removeMessages(0);
			sendMessageDelayed(obtainMessage(0), delayMillis);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.places_bing);

		// The offline dialog's button finishes the activity; setup still goes on beneath it.
		if (!checkIfConnectedToNetwork()) {
			showAlertNetworkOffline();
		}
		mApp = (App) getApplication();

		mLayersButton = (Button) findViewById(R.id.buttonLayers);
		mGpsButton = (Button) findViewById(R.id.buttonGps);
		mPlacesButton = (Button) findViewById(R.id.buttonPlaces);
		mAddressEditText = (EditText) findViewById(R.id.editTextAddress);

		mLayers = new ArrayList<String>();
		mLayers.add(getString(R.string.auto));
		mLayers.add(getString(R.string.road));
		mLayers.add(getString(R.string.aerial));
		mLayers.add(getString(R.string.birdseye));

		mPlaces = new ArrayList<String>();
		mPlaces.add(getString(R.string.restaurant));
		mPlaces.add(getString(R.string.cafe));
		mPlaces.add(getString(R.string.hospital));
		mPlaces.add(getString(R.string.pharmacy));
		mPlaces.add(getString(R.string.bar));
		mPlaces.add(getString(R.string.atm));

		ArrayAdapter<String> layersAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, mLayers);
		layersAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		// A task kept from the previous instance is reattached, and the busy flag stays set so no
		// second search starts until it completes.
		mAsyncTask = (GetPlacesTask) getLastNonConfigurationInstance();
		if (mAsyncTask != null) {
			mAsyncTaskActive = true;
			mAsyncTask.attach(this);
		} else {
			mAsyncTaskActive = false;
		}

		Intent intent = getIntent();
		mSelectedMerchantPosition = new ICardCoordinate();
		// The intent must carry latitude and longitude as numeric strings; a missing or
		// non-numeric extra throws and ends onCreate.
		mSelectedMerchantPosition.Latitude = Double.parseDouble(intent.getStringExtra("latitude"));
		mSelectedMerchantPosition.Longitude = Double.parseDouble(intent.getStringExtra("longitude"));

		createAlertActiveTask();
		mMapView = (ICardBingMapsView) findViewById(R.id.bingsMapView);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		// The map opens at zoom level 5 on the merchant, with the culture taken from a string
		// resource.
		mMapView.loadMap("YOUR_BING_MAPS_KEY", mSelectedMerchantPosition, 5,
				getString(R.string.mapCulture));

		mAddressEditText.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean consumed = false;
				// Only the key-down of Enter starts a lookup and is consumed; other keys go on to
				// the text field.
				if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
					consumed = true;
					if (!mAsyncTaskActive) {
						mAsyncTaskActive = true;
						// A null type with localPlaces false puts the task in geocode mode.
						mAsyncTask = new GetPlacesTask(MapFormBing.this, null, false);
						try {
							// The typed address is URL-encoded as UTF-8 so spaces and symbols
							// survive in the query.
							mAsyncTask.execute(new URL("http://maps."
									+ "googleapis.com/maps/api/geocode/json?address="
									+ URLEncoder.encode(mAddressEditText.getText().toString(), "utf-8") + "&sensor=false"));
						} catch (MalformedURLException e) {
							e.printStackTrace();
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
					} else {
						mActiveTaskDialog.show();
					}
				}
				return consumed;
			}
		});

		ZoomButton zoomOutBtn = (ZoomButton) findViewById(R.id.zoomOutBtn);
		zoomOutBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mMapView.zoomOut();
			}
		});
		ZoomButton zoomInBtn = (ZoomButton) findViewById(R.id.zoomInBtn);
		zoomInBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mMapView.zoomIn();
			}
		});

		// place type choices
		places = copyListIntoCharSequence(mPlaces);
		// Every type starts unchecked; the array then persists between openings of the places
		// dialog.
		checkedItems = new boolean[places.length];
		for (int i = 0; i < places.length; i++) {
			checkedItems[i] = false;
		}
		mPlaceTypeIndex = new ArrayList<Integer>();

		mPushpins = new ArrayList<ICardPushpin>();
		// The first redraw is posted 2000 ms after creation.
		mRefreshHandler.sleep(2000);
	}

	/**
	 * Clears the gps layer and adds the user location, places and merchants.
	 */
	private void updatePushpins(ArrayList<ICardPushpin> pushpins) {
		mGpsLayer = mMapView.getLayerManager().getLayerByName("gps");
		if (null == mGpsLayer) {
			mGpsLayer = new EntityLayer("gps");
		}
		mGpsLayer.clear();
		PushpinOptions myLocationOptions = new PushpinOptions();
		myLocationOptions.Icon = "file:///android_asset/marker_blue.png";
		myLocationOptions.Width = 30;
		myLocationOptions.Height = 35;
		myLocationOptions.Anchor = new Point(4, 35);
		// The position comes from the application object on every call, replacing any earlier
		// value of mCurrentPosition.
		mCurrentPosition = new ICardCoordinate(mApp.getMyLocation().getLatitude(), mApp.getMyLocation().getLongitude());
		ICardPushpin myLocationPushpin = new ICardPushpin(mCurrentPosition, myLocationOptions);
		myLocationPushpin.Title = getResources().getString(R.string.your_position);
		mGpsLayer.add(myLocationPushpin);

		PushpinOptions placeOptions = new PushpinOptions();
		placeOptions.Icon = "file:///android_asset/marker_red.png";
		placeOptions.Width = 30;
		placeOptions.Height = 35;
		placeOptions.Anchor = new Point(4, 35);
		for (ICardPushpin pushpin : pushpins) {
			mGpsLayer.add(pushpin);
		}

		PushpinOptions merchantOptions = new PushpinOptions();
		merchantOptions.Icon = "file:///android_asset/marker_green.png";
		merchantOptions.Width = 30;
		merchantOptions.Height = 35;
		merchantOptions.Anchor = new Point(4, 35);
		if (mApp.getMerchants() != null) {
			for (Merchant merchant : mApp.getMerchants()) {
				// Merchant coordinates are stored as strings; a non-numeric value throws
				// NumberFormatException here.
				ICardPushpin pushpin = new ICardPushpin(Double.parseDouble(merchant.getLatitude()),
						Double.parseDouble(merchant.getLongitude()), "Merchant description", "Merchant", merchantOptions);
				pushpin.Title = "Merchant";
				mGpsLayer.add(pushpin);
			}
		}

		// The layer is registered with the manager and then redrawn with all the pins added above.
		mMapView.getLayerManager().addLayer(mGpsLayer);
		mGpsLayer.updateLayer();
	}

	private boolean checkIfConnectedToNetwork() {
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		// Also true while a connection is still being set up.
		return networkInfo != null && networkInfo.isConnectedOrConnecting();
	}

	private void createAlertActiveTask() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// No buttons and not cancelable; it closes only through markGetPlacesTaskDone or onPause.
		builder.setMessage(getString(R.string.activeTask)).setCancelable(false);
		mActiveTaskDialog = builder.create();
	}

	private void showAlertNetworkOffline() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getString(R.string.networkOfflineAlert)).setCancelable(false)
				.setNeutralButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						MapFormBing.this.finish();
					}
				});
		mNetworkDialog = builder.create();
		mNetworkDialog.show();
	}

	private void showAlertGpsOffline() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getString(R.string.gpsOfflineAlert)).setCancelable(false)
				.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
					}
				}).setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
					}
				});
		mGpsDialog = builder.create();
		mGpsDialog.show();
	}

	@Override
	protected void onPause() {
		if (mGpsDialog != null) {
			mGpsDialog.dismiss();
		}
		if (mNetworkDialog != null) {
			mNetworkDialog.dismiss();
		}
		if (mActiveTaskDialog != null) {
			mActiveTaskDialog.dismiss();
		}
		if (mLayersDialog != null) {
			mLayersDialog.dismiss();
		}
		if (mPlacesDialog != null) {
			mPlacesDialog.dismiss();
		}
		// The places found so far, for onResume of this or, after a rotation, the next instance.
		saveMarkerPoints();
		super.onPause();
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		mConfigurationChange = true;
		if (mAsyncTask != null) {
			mAsyncTask.detach();
		}
		return mAsyncTask;
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			FileInputStream fis = openFileInput(getString(R.string.placesFile));
			ObjectInputStream is = new ObjectInputStream(fis);
			Object object = is.readObject();
			if (object instanceof ArrayList) {
				mPushpins = (ArrayList<ICardPushpin>) object;
			}
			is.close();
		} catch (FileNotFoundException e) {
		} catch (StreamCorruptedException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (!mConfigurationChange) {
			deleteFile(getString(R.string.placesFile));
		}
	}

	/**
	 * Saves the markerPoints to a local file.
	 */
	private void saveMarkerPoints() {
		try {
			FileOutputStream fos = openFileOutput(getString(R.string.placesFile), MODE_PRIVATE);
			ObjectOutputStream os = new ObjectOutputStream(fos);
			os.writeObject(mPushpins);
			os.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Dropping the reference makes a later onRetainNonConfigurationInstance return null, so no
	 * finished task is reattached.
	 */
	public void markGetPlacesTaskDone() {
		mAsyncTask = null;
		if (mActiveTaskDialog != null) {
			mActiveTaskDialog.dismiss();
		}
	}

	/**
	 * Finds places of a given type near a given position.
	 */
	public void findPlaces() {
		// Rebuilt from the current selection; with nothing selected the pins are cleared at once
		// and no request is made.
		mPlaceType = getPlaceTypeString(mPlaceTypeIndex);
		if (mPlaceType.equals("")) {
			// no place types selected
			mPushpins.clear();
			updatePushpins(mPushpins);
		}
		if (!mAsyncTaskActive && !mPlaceType.equals("")) {
			mAsyncTaskActive = true;
			// The search centres on the known current position while mShowLocation is set;
			// otherwise it centres on the middle of the map.
			if (mShowLocation && mCurrentPosition != null) {
				// keep the current position
			} else {
				mCurrentPosition = mMapView.getCenter();
			}
			mAsyncTask = new GetPlacesTask(this, mPlaceType, true);
			try {
				// For position 47.6,-122.3, radius "1000" and types "cafe|bar", the query becomes
				// location=47.6,-122.3&radius=1000&types=cafe|bar, followed by the sensor flag and
				// the key.
				mAsyncTask.execute(new URL("https://maps.googleapis.com/maps/api/" + "place/search/json?location="
						+ String.valueOf(mCurrentPosition.Latitude) + "," + String.valueOf(mCurrentPosition.Longitude) + "&radius="
						+ mRadius + "&types=" + mPlaceType + "&sensor=false&key=" + getString(R.string.placesApi)));
			} catch (MalformedURLException e) {
				e.printStackTrace();
			}
		} else if (mAsyncTaskActive) {
			mActiveTaskDialog.show();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putBoolean("showLocation", mShowLocation);
		outState.putString("placeType", mPlaceType);
		super.onSaveInstanceState(outState);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.options_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		boolean result = false;
		if (id == R.id.lesser1) {
			mRadius = "1000";
			findPlaces();
			result = true;
		} else if (id == R.id.lesser2) {
			mRadius = "2000";
			findPlaces();
			result = true;
		} else if (id == R.id.lesser5) {
			mRadius = "5000";
			findPlaces();
			result = true;
		} else if (id == R.id.lesser10) {
			mRadius = "10000";
			findPlaces();
			result = true;
		} else if (id == R.id.lesser20) {
			mRadius = "20000";
			findPlaces();
			result = true;
		} else {
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}

	/**
	 * Keeps the list order, so an index into the result matches the same index in the list.
	 */
	public CharSequence[] copyListIntoCharSequence(List<String> placesList) {
		CharSequence[] places = new CharSequence[placesList.size()];
		for (int i = 0; i < placesList.size(); i++) {
			places[i] = placesList.get(i);
		}
		return places;
	}

	/**
	 * Looks up a string resource by its name at run time; an unknown name gives id 0, and
	 * getString then throws Resources.NotFoundException.
	 */
	public String getString(String name) {
		return getResources().getString(getRIdentifier(this, name));
	}

	public int getRIdentifier(Context context, String name) {
		return context.getResources().getIdentifier(name, "string", context.getPackageName());
	}

	public void viewHandler(View view) {
		// Chooses the dialog by comparing the clicked view with the button fields.
		if (view == mLayersButton) {
			final CharSequence[] layers = copyListIntoCharSequence(mLayers);
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("Choose place type");
			builder.setItems(layers, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int item) {
					// The chosen label is matched against the localized layer names to pick the
					// Bing map type id.
					if (layers[item].equals(getString(R.string.auto))) {
						mMapView.setMapStyle("Microsoft.Maps.MapTypeId.auto");
					} else if (layers[item].equals(getString(R.string.aerial))) {
						mMapView.setMapStyle("Microsoft.Maps.MapTypeId.aerial");
					} else if (layers[item].equals(getString(R.string.road))) {
						mMapView.setMapStyle("Microsoft.Maps.MapTypeId.road");
					} else if (layers[item].equals(getString(R.string.birdseye))) {
						mMapView.setMapStyle("Microsoft.Maps.MapTypeId.birdseye");
					}
					dialog.dismiss();
				}
			});
			mLayersDialog = builder.create();
			mLayersDialog.show();
		} else if (view == mPlacesButton) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			// OK runs findPlaces with whatever boxes are ticked when it is pressed.
			builder.setTitle("Choose place type").setCancelable(false).setPositiveButton("OK", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					findPlaces();
					dialog.dismiss();
				}
			});
			// The dialog's boxes are drawn from checkedItems, so earlier choices show as ticked
			// again.
			mPlaceType = getPlaceTypeString(mPlaceTypeIndex);

			builder.setMultiChoiceItems(places, checkedItems, new DialogInterface.OnMultiChoiceClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which, boolean isChecked) {
					// checkedItems and mPlaceTypeIndex are kept in step here.
					checkedItems[which] = isChecked;
					if (isChecked) {

						mPlaceTypeIndex.add(which);

					} else { // the user unselected the corresponding item
						// Removes by value, not by position: with [5, 0] selected, unticking 0
						// must drop the entry 0, where remove(int) would drop the 5.
						mPlaceTypeIndex.remove(Integer.valueOf(which));

					}
				}
			});

			mPlacesDialog = builder.create();
			mPlacesDialog.show();
		}
	}

	/**
	 * Create strings from place type index.
	 * 
	 * @param placeTypeIndexes
	 *            positions in places
	 * @return String with place types separated by '|'
	 */
	public String getPlaceTypeString(ArrayList<Integer> placeTypeIndexes) {
		// For indexes [1, 4] with labels "A" and "B" there, the loop builds "a|b|" and the
		// trailing '|' is cut to give "a|b"; an empty list gives "". When no box is ticked, it
		// also resets mPlaceType to "".
		String placeType = "";
		for (int i = 0; i < placeTypeIndexes.size(); i++) {
			placeType = placeType + places[placeTypeIndexes.get(i)].toString().toLowerCase() + "|";

		}
		if (!placeType.equals("")) {
			placeType = placeType.substring(0, placeType.length() - 1);
		}
		if (!isAnythingChecked()) {
			mPlaceType = "";
		}
		return placeType;
	}

	/**
	 * Check if any of place types are selected
	 */
	public boolean isAnythingChecked() {
		// An empty array counts as nothing checked.
		for (int i = 0; i < checkedItems.length; i++) {
			if (checkedItems[i]) {
				return true;
			}
		}
		return false;
	}
}
