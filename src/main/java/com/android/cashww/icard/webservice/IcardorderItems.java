/*
 * A plain holder for one order item: its id, user id, price, description, name, category name and
 * category image, all kept as strings with getter and setter pairs and no checks.
 */
package com.android.cashww.icard.webservice;

public class IcardorderItems {
	
	private String id;
	private String iduser;
	private String item__price;
	/**
	 * The price is a String, so nothing here parses, rounds or validates it.
	 */
	private String item__description;
	private String item__name;
	private String category__name;
	private String category_image;
	
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getIduser() {
		return iduser;
	}
	public void setIduser(String iduser) {
		this.iduser = iduser;
	}
	public String getItem__price() {
		return item__price;
	}
	public void setItem__price(String item__price) {
		this.item__price = item__price;
	}
	public String getItem__description() {
		return item__description;
	}
	public void setItem__description(String item__description) {
		this.item__description = item__description;
	}
	public String getItem__name() {
		return item__name;
	}
	public void setItem__name(String item__name) {
		this.item__name = item__name;
	}
	public String getCategory__name() {
		return category__name;
	}
	public void setCategory__name(String category__name) {
		this.category__name = category__name;
	}
	public String getCategory_image() {
		return category_image;
	}
	public void setCategory_image(String category_image) {
		this.category_image = category_image;
	}

}
