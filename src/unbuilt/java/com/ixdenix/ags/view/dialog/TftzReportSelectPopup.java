package com.ixdenix.ags.view.dialog;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.ixdenix.ags.view.activity.tftz.TftzReportActivity;
import com.lxj.xpopup.impl.PartShadowPopupView;

import res.IdRes;
import res.LayoutRes;
import res.R_color;
import res.StringRes;
import app.device.AgsExtKt;
import app.device.DatePickerDialogs;

/**
 * Filter popup for the report screen: holds an optional start time, end time and content label,
 * each null until chosen, and restores them into the views whenever the popup content is created.
 */
public final class TftzReportSelectPopup extends PartShadowPopupView implements View.OnClickListener {
    private final TftzReportActivity activity;
    private final ua.l_2<ja.n_2> confirmListener;
    private String content;
    private Long endTime;
    private Long startTime;

    final class StartTimeListener extends va.d_2 implements ua.c_2 {
        StartTimeListener() {
            super(1);
        }

        /**
         * Stores the picked time before updating the label, so a later onCreate or confirm sees
         * the same value that is shown.
         */
        public final void invoke(long time) {
            TftzReportSelectPopup.this.setStartTime(Long.valueOf(time));
            ((TextView) TftzReportSelectPopup.this.findViewById(IdRes.start_time)).setText(AgsExtKt.formatDate(time));
            ((TextView) TftzReportSelectPopup.this.findViewById(IdRes.start_time)).setTextColor(ContextCompat.getColor(TftzReportSelectPopup.this.getContext(), R_color.selected_time));
        }

        @Override
        public Object invoke(Object p1) {
            // Bridges the untyped callback form to the long overload; the picker is expected to
            // deliver a Number.
            invoke(((Number) p1).longValue());
            return ja.n_2.do_;
        }
    }

    final class EndTimeListener extends va.d_2 implements ua.c_2 {
        EndTimeListener() {
            super(1);
        }

        /**
         * Same as the start listener but for the end field; no ordering check against the start
         * time is made here.
         */
        public final void invoke(long time) {
            TftzReportSelectPopup.this.setEndTime(Long.valueOf(time));
            ((TextView) TftzReportSelectPopup.this.findViewById(IdRes.end_time)).setText(AgsExtKt.formatDate(time));
            ((TextView) TftzReportSelectPopup.this.findViewById(IdRes.end_time)).setTextColor(ContextCompat.getColor(TftzReportSelectPopup.this.getContext(), R_color.selected_time));
        }

        @Override
        public Object invoke(Object p1) {
            invoke(((Number) p1).longValue());
            return ja.n_2.do_;
        }
    }

    /**
     * Arguments are null-checked before the superclass is built, so a null activity or listener
     * fails at once.
     */
    public TftzReportSelectPopup(TftzReportActivity activity, ua.l_2<ja.n_2> confirmListener) {
        va.c_2.else_(activity, "activity");
        va.c_2.else_(confirmListener, "confirmListener");
        super(activity);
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
        return LayoutRes.id_report_select;
    }

    @Override
    protected void onCreate() {
        ((LinearLayout) findViewById(IdRes.start_time_layout)).setOnClickListener(this);
        ((LinearLayout) findViewById(IdRes.end_time_layout)).setOnClickListener(this);
        ((LinearLayout) findViewById(IdRes.content_layout)).setOnClickListener(this);
        ((TextView) findViewById(IdRes.confirm)).setOnClickListener(this);
        ((TextView) findViewById(IdRes.reset)).setOnClickListener(this);
        ((TextView) findViewById(IdRes.content_title)).setText(getContext().getString(StringRes.xsz24));
        // onCreate can run after the fields were set, so any earlier selection is repainted with
        // the selected colour; null fields keep the layout defaults.
        if (this.startTime != null) {
            ((TextView) findViewById(IdRes.start_time)).setText(AgsExtKt.formatDate(this.startTime.longValue()));
            ((TextView) findViewById(IdRes.start_time)).setTextColor(ContextCompat.getColor(getContext(), R_color.selected_time));
        }
        if (this.endTime != null) {
            ((TextView) findViewById(IdRes.end_time)).setText(AgsExtKt.formatDate(this.endTime.longValue()));
            ((TextView) findViewById(IdRes.end_time)).setTextColor(ContextCompat.getColor(getContext(), R_color.selected_time));
        }
        if (this.content != null) {
            ((TextView) findViewById(IdRes.content)).setText(this.content);
            ((TextView) findViewById(IdRes.content)).setTextColor(ContextCompat.getColor(getContext(), R_color.selected_content));
        }
    }

    @Override
    public void onClick(View view) {
        // A null view yields a null id, which matches no branch and makes the click a no-op.
        Integer id = view != null ? Integer.valueOf(view.getId()) : null;
        if (id != null && id.intValue() == IdRes.start_time_layout) {
            // The current start time is passed as the picker's initial value, so reopening it
            // shows the previous choice.
            DatePickerDialogs.INSTANCE.showDatePicker(this.activity, 0, this.startTime, null, null, new StartTimeListener());
        } else if (id != null && id.intValue() == IdRes.end_time_layout) {
            DatePickerDialogs.INSTANCE.showDatePicker(this.activity, 1, this.endTime, null, null, new EndTimeListener());
        } else if (id != null && id.intValue() == IdRes.content_layout) {
            // Content is picked by the activity, which is expected to report back through
            // setContentName.
            this.activity.openFilter();
        } else if (id != null && id.intValue() == IdRes.confirm) {
            // The listener runs before dismiss, so it can still read the current times and content
            // from this popup.
            this.confirmListener.invoke();
            dismiss();
        } else if (id != null && id.intValue() == IdRes.reset) {
            // Reset clears the activity's selection too, keeping both sides in step, then restores
            // every label to its placeholder and the unselected colour.
            this.activity.clearSelection();
            this.startTime = null;
            this.endTime = null;
            ((TextView) findViewById(IdRes.start_time)).setText(getContext().getString(StringRes.xsz18));
            ((TextView) findViewById(IdRes.end_time)).setText(getContext().getString(StringRes.xsz18));
            ((TextView) findViewById(IdRes.content)).setText("");
            ((TextView) findViewById(IdRes.content)).setHint(getContext().getString(StringRes.content_hint));
            ((TextView) findViewById(IdRes.content)).setTextColor(ContextCompat.getColor(getContext(), R_color.unselected));
            ((TextView) findViewById(IdRes.start_time)).setTextColor(ContextCompat.getColor(getContext(), R_color.unselected));
            ((TextView) findViewById(IdRes.end_time)).setTextColor(ContextCompat.getColor(getContext(), R_color.unselected));
        }
    }

    public final void setContentName(String text) {
        va.c_2.else_(text, "text");
        // An empty name is ignored, leaving the previous content and label untouched.
        if (va.c_2.for_(text, "")) {
            return;
        }
        this.content = text;
        ((TextView) findViewById(IdRes.content)).setText(text);
        ((TextView) findViewById(IdRes.content)).setTextColor(ContextCompat.getColor(getContext(), R_color.selected_content));
    }
}
