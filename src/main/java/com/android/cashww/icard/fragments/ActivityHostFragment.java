/*
 * Hosts a whole Activity inside a fragment. onCreateView starts the activity class named by the
 * subclass through the fragment's local activity manager and returns that activity's window decor
 * view as the fragment's own view. getHostedActivity looks the activity up by the same tag.
 */
package com.android.cashww.icard.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;

public abstract class ActivityHostFragment extends LocalActivityManagerFragment {
  private static final String ACTIVITY_TAG="hosted";

  @Override
  public View onCreateView(LayoutInflater inflater,
                           ViewGroup container,
                           Bundle savedInstanceState) {
    View result=null;
    Intent intent=new Intent(getActivity(), getActivityClass());

    Window w=getLocalActivityManager().startActivity(ACTIVITY_TAG,
        intent);

    if (w!=null) {
      // With no window, the fragment returns a null view.
      result=w.getDecorView();
    }

    if (result != null) {
      ViewParent parent = result.getParent();

      if (parent != null) {
        ViewGroup v = (ViewGroup) parent;

        // A view can have only one parent, so the decor view is detached from any earlier parent
        // before the fragment's container adds it.
        v.removeView(result);
      }

      result.setVisibility(View.VISIBLE);

      result.setFocusableInTouchMode(true);

      // Lets the hosted activity's own views take focus before the decor view itself.
      if (result instanceof ViewGroup) {
        ((ViewGroup) result).setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
      }
    }

    return(result);
  }

  public Activity getHostedActivity() {
    return(getLocalActivityManager().getActivity(ACTIVITY_TAG));
  }

  protected abstract Class<? extends Activity> getActivityClass();
}
