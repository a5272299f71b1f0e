/*
 * Starts joining one merchant with an amount. setViewsNExtras reads the two possible ids and the
 * encoded name from the Intent. Join calls one of two service requests, depending on which id
 * arrived. Both report back through the same two outcomes: success toasts and closes, failure
 * toasts and stays open for another try.
 */
package com.android.cashww.icard;

import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.cashww.icard.webservice.MapTransaction;

import java.net.URLDecoder;

import org.branoren.cashww.cashicard.R;

/**
 * Join now at a merchant: its name, an amount, and Join. A Google place is joined by its "reference", a
 * promoted merchant by its "userId".
 */
public class JoinNowActivity extends ICardServiceActivity {

    private EditText amountText;
    private String reference;
    private String userId;

    @Override
    public void setViewsNExtras() {
        setContentView(R.layout.join_now);
        reference = getIntent().getStringExtra("reference");
        userId = getIntent().getStringExtra("userId");

        // the maps pass the name as the service sent it, URL-encoded
        String name = getIntent().getStringExtra("merchant_name");
        // A missing name makes decode throw, which is only logged, so the title is then null and
        // shows empty.
        try {
            name = URLDecoder.decode(name, "UTF-8");
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        ((TextView) findViewById(R.id.join_merchant_name)).setText(name);
        amountText = (EditText) findViewById(R.id.join_amount);

        findViewById(R.id.join_button).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The amount goes out exactly as typed, neither trimmed nor checked.
                join(amountText.getText().toString());
            }
        });
    }

    private void join(String amount) {
        // reference wins when both extras are present; with neither, the promoted call receives a
        // null userId.
        if (reference != null) {
            icardService.joinNowStart(this, reference, amount, new ICardDataProvider.JoinNowStartListener() {

                @Override
                public void sessionHasExpired() {
                    sessionExpired();
                }

                @Override
                public void onSuccess(MapTransaction maptransaction) {
                    joined();
                }

                @Override
                public void onFailure() {
                    notJoined();
                }
            });
        }
        else {
            icardService.promotedJoinNowStart(this, userId, amount, new ICardDataProvider.PromotedJoinNowStartListener() {

                @Override
                public void sessionHasExpired() {
                    sessionExpired();
                }

                @Override
                public void onSuccess() {
                    joined();
                }

                @Override
                public void onFailure() {
                    notJoined();
                }
            });
        }
    }

    private void joined() {
        Toast.makeText(this, R.string.join_started, Toast.LENGTH_LONG).show();
        // Finishes only on success; notJoined leaves the screen open.
        finish();
    }

    private void notJoined() {
        Toast.makeText(this, R.string.join_failed, Toast.LENGTH_LONG).show();
    }
}
