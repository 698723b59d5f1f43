/*
 * Shows a live table of per-ECU readings for the connected drone, plus a summary voltage and
 * percentage, and offers three buttons that send ECU mode and speed commands. initViews wires the
 * buttons, sets up a horizontal RecyclerView, and measures its width after layout. It then
 * observes the batch LiveData and turns each Batch's points into rows via buildRows. EcuAdapter
 * binds those rows and sizes each column from the measured width, so no rows are shown until that
 * width is known. The drone's status is set to 1 on resume and back to 0 on pause.
 */
package com.ixdenix.ags.view.fragment.settings;

import com.ixdenix.ags.R;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.viewmodel.AppModel;
import app.viewmodel.DroneObject;
import app.widget.BaseRecyclerAdapter;
import ui.FormatUtils;
import callback.BaseFragment;
import device.protocol.Batch;
import device.protocol.CodewordPoint;
import kotlin.jvm.internal.Intrinsics;
import kotlin.math.MathKt;

import java.util.ArrayList;
import java.util.List;

/**
 * Each EcuItem becomes one column of a horizontal list: the first column holds the unit labels and
 * each later one holds one ECU.
 */
public final class EcuFragment extends BaseFragment {

    /**
     * Width of the ecu_list view in pixels, captured by the posted runnable in initViews. It stays
     * 0 until then, and the batch observer skips updates while it is 0.
     */
    private int viewWidth;

    /**
     * Created in initViews. The batch observer and the width runnable both call
     * notifyDataSetChanged on it, so it must exist before either runs.
     */
    private EcuAdapter adapter;

    /**
     * Always placed at position 0 by buildRows, where bindItem gives it the fixed 80-pixel width.
     * Its fields hold unit labels instead of readings.
     */
    private final EcuItem headerRow = new EcuItem("", "S", "rpm", "V", "V", "A");

    public EcuFragment() {
        super(R.layout.fragment_ecu);
    }

    /**
     * Immutable set of six display strings for one column. Every argument must be non-null, and
     * the Kotlin checks throw otherwise.
     */
    public static final class EcuItem {

        public EcuItem(String serial, String status, String rpm,
                       String volt12, String volt8, String current) {
            Intrinsics.checkNotNullParameter(serial, "serial");
            Intrinsics.checkNotNullParameter(status, "status");
            Intrinsics.checkNotNullParameter(rpm, "rpm");
            Intrinsics.checkNotNullParameter(volt12, "volt12");
            Intrinsics.checkNotNullParameter(volt8, "volt8");
            Intrinsics.checkNotNullParameter(current, "current");
            this.status = status;
            this.rpm = rpm;
            this.volt12 = volt12;
            this.volt8 = volt8;
            this.current = current;
            this.serial = serial;
        }

        private String serial, status, rpm, volt12, volt8, current;

        public final String getCurrent() {
            return current;
        }

        public final String getRpm() {
            return rpm;
        }

        public final String getSerial() {
            return serial;
        }

        public final String getStatus() {
            return status;
        }

        public final String getVolt12() {
            return volt12;
        }

        public final String getVolt8() {
            return volt8;
        }
    }

    /**
     * Looks up the six TextViews of item_ecu once, so bindItem can fill them without repeated
     * findViewById calls.
     */
    private static final class EcuViewHolder extends RecyclerView.ViewHolder {
        public EcuViewHolder(View view) {
            super(view);
            Intrinsics.checkNotNullParameter(view, "view");
            this.serialView = (TextView) view.findViewById(R.id.ecu_serial);
            this.statusView = (TextView) view.findViewById(R.id.ecu_status);
            this.rpmView = (TextView) view.findViewById(R.id.ecu_rpm);
            this.volt12View = (TextView) view.findViewById(R.id.ecu_volt12);
            this.volt8View = (TextView) view.findViewById(R.id.ecu_volt8);
            this.currentView = (TextView) view.findViewById(R.id.ecu_current);
        }

        private final TextView rpmView, volt12View, statusView, volt8View, currentView, serialView;

        public final TextView getRpmView() {
            return rpmView;
        }

        public final TextView getStatusView() {
            return statusView;
        }

        public final TextView getVolt12View() {
            return volt12View;
        }

        public final TextView getVolt8View() {
            return volt8View;
        }

        public final TextView getCurrentView() {
            return currentView;
        }

        public final TextView getSerialView() {
            return serialView;
        }
    }

    /**
     * Inner class because bindItem reads the fragment's viewWidth and view to compute column
     * widths.
     */
    private final class EcuAdapter extends BaseRecyclerAdapter<EcuItem, EcuViewHolder> {
        public EcuAdapter() {
            super(R.layout.item_ecu);
        }

        @Override
        public EcuViewHolder createHolder(View v) {
            Intrinsics.checkNotNullParameter(v, "v");
            return new EcuViewHolder(v);
        }

        @Override
        public void bindItem(EcuViewHolder holder, EcuItem elem) {
            Intrinsics.checkNotNullParameter(holder, "holder");
            Intrinsics.checkNotNullParameter(elem, "elem");
            // The header column is 80 wide; the ECU columns share the remaining width.
            int width = holder.getAdapterPosition() != 0 ? MathKt.roundToInt((float) Math.ceil((float) (
                    ((viewWidth - 80) -
                            ((RecyclerView) getView().findViewById(R.id.ecu_list)).getPaddingStart())
                    - ((RecyclerView) getView().findViewById(R.id.ecu_list))
                            .getPaddingEnd()) / (getItems().size() - 1))) : 80;
            // The division above is integer, so the width is already whole before ceil. For
            // example, viewWidth 500, padding 10 on each side and 4 items (header plus 3 ECUs)
            // gives (500-80-10-10)/3 = 133. Only position 0 gets 80, so with just the header row
            // the division never runs.
            holder.itemView.getLayoutParams().width = width;
            holder.getSerialView().setText(elem.getSerial());
            holder.getStatusView().setText(elem.getStatus());
            holder.getRpmView().setText(elem.getRpm());
            holder.getVolt12View().setText(elem.getVolt12());
            holder.getVolt8View().setText(elem.getVolt8());
            holder.getCurrentView().setText(elem.getCurrent());
        }
    }

    /**
     * The result always starts with headerRow, followed by one row per point in input order. An
     * empty list yields only the header column.
     */
    private final List<EcuItem> buildRows(List<? extends CodewordPoint> info) {
        List<EcuItem> list = new ArrayList<>();
        list.add(headerRow);
        for (CodewordPoint point : info) {
            // The ECU label is "ECU" followed by point.x, so x = 3 gives "ECU3". The last three
            // values are formatted with FormatUtils.format(..., 1).
            list.add(new EcuItem(Intrinsics.stringPlus("ECU", Integer.valueOf(point.x)),
                    String.valueOf(point.y), String.valueOf(point.value),
                    FormatUtils.format(point.score, 1),
                    FormatUtils.format(point.weight, 1),
                    FormatUtils.format(point.distance, 1)));
        }
        return list;
    }

    /**
     * Resets the status that onResume set, so the value 1 only applies while this screen is in the
     * foreground.
     */
    @Override
    public void onPause() {
        super.onPause();
        DroneObject car = AppModel.INSTANCE.getDrone();
        if (car != null) {
            car.setStatus(0);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        DroneObject car = AppModel.INSTANCE.getDrone();
        if (car != null) {
            car.setStatus(1);
        }
    }

    @Override
    public void initViews() {
        // Each button looks up the drone at click time and does nothing if none is connected.
        getView().findViewById(R.id.ecu_mode2).setOnClickListener(onModeTwoClick -> {
            DroneObject car = AppModel.INSTANCE.getDrone();
            if (car != null) {
                car.setEcuMode(2);
            }
        });
        getView().findViewById(R.id.ecu_mode1).setOnClickListener(onModeOneClick -> {
            DroneObject car = AppModel.INSTANCE.getDrone();
            if (car != null) {
                car.setEcuMode(1);
            }
        });
        getView().findViewById(R.id.ecu_speed).setOnClickListener(onSetSpeedClick -> {
            DroneObject car = AppModel.INSTANCE.getDrone();
            if (car != null) {
                car.setEcuSpeed(50);
            }
        });
        RecyclerView recyclerView = (RecyclerView) getView().findViewById(R.id.ecu_list);
        // Span count 1 with orientation 0 (horizontal) lays items side by side, which is why
        // bindItem sets widths rather than heights.
        recyclerView.setLayoutManager(
                new GridLayoutManager(requireContext(), 1, 0, false));
        adapter = new EcuAdapter();
        ((RecyclerView) getView().findViewById(R.id.ecu_list)).setAdapter(adapter);
        // Posting defers the width read until after layout, when getWidth is no longer 0. The
        // refresh re-binds any rows already present with the real widths.
        getView().findViewById(R.id.ecu_list).post(
                new Runnable() {
                    public final void run() {
                        viewWidth = ((RecyclerView) getView()
                                .findViewById(R.id.ecu_list)).getWidth();
                        adapter.notifyDataSetChanged();
                    }
                });
        // Null batches are ignored. The voltage and percentage labels update even before the width
        // is known, while the rows wait for it.
        observe(AppModel.INSTANCE.getBatchLive(), (Batch target) -> {
            if (target != null) {
                ((TextView) getView()
                        .findViewById(R.id.ecu_voltage)).setText(FormatUtils.
                        format(target.scale, 1) + "V");
                ((TextView) getView()
                        .findViewById(R.id.ecu_percent)).setText(
                        target.count + "%");
                // Rows can only be sized once the list width is known.
                if (viewWidth > 0) {
                    // Replaces all rows on every batch, so the column count follows the number of
                    // points in the latest batch.
                    adapter.setItems(buildRows(target.points));
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }
}
