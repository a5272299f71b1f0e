/*
 * Builds a two-tab screen: the first tab hosts PayActivity, which gets the inaddmode, atmerchant,
 * showregisternumber and fromHomePage extras copied from the launching intent, and the second
 * hosts WalletActivity with no extras. The history boolean extra decides which tab opens first.
 */
package com.android.cashww.icard;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TabHost;

import org.branoren.cashww.cashicard.R;

public class PayTabActivity extends TabActivity {
	  public void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        setContentView(R.layout.tabs_fragment);
	        
	        try {
	        TabHost tabHost = getTabHost();
	        Intent intent = null;
	        
				// Card tab
	          intent = new Intent().setClass(this, PayActivity.class);
	          // Each extra is read with its own default, false for the booleans and null for the
	          // strings, and copied unchanged so PayActivity sees the same launch options this
	          // screen was given.
	          boolean inaddmode=getIntent().getBooleanExtra("inaddmode", false);
	          intent.putExtra("inaddmode", inaddmode);
	          String atmerchant=getIntent().getStringExtra("atmerchant");
	          intent.putExtra("atmerchant", atmerchant);
	          String showregisternumber=getIntent().getStringExtra("showregisternumber");
	          intent.putExtra("showregisternumber", showregisternumber);
	          boolean fromHomePage=getIntent().getBooleanExtra("fromHomePage", false);
	          intent.putExtra("fromHomePage", fromHomePage);
	          
	          TabHost.TabSpec cardSpec = tabHost.newTabSpec("projects").setIndicator("Card", getResources().getDrawable(R.drawable.card_button)).setContent(intent);
	          tabHost.addTab(cardSpec);

	            // History tab
	        intent = new Intent().setClass(this, WalletActivity.class);
	          TabHost.TabSpec historySpec = tabHost.newTabSpec("news").setIndicator("History", getResources().getDrawable(R.drawable.wallet_button)).setContent(intent);
	          tabHost.addTab(historySpec);
	          
	          
	          // Tab indexes follow the addTab order above, so 1 is the History tab and 0 the Card
	          // tab; a missing history extra opens Card.
	          if(getIntent().getBooleanExtra("history", false))
	          {
	        	  tabHost.setCurrentTab(1);
	          }
	          else
	          {
	        	  tabHost.setCurrentTab(0);
	          }
	        } catch (Exception e) {
	        	e.printStackTrace();
	        }
	       
	    }
}
