/*
 * Template row filled by Gson, plus one value the screen sets itself. Limits are primitive
 * doubles, so missing ones read as 0.0.
 */
package com.android.cashww.icard.webservice;

/**
 * One gift card template of a merchant. multiValued is the text "true" for a card with a fixed
 * amount; otherwise the buyer picks a value between minValue and maxValue. selectedValue is the
 * screen's own choice, 0 until set.
 */
public class GiftCardTemplateItem {
	private String id;
	private String templateId;
	private String templateName;
	private String multiValued;
	private String amount;
	private double minValue;
	private double maxValue;
	/**
	 * Gson builds items through the default constructor, so this initializer runs and JSON without
	 * the key leaves 0, never null.
	 */
	private Double selectedValue = Double.valueOf(0);

	public String getId() {
		return id;
	}
	public String getTemplateId() {
		return templateId;
	}
	public String getTemplateName() {
		return templateName;
	}
	/**
	 * Returns the raw text, not a boolean; compare it with "true" rather than testing it as a
	 * flag.
	 */
	public String isMultiValued() {
		return multiValued;
	}
	public String getAmount() {
		return amount;
	}
	public double getMinValue() {
		return minValue;
	}
	public double getMaxValue() {
		return maxValue;
	}
	public Double getSelectedValue() {
		return selectedValue;
	}
	public void setSelectedValue(Double selectedValue) {
		this.selectedValue = selectedValue;
	}
}
