/*
 * Forwards each tuner change to the drone as height parameter 68, the entry PumpFragment reads
 * back into the tuner. Ignored without a drone.
 */
package com.ixdenix.ags.view.fragment.settings;

import app.viewmodel.AppModel;
import app.viewmodel.DroneObject;

import app.widget.TunerWidgets;

public final class TunerListener implements TunerWidgets.ValueChangeListener {

    TunerListener() {
    }

    @Override
    public void onValueChanged(float value) {
        DroneObject drone = AppModel.INSTANCE.getDrone();
        if (drone != null) {
            drone.setHeightParam(68, value);
        }
    }
}
