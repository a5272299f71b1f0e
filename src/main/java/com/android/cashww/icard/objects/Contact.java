/*
 * Holds the name, phone and email of a coupon's recipient; the setters fill it, and only the email
 * can be read back through a getter.
 */
package com.android.cashww.icard.objects;

/**
 * A contact picked from the device's address book, to whom a coupon is transferred. It is sent
 * to the service as JSON, so the field names are its wire names.
 */
public class Contact {
	private String firstname;
	private String lastname;
	private String phone;
	private String email;

	public void setFirstname(String firstname) {
		this.firstname = firstname;
	}
	public void setLastname(String lastname) {
		this.lastname = lastname;
	}
	public void setPhone(String phone) {
		this.phone = phone;
	}
	public String getEmail() {
		return email;
	}
	public void setEmail(String email) {
		this.email = email;
	}
}
