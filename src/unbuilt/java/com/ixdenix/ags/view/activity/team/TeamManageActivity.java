package com.ixdenix.ags.view.activity.team;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.ixdenix.ags.model.Page;
import com.ixdenix.ags.model.Team;

import app.widget.BaseRecyclerAdapter;
import app.base.BaseListActivity;
import app.common.DrawableIds;
import app.common.IdRes;
import app.common.LayoutRes;
import app.common.StringRes;
import app.common.UserSession;
import app.repo.net.AgsNet;
import app.viewmodel.SimpleRefreshViewModel;

import kotlin.Pair;
import kotlin.coroutines.Continuation;

/**
 * List screen for teams; tapping a row opens that team's info screen with its group id.
 */
public final class TeamManageActivity extends BaseListActivity<Team, TeamManageActivity.TeamViewHolder> {

    public TeamManageActivity() {
        super(LayoutRes.listLayout);
    }

    @Override
    public SimpleRefreshViewModel<Team> createViewModel() {
        return new ViewModelProvider(this).get(TeamViewModel.class);
    }

    @Override
    public void onItemClick(int position, Team item) {
        startActivityWithParams(TeamInfoActivity.class, "extra_group_id", item.getGroupId());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((TextView) findViewById(IdRes.title)).setText(StringRes.teamTitle);
        ((FloatingActionButton) findViewById(IdRes.fab)).setVisibility(View.GONE);
        ((FloatingActionButton) findViewById(IdRes.fab)).setOnClickListener(null);
        // The create button starts hidden with no listener and is turned on only when user info is
        // present.
        if (UserSession.INSTANCE.getUserInfo() != null) {
            ((FloatingActionButton) findViewById(IdRes.fab)).setVisibility(View.VISIBLE);
            ((FloatingActionButton) findViewById(IdRes.fab)).setOnClickListener(view ->
                    startActivityWithParams(CreateTeamActivity.class));
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // The list reloads when the screen comes back into view, so a team created or changed
        // elsewhere shows up.
        loadData();
    }

    @Override
    public BaseRecyclerAdapter<Team, TeamViewHolder> createAdapter() {
        return new TeamAdapter();
    }

    public static final class TeamViewModel extends SimpleRefreshViewModel<Team> {

        public TeamViewModel() {
            // Kotlin default-argument constructor: use the base page size
            super(0, 1, null);
        }

        @Override
        public Object fetchPage(int page, int pageSize,
                                Continuation<? super Pair<? extends Page<Team>, String>> continuation) {
            return AgsNet.INSTANCE.getTeamPage(page, pageSize, continuation);
        }
    }

    public static final class TeamViewHolder extends RecyclerView.ViewHolder {
        private final TextView nameView;
        private final TextView roleView;
        private final TextView authView;

        public TeamViewHolder(View v) {
            super(v);
            nameView = (TextView) v.findViewById(IdRes.nameView);
            roleView = (TextView) v.findViewById(IdRes.roleView);
            authView = (TextView) v.findViewById(IdRes.authView);
        }

        public final TextView getAuthView() {
            return authView;
        }

        public final TextView getRoleView() {
            return roleView;
        }

        public final TextView getNameView() {
            return nameView;
        }
    }

    private static final class TeamAdapter extends BaseRecyclerAdapter<Team, TeamViewHolder> {

        public TeamAdapter() {
            super(LayoutRes.teamItemLayout);
        }

        @Override
        public TeamViewHolder createHolder(View v) {
            return new TeamViewHolder(v);
        }

        @Override
        public void bindItem(TeamViewHolder holder, Team elem) {
            holder.getNameView().setText(elem.getGroupName());
            // Visibility is set on both branches because recycled holders may still carry the
            // previous row's state.
            if (elem.getHasAuth()) {
                holder.getAuthView().setVisibility(View.VISIBLE);
            } else {
                holder.getAuthView().setVisibility(View.GONE);
            }
            if (elem.getInGroup()) {
                holder.getRoleView().setVisibility(View.VISIBLE);
                // Identity 0 is shown as owner and 1 as member. Any other value, or a team the
                // user is not in, falls through and hides the role label.
                if (elem.getIdentity() == 0) {
                    holder.getRoleView().setText(StringRes.identityOwner);
                    holder.getRoleView().setBackgroundResource(DrawableIds.ownerBg);
                    return;
                }
                if (elem.getIdentity() == 1) {
                    holder.getRoleView().setText(StringRes.identityMember);
                    holder.getRoleView().setBackgroundResource(DrawableIds.memberBg);
                    return;
                }
            }
            holder.getRoleView().setVisibility(View.GONE);
        }
    }
}
