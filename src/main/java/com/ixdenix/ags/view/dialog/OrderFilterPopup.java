/*
 * Collects order filter criteria and hands them to a single eight-argument callback on submit. The
 * criteria are unit price, area price and distance ranges as raw text, plus a start and an end
 * date. onCreate binds the layout's views into fields and wires clicks back to onClick. The date
 * fields open a date-time picker whose result lands in StartTimePicked or EndTimePicked, which
 * store the chosen millis and show it as a date. Reset empties every field and clears both
 * timestamps. The field getters throw until onCreate has bound them.
 */
package com.ixdenix.ags.view.dialog;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lxj.xpopup.impl.PartShadowPopupView;

import app.device.DatePickerDialogs;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import com.ixdenix.ags.R;
import kotlin.jvm.functions.Function8;
import ui.FormatUtils;

public final class OrderFilterPopup extends PartShadowPopupView implements View.OnClickListener {
    private final Activity activity;
    /**
     * The callback receives its arguments in a fixed order: min and max unit price, min and max
     * area price, start and end millis, then min and max distance.
     */
    private final Function8<String, String, String, String, Long, Long, String, String, Unit> filterListener;
    public EditText minUnitPriceInput;
    public EditText maxUnitPriceInput;
    public EditText minAreaPriceInput;
    public EditText maxAreaPriceInput;
    public TextView startTimeView;
    public TextView endTimeView;
    public EditText minDistanceInput;
    public EditText maxDistanceInput;
    /**
     * Null until a date is picked, and null again after reset. It is passed to the callback as is,
     * so the callback must accept null times.
     */
    private Long startMillis;
    private Long endMillis;

    public OrderFilterPopup(Activity activity, Function8<? super String, ? super String, ? super String,
            ? super String, ? super Long, ? super Long, ? super String, ? super String, Unit> listener) {
        super(activity);
        this.activity = activity;
        // The listener may be typed with wider parameter types. The unchecked cast to the exact
        // type holds because onClick only ever passes Strings and Longs (or null) in these
        // positions.
        filterListener = (Function8<String, String, String, String, Long, Long, String, String, Unit>) listener;
        Intrinsics.checkNotNullParameter(activity, "activity");
        Intrinsics.checkNotNullParameter(listener, "orderFilterListener");
    }

    public final Activity getActivity() {
        return activity;
    }

    public final Function8<String, String, String, String, Long, Long, String, String, Unit> getOrderFilterListener() {
        return filterListener;
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.popup_order_filter;
    }

    @Override
    public void onClick(View v) {
        Integer id = v == null ? null : v.getId();
        if (id != null && id == R.id.submit) {
            // The text values are sent without validation, so empty or non-numeric strings reach
            // the callback, and the start and end millis may be null.
            filterListener.invoke(
                    getMinUnitPrice().getText().toString(),
                    getMaxUnitPrice().getText().toString(),
                    getMinAreaPrice().getText().toString(),
                    getMaxAreaPrice().getText().toString(),
                    startMillis, endMillis,
                    getMinDistance().getText().toString(),
                    getMaxDistance().getText().toString());
            // The popup closes only after the callback returns; if the callback throws, the popup
            // stays open.
            dismiss();
        } else if (id != null && id == R.id.start_time) {
            // The start and end pickers differ only in their second argument and their callback
            // class. Each result is written by its own class, so picking one date never changes
            // the other.
            DatePickerDialogs.INSTANCE.showDateTimePicker(activity, 0, null, null, null, new StartTimePicked());
        } else if (id != null && id == R.id.end_time) {
            DatePickerDialogs.INSTANCE.showDateTimePicker(activity, 1, null, null, null, new EndTimePicked());
        } else if (id != null && id == R.id.reset) {
            // Submit sends the stored millis rather than the date text, so the text and the
            // timestamps below must be cleared together for reset to take effect.
            getMinUnitPrice().setText("");
            getMaxUnitPrice().setText("");
            getMinAreaPrice().setText("");
            getMaxAreaPrice().setText("");
            getStartTime().setText("");
            getEndTime().setText("");
            getMinDistance().setText("");
            getMaxDistance().setText("");
            startMillis = null;
            endMillis = null;
        }
    }

    /**
     * Reset and submit get listeners but are not stored. The eight inputs are kept in fields
     * through their setters, and only the two date views also get this as a click listener,
     * because they open the pickers.
     */
    @Override
    protected void onCreate() {
        ((TextView) findViewById(R.id.reset)).setOnClickListener(this);
        ((TextView) findViewById(R.id.submit)).setOnClickListener(this);
        // Each lookup is null-checked before the cast, so a layout that lacks one of these ids
        // fails here, naming the id, rather than later in onClick.
        View minUnitPrice = findViewById(R.id.min_unit_price);
        Intrinsics.checkNotNullExpressionValue(minUnitPrice, "findViewById(R.id.min_unit_price)");
        setMinUnitPrice((EditText) minUnitPrice);
        View maxUnitPrice = findViewById(R.id.max_unit_price);
        Intrinsics.checkNotNullExpressionValue(maxUnitPrice, "findViewById(R.id.max_unit_price)");
        setMaxUnitPrice((EditText) maxUnitPrice);
        View minAreaPrice = findViewById(R.id.min_area_price);
        Intrinsics.checkNotNullExpressionValue(minAreaPrice, "findViewById(R.id.min_area_price)");
        setMinAreaPrice((EditText) minAreaPrice);
        View maxAreaPrice = findViewById(R.id.max_area_price);
        Intrinsics.checkNotNullExpressionValue(maxAreaPrice, "findViewById(R.id.max_area_price)");
        setMaxAreaPrice((EditText) maxAreaPrice);
        View startTime = findViewById(R.id.start_time);
        Intrinsics.checkNotNullExpressionValue(startTime, "findViewById(R.id.start_time)");
        setStartTime((TextView) startTime);
        getStartTime().setOnClickListener(this);
        View endTime = findViewById(R.id.end_time);
        Intrinsics.checkNotNullExpressionValue(endTime, "findViewById(R.id.end_time)");
        setEndTime((TextView) endTime);
        getEndTime().setOnClickListener(this);
        View minDistance = findViewById(R.id.min_distance);
        Intrinsics.checkNotNullExpressionValue(minDistance, "findViewById(R.id.min_distance)");
        setMinDistance((EditText) minDistance);
        View maxDistance = findViewById(R.id.max_distance);
        Intrinsics.checkNotNullExpressionValue(maxDistance, "findViewById(R.id.max_distance)");
        setMaxDistance((EditText) maxDistance);
    }

    /**
     * Returns the bound view or throws an uninitialized-property exception, so the trailing return
     * null is never reached. Every getter below follows the same pattern.
     */
    public final EditText getMinUnitPrice() {
        EditText minUnitPriceInput = this.minUnitPriceInput;
        if (minUnitPriceInput != null) return minUnitPriceInput;
        Intrinsics.throwUninitializedPropertyAccessException("minUnitPrice");
        return null;
    }

    /**
     * Rejects null, so a bound field cannot be reset to null through its setter.
     */
    public final void setMinUnitPrice(EditText editText) {
        Intrinsics.checkNotNullParameter(editText, "<set-?>");
        minUnitPriceInput = editText;
    }

    public final EditText getMaxUnitPrice() {
        EditText maxUnitPriceInput = this.maxUnitPriceInput;
        if (maxUnitPriceInput != null) return maxUnitPriceInput;
        Intrinsics.throwUninitializedPropertyAccessException("maxUnitPrice");
        return null;
    }

    public final void setMaxUnitPrice(EditText editText) {
        Intrinsics.checkNotNullParameter(editText, "<set-?>");
        maxUnitPriceInput = editText;
    }

    public final EditText getMinAreaPrice() {
        EditText minAreaPriceInput = this.minAreaPriceInput;
        if (minAreaPriceInput != null) return minAreaPriceInput;
        Intrinsics.throwUninitializedPropertyAccessException("minAreaPrice");
        return null;
    }

    public final void setMinAreaPrice(EditText editText) {
        Intrinsics.checkNotNullParameter(editText, "<set-?>");
        minAreaPriceInput = editText;
    }

    public final EditText getMaxAreaPrice() {
        EditText maxAreaPriceInput = this.maxAreaPriceInput;
        if (maxAreaPriceInput != null) return maxAreaPriceInput;
        Intrinsics.throwUninitializedPropertyAccessException("maxAreaPrice");
        return null;
    }

    public final void setMaxAreaPrice(EditText editText) {
        Intrinsics.checkNotNullParameter(editText, "<set-?>");
        maxAreaPriceInput = editText;
    }

    public final TextView getStartTime() {
        TextView startTimeView = this.startTimeView;
        if (startTimeView != null) return startTimeView;
        Intrinsics.throwUninitializedPropertyAccessException("startTime");
        return null;
    }

    public final void setStartTime(TextView textView) {
        Intrinsics.checkNotNullParameter(textView, "<set-?>");
        startTimeView = textView;
    }

    public final TextView getEndTime() {
        TextView endTimeView = this.endTimeView;
        if (endTimeView != null) return endTimeView;
        Intrinsics.throwUninitializedPropertyAccessException("endTime");
        return null;
    }

    public final void setEndTime(TextView textView) {
        Intrinsics.checkNotNullParameter(textView, "<set-?>");
        endTimeView = textView;
    }

    public final EditText getMinDistance() {
        EditText minDistanceInput = this.minDistanceInput;
        if (minDistanceInput != null) return minDistanceInput;
        Intrinsics.throwUninitializedPropertyAccessException("minDistance");
        return null;
    }

    public final void setMinDistance(EditText editText) {
        Intrinsics.checkNotNullParameter(editText, "<set-?>");
        minDistanceInput = editText;
    }

    public final EditText getMaxDistance() {
        EditText maxDistanceInput = this.maxDistanceInput;
        if (maxDistanceInput != null) return maxDistanceInput;
        Intrinsics.throwUninitializedPropertyAccessException("maxDistance");
        return null;
    }

    public final void setMaxDistance(EditText editText) {
        Intrinsics.checkNotNullParameter(editText, "<set-?>");
        maxDistanceInput = editText;
    }

    /**
     * Any touch event delivered to this view dismisses the popup and is consumed, with no check of
     * where it landed.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        dismiss();
        return true;
    }

    /**
     * Callback for the start-date picker. It implements the raw Function1 so the picker can invoke
     * it with a boxed number.
     */
    private final class StartTimePicked extends Lambda implements Function1 {
        StartTimePicked() {
            super(1);
        }

        /**
         * Stores the full millisecond value, but the view shows only year, month and day: a pick
         * at 14:30 displays just the date, while the callback later receives the 14:30 instant.
         */
        public void onDateSelected(long millis) {
            startMillis = millis;
            getStartTime().setText(FormatUtils.formatDate(millis, "yyyy/MM/dd"));
        }

        @Override
        public Object invoke(Object obj) {
            // The picker's argument is unboxed through Number, so any numeric box type works,
            // while a non-number throws ClassCastException.
            onDateSelected(((Number) obj).longValue());
            return Unit.INSTANCE;
        }
    }

    /**
     * Same as StartTimePicked, but writes endMillis and the end view.
     */
    private final class EndTimePicked extends Lambda implements Function1 {
        EndTimePicked() {
            super(1);
        }

        public void onDateSelected(long millis) {
            endMillis = millis;
            getEndTime().setText(FormatUtils.formatDate(millis, "yyyy/MM/dd"));
        }

        @Override
        public Object invoke(Object obj) {
            onDateSelected(((Number) obj).longValue());
            return Unit.INSTANCE;
        }
    }
}
