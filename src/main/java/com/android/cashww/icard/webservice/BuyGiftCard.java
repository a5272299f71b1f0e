package com.android.cashww.icard.webservice;

/**
 * The service's answer to buying a gift card. No field of it is read; a non-null answer
 * means success.
 */
public class BuyGiftCard {
}
