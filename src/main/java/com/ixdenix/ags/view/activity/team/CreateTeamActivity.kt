/*
 * Serves both creating a group and renaming an existing one, chosen by a boolean intent extra; in
 * edit mode the current name and group id come from the intent. A text watcher copies each change
 * into teamName, refreshes the "count/10" label and enables the save button only while the name is
 * non-empty. Saving calls createGroup or updateGroupName in a launched job, then finishes on a
 * null error or toasts the error text.
 */
package com.ixdenix.ags.view.activity.team

import android.os.Bundle
import android.text.InputFilter
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import app.base.ToolbarBaseActivity
import app.device.toHighlighted
import app.repo.net.AgsNet
import com.ixdenix.ags.R.id as IdRes
import com.ixdenix.ags.R.layout as LayoutRes
import com.ixdenix.ags.R.string as StringRes
import app.widget.TextChangeWatcher as TextChangeBinder
import ui.showToast

/**
 * 创建/编辑团队页面
 */
class CreateTeamActivity : ToolbarBaseActivity(LayoutRes.activity_create_team) {
    private var isTeamEdit = false
    /**
     * Assigned in onCreate before any listener can read it, then kept in sync by the text watcher.
     */
    private lateinit var teamName: String
    private val maxNameLength = 10
    /**
     * Defaults to -1 when absent; it is sent only with the rename request.
     */
    private var groupId = -1L

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        findViewById<TextView>(IdRes.tv_title).setText(StringRes.create_team_title)
        isTeamEdit = intent.getBooleanExtra("extra_is_team_edit", false)
        groupId = intent.getLongExtra("extra_group_id", -1L)
        teamName = if (isTeamEdit) {
            intent.getStringExtra("extra_group_name") ?: ""
        } else ""
        // The prefilled name is set before the length filter is installed, so an edit name longer
        // than 10 characters is not cut here.
        findViewById<EditText>(IdRes.et_team_name).setText(teamName)
        // A non-empty name shows a highlighted counter; an empty one shows plain "0/10".
        findViewById<TextView>(IdRes.tv_count).text = if (teamName.isNotEmpty()) {
            "${formatNameCount(teamName.length)}/$maxNameLength".toHighlighted(this)
        } else "0/$maxNameLength"
        val nameEdt = findViewById<EditText>(IdRes.et_team_name)
        // From here on, typed or pasted input is capped at maxNameLength characters.
        nameEdt.filters = arrayOf(InputFilter.LengthFilter(maxNameLength))
        TextChangeBinder(arrayOf(nameEdt)) { _, text ->
            teamName = text
            findViewById<TextView>(IdRes.tv_count).text = if (teamName.isNotEmpty()) {
                "${formatNameCount(teamName.length)}/$maxNameLength".toHighlighted(this)
            } else "0/$maxNameLength"
            findViewById<Button>(IdRes.btn_save).isEnabled = teamName.isNotEmpty()
        }
        findViewById<Button>(IdRes.btn_save).setOnClickListener(this::onSaveClick)
    }

    private fun formatNameCount(count: Int): String {
        // Counts of 10 or more are clamped to maxNameLength, so a 14-character prefilled name
        // shows "10/10", while 7 shows "7/10".
        return (if (count >= 10) minOf(maxNameLength, count) else count).toString()
    }

    /**
     * 保存按钮
     */
    private fun onSaveClick(v: View) {
        launchJob {
            // The edit flag picks the request; in create mode only the name is sent.
            val err = if (!isTeamEdit) AgsNet.createGroup(teamName) else
                AgsNet.updateGroupName(teamName, groupId)
            if (err != null) {
                showToast(this@CreateTeamActivity, err)
            } else {
                finish()
            }
        }
    }
}
