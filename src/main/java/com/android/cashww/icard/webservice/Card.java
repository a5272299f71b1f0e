/*
 * Read-only model that only Gson fills, since there are no setters. Balance and digits stay as
 * text. The bitmap field is transient and of an android type, so Gson skips it both when writing
 * JSON and when reading it.
 */
package com.android.cashww.icard.webservice;

import android.graphics.Bitmap;

/**
 * A card in the member's wallet gallery, or the answer to linking a new one (creditCardId "-1"
 * and errorMessage on failure). The image is not part of the JSON and stays null until set.
 */
public class Card {
	private String creditCardId;
	private String errorMessage;
	private String type;
	private String cardBalance;
	private String path;
	private String templateUrl;
	private String last4digits;
	private transient Bitmap image;

	public String getCreditCardId() {
		return creditCardId;
	}
	public String getErrorMessage() {
		return errorMessage;
	}
	public String getType() {
		return type;
	}
	public String getCardBalance() {
		return cardBalance;
	}
	public String getPath() {
		return path;
	}
	public String getTemplateUrl() {
		return templateUrl;
	}
	public String getLast4digits() {
		return last4digits;
	}
	public Bitmap getImage() {
		return image;
	}
}
