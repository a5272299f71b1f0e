/*
 * Holds one coupon's values as plain fields, each behind a getter and setter pair with no logic,
 * parsing or checks, so a value comes back exactly as last set and starts as null. Amounts, dates
 * and coordinates stay strings, and any conversion is left to callers. Four ImageFile slots sit
 * beside four Drawable slots with matching names, but the class does not tie them together. A
 * caller that fills one of a pair must fill the other itself.
 */
package com.android.cashww.icard.webservice;

import android.graphics.drawable.Drawable;

public class Coupon {
	private String id;
	private String title;
	private String coupontype;
	private String barcode;
	/**
	 * maxpercent is reached only through setPercentValue and getPercentvalue; no accessor carries
	 * its own name.
	 */
	private String maxpercent;
	private String expiration;
	private String cashvalue;
	private String amount;
	private String description;
	private String datecreated;
	private String gpsdealdescription;
	private String primarygpsdeal;
	private String latitude;
	private String longitude;

	private ImageFile couponfile;
	private ImageFile gpsfile;
	private ImageFile primarygpsfile;
	private ImageFile bloomfile;
	/**
	 * couponURL and merchantLogoURL are plain strings; nothing here fetches, resolves or validates
	 * them.
	 */
	private String couponURL;
	private String merchantLogoURL;
	private String merchantName;
	
	/**
	 * These Drawables are not derived from the ImageFile fields above, and each changes only
	 * through its own setter. The setter keeps the caller's object reference rather than a copy,
	 * so later changes to that Drawable show through the getter.
	 */
	private Drawable couponFileDrawable;
	private Drawable gpsFileDrawable;
	private Drawable primaryGpsFileDrawable;
	private Drawable bloomFileDrawable;
	
	
	public String getMerchantLogoURL() {
		return merchantLogoURL;
	}
	public void setMerchantLogoURL(String merchantLogoURL) {
		this.merchantLogoURL = merchantLogoURL;
	}
	
	
	public String getCouponURL() {
		return couponURL;
	}
	public void setCouponURL(String couponURL) {
		this.couponURL = couponURL;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	/**
	 * getCoupontype pairs with setCouponType below; the two differ in case, so each must be called
	 * as spelled.
	 */
	public String getCoupontype() {
		return coupontype;
	}
	public void setCouponType(String coupontype) {
		this.coupontype = coupontype;
	}
	public String getBarcode() {
		return barcode;
	}
	public void setBarcode(String barcode) {
		this.barcode = barcode;
	}
	/**
	 * Returns maxpercent, the value stored by setPercentValue, so the two method names and the
	 * field name differ but refer to one value.
	 */
	public String getPercentvalue() {
		return maxpercent;
	}
	public void setPercentValue(String percentvalue) {
		this.maxpercent = percentvalue;
	}
	public String getExpiration() {
		return expiration;
	}
	public void setExpiration(String expiration) {
		this.expiration = expiration;
	}
	public String getCashvalue() {
		return cashvalue;
	}
	public void setCashValue(String cashvalue) {
		this.cashvalue = cashvalue;
	}
	public String getAmount() {
		return amount;
	}
	public void setAmount(String amount) {
		this.amount = amount;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public String getDatecreated() {
		return datecreated;
	}
	public void setDateCreated(String datecreated) {
		this.datecreated = datecreated;
	}
	public String getGpsdealdescription() {
		return gpsdealdescription;
	}
	public void setGpsDealDescription(String gpsdealdescription) {
		this.gpsdealdescription = gpsdealdescription;
	}
	public String getPrimarygpsdeal() {
		return primarygpsdeal;
	}
	public void setPrimaryGpsDeal(String primarygpsdeal) {
		this.primarygpsdeal = primarygpsdeal;
	}
	/**
	 * Latitude and longitude are separate strings with no range or format check. Either may be set
	 * without the other, so a reader can see a half-filled pair.
	 */
	public String getLatitude() {
		return latitude;
	}
	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}
	public String getLongitude() {
		return longitude;
	}
	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}
	public ImageFile getCouponfile() {
		return couponfile;
	}
	public void setCouponFile(ImageFile couponfile) {
		this.couponfile = couponfile;
	}
	public ImageFile getGpsfile() {
		return gpsfile;
	}
	public void setGpsFile(ImageFile gpsfile) {
		this.gpsfile = gpsfile;
	}
	public ImageFile getPrimarygpsfile() {
		return primarygpsfile;
	}
	public void setPrimaryGpsFile(ImageFile primarygpsfile) {
		this.primarygpsfile = primarygpsfile;
	}
	public ImageFile getBloomfile() {
		return bloomfile;
	}
	public void setBloomFile(ImageFile bloomfile) {
		this.bloomfile = bloomfile;
	}
	public Drawable getCouponFileDrawable() {
		return couponFileDrawable;
	}
	public void setCouponFileDrawable(Drawable couponFileDrawable) {
		this.couponFileDrawable = couponFileDrawable;
	}
	public Drawable getGpsFileDrawable() {
		return gpsFileDrawable;
	}
	public void setGpsFileDrawable(Drawable gpsFileDrawable) {
		this.gpsFileDrawable = gpsFileDrawable;
	}
	public Drawable getPrimaryGpsFileDrawable() {
		return primaryGpsFileDrawable;
	}
	public void setPrimaryGpsFileDrawable(Drawable primaryGpsFileDrawable) {
		this.primaryGpsFileDrawable = primaryGpsFileDrawable;
	}
	public Drawable getBloomFileDrawable() {
		return bloomFileDrawable;
	}
	public void setBloomFileDrawable(Drawable bloomFileDrawable) {
		this.bloomFileDrawable = bloomFileDrawable;
	}
	public String getMerchantName() {
		return merchantName;
	}
	public void setMerchantName(String merchantName) {
		this.merchantName = merchantName;
	}
	
}
