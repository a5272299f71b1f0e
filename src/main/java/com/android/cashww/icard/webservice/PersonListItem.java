/*
 * Read-only row filled by Gson. One type serves merchants, members and places, so the fields that
 * don't apply to a given row stay null. Coordinates and flags are text and must be parsed or
 * compared as strings.
 */
package com.android.cashww.icard.webservice;

/**
 * One row of a PersonList: a merchant, a member or a Google place (reference is set only for
 * places). Flags are the texts "true"/"false"; result is "SUCCESS" when a display id lookup found
 * the merchant.
 */
public class PersonListItem {
	/**
	 * A primitive int, unlike the text ids of the other models; a row whose JSON has no id reads
	 * as 0.
	 */
	private int id;
	private String displayId;
	private String firstName;
	private String lastName;
	private String businessName;
	private String address1;
	private String address2;
	private String latitude;
	private String longitude;
	private String saynameId;
	private String result;
	private String reference;
	private String promotedMerchant;
	private String atmMerchant;

	public int getId() {
		return id;
	}
	public String getDisplayId() {
		return displayId;
	}
	public String getFirstName() {
		return firstName;
	}
	public String getLastName() {
		return lastName;
	}
	public String getBusinessName() {
		return businessName;
	}
	public String getAddress1() {
		return address1;
	}
	public String getAddress2() {
		return address2;
	}
	public String getLatitude() {
		return latitude;
	}
	public String getLongitude() {
		return longitude;
	}
	public String getSaynameId() {
		return saynameId;
	}
	public String getResult() {
		return result;
	}
	public String getReference() {
		return reference;
	}
	/**
	 * The getter name starts with a lower-case p after get, so it must be called by this exact
	 * spelling.
	 */
	public String getpromotedMerchant() {
		return promotedMerchant;
	}
	public String getAtmMerchant() {
		return atmMerchant;
	}
}
