package com.ixdenix.ags.view.dialog;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.ixdenix.ags.view.activity.work.WorkManageActivity;
import com.lxj.xpopup.impl.PartShadowPopupView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import res.IdRes;
import res.LayoutRes;
import res.R_color;
import res.StringRes;
import app.device.AgsExtKt;
import app.device.DatePickerDialogs;

/**
 * Filter popup for the work screen: an optional time range plus the chosen teams, kept as a raw id
 * string, parsed ids and display names. Empty strings mean no team is chosen.
 */
public final class WorkTeamSelectPopup extends PartShadowPopupView implements View.OnClickListener {
    private final WorkManageActivity activity;
    private final ua.l_2<ja.n_2> confirmListener;
    private Long endTime;
    private List<Long> teamIdsList;
    private String teamIdsSelect;
    private String teamNamesSelect;
    private Long startTime;

    /**
     * Stores the picked start time and shows it in the selected colour.
     */
    final class StartTimeListener extends va.d_2 implements ua.c_2 {
        StartTimeListener() {
            super(1);
        }

        public final void invoke(long time) {
            WorkTeamSelectPopup.this.setStartTime(Long.valueOf(time));
            ((TextView) WorkTeamSelectPopup.this.findViewById(IdRes.start_time)).setText(AgsExtKt.formatDate(time));
            ((TextView) WorkTeamSelectPopup.this.findViewById(IdRes.start_time)).setTextColor(ContextCompat.getColor(WorkTeamSelectPopup.this.getContext(), R_color.selected_time));
        }

        @Override
        public Object invoke(Object p1) {
            invoke(((Number) p1).longValue());
            return ja.n_2.do_;
        }
    }

    /**
     * Stores the picked end time and shows it; it is not compared with the start time.
     */
    final class EndTimeListener extends va.d_2 implements ua.c_2 {
        EndTimeListener() {
            super(1);
        }

        public final void invoke(long time) {
            WorkTeamSelectPopup.this.setEndTime(Long.valueOf(time));
            ((TextView) WorkTeamSelectPopup.this.findViewById(IdRes.end_time)).setText(AgsExtKt.formatDate(time));
            ((TextView) WorkTeamSelectPopup.this.findViewById(IdRes.end_time)).setTextColor(ContextCompat.getColor(WorkTeamSelectPopup.this.getContext(), R_color.selected_time));
        }

        @Override
        public Object invoke(Object p1) {
            invoke(((Number) p1).longValue());
            return ja.n_2.do_;
        }
    }

    /**
     * Team fields start empty rather than null, so the later empty-string checks work before any
     * selection.
     */
    public WorkTeamSelectPopup(WorkManageActivity activity, ua.l_2<ja.n_2> confirmListener) {
        va.c_2.else_(activity, "activity");
        va.c_2.else_(confirmListener, "confirmListener");
        super(activity);
        this.activity = activity;
        this.confirmListener = confirmListener;
        this.teamIdsSelect = "";
        this.teamNamesSelect = "";
        this.teamIdsList = new ArrayList<>();
    }

    public final WorkManageActivity getActivity() {
        return this.activity;
    }

    public final String getTeamIdsSelect() {
        return this.teamIdsSelect;
    }

    public final void setTeamIdsSelect(String teamIdsSelect) {
        va.c_2.else_(teamIdsSelect, "<set-?>");
        this.teamIdsSelect = teamIdsSelect;
    }

    public final String getTeamNamesSelect() {
        return this.teamNamesSelect;
    }

    public final void setTeamNamesSelect(String teamNamesSelect) {
        va.c_2.else_(teamNamesSelect, "<set-?>");
        this.teamNamesSelect = teamNamesSelect;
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

    public final List<Long> getTeamIdsList() {
        return this.teamIdsList;
    }

    public final void setTeamIdsList(List<Long> teamIdsList) {
        va.c_2.else_(teamIdsList, "<set-?>");
        this.teamIdsList = teamIdsList;
    }

    @Override
    protected int getImplLayoutId() {
        // Uses the same layout as the report filter, so the shared view ids below must exist in
        // it.
        return LayoutRes.id_report_select;
    }

    @Override
    protected void onCreate() {
        ((LinearLayout) findViewById(IdRes.start_time_layout)).setOnClickListener(this);
        ((LinearLayout) findViewById(IdRes.end_time_layout)).setOnClickListener(this);
        ((LinearLayout) findViewById(IdRes.content_layout)).setOnClickListener(this);
        ((TextView) findViewById(IdRes.confirm)).setOnClickListener(this);
        ((TextView) findViewById(IdRes.reset)).setOnClickListener(this);
        if (this.startTime != null) {
            ((TextView) findViewById(IdRes.start_time)).setText(AgsExtKt.formatDate(this.startTime.longValue()));
            ((TextView) findViewById(IdRes.start_time)).setTextColor(ContextCompat.getColor(getContext(), R_color.selected_time));
        }
        if (this.endTime != null) {
            ((TextView) findViewById(IdRes.end_time)).setText(AgsExtKt.formatDate(this.endTime.longValue()));
            ((TextView) findViewById(IdRes.end_time)).setTextColor(ContextCompat.getColor(getContext(), R_color.selected_time));
        }
        // Restores team names only when some were chosen; otherwise the layout's default text
        // stays.
        if (!va.c_2.for_(this.teamNamesSelect, "")) {
            setTeamsName(this.teamNamesSelect);
        }
    }

    @Override
    public void onClick(View view) {
        Integer id = view != null ? Integer.valueOf(view.getId()) : null;
        if (id != null && id.intValue() == IdRes.start_time_layout) {
            DatePickerDialogs.INSTANCE.showDatePicker(this.activity, 0, this.startTime, null, null, new StartTimeListener());
        } else if (id != null && id.intValue() == IdRes.end_time_layout) {
            DatePickerDialogs.INSTANCE.showDatePicker(this.activity, 1, this.endTime, null, null, new EndTimeListener());
        } else if (id != null && id.intValue() == IdRes.content_layout) {
            // Teams are picked by the activity, which is expected to call setTeamIds and
            // setTeamsName with the result.
            this.activity.selectTeams();
        } else if (id != null && id.intValue() == IdRes.confirm) {
            // The listener runs before dismiss so it can read the current selection from this
            // popup.
            this.confirmListener.invoke();
            dismiss();
        } else if (id != null && id.intValue() == IdRes.reset) {
            // The id list is cleared in place, so any holder of the same list object sees it empty
            // too.
            this.teamIdsList.clear();
            this.teamIdsSelect = "";
            this.teamNamesSelect = "";
            this.startTime = null;
            this.endTime = null;
            ((TextView) findViewById(IdRes.start_time)).setText(getContext().getString(StringRes.xsz18));
            ((TextView) findViewById(IdRes.end_time)).setText(getContext().getString(StringRes.xsz18));
            ((TextView) findViewById(IdRes.content)).setText("");
            ((TextView) findViewById(IdRes.content)).setHint(getContext().getString(StringRes.xsz30));
            ((TextView) findViewById(IdRes.content)).setTextColor(ContextCompat.getColor(getContext(), R_color.unselected));
            ((TextView) findViewById(IdRes.start_time)).setTextColor(ContextCompat.getColor(getContext(), R_color.unselected));
            ((TextView) findViewById(IdRes.end_time)).setTextColor(ContextCompat.getColor(getContext(), R_color.unselected));
        }
    }

    /**
     * Replaces the selected ids: the old list is always cleared first, and an empty string leaves
     * it empty and shows the placeholder.
     */
    public final void setTeamIds(String teamIds) {
        va.c_2.else_(teamIds, "teamIds");
        this.teamIdsSelect = teamIds;
        this.teamIdsList.clear();
        if (va.c_2.for_(teamIds, "")) {
            ((TextView) findViewById(IdRes.content)).setText(getContext().getString(StringRes.xsz30));
            ((TextView) findViewById(IdRes.content)).setTextColor(ContextCompat.getColor(getContext(), R_color.unselected));
            return;
        }
        // Strip spaces and split the comma-separated ids
        CharSequence trimmed = cb.by.while_(teamIds, " ", "", false, 4, null);
        int i = 0;
        List<String> listOf = cb.by.g(trimmed, new String[]{","}, false, 0, 6, null);
        // The split result is wrapped in a one-element list, so index 0 is always the full list of
        // parts.
        List<List<String>> strings = Arrays.asList(listOf);
        int count = strings.get(0).size();
        if (count > 0) {
            do {
                int it = i;
                i++;
                List<Long> idsList = this.teamIdsList;
                // Each part must be a valid long; an empty part such as one from a trailing comma
                // makes parseLong throw.
                Long valueOf = Long.valueOf(Long.parseLong(strings.get(0).get(it)));
                idsList.add(valueOf);
            } while (i < count);
        }
    }

    /**
     * Stores and shows the names as given; an empty string is not treated as a reset here.
     */
    public final void setTeamsName(String teamNames) {
        va.c_2.else_(teamNames, "teamNames");
        this.teamNamesSelect = teamNames;
        ((TextView) findViewById(IdRes.content)).setText(teamNames);
        ((TextView) findViewById(IdRes.content)).setTextColor(ContextCompat.getColor(getContext(), R_color.selected_content));
    }
}
