/*
 * Adds a person to the group whose id arrives in the launching intent, offering two ways to pick
 * them: scanning a QR code or choosing from an employee list opened for a result. Both paths pass
 * an id string to addToTeam, which sends it to the server in a launched job. On success the screen
 * finishes; on failure it shows the returned error text.
 */
package com.ixdenix.ags.view.activity.team

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import app.base.ToolbarBaseActivity
import app.device.QrCodes
import app.repo.net.AgsNet
import com.ixdenix.ags.R.id as IdRes
import com.ixdenix.ags.R.layout as LayoutRes
import com.ixdenix.ags.R.string as StringRes
import ui.showToast

/**
 * 添加成员页面
 */
class AddMemberActivity : ToolbarBaseActivity(LayoutRes.activity_add_member) {
    /**
     * Request code used when opening the employee list for a result.
     */
    val requestCode = 1000

    /**
     * Stays -1 when the intent lacks the extra; readable from outside, but only this class can set
     * it.
     */
    var groupId = -1L
        private set

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        findViewById<TextView>(IdRes.tv_title).setText(StringRes.add_member_title)
        groupId = intent.getLongExtra("extra_group_id", -1L)
        findViewById<LinearLayout>(IdRes.ll_scan_qr).setOnClickListener(this::onScanQrClick)
        findViewById<LinearLayout>(IdRes.ll_select_employee).setOnClickListener(this::onSelectEmployeeClick)
    }

    /**
     * 扫描二维码
     */
    private fun onScanQrClick(v: View) {
        scanQrCode { qrCode ->
            val result = QrCodes.parseQrResult(qrCode)
            if (result != null) {
                // The parsed id is turned into a string so the scan path shares addToTeam with the
                // list path.
                addToTeam(result.id.toString())
            } else {
                showToast(StringRes.qr_invalid)
            }
        }
    }

    /**
     * 选择已有企业员工
     */
    private fun onSelectEmployeeClick(v: View) {
        startActivityForResultWithParams(EmployeeListActivity::class.java, requestCode, "extra_group_id", groupId) {
            if (it != null) {
                // A result without a user id becomes an empty string, which addToTeam then
                // ignores.
                addToTeam(it.getStringExtra("extra_user_id") ?: "")
            }
        }
    }

    /**
     * 将员工添加到团队
     */
    private fun addToTeam(id: String) {
        // Empty ids are dropped silently: no request is sent and no message is shown.
        if (!TextUtils.isEmpty(id)) {
            launchJob {
                val err = AgsNet.addGroupMember(groupId, id)
                // A null error means the server accepted the member.
                if (err != null) {
                    showToast(this@AddMemberActivity, err)
                } else {
                    finish()
                }
            }
        }
    }
}
