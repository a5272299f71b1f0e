/*
 * Stand-in for the Google Maps v1 add-on (not served to this build). The app names it only as the map an
 * overlay draws on; the stand-in draws nothing.
 */
package com.google.android.maps;

/**
 * Not a View, unlike the real one.
 */
public class MapView {
}
