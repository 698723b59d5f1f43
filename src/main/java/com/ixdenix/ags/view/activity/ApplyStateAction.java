/*
 * Wraps one drone command as a no-argument Kotlin callback. When run, it sends the command to the
 * current drone if one is connected, then marks the activity's dialog as closed whether or not
 * anything was sent.
 */
package com.ixdenix.ags.view.activity;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import app.viewmodel.AppModel;
import app.viewmodel.DroneObject;

final class ApplyStateAction extends Lambda implements Function0 {
    /**
     * Only the low 8 bits are sent, because run casts the value to a byte; for example, 0x1FF goes
     * out as 0xFF.
     */
    final int cmd;
    final MapVideoActivity activity;

    ApplyStateAction(int i, MapVideoActivity activity) {
        super(0);
        this.cmd = i;
        this.activity = activity;
    }

    @Override
    public Object invoke() {
        run();
        return Unit.INSTANCE;
    }

    public final void run() {
        DroneObject drone = AppModel.getDrone();
        if (drone != null) {
            drone.sendByte((byte) this.cmd);
        }
        // This runs even when there is no drone, so the dialog flag is cleared in either case.
        MapVideoActivity.setDialogShown(this.activity, false);
    }
}
