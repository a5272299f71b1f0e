/*
 * Stand-in for Google Maps Android API v2 (not served to this build): marker images.
 */
package com.google.android.gms.maps.model;

public final class BitmapDescriptorFactory {

    private BitmapDescriptorFactory() {
    }

    public static BitmapDescriptor fromResource(int resourceId) {
        // Ignores resourceId, which the real factory turns into that image.
        return new BitmapDescriptor();
    }
}
