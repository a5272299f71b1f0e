/*
 * Stand-in for Google Maps Android API v2 (not served to this build): what a marker is made from. The stand-in
 * draws nothing, so it keeps only the title and snippet that the app reads back from the marker.
 */
package com.google.android.gms.maps.model;

public final class MarkerOptions {

    String title;
    String snippet;

    public MarkerOptions() {
    }

    public MarkerOptions position(LatLng position) {
        // The position is dropped; the real options keep it.
        return this;
    }

    public MarkerOptions title(String title) {
        this.title = title;
        return this;
    }

    public MarkerOptions snippet(String snippet) {
        this.snippet = snippet;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        // The icon is dropped too.
        return this;
    }
}
