/*
 * Drop-down filter for a report screen that holds an optional start time, end time and content
 * label, all null until chosen. Tapping a time row opens the shared date-time picker, whose
 * callback stores the picked long value and shows it formatted in the selected colour. Tapping the
 * content row hands control to the activity's openFilter, and content then changes only through
 * setContentName. Confirm runs the caller's callback and then dismisses, while reset clears the
 * activity's selection plus local state and restores placeholder texts. onCreate repaints
 * whichever fields are already set, so values assigned before the view is built still appear.
 */
package com.ixdenix.ags.view.dialog;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.ixdenix.ags.view.activity.tftz.TftzReportActivity;
import com.lxj.xpopup.impl.PartShadowPopupView;

import com.ixdenix.ags.R;
import app.device.AgsExtKt;
import app.device.DatePickerDialogs;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class TftzReportSelectPopup extends PartShadowPopupView implements View.OnClickListener {
    private final TftzReportActivity activity;
    private final Function0<Unit> confirmListener;
    /**
     * Null means no content filter chosen; set by setContentName, cleared by reset.
     */
    private String content;
    /**
     * Null means no end time chosen; filled by EndTimeListener or setEndTime.
     */
    private Long endTime;
    private Long startTime;

    /**
     * Callback passed to the date-time picker for the start row: it saves the picked time and
     * shows it formatted in the selected colour.
     */
    final class StartTimeListener extends Lambda implements Function1 {
        StartTimeListener() {
            super(1);
        }

        public final void invoke(long time) {
            TftzReportSelectPopup.this.setStartTime(Long.valueOf(time));
            ((TextView) TftzReportSelectPopup.this.findViewById(R.id.start_time)).setText(AgsExtKt.formatDate(time));
            ((TextView) TftzReportSelectPopup.this.findViewById(R.id.start_time)).setTextColor(ContextCompat.getColor(TftzReportSelectPopup.this.getContext(), R.color.selected_time));
        }

        /**
         * Generic Function1 entry point: unboxes the Number argument into the long overload and
         * returns Unit as the interface requires.
         */
        @Override
        public Object invoke(Object p1) {
            invoke(((Number) p1).longValue());
            return Unit.INSTANCE;
        }
    }

    /**
     * Same as StartTimeListener but for the end row and the endTime field.
     */
    final class EndTimeListener extends Lambda implements Function1 {
        EndTimeListener() {
            super(1);
        }

        public final void invoke(long time) {
            TftzReportSelectPopup.this.setEndTime(Long.valueOf(time));
            ((TextView) TftzReportSelectPopup.this.findViewById(R.id.end_time)).setText(AgsExtKt.formatDate(time));
            ((TextView) TftzReportSelectPopup.this.findViewById(R.id.end_time)).setTextColor(ContextCompat.getColor(TftzReportSelectPopup.this.getContext(), R.color.selected_time));
        }

        @Override
        public Object invoke(Object p1) {
            invoke(((Number) p1).longValue());
            return Unit.INSTANCE;
        }
    }

    public TftzReportSelectPopup(TftzReportActivity activity, Function0<Unit> confirmListener) {
        super(activity);
        Intrinsics.checkNotNullParameter(activity, "activity");
        Intrinsics.checkNotNullParameter(confirmListener, "confirmListener");
        this.activity = activity;
        this.confirmListener = confirmListener;
    }

    public final TftzReportActivity getActivity() {
        return this.activity;
    }

    public final String getContent() {
        return this.content;
    }

    public final void setContent(String content) {
        this.content = content;
    }

    public final Long getStartTime() {
        return this.startTime;
    }

    public final void setStartTime(Long startTime) {
        this.startTime = startTime;
    }

    public final Long getEndTime() {
        return this.endTime;
    }

    public final void setEndTime(Long endTime) {
        this.endTime = endTime;
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.id_report_select;
    }

    @Override
    protected void onCreate() {
        ((LinearLayout) findViewById(R.id.start_time_layout)).setOnClickListener(this);
        ((LinearLayout) findViewById(R.id.end_time_layout)).setOnClickListener(this);
        ((LinearLayout) findViewById(R.id.content_layout)).setOnClickListener(this);
        ((TextView) findViewById(R.id.confirm)).setOnClickListener(this);
        ((TextView) findViewById(R.id.reset)).setOnClickListener(this);
        ((TextView) findViewById(R.id.content_title)).setText(getContext().getString(R.string.xsz24));
        // Each of the three fields is restored independently; a null field leaves the layout's
        // default text and colour in place.
        if (this.startTime != null) {
            ((TextView) findViewById(R.id.start_time)).setText(AgsExtKt.formatDate(this.startTime.longValue()));
            ((TextView) findViewById(R.id.start_time)).setTextColor(ContextCompat.getColor(getContext(), R.color.selected_time));
        }
        if (this.endTime != null) {
            ((TextView) findViewById(R.id.end_time)).setText(AgsExtKt.formatDate(this.endTime.longValue()));
            ((TextView) findViewById(R.id.end_time)).setTextColor(ContextCompat.getColor(getContext(), R.color.selected_time));
        }
        if (this.content != null) {
            ((TextView) findViewById(R.id.content)).setText(this.content);
            ((TextView) findViewById(R.id.content)).setTextColor(ContextCompat.getColor(getContext(), R.color.selected_content));
        }
    }

    @Override
    public void onClick(View view) {
        // A null view yields a null id, which matches no branch, so the click is ignored.
        Integer id = view != null ? Integer.valueOf(view.getId()) : null;
        if (id != null && id.intValue() == R.id.start_time_layout) {
            // The current startTime, possibly null, goes to the picker, and the result comes back
            // through StartTimeListener.
            DatePickerDialogs.INSTANCE.showDateTimePicker(this.activity, 0, this.startTime, null, null, new StartTimeListener());
        } else if (id != null && id.intValue() == R.id.end_time_layout) {
            DatePickerDialogs.INSTANCE.showDateTimePicker(this.activity, 1, this.endTime, null, null, new EndTimeListener());
        } else if (id != null && id.intValue() == R.id.content_layout) {
            // Content is not changed here; only setContentName writes it.
            this.activity.openFilter();
        } else if (id != null && id.intValue() == R.id.confirm) {
            // The callback runs before dismiss, so it still sees the current start, end and
            // content values.
            this.confirmListener.invoke();
            dismiss();
        } else if (id != null && id.intValue() == R.id.reset) {
            // The activity's selection is cleared first, then every local field goes back to null
            // and each row returns to its unselected placeholder look.
            this.activity.clearSelection();
            this.startTime = null;
            this.endTime = null;
            this.content = null;
            ((TextView) findViewById(R.id.start_time)).setText(getContext().getString(R.string.xsz18));
            ((TextView) findViewById(R.id.end_time)).setText(getContext().getString(R.string.xsz18));
            ((TextView) findViewById(R.id.content)).setText("");
            ((TextView) findViewById(R.id.content)).setHint(getContext().getString(R.string.content_hint));
            ((TextView) findViewById(R.id.content)).setTextColor(ContextCompat.getColor(getContext(), R.color.unselected));
            ((TextView) findViewById(R.id.start_time)).setTextColor(ContextCompat.getColor(getContext(), R.color.unselected));
            ((TextView) findViewById(R.id.end_time)).setTextColor(ContextCompat.getColor(getContext(), R.color.unselected));
        }
    }

    public final void setContentName(String text) {
        Intrinsics.checkNotNullParameter(text, "text");
        // An empty name is ignored, leaving any previous content and its display unchanged; a null
        // argument fails the check above.
        if (Intrinsics.areEqual(text, "")) {
            return;
        }
        this.content = text;
        ((TextView) findViewById(R.id.content)).setText(text);
        ((TextView) findViewById(R.id.content)).setTextColor(ContextCompat.getColor(getContext(), R.color.selected_content));
    }
}
