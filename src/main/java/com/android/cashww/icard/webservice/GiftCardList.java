/*
 * Groups a list of GiftCard objects with two identifier strings and a first and last name, all
 * behind plain accessors. setGiftCards keeps the caller's List reference, so later changes to that
 * list show through getGiftCards. The list is null until set.
 */
package com.android.cashww.icard.webservice;

import java.util.List;

public class GiftCardList {
    private String passtypeIdentifier;
    private String teamIdentifier;
    private List<GiftCard> giftCards;
    private String firstname;
    private String lastname;
    
    public GiftCardList()
    {
    	
    }
    public void setPasstypeIdentifier(String passtypeIdentifier) {
        this.passtypeIdentifier = passtypeIdentifier;
    }

    public String getPasstypeIdentifier() {
        return passtypeIdentifier;
    }

    public void setTeamIdentifier(String teamIdentifier) {
        this.teamIdentifier = teamIdentifier;
    }

    public String getTeamIdentifier() {
        return teamIdentifier;
    }

    public void setGiftCards(List<GiftCard> giftCards) {
        this.giftCards = giftCards;
    }

    public List<GiftCard> getGiftCards() {
        return giftCards;
    }
    
    public String getFirstname() {
		return firstname;
	}
	public void setFirstname(String firstname) {
		this.firstname = firstname;
	}
	public String getLastname() {
		return lastname;
	}
	public void setLastname(String lastname) {
		this.lastname = lastname;
	}
}
