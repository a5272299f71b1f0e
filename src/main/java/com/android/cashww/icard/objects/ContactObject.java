/*
 * Carries one contact's id, names, phone and email as text, built either through the setters or
 * from a Parcel by CREATOR. writeToParcel and the private Parcel constructor share one format:
 * five strings, any of which may be null.
 */
package com.android.cashww.icard.objects;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A device contact as the contact lists show it and as it is synced to the service (as JSON, so
 * the field names are its wire names). id is the device's contact id. It travels between screens
 * as a Parcelable extra; the Parcel constructor reads the fields in the order writeToParcel
 * writes them.
 */
public class ContactObject implements Parcelable {
	private String id;
	private String firstName;
	private String lastName;
	private String phone;
	private String email;

	public ContactObject() {
	}

	/**
	 * Must read exactly the fields writeToParcel writes, in the same order; adding a field means
	 * changing both.
	 */
	private ContactObject(Parcel in) {
		id = in.readString();
		firstName = in.readString();
		lastName = in.readString();
		phone = in.readString();
		email = in.readString();
	}

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getFirstName() {
		return firstName;
	}
	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}
	public String getLastName() {
		return lastName;
	}
	public void setLastName(String lastName) {
		this.lastName = lastName;
	}
	public String getPhone() {
		return phone;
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

	public int describeContents() {
		// Zero, because only strings are written and no file descriptors.
		return 0;
	}

	public void writeToParcel(Parcel out, int flags) {
		out.writeString(id);
		out.writeString(firstName);
		out.writeString(lastName);
		out.writeString(phone);
		out.writeString(email);
	}

	/**
	 * The platform looks this field up by the name CREATOR when it rebuilds the object from a
	 * Parcel, so it must stay public, static and so named.
	 */
	public static final Parcelable.Creator<ContactObject> CREATOR = new Parcelable.Creator<ContactObject>() {
		public ContactObject createFromParcel(Parcel in) {
			return new ContactObject(in);
		}

		public ContactObject[] newArray(int size) {
			return new ContactObject[size];
		}
	};
}
