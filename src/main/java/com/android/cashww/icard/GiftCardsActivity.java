/*
 * Lists the member's gift cards once the service replies, one line of merchant name and amount
 * each. It shows an empty message when there are none or the call fails. The fetched list is kept
 * so that a tap can turn the card at that position into JSON and pass it to the details screen,
 * under the key named by a string resource.
 */
package com.android.cashww.icard;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.cashww.icard.dialogs.GiftCardDetailsActivity;
import com.android.cashww.icard.webservice.GiftCard;
import com.android.cashww.icard.webservice.GiftCardList;
import com.google.gson.Gson;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.branoren.cashww.cashicard.R;

/**
 * The member's gift cards, bought, received and sent. Tapping one shows it in
 * GiftCardDetailsActivity.
 */
public class GiftCardsActivity extends ICardServiceActivity {

    private ListView cardsList;
    private TextView emptyText;
    private List<GiftCard> giftCards = new ArrayList<GiftCard>();

    @Override
    public void setViewsNExtras() {
        setContentView(R.layout.gift_cards);
        cardsList = (ListView) findViewById(R.id.gift_cards_list);
        emptyText = (TextView) findViewById(R.id.gift_cards_empty);
        emptyText.setText(R.string.gift_cards_empty);

        cardsList.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent details = new Intent(GiftCardsActivity.this, GiftCardDetailsActivity.class);
                // The card travels as a Gson JSON string, so the details screen has to parse it
                // back into a GiftCard with the same field names.
                details.putExtra(getString(R.string.gift_card_details), new Gson().toJson(giftCards.get(position)));
                startActivity(details);
            }
        });
    }

    @Override
    public void startFetchingData() {
        icardService.getAllGiftCardsForUser(this, new ICardDataProvider.GiftCardListener() {

            @Override
            public void response(GiftCardList list) {
                showCards(list.getGiftCards());
            }

            @Override
            public void onError() {
                showCards(new ArrayList<GiftCard>());
            }

            @Override
            public void sessionHasExpired() {
                sessionExpired();
            }
        });
    }

    private void showCards(List<GiftCard> cards) {
        giftCards = cards;
        // Needs a signed-in member in App; the currency symbol goes in front of every amount.
        String symbol = mApp.getLoggedInMember().getSymbolcurrency();
        // Always two decimals: 5 becomes "5.00" and 12.5 becomes "12.50".
        DecimalFormat df = new DecimalFormat("0.00");
        ArrayList<String> texts = new ArrayList<String>();
        for (GiftCard card : cards) {
            // Only the %26 escape is turned back into '&'; other escapes stay as sent, unlike the
            // full decoding on the purchase screen.
            texts.add(card.getMerchantName().replace("%26", "&") + "  " + symbol + df.format(card.getAmount()));
        }
        cardsList.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, texts));
        emptyText.setVisibility(cards.isEmpty() ? View.VISIBLE : View.GONE);
    }
}
