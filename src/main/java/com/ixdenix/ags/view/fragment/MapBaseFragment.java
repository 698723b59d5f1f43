/*
 * Gives map fragments the map canvas and drone overlay owned by their host activity, throwing
 * IllegalStateException when the host is not a MapVideoActivity.
 */
package com.ixdenix.ags.view.fragment;

import androidx.fragment.app.FragmentActivity;

import com.ixdenix.ags.view.activity.MapVideoActivity;

import callback.BaseFragment;

import app.video.DroneMapOverlay;

import app.map.MapCanvas;

public abstract class MapBaseFragment extends BaseFragment {

    public MapBaseFragment(int createLayout) {
        super(createLayout);
    }

    public final MapCanvas getCanvas() {
        FragmentActivity activity = getActivity();
        // getActivity() returns null while the fragment is detached, which also fails this test,
        // so both getters only work while attached.
        if (activity instanceof MapVideoActivity) {
            return ((MapVideoActivity) activity).getCanvas();
        } else {
            throw new IllegalStateException("cannot get canvas".toString());
        }
    }

    public final DroneMapOverlay getDroneCanvas() {
        FragmentActivity activity = getActivity();
        if (activity instanceof MapVideoActivity) {
            return ((MapVideoActivity) activity).getDroneCanvasView();
        } else {
            throw new IllegalStateException("cannot get drone canvas".toString());
        }
    }
}
