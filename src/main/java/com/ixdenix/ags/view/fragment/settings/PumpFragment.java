/*
 * Settings screen that shows two numbers from the shared model's live point in two text fields,
 * keeps a tuner in step with entry 68 of the live track list, and sends edits back to the drone.
 * initViews wires three buttons to onClick, sets up the tuner, subscribes to both live streams and
 * then calls readPair on the drone. onClick picks the apply, submit or cancel path by view id.
 * Submit and cancel each end in a dialog that cannot be cancelled, whose OK action sends a query
 * to the drone. Every drone call is skipped when the model holds no drone.
 */
package com.ixdenix.ags.view.fragment.settings;

import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import app.viewmodel.AppModel;
import app.viewmodel.DroneObject;

import com.ixdenix.ags.R;
import com.ixdenix.ags.view.dialog.TextDialog;
import com.ixdenix.ags.view.widget.NumberTuner2;

import device.protocol.PointF2;
import device.protocol.TrackList;

import callback.BaseFragment;

import ui.FormatUtils;

import kotlin.jvm.internal.Intrinsics;

public final class PumpFragment extends BaseFragment implements View.OnClickListener {

    public PumpFragment() {
        super(R.layout.fragment_pump_settings);
    }

    @Override
    public void onClick(View v) {
        // A null view gives a null id, which matches no branch, so the click is ignored.
        Integer viewId = v == null ? null : v.getId();
        if (viewId == null || viewId != R.id.btn_apply_prm) {
            if (viewId != null && viewId == R.id.btn_submit) {
                confirmBumpCalibration();
            } else if (viewId != null && viewId == R.id.btn_cancel) {
                resetBumpCalibration();
            }
        } else {
            applyPumpCalibration();
        }
    }

    @Override
    public void initViews() {
        ((TextView) getView().findViewById(R.id.btn_apply_prm)).setOnClickListener(this);
        ((TextView) getView().findViewById(R.id.btn_submit)).setOnClickListener(this);
        ((TextView) getView().findViewById(R.id.btn_cancel)).setOnClickListener(this);
        // The same 0.1 is passed as the first and third argument of setRange. The 1.0 set next is
        // shown only until the observed track list supplies a stored value.
        float f = 0.1f;
        ((NumberTuner2) getView().findViewById(R.id.tuner)).setRange(f, 3.0f, f, 1);
        ((NumberTuner2) getView().findViewById(R.id.tuner)).setValue(1.0f);
        ((NumberTuner2) getView().findViewById(R.id.tuner)).setValueChangeListener(new TunerListener());
        AppModel model = AppModel.INSTANCE;
        // Both observers are registered before readPair is called, so a point published in reply
        // reaches showPumpValues.
        observe(model.getPointLive(), (point) -> showPumpValues(this, point));
        observe(model.getTrackLive(), (track) -> showTunerValue(this, track));
        DroneObject drone = model.getDrone();
        if (drone != null) {
            drone.readPair();
        }
    }

    /**
     * Static helper that takes the fragment explicitly. A null point is ignored, so the fields
     * keep their last text. Both values go through FormatUtils.format with 3.
     */
    private static final void showPumpValues(PumpFragment owner, PointF2 point) {
        Intrinsics.checkNotNullParameter(owner, "this$0");
        if (point != null) {
            ((EditText) owner.getView().findViewById(R.id.et_lat)).setText(FormatUtils.format(point.pointX, 3));  //lat
            ((EditText) owner.getView().findViewById(R.id.et_lng)).setText(FormatUtils.format(point.pointY, 3));  //lng
        }
    }

    /**
     * Index 68 is the same entry that TunerListener writes with setHeightParam, so the tuner shows
     * the stored value of the parameter it edits.
     */
    private static final void showTunerValue(PumpFragment owner, TrackList track) {
        Intrinsics.checkNotNullParameter(owner, "this$0");
        if (track != null) {
            ((NumberTuner2) owner.getView().findViewById(R.id.tuner)).setValue(track.getValue(68));
        }
    }

    /**
     * The lat field is parsed before the lng field. Text that does not parse, including an empty
     * field, throws before sendPair is reached, so nothing is sent and the error string is shown
     * instead.
     */
    private final void applyPumpCalibration() {
        try {
            float lat = Float.parseFloat(((EditText) getView().findViewById(R.id.et_lat)).getText().toString());
            float lng = Float.parseFloat(((EditText) getView().findViewById(R.id.et_lng)).getText().toString());
            DroneObject drone = AppModel.INSTANCE.getDrone();
            if (drone != null) {
                drone.sendPair(lat, lng);
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
            showError(R.string.calib_straight_longer);
        }
    }

    /**
     * Parses the et_lat field as the speed. A parse failure skips both setSpeed and the dialog, so
     * the stop action can only be offered after a valid number was accepted.
     */
    private final void confirmBumpCalibration() {
        try {
            float speed = Float.parseFloat(((EditText) getView().findViewById(R.id.et_lat)).getText().toString());
            DroneObject drone = AppModel.INSTANCE.getDrone();
            if (drone != null) {
                drone.setSpeed(speed);
            }
            Context context = requireContext();
            Intrinsics.checkNotNullExpressionValue(context, "requireContext()");
            String string = getString(R.string.bump_calib_tip);
            Intrinsics.checkNotNullExpressionValue(string, "getString(R.string.bump_calib_tip)");
            new TextDialog(context, string, true).setCancelable(false).setOnOk(StopCalibrationAction.INSTANCE).show();
        } catch (NumberFormatException e) {
            e.printStackTrace();
            showError(R.string.calib_straight_longer);
        }
    }

    /**
     * Nothing is parsed here, so this path never shows the error. It calls syncCommander and then
     * shows the same tip, whose OK runs ResetCalibrationAction.
     */
    private final void resetBumpCalibration() {
        DroneObject drone = AppModel.INSTANCE.getDrone();
        if (drone != null) {
            drone.syncCommander();
        }
        Context context = requireContext();
        Intrinsics.checkNotNullExpressionValue(context, "requireContext()");
        String string = getString(R.string.bump_calib_tip);
        Intrinsics.checkNotNullExpressionValue(string, "getString(R.string.bump_calib_tip)");
        new TextDialog(context, string, true).setCancelable(false).setOnOk(ResetCalibrationAction.INSTANCE).show();
    }
}
