package com.android.cashww.icard.utils;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.android.cashww.icard.App;

/**
 * Background thread that opens the lock screen once the logged-in user has been idle longer than
 * period milliseconds; touch() restarts the idle timer.
 */
public class Waiter extends Thread {

    private static final String TAG = Waiter.class.getName();

    private Context mContext;
    private App mApp;
    private boolean stop = false;
    private volatile long lastUsed;
    private volatile long period;

    public Waiter(Context context, App app) {
        mContext = context;
        mApp = app;
        period = 0;
    }

    public Waiter(long period, Context context, App app) {
        mContext = context;
        mApp = app;
        this.period = period;
    }

    public void setPeriod(long period) {
        this.period = period;
    }

    public long getPeriod() {
        return period;
    }

    @Override
    public void run() {
        touch();
        while (true) {
            // Idle time is measured after the 5 s sleep, so that a touch during the sleep counts,
            // and checked every 5 s. With a period of 60000, the lock shows at roughly 60 to 65 s
            // of inactivity.
            try {
                Thread.sleep(5000);
            }
            catch (InterruptedException e) {
                // An interrupt ends the current sleep; the loop ends below once forceInterrupt has set stop.
                Log.d(TAG, "Waiter interrupted!");
                e.printStackTrace();
            }
            long inactiveTime = System.currentTimeMillis() - lastUsed;
            // show the lock screen once the user has been idle longer than the period
            if (period != 0 && inactiveTime > period) {
                if (mApp.getLoggedInMember() != null) {
                    if (!mApp.isLockScreenShowing() && App.isActivityVisible()) {
                        Intent intent = new Intent("com.error.activity");
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        PendingIntent pendingIntent = PendingIntent.getActivity(mContext, 22, intent, 0);
                        try {
                            pendingIntent.send();
                            mApp.setLockScreenShowing(true);
                            period = 0;
                        }
                        catch (PendingIntent.CanceledException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            if (stop) {
                break;
            }
        }
        Log.d(TAG, "Finishing Waiter thread");
    }

    public synchronized void touch() {
        lastUsed = System.currentTimeMillis();
    }

    public synchronized void forceInterrupt() {
        stop = true;
        this.interrupt();
    }
}
