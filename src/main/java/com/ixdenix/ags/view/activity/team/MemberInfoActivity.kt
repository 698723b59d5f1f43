/*
 * Shows one team member's profile and work statistics and, depending on the viewer's role, offers
 * to transfer leadership or remove the member. onCreate reads the group id, leader id, admin flag
 * and Member from the intent. It fills the static profile fields, starts a statistics request and
 * calls bindViews, which works out the role flags and which buttons appear. onClick handles the
 * two buttons: a successful transfer rebinds with the new leaderId, and a successful removal
 * closes the screen. leaderId is the shared state here, and it is handed back to the caller on
 * back press.
 */
package com.ixdenix.ags.view.activity.team

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.widget.TextView
import app.base.ToolbarBaseActivity
import app.device.loadImage
import app.device.setUnitText
import app.device.showAreaValue
import app.repo.net.AgsNet
import com.ixdenix.ags.R
import app.resources2.UserSession.INSTANCE as UserSession
import com.ixdenix.ags.model.Member
import com.ixdenix.ags.view.dialog.TextDialog
import com.ixdenix.api.widget.CircleImageView
import ui.showToast
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class MemberInfoActivity : ToolbarBaseActivity(R.layout.activity_team_member_info), View.OnClickListener {
    private var member: Member? = null // 用户信息
    var self = false // 当前成员是否为当前用户本人
    var currentUserLeader = false // 当前用户是否是团队长
    var leaderId = -1L// 团队长id
    var memberId = -1L// 成员id
    /**
     * Set only from the intent; when true it lets the viewer see the delete button for any member
     * other than the leader.
     */
    var groupAdmin = false
        private set
    var groupId = -1L
        private set
    /**
     * Formats addToGroupTime, which Date treats as epoch milliseconds; Locale.US keeps the digits
     * ASCII whatever the device locale.
     */
    val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US)
    private val requestCode = 1001

    override fun onBackPressed() {
        // Always returns RESULT_OK with the current leaderId under "extra_user_id", even if
        // nothing changed, so the caller can redraw its leader badge.
        finishWithResult(Activity.RESULT_OK, "extra_user_id", leaderId)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        findViewById<TextView>(R.id.toolbar_title).setText(R.string.data_work_count)
        groupId = intent.getLongExtra("extra_group_id", -1L)
        leaderId = intent.getLongExtra("extra_group_leader_id", -1L)
        groupAdmin = intent.getBooleanExtra("extra_group_admin", false)
        val data = intent.getSerializableExtra("extra_group_member")
        // If the extra is missing or not a Member, member stays null: no fields are filled, no
        // statistics are requested, and bindViews does nothing.
        if (data != null && data is Member) {
            member = data
        }
        member?.let { me ->
            launchJob {
                // The result is destructured as (statistics, error); an error wins, and if both
                // are null nothing is shown.
                val (user, error) = AgsNet.getUserStatistic(me.userId)
                when {
                    error != null -> showToast(error)
                    user != null -> {
                        showAreaValue(user.allSprayMu, findViewById(R.id.work_area))
                        val txtWorkTimes = findViewById<TextView>(R.id.tv_allSprayTimes)
                        txtWorkTimes.text = user.allFlyNum.toString()
                        val txtWorkDuration = findViewById<TextView>(R.id.tv_allFlyTime)
                        // Shows one decimal place, e.g. 12.34 becomes "12.3", with the default
                        // locale's decimal separator.
                        txtWorkDuration.text = String.format("%.1f", user.allFlyTime)
                    }
                }
            }
            val imageView = findViewById<CircleImageView>(R.id.header)
            imageView.loadImage(me.userHeadUrl)
            findViewById<TextView>(R.id.name_item).text = me.username
            findViewById<TextView>(R.id.phone_item).text = me.userphone
            findViewById<TextView>(R.id.create_team_time_item).text = dateFormat.format(Date(me.addToGroupTime))
        }
        bindViews()
        setUnitText(findViewById<TextView>(R.id.work_area_title))
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.confirm -> { // 移交团队，转让团队长
                // A result whose "extra_user_id" is missing reads as -1 and is ignored, so
                // cancelling the picker changes nothing.
                startActivityForResultWithParams(TransferLeaderActivity::class.java, requestCode, "extra_group_id", groupId) { data ->
                    if (data != null) {
                        val userId = data.getLongExtra("extra_user_id", -1)
                        if (userId != -1L) {
                            leaderId = userId
                            launchJob {
                                // A null message means success; bindViews then recomputes the
                                // roles against the new leaderId, which hides confirm for the
                                // former leader.
                                val msg = AgsNet.transferLeader(groupId, leaderId)
                                if (msg != null) {
                                    showToast(msg)
                                } else {
                                    bindViews()
                                }
                            }
                        }
                    }
                }
            }
            R.id.delete -> { // 踢出团队
                val title = getString(R.string.team_delete_employee_title)
                val msg = getString(R.string.dialog_black_member_tips)
                TextDialog(this, title, msg)
                    .setOnOk {
                        launchJob {
                            // memberId was set by bindViews; on success finish() runs directly,
                            // bypassing onBackPressed, so no leader id result is set on this path.
                            val error = AgsNet.updateBlockName(groupId, memberId)
                            if (error != null) {
                                showToast(error)
                            } else {
                                finish()
                            }
                        }
                    }
                    .show()
            }
        }
    }

    /**
     * Recomputes self and currentUserLeader from the session user and leaderId, so it has to run
     * again whenever leaderId changes.
     */
    private fun bindViews() {
        member?.let {
            // 判断当前用户是否是团队长
            currentUserLeader = UserSession.userInfo?.userId == leaderId
            // 判断是否为自己
            self = UserSession.userInfo?.userId == it.userId
            memberId = it.userId
            findViewById<TextView>(R.id.tv_userType).text = resources.getString(
                if (it.userId == leaderId) R.string.group_leader else R.string.group_member)
            // Confirm appears only for the leader viewing their own profile, e.g. session user 5,
            // leaderId 5, member 5.
            findViewById<TextView>(R.id.confirm).visibility = if (currentUserLeader && self) View.VISIBLE else View.GONE
            findViewById<TextView>(R.id.confirm).setOnClickListener(this)
            // 用户为团队管理员，或者当前用户是团队长且对象不是自己，
            // 且当前对象不是团队长。
            findViewById<TextView>(R.id.delete).visibility = if ((groupAdmin || (currentUserLeader && !self)) && memberId != leaderId) View.VISIBLE else View.GONE
            findViewById<TextView>(R.id.delete).setOnClickListener(this)
        }
    }

}
