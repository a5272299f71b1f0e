/*
 * Read-only gift card model: with no setters, only Gson fills its fields, whether from the
 * service's answer or from the JSON an Intent extra carries. amount is a primitive double, so a
 * missing key reads as 0.0. Every other scalar stays text and is null when missing. The multivalue
 * flag is a real boolean, unlike the text flags of the other models.
 */
package com.android.cashww.icard.webservice;

import java.util.List;

/**
 * A gift card the member owns or has received. It travels as Gson JSON in an Intent extra, so
 * the field names are its wire names. bgcolour is "rgb(r, g, b)" text and barcodetype one of
 * "QR Code", "PDF417 Code", "Aztec Code".
 */
public class GiftCard {
	private String transactionstringId;
	private String description;
	private String path;
	private double amount;
	private boolean multivaluegiftcard;
	/**
	 * Value choices of a multivalue card; null when the JSON has no such key, so test
	 * isMultivaluegiftcard or null before iterating.
	 */
	private List<MultipleValueGiftcard> multiplegiftCardList;
	private String bgimgfilepath;
	private String bgcolour;
	private String barcodetype;
	/**
	 * Kept as text rather than a boolean, so it holds whatever value the JSON carried.
	 */
	private String isTransferred;
	private String userFirstName;
	private String userLastName;
	private String recipientName;
	private String merchantName;
	private String expirationDate;
	private String merchantId;
	private String templateId;

	public String getTransactionstringId() {
		return transactionstringId;
	}
	public String getDescription() {
		return description;
	}
	public String getPath() {
		return path;
	}
	public double getAmount() {
		return amount;
	}
	public boolean isMultivaluegiftcard() {
		return multivaluegiftcard;
	}
	public List<MultipleValueGiftcard> getMultiplegiftCardList() {
		return multiplegiftCardList;
	}
	public String getBgimgfilepath() {
		return bgimgfilepath;
	}
	public String getBgcolour() {
		return bgcolour;
	}
	public String getBarcodetype() {
		return barcodetype;
	}
	public String getIsTransferred() {
		return isTransferred;
	}
	public String getUserFirstName() {
		return userFirstName;
	}
	public String getUserLastName() {
		return userLastName;
	}
	public String getRecipientName() {
		return recipientName;
	}
	public String getMerchantName() {
		return merchantName;
	}
	public String getExpirationDate() {
		return expirationDate;
	}
	public String getMerchantId() {
		return merchantId;
	}
	public String getTemplateId() {
		return templateId;
	}
}
