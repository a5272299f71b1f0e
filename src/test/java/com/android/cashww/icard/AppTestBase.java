package com.android.cashww.icard;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.widget.EditText;

import org.branoren.cashww.cashicard.R;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.concurrent.CountDownLatch;

import standin.StandIn;

/**
 * Runs the app as it is joined: the real ICardDataProvider bound by the screens themselves, the
 * stand-in for the outside hosts answering, and the sign-in made through LoginActivity.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected Application app;

    public interface Condition {
        boolean holds() throws Exception;
    }

    @BeforeClass
    public static void startStandIn() {
        StandIn.ensureStarted();
    }

    @Before
    public void bindTheRealService() {
        StandIn.reset();
        app = RuntimeEnvironment.getApplication();
        ICardDataProvider service = Robolectric.buildService(ICardDataProvider.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, ICardDataProvider.class),
                service.onBind(new Intent(app, ICardDataProvider.class)));
    }

    /**
     * Lets the tasks the test queued run out and answer here (the app's tasks share one serial
     * executor), so that none answers into the next test with this test's session.
     */
    @After
    public void finishQueuedTasks() throws Exception {
        for (int pass = 0; pass < 2; pass++) {
            final CountDownLatch reached = new CountDownLatch(1);
            AsyncTask.SERIAL_EXECUTOR.execute(new Runnable() {
                public void run() {
                    reached.countDown();
                }
            });
            waitFor("the queued tasks", new Condition() {
                public boolean holds() {
                    return reached.getCount() == 0;
                }
            });
        }
    }

    /** Idles the main looper until the condition holds; background tasks run meanwhile. */
    protected static void waitFor(String what, Condition condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.holds()) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("timed out waiting for " + what);
    }

    /** The latest alert that is not a progress dialog, once one shows. */
    protected static AlertDialog waitForAlert() throws Exception {
        waitFor("an alert", new Condition() {
            public boolean holds() {
                AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();
                return latest != null && !(latest instanceof ProgressDialog) && latest.isShowing();
            }
        });
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    protected static String message(AlertDialog alert) {
        return String.valueOf(shadowOf(alert).getMessage());
    }

    /** The screen the activity started last, created and shown as the system would. */
    protected static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started from " + from.getClass().getSimpleName(), intent);
        assertNotNull(intent.getComponent());
        if (!type.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("started " + intent.getComponent().getClassName());
        }
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    protected LoginActivity startLogin() throws Exception {
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        waitFor("the service bound", new Condition() {
            public boolean holds() {
                return login.icardService != null;
            }
        });
        return login;
    }

    /** Signs in through the sign-in screen, as a user would, and opens the home. */
    protected ICardActivity signIn(String user, String password) throws Exception {
        final LoginActivity login = startLogin();
        ((EditText) login.findViewById(R.id.login_user)).setText(user);
        ((EditText) login.findViewById(R.id.login_password)).setText(password);
        login.findViewById(R.id.login_sign_in).performClick();
        waitFor("the sign-in", new Condition() {
            public boolean holds() {
                return login.isFinishing();
            }
        });
        final ICardActivity home = next(login, ICardActivity.class);
        waitFor("the home bound", new Condition() {
            public boolean holds() {
                return home.icardService != null;
            }
        });
        return home;
    }
}
