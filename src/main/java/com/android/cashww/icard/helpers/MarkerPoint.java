package com.android.cashww.icard.helpers;

/**
 * A marker the places screen once kept; only its type is named there.
 */
public class MarkerPoint {
}
