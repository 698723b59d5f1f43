/*
 * Lets the user pick employees of one group and returns their user ids to the caller as a single
 * comma-separated string. The group id comes from the intent, is stored before the base onCreate
 * runs and is handed to EmployeeViewModel, which loads pages of 50 through AgsNet. Selection lives
 * on each TeamEmployee: tapping a row toggles it and redraws the list, and the row's checkbox
 * writes it back. The floating button collects the selected items and finishes with RESULT_OK.
 */
package com.ixdenix.ags.view.activity.team;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.ixdenix.ags.model.Page;
import com.ixdenix.ags.model.TeamEmployee;
import com.ixdenix.api.widget.CircleImageView;

import app.widget.BaseRecyclerAdapter;
import app.base.BaseListActivity;
import com.ixdenix.ags.R;
import app.device.AgsExtKt;
import app.repo.net.AgsNet;
import app.viewmodel.SimpleRefreshViewModel;

import kotlin.Pair;
import kotlin.coroutines.Continuation;

public final class EmployeeListActivity extends BaseListActivity<TeamEmployee, EmployeeListActivity.EmployeeViewHolder> {

    private EmployeeViewModel vm;
    /**
     * Stays -1 when the intent carries no group id, and that value then goes to the view model
     * unchanged.
     */
    private long groupId = -1L;

    public EmployeeListActivity() {
        super(R.layout.list_layout);
    }

    @Override
    public SimpleRefreshViewModel<TeamEmployee> createViewModel() {
        vm = new ViewModelProvider(this).get(EmployeeViewModel.class);
        // The id has to be on the view model before it fetches, since fetchPage reads it for every
        // request.
        vm.setGroupId(groupId);
        return vm;
    }

    @Override
    public void onItemClick(int position, TeamEmployee item) {
        // The toggle changes the model rather than the checkbox, so the state stays with the data;
        // refreshAdapter then rebinds the rows so each checkbox follows it.
        item.setSelected(!item.isSelected());
        refreshAdapter();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Read before super.onCreate so that, if the base class creates the view model during its
        // own onCreate, createViewModel already sees the intent's group id.
        groupId = getIntent().getLongExtra("extra_group_id", -1L);
        super.onCreate(savedInstanceState);
        ((TextView) findViewById(R.id.title)).setText(R.string.employeeTitle);
        ((FloatingActionButton) findViewById(R.id.fab)).setOnClickListener(view -> {
            // Selected user ids as a comma-separated list
            StringBuilder buf = new StringBuilder();
            for (TeamEmployee employee : filterItems(TeamEmployee::isSelected)) {
                buf.append(employee.getUserId()).append(',');
            }
            String userIdCsv = buf.toString();
            // Removes the single trailing comma: ids 3 and 7 build "3,7," and become "3,7". With
            // nothing selected the string stays empty and is still returned with RESULT_OK.
            if (!TextUtils.isEmpty(userIdCsv) && userIdCsv.endsWith(",")) {
                userIdCsv = userIdCsv.substring(0, userIdCsv.lastIndexOf(','));
            }
            finishWithResult(RESULT_OK, "extra_user_id", userIdCsv);
        });
    }

    @Override
    public BaseRecyclerAdapter<TeamEmployee, EmployeeViewHolder> createAdapter() {
        return new EmployeeAdapter();
    }

    private final class EmployeeAdapter extends BaseRecyclerAdapter<TeamEmployee, EmployeeViewHolder> {

        public EmployeeAdapter() {
            super(R.layout.employee_item_layout);
        }

        @Override
        public void bindItem(EmployeeViewHolder holder, TeamEmployee elem) {
            AgsExtKt.loadImage(holder.getAvatar(), elem.getUserHeadUrl());
            holder.getName().setText(elem.getUsername());
            holder.getCheckBox().setChecked(elem.isSelected());
        }

        @Override
        public EmployeeViewHolder createHolder(View v) {
            return new EmployeeViewHolder(v);
        }
    }

    public final class EmployeeViewHolder extends RecyclerView.ViewHolder {
        private final CircleImageView avatar;
        private final TextView name;
        private final CheckBox checkBox;

        public EmployeeViewHolder(View view) {
            super(view);
            avatar = (CircleImageView) view.findViewById(R.id.avatarView);
            name = (TextView) view.findViewById(R.id.nameView);
            checkBox = (CheckBox) view.findViewById(R.id.checkView);
            // Ticking the box writes straight into the item at the holder's adapter position, so
            // selection can change without a row click.
            checkBox.setOnCheckedChangeListener((button, checked) ->
                    EmployeeListActivity.this.getItem(getAdapterPosition()).setSelected(checked));
        }

        public final CircleImageView getAvatar() {
            return avatar;
        }

        public final TextView getName() {
            return name;
        }

        public final CheckBox getCheckBox() {
            return checkBox;
        }
    }

    public static final class EmployeeViewModel extends SimpleRefreshViewModel<TeamEmployee> {
        private long groupId;

        public EmployeeViewModel() {
            // 50 is the page size handed to the base view model.
            super(50);
        }

        public final long getGroupId() {
            return groupId;
        }

        @Override
        public Object fetchPage(int page, int pageSize,
                                Continuation<? super Pair<? extends Page<TeamEmployee>, String>> continuation) {
            return AgsNet.INSTANCE.getTeamEmployees(getGroupId(), page, pageSize, continuation);
        }

        public final void setGroupId(long groupId) {
            this.groupId = groupId;
        }
    }
}
