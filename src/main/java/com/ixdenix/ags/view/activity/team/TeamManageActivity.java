/*
 * Lists teams page by page and opens a team's info screen when a row is tapped. TeamViewModel
 * loads the pages through AgsNet, and TeamAdapter binds each Team to show its name, an auth badge
 * and, for teams the user belongs to, an owner or member label. The floating button starts hidden;
 * it is shown, and leads to team creation, only when the session holds user info. The list is
 * fetched again whenever the activity restarts.
 */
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
import app.resources2.UserSession;
import com.ixdenix.ags.R;
import app.repo.net.AgsNet;
import app.viewmodel.SimpleRefreshViewModel;

import kotlin.Pair;
import kotlin.coroutines.Continuation;

public final class TeamManageActivity extends BaseListActivity<Team, TeamManageActivity.TeamViewHolder> {

    public TeamManageActivity() {
        super(R.layout.list_layout);
    }

    @Override
    public SimpleRefreshViewModel<Team> createViewModel() {
        return new ViewModelProvider(this).get(TeamViewModel.class);
    }

    @Override
    public void onItemClick(int position, Team item) {
        // The group id is passed under "extra_group_id", the same key the other team screens in
        // this package read from their intents.
        startActivityWithParams(TeamInfoActivity.class, "extra_group_id", item.getGroupId());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((TextView) findViewById(R.id.title)).setText(R.string.teamTitle);
        ((FloatingActionButton) findViewById(R.id.fab)).setVisibility(View.GONE);
        ((FloatingActionButton) findViewById(R.id.fab)).setOnClickListener(null);
        if (UserSession.INSTANCE.getUserInfo() != null) {
            ((FloatingActionButton) findViewById(R.id.fab)).setVisibility(View.VISIBLE);
            ((FloatingActionButton) findViewById(R.id.fab)).setOnClickListener(view ->
                    startActivityWithParams(CreateTeamActivity.class));
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // onRestart runs when the stopped activity returns to the foreground, for example after
        // the create or info screen closes, so the list is fetched again each time.
        refreshData();
    }

    @Override
    public BaseRecyclerAdapter<Team, TeamViewHolder> createAdapter() {
        return new TeamAdapter();
    }

    public static final class TeamViewModel extends SimpleRefreshViewModel<Team> {

        public TeamViewModel() {
            // Kotlin default-argument constructor: use the base page size
            super();
        }

        @Override
        public Object fetchPage(int page, int pageSize,
                                Continuation<? super Pair<? extends Page<Team>, String>> continuation) {
            // Uses the base view model's default page size. The Continuation makes this a
            // suspending call that yields a Pair of the page and a String.
            return AgsNet.INSTANCE.getTeamPage(page, pageSize, continuation);
        }
    }

    /**
     * Static holder with no reference to the activity; its three views are looked up once for each
     * inflated row.
     */
    public static final class TeamViewHolder extends RecyclerView.ViewHolder {
        private final TextView nameView;
        private final TextView roleView;
        private final TextView authView;

        public TeamViewHolder(View v) {
            super(v);
            nameView = (TextView) v.findViewById(R.id.nameView);
            roleView = (TextView) v.findViewById(R.id.roleView);
            authView = (TextView) v.findViewById(R.id.authView);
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
            super(R.layout.team_item_layout);
        }

        @Override
        public TeamViewHolder createHolder(View v) {
            return new TeamViewHolder(v);
        }

        @Override
        public void bindItem(TeamViewHolder holder, Team elem) {
            holder.getNameView().setText(elem.getGroupName());
            // Visibility is set in both branches because a recycled holder may still show the
            // badge from an earlier team.
            if (elem.getHasAuth()) {
                holder.getAuthView().setVisibility(View.VISIBLE);
            } else {
                holder.getAuthView().setVisibility(View.GONE);
            }
            if (elem.getInGroup()) {
                holder.getRoleView().setVisibility(View.VISIBLE);
                // Identity 0 shows the owner label and 1 the member label, and each returns early.
                // Any other identity, or a team the user is not in, falls through and hides the
                // label: inGroup true with identity 2 gives no label.
                if (elem.getIdentity() == 0) {
                    holder.getRoleView().setText(R.string.identityOwner);
                    holder.getRoleView().setBackgroundResource(R.drawable.owner_bg);
                    return;
                }
                if (elem.getIdentity() == 1) {
                    holder.getRoleView().setText(R.string.identityMember);
                    holder.getRoleView().setBackgroundResource(R.drawable.member_bg);
                    return;
                }
            }
            holder.getRoleView().setVisibility(View.GONE);
        }
    }
}
