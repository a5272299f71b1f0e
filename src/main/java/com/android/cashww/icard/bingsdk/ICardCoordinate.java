/*
 * A plain holder of a latitude and longitude whose public fields callers read and write directly;
 * the empty constructor leaves both at 0.
 */
package com.android.cashww.icard.bingsdk;

import java.io.Serializable;

/**
 * A position on the map in degrees.
 */
public class ICardCoordinate implements Serializable {

	private static final long serialVersionUID = 1L;

	public double Latitude;
	public double Longitude;

	public ICardCoordinate() {
	}

	public ICardCoordinate(double latitude, double longitude) {
		Latitude = latitude;
		Longitude = longitude;
	}
}
