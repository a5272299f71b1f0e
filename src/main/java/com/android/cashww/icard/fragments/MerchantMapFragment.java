/*
 * Hosts a map activity chosen for the device. getActivityClass returns MerchantMapActivitynew when
 * installedMapType reports "google", and OSMMapActivity for "amazon" or "osm". newInstance puts
 * the merchants and the app into static fields, so the values from the latest call apply to every
 * instance.
 */
package com.android.cashww.icard.fragments;

import android.app.Activity;
import android.os.Bundle;

import com.android.cashww.icard.App;
import com.android.cashww.icard.MerchantMapActivitynew;
import com.android.cashww.icard.osmdroid.OSMMapActivity;
import com.android.cashww.icard.webservice.PersonList;

public class MerchantMapFragment extends ActivityHostFragment {
	
	public static PersonList allMerchants;
	public static App app;

	@Override
	protected Class<? extends Activity> getActivityClass() {
		// installedMapType is recomputed for each test, so a device without Google Maps runs the
		// check twice.
		if(installedMapType().equals("google"))
        	return MerchantMapActivitynew.class;
		else if(installedMapType().equals("amazon"))
			return OSMMapActivity.class;
        else         
        	return OSMMapActivity.class;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	
	/**
	 * app must be non-null: it is used here and later by installedMapType. The merchants are also
	 * handed to app.
	 */
	public static MerchantMapFragment newInstance(PersonList allMerchants, App app)
	{
		MerchantMapFragment f = new MerchantMapFragment();
		f.setAllMerchants(allMerchants);
		MerchantMapFragment.app = app;
		app.setAllMerchants(allMerchants);
		return f;
	}
	
	public void setAllMerchants(PersonList allMerchants)
	{
		// Writes the static field even though this is an instance method, so all instances share
		// the value.
		MerchantMapFragment.allMerchants = allMerchants;
	}
	
	private String installedMapType(){
 	   
	   // Google Maps wins. Only when it is absent is the manufacturer checked, and the exact,
	   // case-sensitive "Amazon" gives "amazon"; otherwise the result stays "osm".
	   boolean mapsInstalled = app.checkGoogleMapsInstalledInDevice();
	   String mapTypeInstalled = "osm";
	   if(mapsInstalled)
	        mapTypeInstalled = "google";
	   else{
	        try {
	   			if (android.os.Build.MANUFACTURER.equals("Amazon"))
	   				mapTypeInstalled = "amazon";
			} catch (Exception e) {
				e.printStackTrace();
			}
	   }
	   return mapTypeInstalled;
    }

}
