/*
 * Stand-in for the Google Maps v1 add-on (not served to this build): one marker of an ItemizedOverlay.
 */
package com.google.android.maps;

public class OverlayItem {

    private final String title;
    private final String snippet;

    public OverlayItem(GeoPoint point, String title, String snippet) {
        // The point is dropped, unlike the real item.
        this.title = title;
        this.snippet = snippet;
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }
}
