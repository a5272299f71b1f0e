/*
 * Holds one card record's values as strings behind getters and setters, plus an int id fixed by
 * the constructor with no setter. The no-argument constructor leaves id at 0 and every other field
 * null. Nothing here validates, masks or derives values, so lastFourDigits is not taken from
 * creditCard or cardNumberDigest.
 */
package com.android.cashww.icard.webservice;

public class CreditCard {

    public CreditCard() {}
    /**
     * The only way to give id a value; once constructed, no method in this class changes it.
     */
    public CreditCard(int id) {
        this.id = id;
    }
    private int id;
    private String cardId;
    private String cardNumberDigest;
    private String ccv;
    private String type;
    private String creditCard;
    private String idUser;
    private String lastFourDigits;
    /**
     * isPrimary, autoFunding and isPreferred are strings rather than booleans, so callers compare
     * the stored text themselves.
     */
    private String isPrimary;
    private String autoFunding;
    private String isPreferred;
    private String issuer;
    private String zipcode;

    public int getId() {
        return id;
    }

    public String getCardId() {
        return cardId;
    }
    public void setCardId(String cardId) {
        this.cardId = cardId;
    }
    public String getCardNumberDigest() {
        return cardNumberDigest;
    }
    /**
     * The parameter named cardNumber is stored as given in cardNumberDigest; no digest is computed
     * here.
     */
    public void setCardNumberDigest(String cardNumber) {
        this.cardNumberDigest = cardNumber;
    }
    public String getCcv() {
        return ccv;
    }
    public void setCcv(String ccv) {
        this.ccv = ccv;
    }
    public String getType() {
        return type;
    }
    public void setType(String type) {
        this.type = type;
    }
    public String getCreditCard() {
        return creditCard;
    }
    public void setCreditCard(String creditCard) {
        this.creditCard = creditCard;
    }
    public String getIdUser() {
        return idUser;
    }
    public void setIdUser(String iduser) {
        this.idUser = iduser;
    }
    public String getLastFourDigits() {
        return lastFourDigits;
    }
    public void setLastFourDigits(String lastFourDigits) {
        this.lastFourDigits = lastFourDigits;
    }
    public String getIsPrimary() {
        return isPrimary;
    }
    public void setIsPrimary(String isPrimary) {
        this.isPrimary = isPrimary;
    }
    public String getAutoFunding() {
        return autoFunding;
    }
    public void setAutoFunding(String autoFunding) {
        this.autoFunding = autoFunding;
    }
    public String getIsPreferred() {
        return isPreferred;
    }
    public void setIsPreferred(String isPreferred) {
        this.isPreferred = isPreferred;
    }
    public String getIssuer() {
        return issuer;
    }
    public void setIssuer(String issuer) {
        this.issuer = issuer;
    }
    public String getZipcode() {
        return zipcode;
    }
    public void setZipcode(String zipcode) {
        this.zipcode = zipcode;
    }
}
