/*
 * Stand-in for the commercial barcode library com.onbarcode.barcode.android, which is not served. This
 * project's own code, holding only the members the app calls (views/AndroidBarcodeView); the drawing is
 * done with zxing.
 */
package com.onbarcode.barcode.android;

/** A colour handed to the barcode setters. */
public class AndroidColor {

    public static final AndroidColor black = new AndroidColor(0xFF000000);
    public static final AndroidColor white = new AndroidColor(0xFFFFFFFF);

    final int argb;

    private AndroidColor(int argb) {
        this.argb = argb;
    }
}
