/*
 * Stand-in for Google Maps Android API v2 (not served to this build): a marker's image, kept as its resource id.
 */
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {

    final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }
}
