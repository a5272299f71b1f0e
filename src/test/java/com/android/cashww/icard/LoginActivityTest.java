package com.android.cashww.icard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;

import org.branoren.cashww.cashicard.R;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    private Application app;

    @Before
    public void bindTheRealService() {
        app = RuntimeEnvironment.getApplication();
        // The real ICardDataProvider, created as the system would; the screens' own bindService
        // then receives its binder in onServiceConnected.
        ServiceController<ICardDataProvider> service = Robolectric.buildService(ICardDataProvider.class).create();
        Intent bind = new Intent(app, ICardDataProvider.class);
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, ICardDataProvider.class), service.get().onBind(bind));
    }

    @Test
    public void appStartsAtLoginActivity() throws Exception {
        assertTrue(app instanceof App);
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        ResolveInfo info = app.getPackageManager().resolveActivity(launcher, 0);
        assertNotNull("no launcher activity", info);
        assertEquals(LoginActivity.class.getName(), info.activityInfo.name);

        Activity started = Robolectric.buildActivity(
                Class.forName(info.activityInfo.name).asSubclass(Activity.class), launcher).setup().get();
        assertTrue(started instanceof LoginActivity);
        assertNotNull(started.findViewById(R.id.login_sign_in));
    }

    @Test
    public void signInWithEmptyUserNameShowsTheServiceAlert() throws Exception {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull("ICardDataProvider not bound", activity.icardService);

        ((EditText) activity.findViewById(R.id.login_user)).setText("");
        ((EditText) activity.findViewById(R.id.login_password)).setText("secret");
        ((Button) activity.findViewById(R.id.login_sign_in)).performClick();

        AlertDialog alert = waitForAlert();
        assertNotNull("no alert shown", alert);
        assertTrue(alert.isShowing());
        String message = String.valueOf(shadowOf(alert).getMessage());
        assertTrue(message, message.contains("Enter username."));

        assertFalse(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    /**
     * The sign-in runs in an AsyncTask: waits for it and idles the main looper until an alert
     * other than the progress dialog shows.
     */
    private AlertDialog waitForAlert() throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();
            if (latest != null && !(latest instanceof ProgressDialog)) {
                return latest;
            }
            Thread.sleep(20);
        }
        return null;
    }
}
