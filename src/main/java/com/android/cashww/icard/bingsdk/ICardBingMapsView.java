/*
 * Keeps a clamped zoom level and its own copy of the centre, and redraws after every change
 * through setCenterAndZoom, which loadMap, zoomIn and zoomOut all go through. Its LayerManager is
 * created with the view and handed out by getLayerManager, so layers added there are tied to this
 * view.
 */
package com.android.cashww.icard.bingsdk;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * The map view of the places screen. It keeps the map's centre, zoom level and layers of pushpins;
 * it fetches and draws no map tiles, so the key, culture and map style it is given go unused.
 */
public class ICardBingMapsView extends View {

	private static final int MIN_ZOOM = 1;
	private static final int MAX_ZOOM = 21;

	private final LayerManager layerManager = new LayerManager(this);
	private ICardCoordinate center = new ICardCoordinate();
	private int zoom = MIN_ZOOM;

	public ICardBingMapsView(Context context) {
		super(context);
	}

	public ICardBingMapsView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Opens the map on a centre and zoom level.
	 */
	public void loadMap(String key, ICardCoordinate center, int zoom, String culture) {
		setCenterAndZoom(center, zoom);
	}

	public void setCenterAndZoom(ICardCoordinate center, int zoom) {
		// Copies the coordinate, so later changes to the caller's object do not move the map.
		this.center = new ICardCoordinate(center.Latitude, center.Longitude);
		// Clamps to 1..21: zoom 25 becomes 21 and 0 becomes 1, so zoomIn at 21 and zoomOut at 1
		// change nothing.
		this.zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
		postInvalidate();
	}

	public ICardCoordinate getCenter() {
		// Returns a copy, so changing it does not move the map.
		return new ICardCoordinate(center.Latitude, center.Longitude);
	}

	public void zoomIn() {
		setCenterAndZoom(center, zoom + 1);
	}

	public void zoomOut() {
		setCenterAndZoom(center, zoom - 1);
	}

	/**
	 * The map type, e.g. "Microsoft.Maps.MapTypeId.aerial"; nothing is drawn, so it changes nothing.
	 */
	public void setMapStyle(String style) {
	}

	public LayerManager getLayerManager() {
		return layerManager;
	}
}
