/*
 * Base for Robolectric tests that drive the app's screens end to end against StandIn. StandIn is
 * started once per test class, and before each test it is reset and the real ICardDataProvider is
 * created and registered, so the screens' own bindService calls receive its binder. Helpers start
 * screens, follow the intents they fire, tap views and poll with waitFor, which idles the main
 * looper so results posted from background work get delivered. After each test, finishQueuedTasks
 * drains AsyncTask's serial executor.
 */
package com.android.cashww.icard;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Instrumentation;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.branoren.cashww.cashicard.R;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.concurrent.CountDownLatch;

import standin.StandIn;

/**
 * Runs the app as it is joined: the real ICardDataProvider bound by the screens themselves, the
 * stand-in for the outside hosts answering, and the sign-in made through LoginActivity.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    /**
     * The Robolectric application, set anew in bindTheRealService for every test; locate reaches
     * the location manager through it.
     */
    protected Application app;

    /**
     * A polled check for waitFor; an exception it throws propagates out of waitFor and fails the
     * test.
     */
    public interface Condition {
        boolean holds() throws Exception;
    }

    @BeforeClass
    public static void startStandIn() {
        StandIn.ensureStarted();
    }

    @Before
    public void bindTheRealService() {
        // Reset comes first, before any service or screen for this test exists.
        StandIn.reset();
        app = RuntimeEnvironment.getApplication();
        // Built through Robolectric's service lifecycle, so onCreate has run before onBind is
        // called below.
        ICardDataProvider service = Robolectric.buildService(ICardDataProvider.class).create().get();
        // Registers this binder with the shadow application for the ICardDataProvider component,
        // so any bindService from the app for it connects to this one instance.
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
        // Two passes: the first marker runs only after every task queued before it, because the
        // executor is serial; results those tasks post to the main looper may queue further tasks,
        // which the second marker waits out.
        for (int pass = 0; pass < 2; pass++) {
            final CountDownLatch reached = new CountDownLatch(1);
            AsyncTask.SERIAL_EXECUTOR.execute(new Runnable() {
                public void run() {
                    reached.countDown();
                }
            });
            // waitFor idles the main looper while it waits, which is what delivers the finished
            // tasks' results.
            waitFor("the queued tasks", new Condition() {
                public boolean holds() {
                    return reached.getCount() == 0;
                }
            });
        }
    }

    /** Idles the main looper until the condition holds; background tasks run meanwhile. */
    protected static void waitFor(String what, Condition condition) throws Exception {
        // Gives up after 15 seconds, polling about every 20 ms, and then fails with the text in
        // what.
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            // Runs everything posted to the main looper before each check; without it the
            // condition could never see work the UI thread still has queued, such as task results
            // or new dialogs.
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
                // ProgressDialog is a subclass of AlertDialog, so a spinner shown during a request
                // would otherwise end the wait; only a showing alert of another kind counts.
                return latest != null && !(latest instanceof ProgressDialog) && latest.isShowing();
            }
        });
        // Read again after the wait; it is the dialog that ended the wait unless another alert was
        // shown in between.
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** The latest showing dialog that holds the view id. */
    protected static Dialog dialogWith(final int id) throws Exception {
        // A one-slot array, so the anonymous Condition can hand back the dialog it finds.
        final Dialog[] found = new Dialog[1];
        waitFor("a dialog with " + id, new Condition() {
            public boolean holds() {
                List<Dialog> shown = ShadowDialog.getShownDialogs();
                // Walks from the newest shown dialog backwards and stops at the first one still
                // showing that contains the id; dismissed dialogs left in the list fail isShowing.
                for (int i = shown.size() - 1; i >= 0 && found[0] == null; i--) {
                    if (shown.get(i).isShowing() && shown.get(i).findViewById(id) != null) {
                        found[0] = shown.get(i);
                    }
                }
                return found[0] != null;
            }
        });
        return found[0];
    }

    /** The status of a record on the stand-in. */
    protected static String status(String key, String field, String value) {
        // Looks up the record in StandIn's key list whose field equals value and returns its
        // status as a string.
        return StandIn.str(StandIn.find(key, field, value), "status");
    }

    protected static String message(AlertDialog alert) {
        // String.valueOf turns a missing message into the text "null" rather than throwing.
        return String.valueOf(shadowOf(alert).getMessage());
    }

    protected static String text(Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    /** The text of the view's TextView child with this id, or null when it has none. */
    protected static String text(View view, int id) {
        View child = view.findViewById(id);
        // The cast fails with ClassCastException if the view with that id is not a TextView.
        return child == null ? null : ((TextView) child).getText().toString();
    }

    /** Whether the view shows whole on the screen. */
    protected static boolean shownWhole(View view) {
        Rect shown = new Rect();
        // getGlobalVisibleRect is false when no part shows; equal heights rule out a key cut off
        // at the top or bottom of the grid, and the zero check rules out a view not yet laid out.
        // Width is not checked.
        return view.getGlobalVisibleRect(shown) && shown.height() == view.getHeight() && view.getHeight() > 0;
    }

    /** Taps, for each word, the key on the pad that shows it on the screen, as a person would. */
    protected static void tapKeys(GridView keys, String... words) {
        for (String word : words) {
            View key = null;
            // Only the grid's current children are searched, that is the items it has laid out,
            // not every item of its adapter; the first match wins.
            for (int i = 0; i < keys.getChildCount() && key == null; i++) {
                if (word.equals(text(keys.getChildAt(i), R.id.keyText)) && shownWhole(keys.getChildAt(i))) {
                    key = keys.getChildAt(i);
                }
            }
            assertTrue("no key " + word + " on the screen", key != null);
            // Goes through the grid's item-click path with the key's adapter position, as a touch
            // would; the id argument is 0.
            keys.performItemClick(key, keys.getPositionForView(key), 0);
        }
    }

    /** A location fix, as the location manager reports it to the app. */
    protected void locate(double latitude, double longitude) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        // The shadow location manager hands the location to the listeners the app registered.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
    }

    /** The screen the activity started last, created and shown as the system would. */
    protected static <T extends Activity> T next(Activity from, Class<T> type) {
        // Takes the next started intent off the activity's queue, so repeated calls walk the
        // started screens in order.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started from " + from.getClass().getSimpleName(), intent);
        assertNotNull(intent.getComponent());
        // Compared by class name, since the intent holds only the component.
        if (!type.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("started " + intent.getComponent().getClassName());
        }
        // setup runs create, start, postCreate and resume and makes the window visible before the
        // activity is returned.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The screen, once it has bound the service. */
    protected static <T extends ICardServiceActivity> T bound(final T screen) throws Exception {
        waitFor(screen.getClass().getSimpleName() + " bound", new Condition() {
            public boolean holds() {
                // The screen's icardService field being set marks the bind; it relies on the
                // binder registered in bindTheRealService.
                return screen.icardService != null;
            }
        });
        return screen;
    }

    /** The screen comes back to the front, as when the one it opened closes. */
    protected static void backToFront(Activity screen) {
        // Makes the calls in the order the system does for a screen that was covered and is
        // uncovered: pause, stop, restart, start, resume.
        Instrumentation instrumentation = new Instrumentation();
        instrumentation.callActivityOnPause(screen);
        instrumentation.callActivityOnStop(screen);
        instrumentation.callActivityOnRestart(screen);
        instrumentation.callActivityOnStart(screen);
        instrumentation.callActivityOnResume(screen);
    }

    /** Taps the home entry with this label. */
    protected static void tap(ICardActivity home, int label) {
        LinearLayout entries = (LinearLayout) home.findViewById(R.id.home_entries);
        for (int i = 0; i < entries.getChildCount(); i++) {
            Button entry = (Button) entries.getChildAt(i);
            // Every child of home_entries is cast to Button; the first whose text equals the
            // label's string is clicked, and none matching fails the test.
            if (entry.getText().toString().equals(home.getString(label))) {
                entry.performClick();
                return;
            }
        }
        throw new AssertionError("no home entry " + home.getString(label));
    }

    /** Taps the home entry with this label and follows to the screen it opens. */
    protected static <T extends Activity> T open(ICardActivity home, int label, Class<T> type) {
        tap(home, label);
        return next(home, type);
    }

    protected LoginActivity startLogin() throws Exception {
        // Returned only once bound, so a tap on Sign in can reach the service.
        return bound(Robolectric.buildActivity(LoginActivity.class).setup().get());
    }

    /** Types the user name and password on the sign-in screen and taps Sign in. */
    protected static void pressSignIn(LoginActivity login, String user, String password) {
        ((EditText) login.findViewById(R.id.login_user)).setText(user);
        ((EditText) login.findViewById(R.id.login_password)).setText(password);
        login.findViewById(R.id.login_sign_in).performClick();
    }

    /** Signs in through the sign-in screen, as a user would, and opens the home. */
    protected ICardActivity signIn(String user, String password) throws Exception {
        final LoginActivity login = startLogin();
        pressSignIn(login, user, password);
        waitFor("the sign-in", new Condition() {
            public boolean holds() {
                // The wait ends only when LoginActivity finishes itself; if it never does, it
                // times out after 15 seconds.
                return login.isFinishing();
            }
        });
        // The home must be the next screen LoginActivity started, and it is handed back once it
        // too has bound the service.
        return bound(next(login, ICardActivity.class));
    }
}
