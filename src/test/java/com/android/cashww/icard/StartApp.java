/*
 * Signs in the member named by the system properties user and password (alice and alice123 when
 * they are unset), then prints the visible text of the home screen by walking the view tree from
 * its root view.
 */
package com.android.cashww.icard;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.branoren.cashww.cashicard.R;
import org.junit.Test;

/**
 * The README's start: the stand-in for the outside hosts, the app from its launcher under
 * Robolectric, a seeded member signed in, and what the home screen shows.
 */
public class StartApp extends AppTestBase {

    @Test
    public void start() throws Exception {
        String user = System.getProperty("user", "alice");
        String password = System.getProperty("password", "alice123");
        ICardActivity home = signIn(user, password);
        System.out.println("== Home screen of " + user);
        print(home.findViewById(R.id.home_member).getRootView());
    }

    /**
     * Depth first: a TextView is printed only if its own visibility is VISIBLE, but the children
     * of a ViewGroup are visited whatever the group's visibility, so text inside a hidden group
     * can still be printed.
     */
    private static void print(View view) {
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i));
            }
        }
    }
}
