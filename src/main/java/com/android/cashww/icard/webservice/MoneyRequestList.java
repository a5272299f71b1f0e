/*
 * Groups two lists of money requests, incoming and outgoing, which are held by reference and stay
 * null until their setters run.
 */
package com.android.cashww.icard.webservice;

import java.util.List;

public class MoneyRequestList {
    private List<IncomingRequest> inItems;
   private List<OutgoingRequest> outItems;

    public List<IncomingRequest> getInItems() {
        return inItems;
    }

    public void setInItems(List<IncomingRequest> inItems) {
        this.inItems = inItems;
    }

    public List<OutgoingRequest> getOutItems() {
        return outItems;
    }

    public void setOutItems(List<OutgoingRequest> outItems) {
        this.outItems = outItems;
    }
}
