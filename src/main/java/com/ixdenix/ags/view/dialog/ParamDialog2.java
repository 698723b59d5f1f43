/*
 * Builds a five-row parameter dialog on top of ParamDialog, seeded from nullable initial values
 * with fixed defaults for any that are null. Row 4 (pump time) is shown only while row 3 is set to
 * 1. On apply, all five rows are read back by index and sent to the listener unless every one
 * equals its non-null initial value.
 */
package com.ixdenix.ags.view.dialog;

import android.content.Context;
import android.content.res.Resources;

import kotlin.Unit;

import com.ixdenix.ags.R;

import app.video.ParamAdapter;

import kotlin.jvm.functions.Function5;

public final class ParamDialog2 extends ParamDialog {
    /**
     * Receives height, pump switch, pump time, navi pump switch and height type, in the order
     * applyParams passes them.
     */
    private Function5<? super Float, ? super Integer, ? super Integer, ? super Integer, ? super Integer, Unit> listener;
    private Integer naviPump;
    private final Float pointHeight;
    private final Integer pointPump;
    private final Integer pointPumpTime;
    private final Integer pointHeightType;

    static {
        new Companion();
    }

    /**
     * Any argument may be null. createParams then uses 0 for navi pump and height type, 5 for
     * height and pump time, and 1 for the pump switch.
     */
    public ParamDialog2(Context ctx, Integer naviPump, Float pointHeight, Integer pointPump, Integer pointPumpTime, Integer pointHeightType) {
        super(ctx);
        this.naviPump = naviPump;
        this.pointHeight = pointHeight;
        this.pointPump = pointPump;
        this.pointPumpTime = pointPumpTime;
        this.pointHeightType = pointHeightType;
    }

    public final ParamDialog2 setListener(Function5<? super Float, ? super Integer, ? super Integer, ? super Integer, ? super Integer, Unit> l) {
        listener = l;
        return this;
    }

    @Override
    public void onParamChanged2(ParamAdapter.ParamItem param) {
        // When the changed item's type is 3, row 4 is shown for value 1 and hidden for anything
        // else, and the adapter is notified so the list redraws.
        if (param.getType() == 3) {
            getParams()[4].setVisible((int) param.getValue() == 1);
            notifyAdapter();
        }
    }

    @Override
    public ParamAdapter.ParamItem[] createParams() {
        // Positions are fixed: applyParams reads by index and onParamChanged2 toggles index 4.
        ParamAdapter.ParamItem[] params = new ParamAdapter.ParamItem[5];
        Resources resources = getContext().getResources();
        // Each row is visible unless its constructor says otherwise.
        params[0] = new ParamAdapter.RadioParam(
                0,
                getContext().getString(R.string.param_dialog_navi_pump2),
                naviPump == null ? 0 : naviPump,
                new int[]{0, 1},
                resources.getStringArray(R.array.param_switch),
                true);

        params[1] = new ParamAdapter.RadioParam(
                1, getContext().getString(R.string.param_dialog_point_height_type2),
                pointHeightType == null ? 0 : pointHeightType, new int[]{0, 1},
                getContext().getResources().getStringArray(R.array.airline_point_height_type),
                true);

        params[2] = new ParamAdapter.NumberParam(
                2, getContext().getString(R.string.param_dialog_point_height2),
                pointHeight == null ? 5.0F : pointHeight, 2.0F, 30.0F, 1.0F, 0,
                true, null);

        params[3] = new ParamAdapter.RadioParam(
                3,
                getContext().getString(R.string.param_dialog_point_pump2),
                pointPump == null ? 1 : pointPump, new int[]{0, 1},
                getContext().getResources().getStringArray(R.array.param_switch),
                true);

        // Starts visible only when pointPump was passed as 1; null or 0 starts it hidden.
        params[4] = new ParamAdapter.NumberParam(
                4, getContext().getString(R.string.param_dialog_point_pump_time2),
                pointPumpTime == null ? 5.0F : (float) pointPumpTime, 0.0F, 60.0F, 1.0F, 0,
                pointPump != null && pointPump == 1,
                null);
        return params;
    }

    @Override
    public void applyParams() {
        // Values are read as floats, and the other rows are truncated to int, e.g. 5.0 becomes 5.
        float height = getParams()[2].getValue();
        int heightType = (int) getParams()[1].getValue();

        int pp = (int) getParams()[3].getValue();
        int ppt = (int) getParams()[4].getValue();
        int p = (int) getParams()[0].getValue();
        // Skips the listener only when all five initial values were given and none has changed; if
        // any initial value was null, the listener is always called. For example, changing height
        // from 5 to 6 with the rest unchanged calls it with 6.0.
        if (pointHeight != null && height == pointHeight
                && pointPump != null && pp == pointPump
                && pointPumpTime != null && ppt == pointPumpTime
                && naviPump != null && p == naviPump
                && pointHeightType != null && heightType == pointHeightType) {
            return;
        }
        listener.invoke(height, pp, ppt, p, heightType);
    }

    public static final class Companion {
        private Companion() {
        }
    }
}
