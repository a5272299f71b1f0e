/*
 * Holds one pass's fields as static strings with static getters and setters, so the whole process
 * has a single copy rather than one per object. BoardingpassDetailsPage fills it through the
 * setters while parsing XML and reads it through the getters to fill its views, so a parse must
 * come before any read. Each setter overwrites only its own field. A parse that lacks a tag leaves
 * that field as an earlier parse set it, or null before any parse. Every value is the raw text
 * from the XML, colors, dates and times included.
 */
package com.android.cashww.icard.webservice;

public class Boardingpasspojo {
	
	//CARD
		
		public static String cardtype;
		public static String idcardtype;
		/**
		 * Expected in the form "(r, g, b)"; the details page falls back to "(255, 250, 250)" when
		 * it is empty, but calls length on it, so it must not be null.
		 */
		public static String bgcolor;
		public static String automaticupdate;
		public static String showonlockscreen;
		public static String cardnotes;
		public static String termsofuse;

		//TICKET
		public static String flightnumber;
		public static String transittype;
		public static String transitclass;
		public static String departurecity;
		public static String departurecode;
		public static String arrivalcity;
		public static String arrivalcode;
		/**
		 * The page's parser sets templatename, not this field, so it changes only through
		 * setCardtemplatename.
		 */
		public static String cardtemplatename;
		public static String templatename;
		public static String gate;
		public static String departuredate;
		public static String departuretime;
		
		//Merchant
		public static String businessname;
		
		//barcode
		public static String barcodetype;
		/**
		 * Text drawn into the barcode and shown as its caption; an empty value makes the page show
		 * a placeholder image instead.
		 */
		public static String serialno;
		
		/**
		 * The page compares this, ignoring case, with "QR Code", "PDF417 Code" and "Aztec Code" to
		 * choose the writer.
		 */
		public static String getBarcodetype() {
			return barcodetype;
		}

		public static void setBarcodetype(String barcodetype) {
			Boardingpasspojo.barcodetype = barcodetype;
		}

		public static String getSerialno() {
			return serialno;
		}

		public static void setSerialno(String serialno) {
			Boardingpasspojo.serialno = serialno;
		}

		public static String getBusinessname() {
			return businessname;
		}

		public static void setBusinessname(String businessname) {
			Boardingpasspojo.businessname = businessname;
		}

		public static String getGate() {
			return gate;
		}

		public static void setGate(String gate) {
			Boardingpasspojo.gate = gate;
		}

		public static String getTemplatename() {
			return templatename;
		}

		public static void setTemplatename(String templatename) {
			Boardingpasspojo.templatename = templatename;
		}
		
		public static String getBgcolor() {
			return bgcolor;
		}

		public static void setBgcolor(String bgcolor) {
			Boardingpasspojo.bgcolor = bgcolor;
		}

		/**
		 * The page compares this with "Boarding Passes" before it shows any boarding view, so it
		 * must be non-null by then.
		 */
		public static String getCardtype() {
			return cardtype;
		}

		/**
		 * Being static, a new value changes what any later render reads, whichever instance set
		 * it.
		 */
		public static void setCardtype(String cardtype) {
			Boardingpasspojo.cardtype = cardtype;
		}

		public static String getIdcardtype() {
			return idcardtype;
		}

		public static void setIdcardtype(String idcardtype) {
			Boardingpasspojo.idcardtype = idcardtype;
		}

		public static String getAutomaticupdate() {
			return automaticupdate;
		}

		public static void setAutomaticupdate(String automaticupdate) {
			Boardingpasspojo.automaticupdate = automaticupdate;
		}

		public static String getShowonlockscreen() {
			return showonlockscreen;
		}

		public static void setShowonlockscreen(String showonlockscreen) {
			Boardingpasspojo.showonlockscreen = showonlockscreen;
		}

		public static String getCardnotes() {
			return cardnotes;
		}

		public static void setCardnotes(String cardnotes) {
			Boardingpasspojo.cardnotes = cardnotes;
		}
		public static String getTermsofuse() {
			return termsofuse;
		}

		public static void setTermsofuse(String termsofuse) {
			Boardingpasspojo.termsofuse = termsofuse;
		}

		public static String getFlightnumber() {
			return flightnumber;
		}

		public static void setFlightnumber(String flightnumber) {
			Boardingpasspojo.flightnumber = flightnumber;
		}

		public static String getTransittype() {
			return transittype;
		}

		public static void setTransittype(String transittype) {
			Boardingpasspojo.transittype = transittype;
		}

		public static String getTransitclass() {
			return transitclass;
		}

		public static void setTransitclass(String transitclass) {
			Boardingpasspojo.transitclass = transitclass;
		}

		public static String getDeparturecity() {
			return departurecity;
		}

		public static void setDeparturecity(String departurecity) {
			Boardingpasspojo.departurecity = departurecity;
		}

		public static String getDeparturecode() {
			return departurecode;
		}

		public static void setDeparturecode(String departurecode) {
			Boardingpasspojo.departurecode = departurecode;
		}

		public static String getArrivalcity() {
			return arrivalcity;
		}

		public static void setArrivalcity(String arrivalcity) {
			Boardingpasspojo.arrivalcity = arrivalcity;
		}

		public static String getArrivalcode() {
			return arrivalcode;
		}

		public static void setArrivalcode(String arrivalcode) {
			Boardingpasspojo.arrivalcode = arrivalcode;
		}

		public static String getCardtemplatename() {
			return cardtemplatename;
		}

		public static void setCardtemplatename(String cardtemplatename) {
			Boardingpasspojo.cardtemplatename = cardtemplatename;
		}

		public static String getDeparturedate() {
			return departuredate;
		}

		public static void setDeparturedate(String departuredate) {
			Boardingpasspojo.departuredate = departuredate;
		}

		public static String getDeparturetime() {
			return departuretime;
		}

		public static void setDeparturetime(String departuretime) {
			Boardingpasspojo.departuretime = departuretime;
		}

}
