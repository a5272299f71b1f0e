package com.android.cashww.icard.helpers;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

import com.android.cashww.icard.App;
import com.android.cashww.icard.ICardDataProvider;

/**
 * Keeps the member's position in the App: every fix the LocationManager reports is stored with
 * setMyLocation, where the service and the map screens read it.
 */
public class UserLocationListener implements LocationListener {

	private App app;

	public UserLocationListener(App app, ICardDataProvider icardService) {
		this.app = app;
	}

	@Override
	public void onLocationChanged(Location location) {
		if (location != null) {
			app.setMyLocation(location);
		}
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}
}
