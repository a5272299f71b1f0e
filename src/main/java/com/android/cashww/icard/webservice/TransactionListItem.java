/*
 * Models one transaction and lets it travel between Android components as a Parcelable.
 * writeToParcel writes 34 string fields in a fixed order, and the private Parcel constructor,
 * reached through CREATOR, reads them back in that same order, so the two lists must change
 * together. getApproved and getTimedOut derive flag strings from transactionStatus, and
 * getNote/setNote share the notes field with getNotes/setNotes. Apart from the id set by the id
 * constructor and the default for baseCurrency, every field starts null.
 */
package com.android.cashww.icard.webservice;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class TransactionListItem implements Parcelable {

    private String accountBalance;
    /**
     * Defaults to "$" only for items built with the id constructor; the Parcel constructor
     * replaces it with whatever string was written, which can be null.
     */
    private String baseCurrency = "$";
    private String cashierId;
    private String fromDisplayName;
    private String fromUserId;
    private String id;
    /**
     * Kept as a string, like the other flags here, so callers compare text rather than a boolean.
     */
    private String isOut;
    private String latitude;
    private String longitude;
    private String notes;
    private String photoUrlToShow;
    private String photoUrlTransactionImageFile;
    private String photoUrlTransactionSignFile;
    private String taxValue;
    private String tipPercent;
    private String tipValue;
    private String hasTipNotification;
    private String isSayNameActive;
    private String toDisplayName;
    private String toUserId;
    private String transactionCurrency;
    private String transactionDateCreated;
    private String transactionDate;
    private String transactionFinishDate;
    private String transactionStatus;
    private String transactionStringId;
    private String transactionType;
    private String transactionValue;
    private String uId;
    private String merchantId;
    private String status;
    private String tokenRequired;
    private String insertStatus;
    /**
     * This is the only non-string field. It is neither written to nor read from a Parcel, so an
     * item recreated through CREATOR has files set to null.
     */
    private List<String> files;

    /**
     * Written and read last in the Parcel order, after insertStatus.
     */
    private String actualpaymentmode;


    public String getActualpaymentmode() {
        return actualpaymentmode;
    }

    public void setActualpaymentmode(String actualpaymentmode) {
        this.actualpaymentmode = actualpaymentmode;
    }

    /**
     * The address of the transaction's photo, which the History tab opens in Photos.
     */
    public String getPhotoUrlToShow() {
        return photoUrlToShow;
    }


    /**
     * Fills fields in exactly the order writeToParcel wrote them. Parcel strings carry no names,
     * so reading one out of place shifts every later value into the wrong field. The order differs
     * from the field declarations: merchantId follows isSayNameActive, and tokenRequired sits
     * between toDisplayName and toUserId. A null written by writeString comes back as null.
     */
    private TransactionListItem(Parcel in) {
        // Setters are used for most fields; they only assign, so no extra logic runs while
        // unparcelling.
        setAccountBalance(in.readString());
        setBaseCurrency(in.readString());
        setCashierId(in.readString());
        setFromDisplayName(in.readString());
        setFromUserId(in.readString());
        setId(in.readString());
        setIsOut(in.readString());
        setLatitude(in.readString());
        setLongitude(in.readString());
        setNotes(in.readString());
        // The three photo fields are assigned directly because none of them has a setter; only
        // photoUrlToShow has a getter.
        photoUrlToShow = in.readString();
        photoUrlTransactionImageFile = in.readString();
        photoUrlTransactionSignFile = in.readString();
        setTaxValue(in.readString());
        setTipPercent(in.readString());
        setTipValue(in.readString());
        setHasTipNotification(in.readString());
        setIsSayNameActive(in.readString());
        setMerchantId(in.readString());
        setToDisplayName(in.readString());
        setTokenRequired(in.readString());
        setToUserId(in.readString());
        setTransactionCurrency(in.readString());
        setTransactionDateCreated(in.readString());
        setTransactionDate(in.readString());
        setTransactionFinishDate(in.readString());
        setTransactionStatus(in.readString());
        setTransactionStringId(in.readString());
        setTransactionType(in.readString());
        setTransactionValue(in.readString());
        setuId(in.readString());
        setStatus(in.readString());
        setInsertStatus(in.readString());

        setActualpaymentmode(in.readString());


    }

    /**
     * Builds an item with only id and the "$" base currency set; every other field, including
     * files, stays null.
     */
    public TransactionListItem(String id) {
        this.id = id;
    }

    /**
     * Returns 0 because only strings are written and no file descriptors need special handling.
     */
    public int describeContents() {
        return 0;
    }

    /**
     * Writes 34 strings in the order the Parcel constructor reads them. Adding a field means
     * inserting it at the same position in both methods.
     */
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(getAccountBalance());
        out.writeString(getBaseCurrency());
        out.writeString(getCashierId());
        out.writeString(getFromDisplayName());
        out.writeString(getFromUserId());
        out.writeString(getId());
        out.writeString(getIsOut());
        out.writeString(getLatitude());
        out.writeString(getLongitude());
        out.writeString(getNotes());
        // The photo fields are written straight from the fields, matching the direct assignments
        // on the read side.
        out.writeString(photoUrlToShow);
        out.writeString(photoUrlTransactionImageFile);
        out.writeString(photoUrlTransactionSignFile);
        out.writeString(getTaxValue());
        out.writeString(getTipPercent());
        out.writeString(getTipValue());
        out.writeString(getHasTipNotification());
        out.writeString(getIsSayNameActive());
        out.writeString(getMerchantId());
        out.writeString(getToDisplayName());
        out.writeString(getTokenRequired());
        out.writeString(getToUserId());
        out.writeString(getTransactionCurrency());
        out.writeString(getTransactionDateCreated());
        out.writeString(getTransactionDate());
        out.writeString(getTransactionFinishDate());
        out.writeString(getTransactionStatus());
        out.writeString(getTransactionStringId());
        out.writeString(getTransactionType());
        out.writeString(getTransactionValue());
        out.writeString(getuId());
        out.writeString(getStatus());
        out.writeString(getInsertStatus());

        // Must stay last to match the final read in the Parcel constructor.
        out.writeString(getActualpaymentmode());

    }

    /**
     * Returns the text "true" when transactionStatus is exactly "10" or "7", and "false"
     * otherwise, including when it is null. equals is called on the literal, so a null status
     * never throws. For example, status "7" gives "true" while "07" gives "false", since the match
     * is on the exact string.
     */
    public String getApproved() {
        return ("10".equals(transactionStatus) || "7".equals(transactionStatus)) ? "true" : "false";
    }

    /**
     * Returns "true" only for the status string "60"; any other value, or null, yields "false". A
     * status can't make both this and getApproved true, because their matching values differ.
     */
    public String getTimedOut() {
        return ("60".equals(transactionStatus)) ? "true" : "false";
    }

    public String getMerchantId() {
        return merchantId;
    }

    public void setMerchantId(String merchantId) {
        this.merchantId = merchantId;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getInsertStatus() {
        return insertStatus;
    }

    public void setInsertStatus(String insertStatus) {
        this.insertStatus = insertStatus;
    }

    public String getIsSayNameActive() {
        return isSayNameActive;
    }

    public void setIsSayNameActive(String isSayNameActive) {
        this.isSayNameActive = isSayNameActive;
    }

    public String getHasTipNotification() {
        return hasTipNotification;
    }

    public void setHasTipNotification(String hasTipNotification) {
        this.hasTipNotification = hasTipNotification;
    }

    /**
     * id is also set by the one-argument constructor; this setter can overwrite it.
     */
    public void setId(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public String getTransactionCurrency() {
        return transactionCurrency;
    }

    public void setTransactionCurrency(String transactionCurrency) {
        this.transactionCurrency = transactionCurrency;
    }

    public String getTransactionValue() {
        return transactionValue;
    }

    public void setTransactionValue(String transactionValue) {
        this.transactionValue = transactionValue;
    }

    /**
     * Returns "$" unless a setter or the Parcel constructor has replaced it.
     */
    public String getBaseCurrency() {
        return baseCurrency;
    }

    public void setBaseCurrency(String baseCurrency) {
        this.baseCurrency = baseCurrency;
    }

    public String getFromUserId() {
        return fromUserId;
    }

    public void setFromUserId(String fromUserId) {
        this.fromUserId = fromUserId;
    }

    /**
     * Coordinates are strings, so callers parse them before any numeric use; null means none was
     * set.
     */
    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public String getTaxValue() {
        return taxValue;
    }

    public void setTaxValue(String taxValue) {
        this.taxValue = taxValue;
    }

    public String getTipPercent() {
        return tipPercent;
    }

    public void setTipPercent(String tipPercent) {
        this.tipPercent = tipPercent;
    }

    public String getTipValue() {
        return tipValue;
    }

    public void setTipValue(String tipValue) {
        this.tipValue = tipValue;
    }

    public String getToUserId() {
        return toUserId;
    }

    public void setToUserId(String toUserId) {
        this.toUserId = toUserId;
    }

    public String getTransactionFinishDate() {
        return transactionFinishDate;
    }

    public void setTransactionFinishDate(String transactionFinishDate) {
        this.transactionFinishDate = transactionFinishDate;
    }

    /**
     * Read by getApproved and getTimedOut, so changing the status text changes both derived flags.
     */
    public String getTransactionStatus() {
        return transactionStatus;
    }

    public void setTransactionStatus(String transactionStatus) {
        this.transactionStatus = transactionStatus;
    }

    public String getTransactionType() {
        return transactionType;
    }

    public void setTransactionType(String transactionType) {
        this.transactionType = transactionType;
    }

    public String getTransactionDate() {
        return transactionDate;
    }

    public void setTransactionDate(String transactionDate) {
        this.transactionDate = transactionDate;
    }

    public String getTransactionDateCreated() {
        return transactionDateCreated;
    }

    public void setTransactionDateCreated(String transactionDateCreated) {
        this.transactionDateCreated = transactionDateCreated;
    }

    public String getTransactionStringId() {
        return transactionStringId;
    }

    public void setTransactionStringId(String transactionStringId) {
        this.transactionStringId = transactionStringId;
    }

    /**
     * Alias for getNotes: both read the same notes field, so a value set through either name is
     * visible through the other.
     */
    public String getNote() {
        return notes;
    }

    /**
     * Writes the same notes field as setNotes.
     */
    public void setNote(String note) {
        this.notes = note;
    }

    public String getuId() {
        return uId;
    }

    public void setuId(String uId) {
        this.uId = uId;
    }

    public String getFromDisplayName() {
        return fromDisplayName;
    }

    public void setFromDisplayName(String fromDisplayName) {
        this.fromDisplayName = fromDisplayName;
    }

    public String getToDisplayName() {
        return toDisplayName;
    }

    public void setToDisplayName(String toDisplayName) {
        this.toDisplayName = toDisplayName;
    }

    public String getCashierId() {
        return cashierId;
    }

    public void setCashierId(String cashierId) {
        this.cashierId = cashierId;
    }

    public String getIsOut() {
        return isOut;
    }

    public void setIsOut(String isOut) {
        this.isOut = isOut;
    }

    /**
     * Returns the stored list itself, not a copy, so changes made by the caller alter this item.
     */
    public List<String> getFiles() {
        return files;
    }

    public void setFiles(List<String> files) {
        this.files = files;
    }

    public String getAccountBalance() {
        return accountBalance;
    }

    public void setAccountBalance(String accountBalance) {
        this.accountBalance = accountBalance;
    }

    /**
     * Required by the Parcelable contract: createFromParcel delegates to the private constructor,
     * and newArray returns an array of the given size whose slots are all null.
     */
    public static final Creator<TransactionListItem> CREATOR = new Creator<TransactionListItem>() {
        public TransactionListItem createFromParcel(Parcel in) {
            return new TransactionListItem(in);
        }

        public TransactionListItem[] newArray(int size) {
            return new TransactionListItem[size];
        }
    };

    public String getTokenRequired() {
        return tokenRequired;
    }

    public void setTokenRequired(String tokenRequired) {
        this.tokenRequired = tokenRequired;
    }
}
