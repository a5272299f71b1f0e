/*
 * Holds one merchant record as a plain bean: three counts and a user id kept as strings, plus a
 * nested Merchant object. Each one is read and replaced through its own getter and setter, with no
 * checks or conversion.
 */
package com.android.cashww.icard.webservice;

public class MerchantDetails {
	/**
	 * Counts are stored as text, so callers must parse them before any arithmetic, and a count
	 * that was never set stays null.
	 */
	private String couponcount ;
	private String count;
	private String itemcount;
	private String userid;
	private Merchant merchantDetails;
	private String giftcardcount;

	public String getCouponcount() {
		return couponcount;
	}
	public void setCouponcount(String couponcount) {
		this.couponcount = couponcount;
	}
	public String getCount() {
		return count;
	}
	public void setCount(String count) {
		this.count = count;
	}
	public String getItemcount() {
		return itemcount;
	}
	public void setItemcount(String itemcount) {
		this.itemcount = itemcount;
	}
	public String getUserid() {
		return userid;
	}
	public void setUserid(String userid) {
		this.userid = userid;
	}
	public Merchant getMerchantDetails() {
		return merchantDetails;
	}
	public void setMerchantDetails(Merchant merchantDetails) {
		this.merchantDetails = merchantDetails;
	}
    public String getGiftcardcount() {
        return giftcardcount;
    }
    public void setGiftcardcount(String giftcardcount) {
        this.giftcardcount = giftcardcount;
    }
}
