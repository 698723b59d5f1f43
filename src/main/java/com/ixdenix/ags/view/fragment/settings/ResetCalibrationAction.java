/*
 * Singleton no-argument callback that PumpFragment passes as the OK action of its cancel dialog.
 * It asks the shared model's drone to send a query and returns Unit. It does nothing when there is
 * no drone.
 */
package com.ixdenix.ags.view.fragment.settings;

import app.viewmodel.AppModel;
import app.viewmodel.DroneObject;

import kotlin.Unit;

import kotlin.jvm.functions.Function0;

import kotlin.jvm.internal.Lambda;

final class ResetCalibrationAction extends Lambda implements Function0 {
    public static final ResetCalibrationAction INSTANCE = new ResetCalibrationAction();

    ResetCalibrationAction() {
        super(0);
    }

    @Override
    public Object invoke() {
        resetCalibration();
        return Unit.INSTANCE;
    }

    public final void resetCalibration() {
        DroneObject drone = AppModel.INSTANCE.getDrone();
        if (drone != null) {
            drone.sendQuery();
        }
    }
}
