/*
 * Drop-down filter for a work list by start time, end time and a set of teams, reusing the report
 * filter layout. The team choice is kept three ways: a comma-separated id string, a parsed list of
 * longs and a display-name string. setTeamIds fills the first two, and setTeamsName fills the
 * third and the content text. Tapping the team row calls the activity's selectFilterTeams, confirm
 * runs the caller's callback and dismisses, and reset empties everything. An empty string, not
 * null, means no team is chosen.
 */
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
import com.ixdenix.ags.R;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.text.StringsKt;
import app.device.AgsExtKt;
import app.device.DatePickerDialogs;

public final class WorkTeamSelectPopup extends PartShadowPopupView implements View.OnClickListener {
    private final WorkManageActivity activity;
    private final Function0<Unit> confirmListener;
    private Long endTime;
    /**
     * Parsed from teamIdsSelect by setTeamIds; reset and setTeamIds clear this same list object
     * rather than replacing it.
     */
    private List<Long> teamIdsList;
    private String teamIdsSelect;
    private String teamNamesSelect;
    private Long startTime;

    /**
     * Picker callback for the start row: stores the time and shows it formatted in the selected
     * colour.
     */
    final class StartTimeListener extends Lambda implements Function1 {
        StartTimeListener() {
            super(1);
        }

        public final void invoke(long time) {
            WorkTeamSelectPopup.this.setStartTime(Long.valueOf(time));
            ((TextView) WorkTeamSelectPopup.this.findViewById(R.id.start_time)).setText(AgsExtKt.formatDate(time));
            ((TextView) WorkTeamSelectPopup.this.findViewById(R.id.start_time)).setTextColor(ContextCompat.getColor(WorkTeamSelectPopup.this.getContext(), R.color.selected_time));
        }

        @Override
        public Object invoke(Object p1) {
            invoke(((Number) p1).longValue());
            return Unit.INSTANCE;
        }
    }

    /**
     * Same as StartTimeListener but for the end row and endTime.
     */
    final class EndTimeListener extends Lambda implements Function1 {
        EndTimeListener() {
            super(1);
        }

        public final void invoke(long time) {
            WorkTeamSelectPopup.this.setEndTime(Long.valueOf(time));
            ((TextView) WorkTeamSelectPopup.this.findViewById(R.id.end_time)).setText(AgsExtKt.formatDate(time));
            ((TextView) WorkTeamSelectPopup.this.findViewById(R.id.end_time)).setTextColor(ContextCompat.getColor(WorkTeamSelectPopup.this.getContext(), R.color.selected_time));
        }

        @Override
        public Object invoke(Object p1) {
            invoke(((Number) p1).longValue());
            return Unit.INSTANCE;
        }
    }

    public WorkTeamSelectPopup(WorkManageActivity activity, Function0<Unit> confirmListener) {
        super(activity);
        Intrinsics.checkNotNullParameter(activity, "activity");
        Intrinsics.checkNotNullParameter(confirmListener, "confirmListener");
        this.activity = activity;
        this.confirmListener = confirmListener;
        // Team fields start as empty strings and an empty list, so later checks compare with ""
        // rather than null.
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
        Intrinsics.checkNotNullParameter(teamIdsSelect, "<set-?>");
        this.teamIdsSelect = teamIdsSelect;
    }

    public final String getTeamNamesSelect() {
        return this.teamNamesSelect;
    }

    public final void setTeamNamesSelect(String teamNamesSelect) {
        Intrinsics.checkNotNullParameter(teamNamesSelect, "<set-?>");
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

    /**
     * Returns the live list, so a caller holding it sees later clears and additions.
     */
    public final List<Long> getTeamIdsList() {
        return this.teamIdsList;
    }

    public final void setTeamIdsList(List<Long> teamIdsList) {
        Intrinsics.checkNotNullParameter(teamIdsList, "<set-?>");
        this.teamIdsList = teamIdsList;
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
        if (this.startTime != null) {
            ((TextView) findViewById(R.id.start_time)).setText(AgsExtKt.formatDate(this.startTime.longValue()));
            ((TextView) findViewById(R.id.start_time)).setTextColor(ContextCompat.getColor(getContext(), R.color.selected_time));
        }
        if (this.endTime != null) {
            ((TextView) findViewById(R.id.end_time)).setText(AgsExtKt.formatDate(this.endTime.longValue()));
            ((TextView) findViewById(R.id.end_time)).setTextColor(ContextCompat.getColor(getContext(), R.color.selected_time));
        }
        // Restores the names only when some are set; setTeamsName writes teamNamesSelect again and
        // colours the content row.
        if (!Intrinsics.areEqual(this.teamNamesSelect, "")) {
            setTeamsName(this.teamNamesSelect);
        }
    }

    @Override
    public void onClick(View view) {
        Integer id = view != null ? Integer.valueOf(view.getId()) : null;
        if (id != null && id.intValue() == R.id.start_time_layout) {
            DatePickerDialogs.INSTANCE.showDateTimePicker(this.activity, 0, this.startTime, null, null, new StartTimeListener());
        } else if (id != null && id.intValue() == R.id.end_time_layout) {
            DatePickerDialogs.INSTANCE.showDateTimePicker(this.activity, 1, this.endTime, null, null, new EndTimeListener());
        } else if (id != null && id.intValue() == R.id.content_layout) {
            // Teams are not changed here; only setTeamIds and setTeamsName update them.
            this.activity.selectFilterTeams();
        } else if (id != null && id.intValue() == R.id.confirm) {
            // The callback runs before dismiss, so it can still read the current times and team
            // selection.
            this.confirmListener.invoke();
            dismiss();
        } else if (id != null && id.intValue() == R.id.reset) {
            // The list is cleared in place, so references obtained from getTeamIdsList also become
            // empty.
            this.teamIdsList.clear();
            this.teamIdsSelect = "";
            this.teamNamesSelect = "";
            this.startTime = null;
            this.endTime = null;
            ((TextView) findViewById(R.id.start_time)).setText(getContext().getString(R.string.xsz18));
            ((TextView) findViewById(R.id.end_time)).setText(getContext().getString(R.string.xsz18));
            ((TextView) findViewById(R.id.content)).setText("");
            ((TextView) findViewById(R.id.content)).setHint(getContext().getString(R.string.xsz30));
            ((TextView) findViewById(R.id.content)).setTextColor(ContextCompat.getColor(getContext(), R.color.unselected));
            ((TextView) findViewById(R.id.start_time)).setTextColor(ContextCompat.getColor(getContext(), R.color.unselected));
            ((TextView) findViewById(R.id.end_time)).setTextColor(ContextCompat.getColor(getContext(), R.color.unselected));
        }
    }

    public final void setTeamIds(String teamIds) {
        Intrinsics.checkNotNullParameter(teamIds, "teamIds");
        this.teamIdsSelect = teamIds;
        // Clearing before parsing means the list afterwards holds only the ids from this call.
        this.teamIdsList.clear();
        // An empty string leaves the list empty and shows the placeholder in the unselected
        // colour; teamNamesSelect is left untouched.
        if (Intrinsics.areEqual(teamIds, "")) {
            ((TextView) findViewById(R.id.content)).setText(getContext().getString(R.string.xsz30));
            ((TextView) findViewById(R.id.content)).setTextColor(ContextCompat.getColor(getContext(), R.color.unselected));
            return;
        }
        // Strip spaces and split the comma-separated ids
        CharSequence trimmed = StringsKt.replace(teamIds, " ", "", false);
        int i = 0;
        // For example, "3, 12,5" becomes "3,12,5" and splits into "3", "12" and "5", giving the
        // list [3, 12, 5].
        List<String> listOf = StringsKt.split(trimmed, new String[]{","}, false, 0);
        // Wraps the split result as the single element of a list, so strings.get(0) is the list of
        // pieces.
        List<List<String>> strings = Arrays.asList(listOf);
        // Kotlin's split returns at least one piece for a non-empty input, so the do-while body
        // runs at least once.
        int count = strings.get(0).size();
        if (count > 0) {
            do {
                int it = i;
                i++;
                List<Long> idsList = this.teamIdsList;
                // A piece that is not a whole number, such as the empty piece in "3,,5", makes
                // parseLong throw, leaving earlier ids in the list.
                Long valueOf = Long.valueOf(Long.parseLong(strings.get(0).get(it)));
                idsList.add(valueOf);
            } while (i < count);
        }
    }

    /**
     * Unlike setTeamIds, an empty name is not specially handled: it is stored and shown as empty
     * text in the selected colour.
     */
    public final void setTeamsName(String teamNames) {
        Intrinsics.checkNotNullParameter(teamNames, "teamNames");
        this.teamNamesSelect = teamNames;
        ((TextView) findViewById(R.id.content)).setText(teamNames);
        ((TextView) findViewById(R.id.content)).setTextColor(ContextCompat.getColor(getContext(), R.color.selected_content));
    }
}
