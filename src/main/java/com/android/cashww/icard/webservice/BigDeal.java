/*
 * Holds one deal record: its title, description, value and expiry, two coupon identifiers and a
 * barcode string, the merchant's name, address, coordinates and phone numbers, plus a state and a
 * user identifier. Every field is a String, and each getter and setter reads or writes its field
 * directly, with no checks or conversion. A field never set returns null.
 */
package com.android.cashww.icard.webservice;

public class BigDeal{

	
	/**
	 * Deal fields; expirationDate, percentValue and cashValue are text, so date and number parsing
	 * fall to callers.
	 */
	private String bigDealDescription;
	private String expirationDate;
	private String bigDealTitle;
	private String percentValue;
	private String cashValue;
	/**
	 * bigDealCouponId and couponId are separate fields; setting one leaves the other unchanged.
	 */
	private String bigDealCouponId;
	private String merchantEmail;
	private String couponId;
	/**
	 * The barcode content is held as a string.
	 */
	private String barcode;
	
	
	/**
	 * Merchant fields, including two independent GPS link fields; neither falls back to the other
	 * when unset.
	 */
	private String gpsURL;
	private String primaryGPSURL;
	private String merchantBusinessName;
	private String merchantAddress1;
	private String merchantAddress2;
	private String merchantCity;
	private String merchantPostalCode;
	private String merchantCountry;
	/**
	 * Coordinates are kept as text, so callers must parse them before any distance or map use, and
	 * handle null or malformed values.
	 */
	private String merchantLatitude;
	private String merchantLongitude;
	private String merchantPhoneNumber;
	private String merchantMobile;
	
	/**
	 * State and user identifier are stored with no check on their values.
	 */
	private String state;
	private String userId;
	
	
	/**
	 * Plain accessor pair; the value passed to the setter is stored and returned as given,
	 * including null.
	 */
	public String getState() {
		return state;
	}
	public void setState(String state) {
		this.state = state;
	}
	public String getBigDealDescription() {
		return bigDealDescription;
	}
	public void setBigDealDescription(String bigDealDescription) {
		this.bigDealDescription = bigDealDescription;
	}
	public String getExpirationDate() {
		return expirationDate;
	}
	public void setExpirationDate(String expirationDate) {
		this.expirationDate = expirationDate;
	}
	public String getBigDealTitle() {
		return bigDealTitle;
	}
	public void setBigDealTitle(String bigDealTitle) {
		this.bigDealTitle = bigDealTitle;
	}
	public String getPercentValue() {
		return percentValue;
	}
	public void setPercentValue(String percentValue) {
		this.percentValue = percentValue;
	}
	public String getCashValue() {
		return cashValue;
	}
	public void setCashValue(String cashValue) {
		this.cashValue = cashValue;
	}
	public String getBigDealCouponId() {
		return bigDealCouponId;
	}
	public void setBigDealCouponId(String bigDealCouponId) {
		this.bigDealCouponId = bigDealCouponId;
	}
	public String getMerchantEmail() {
		return merchantEmail;
	}
	public void setMerchantEmail(String merchantEmail) {
		this.merchantEmail = merchantEmail;
	}
	public String getCouponId() {
		return couponId;
	}
	public void setCouponId(String couponId) {
		this.couponId = couponId;
	}
	/**
	 * Returns the stored barcode text; nothing here checks that it can be encoded.
	 */
	public String getBarcode() {
		return barcode;
	}
	public void setBarcode(String barcode) {
		this.barcode = barcode;
	}
	public String getGpsURL() {
		return gpsURL;
	}
	public void setGpsURL(String gpsURL) {
		this.gpsURL = gpsURL;
	}
	public String getPrimaryGPSURL() {
		return primaryGPSURL;
	}
	public void setPrimaryGPSURL(String primaryGPSURL) {
		this.primaryGPSURL = primaryGPSURL;
	}

	public String getMerchantPhoneNumber() {
		return merchantPhoneNumber;
	}
	public void setMerchantPhoneNumber(String merchantPhoneNumber) {
		this.merchantPhoneNumber = merchantPhoneNumber;
	}
	public String getMerchantBusinessName() {
		return merchantBusinessName;
	}
	public void setMerchantBusinessName(String merchantBusinessName) {
		this.merchantBusinessName = merchantBusinessName;
	}
	public String getMerchantAddress1() {
		return merchantAddress1;
	}
	public void setMerchantAddress1(String merchantAddress1) {
		this.merchantAddress1 = merchantAddress1;
	}
	public String getMerchantAddress2() {
		return merchantAddress2;
	}
	public void setMerchantAddress2(String merchantAddress2) {
		this.merchantAddress2 = merchantAddress2;
	}
	public String getMerchantCity() {
		return merchantCity;
	}
	public void setMerchantCity(String merchantCity) {
		this.merchantCity = merchantCity;
	}
	public String getMerchantPostalCode() {
		return merchantPostalCode;
	}
	public void setMerchantPostalCode(String merchantPostalCode) {
		this.merchantPostalCode = merchantPostalCode;
	}
	public String getMerchantCountry() {
		return merchantCountry;
	}
	public void setMerchantCountry(String merchantCountry) {
		this.merchantCountry = merchantCountry;
	}
	public String getMerchantMobile() {
		return merchantMobile;
	}
	public void setMerchantMobile(String merchantMobile) {
		this.merchantMobile = merchantMobile;
	}
	/**
	 * Returns the latitude exactly as stored, still as text.
	 */
	public String getMerchantLatitude() {
		return merchantLatitude;
	}
	public void setMerchantLatitude(String merchantLatitude) {
		this.merchantLatitude = merchantLatitude;
	}
	public String getMerchantLongitude() {
		return merchantLongitude;
	}
	public void setMerchantLongitude(String merchantLongitude) {
		this.merchantLongitude = merchantLongitude;
	}
	public String getUserId() {
		return userId;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}
	
	
	
	
	
	
	
}
