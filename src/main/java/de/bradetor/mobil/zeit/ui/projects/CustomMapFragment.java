/*
 * Builds the usual map view, then appends a full-size FrameLayout with a transparent background as
 * the last child of its root, so that layer is drawn above the map while the map stays visible
 * through it.
 */
package de.bradetor.mobil.zeit.ui.projects;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.maps.SupportMapFragment;

/**
 * Map fragment that places a transparent overlay layout on top of the map view.
 */
public class CustomMapFragment extends SupportMapFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The root returned by the superclass is cast to ViewGroup below, and the overlay depends
        // on that.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        FrameLayout frameLayout = new FrameLayout(getActivity());
        frameLayout.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        ((ViewGroup) view).addView(frameLayout,
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
        // Returns the map's own root, now holding the overlay.
        return view;
    }
}
