/*
 * Read-only purchase answer filled by Gson; all three values are text and null when the answer
 * omits them.
 */
package com.android.cashww.icard.webservice;

/**
 * The answer to a pass, ticket or reservation purchase. description contains "Success" when it
 * went through; path and passid locate the pass file.
 */
public class PurchaiseCoupouns {
	private String description;
	private String path;
	private String passid;

	public String getDescription() {
		return description;
	}
	public String getPath() {
		return path;
	}
	public String getPassid() {
		return passid;
	}
}
