/*
 * On each broadcast, asks the system location service whether the GPS provider is enabled; the
 * call changes no state here.
 */
package com.android.cashww.icard;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;

public class GpsChangeReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {

		((LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE))
				.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}
}
