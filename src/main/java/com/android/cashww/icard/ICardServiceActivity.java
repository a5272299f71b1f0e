/*
 * Base class that binds each screen to ICardDataProvider through the application context and hands
 * control to the subclass once the binder arrives. It also feeds the idle lock: every resume marks
 * the app visible and starts or refreshes the Waiter, every user interaction restarts its idle
 * time, and pause clears the visible flag. On destroy it unbinds and drops the service reference.
 */
package com.android.cashww.icard;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.FragmentActivity;

/**
 * Base of the screens that talk to ICardDataProvider. onCreate sets mApp, calls setViewsNExtras()
 * and binds the service; startFetchingData() runs once it is bound.
 */
public class ICardServiceActivity extends FragmentActivity {

    protected ICardDataProvider icardService = null;
    protected App mApp;
    /**
     * Cleared by a subclass just before it opens LoginActivity itself.
     */
    protected boolean resume = true;
    /**
     * True only when bindService reported success; it guards both the rebinding in onResume and
     * the unbind in onDestroy.
     */
    private boolean bound = false;

    private ServiceConnection icardServiceConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder binder) {
            // The binder is cast to ICardMyBinder, so the service must run in this process and
            // return that type.
            icardService = ((ICardDataProvider.ICardMyBinder) binder).getService();
            startFetchingData();
        }

        public void onServiceDisconnected(ComponentName className) {
            // Only the reference is dropped; bound stays true, so onResume does not bind again.
            icardService = null;
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mApp = (App) getApplication();
        setViewsNExtras();
        bindICardService();
    }

    /**
     * Sets the content view and reads the extras. Called before the service is bound.
     */
    public void setViewsNExtras() {
    }

    /**
     * Called on the main thread once icardService is set.
     */
    public void startFetchingData() {
    }

    private void bindICardService() {
        // Binding goes through the application context, so onDestroy has to unbind through that
        // same context.
        bound = getApplicationContext().bindService(
                new Intent(getApplicationContext(), ICardDataProvider.class),
                icardServiceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * The session could not be renewed: sign in again.
     */
    protected void sessionExpired() {
        Intent i = new Intent(this, LoginActivity.class);
        startActivity(i);
        // finish() removes this screen, so Back from sign-in does not return to it.
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (icardService == null && !bound) {
            bindICardService();
        }
        App.activityResumed();
        // Each resumed screen re-reads the saved lock time, so a changed setting takes effect on
        // the next screen shown.
        mApp.startWaiter();
    }

    /**
     * Any touch or key restarts the idle time of the lock.
     */
    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        if (mApp.getWaiter() != null) {
            mApp.getWaiter().touch();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        App.activityPaused();
    }

    @Override
    protected void onDestroy() {
        if (bound) {
            try {
                getApplicationContext().unbindService(icardServiceConnection);
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
            bound = false;
        }
        icardService = null;
        super.onDestroy();
    }
}
