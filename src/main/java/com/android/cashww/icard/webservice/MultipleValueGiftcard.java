/*
 * Describes one gift card entry by display name, id and amount, all as strings with plain
 * accessors. The amount is not parsed here, so callers convert it themselves and get null when it
 * is unset.
 */
package com.android.cashww.icard.webservice;

public class MultipleValueGiftcard {

    private String display__name;
    private String display__id;
    private String display__amount;

    public String getDisplay__name() {
        return display__name;
    }

    public void setDisplay__name(String display__name) {
        this.display__name = display__name;
    }

    public String getDisplay__id() {
        return display__id;
    }

    public void setDisplay__id(String display__id) {
        this.display__id = display__id;
    }

    public String getDisplay__amount() {
        return display__amount;
    }

    public void setDisplay__amount(String display__amount) {
        this.display__amount = display__amount;
    }
}
