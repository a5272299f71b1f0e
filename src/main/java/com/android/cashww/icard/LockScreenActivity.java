/*
 * Collects a passcode from a twelve-key grid and compares it with the one ICardPreferences holds
 * after every key press. A match clears App's lock-showing flag, restarts Waiter and closes the
 * screen. The typed digits live in code and are echoed in codeText after each press.
 */
package com.android.cashww.icard;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.TextView;

import com.android.cashww.icard.adapters.AutoLockKeyPadAdapter;

import org.branoren.cashww.cashicard.R;

/**
 * The lock screen Waiter opens (action "com.error.activity") once the signed-in member has been
 * idle too long. The saved passcode closes it and returns to the screen that was showing.
 */
public class LockScreenActivity extends Activity {

    private TextView codeText;
    private StringBuilder code = new StringBuilder();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lock_screen);
        codeText = (TextView) findViewById(R.id.lock_code);
        GridView keys = (GridView) findViewById(R.id.lock_keys);
        keys.setAdapter(new AutoLockKeyPadAdapter(this));
        keys.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // keys 1-9 at 0-8, a blank key at 9, 0 at 10 and clear at 11
                if (position < 9) {
                    code.append(position + 1);
                }
                else if (position == 10) {
                    code.append(0);
                }
                else if (position == 11) {
                    code.setLength(0);
                }
                // Runs after every key, including the blank key at 9, which changes nothing but
                // still redraws the code.
                check();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // the lock stays until the passcode is typed
    }

    /**
     * A match wins before any wiping, so the last digit of a correct code is never cleared first.
     */
    private void check() {
        String passcode = ICardPreferences.getPassCode(this);
        if (code.toString().equals(passcode)) {
            App app = (App) getApplication();
            app.setLockScreenShowing(false);
            app.startWaiter();
            finish();
            return;
        }
        // A wrong entry is wiped once it is as long as the saved passcode, so the member starts
        // over: 1235 against a saved 1234 clears on the fourth digit. With no saved passcode
        // nothing typed can match, and every key wipes the entry.
        if (passcode == null || code.length() >= passcode.length()) {
            code.setLength(0);
        }
        codeText.setText(code);
    }
}
