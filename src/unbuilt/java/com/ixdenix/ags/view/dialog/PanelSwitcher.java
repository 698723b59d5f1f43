package com.ixdenix.ags.view.dialog;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ixdenix.ags.model.SortieHistory;

import device.protocol.ExtendedRecord;
import device.protocol.MultiRecord;
import device.protocol.ParamRecord;
import device.protocol.RecordContainer;

import java.util.List;

import ka.CollectionsKt;

import n5.ArrayRes;
import n5.IdRes;
import n5.LayoutRes;
import n5.StringRes;

import app.viewmodel.AppModel;
import app.viewmodel.DroneObject;

import ui.ContextUtilsKt;
import ui.FormatUtils;

import app.device.AgsExtKt;

import app.widget.BaseListAdapter;

/**
 * Swaps one panel at a time into the container. The mode field records which panel is shown: 0 is
 * none, 2 is the info list, 3 is the engine, 4 is the status and 1000 is the history. current
 * holds the holder for that panel, and each bind casts current to the holder type matching its
 * mode.
 */
public final class PanelSwitcher {
    private int mode;
    private Object current;
    private final ViewGroup container;
    private LayoutInflater inflater;

    static {
        new Companion();
    }

    public PanelSwitcher(ViewGroup container) {
        this.container = container;
        inflater = LayoutInflater.from(container.getContext());
    }

    private final void bindEngine(MultiRecord data) {
        EngineHolder holder = (EngineHolder) current;
        if (holder == null) {
            return;
        }
        holder.bind(data);
    }

    private final void switchMode(int mode) {
        // Modes below 1000 are also pushed to the drone as its status. Mode 1000, the history, is
        // local to the app and leaves the drone status untouched.
        if (mode < 1000) {
            DroneObject drone = AppModel.instance.getDrone();
            if (drone != null) {
                drone.setStatus(mode);
            }
        }
        // An unlisted mode only updates the drone status and the mode field. current and the
        // container stay as they were, so a later bind whose type matches the new mode would cast
        // the old holder.
        switch (mode) {
            case 2:
                showInfoList();
                break;
            case 3:
                showEngine();
                break;
            case 4:
                showStatus();
                break;
            case 1000:
                showHistory();
                break;
        }
        // The mode is set after the show call because each show method returns early when the mode
        // already equals its own.
        this.mode = mode;
    }

    private final void hideAll() {
        container.setVisibility(View.GONE);
        DroneObject drone = AppModel.instance.getDrone();
        if (drone != null) {
            drone.setStatus(0);
        }
        // current is left in place here. The mode guards in bind keep it from being used until a
        // new panel replaces it.
        mode = 0;
    }

    private final void showStatus() {
        if (mode == 4) {
            return;
        }
        container.removeAllViews();
        container.setVisibility(View.VISIBLE);
        inflater.inflate(LayoutRes.status_main, container, true);
        current = new StatusHolder(container);
    }

    private final void bindInfoList(RecordContainer info) {
        InfoListHolder holder = (InfoListHolder) current;
        if (holder == null) {
            return;
        }
        holder.bind(info);
    }

    private final void showInfoList() {
        if (mode == 2) {
            return;
        }
        container.removeAllViews();
        container.setVisibility(View.VISIBLE);
        LinearLayout list = new LinearLayout(container.getContext());
        list.setOrientation(LinearLayout.VERTICAL);
        list.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        container.addView(list);
        current = new InfoListHolder(list);
    }

    private final void showEngine() {
        if (mode == 3) {
            return;
        }
        container.removeAllViews();
        container.setVisibility(View.VISIBLE);
        inflater.inflate(LayoutRes.status_engine, container, true);
        current = new EngineHolder(container);
    }

    private final void bindStatus(ExtendedRecord data) {
        StatusHolder holder = (StatusHolder) current;
        if (holder == null) {
            return;
        }
        holder.bind(data);
    }

    private final void showHistory() {
        if (mode == 1000) {
            return;
        }
        container.removeAllViews();
        container.setVisibility(View.VISIBLE);
        inflater.inflate(LayoutRes.status_histroy, container, true);
        current = new HistoryHolder(container);
    }

    public final void setHistory(List<SortieHistory> data) {
        // History data is dropped unless the history panel is showing. HistoryHolder loads the
        // current list itself when it is created.
        if (mode == 1000) {
            HistoryHolder holder = (HistoryHolder) current;
            if (holder == null) {
                return;
            }
            holder.bind(data);
        }
    }

    /**
     * Data is bound only when its type matches the panel on show. Anything else is ignored.
     */
    public final void bind(Object data) {
        if (data instanceof ExtendedRecord) {
            if (mode == 4) {
                bindStatus((ExtendedRecord) data);
            }
        } else if (data instanceof RecordContainer) {
            if (mode == 2) {
                bindInfoList((RecordContainer) data);
            }
        } else if (data instanceof MultiRecord && mode == 3) {
            bindEngine((MultiRecord) data);
        }
    }

    public final void select(int mode) {
        // Selecting the panel that is already shown toggles it off.
        if (mode == this.mode) {
            hideAll();
        } else {
            switchMode(mode);
        }
    }

    public static final class Companion {
        private Companion() {
        }
    }

    private static final class StatusHolder {
        private final View view;
        private final TextView id;
        private final TextView count;
        private final TextView rtk;
        private final TextView bin;
        private final TextView mean;
        private final TextView rms;
        private final TextView acc;
        private final TextView gyro;

        public StatusHolder(View view) {
            this.view = view;
            id = (TextView) view.findViewById(IdRes.id);
            count = (TextView) view.findViewById(IdRes.count);
            rtk = (TextView) view.findViewById(IdRes.rtk);
            bin = (TextView) view.findViewById(IdRes.bin);
            mean = (TextView) view.findViewById(IdRes.mean);
            rms = (TextView) view.findViewById(IdRes.rms);
            acc = (TextView) view.findViewById(IdRes.acc);
            gyro = (TextView) view.findViewById(IdRes.gyro);
        }

        public final void bind(ExtendedRecord data) {
            String status;
            switch (data.RTKStatus) {
                case 1:
                    status = view.getContext().getString(StringRes.rtk_status_fix);
                    break;
                case 2:
                    status = view.getContext().getString(StringRes.rtk_status_float);
                    break;
                case 3:
                    status = view.getContext().getString(StringRes.rtk_status_error);
                    break;
                default:
                    status = view.getContext().getString(StringRes.na);
                    break;
            }
            id.setText(String.valueOf(data.id));
            count.setText(String.valueOf(data.samples));
            rtk.setText((int) data.RTKSatelliteUsed + "/" + (int) data.RTKSatelliteVisible + "(" + status + ")");

            bin.setText(FormatUtils.formatNumber(data.bin, 1));
            mean.setText(FormatUtils.formatNumber(data.mean, 1));
            rms.setText(FormatUtils.formatNumber(data.rms, 1));

            acc.setText((int) data.accX + "/" + (int) data.accY + "/" + (int) data.accZ);
            gyro.setText((int) data.gyroX + "/" + (int) data.gyroY + "/" + (int) data.gyroZ);

            // The color of each value shows a separate flag: white means that flag equals 1, and
            // gray means any other value.
            id.setTextColor(data.GPSNum == 1 ? Color.WHITE : Color.GRAY);
            count.setTextColor(data.BDSNum == 1 ? Color.WHITE : Color.GRAY);
            rtk.setTextColor(data.RTKStatus >= 1 ? Color.WHITE : Color.GRAY);
            bin.setTextColor(data.agMode == 1 ? Color.WHITE : Color.GRAY);
            mean.setTextColor(data.opMode == 1 ? Color.WHITE : Color.GRAY);
            rms.setTextColor(data.hefang == 1 ? Color.WHITE : Color.GRAY);
            acc.setTextColor(data.timeProtect == 1 ? Color.WHITE : Color.GRAY);
            gyro.setTextColor(data.imuWarn == 1 ? Color.WHITE : Color.GRAY);
        }
    }

    /**
     * The first child inflated here sits above the record rows. bind reuses children by index
     * starting from 0, so the first record takes over this child.
     */
    private static final class InfoListHolder {
        private final LinearLayout view;

        public InfoListHolder(LinearLayout view) {
            this.view = view;
            LayoutInflater inflater = LayoutInflater.from(view.getContext());
            View child = inflater.inflate(LayoutRes.list_item_param, view, false);
            view.addView(child);
        }

        private final void bindRow(ViewGroup row, ParamRecord b) {
            ((TextView) row.findViewById(IdRes.name)).setText(b.name);
            ((TextView) row.findViewById(IdRes.scale)).setText(FormatUtils.formatNumber(b.scale, 1));
            ((TextView) row.findViewById(IdRes.type)).setText(String.valueOf(b.flags));
            ((TextView) row.findViewById(IdRes.offset)).setText(FormatUtils.formatNumber(b.offset, 1));
            ((TextView) row.findViewById(IdRes.value)).setText(FormatUtils.formatNumber(b.bias, 0));
        }

        /**
         * Rows are added only when needed and never removed. If a later container has fewer
         * records, the extra rows keep their old text.
         */
        public final void bind(RecordContainer info) {
            LayoutInflater inflater = LayoutInflater.from(view.getContext());
            int i = 0;
            for (ParamRecord b : info.records) {
                View child = view.getChildAt(i);
                if (child == null) {
                    child = inflater.inflate(LayoutRes.list_item_param, view, false);
                    LinearLayout.LayoutParams l = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT);
                    // New rows get a 5 dp right margin. The first row was created without these
                    // layout parameters.
                    l.setMargins(0, 0, ContextUtilsKt.dpToPx(view.getContext(), 5.0F), 0);
                    child.setLayoutParams(l);
                    view.addView(child);
                }
                bindRow((ViewGroup) child, b);
                i++;
            }
        }
    }

    private static final class EngineHolder {
        private final TextView c0;
        private final TextView e0;
        private final TextView c2;
        private final TextView e2;
        private final TextView d1;
        private final TextView b1;
        private final TextView ratio;
        private final TextView weight0;

        public EngineHolder(View view) {
            c0 = (TextView) view.findViewById(IdRes.c0);
            e0 = (TextView) view.findViewById(IdRes.e0);
            c2 = (TextView) view.findViewById(IdRes.c2);
            e2 = (TextView) view.findViewById(IdRes.e2);
            d1 = (TextView) view.findViewById(IdRes.d1);
            b1 = (TextView) view.findViewById(IdRes.b1);
            ratio = (TextView) view.findViewById(IdRes.ratio);
            weight0 = (TextView) view.findViewById(IdRes.weight);

            String[] enName = view.getContext().getResources().getStringArray(ArrayRes.engine_name);
            TextView name0 = (TextView) view.findViewById(IdRes.name0);
            TextView name1 = (TextView) view.findViewById(IdRes.name1);
            TextView name2 = (TextView) view.findViewById(IdRes.name2);
            TextView name3 = (TextView) view.findViewById(IdRes.name3);
            TextView name4 = (TextView) view.findViewById(IdRes.name4);
            TextView name5 = (TextView) view.findViewById(IdRes.name5);
            TextView name6 = (TextView) view.findViewById(IdRes.name6);
            TextView name7 = (TextView) view.findViewById(IdRes.name7);

            name0.setText(view.getContext().getString(StringRes.engine_c0));
            // The name labels at indexes 1 and 3 come from entries 2 and 12 of the engine_name
            // array, so that array needs at least 13 entries.
            name1.setText(enName[2]);
            name2.setText(view.getContext().getString(StringRes.engine_c2));
            name3.setText(enName[12]);
            name4.setText(view.getContext().getString(StringRes.engine_d1));
            name5.setText(view.getContext().getString(StringRes.engine_b1));
            name6.setText(view.getContext().getString(StringRes.engine_ratio));
            name7.setText(view.getContext().getString(StringRes.engine_weight));
        }

        public final void bind(MultiRecord data) {
            c0.setText(String.valueOf(data.C0));
            e0.setText(String.valueOf(data.E0));
            c2.setText(String.valueOf(data.C2));
            e2.setText(String.valueOf(data.E2));
            d1.setText(String.valueOf(data.D1));
            b1.setText((int) data.B1 + "%");
            ratio.setText(FormatUtils.formatNumber(data.ratio, 1));
            weight0.setText(FormatUtils.formatNumber(data.weight0, 1));
        }
    }

    private static final class HistoryHolder {
        private final ListView list;
        private final TextView area;
        private final TextView drug;
        private final TextView areaTitle;
        private final HistoryAdapter adapter;

        /**
         * The list is bound at once with the current sortie histories, if there are any, so the
         * panel is filled before the next setHistory call.
         */
        public HistoryHolder(ViewGroup view) {
            list = (ListView) view.findViewById(IdRes.list);
            area = (TextView) view.findViewById(IdRes.area);
            drug = (TextView) view.findViewById(IdRes.drug);
            areaTitle = (TextView) view.findViewById(IdRes.area_title);
            adapter = new HistoryAdapter(view.getContext());
            list.setAdapter(adapter);
            List<SortieHistory> value = (List<SortieHistory>) AppModel.instance.getSortieHistories().getValue();
            if (value != null) {
                bind(value);
            }
        }

        public final void bind(List<SortieHistory> histroy) {
            adapter.setItems(histroy);
            // The list scrolls to the last index. For an empty list the last index is -1.
            list.smoothScrollToPosition(CollectionsKt.getLastIndex(histroy));

            // The totals are summed as floats over every sortie. For example, areas of 1.5 and 2.0
            // give 3.5.
            float area = 0.0F;
            float drug = 0.0F;
            for (SortieHistory it : histroy) {
                area += it.getArea();
                drug += it.getDrug();
            }
            AgsExtKt.showAreaValue(this.area.getContext(), area, this.area);
            this.drug.setText(FormatUtils.formatNumber(drug, 1));
            AgsExtKt.setUnitText(areaTitle);
        }

        public static final class HistoryItemHolder {
            private final TextView startTime;
            private final TextView time;
            private final TextView area;
            private final TextView drug;

            public HistoryItemHolder(View v) {
                startTime = (TextView) v.findViewById(IdRes.start_time);
                time = (TextView) v.findViewById(IdRes.time);
                area = (TextView) v.findViewById(IdRes.area);
                drug = (TextView) v.findViewById(IdRes.drug);
            }

            public final TextView getArea() {
                return area;
            }

            public final TextView getTime() {
                return time;
            }

            public final TextView getDrug() {
                return drug;
            }

            public final TextView getStartTime() {
                return startTime;
            }
        }

        public static final class HistoryAdapter extends BaseListAdapter<SortieHistory, HistoryItemHolder> {
            public HistoryAdapter(Context context) {
                super(context, LayoutRes.list_item_history, CollectionsKt.emptyList());
            }

            @Override
            public HistoryItemHolder createViewHolder(View view) {
                return new HistoryItemHolder(view);
            }

            @Override
            public void bindView(SortieHistory data, int position, HistoryItemHolder vh) {
                vh.getStartTime().setText(FormatUtils.formatDate(data.getStartTime(), "h:mm"));
                vh.getTime().setText(AgsExtKt.formatDuration(data.getTime(), true));
                vh.getArea().setText(AgsExtKt.formatEstimate(vh.getArea().getContext(), data.getArea()));
                vh.getDrug().setText(FormatUtils.formatNumber(data.getDrug(), 1));
            }
        }
    }
}
