/*
 * Debug grid that shows live IMU fields as text, one cell per title from the debug_name array.
 * initViews loads the titles and radar status strings, fills values with one "--" placeholder per
 * title, and then observes IMU data. updateValues overwrites cells 0 to 37 by position and
 * notifies the adapter. GridAdapter pairs each value with the title at the same position, so
 * titles and values must stay aligned and the title array needs at least 38 entries.
 */
package com.ixdenix.ags.view.fragment.settings;

import com.ixdenix.ags.R;

import android.content.Context;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import app.widget.BaseListAdapter;

import callback.BaseFragment;

import kotlin.jvm.internal.Intrinsics;

import app.viewmodel.AppModel;

import device.protocol.ImuData;


import ui.ContextUtilsKt;
import ui.FormatUtilsKt;

import java.util.ArrayList;
import java.util.List;

public final class DebugFragment extends BaseFragment {
    private List<String> values;
    private GridAdapter adapter;
    private String[] titles;
    private String[] radarStatus;

    public DebugFragment() {
        super(R.layout.fragment_debug);
        this.values = new ArrayList<>();

    }

    @Override
    public void initViews() {
        View view = getView();
        GridView gridView = (GridView) (view == null ? null : view.findViewById(R.id.gridView));
        Context requireContext = requireContext();
        // Four columns in landscape, three otherwise; recomputed each time the views are built.
        gridView.setNumColumns(ContextUtilsKt.isLandscape(requireContext) ? 4 : 3);
        // 获取资源
        String[] stringArray = getResources().getStringArray(R.array.debug_name);
        titles = stringArray;
        String[] stringArray2 = getResources().getStringArray(R.array.radar_status);
        radarStatus = stringArray2;
        String[] strArr = titles;
        // Cleared before refilling so a rebuilt view does not append a second set of placeholders;
        // the list's size fixes how many cells the grid shows.
        values.clear();
        for (int i = 0, length = strArr.length; i < length; i++) {
            values.add("--");
        }
        Context requireContext2 = requireContext();
        adapter = new GridAdapter(requireContext2, values);
        View view2 = getView();
        ((GridView) (view2 == null ? null : view2.findViewById(R.id.gridView))).setAdapter(adapter);
        // Observed last, after adapter exists, because updateValues notifies it.
        observe(AppModel.INSTANCE.getImuLive(), this::updateValues);
    }

    private void updateValues(ImuData data) {
        if (data != null) {
            values.set(0, FormatUtilsKt.format(data.accelX, 1));
            values.set(1, FormatUtilsKt.format(data.accelY, 1));
            values.set(2, FormatUtilsKt.format(data.accelZ, 1));
            values.set(3, FormatUtilsKt.format(data.speed, 1));
            values.set(4, FormatUtilsKt.format(data.gyroX, 1));
            values.set(5, FormatUtilsKt.format(data.gyroY, 1));
            values.set(6, FormatUtilsKt.format(data.altitude, 1));
            values.set(7, FormatUtilsKt.format(data.magY, 0));
            values.set(8, String.valueOf(data.fixType));
            // Cell 10 changes both title and value by this type. Type 1 shows battery capacity and
            // blanks cell 9. Type 2 shows fuel capacity with hdop in cell 9. Any other type blanks
            // cell 10 but keeps whichever title was set last.
            switch (data.satelliteCount) {
                case 1:
                    values.set(9, "--");
                    // Writes into the loaded title array itself; bindView reads it by position, so
                    // the new title appears at the next notify.
                    titles[10] = getString(R.string.battery_capacity);
                    values.set(10, String.valueOf(data.timeTick));
                    break;
                case 2:
                    values.set(9, FormatUtilsKt.format(data.hdop, 1));
                    titles[10] = getString(R.string.fuel_capacity);
                    values.set(10, String.valueOf(data.timeTick));
                    break;
                default:
                    values.set(9, FormatUtilsKt.format(data.hdop, 1));
                    values.set(10, "--");
            }
            values.set(11, String.valueOf(data.constCode));
            values.set(12, String.valueOf(data.pitchRaw));
            values.set(13, String.valueOf(data.gnssSatellites));
            values.set(14, String.valueOf(data.whileCode));
            values.set(15, String.valueOf(data.importCode));
            values.set(16, String.valueOf(data.nativeCode));
            values.set(17, String.valueOf(data.publicCode));
            values.set(18, String.valueOf(data.returnCode));
            values.set(19, String.valueOf(data.staticValue));
            values.set(20, String.valueOf(data.switchCode));
            values.set(21, String.valueOf(data.extendsCode));
            values.set(22, String.valueOf(data.finallyCode));
            values.set(23, String.valueOf(data.gnssFixStatus));
            values.set(24, String.valueOf(data.privateCode));
            values.set(25, String.valueOf(data.abstractCode));
            values.set(26, FormatUtilsKt.format(data.continueValue, 1));
            values.set(27, FormatUtilsKt.format(data.strictValue, 1));
            values.set(28, getRadarLabel(data.protectedMode));
            values.set(29, FormatUtilsKt.format(data.implementsValue, 1));
            values.set(30, getRadarLabel(data.transientMode));
            values.set(31, FormatUtilsKt.format(data.instanceofValue, 1));
            values.set(32, String.valueOf(data.syncCode));
            values.set(33, String.valueOf(data.fStatus));
            values.set(34, String.valueOf(data.finalCode));
            values.set(35, String.valueOf(data.interfaceCode));
            values.set(36, String.valueOf(data.bStatus));
            values.set(37, String.valueOf(data.modeVolatile));
            // One notify per update redraws every cell.
            adapter.notifyDataSetChanged();
        }
    }

    // 取最低的未置位标志位对应的雷达状态文字，全部置位时取最后一项
    private String getRadarLabel(int i) {
        // For example 3 (binary 0011) has bits 1 and 2 set, so 4 is the first clear bit and gives
        // radarStatus[2]. 15 gives radarStatus[4], so the array needs five entries.
        if ((i & 1) == 0) {
            return radarStatus[0];
        }
        if ((i & 2) == 0) {
            return radarStatus[1];
        }
        if ((i & 4) == 0) {
            return radarStatus[2];
        }
        return ((i & 8) == 0) ? radarStatus[3] : radarStatus[4];
    }

    private final class GridAdapter extends BaseListAdapter<String, ViewHolder> {
        public GridAdapter(Context context, List<String> data) {
            super(context, R.layout.item_debug, data);
        }

        @Override
        public ViewHolder createViewHolder(View view) {
            return new ViewHolder(view);
        }

        @Override
        public void bindView(String s, int i, ViewHolder holder) {
            // Position i indexes titles directly, so a values list longer than titles would throw
            // here.
            holder.getTitleView().setText(titles[i]);
            holder.getValueView().setText(s);
        }
    }

    /**
     * Caches the two text views of an item_debug cell; checkNotNull throws at creation if the
     * layout lacks either id.
     */
    private static final class ViewHolder {
        private final TextView titleView;
        private final TextView valueView;

        public ViewHolder(View view) {
            View findViewById = view.findViewById(R.id.titleText);
            Intrinsics.checkNotNull(findViewById);
            TextView titleTxt = (TextView) findViewById;
            this.titleView = titleTxt;
            View findViewById2 = view.findViewById(R.id.valueText);
            Intrinsics.checkNotNull(findViewById2);
            TextView valuwTxt = (TextView) findViewById2;
            this.valueView = valuwTxt;
        }

        public final TextView getTitleView() {
            return this.titleView;
        }

        public final TextView getValueView() {
            return this.valueView;
        }
    }
}
