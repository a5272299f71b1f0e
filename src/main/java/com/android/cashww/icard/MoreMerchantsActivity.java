/*
 * Asks icardService for merchants near App's last known location. When they arrive, the same list
 * is put into a map fragment and a list fragment in one transaction.
 */
package com.android.cashww.icard;

import android.location.Location;

import com.android.cashww.icard.fragments.MerchantListFragment;
import com.android.cashww.icard.fragments.MerchantMapFragment;
import com.android.cashww.icard.webservice.PersonList;

import org.branoren.cashww.cashicard.R;

/**
 * The merchants screen: the merchants near the member on a map and in a list.
 */
public class MoreMerchantsActivity extends ICardServiceActivity {

    /**
     * A place the map centres on instead of the device position; null (or the text "null") when there is
     * none.
     */
    public static String latitudeINPlace;
    public static String longitudeINPlace;

    @Override
    public void setViewsNExtras() {
        setContentView(R.layout.more_merchants);
    }

    @Override
    public void startFetchingData() {
        Location location = mApp.getMyLocation();
        // With no known location both coordinates are sent as empty strings, and the request is
        // still made.
        String latitude = location == null ? "" : String.valueOf(location.getLatitude());
        String longitude = location == null ? "" : String.valueOf(location.getLongitude());
        icardService.fetchNearbyMerchants(this, "", false, latitude, longitude,
                new ICardDataProvider.INearbyMerchantsListener() {

            @Override
            public void sessionHasExpired() {
                sessionExpired();
            }

            @Override
            public void getNearbyMerchants(PersonList nearbyMerchants) {
                showMerchants(nearbyMerchants);
            }
        });
    }

    private void showMerchants(PersonList merchants) {
        // replace rather than add, so a later answer swaps in new fragments instead of stacking
        // them. Both changes share one commit, so map and list always show the same answer.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.merchants_map, MerchantMapFragment.newInstance(merchants, mApp))
                .replace(R.id.merchants_list, MerchantListFragment.newInstance(merchants, mApp, null, null))
                .commit();
    }
}
