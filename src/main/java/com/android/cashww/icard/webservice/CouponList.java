/*
 * Wraps coupon rows under the JSON key items; setItems swaps the list object itself, not its
 * contents.
 */
package com.android.cashww.icard.webservice;

import java.util.ArrayList;

/**
 * The coupons of one merchant or of one transfer. The list starts empty (never null).
 */
public class CouponList {
	private ArrayList<CouponListItem> items = new ArrayList<CouponListItem>();

	public ArrayList<CouponListItem> getItems() {
		return items;
	}
	public void setItems(ArrayList<CouponListItem> items) {
		this.items = items;
	}
}
