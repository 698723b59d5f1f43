/*
 * Reads a group id from the launching intent, loads that group's detail and member list through
 * AgsNet, and fills the screen from the results. The detail sets the role flags leader, hasAuth
 * and inGroup, which decide which rows and buttons are visible and which extras onClick passes to
 * the screens it opens. Both loads run again in onRestart, so coming back from a child screen
 * refreshes the page. Disbanding or leaving goes through a confirmation dialog and closes this
 * screen once the request returns no error.
 */
package com.ixdenix.ags.view.activity.team

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.ixdenix.ags.R
import app.resources2.UserSession.INSTANCE as UserSession
import app.base.ToolbarBaseActivity
import com.ixdenix.ags.view.dialog.TextDialog
import com.ixdenix.api.widget.CircleImageView
import app.device.loadImage
import app.device.setUnitText
import app.device.showAreaValue
import app.repo.net.AgsNet
import ui.showToast

class TeamInfoActivity : ToolbarBaseActivity(R.layout.activity_team_info), View.OnClickListener {

    /**
     * These fields keep their defaults until the detail request succeeds, so a click before then
     * passes an empty groupName and a leaderId of -1.
     */
    var leader = false
    var hasAuth = false
    var groupId = -1L
    var leaderId = -1L
    var inGroup = true
    var groupName = ""
    /**
     * Each entry is head image url, username and user id, in that order; the whole list goes to
     * the work vehicles screen as an extra.
     */
    val members = ArrayList<Triple<String?, String?, Long>>()
    lateinit var headerViewList: List<CircleImageView>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        findViewById<TextView>(R.id.title_text).setText(R.string.team_info_title)
        findViewById<TextView>(R.id.work_count_title).setUnitText()
        // The five avatar slots must be assigned before requestDetail, because the member callback
        // iterates over them.
        headerViewList = listOf(
                findViewById(R.id.header1),
                findViewById(R.id.header2),
                findViewById(R.id.header3),
                findViewById(R.id.header4),
                findViewById(R.id.header5)
        )
        // -1 means the intent carried no id, and requestDetail then closes the screen.
        groupId = intent.getLongExtra("extra_group_id", -1L)
        findViewById<LinearLayout>(R.id.team_members).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.team_qrcode).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.work_vehicles).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.my_report).setOnClickListener(this)
        findViewById<ImageView>(R.id.edit_team).setOnClickListener(this)
        findViewById<TextView>(R.id.disband_team).setOnClickListener(this)
        findViewById<TextView>(R.id.leave_team).setOnClickListener(this)
        requestDetail()
    }

    override fun onRestart() {
        super.onRestart()
        requestDetail()
    }

    private fun requestDetail() {
        // Without a valid id there is nothing to load, so the user is told and the activity
        // finishes before any request starts.
        if (groupId == -1L) {
            showToast(resources.getString(R.string.group_detail_fail))
            finish()
            return
        }
        // The detail and member requests are two separate jobs, so either may finish first, and
        // one failing does not stop the other.
        launchJob {
            val (detail, error) = AgsNet.getGroupDetail(groupId)
            if (error != null) {
                showToast(error)
            } else if (detail != null) {
                // If no user is in the session, the left side is null and the comparison gives
                // false, so the user is treated as a non-leader.
                leader = UserSession.getUserInfo()?.userId == detail.leaderUserId
                leaderId = detail.leaderUserId
                hasAuth = detail.hasAuth
                inGroup = detail.inGroup
                findViewById<TextView>(R.id.group_name).text = detail.groupName
                groupName = detail.groupName
                findViewById<TextView>(R.id.member_count).text = detail.userCount.toString()
                findViewById<TextView>(R.id.task_count).text = detail.taskCount.toString()
                showAreaValue(detail.sprayArea, findViewById<TextView>(R.id.work_count))
                // Only the leader can edit; the QR code and vehicle rows with their dividers need
                // leader or hasAuth; disband needs hasAuth alone; leave is offered only to a
                // member who is not the leader.
                findViewById<ImageView>(R.id.edit_team).visibility = if (leader) View.VISIBLE else View.GONE
                findViewById<LinearLayout>(R.id.team_qrcode).visibility = if (leader || hasAuth) View.VISIBLE else View.GONE
                findViewById<View>(R.id.qrcode_divider).visibility = if (leader || hasAuth) View.VISIBLE else View.GONE
                findViewById<LinearLayout>(R.id.work_vehicles).visibility = if (leader || hasAuth) View.VISIBLE else View.GONE
                findViewById<View>(R.id.vehicles_divider).visibility = if (leader || hasAuth) View.VISIBLE else View.GONE
                findViewById<LinearLayout>(R.id.my_report).visibility = if (inGroup) View.VISIBLE else View.GONE
                findViewById<TextView>(R.id.disband_team).visibility = if (hasAuth) View.VISIBLE else View.GONE
                findViewById<TextView>(R.id.leave_team).visibility = if (detail.inGroup && !leader) View.VISIBLE else View.GONE
            }
        }
        launchJob {
            val (page, error) = AgsNet.getMembers(groupId, 1, 1000)
            if (error != null) {
                showToast(error)
            } else {
                // On success the old list is dropped first, so a null page leaves it empty, while
                // an error keeps the previous members.
                members.clear()
                page?.list?.let {
                    members.addAll(it.map { member -> Triple(member.userHeadUrl, member.username, member.userId) })
                    // Example: with 7 members all five slots show avatars and the more icon
                    // appears; with 3 members slots 1 to 3 show, slots 4 and 5 are hidden, and the
                    // more icon is hidden.
                    findViewById<ImageView>(R.id.more_members).visibility = if (it.size > 5) View.VISIBLE else View.GONE
                    headerViewList.forEachIndexed { index, circleImageView ->
                        if (it.size > index) {
                            circleImageView.loadImage(it[index].userHeadUrl)
                            circleImageView.visibility = View.VISIBLE
                        } else {
                            circleImageView.visibility = View.GONE
                        }
                    }
                }
            }
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.team_qrcode -> startActivityWithParams(TeamQrcodeActivity::class.java, "extra_group_name", groupName, "extra_group_id", groupId)
            R.id.work_vehicles -> startActivityWithParams(TeamWorkVehiclesActivity::class.java, "extra_group_id", groupId, "extra_group_members", members)
            // Adding members is allowed for the leader or anyone with hasAuth, and hasAuth is also
            // passed on separately.
            R.id.team_members -> startActivityWithParams(MemberListActivity::class.java, "extra_group_id", groupId, "extra_group_leader_id", leaderId, "extra_can_add_team_member", (leader || hasAuth), "extra_group_admin", hasAuth)
            // If the session has no user info, this click does nothing.
            R.id.my_report -> UserSession.getUserInfo()?.run {
                startActivityWithParams(MemberReportDetailActivity::class.java,
                        "extra_user_name", userName,
                        "extra_user_id", userId,
                        "extra_group_id", groupId
                )
            }
            R.id.edit_team -> startActivityWithParams(CreateTeamActivity::class.java, "extra_is_team_edit", true, "extra_group_name", groupName, "extra_group_id", groupId)
            R.id.disband_team -> showConfirmDialog(resources.getString(R.string.team_info_disband), resources.getString(R.string.team_info_disband_content), true)
            R.id.leave_team -> showConfirmDialog(resources.getString(R.string.team_info_leave), resources.getString(R.string.team_info_leave_content), false)
        }
    }

    private fun showConfirmDialog(title: String, message: String, isDisband: Boolean) {
        // The delete request runs from the dialog's OK action.
        TextDialog(this, title, message).setOnOk {
            launchJob {
                // true disbands the whole group; false removes the current user from it.
                val error = if (isDisband) {
                    // 解散作业组
                    AgsNet.deleteTask(groupId)
                } else {
                    // 退出作业组
                    AgsNet.deleteGroupMember(groupId)
                }
                // A null error means success, so the screen closes; otherwise the message is shown
                // and the screen stays open.
                error?.run { showToast(this) } ?: finish()
            }
        }.show()
    }
}
