/*
 * Stand-in for Google Maps Android API v2 (not served to this build): the support-library fragment that holds
 * the map. Its view is an empty frame (the stand-in draws no tiles); getMap() answers the one GoogleMap.
 */
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SupportMapFragment extends Fragment {

    private final GoogleMap map = new GoogleMap();

    public SupportMapFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // An empty frame, where the real fragment's view shows the map.
        return new FrameLayout(inflater.getContext());
    }

    public GoogleMap getMap() {
        return map;
    }
}
