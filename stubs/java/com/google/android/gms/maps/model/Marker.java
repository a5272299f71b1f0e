/*
 * Stand-in for Google Maps Android API v2 (not served to this build): a marker on the map.
 */
package com.google.android.gms.maps.model;

public final class Marker {

    private final String title;
    private final String snippet;

    /** Made by GoogleMap.addMarker. */
    public Marker(MarkerOptions options) {
        // Keeps only the title and snippet, unlike the real marker.
        this.title = options.title;
        this.snippet = options.snippet;
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }
}
