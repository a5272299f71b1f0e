/*
 * Gift card purchase in two steps. startFetchingData asks the service for merchants and shows
 * their decoded names, or an empty-list message; a failure is treated as no merchants. A tap
 * stores the chosen merchant and asks for its templates. The reply opens a new dialog that lists
 * the templates through GiftCardListAdapter, which also gets the service, App and the dialog, so a
 * purchase can close it. The merchants field and the list adapter are always built from the same
 * list, so a tapped position indexes the right merchant.
 */
package com.android.cashww.icard;

import android.app.Dialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.cashww.icard.adapters.GiftCardListAdapter;
import com.android.cashww.icard.webservice.BuyGiftCard;
import com.android.cashww.icard.webservice.GiftCardTemplates;
import com.android.cashww.icard.webservice.Merchant;

import java.net.URLDecoder;
import java.util.ArrayList;

import org.branoren.cashww.cashicard.R;

/**
 * Buying gift cards: the merchants near the member; tapping one lists its gift card templates in a
 * dialog, each to be bought or bought and sent.
 */
public class BuyGiftCardsActivity extends ICardServiceActivity {

    private ListView merchantsList;
    private TextView emptyText;
    /**
     * Replaced wholesale by showMerchants and must stay in step with the adapter's names for
     * position lookups.
     */
    private ArrayList<Merchant> merchants = new ArrayList<Merchant>();
    /**
     * Set on each tap and read again when the templates reply arrives, for the dialog title and
     * the adapter.
     */
    private Merchant selectedMerchant;
    /**
     * A fresh dialog is made for each templates reply, and the buy listener dismisses the one made
     * last.
     */
    private Dialog templatesDialog;

    @Override
    public void setViewsNExtras() {
        setContentView(R.layout.gift_cards);
        merchantsList = (ListView) findViewById(R.id.gift_cards_list);
        emptyText = (TextView) findViewById(R.id.gift_cards_empty);
        emptyText.setText(R.string.gift_cards_no_merchants);

        merchantsList.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position maps straight into merchants because the adapter's names were built
                // from that same list in order.
                selectedMerchant = merchants.get(position);
                icardService.getTemplatesOfMerchant(BuyGiftCardsActivity.this, selectedMerchant.getId(),
                        new ICardDataProvider.TemplateListener() {

                            @Override
                            public void templates(GiftCardTemplates templates, String merchantUserId) {
                                showTemplates(templates, merchantUserId);
                            }

                            @Override
                            public void sessionHasExpired() {
                                sessionExpired();
                            }
                        });
            }
        });
    }

    @Override
    public void startFetchingData() {
        icardService.loadMerchants(this, new ICardDataProvider.ILoadMerchants() {

            @Override
            public void getMerchantsWithCards(ArrayList<Merchant> list) {
                showMerchants(list);
            }

            @Override
            public void onError() {
                // An error shows the same empty message as zero merchants.
                showMerchants(new ArrayList<Merchant>());
            }

            @Override
            public void sessionHasExpired() {
                sessionExpired();
            }
        });
    }

    private void showMerchants(ArrayList<Merchant> list) {
        merchants = list;
        ArrayList<String> names = new ArrayList<String>();
        for (Merchant merchant : list) {
            names.add(decode(merchant.getBusinessname()));
        }
        merchantsList.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
        // The empty message shows exactly when the list has no entries, including after an error.
        emptyText.setVisibility(list.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private void showTemplates(GiftCardTemplates templates, String merchantUserId) {
        templatesDialog = new Dialog(this);
        templatesDialog.setTitle(decode(selectedMerchant.getBusinessname()));
        ListView templatesList = new ListView(this);
        templatesList.setId(android.R.id.list);
        templatesDialog.setContentView(templatesList);
        // The adapter gets both this listener and the dialog; here the listener dismisses the
        // dialog and toasts once a card is bought.
        templatesList.setAdapter(new GiftCardListAdapter(this, templates, merchantUserId, selectedMerchant, mApp,
                icardService, new ICardDataProvider.BuyGiftCardListener() {

                    @Override
                    public void response(BuyGiftCard buygiftCard) {
                        templatesDialog.dismiss();
                        Toast.makeText(BuyGiftCardsActivity.this, R.string.gift_card_bought, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void sessionHasExpired() {
                        sessionExpired();
                    }
                }, templatesDialog));
        templatesDialog.show();
    }

    /** Business names come URL-encoded. */
    private static String decode(String name) {
        try {
            // Turns %XX escapes into characters and '+' into a space; for example, "Joe%27s+Cafe"
            // becomes "Joe's Cafe". A null name or a bad escape throws, and the name is returned
            // unchanged.
            return URLDecoder.decode(name, "UTF-8");
        }
        catch (Exception ex) {
            return name;
        }
    }
}
