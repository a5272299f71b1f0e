/*
 * Robolectric tests cover the idle lock. With a lock time saved, the app's Waiter starts
 * LockScreenActivity after inactivity, touches keep it away, and the saved passcode closes it.
 * startedWhileIdle interrupts the Waiter every 100 ms and returns the first activity started
 * before its deadline.
 */
package com.android.cashww.icard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MotionEvent;
import android.widget.GridView;
import android.widget.TextView;

import com.android.cashww.icard.utils.Waiter;

import org.branoren.cashww.cashicard.R;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;

public class LockScreenTest extends AppTestBase {

    /**
     * Skipped when getWaiter is null, which is what withoutALockTimeNoLockOpens shows happens
     * without a lock time.
     */
    @After
    public void quietTheWaiter() {
        // its thread outlives the test
        if (((App) app).getWaiter() != null) {
            ((App) app).getWaiter().setPeriod(0);
        }
    }

    /** What the idle app starts within the time; woken from its sleep, the Waiter checks at once instead of every 5 s. */
    private Intent startedWhileIdle(long millis) throws Exception {
        // Checks about every 100 ms, so 5000 ms gives roughly 50 checks; null means nothing
        // started in time.
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            ((App) app).getWaiter().interrupt();
            Thread.sleep(100);
            Intent started = shadowOf(app).getNextStartedActivity();
            if (started != null) {
                return started;
            }
        }
        return null;
    }

    @Test
    public void idleMemberIsLockedUntilTheRightPasscode() throws Exception {
        // A lock time of "1000" is what starts the Waiter; 4701 is the code that unlocks.
        ICardPreferences.saveLockTime(app, "1000");
        ICardPreferences.savePassCode(app, "4701");
        signIn("alice", "alice123");

        Intent lock = startedWhileIdle(5000);
        assertNotNull("no lock screen", lock);
        // Resolving the intent confirms it targets LockScreenActivity rather than just any
        // activity.
        assertEquals(LockScreenActivity.class.getName(),
                app.getPackageManager().resolveActivity(lock, 0).activityInfo.name);
        LockScreenActivity screen = Robolectric.buildActivity(LockScreenActivity.class, lock).setup().get();
        GridView keys = (GridView) screen.findViewById(R.id.lock_keys);

        // A wrong code must not unlock; back does not close the screen, and the typed code is
        // cleared.
        tapKeys(keys, "1", "2", "3", "4");
        screen.onBackPressed();
        assertFalse(screen.isFinishing());
        assertEquals("", ((TextView) screen.findViewById(R.id.lock_code)).getText().toString());

        tapKeys(keys, "4", "7", "0", "1");
        assertTrue(screen.isFinishing());
        assertFalse(((App) app).isLockScreenShowing());
        // For 300 ms after unlocking, no new lock may start.
        assertNull("locked again at once", startedWhileIdle(300));
    }

    @Test
    public void touchesKeepTheLockAway() throws Exception {
        ICardPreferences.saveLockTime(app, "1000");
        ICardActivity home = signIn("alice", "alice123");
        // Eight touches, each followed by 250 ms of checks, keep the app in use for about 2 s,
        // twice the lock time, yet no lock may start.
        for (int i = 0; i < 8; i++) {
            home.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
            assertNull("locked while in use", startedWhileIdle(250));
        }
    }

    @Test
    public void withoutALockTimeNoLockOpens() throws Exception {
        // Only a passcode is saved, so no Waiter exists and nothing starts.
        ICardPreferences.savePassCode(app, "4701");
        signIn("alice", "alice123");
        assertNull(((App) app).getWaiter());
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
