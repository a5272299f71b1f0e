/*
 * Stand-in for Google Maps Android API v2 (not served to this build): a marker's image, which the stand-in does
 * not draw.
 */
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {

    /**
     * Wraps nothing, unlike the real descriptor.
     */
    BitmapDescriptor() {
    }
}
