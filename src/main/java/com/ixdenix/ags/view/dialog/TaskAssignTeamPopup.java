/*
 * Shows task teams in a bottom sheet where each row can be deleted before the user finishes. The
 * constructor copies the passed teams into its own list, and the adapter is built over that list.
 * Delete clicks remove from it by row position, invalidate the adapter and update the count label.
 * Dismissal, including through the complete button, runs the onComplete callback, after which
 * getTeams holds the remaining teams.
 */
package com.ixdenix.ags.view.dialog;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ixdenix.ags.R;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import app.widget.BaseListAdapter;
import com.ixdenix.ags.model.TaskTeam;
import com.lxj.xpopup.core.BottomPopupView;

import java.util.ArrayList;
import java.util.List;

public final class TaskAssignTeamPopup extends BottomPopupView {

    private TeamAdapter adapter;
    private final List<TaskTeam> teams;

    private final Function0<Unit> onComplete;

    public TaskAssignTeamPopup(Context context, List<TaskTeam> team, Function0<Unit> complete) {
        super(context);

        this.onComplete = complete;

        // A copy, so deleting rows does not change the list passed in.
        teams = new ArrayList<>();
        teams.addAll(team);
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.popup_task_list;
    }

    public List<TaskTeam> getTeams() {
        return teams;
    }

    @Override
    protected void onCreate() {
        adapter = new TeamAdapter(getContext());

        ListView listView = (ListView) findViewById(R.id.lvList);
        listView.setEmptyView(findViewById(R.id.ivEmpty));
        ((ListView) findViewById(R.id.lvList)).setAdapter(adapter);

        // The count label shows the team total, or a blank label when it is zero.
        setNumText(teams.size());
        ((LinearLayout) findViewById(R.id.btnComplete)).setOnClickListener(v -> dismiss());
    }

    private void setNumText(int num) {
        if (num > 0) {
            ((TextView) findViewById(R.id.tvNum)).setText(String.valueOf(num));
        } else {
            ((TextView) findViewById(R.id.tvNum)).setText("");
        }
    }

    @Override
    protected void onDismiss() {
        // Runs on every dismissal, so the callback sees the list after all deletions.
        onComplete.invoke();
    }

    private final class TeamAdapter extends BaseListAdapter<TaskTeam, TeamViewHolder> {

        public TeamAdapter(Context context) {
            // The adapter is given the working list that delete clicks edit.
            super(context, R.layout.item_task_team, getTeams());
        }

        @Override
        public TeamViewHolder createViewHolder(View view) {
            return new TeamViewHolder(view);
        }

        @Override
        public void bindView(TaskTeam data, int position, TeamViewHolder vh) {
            vh.groupNameView.setText(data.getTeams().getGroupName());

            // Records the row index on each bind, so the delete click removes the team this row
            // currently shows.
            vh.setPosition(position);
        }
    }

    private final class TeamViewHolder {

        private final TextView groupNameView;

        private int position = -1;

        public TeamViewHolder(View view) {
            groupNameView = view.findViewById(R.id.tvGroupName);

            view.findViewById(R.id.ivDelete).setOnClickListener(this::onDeleteClick);
        }

        private void onDeleteClick(View v) {
            // Removing by index moves every later team down one place. Invalidating the adapter
            // redraws the list so the holders pick up their new positions.
            getTeams().remove(this.position);
            adapter.notifyDataSetInvalidated();

            setNumText(getTeams().size());
        }

        public int getPosition() {
            return position;
        }

        public TextView getGroupNameView() {
            return groupNameView;
        }

        public void setPosition(int position) {
            this.position = position;
        }
    }
}
