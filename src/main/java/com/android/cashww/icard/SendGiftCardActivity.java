/*
 * Copies the card from the intent extras into one Transaction when the form is built. The send
 * button adds sender and recipient and picks one of three service calls. Buy-and-send goes
 * straight to buyAndSendGiftcard with the e-mail as the only recipient. Otherwise a member search
 * on the e-mail decides between sendGiftCard and sendGiftCardtoNonregUsers. All three share
 * sendListener, which confirms with a toast and closes the screen.
 */
package com.android.cashww.icard;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.Toast;

import com.android.cashww.icard.webservice.PersonListItem;
import com.android.cashww.icard.webservice.SendGiftCard;
import com.android.cashww.icard.webservice.Transaction;

import java.util.ArrayList;
import java.util.List;

import org.branoren.cashww.cashicard.R;

/**
 * Sends a gift card to the member or non-member with the e-mail typed. The card comes in the
 * extras transactionid, amount (double), mmid and templateid; with isBuyAndSend the card is bought
 * from the template and sent in one step, transactionid then being the template item's id.
 */
public class SendGiftCardActivity extends ICardServiceActivity {

    private EditText emailText;
    private Transaction transaction;
    private boolean buyAndSend;
    private ICardDataProvider.SendGiftCardListener sendListener;

    @Override
    public void setViewsNExtras() {
        setContentView(R.layout.send_gift_card);
        emailText = (EditText) findViewById(R.id.send_gift_card_email);

        // Read without a null check, so the screen must be started with extras.
        Bundle extras = getIntent().getExtras();
        transaction = new Transaction();
        transaction.setTransactionStringId(extras.getString("transactionid"));
        // The double becomes text, so 25 is sent as 25.0. A missing amount gives 0.0.
        transaction.setTransactionValue(String.valueOf(extras.getDouble("amount")));
        transaction.setMerchantId(extras.getString("mmid"));
        transaction.setTemplateId(extras.getString("templateid"));
        buyAndSend = extras.getBoolean("isBuyAndSend", false);

        sendListener = new ICardDataProvider.SendGiftCardListener() {

            @Override
            public void response(SendGiftCard sendGiftCard) {
                Toast.makeText(SendGiftCardActivity.this, R.string.gift_card_sent, Toast.LENGTH_SHORT).show();
                finish();
            }

            @Override
            public void sessionHasExpired() {
                sessionExpired();
            }
        };

        findViewById(R.id.send_gift_card_send).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                send(emailText.getText().toString().trim());
            }
        });
    }

    /**
     * Buy-and-send names the recipient by e-mail; otherwise the e-mail is looked up among the
     * members: a member gets the card by id, anyone else by e-mail.
     */
    private void send(final String email) {
        // Sender and recipient name are set on every press, so a retry overwrites the previous
        // recipient.
        transaction.setFromUserId(icardService.getLoggedInMember().getMemberUId());
        transaction.setToDisplayName(email);
        if (buyAndSend) {
            List<String> recipients = new ArrayList<String>();
            recipients.add(email);
            icardService.buyAndSendGiftcard(this, transaction, sendListener, recipients);
            return;
        }
        icardService.getMemberSearchList(this, new ICardDataProvider.IMemberSearchListListener() {

            @Override
            public void getMemberSearchList(List<PersonListItem> users) {
                // Only the first hit is used: if the search returns several members, the first one
                // gets the card by id.
                transaction.setToUserId(String.valueOf(users.get(0).getId()));
                icardService.sendGiftCard(SendGiftCardActivity.this, transaction, sendListener);
            }

            @Override
            public void noResults() {
                // With no member found, the e-mail itself goes in as the recipient id for the
                // non-member call.
                transaction.setToUserId(email);
                icardService.sendGiftCardtoNonregUsers(SendGiftCardActivity.this, transaction, sendListener);
            }

            @Override
            public void sessionHasExpired() {
                sessionExpired();
            }
        }, email);
    }
}
