package com.android.cashww.icard.webservice;

/**
 * An image file attached to a coupon. No field of it is read.
 */
public class ImageFile {
}
