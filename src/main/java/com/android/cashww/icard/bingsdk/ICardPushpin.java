/*
 * Bundles a coordinate, a title, a type and display options into one record with public fields,
 * which the map's layers hold.
 */
package com.android.cashww.icard.bingsdk;

import java.io.Serializable;

/**
 * A pushpin on the map: where it stands, its title and type (a place type, or "Merchant"), and how it looks.
 * Serializable, so a list of pushpins can be kept in a file.
 */
public class ICardPushpin implements Serializable {

	private static final long serialVersionUID = 1L;

	public ICardCoordinate Location;
	public String Title;
	public String Type;
	public PushpinOptions Options;

	public ICardPushpin(double latitude, double longitude, String title, String type, PushpinOptions options) {
		// Builds the coordinate from the two numbers first, then sets the title and type; the
		// other constructor leaves both null.
		this(new ICardCoordinate(latitude, longitude), options);
		Title = title;
		Type = type;
	}

	public ICardPushpin(ICardCoordinate location, PushpinOptions options) {
		Location = location;
		Options = options;
	}
}
