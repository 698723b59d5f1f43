/*
 * Shows an engine status screen: a two-column grid of named parameters, a rotating line of
 * warnings, and an editable maintenance time. initViews builds the grid with one "--" value per
 * title from R.array.engine_name and creates the warning switcher. It also reads the current
 * MultiRecord for the maintenance time and then observes MultiRecord updates. Each record is
 * turned into text by applyUnlockStatus, which overwrites the values list in place and refreshes
 * the adapter. Command results from the drone arrive through resultListener, which is registered
 * in initViews and removed in onDestroyView. The drone status is set to 3 on resume and 0 on
 * pause.
 */
package com.ixdenix.ags.view.fragment.settings;

import com.ixdenix.ags.R;

import android.content.Context;
import android.view.View;
import android.widget.GridView;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import app.viewmodel.AppModel;
import app.viewmodel.DroneObject;
import app.widget.BaseListAdapter;
import app.widget.TunerWidgets;
import app.widget.ValueView;
import app.device.TextSwitcherAnimator;
import callback.BaseFragment;
import device.protocol.MultiRecord;
import com.ixdenix.ags.view.dialog.TextDialog;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.Unit;

import ui.FormatUtils;

import java.util.ArrayList;
import java.util.List;

public final class EngineFragment extends BaseFragment {

    /**
     * Built in initViews over the shared values list, so changes to values show after
     * notifyDataSetChanged.
     */
    private EngineAdapter adapter;
    /**
     * Grid titles by position; bindView pairs titles[i] with values.get(i), so both must have the
     * same length.
     */
    private String[] titles;
    /**
     * Cycles through the current warning strings. applyUnlockStatus checks it for null because it
     * is only created partway through initViews.
     */
    private TextSwitcherAnimator warningSwitcher;
    /**
     * Last confirmed maintenance time, used to restore the widget when a change is cancelled. It
     * starts at 30000 until a MultiRecord is available in initViews.
     */
    private float maintenanceTime = 30000.0F;
    /**
     * One display string per title, filled with "--" in initViews and overwritten by index in
     * applyUnlockStatus.
     */
    private List<String> values;
    private ValueView maintenanceTimeView;
    /**
     * Kept in a field so the same instance passed to addStateListener can be passed to
     * removeStateListener.
     */
    private final Function1<Boolean, Unit> resultListener;

    public EngineFragment() {
        super(R.layout.fragment_engine);
        values = new ArrayList<>();
        // Reports the result of engine commands sent by the drone.
        resultListener = ok -> {
            showMessage(ok ? "OK" : "FAIL");
            return Unit.INSTANCE;
        };
    }

    /**
     * Holds the title and value TextViews of one grid cell; a missing id fails the checkNotNull
     * calls in the constructor.
     */
    private static final class EngineViewHolder {
        public EngineViewHolder(View view) {
            Intrinsics.checkNotNullParameter(view, "view");
            View view2 = view.findViewById(R.id.param_title);
            Intrinsics.checkNotNull(view2);
            this.titleView = (TextView) view2;
            View view3 = view.findViewById(R.id.param_value);
            Intrinsics.checkNotNull(view3);
            this.valueView = (TextView) view3;
        }

        private final TextView titleView;

        private final TextView valueView;

        public final TextView getTitleView() {
            return titleView;
        }

        public final TextView getValueView() {
            return valueView;
        }
    }

    private final class EngineAdapter extends BaseListAdapter<String, EngineViewHolder> {
        public EngineAdapter(Context context, List<String> data) {
            super(context, R.layout.item_engine, data);
        }

        @Override
        public EngineViewHolder createViewHolder(View view) {
            Intrinsics.checkNotNullParameter(view, "view");
            return new EngineViewHolder(view);
        }

        @Override
        public void bindView(String data, int position, EngineViewHolder vh) {
            Intrinsics.checkNotNullParameter(data, "data");
            Intrinsics.checkNotNullParameter(vh, "vh");
            // Titles come from the fragment's array rather than the adapter data, which carries
            // only the value strings.
            vh.getTitleView().setText(titles[position]);
            vh.getValueView().setText(data);
        }
    }

    /**
     * Writes fixed positions 0 to 14 of values, so R.array.engine_name must have at least 15
     * entries or set throws. A null record changes nothing. Later records do not update
     * maintenanceTime; they only change the text at index 6.
     */
    private final void applyUnlockStatus(MultiRecord info) {
        if (info != null) {
            values.set(0, info.labelB.toString());
            values.set(1, String.valueOf(info.countC));
            values.set(2, String.valueOf(info.countE));
            values.set(3, FormatUtils.format(info.ratio, 1));
            values.set(4, FormatUtils.format(info.weight, 1));
            values.set(5, info.countB + "min");
            values.set(6, info.countA + "min");
            List<String> list = values;
            String str;
            // 0xFFFF means no lock time is set
            if (info.countD == 65535) {
                // For example, countD 65535 shows the no_lock_limit text, while 20 shows "20min".
                str = getString(R.string.no_lock_limit);
            } else {
                str = info.countD + "min";
            }
            // Kotlin null check on the chosen string; the message text is only used if the check
            // fails.
            Intrinsics.checkNotNullExpressionValue(
                    str, "if (beforeLock == 0xFFFF\u2026) else \"${beforeLock}min\"");
            list.set(7, str);
            values.set(8, getEngineStateText(info.flagB));
            values.set(9, (int) info.codeA + "%");
            values.set(10, String.valueOf(info.codeB));
            values.set(11, String.valueOf(info.codeC));
            values.set(12, String.valueOf(info.codeD));
            List<String> list2 = values;
            String serial = info.labelA;
            Intrinsics.checkNotNullExpressionValue(serial, "serial");
            list2.set(13, serial);
            byte unlockStatus = info.flagC;
            // 0 means locked and 1 means unlocked. Any other value uses R.string.nana.
            String unlockText = getString(unlockStatus != 0
                    ? (unlockStatus != 1 ? R.string.nana : R.string.engine_unlock)
                    : R.string.engine_lock);
            Intrinsics.checkNotNullExpressionValue(
                    unlockText, "when (unlock_status.toIn\u2026g.nana)\n                }");
            values.set(14, unlockText);
            // Warnings depend on both codeE as a bit mask and flagA, which must equal 4 for any to
            // be listed.
            List<String> unlockList = getWarningStrings(info.codeE, info.flagA);
            // Visibility 8 is GONE and 0 is VISIBLE, so the switcher takes no space when there are
            // no warnings.
            getView().findViewById(R.id.engine_warnings)
                    .setVisibility(unlockList.isEmpty() ? 8 : 0);
            if (warningSwitcher != null) {
                warningSwitcher.setTexts(unlockList);
            }
            // Required because values is changed in place rather than handed to the adapter again.
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Maps state codes 0 to 4 to their text resources. Any other code is shown as its decimal
     * number, so 7 gives "7".
     */
    private final String getEngineStateText(int state) {
        String str;
        String expression;
        if (state == 0) {
            str = getString(R.string.engine_stop);
            expression = "getString(R.string.engine_stop)";
        } else if (state == 1) {
            str = getString(R.string.engine_wait);
            expression = "getString(R.string.engine_wait)";
        } else if (state == 2) {
            str = getString(R.string.engine_run);
            expression = "getString(R.string.engine_run)";
        } else if (state == 3) {
            str = getString(R.string.engine_lock);
            expression = "getString(R.string.engine_lock)";
        } else if (state == 4) {
            str = getString(R.string.engine_init);
            expression = "getString(R.string.engine_init)";
        } else {
            return String.valueOf(state);
        }
        Intrinsics.checkNotNullExpressionValue(str, expression);
        return str;
    }

    /**
     * Returns an empty list unless lastErr is 4. Otherwise bit i of warnCodes adds engine_warn_i,
     * for bits 0 to 15 in ascending order; higher bits are ignored. For example, warnCodes 5
     * (binary 101) gives warn_0 and warn_2.
     */
    private final List<String> getWarningStrings(int warnCodes, int lastErr) {
        List<String> list = new ArrayList<>();
        if (lastErr == 4) {
            // One warning text per bit of warnCodes
            List<String> asList = CollectionsKt.listOf(
                    getString(R.string.engine_warn_0),
                    getString(R.string.engine_warn_1),
                    getString(R.string.engine_warn_2),
                    getString(R.string.engine_warn_3),
                    getString(R.string.engine_warn_4),
                    getString(R.string.engine_warn_5),
                    getString(R.string.engine_warn_6),
                    getString(R.string.engine_warn_7),
                    getString(R.string.engine_warn_8),
                    getString(R.string.engine_warn_9),
                    getString(R.string.engine_warn_10),
                    getString(R.string.engine_warn_11),
                    getString(R.string.engine_warn_12),
                    getString(R.string.engine_warn_13),
                    getString(R.string.engine_warn_14),
                    getString(R.string.engine_warn_15));
            int last = asList.size() - 1;
            for (int first = 0; first <= last; first++) {
                if (getBit(warnCodes, first) != 0) {
                    String warnStr = asList.get(first);
                    Intrinsics.checkNotNullExpressionValue(warnStr, "warnStrings[i]");
                    list.add(warnStr);
                }
            }
        }
        return list;
    }

    /**
     * Bit i of result as 0 or 1, e.g. result 5 with i 2 gives (5 >> 2) & 1 = 1.
     */
    private final int getBit(int result, int i) {
        return (result >> i) & 1;
    }

    /**
     * Pairs with addStateListener in initViews so a destroyed view no longer receives command
     * results.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        DroneObject car = AppModel.INSTANCE.getDrone();
        if (car != null) {
            car.removeStateListener(resultListener);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        DroneObject car = AppModel.INSTANCE.getDrone();
        if (car != null) {
            car.setStatus(0);
        }
    }

    /**
     * Undone in onPause, so the status value 3 only holds while this screen is resumed.
     */
    @Override
    public void onResume() {
        super.onResume();
        DroneObject car = AppModel.INSTANCE.getDrone();
        if (car != null) {
            car.setStatus(3);
        }
    }

    @Override
    public void initViews() {
        // Registers the command result listener; with no drone connected it is never added, and
        // onDestroyView then has nothing to remove.
        DroneObject car = AppModel.INSTANCE.getDrone();
        if (car != null) {
            car.addStateListener(resultListener);
        }
        ((TextSwitcher) getView().findViewById(R.id.engine_warnings))
                .setFactory(new ViewSwitcher.ViewFactory() {
                    @Override
                    public final View makeView() {
                        // Each switcher line is a single centred line of white text (color -1,
                        // gravity 17) with 15 pixels of vertical padding.
                        TextView textView = new TextView(getContext());
                        textView.setTextSize(15.0F);
                        textView.setTextColor(-1);
                        textView.setSingleLine(true);
                        textView.setGravity(17);
                        textView.setPadding(0, 15, 0, 15);
                        return textView;
                    }
                });
        View findViewById = requireView().findViewById(R.id.engine_maintenance_time);
        Intrinsics.checkNotNullExpressionValue(
                findViewById, "requireView().findViewBy\u2026.engine_maintenance_time)");
        maintenanceTimeView = (ValueView) findViewById;
        // Limits the widget to 0 to 60000 before the initial value is set.
        maintenanceTimeView.setRange(0.0F, 60000.0F, 30.0F, 0);
        maintenanceTimeView.setValue(maintenanceTime);
        // A change asks for confirmation first. On OK the value is kept and sent to the drone
        // truncated to int, and on cancel the widget reverts. With no drone connected no dialog
        // appears and the widget keeps the new value.
        maintenanceTimeView.setValueChangeListener(new TunerWidgets.ValueChangeListener() {

            @Override
            public void onValueChanged(float obj) {
                DroneObject car = AppModel.INSTANCE.getDrone();
                if (car != null) {
                    Context context = getContext();
                    Intrinsics.checkNotNull(context);
                    Intrinsics.checkNotNullExpressionValue(context, "context!!");
                    String string = getString(R.string.param_confirm,
                            getString(R.string.engine_maintenance_time), String.valueOf(obj));
                    Intrinsics.checkNotNullExpressionValue(
                            string, "getString(R.string.param\u2026_time), value.toString())");
                    new TextDialog(context, string).setOnOk(() -> {
                        maintenanceTime = obj;
                        car.setEngineMaintenanceTime((int) obj);
                        return Unit.INSTANCE;
                    }).setOnCancel(() -> {
                        // Restore the last confirmed value
                        maintenanceTimeView.setValue(maintenanceTime);
                        return Unit.INSTANCE;
                    }).show();
                }
            }

        });
        // Starts with no texts; applyUnlockStatus supplies them when records arrive.
        warningSwitcher = new TextSwitcherAnimator(
                (TextSwitcher) getView().findViewById(R.id.engine_warnings),
                CollectionsKt.emptyList());
        warningSwitcher.startSwitching();
        ((GridView) getView().findViewById(R.id.engine_params)).
                setNumColumns(2);
        // The titles length sets how many "--" placeholders are added, one per title; an empty
        // array adds none because of the guard before the do-while.
        String[] stringArray = getResources().getStringArray(R.array.engine_name);
        Intrinsics.checkNotNullExpressionValue(
                stringArray, "resources.getStringArray(R.array.engine_name)");
        titles = stringArray;
        values.clear();
        int i = 0;
        int j = titles.length - 1;
        if (i <= j) {
            do {
                i++;
                values.add("--");
            } while (i <= j);
        }
        Context context = requireContext();
        Intrinsics.checkNotNullExpressionValue(context, "requireContext()");
        // Must exist before the observer below, since applyUnlockStatus calls
        // adapter.notifyDataSetChanged.
        adapter = new EngineAdapter(context, values);
        ((GridView) getView().findViewById(R.id.engine_params))
                .setAdapter(adapter);
        // Seeds the maintenance time from the latest record, if any, so the widget does not show
        // the 30000 default.
        MultiRecord unlockStatus = AppModel.INSTANCE.getMultiLive().getValue();
        if (unlockStatus != null) {
            maintenanceTime = unlockStatus.countA;
            maintenanceTimeView.setValue(maintenanceTime);
        }
        // The LiveData delivers its current value right away, so the grid fills as soon as
        // observation starts if a record already exists.
        observe(AppModel.INSTANCE.getMultiLive(), (MultiRecord target) -> applyUnlockStatus(target));
    }
}
