/*
 * Settings page that lists three drone parameters (engine lock time, location type, battery type),
 * asks for confirmation before sending any edit, and offers clear, heartbeat and two mode buttons.
 * initViews builds the items and adapter first, then subscribes to live model data, so the update
 * handlers can rely on params and adapter existing. storedValues keeps the last confirmed or
 * received value for each item. On OK, ApplyAction overwrites that item's slot and sends the value
 * to the drone; on cancel, ResetAction copies every slot back onto its item.
 */
package com.ixdenix.ags.view.fragment.settings;

import com.ixdenix.ags.R;

import android.content.Context;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import callback.BaseFragment;

import com.ixdenix.ags.view.dialog.TextDialog;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Lambda;

import app.viewmodel.AppModel;
import app.viewmodel.DroneObject;

import app.video.ParamAdapter;

import device.protocol.EventSource;
import device.protocol.ImuData;
import device.protocol.MultiRecord;
import device.protocol.TrackList;


/**
 * 校准高级设置页
 */
public final class CalibAdvFragment extends BaseFragment implements View.OnClickListener, ParamAdapter.ParamChangeListener {
    static {
        new Companion(null);
    }

    /**
     * 发动机锁定时间、定位类型、电池类型
     */
    private ParamAdapter.ParamItem[] params;
    /**
     * Last accepted value per item, indexed like params; the cancel path restores items from here,
     * so every place that accepts a value (sensor update, apply, lock time snapshot) writes the
     * matching slot.
     */
    private float[] storedValues;
    private ParamAdapter adapter;
    /**
     * 发动机锁定时间
     */
    private float lockTime = 30000f;

    public CalibAdvFragment() {
        super(R.layout.settings_calib_adv);
    }

    @Override
    public void initViews() {
        // Must run first: the observers registered below call onStatusUpdate and onSensorUpdate,
        // which index params and use adapter.
        initParams();
        View view = getView();
        ((TextView) (view == null ? null : view.findViewById(R.id.clearButton))).setOnClickListener(this);
        View view1 = getView();
        ((TextView) (view1 == null ? null : view1.findViewById(R.id.heartbeatButton))).setOnClickListener(this);
        View view2 = getView();
        ((TextView) (view2 == null ? null : view2.findViewById(R.id.mode1Button))).setOnClickListener(this);
        View view3 = getView();
        ((TextView) (view3 == null ? null : view3.findViewById(R.id.mode2Button))).setOnClickListener(this);
        AppModel model = AppModel.INSTANCE;
        EventSource drone = model.getDrone();
        if (drone != null) {
            // Registered here and removed in onDestroyView; each result reported to it becomes an
            // OK or FAIL message.
            drone.addStateListener(resultCallback);
        }
        observe(model.getImuData(), this::onStatusUpdate);
        observe(model.getTrackLive(), this::onSensorUpdate);

        DroneObject drone2 = model.getDrone();
        if (drone2 != null) {
            drone2.readParamsAgain();
        }
        // Reads only the current snapshot; if no MultiRecord has arrived yet, the lock time keeps
        // its default of 30000, and nothing here observes later records.
        MultiRecord data = model.getMultiLive().getValue();
        if (data != null) {
            lockTime = data.countA;
            params[0].setValue(lockTime);
            // Read back from the item rather than copied from lockTime, so the stored slot holds
            // exactly what the item holds after setValue.
            storedValues[0] = params[0].getValue();
            adapter.notifyDataSetChanged();
        }
    }

    private final void setParams(ParamAdapter.ParamItem[] paramItems) {
    }

    private void initParams() {
        ParamAdapter.ParamItem[] items = new ParamAdapter.ParamItem[3];
        ParamAdapter.NumberParam param = new ParamAdapter.NumberParam(0, getString(R.string.engine_lock_time),
                30000f, 0f, 60000f, 30f, 0, false, null);
        items[0] = param;

        String label = getString(R.string.param_calib_adv_location_type);
        // Option codes 1, 2, 3 pair by position with the strings of the location-type array; the
        // item starts at code 1.
        int[] value = {1, 2, 3};
        String[] values = getResources().getStringArray(R.array.param_location_type);
        ParamAdapter.RadioParam param1 = new ParamAdapter.RadioParam(1, label, 1,
                value, values, false);
        items[1] = param1;

        String label2 = getString(R.string.param_calib_adv_battery_type);
        int[] value2 = {1, 2, 3};
        String[] values2 = getResources().getStringArray(R.array.param_battery_type);
        ParamAdapter.RadioParam param2 = new ParamAdapter.RadioParam(2, label2, 1,
                value2, values2, false);

        items[2] = param2;
        params = items;
        setParams(items);
        // Snapshot of the defaults, so a cancel before any drone data arrives restores them.
        storedValues = new float[params.length];
        for (int i = 0; i < params.length; i++) {
            storedValues[i] = params[i].getValue();
        }
        Context requireContext = requireContext();
        adapter = new ParamAdapter(requireContext, params);
        View view = getView();
        ((ListView) (view == null ? null : view.findViewById(R.id.listView))).setAdapter(adapter);
        adapter.setListener(this);
    }

    private final void restoreParams() {
        for (int i = 0; i < params.length; i++) {
            params[i].setValue(storedValues[i]);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onParamChanged(ParamAdapter.ParamItem param) {
        // The item already holds the edited value here: OK sends and records it, while Cancel
        // reverts every item from storedValues, not just this one.
        Context activity = requireContext();
        new TextDialog(activity, getString(R.string.confirm_change))
                .setOnOk(new ApplyAction(param))
                .setOnCancel(new ResetAction()).show();
    }

    private void onStatusUpdate(ImuData data) {
        if (data != null) {
            // 发动机锁定时间只在类型为 2 时显示
            boolean enable = data.satelliteCount == 2;
            // Refreshes only when visibility actually flips, so frequent IMU updates do not
            // rebuild the list each time.
            if (params[0].isVisible() != enable) {
                params[0].setVisible(enable);
                adapter.refresh();
            }
        }
    }

    private void onSensorUpdate(TrackList data) {
        if (data != null) {
            // Keys 66 and 67 match the ones ApplyAction writes with setOutput. Each update
            // overwrites both the item and its stored slot, so an edit still waiting for
            // confirmation is replaced.
            params[1].setValue(data.getValue(66));
            params[2].setValue(data.getValue(67));
            storedValues[1] = params[1].getValue();
            storedValues[2] = params[2].getValue();
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
        DroneObject drone;
        // For a null view id stays null, no branch matches and nothing is sent.
        Integer id = v == null ? null : v.getId();
        int id2 = R.id.clearButton;
        if (id != null && id2 == id.intValue()) {
            AppModel appModel = AppModel.INSTANCE;
            DroneObject drone2 = appModel.getDrone();
            if (drone2 == null) {
                return;
            }
            drone2.sendClear();
            return;
        }
        int id3 = R.id.heartbeatButton;
        if (id != null && id3 == id.intValue()) {
            AppModel appModel2 = AppModel.INSTANCE;
            DroneObject drone3 = appModel2.getDrone();
            if (drone3 == null) {
                return;
            }
            drone3.sendHeartbeat();
            return;
        }
        int id4 = R.id.mode1Button;
        // The mode1 branch only fetches the drone and then falls out of the if-else to setMode(1)
        // at the end; mode2 sends setMode(2) inside its own branch.
        if (id != null && id4 == id.intValue()) {
            AppModel appModel3 = AppModel.INSTANCE;
            drone = appModel3.getDrone();
            if (drone == null) {
                return;
            }
        } else {
            int id5 = R.id.mode2Button;
            if (id != null && id5 == id.intValue()) {
                AppModel appModel4 = AppModel.INSTANCE;
                drone = appModel4.getDrone();
                if (drone == null) {
                    return;
                }
                drone.setMode(2);
                return;
            }
            return;
        }
        drone.setMode(1);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Without this the drone keeps calling this fragment's callback after its view is gone.
        EventSource drone = AppModel.INSTANCE.getDrone();
        if (drone != null) {
            drone.removeStateListener(resultCallback);
        }
    }

    /**
     * 设置结果提示
     */
    private final Function1<Boolean, Unit> resultCallback = new Function1<Boolean, Unit>() {
        @Override
        public Unit invoke(Boolean bool) {
            // Unboxes and forwards to the primitive overload, which shows OK for true and FAIL for
            // false.
            invoke(bool.booleanValue());
            return Unit.INSTANCE;
        }

        public final void invoke(boolean suc) {
            showMessage(suc ? "OK" : "FAIL");
        }
    };

    /**
     * Runs on dialog OK for one edited item; the item's type doubles as its index into
     * storedValues, 0 to 2 for the items built in initParams.
     */
    private final class ApplyAction extends Lambda<Unit> implements Function0<Unit> {
        private final ParamAdapter.ParamItem param;

        ApplyAction(ParamAdapter.ParamItem param) {
            super(0);
            this.param = param;
        }

        @Override
        public Unit invoke() {
            perform();
            return Unit.INSTANCE;
        }

        public final void perform() {
            DroneObject drone = AppModel.INSTANCE.getDrone();
            if (drone != null) {
                float[] storeArr = storedValues;
                // Recorded only when a drone is present and before sending; with no drone the edit
                // stays on screen unrecorded, so a later cancel reverts it.
                storeArr[param.getType()] = param.getValue();
                switch (param.getType()) {
                    // 发动机锁定时间
                    case 0:
                        // List values are floats and the int cast truncates toward zero, e.g. 29.7
                        // is sent as 29.
                        drone.setMotorValue((int) param.getValue());
                        return;
                    // 定位类型
                    case 1:
                        drone.setOutput(66, (int) param.getValue());
                        return;
                    // 电池类型
                    case 2:
                        drone.setOutput(67, (int) param.getValue());
                        return;
                    case 3:
                        drone.setMode((int) param.getValue());
                        return;
                    default:
                        return;
                }
            }
        }
    }

    /**
     * Cancel path: puts back every item's last stored value, undoing the pending edit.
     */
    private final class ResetAction extends Lambda<Unit> implements Function0<Unit> {
        ResetAction() {
            super(0);
        }

        @Override
        public Unit invoke() {
            perform();
            return Unit.INSTANCE;
        }

        public final void perform() {
            restoreParams();
        }
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
