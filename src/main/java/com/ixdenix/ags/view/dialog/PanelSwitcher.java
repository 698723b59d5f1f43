/*
 * Swaps one of four panels into a single container and feeds live data to whichever panel is
 * showing. select toggles: passing the current mode hides the container and resets mode to 0. Any
 * other mode goes through switchMode, which reports modes below 1000 to the drone status and
 * builds the panel for 2 (parameter rows), 3 (engine), 4 (status) or 1000 (sortie history). Each
 * show method clears the container, creates the views and stores a matching holder in current.
 * bind and setHistory then forward data to that holder only while the mode that created it is
 * active, so mode and current must change together.
 */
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

import kotlin.collections.CollectionsKt;

import com.ixdenix.ags.R;

import app.viewmodel.AppModel;
import app.viewmodel.DroneObject;

import ui.ContextUtilsKt;
import ui.FormatUtils;

import app.device.AgsExtKt;

import app.widget.BaseListAdapter;

public final class PanelSwitcher {
    /**
     * 0 while hidden; otherwise the value last passed to switchMode, including values that have no
     * panel.
     */
    private int mode;
    /**
     * Holder of the panel now in the container. Its class must match mode because the bind methods
     * cast it without checking. hideAll leaves it set, but with mode 0 nothing reaches it.
     */
    private Object current;
    private final ViewGroup container;
    /**
     * Built from the container's context and reused by every show method that inflates a layout.
     */
    private LayoutInflater inflater;

    static {
        new Companion();
    }

    public PanelSwitcher(ViewGroup container) {
        this.container = container;
        inflater = LayoutInflater.from(container.getContext());
    }

    /**
     * The cast assumes current is an EngineHolder, which bind ensures by calling this only in mode
     * 3.
     */
    private final void bindEngine(MultiRecord data) {
        EngineHolder holder = (EngineHolder) current;
        if (holder == null) {
            return;
        }
        holder.bind(data);
    }

    private final void switchMode(int mode) {
        // History (1000) is local to this view, so only lower modes are reported to the drone. For
        // example, select(3) sets drone status 3, while select(1000) leaves it unchanged.
        if (mode < 1000) {
            DroneObject drone = AppModel.getDrone();
            if (drone != null) {
                drone.setStatus(mode);
            }
        }
        // A value outside 2, 3, 4 and 1000 builds no panel. The previous panel and holder stay in
        // place while mode changes, so bind stops delivering to them.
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
        // Set only after the show call, because each show method compares against the previous
        // mode.
        this.mode = mode;
    }

    /**
     * Hides the panel and clears the drone status to 0. Because mode becomes 0, the next select of
     * any panel rebuilds it instead of reusing the hidden views.
     */
    private final void hideAll() {
        container.setVisibility(View.GONE);
        DroneObject drone = AppModel.getDrone();
        if (drone != null) {
            drone.setStatus(0);
        }
        mode = 0;
    }

    private final void showStatus() {
        if (mode == 4) {
            return;
        }
        // Old panel views are removed first. Inflating with attachToRoot true adds the layout to
        // the container itself, so StatusHolder finds its views by searching the container.
        container.removeAllViews();
        container.setVisibility(View.VISIBLE);
        inflater.inflate(R.layout.status_main, container, true);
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
        // The list panel is built in code rather than inflated: a vertical, wrap-content
        // LinearLayout whose rows InfoListHolder adds.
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
        inflater.inflate(R.layout.status_engine, container, true);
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
        inflater.inflate(R.layout.status_histroy, container, true);
        current = new HistoryHolder(container);
    }

    /**
     * History lists that arrive while another panel is showing are dropped; HistoryHolder reads
     * the live sortie list itself when the panel is built.
     */
    public final void setHistory(List<SortieHistory> data) {
        if (mode == 1000) {
            HistoryHolder holder = (HistoryHolder) current;
            if (holder == null) {
                return;
            }
            holder.bind(data);
        }
    }

    /**
     * Routes by runtime type and ignores data that does not match the active mode, e.g. an
     * ExtendedRecord while mode is 3 does nothing.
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

    /**
     * Toggle: calling select(4) twice shows the status panel and then hides it, leaving mode 0.
     */
    public final void select(int mode) {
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

    /**
     * Caches the eight text views of status_main. bind fills their text and turns each one white
     * or gray from a separate flag.
     */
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
            id = (TextView) view.findViewById(R.id.id);
            count = (TextView) view.findViewById(R.id.count);
            rtk = (TextView) view.findViewById(R.id.rtk);
            bin = (TextView) view.findViewById(R.id.bin);
            mean = (TextView) view.findViewById(R.id.mean);
            rms = (TextView) view.findViewById(R.id.rms);
            acc = (TextView) view.findViewById(R.id.acc);
            gyro = (TextView) view.findViewById(R.id.gyro);
        }

        public final void bind(ExtendedRecord data) {
            String status;
            // forCode 1, 2 and 3 map to the fix, float and error strings, and any other value to
            // the na string.
            switch (data.forCode) {
                case 1:
                    status = view.getContext().getString(R.string.rtk_status_fix);
                    break;
                case 2:
                    status = view.getContext().getString(R.string.rtk_status_float);
                    break;
                case 3:
                    status = view.getContext().getString(R.string.rtk_status_error);
                    break;
                default:
                    status = view.getContext().getString(R.string.na);
                    break;
            }
            id.setText(String.valueOf(data.throwCode));
            count.setText(String.valueOf(data.importCode));
            // Both values are cast to int before joining. For example, 12 and 15 with forCode 1
            // give "12/15(" plus the fix string plus ")".
            rtk.setText((int) data.tryCode + "/" + (int) data.nativeCode + "(" + status + ")");

            bin.setText(FormatUtils.formatNumber(data.superValue, 1));
            mean.setText(FormatUtils.formatNumber(data.catchValue, 1));
            rms.setText(FormatUtils.formatNumber(data.finalValue, 1));

            acc.setText((int) data.gotoCode + "/" + (int) data.returnCode + "/" + (int) data.publicCode);
            gyro.setText((int) data.whileCode + "/" + (int) data.caseCode + "/" + (int) data.thisCode);

            // Each flag turns its view white only when it is exactly 1; 0, 2 or any other value
            // gives gray. rtk is the exception: it is white for any forCode of 1 or more, error
            // included.
            id.setTextColor(data.classCode == 1 ? Color.WHITE : Color.GRAY);
            count.setTextColor(data.breakCode == 1 ? Color.WHITE : Color.GRAY);
            rtk.setTextColor(data.forCode >= 1 ? Color.WHITE : Color.GRAY);
            bin.setTextColor(data.ifCode == 1 ? Color.WHITE : Color.GRAY);
            mean.setTextColor(data.elseCode == 1 ? Color.WHITE : Color.GRAY);
            rms.setTextColor(data.newCode == 1 ? Color.WHITE : Color.GRAY);
            acc.setTextColor(data.constCode == 1 ? Color.WHITE : Color.GRAY);
            gyro.setTextColor(data.doCode == 1 ? Color.WHITE : Color.GRAY);
        }
    }

    private static final class InfoListHolder {
        private final LinearLayout view;

        /**
         * The first row is added here without margins and without data. In bind, index 0 reuses it
         * for the first record, so only rows created later get the 5dp right margin.
         */
        public InfoListHolder(LinearLayout view) {
            this.view = view;
            LayoutInflater inflater = LayoutInflater.from(view.getContext());
            View child = inflater.inflate(R.layout.list_item_param, view, false);
            view.addView(child);
        }

        /**
         * scale and offset are shown with one decimal, bias with none, and flags as its plain
         * number.
         */
        private final void bindRow(ViewGroup row, ParamRecord b) {
            ((TextView) row.findViewById(R.id.name)).setText(b.name);
            ((TextView) row.findViewById(R.id.scale)).setText(FormatUtils.formatNumber(b.scale, 1));
            ((TextView) row.findViewById(R.id.type)).setText(String.valueOf(b.flags));
            ((TextView) row.findViewById(R.id.offset)).setText(FormatUtils.formatNumber(b.offset, 1));
            ((TextView) row.findViewById(R.id.value)).setText(FormatUtils.formatNumber(b.bias, 0));
        }

        /**
         * Rows are reused by index, inflated only when missing, and never removed. Binding 3
         * records and then 2 rebinds rows 0 and 1 and leaves row 2 showing its older values.
         */
        public final void bind(RecordContainer info) {
            LayoutInflater inflater = LayoutInflater.from(view.getContext());
            int i = 0;
            for (ParamRecord b : info.records) {
                View child = view.getChildAt(i);
                if (child == null) {
                    child = inflater.inflate(R.layout.list_item_param, view, false);
                    LinearLayout.LayoutParams l = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT);
                    // 5dp is converted to pixels for the context's screen density.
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
            c0 = (TextView) view.findViewById(R.id.c0);
            e0 = (TextView) view.findViewById(R.id.e0);
            c2 = (TextView) view.findViewById(R.id.c2);
            e2 = (TextView) view.findViewById(R.id.e2);
            d1 = (TextView) view.findViewById(R.id.d1);
            b1 = (TextView) view.findViewById(R.id.b1);
            ratio = (TextView) view.findViewById(R.id.ratio);
            weight0 = (TextView) view.findViewById(R.id.weight);

            // Two labels come from this array (entries 2 and 12), so it needs at least 13 entries;
            // the other six labels come from single strings.
            String[] enName = view.getContext().getResources().getStringArray(R.array.engine_name);
            TextView name0 = (TextView) view.findViewById(R.id.name0);
            TextView name1 = (TextView) view.findViewById(R.id.name1);
            TextView name2 = (TextView) view.findViewById(R.id.name2);
            TextView name3 = (TextView) view.findViewById(R.id.name3);
            TextView name4 = (TextView) view.findViewById(R.id.name4);
            TextView name5 = (TextView) view.findViewById(R.id.name5);
            TextView name6 = (TextView) view.findViewById(R.id.name6);
            TextView name7 = (TextView) view.findViewById(R.id.name7);

            name0.setText(view.getContext().getString(R.string.engine_c0));
            name1.setText(enName[2]);
            name2.setText(view.getContext().getString(R.string.engine_c2));
            name3.setText(enName[12]);
            name4.setText(view.getContext().getString(R.string.engine_d1));
            name5.setText(view.getContext().getString(R.string.engine_b1));
            name6.setText(view.getContext().getString(R.string.engine_ratio));
            name7.setText(view.getContext().getString(R.string.engine_weight));
        }

        /**
         * Counts are shown as plain integers, and flagA is cast to int with a percent sign, e.g.
         * 42 gives "42%". ratio and weight get one decimal.
         */
        public final void bind(MultiRecord data) {
            c0.setText(String.valueOf(data.countC));
            e0.setText(String.valueOf(data.countE));
            c2.setText(String.valueOf(data.countB));
            e2.setText(String.valueOf(data.countD));
            d1.setText(String.valueOf(data.countA));
            b1.setText((int) data.flagA + "%");
            ratio.setText(FormatUtils.formatNumber(data.ratio, 1));
            weight0.setText(FormatUtils.formatNumber(data.weight, 1));
        }
    }

    private static final class HistoryHolder {
        private final ListView list;
        private final TextView area;
        private final TextView drug;
        private final TextView areaTitle;
        private final HistoryAdapter adapter;

        /**
         * The panel is filled at once from AppModel's live sortie list when that list holds a
         * value, so it does not wait for the next setHistory.
         */
        public HistoryHolder(ViewGroup view) {
            list = (ListView) view.findViewById(R.id.list);
            area = (TextView) view.findViewById(R.id.area);
            drug = (TextView) view.findViewById(R.id.drug);
            areaTitle = (TextView) view.findViewById(R.id.area_title);
            adapter = new HistoryAdapter(view.getContext());
            list.setAdapter(adapter);
            List<SortieHistory> value = (List<SortieHistory>) AppModel.INSTANCE.getSortieListLive().getValue();
            if (value != null) {
                bind(value);
            }
        }

        /**
         * Replaces the adapter items, scrolls to the last row and sums area and drug over all
         * sorties. For example, areas 1.5 and 2.0 with drug 3.0 and 4.0 give totals 3.5 and "7.0".
         * An empty list gives scroll index -1 and zero totals.
         */
        public final void bind(List<SortieHistory> histroy) {
            adapter.setItems(histroy);
            list.smoothScrollToPosition(CollectionsKt.getLastIndex(histroy));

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

        /**
         * Holds the four text views of one history row; HistoryAdapter.createViewHolder creates
         * one per row view.
         */
        public static final class HistoryItemHolder {
            private final TextView startTime;
            private final TextView time;
            private final TextView area;
            private final TextView drug;

            public HistoryItemHolder(View v) {
                startTime = (TextView) v.findViewById(R.id.start_time);
                time = (TextView) v.findViewById(R.id.time);
                area = (TextView) v.findViewById(R.id.area);
                drug = (TextView) v.findViewById(R.id.drug);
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

        /**
         * Starts with an empty list; rows arrive through setItems from HistoryHolder.bind.
         */
        public static final class HistoryAdapter extends BaseListAdapter<SortieHistory, HistoryItemHolder> {
            public HistoryAdapter(Context context) {
                super(context, R.layout.list_item_history, CollectionsKt.emptyList());
            }

            @Override
            public HistoryItemHolder createViewHolder(View view) {
                return new HistoryItemHolder(view);
            }

            @Override
            public void bindView(SortieHistory data, int position, HistoryItemHolder vh) {
                vh.getStartTime().setText(FormatUtils.formatDate(data.getStartTime(), "h:mm"));
                vh.getTime().setText(AgsExtKt.formatDuration(data.getTime(), true));
                // Each row's area goes through formatEstimate, while the total in
                // HistoryHolder.bind uses showAreaValue; drug gets one decimal in both.
                vh.getArea().setText(AgsExtKt.formatEstimate(vh.getArea().getContext(), data.getArea()));
                vh.getDrug().setText(FormatUtils.formatNumber(data.getDrug(), 1));
            }
        }
    }
}
