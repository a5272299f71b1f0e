/*
 * Offers a static helper that sorts the screen into four size classes and an instance parser for
 * the service's date text.
 */
package com.android.cashww.icard.helpers;

import android.app.Activity;
import android.content.res.Configuration;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Screen and date helpers for the screens (not the web-service client, which is webservice.Utils).
 */
public class Utils {

	/**
	 * The service's date text: "yyyy-MM-dd HH:mm:ss", sometimes followed by "+zone".
	 */
	private static final String SERVICE_DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

	public Utils() {
	}

	/**
	 * Screen class: 1 small, 2 normal, 3 large (7-inch), 4 extra large (10-inch).
	 */
	public static int getScreenResolution(Activity activity) {
		// Masks screenLayout down to its size bits before matching.
		int size = activity.getResources().getConfiguration().screenLayout
				& Configuration.SCREENLAYOUT_SIZE_MASK;
		switch (size) {
		case Configuration.SCREENLAYOUT_SIZE_SMALL:
			return 1;
		case Configuration.SCREENLAYOUT_SIZE_LARGE:
			return 3;
		case Configuration.SCREENLAYOUT_SIZE_XLARGE:
			return 4;
		// Normal and undefined sizes both land here.
		default:
			return 2;
		}
	}

	/**
	 * Parses the service's date text; a zone after the seconds is ignored. Null when it does not
	 * parse.
	 */
	public Date getTime(String text) {
		if (text == null) {
			return null;
		}
		String value = text.trim();
		// Only a '+' after the first character counts as a zone; the text before it is trimmed
		// again.
		int zone = value.indexOf('+');
		if (zone > 0) {
			value = value.substring(0, zone).trim();
		}
		try {
			// A new formatter on each call, using the device's default zone and locale, so the
			// stripped time is read as local time.
			return new SimpleDateFormat(SERVICE_DATE_FORMAT).parse(value);
		} catch (ParseException ex) {
			return null;
		}
	}
}
