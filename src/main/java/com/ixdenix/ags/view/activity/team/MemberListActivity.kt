/*
 * Lists a team's members with the leader sorted first and badged, and opens the member detail
 * screen when an item is tapped. The group and leader ids from the intent are copied into
 * MemberListViewModel, which fetches pages from the network and reorders each one. The detail
 * screen's result carries the possibly changed leader id, which moves the badge through
 * refreshAdapter. Coming back to the activity (onRestart) reloads the data. The add button, shown
 * only if the intent allows it, opens AddMemberActivity.
 */
package com.ixdenix.ags.view.activity.team

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import app.base.BaseListActivity
import app.device.loadImage
import app.repo.net.AgsNet
import com.ixdenix.ags.R
import app.viewmodel.SimpleRefreshViewModel
import app.widget.BaseRecyclerAdapter
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.ixdenix.ags.model.Member
import com.ixdenix.ags.model.Page
import com.ixdenix.api.widget.CircleImageView

/**
 * 团队成员列表
 */
class MemberListActivity : BaseListActivity<Member, MemberListActivity.MemberViewHolder>(R.layout.activity_member_list) {
    /**
     * The true defaults are replaced in onCreate by intent values that default to false.
     */
    private var canAddMember = true
    private var groupAdmin = true
    private var groupId = -1L
    private var leaderId = -1L
    private lateinit var vm: MemberListViewModel

    override fun onRestart() {
        super.onRestart()
        refreshData()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Read before super.onCreate, so any base-class setup inside that call, including
        // createViewModel if it is invoked there, sees intent values rather than -1.
        groupId = intent.getLongExtra("extra_group_id", -1L)
        leaderId = intent.getLongExtra("extra_group_leader_id", -1L)
        canAddMember = intent.getBooleanExtra("extra_can_add_team_member", false)
        groupAdmin = intent.getBooleanExtra("extra_group_admin", false)
        super.onCreate(savedInstanceState)
        findViewById<TextView>(R.id.toolbar_title).setText(R.string.individual_new_team_member)
        findViewById<FloatingActionButton>(R.id.add).visibility = if (canAddMember) View.VISIBLE else View.GONE
        findViewById<FloatingActionButton>(R.id.add).setOnClickListener {
            // Uses vm.groupId, which createViewModel has set to this activity's groupId.
            startActivityWithParams(AddMemberActivity::class.java, "extra_group_id", vm.groupId)
        }
    }

    override fun createAdapter(): BaseRecyclerAdapter<Member, MemberViewHolder> {
        return MemberAdapter()
    }

    override fun createViewModel(): SimpleRefreshViewModel<Member> {
        // ViewModelProvider returns the same instance across configuration changes; the ids are
        // reassigned each time this runs.
        vm = ViewModelProvider(this).get(MemberListViewModel::class.java)
        vm.groupId = groupId
        vm.leaderId = leaderId
        return vm
    }

    override fun onItemClick(position: Int, item: Member) {
        startActivityForResultWithParams(MemberInfoActivity::class.java, 1001,
            "extra_group_member", item,
            "extra_group_leader_id", leaderId,
            "extra_group_id", vm.groupId,
            "extra_group_admin", groupAdmin) { data ->
            if (data != null) {
                // A missing extra gives -1, which matches no userId, so no badge is shown;
                // refreshAdapter rebinds the rows without refetching.
                leaderId = data.getLongExtra("extra_user_id", -1L)
                refreshAdapter()
            }
        }
    }

    private inner class MemberAdapter : BaseRecyclerAdapter<Member, MemberViewHolder>(R.layout.item_member) {
        override fun createHolder(view: View): MemberViewHolder {
            return MemberViewHolder(view)
        }

        override fun bindItem(holder: MemberViewHolder, elem: Member) {
            holder.header.loadImage(elem.userHeadUrl)
            holder.name.text = elem.username
            // Compares against the activity's leaderId, which is updated from the detail result,
            // not against the view model's copy.
            holder.badge.visibility = if (elem.userId == leaderId) View.VISIBLE else View.GONE
        }
    }

    class MemberViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val header: CircleImageView = view.findViewById(R.id.header)
        val name: TextView = view.findViewById(R.id.name_item)
        val badge: TextView = view.findViewById(R.id.leader_badge)
    }

    class MemberListViewModel : SimpleRefreshViewModel<Member>(100) {
        var groupId = 0L
        var leaderId = -1L

        override suspend fun fetchPage(pageIndex: Int, pageSize: Int): Pair<Page<Member>?, String?> {
            // Returns (null, error) on failure; otherwise the page, which may itself be null, with
            // a null error.
            val (page, e) = AgsNet.getMembers(groupId, pageIndex, pageSize)
            if (e != null) {
                return null to e
            }
            if (page != null) {
                // 团队长排在最前面
                page.list = page.list.sortedWith(Comparator { o1, o2 ->
                    if (o1.userId == leaderId && o2.userId == leaderId) {
                        0
                    } else if (o1.userId == leaderId) {
                        -1
                    } else if (o2.userId == leaderId) {
                        1
                    } else
                        0
                })
            }
            return page to null
        }
    }
}
