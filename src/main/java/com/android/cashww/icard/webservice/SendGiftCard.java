package com.android.cashww.icard.webservice;

/**
 * The service's answer to sending a gift card. No field of it is read; a non-null answer
 * means success.
 */
public class SendGiftCard {
}
