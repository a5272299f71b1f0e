/*
 * Lets the user pick which linked card pays transactions. On each resume it asks the service for
 * the user's cards and stores them, then asks for the current pay source. That answer rebuilds a
 * table with one radio button per card and checks the one whose card id matches. Checking a button
 * sends the choice back to the service, and lastCheckedId, shared by every row's listener, keeps
 * one button checked across the separate rows.
 */
package com.android.cashww.icard;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.android.cashww.icard.webservice.CreditCard;

import java.util.List;

import org.branoren.cashww.cashicard.R;

public class PayTransactionSource extends ICardServiceActivity {

	private RelativeLayout linkNewCardRL;
	private ICardDataProvider.UserCreditCardsListener creditCardsListener;
	private ICardDataProvider.GetPayTransactionSourceListener getPayTransactionSourceListener;
	private List<CreditCard> creditCardsList;
	private TableLayout table;
	private RadioButton[] radioButtons;
	/**
	 * Position in creditCardsList of the last checked button, or -1 before any check; it survives
	 * table rebuilds.
	 */
	private int lastCheckedId = -1;
	private ImageButton infoBtn;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setListeners();
		
	}
	
	
	@Override
	protected void onResume() {
		startFetchingData();
		super.onResume();
	}

	@Override
	public void setViewsNExtras() {
		setContentView(R.layout.cardlisting);	
		linkNewCardRL = (RelativeLayout)findViewById(R.id.linkNewCardRL);
		infoBtn = (ImageButton)findViewById(R.id.info_button);
		table = (TableLayout)findViewById(R.id.card_table);
	}

	

	@Override
	public void startFetchingData() {
		// This listener reads getPayTransactionSourceListener when the card list arrives, not when
		// it is built, so the second request uses whatever that field holds at that moment, which
		// the assignment below sets.
		creditCardsListener = new ICardDataProvider.UserCreditCardsListener()
		{
			@Override
			public void sessionHasExpired() {
				sessionExpired();

			}

			@Override
			public void userCreditCardList(List<CreditCard> cardsList) {
				creditCardsList = cardsList;
				icardService.getPayTransactionSource(PayTransactionSource.this, getPayTransactionSourceListener);
				
			}
		};
		if (icardService != null) {
			icardService.listAllCardsForUser(PayTransactionSource.this,
					creditCardsListener);
		}
		
		getPayTransactionSourceListener = new ICardDataProvider.GetPayTransactionSourceListener()
		{
			@Override
			public void sessionHasExpired() {
				sessionExpired();
				
			}

			@Override
			public void getPayTransactionSource(String cardId) {
				createCardsTableView(creditCardsList, cardId);
				// Each button's id is its position in creditCardsList, so the lookup pairs a
				// button with its card. Checking the match fires its listener, which sends the
				// choice to the service again and records it in lastCheckedId. For example, with
				// three cards and cardId equal to the third card's id, button 2 is checked and
				// lastCheckedId becomes 2.
				for(RadioButton button : radioButtons)
				{
					if(cardId.equals(creditCardsList.get(button.getId()).getCardId()))
					{
						button.setChecked(true);
					}
				}
			}

			@Override
			public void onError() {
				createCardsTableView(creditCardsList, "");
				
				// Unchecking does not reach the service, since the row listener acts only when
				// isChecked is true.
				for(RadioButton button : radioButtons)
				{
					button.setChecked(false);
				}
			}
		};
	}
	
	private void setListeners()
	{
		linkNewCardRL.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) {
				linkNewCard();
			}
		});
		
		infoBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(PayTransactionSource.this, Info.class);
				intent.putExtra("info_name", "settings");
				PayTransactionSource.this.startActivity(intent);
			}
		});
	}
	
	private void linkNewCard()
	{
		Intent intent = new Intent(this,LinkNewCardActivity.class);
    	startActivity(intent);
	}

	private void createCardsTableView(List<CreditCard> cardsList, String cardId)
	{
		// Clears old rows and replaces radioButtons with a new array sized to the list, so button
		// indexes match the current list.
		table.removeAllViews();
		radioButtons = new RadioButton[cardsList.size()];
		for(CreditCard card : cardsList)
		{
			final int position = cardsList.indexOf(card);
			TableRow row = new TableRow(this);
			View view = View.inflate(this,R.layout.card_list_item, null);
			
			final RadioButton cardRB = (RadioButton)view.findViewById(R.id.radioBtn);
			radioButtons[position] = cardRB;
			TextView typeTV = (TextView)view.findViewById(R.id.typeTV);
			TextView cardNoTV = (TextView)view.findViewById(R.id.cardNoTV);
			TextView issuerTV = (TextView)view.findViewById(R.id.issuerTV);
			
			cardRB.setId(position);
			cardNoTV.setId(card.getId());
			typeTV.setText(card.getType());
			
			// The first entry is shown without a masked number; choosing it sends "0" as the
			// source instead of a card id.
			if(position == 0)
			{
				cardNoTV.setText("");
			}
			else
			{
				cardNoTV.setText("****-****-****-"+card.getLastFourDigits());
			}
			issuerTV.setText(card.getIssuer());
			
			cardRB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			    @Override
			    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			       if (isChecked) {
			    		if(buttonView.getId() == 0)
			    		{
			    			icardService.setPayTransactionSource(PayTransactionSource.this, "0");
			    		}
			    		else if(buttonView.getId() > 0)
			    		{
			    			icardService.setPayTransactionSource(PayTransactionSource.this, creditCardsList.get(buttonView.getId()).getCardId());
			    		}
			    		
			    		// The buttons sit in separate rows with no RadioGroup, so lastCheckedId holds the
			    		// last checked id and that button is unchecked by hand. It is taken from
			    		// radioButtons: a card number view's id is the card's id, which can equal it.
			    		if(lastCheckedId != -1)
			    		{
			    			// Guards against a list that shrank since the last check: with
			    			// lastCheckedId 3 and two cards, no button is unchecked.
			    			RadioButton lastCheckedButton = lastCheckedId < radioButtons.length ? radioButtons[lastCheckedId] : null;
			    			if(lastCheckedButton != null && lastCheckedButton != buttonView)
			    			{
			    				lastCheckedButton.setChecked(false);
			    			}
			    		}
			    		lastCheckedId = buttonView.getId();
			         }
			    }
			});
			
			// The listener is already attached, so re-checking the remembered position here also
			// sends it to the service again. lastCheckedId starts at -1, so on the first build nothing is
			// checked.
			if(position == lastCheckedId)
			{
				cardRB.setChecked(true);
			}
			else
			{
				cardRB.setChecked(false);
			}
 			row.addView(view);
			table.addView(row);
		}
	}
	
}
