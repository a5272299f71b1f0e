/*
 * Read-only merchant model filled by Gson. Coordinates stay as text and must be parsed before any
 * numeric use. logoDrawable is transient and android-typed, so Gson skips it both ways, and no
 * setter for it exists here.
 */
package com.android.cashww.icard.webservice;

import android.graphics.drawable.Drawable;

/**
 * A merchant as the service lists it (nearby, recent, last transaction). Latitude and longitude
 * are decimal text. The logo drawable is not part of the JSON; it stays null until someone sets it.
 */
public class Merchant {
	private String id;
	private String businessname;
	private String latitude;
	private String longitude;
	private String logoURL;
	private transient Drawable logoDrawable;

	public String getId() {
		return id;
	}
	public String getBusinessname() {
		return businessname;
	}
	public String getLatitude() {
		return latitude;
	}
	public String getLongitude() {
		return longitude;
	}
	public String getLogoURL() {
		return logoURL;
	}
	public Drawable getLogoDrawable() {
		return logoDrawable;
	}
}
