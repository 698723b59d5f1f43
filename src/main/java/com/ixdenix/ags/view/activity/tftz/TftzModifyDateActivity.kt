/*
 * Edits the data start and end dates of one drone in a task and sends them to the server. The
 * intent supplies the task id, drone id and current dates. Picking a date updates its label and
 * stored value, and the submit button is enabled only while both dates are set. On success the
 * screen closes with RESULT_OK.
 */
package com.ixdenix.ags.view.activity.tftz

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.ixdenix.ags.R.id as IdRes
import com.ixdenix.ags.R.layout as LayoutRes
import com.ixdenix.ags.R.color as R_color
import app.base.ToolbarBaseActivity
import app.device.DatePickerDialogs
import app.device.formatDate
import app.repo.net.AgsNet
import ui.showToast

class TftzModifyDateActivity : ToolbarBaseActivity(LayoutRes.activity_tftz_modify_date), View.OnClickListener {

    private var droneId = ""
    /**
     * Null means no date chosen yet, which keeps submit disabled.
     */
    private var startDate: Long? = null
    private var endDate: Long? = null
    private var taskId: Long = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        loadIntentExtras()
        findViewById<LinearLayout>(IdRes.start_date_layout).setOnClickListener(this)
        findViewById<LinearLayout>(IdRes.end_date_layout).setOnClickListener(this)
        findViewById<Button>(IdRes.action_button).setOnClickListener(this)
    }

    private fun loadIntentExtras() {
        val start = intent.getLongExtra("start_time", -1)
        val end = intent.getLongExtra("end_time", -1)
        taskId = intent.getLongExtra("TASKID", -1)
        droneId = intent.getStringExtra("extra_drone_id") ?: ""

        // Negative values, including the -1 default for a missing extra, become null rather than a
        // date.
        startDate = if (start < 0) null else start
        endDate = if (end < 0) null else end

        val startText = startDate?.let { formatDate(it) }
        findViewById<TextView>(IdRes.start_date).text = startText
        val endText = endDate?.let { formatDate(it) }
        findViewById<TextView>(IdRes.end_date).text = endText
        updateSubmitButton()
    }

    private fun updateSubmitButton() {
        // This is the only gate on submitting: updateDroneDate's non-null assertions depend on the
        // button staying disabled until both dates exist.
        val canSubmit = startDate != null && endDate != null
        findViewById<Button>(IdRes.action_button).isEnabled = canSubmit
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            IdRes.start_date_layout -> {
                // The current start date is passed to the picker, and the callback stores the
                // chosen value and checks the submit button again.
                DatePickerDialogs.showDateTimePicker(this, 0, startDate, null, null) { date ->
                    findViewById<TextView>(IdRes.start_date).text = formatDate(date)
                    // The label takes the primary text colour only after a date is picked here,
                    // not when it is prefilled from the intent.
                    findViewById<TextView>(IdRes.start_date).setTextColor(
                        ContextCompat.getColor(this, R_color.text_primary)
                    )
                    startDate = date
                    updateSubmitButton()
                }
            }
            IdRes.end_date_layout -> {
                DatePickerDialogs.showDateTimePicker(this, 1, endDate, null, null) { date ->
                    findViewById<TextView>(IdRes.end_date).text = formatDate(date)
                    findViewById<TextView>(IdRes.end_date).setTextColor(
                        ContextCompat.getColor(this, R_color.text_primary)
                    )
                    endDate = date
                    updateSubmitButton()
                }
            }
            IdRes.action_button -> updateDroneDate()
        }
    }

    private fun updateDroneDate() {
        launchJob {
            // A non-null error is shown as a toast and the screen stays open so the user can try
            // again.
            val error = AgsNet.transferDrone(taskId, droneId, startDate!!, endDate!!)
            if (error != null) {
                showToast(this@TftzModifyDateActivity, error)
            } else {
                finishWithResult(RESULT_OK)
            }
        }
    }
}
