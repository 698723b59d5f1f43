/*
 * Lists the members of one group and returns the user id of a single chosen member to the caller.
 * The group id from the intent goes to MemberViewModel, which loads pages of 40 through AgsNet. A
 * tap stores the member and redraws the list, and MemberAdapter checks only the row whose user id
 * matches it. The confirm button finishes with RESULT_OK and that id, and does nothing until a
 * member has been chosen.
 */
package com.ixdenix.ags.view.activity.team;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.ixdenix.ags.model.Member;
import com.ixdenix.ags.model.Page;
import com.ixdenix.api.widget.CircleImageView;

import app.widget.BaseRecyclerAdapter;
import app.base.BaseListActivity;
import com.ixdenix.ags.R;
import app.device.AgsExtKt;
import app.repo.net.AgsNet;
import app.viewmodel.SimpleRefreshViewModel;

import java.util.Objects;

import kotlin.Pair;
import kotlin.coroutines.Continuation;

public final class TransferLeaderActivity extends BaseListActivity<Member, TransferLeaderActivity.MemberViewHolder> {

    /**
     * Starts at -1, so no row is drawn checked before any tap, matching a null selectedMember.
     */
    private int selectedPosition = -1;
    private MemberViewModel vm;
    private Member selectedMember;
    /**
     * Stays -1 when the intent has no group id and is then passed to the view model as is.
     */
    private long groupId = -1L;

    public TransferLeaderActivity() {
        super(R.layout.list_layout);
    }

    @Override
    public SimpleRefreshViewModel<Member> createViewModel() {
        vm = new ViewModelProvider(this).get(MemberViewModel.class);
        // The group id must reach the view model before it fetches, since every page request reads
        // it.
        vm.setGroupId(groupId);
        return vm;
    }

    @Override
    public void onItemClick(int position, Member item) {
        // Position and member are stored together; the member drives both the check mark and
        // the result.
        this.selectedPosition = position;
        this.selectedMember = item;
        refreshAdapter();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Read before super.onCreate so that createViewModel, if the base class calls it during
        // creation, sees the intent's id.
        groupId = getIntent().getLongExtra("extra_group_id", -1L);
        super.onCreate(savedInstanceState);
        ((TextView) findViewById(R.id.title)).setText(R.string.transferTitle);
        ((FloatingActionButton) findViewById(R.id.fab)).setImageResource(R.drawable.confirm_icon);
        ((FloatingActionButton) findViewById(R.id.fab)).setOnClickListener(view -> {
            Member member = selectedMember;
            // With no member chosen the tap is ignored and the screen stays open.
            if (member != null) {
                finishWithResult(RESULT_OK, "extra_user_id", member.getUserId());
            }
        });
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // The list reloads when the screen comes back into view; the check mark follows the
        // stored member, wherever it lands afterwards.
        refreshData();
    }

    @Override
    public BaseRecyclerAdapter<Member, MemberViewHolder> createAdapter() {
        return new MemberAdapter();
    }

    public static final class MemberViewModel extends SimpleRefreshViewModel<Member> {
        private long groupId;

        public MemberViewModel() {
            // 40 is the page size handed to the base view model.
            super(40);
        }

        public final long getGroupId() {
            return groupId;
        }

        @Override
        public Object fetchPage(int page, int pageSize,
                                Continuation<? super Pair<? extends Page<Member>, String>> continuation) {
            // Suspends through the Continuation and yields a Pair of the requested page of the
            // group's members and a String.
            return AgsNet.INSTANCE.getMembers(getGroupId(), page, pageSize, continuation);
        }

        public final void setGroupId(long groupId) {
            this.groupId = groupId;
        }
    }

    private final class MemberAdapter extends BaseRecyclerAdapter<Member, MemberViewHolder> {

        public MemberAdapter() {
            super(R.layout.member_item_layout);
        }

        @Override
        public MemberViewHolder createHolder(View v) {
            return new MemberViewHolder(v);
        }

        @Override
        public void bindItem(MemberViewHolder holder, Member elem) {
            // All three views are rewritten on every bind, so a recycled row never keeps an
            // earlier member. The check compares user ids with Objects.equals, so a reload that
            // supplies different Member instances still checks the same person: a stored id 12
            // checks whichever row now holds id 12.
            AgsExtKt.loadImage(holder.getAvatar(), elem.getUserHeadUrl());
            holder.getName().setText(elem.getUsername());
            // Only the row whose member matches the stored one is checked; every other recycled
            // row is cleared.
            holder.getCheckedView().setChecked(selectedMember != null
                    && Objects.equals(elem.getUserId(), selectedMember.getUserId()));
        }
    }

    /**
     * Looks up the avatar, name and check views once for each inflated row. The check is a
     * CheckedTextView with no listener, so selection changes only through row clicks.
     */
    public static final class MemberViewHolder extends RecyclerView.ViewHolder {
        private final CircleImageView avatar;
        private final TextView name;
        private final CheckedTextView checkedView;

        public MemberViewHolder(View view) {
            super(view);
            avatar = (CircleImageView) view.findViewById(R.id.avatarView);
            name = (TextView) view.findViewById(R.id.nameView);
            checkedView = (CheckedTextView) view.findViewById(R.id.checkView);
        }

        public final CircleImageView getAvatar() {
            return avatar;
        }

        public final TextView getName() {
            return name;
        }

        public final CheckedTextView getCheckedView() {
            return checkedView;
        }
    }
}
