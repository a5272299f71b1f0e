/*
 * Checks that the application object is the App class, that the launcher resolves to
 * LoginActivity, and that signing in with an empty user name shows an alert while the login screen
 * stays open.
 */
package com.android.cashww.icard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import org.junit.Test;

public class LoginActivityTest extends AppTestBase {

    @Test
    public void appStartsAtLoginActivity() throws Exception {
        assertTrue(app instanceof App);
        // Limiting the intent to the app's own package keeps other launcher activities out of the
        // result.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        ResolveInfo info = app.getPackageManager().resolveActivity(launcher, 0);
        assertNotNull("no launcher activity", info);
        assertEquals(LoginActivity.class.getName(), info.activityInfo.name);
    }

    @Test
    public void signInWithEmptyUserNameShowsTheServiceAlert() throws Exception {
        LoginActivity activity = startLogin();
        // An empty user name with any password should produce the "Enter username." alert.
        pressSignIn(activity, "", "secret");

        AlertDialog alert = waitForAlert();
        assertTrue(message(alert), message(alert).contains("Enter username."));
        // The screen stays open and starts no other activity.
        assertFalse(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
