/*
 * Shows a paged list of tasks, each row giving the task's name, teams, start date, crops,
 * estimated area, progress and done status. TaskViewModel fetches pages through AgsNet, and the
 * base list activity hands them to TaskAdapter, which binds each TaskList into a TaskViewHolder.
 * Tapping a row opens the task's details. The floating button is shown only to users whose session
 * grants order permission; it opens task creation and reloads the list when that screen returns.
 * After each page loads, the title is rewritten with the count the base class reports.
 */
package com.ixdenix.ags.view.activity.task;

import android.view.View;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.ixdenix.ags.model.Page;
import com.ixdenix.ags.model.TaskList;
import com.ixdenix.ags.model.UserInfo;

import app.widget.BaseRecyclerAdapter;
import app.base.BaseListActivity;
import com.ixdenix.ags.R;
import app.resources2.UserSession;
import app.device.AgsExtKt;
import app.repo.net.AgsNet;
import app.viewmodel.SimpleRefreshViewModel;

import kotlin.Pair;
import kotlin.Unit;
import kotlin.coroutines.Continuation;

import java.util.Map;

public final class TaskManageActivity extends BaseListActivity<TaskList, TaskManageActivity.TaskViewHolder> {

    public TaskManageActivity() {
        super(R.layout.list_layout);
    }

    /**
     * When the session has no user, the button keeps the visibility the layout gives it. Only a
     * present user decides between visible and gone.
     */
    private void updateFabVisibility() {
        UserInfo user = UserSession.INSTANCE.getUserInfo();
        if (user != null) {
            ((FloatingActionButton) findViewById(R.id.fab))
                    .setVisibility(user.hasOrderPermission() ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onPageLoaded(int n) {
        super.onPageLoaded(n);
        ((TextView) findViewById(R.id.title)).setText(getString(R.string.taskCount, n));
    }

    @Override
    public SimpleRefreshViewModel<TaskList> createViewModel() {
        return new ViewModelProvider(this).get(TaskViewModel.class);
    }

    @Override
    public void onItemClick(int position, TaskList item) {
        startActivityWithParams(TaskDetailActivity.class, "TASKID", item.getTaskId());
    }

    @Override
    public BaseRecyclerAdapter<TaskList, TaskViewHolder> createAdapter() {
        return new TaskAdapter();
    }

    @Override
    public void initViews() {
        super.initViews();
        // Visibility is checked only here, so a change in permission while the activity lives does
        // not show until the views are initialised again.
        updateFabVisibility();
        ((FloatingActionButton) findViewById(R.id.fab)).setOnClickListener(view ->
                startActivityForResultWithParams(TaskNewActivity.class, 101, new Object[0], intent -> {
                    // Reloading in this callback lets a task created on the new-task screen appear
                    // in the list; 101 is the request code sent with that launch.
                    refreshData();
                    return Unit.INSTANCE;
                }));
    }

    private final class TaskAdapter extends BaseRecyclerAdapter<TaskList, TaskViewHolder> {

        public TaskAdapter() {
            super(R.layout.task_item_layout);
        }

        @Override
        public void bindItem(TaskViewHolder holder, TaskList elem) {
            holder.getName().setText(elem.getTaskName());
            String teams;
            // A null or empty group map shows the taskTeamNull placeholder. Otherwise the values
            // are joined with commas in the map's iteration order, so values "North" then "South"
            // give "North,South".
            if (elem.getGroups() == null || elem.getGroups().isEmpty()) {
                teams = getString(R.string.taskTeamNull);
            } else {
                teams = "";
                for (Map.Entry<?, ?> entry : elem.getGroups().entrySet()) {
                    Object value = entry.getValue();
                    // The first value is cast to String, while later ones are appended by string
                    // concatenation, so only the first value must really be a String.
                    teams = teams + (teams.equals("") ? (String) value : "," + value);
                }
            }
            holder.getTeam().setText(teams);
            holder.getStartTime().setText(AgsExtKt.formatDate(elem.getStartTime()));
            String crops;
            // Unlike the teams, only a null crop map gets a placeholder; an empty map leaves the
            // crop text blank.
            if (elem.getCrops() == null) {
                crops = getString(R.string.nullNormal);
            } else {
                crops = "";
                for (Map.Entry<?, ?> entry : elem.getCrops().entrySet()) {
                    Object value = entry.getValue();
                    crops = crops + (crops.equals("") ? (String) value : "," + value);
                }
            }
            holder.getCrops().setText(crops);
            // formatEstimate gets the activity as its context along with the raw estimate. The
            // percent is the task's value followed by a % sign, so 40 shows as "40%".
            holder.getArea().setText(AgsExtKt.formatEstimate(TaskManageActivity.this, elem.getEstimateArea()));
            holder.getPercent().setText(elem.getTaskPercent() + "%");
            // Text and background are both set in each branch because a recycled holder would
            // otherwise keep the previous row's status.
            if (elem.isComplete()) {
                holder.getStatus().setText(getString(R.string.statusDone));
                holder.getStatus().setBackgroundResource(R.drawable.done_bg);
            } else {
                holder.getStatus().setText(getString(R.string.statusUndone));
                holder.getStatus().setBackgroundResource(R.drawable.undone_bg);
            }
        }

        @Override
        public TaskViewHolder createHolder(View v) {
            return new TaskViewHolder(v);
        }
    }

    /**
     * Holds the seven text views of one task row, looked up once when the holder is created so
     * that binding does not search the layout again.
     */
    public static final class TaskViewHolder extends RecyclerView.ViewHolder {
        private final TextView name;
        private final TextView status;
        private final TextView team;
        private final TextView startTime;
        private final TextView crops;
        private final TextView area;
        private final TextView percent;

        public TaskViewHolder(View view) {
            super(view);
            name = (TextView) view.findViewById(R.id.taskName);
            status = (TextView) view.findViewById(R.id.taskStatus);
            team = (TextView) view.findViewById(R.id.taskTeam);
            startTime = (TextView) view.findViewById(R.id.taskDate);
            crops = (TextView) view.findViewById(R.id.taskCrops);
            area = (TextView) view.findViewById(R.id.taskArea);
            percent = (TextView) view.findViewById(R.id.taskPercent);
        }

        public final TextView getCrops() {
            return crops;
        }

        public final TextView getArea() {
            return area;
        }

        public final TextView getStartTime() {
            return startTime;
        }

        public final TextView getName() {
            return name;
        }

        public final TextView getStatus() {
            return status;
        }

        public final TextView getTeam() {
            return team;
        }

        public final TextView getPercent() {
            return percent;
        }
    }

    public static final class TaskViewModel extends SimpleRefreshViewModel<TaskList> {

        public TaskViewModel() {
            // Kotlin default-argument constructor: use the base page size
            super();
        }

        /**
         * Uses the base view model's default page size. Through the Continuation this acts as a
         * suspending call that returns a Pair of the requested page and a String.
         */
        @Override
        public Object fetchPage(int page, int pageSize,
                                Continuation<? super Pair<? extends Page<TaskList>, String>> continuation) {
            return AgsNet.INSTANCE.getTaskList(page, pageSize, null, continuation);
        }
    }
}
