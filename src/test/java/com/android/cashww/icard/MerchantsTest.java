/*
 * Drives the merchants screen end to end in Robolectric: a signed-in member opens it, waits for
 * its list, then works through the map activity hosted inside it. With the Google Maps packages
 * installed, the hosted map is a MerchantMapActivitynew whose marker windows open Pay or Join Now;
 * without them, an OSMMapActivity shows pins. Tapping a row opens the MapFormBing places map,
 * which is searched by address, place type and radius, and a subclass of the Maps v1 overlay is
 * tapped directly. Results are checked on screens, started intents, toasts, and the records
 * StandIn keeps.
 */
package com.android.cashww.icard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.android.cashww.icard.bingsdk.ICardBingMapsView;
import com.android.cashww.icard.bingsdk.ICardCoordinate;
import com.android.cashww.icard.bingsdk.ICardPushpin;
import com.android.cashww.icard.fragments.MerchantMapFragment;
import com.android.cashww.icard.helpers.FindMoreMerchantsItemizedOverlay;
import com.android.cashww.icard.osmdroid.OSMMapActivity;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.google.android.maps.GeoPoint;
import com.google.gson.JsonObject;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.branoren.cashww.cashicard.R;
import org.junit.Test;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.ItemizedIconOverlay;
import org.osmdroid.views.overlay.Overlay;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandIn;

public class MerchantsTest extends MerchantsTestBase {

    /**
     * Reaches into the merchants screen's map fragment for the activity it hosts. Which class that
     * is depends on whether the Google Maps packages were installed before the screen opened.
     */
    private static Activity hostedMap(MoreMerchantsActivity screen) {
        return ((MerchantMapFragment) screen.getSupportFragmentManager().findFragmentById(R.id.merchants_map)).getHostedActivity();
    }

    /**
     * Only valid when the hosted activity is the Google Maps one; for the OSM screen the cast
     * fails.
     */
    private static GoogleMap googleMap(Activity mapScreen) {
        return ((SupportMapFragment) ((MerchantMapActivitynew) mapScreen).getSupportFragmentManager()
                .findFragmentById(R.id.map)).getMap();
    }

    /**
     * Marker titles hold the name followed by a newline and more text. Matching on the name plus a
     * newline keeps one name from matching a longer name that merely starts with it.
     */
    private static Marker marker(GoogleMap map, String name) {
        for (Marker m : map.getMarkers()) {
            if (m.getTitle().startsWith(name + "\n")) {
                return m;
            }
        }
        // Null means the marker is not on the map yet, which the waitFor conditions poll for.
        return null;
    }

    /** Signs in as alice and opens "Merchants" with Google Maps installed, before its list shows. */
    private MoreMerchantsActivity openWithGoogleMaps() throws Exception {
        // Both packages must be present before the screen opens. The screen is returned before its
        // list shows, so a test can still change the fix or the service binding in between.
        install("com.google.android.apps.maps");
        install("com.google.android.gms");
        return open(signIn("alice", "alice123"), R.string.merchants_entry, MoreMerchantsActivity.class);
    }

    private static JsonObject join(String field, String value) {
        // Looks up a stored join by one field; the result is null until the join has been written,
        // which the waits rely on.
        return StandIn.find("joins", field, value);
    }

    @Test
    public void theGoogleMapShowsTheMerchantsAndItsInfoWindowsOpenPayOrJoinNow() throws Exception {
        MoreMerchantsActivity screen = listed(openWithGoogleMaps());
        // The three merchants near the fix set in MerchantsTestBase fill the list.
        assertEquals(3, list(screen).getListAdapter().getCount());
        assertEquals("Corner Cafe", text(row(screen, 0), R.id.merchant_row_name));

        final MerchantMapActivitynew mapScreen = (MerchantMapActivitynew) hostedMap(screen);
        final GoogleMap map = googleMap(mapScreen);
        // Markers arrive asynchronously, so the test polls until both named merchants are on the
        // map before it opens their info windows.
        waitFor("the merchants and places on the map", new Condition() {
            public boolean holds() {
                return marker(map, "Quick Fuel & Cash") != null && marker(map, "Harbor Grill") != null;
            }
        });

        // This marker's info window carries a Pay button. Clicking the whole window starts
        // PayTabActivity with atmerchant set to the string true.
        View payWindow = map.showInfoWindow(marker(map, "Quick Fuel & Cash"));
        assertEquals("Pay", ((Button) payWindow.findViewById(R.id.mappaybtn)).getText().toString());
        payWindow.performClick();
        Intent pay = shadowOf(mapScreen).getNextStartedActivity();
        assertEquals(PayTabActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals("true", pay.getStringExtra("atmerchant"));

        // The other marker's window shows Join Now instead, and the click opens JoinNowActivity
        // named after that merchant.
        View joinWindow = map.showInfoWindow(marker(map, "Harbor Grill"));
        assertEquals("Join Now", ((Button) joinWindow.findViewById(R.id.mappaybtn)).getText().toString());
        joinWindow.performClick();
        final JoinNowActivity joinNow = bound(next(mapScreen, JoinNowActivity.class));
        assertEquals("Harbor Grill", text(joinNow, R.id.join_merchant_name));
        ((EditText) joinNow.findViewById(R.id.join_amount)).setText("25");
        joinNow.findViewById(R.id.join_button).performClick();
        // The join screen finishes only after the join, so finishing is the signal that the stored
        // join can be read.
        waitFor("the join", new Condition() {
            public boolean holds() {
                return joinNow.isFinishing();
            }
        });
        JsonObject stored = join("reference", "ref-harbor-grill");
        // The amount is stored with two decimals, so 25 becomes 25.00, together with the signed-in
        // member's uid.
        assertEquals("25.00", StandIn.str(stored, "amount"));
        assertEquals("u1001", StandIn.str(stored, "uid"));
    }

    @Test
    public void aMapThatMovesBeforeTheServiceConnectsFetchesOnceItConnects() throws Exception {
        MoreMerchantsActivity screen = openWithGoogleMaps();
        // the map's binding is slow: it connects only when the test says
        ComponentName service = new ComponentName(app, ICardDataProvider.class);
        // With the service declared unbindable, the map's own bind never connects, which leaves
        // the test to deliver the connection by hand.
        shadowOf(app).declareComponentUnbindable(service);
        MerchantMapActivitynew mapScreen = (MerchantMapActivitynew) hostedMap(listed(screen));
        final GoogleMap map = googleMap(mapScreen);
        // Runs the map's pending main-looper work first, so anything the map does on start happens
        // while no service is connected.
        shadowOf(Looper.getMainLooper()).idle();
        // Hands the map the binder of the merchants screen's service as if its bind had succeeded.
        // The test passes only if places are fetched after this late connection.
        mapScreen.icardServiceConnection.onServiceConnected(service, screen.icardService.onBind(new Intent()));
        waitFor("the places on the map", new Condition() {
            public boolean holds() {
                return marker(map, "Harbor Grill") != null;
            }
        });
    }

    @Test
    public void withoutALocationFixTheMapsPayWindowStillOpensPay() throws Exception {
        MoreMerchantsActivity screen = openWithGoogleMaps();
        // Screens created from now on get no last known location, through the lifecycle callback
        // in MerchantsTestBase; the Pay click must still start PayTabActivity.
        here = null;
        Activity mapScreen = hostedMap(listed(screen));
        GoogleMap map = googleMap(mapScreen);
        map.showInfoWindow(marker(map, "Quick Fuel & Cash")).performClick();
        Intent pay = shadowOf(mapScreen).getNextStartedActivity();
        assertEquals(PayTabActivity.class.getName(), pay.getComponent().getClassName());
    }

    @Test
    public void theMerchantsListKeepsItsMerchantsWhenTheScreenTurns() throws Exception {
        ICardActivity home = signIn("alice", "alice123");
        tap(home, R.string.merchants_entry);
        // Built from the intent the home screen started, through a controller, so the activity can
        // be recreated as on a rotation.
        ActivityController<MoreMerchantsActivity> merchants = Robolectric.buildActivity(MoreMerchantsActivity.class,
                shadowOf(home).getNextStartedActivity()).setup();
        listed(merchants.get());
        // Recreation makes a new instance, so merchants.get() is read again, and its list must
        // come back with all three rows.
        merchants.recreate();
        assertEquals(3, list(merchants.get()).getListAdapter().getCount());
    }

    @Test
    public void withoutGoogleMapsTheOsmMapShowsTheMerchants() throws Exception {
        // The Google Maps packages are not installed here, so the merchants screen hosts the OSM
        // map activity.
        MoreMerchantsActivity screen = openMerchants();
        OSMMapActivity mapScreen = (OSMMapActivity) hostedMap(screen);
        int pins = 0;
        // Pins may be split over several itemized overlays, so the sizes of all of them are summed
        // and other kinds of overlay are ignored.
        for (Overlay overlay : ((MapView) mapScreen.findViewById(R.id.mapview)).getOverlays()) {
            if (overlay instanceof ItemizedIconOverlay) {
                pins += ((ItemizedIconOverlay<?>) overlay).size();
            }
        }
        assertEquals(3, pins);
    }

    @Test
    public void thePlacesMapFindsAddressesAndPlacesOfTheTypesWithinTheRadius() throws Exception {
        MoreMerchantsActivity screen = openMerchants();
        // Tapping the first row starts MapFormBing, which is built here through a controller so it
        // can be recreated at the end.
        row(screen, 0).performClick();
        ActivityController<MapFormBing> placesScreen = Robolectric.buildActivity(MapFormBing.class,
                shadowOf(screen).getNextStartedActivity()).setup();
        final MapFormBing places = placesScreen.get();
        final ICardBingMapsView map = (ICardBingMapsView) places.findViewById(R.id.bingsMapView);
        // The places map starts centred on the position the test expects for the first row, to
        // within 1e-9 degrees.
        assertEquals(40.7410, map.getCenter().Latitude, 1e-9);
        assertEquals(-73.9897, map.getCenter().Longitude, 1e-9);

        final EditText address = (EditText) places.findViewById(R.id.editTextAddress);
        address.setText("99 Nowhere Lane");
        // The Enter key press submits the address. An address with no match shows the
        // noAddressFound toast instead of moving the map.
        address.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        waitFor("no address found", new Condition() {
            public boolean holds() {
                return places.getString(R.string.noAddressFound).equals(ShadowToast.getTextOfLatestToast());
            }
        });
        address.setText("7 Elm Avenue");
        address.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        waitFor("the address on the map", new Condition() {
            public boolean holds() {
                ICardCoordinate centre = map.getCenter();
                // The comparison is an exact double match, so the found coordinates must reach the
                // map centre unchanged.
                return centre.Latitude == 40.7398 && centre.Longitude == -73.9912;
            }
        });

        places.findViewById(R.id.buttonPlaces).performClick();
        // The place-type dialog is read back as the latest AlertDialog. Ticking item 0 and
        // confirming selects a single type, which the expected pins show to be restaurants.
        AlertDialog types = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(types).clickOnItem(0);
        types.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor("the restaurants within 1 km", new Condition() {
            public boolean holds() {
                return pushpins(map).contains("Luigi's Trattoria");
            }
        });
        // The lesser2 menu item widens the search to 2 km, which adds a farther restaurant to the
        // first one.
        shadowOf(places).clickMenuItem(R.id.lesser2);
        waitFor("the restaurants within 2 km", new Condition() {
            public boolean holds() {
                return pushpins(map).contains("Harbor Grill");
            }
        });
        List<String> expected = new ArrayList<String>();
        expected.add(places.getString(R.string.your_position));
        expected.add("Luigi's Trattoria");
        expected.add("Harbor Grill");
        // Order matters: the own-position pin comes first, followed by the places in layer order.
        assertEquals(expected, pushpins(map));

        // two types at once: cafes and bars within 10 km, restaurants no more
        places.findViewById(R.id.buttonPlaces).performClick();
        types = ShadowAlertDialog.getLatestAlertDialog();
        final ListView shownTypes = types.getListView();
        // Item clicks are made only once the dialog's list has child views.
        waitFor("the ticks shown", new Condition() {
            public boolean holds() {
                return shownTypes.getChildCount() > 0;
            }
        });
        // Item 0 was ticked before, so this click unticks it, while items 1 and 4 tick two new
        // types.
        shadowOf(types).clickOnItem(0);
        shadowOf(types).clickOnItem(1);
        shadowOf(types).clickOnItem(4);
        types.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(places).clickMenuItem(R.id.lesser10);
        waitFor("the cafes and bars within 10 km", new Condition() {
            public boolean holds() {
                return pushpins(map).contains("Uptown Espresso");
            }
        });
        // Keeps the own-position entry, drops the two restaurants, and appends the three expected
        // cafes and bars in layer order.
        expected.subList(1, 3).clear();
        expected.add("Bean There Cafe");
        expected.add("The Tap Room");
        expected.add("Uptown Espresso");
        assertEquals(expected, pushpins(map));

        // turned, the places map shows the same places, in its first drawing 2 seconds on
        placesScreen.recreate();
        // Advances the main looper's clock by 2 seconds so the delayed drawing runs. Pins are then
        // read from the new activity's map view, because placesScreen.get() now returns the
        // recreated instance.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(expected, pushpins((ICardBingMapsView) placesScreen.get().findViewById(R.id.bingsMapView)));
    }

    private static List<String> pushpins(ICardBingMapsView map) {
        List<String> titles = new ArrayList<String>();
        // Before the gps layer exists the list is empty, so a wait simply keeps polling.
        if (map.getLayerManager().getLayerByName("gps") != null) {
            for (ICardPushpin pin : map.getLayerManager().getLayerByName("gps")) {
                titles.add(pin.Title);
            }
        }
        return titles;
    }

    /** The Maps v1 overlay, tapped as the map would tap it. */
    private static class TappedOverlay extends FindMoreMerchantsItemizedOverlay {
        TappedOverlay(Context context, App app) {
            super(null, context, app);
        }

        /**
         * Calls the overlay's onTap directly, as a map would for the item at this index, so no map
         * view is needed.
         */
        void tap(int index) {
            onTap(index);
        }
    }

    @Test
    public void theOverlaysTapOpensPayOrJoinNowAndAPromotedMerchantIsJoined() throws Exception {
        ICardActivity home = signIn("alice", "alice123");
        TappedOverlay atMerchant = new TappedOverlay(home, (App) app);
        // Marked as at-merchant with a merchant id, the item's tap window offers Pay, and its
        // positive button starts PayTabActivity from the home screen.
        atMerchant.setAtmerchant("true");
        atMerchant.setMerchantId("FUEL203");
        // GeoPoint takes microdegrees, so 40739800 is 40.7398 degrees. The title and snippet are
        // passed percent-encoded.
        atMerchant.addItem(new GeoPoint(40739800, -73991200), "Quick%20Fuel%20%26%20Cash", "7%20Elm%20Avenue");
        atMerchant.tap(0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling lets posted work finish before the started intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent pay = shadowOf(home).getNextStartedActivity();
        assertEquals(PayTabActivity.class.getName(), pay.getComponent().getClassName());

        TappedOverlay promoted = new TappedOverlay(home, (App) app);
        // With a user id and no at-merchant state, the window offers Join Now, and the join screen
        // shows the title decoded.
        promoted.setUserId("301");
        promoted.addItem(new GeoPoint(40743200, -73987100), "Sunrise%20Bakery", "3%20Oak%20Lane");
        promoted.tap(0);
        AlertDialog window = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Join Now", window.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        window.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        final JoinNowActivity joinNow = bound(next(home, JoinNowActivity.class));
        assertEquals("Sunrise Bakery", text(joinNow, R.id.join_merchant_name));
        EditText amount = (EditText) joinNow.findViewById(R.id.join_amount);
        // An amount of 0 is refused with an alert while the join screen stays open, so a valid
        // amount can be retried on the same screen.
        amount.setText("0");
        joinNow.findViewById(R.id.join_button).performClick();
        AlertDialog refused = waitForAlert();
        assertTrue(message(refused), message(refused).contains("Invalid amount"));
        refused.dismiss();
        assertFalse(joinNow.isFinishing());
        amount.setText("15");
        joinNow.findViewById(R.id.join_button).performClick();
        waitFor("the promoted join", new Condition() {
            public boolean holds() {
                // Polls the stored joins until one for merchant 301 appears, because the join is
                // written asynchronously.
                return join("merchantId", "301") != null;
            }
        });
        assertEquals("15.00", StandIn.str(join("merchantId", "301"), "amount"));
        // The promoted join is stored without a joinNow call being recorded, so it takes a
        // different service path from the map's Join Now.
        assertFalse(StandIn.calls().contains("joinNow"));
    }
}
