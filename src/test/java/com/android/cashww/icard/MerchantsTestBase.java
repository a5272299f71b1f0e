/*
 * Provides shared setup for tests that start at the merchants screen. Before each test it turns
 * off an SDK sandbox flag so that activities hosted by a LocalActivityManager can start. It then
 * places the device at a fixed position, which the application and every activity created later
 * read from their LocationManager. Helpers install packages, open the screen, wait until its list
 * fragment has an adapter, and reach rows through that adapter.
 */
package com.android.cashww.icard;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.View;

import com.android.cashww.icard.fragments.MerchantListFragment;
import com.android.sdksandbox.flags.FakeFeatureFlagsImpl;
import com.android.sdksandbox.flags.FeatureFlagsImpl;
import com.android.sdksandbox.flags.Flags;

import org.branoren.cashww.cashicard.R;
import org.junit.Before;
import org.robolectric.util.ReflectionHelpers;

/**
 * Tests that start from the merchants screen: the device is near the seeded merchants, and the screen's
 * hosted map activity can start.
 */
public abstract class MerchantsTestBase extends AppTestBase {

    /**
     * The merchants map is an activity hosted by a LocalActivityManager. On SDK 35 ActivityThread.startActivityNow
     * asks the SDK sandbox about the intent, which Robolectric's ActivityThread cannot answer; the flag is off as on
     * a device without the sandbox.
     */
    @Before
    public void hostedActivitiesStart() {
        FakeFeatureFlagsImpl flags = new FakeFeatureFlagsImpl(new FeatureFlagsImpl());
        flags.setFlag(Flags.FLAG_SANDBOX_ACTIVITY_SDK_BASED_CONTEXT, false);
        // Replacing the static FEATURE_FLAGS field makes the static accessors of Flags answer from
        // this fake.
        ReflectionHelpers.setStaticField(Flags.class, "FEATURE_FLAGS", flags);
        deviceAt(40.7412, -73.9895);
    }

    /** The last fix that each screen opened from now on has: none when null. */
    protected Location here;

    /** The device is at this position, as every screen's own LocationManager tells it. */
    private void deviceAt(double latitude, double longitude) {
        here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(latitude);
        here.setLongitude(longitude);
        here.setTime(System.currentTimeMillis());
        // The application's LocationManager gets the fix at once. Activities get it in
        // onActivityPreCreated, which runs before their onCreate, so their first read already sees
        // it.
        locate(app, here);
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            public void onActivityPreCreated(Activity activity, Bundle state) {
                // Reads the field at each creation, so setting here to null later affects only
                // screens created afterwards.
                locate(activity, here);
            }
            public void onActivityCreated(Activity activity, Bundle state) {}
            public void onActivityStarted(Activity activity) {}
            public void onActivityResumed(Activity activity) {}
            public void onActivityPaused(Activity activity) {}
            public void onActivityStopped(Activity activity) {}
            public void onActivitySaveInstanceState(Activity activity, Bundle state) {}
            public void onActivityDestroyed(Activity activity) {}
        });
    }

    private static void locate(Context context, Location here) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Both providers are enabled with the same fix, so a screen gets it whichever provider it
        // asks.
        for (String provider : new String[] {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            shadowOf(lm).setProviderEnabled(provider, true);
            shadowOf(lm).setLastKnownLocation(provider, here);
        }
    }

    protected void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        // Registers the package with Robolectric's package manager so lookups for it succeed;
        // openWithGoogleMaps relies on this.
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    /** Signs in as alice and opens "Merchants" from the home, once its list shows the nearby merchants. */
    protected MoreMerchantsActivity openMerchants() throws Exception {
        return listed(open(signIn("alice", "alice123"), R.string.merchants_entry, MoreMerchantsActivity.class));
    }

    /** The merchants screen, once its list shows the nearby merchants. */
    protected static MoreMerchantsActivity listed(final MoreMerchantsActivity screen) throws Exception {
        waitFor("the merchants list", new Condition() {
            public boolean holds() {
                // Both the fragment and its adapter can be missing at first, so both are checked.
                return list(screen) != null && list(screen).getListAdapter() != null;
            }
        });
        return screen;
    }

    protected static MerchantListFragment list(MoreMerchantsActivity screen) {
        return (MerchantListFragment) screen.getSupportFragmentManager().findFragmentById(R.id.merchants_list);
    }

    protected static View row(MoreMerchantsActivity screen, int position) {
        // A null convertView makes the adapter build a fresh row on each call, bound to that
        // position.
        return list(screen).getListAdapter().getView(position, null, list(screen).getListView());
    }
}
