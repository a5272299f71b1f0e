/*
 * Signs the member in through icardService, either from the typed user and password or, once the
 * service is ready, from credentials already saved. Both paths share loginListener. On success the
 * listener marks the status normal, starts the location request and starts ICardObserver with the
 * session's push-message settings taken from the Member. It then opens ICardActivity and finishes.
 * An unsuccessful answer does nothing here.
 */
package com.android.cashww.icard;

import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;

import com.android.cashww.icard.webservice.ICardObserver;
import com.android.cashww.icard.webservice.Member;

import org.branoren.cashww.cashicard.R;

/**
 * The launcher: signs the member in, by itself with the credentials saved by an earlier sign-in,
 * and opens the home screen. Failures show through the service's own alert.
 */
public class LoginActivity extends ICardServiceActivity {

    private EditText userField;
    private EditText passwordField;
    private ICardDataProvider.LoginListener loginListener;

    @Override
    public void setViewsNExtras() {
        setContentView(R.layout.login);
        userField = (EditText) findViewById(R.id.login_user);
        passwordField = (EditText) findViewById(R.id.login_password);

        // Built here so the button and startFetchingData hand the service one shared listener;
        // startFetchingData relies on this having been set first.
        loginListener = new ICardDataProvider.LoginListener() {

            @Override
            public void loginUser(boolean success, Member member) {
                if (success) {
                    ICardPreferences.setStatus(LoginActivity.this, "normal");
                    // here on the main thread, where the location request can register
                    icardService.getLocation();
                    // the push messages of this session
                    Intent observer = new Intent(LoginActivity.this, ICardObserver.class);
                    observer.putExtra("uid", member.getMemberUId());
                    observer.putExtra("sid", member.getSessionId());
                    observer.putExtra("xmppservice", member.getXmppService());
                    observer.putExtra("xmppserver", member.getXmppServer());
                    observer.putExtra("xmppport", member.getXmppPort());
                    observer.putExtra("xmppPassword", member.getXmppPassword());
                    startService(observer);
                    startActivity(new Intent(LoginActivity.this, ICardActivity.class));
                    // Finishing takes the login screen off the back stack, so Back from the home
                    // screen does not return to it.
                    finish();
                }
            }
        };

        findViewById(R.id.login_sign_in).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Taps do nothing until the service is bound, while icardService is still null.
                if (icardService != null) {
                    icardService.login(LoginActivity.this, userField.getText().toString(),
                            passwordField.getText().toString(), loginListener);
                }
            }
        });
    }

    @Override
    public void startFetchingData() {
        // Signs in by itself only when both a saved uid and a saved password exist; otherwise the
        // form waits for the member to type.
        if (ICardPreferences.getUid(this) != null && ICardPreferences.getPwd(this) != null) {
            icardService.autologin(this, loginListener);
        }
    }
}
