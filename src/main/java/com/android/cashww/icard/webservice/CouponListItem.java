/*
 * Holds one list entry's values as a large flat set of fields behind getters and setters with no
 * logic. Nothing is parsed or checked: numbers, dates, colors and most flags stay strings. Every
 * field starts null, except the two booleans, which start false. Several pairs of methods reach
 * the same field, so either name reads or overwrites one shared value. Image data appears as path
 * strings, ImageFile objects and Drawables, which the class keeps independent, so callers must
 * keep them consistent. The merchantLogoUrl field is public and can be changed without its setter.
 */
package com.android.cashww.icard.webservice;

import android.graphics.drawable.Drawable;

public class CouponListItem {
	
	/**
	 * Both booleans are primitives, so they read false until set; their getters use the isIs
	 * prefix as written.
	 */
	private boolean isallowtransfer;
	private boolean istemplate;
	
	/**
	 * The reservation values are stored independently: the number of nights is not computed from
	 * the check-in and check-out strings, and nothing checks that they agree.
	 */
	private String singleprice;
	private String reservationcheckindatetime;
	private String reservationcheckoutdatetime;
	private String reservationnumberofnights;
	private String reservationtemplatename;
	
	private String idcardtype;
	/**
	 * percentvalue and maxPercent are separate fields with separate accessors, so setting one
	 * leaves the other unchanged.
	 */
	private String percentvalue;
	private String cashvalue;
	private String automaticupdate;
	private String showonlockscreen;
	private String cardnotes;
	private String termsofuse;
	private String transittype;
	private String transitclass;
	private String flightnumber;
	/**
	 * totaltickets and soldtickets are independent strings; nothing here derives a remaining count
	 * or compares the two.
	 */
	private String totaltickets;
	private String sectionrowseat;
	private String soldtickets;
	private String bookingfee;
	private String usd;
	private String location;
	private String timedate;
	private String departurecity;
	private String departurecode;
	private String arrivalcity;
	private String arrivalcode;
	private String gate;
	private String departuredate;
	private String departuretime;
	private String youtubeurl;
	/**
	 * validdatetime1 and validdatetime2 have no relation in this class; their order and format are
	 * not checked.
	 */
	private String validdatetime1;
	private String validdatetime2;
	private String passfilepath;
	private String pdffilepath;
	private String barcodetype;
	/**
	 * bgColor is kept as an unparsed string in whatever form the caller stores.
	 */
	private String bgColor;
	private String supplementaltext;
	private String termstext;
	private String cardtemplatename;

	private String stripimagepath;

	private String merchantId;
	private String maxPercent;
	
	private String logopath;
	private String offername;
	private String offertext;
	
	/**
	 * gpsImg has two setters, setGpsImg and setGPSImage, and two getters, getGpsImg and getGPSImg.
	 * A write through either setter is seen by both getters.
	 */
	private Drawable gpsImg;
	/**
	 * img has two setters, setImg and setImage, and one getter, getImg.
	 */
	private Drawable img;
	
	/**
	 * These hold path strings only; nothing loads them into the Drawable or ImageFile fields.
	 */
	private String imagepath1;
	private String imagepath2;
	private String imagepath3;

	private ImageFile couponfile;
	private ImageFile gpsfile;
	private ImageFile primarygpsfile;


	/**
	 * These Drawables are set apart from the ImageFile fields above and are not built from them.
	 */
	private Drawable couponFileDrawable;
	private Drawable gpsFileDrawable;
	private Drawable primaryGpsFileDrawable;
	
	/**
	 * templatename is separate from cardtemplatename and reservationtemplatename, and each has its
	 * own accessors.
	 */
	private String templatename;

	private String id;
	private String couponType;
	private String otherNumber1;
	private String message;
	private String barCode;
	private String title;
	private String expiration;
	/**
	 * cdaValue is a separate field from cashvalue; neither is derived from the other.
	 */
	private String cdaValue;
	private String businessName;
	private String couponUrl;

	private String gpsDetails;

	/**
	 * Unlike Coupon, this class keeps only a bloom URL and has no bloom ImageFile or Drawable.
	 */
	private String gpsdealUrl;
	private String bloomUrl;
	private String primaryGpsUrl;
	
	private String latitude;
	private String longitude;
	
	/**
	 * barCodeDrawable is not built from barCode; it holds whatever Drawable the caller sets.
	 */
	private Drawable barCodeDrawable;
	
	public String getSingleprice() {
		return singleprice;
	}
	public void setSingleprice(String singleprice) {
		this.singleprice = singleprice;
	}
	public String getReservationcheckindatetime() {
		return reservationcheckindatetime;
	}
	public void setReservationcheckindatetime(String reservationcheckindatetime) {
		this.reservationcheckindatetime = reservationcheckindatetime;
	}
	public String getReservationcheckoutdatetime() {
		return reservationcheckoutdatetime;
	}
	public void setReservationcheckoutdatetime(String reservationcheckoutdatetime) {
		this.reservationcheckoutdatetime = reservationcheckoutdatetime;
	}
	public String getReservationnumberofnights() {
		return reservationnumberofnights;
	}
	public void setReservationnumberofnights(String reservationnumberofnights) {
		this.reservationnumberofnights = reservationnumberofnights;
	}
	public String getReservationtemplatename() {
		return reservationtemplatename;
	}
	public void setReservationtemplatename(String reservationtemplatename) {
		this.reservationtemplatename = reservationtemplatename;
	}
	
	/**
	 * These accessors keep the field name in lower case after get or set, so callers must use
	 * those exact spellings.
	 */
	public String getidcardtype() {
		return idcardtype;
	}
	public void setidcardtype(String idcardtype) {
		this.idcardtype = idcardtype;
	}
	public String getautomaticupdate() {
		return automaticupdate;
	}
	public void setautomaticupdate(String automaticupdate) {
		this.automaticupdate = automaticupdate;
	}
	public String getshowonlockscreen() {
		return showonlockscreen;
	}
	public void setshowonlockscreen(String showonlockscreen) {
		this.showonlockscreen = showonlockscreen;
	}
	public String getcardnotes() {
		return cardnotes;
	}
	public void setcardnotes(String cardnotes) {
		this.cardnotes = cardnotes;
	}
	public String gettermsofuse() {
		return termsofuse;
	}
	public void settermsofuse(String termsofuse) {
		this.termsofuse = termsofuse;
	}
	public String getflightnumber() {
		return flightnumber;
	}
	public void setflightnumber(String flightnumber) {
		this.flightnumber = flightnumber;
	}
	public String gettransittype() {
		return transittype;
	}
	public void settransittype(String transittype) {
		this.transittype = transittype;
	}
	public String gettransitclass() {
		return transitclass;
	}
	public void settransitclass(String transitclass) {
		this.transitclass = transitclass;
	}
	public String getdeparturecity() {
		return departurecity;
	}
	public void setdeparturecity(String departurecity) {
		this.departurecity = departurecity;
	}
	public String getdeparturecode() {
		return departurecode;
	}
	public void setdeparturecode(String departurecode) {
		this.departurecode = departurecode;
	}
	public String getarrivalcity() {
		return arrivalcity;
	}
	public void setarrivalcity(String arrivalcity) {
		this.arrivalcity = arrivalcity;
	}
	public String getarrivalcode() {
		return arrivalcode;
	}
	public void setarrivalcode(String arrivalcode) {
		this.arrivalcode = arrivalcode;
	}
	public String getCardtemplatename() {
		return cardtemplatename;
	}
	public void setCardtemplatename(String cardtemplatename) {
		this.cardtemplatename = cardtemplatename;
	}
	public String getgate() {
		return gate;
	}
	public void setgate(String gate) {
		this.gate = gate;
	}
	public String getdeparturedate() {
		return departuredate;
	}
	public void setdeparturedate(String departuredate) {
		this.departuredate = departuredate;
	}
	public String getdeparturetime() {
		return departuretime;
	}
	public void setdeparturetime(String departuretime) {
		this.departuretime = departuretime;
	}
	public String getTotaltickets() {
		return totaltickets;
	}
	public void setTotaltickets(String totaltickets) {
		this.totaltickets = totaltickets;
	}
	public String getSectionrowseat() {
		return sectionrowseat;
	}
	public void setSectionrowseat(String sectionrowseat) {
		this.sectionrowseat = sectionrowseat;
	}
	public String getSoldtickets() {
		return soldtickets;
	}
	public void setSoldtickets(String soldtickets) {
		this.soldtickets = soldtickets;
	}
	public String getBookingfee() {
		return bookingfee;
	}
	public void setBookingfee(String bookingfee) {
		this.bookingfee = bookingfee;
	}
	public String getUsd() {
		return usd;
	}
	public void setUsd(String usd) {
		this.usd = usd;
	}
	public String getLocation() {
		return location;
	}
	public void setLocation(String location) {
		this.location = location;
	}
	public String getTimedate() {
		return timedate;
	}
	public void setTimedate(String timedate) {
		this.timedate = timedate;
	}
	
	public String getyoutubeurl() {
		return youtubeurl;
	}
	public void setyoutubeurl(String youtubeurl) {
		this.youtubeurl = youtubeurl;
	}
	public String getvaliddatetime1() {
		return validdatetime1;
	}
	public void setvaliddatetime1(String validdatetime1) {
		this.validdatetime1 = validdatetime1;
	}
	public String getvaliddatetime2() {
		return validdatetime2;
	}
	public void setvaliddatetime2(String validdatetime2) {
		this.validdatetime2 = validdatetime2;
	}
	public String getpassfilepath() {
		return passfilepath;
	}
	public void setpassfilepath(String passfilepath) {
		this.passfilepath = passfilepath;
	}
	public String getpdffilepath() {
		return pdffilepath;
	}
	public void setpdffilepath(String pdffilepath) {
		this.pdffilepath = pdffilepath;
	}
	public String getBarcodeType() {
		return barcodetype;
	}
	public void setBarcodeType(String barcodeType) {
		this.barcodetype = barcodeType;
	}
	public String getBgColor() {
		return bgColor;
	}
	public void setBgColor(String bgColor) {
		this.bgColor = bgColor;
	}
	public String getSupplementaltext() {
		return supplementaltext;
	}
	public void setSupplementaltext(String supplementaltext) {
		this.supplementaltext = supplementaltext;
	}
	public String getTermstext() {
		return termstext;
	}
	public void setTermstext(String termstext) {
		this.termstext = termstext;
	}
	
	/**
	 * Returns the primitive flag, which is false until setIsallowtransfer is called.
	 */
	public boolean isIsallowtransfer() {
		return isallowtransfer;
	}
	public void setIsallowtransfer(boolean isallowtransfer) {
		this.isallowtransfer = isallowtransfer;
	}
	public boolean isIstemplate() {
		return istemplate;
	}
	public void setIstemplate(boolean istemplate) {
		this.istemplate = istemplate;
	}
	
	
	/**
	 * getTemplatename and setTemplatename are split by the merchantId accessors but still reach
	 * the one templatename field.
	 */
	public String getTemplatename() {
		return templatename;
	}
	public String getMerchantId() {
		return merchantId;
	}
	public void setMerchantId(String merchantId) {
		this.merchantId = merchantId;
	}
	public void setTemplatename(String templatename) {
		this.templatename = templatename;
	}
	
	public String getLogopath() {
		return logopath;
	}
	public void setLogopath(String logopath) {
		this.logopath = logopath;
	}
	public String getOffername() {
		return offername;
	}
	public void setOffername(String offername) {
		this.offername = offername;
	}
	public String getOffertext() {
		return offertext;
	}
	public void setOffertext(String offertext) {
		this.offertext = offertext;
	}
	
	/**
	 * Returns the same gpsImg field as getGPSImg below.
	 */
	public Drawable getGpsImg() {
		return gpsImg;
	}
	public void setGpsImg(Drawable gpsImg) {
		this.gpsImg = gpsImg;
	}

	public void setImg(Drawable img) {
		this.img = img;
	}
	public String getImagepath1() {
		return imagepath1;
	}
	public void setImagepath1(String imagepath1) {
		this.imagepath1 = imagepath1;
	}
	public String getImagepath2() {
		return imagepath2;
	}
	public void setImagepath2(String imagepath2) {
		this.imagepath2 = imagepath2;
	}
	public String getImagepath3() {
		return imagepath3;
	}
	public void setImagepath3(String imagepath3) {
		this.imagepath3 = imagepath3;
	}

	public ImageFile getCouponfile() {
		return couponfile;
	}
	public void setCouponfile(ImageFile couponfile) {
			this.couponfile = couponfile;
	}
	public ImageFile getGpsfile() {
		return gpsfile;
	}
	public void setGpsfile(ImageFile gpsfile) {
		this.gpsfile = gpsfile;
	}
	public ImageFile getPrimarygpsfile() {
		return primarygpsfile;
	}
	public void setPrimarygpsfile(ImageFile primarygpsfile) {
		this.primarygpsfile = primarygpsfile;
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
	/**
	 * Writes the same gpsImg field as setGpsImg, so the two setters are interchangeable.
	 */
	public void setGPSImage(Drawable img)
	{
		gpsImg = img;
	}
	public Drawable getGPSImg()
	{
		return gpsImg;
	}
	
	/**
	 * Writes the same img field as setImg.
	 */
	public void setImage(Drawable img)
	{
		this.img = img;
	}
	public Drawable getImg()
	{
		return img;
	}
	
	public String getId() {
		return id;
	}
	/**
	 * Public field declared among the methods. It can be read or written directly as well as
	 * through getMerchantLogoUrl and setMerchantLogoUrl, and both routes see the same value.
	 */
	public String merchantLogoUrl;

	public void setId(String id) {
		this.id = id;
	}

	public String getCouponType() {
		return couponType;
	}

	public void setCouponType(String couponType) {
		this.couponType = couponType;
	}

	public String getCdaValue() {
		return cdaValue;
	}

	public void setCdaValue(String cdaValue) {
		this.cdaValue = cdaValue;
	}

	/**
	 * maxPercent is independent of the percentvalue field returned by getPercentvalue.
	 */
	public String getMaxPercent() {
		return maxPercent;
	}

	public void setMaxPercent(String maxPercent) {
		this.maxPercent = maxPercent;
	}

	

	public String getOtherNumber1() {
		return otherNumber1;
	}

	public void setOtherNumber1(String otherNumber1) {
		this.otherNumber1 = otherNumber1;
	}

	public String getBusinessName() {
		return businessName;
	}

	public void setBusinessName(String businessName) {
		this.businessName = businessName;
	}

	public String getBarCode() {
		return barCode;
	}

	public void setBarCode(String barCode) {
		this.barCode = barCode;
	}

	public String getExpiration() {
		return expiration;
	}

	public void setExpiration(String expiration) {
		this.expiration = expiration;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * Latitude and longitude are unchecked strings, and either may be set without the other.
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

	public String getGpsDetails() {
		return gpsDetails;
	}

	public void setGpsDetails(String gpsDetails) {
		this.gpsDetails = gpsDetails;
	}

	public String getCouponUrl() {
		return couponUrl;
	}

	public void setCouponUrl(String couponUrl) {
		this.couponUrl = couponUrl;
	}

	public String getStripimagepath() {
		return stripimagepath;
	}

	public void setStripimagepath(String stripimagepath) {
		this.stripimagepath = stripimagepath;
	}

	public String getGpsdealUrl() {
		return gpsdealUrl;
	}

	public void setGpsdealUrl(String gpsdealUrl) {
		this.gpsdealUrl = gpsdealUrl;
	}

	public String getBloomUrl() {
		return bloomUrl;
	}

	public void setBloomUrl(String bloomUrl) {
		this.bloomUrl = bloomUrl;
	}

	public String getPrimaryGpsUrl() {
		return primaryGpsUrl;
	}

	public void setPrimaryGpsUrl(String primaryGpsUrl) {
		this.primaryGpsUrl = primaryGpsUrl;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getCashvalue() {
		return cashvalue;
	}

	public void setCashvalue(String cashvalue) {
		this.cashvalue = cashvalue;
	}

	/**
	 * Here getPercentvalue returns the percentvalue field, whereas Coupon's method of the same
	 * name returns maxpercent; in this class maxPercent is read only through getMaxPercent.
	 */
	public String getPercentvalue() {
		return percentvalue;
	}

	public void setPercentvalue(String percentvalue) {
		this.percentvalue = percentvalue;
	}
	public Drawable getBarCodeDrawable() {
		return barCodeDrawable;
	}

	public void setBarCodeDrawable(Drawable barCodeDrawable) {
		this.barCodeDrawable = barCodeDrawable;
	}
	public String getMerchantLogoUrl() {
		return merchantLogoUrl;
	}
	public void setMerchantLogoUrl(String merchantLogoUrl) {
		this.merchantLogoUrl = merchantLogoUrl;
	}
	
}
