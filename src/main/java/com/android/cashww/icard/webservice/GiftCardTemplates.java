/*
 * Pairs a merchant user id string with a list of GiftCardTemplateItem objects. The list reference
 * is stored and returned as given and is null until set.
 */
package com.android.cashww.icard.webservice;

import java.util.List;

public class GiftCardTemplates {

	private String merchantUserId;
	private List<GiftCardTemplateItem> templateItem; 
	public String getMerchantUserId() {
		return merchantUserId;
	}
	public void setMerchantUserId(String merchantUserId) {
		this.merchantUserId = merchantUserId;
	}
	public List<GiftCardTemplateItem> getTemplateItem() {
		return templateItem;
	}
	public void setTemplateItem(List<GiftCardTemplateItem> templateItem) {
		this.templateItem = templateItem;
	}
	
}
