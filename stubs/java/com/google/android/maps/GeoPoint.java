/*
 * Stand-in for the Google Maps v1 add-on (com.google.android.maps), which is not served to this build. Only the
 * members the app uses (gaps/libs.md §2a): a position in microdegrees, which the stand-in does not draw.
 */
package com.google.android.maps;

public class GeoPoint {

    /**
     * Keeps neither coordinate, unlike the real class.
     */
    public GeoPoint(int latitudeE6, int longitudeE6) {
    }
}
