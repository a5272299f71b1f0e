/*
 * Creates its LocalActivityManager in onCreate, restoring it from the bundle saved under one key.
 * It forwards resume, pause, stop and destroy to the manager after the fragment's own handling, so
 * the hosted activities follow the fragment. The manager exists only from onCreate on, so
 * subclasses may call getLocalActivityManager only after that.
 */
package com.android.cashww.icard.fragments;

import android.app.LocalActivityManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;

/**
 * A fragment that owns a LocalActivityManager for the activities it hosts and passes its own lifecycle on
 * to them.
 */
public class LocalActivityManagerFragment extends Fragment {

  private static final String KEY_STATE_BUNDLE="localActivityManagerState";

  private LocalActivityManager mLocalActivityManager;

  protected LocalActivityManager getLocalActivityManager() {
    return(mLocalActivityManager);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    Bundle state=null;

    if (savedInstanceState != null) {
      // Null on a first start, so the manager starts with no saved state.
      state=savedInstanceState.getBundle(KEY_STATE_BUNDLE);
    }

    // The true argument selects single mode, in which the manager keeps at most one activity
    // resumed.
    mLocalActivityManager=new LocalActivityManager(getActivity(), true);
    mLocalActivityManager.dispatchCreate(state);
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    outState.putBundle(KEY_STATE_BUNDLE,
                       mLocalActivityManager.saveInstanceState());
  }

  @Override
  public void onResume() {
    super.onResume();
    mLocalActivityManager.dispatchResume();
  }

  @Override
  public void onPause() {
    super.onPause();
    // Passing whether the host is finishing lets the hosted activities be finished along with it,
    // not only paused.
    mLocalActivityManager.dispatchPause(getActivity().isFinishing());
  }

  @Override
  public void onStop() {
    super.onStop();
    mLocalActivityManager.dispatchStop();
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    mLocalActivityManager.dispatchDestroy(getActivity().isFinishing());
  }
}
