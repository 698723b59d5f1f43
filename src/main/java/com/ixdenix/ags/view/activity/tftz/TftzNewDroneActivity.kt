/*
 * Collects drone IDs and a start and end time, then submits them for one task. Intent extras seed
 * the task ID and any preset times. Picker callbacks fill in the times, and each change re-checks
 * whether saving is allowed. The text dialog appends IDs to droneIds, a list shared with
 * DroneAdapter, and each row's delete button removes its entry after a confirmation dialog. Saving
 * calls AgsNet.addDroneToTftz and either shows the returned error or finishes with RESULT_OK.
 */
package com.ixdenix.ags.view.activity.tftz

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import androidx.core.content.ContextCompat
import app.base.ToolbarBaseActivity
import app.device.DatePickerDialogs
import app.device.formatDate
import app.repo.net.AgsNet
import com.ixdenix.ags.R.id as IdRes
import com.ixdenix.ags.R.layout as LayoutRes
import com.ixdenix.ags.R.color as R_color
import com.ixdenix.ags.R.string as StringRes
import com.ixdenix.ags.view.dialog.TextDialog
import com.ixdenix.ags.view.dialog.TextInputDialog
import app.widget.BaseListAdapter
import ui.showToast

class TftzNewDroneActivity : ToolbarBaseActivity(LayoutRes.activity_tftz_new_drone), View.OnClickListener {

    /**
     * Stays -1 when the TASKID extra is absent, and saveDrone sends it unchanged.
     */
    private var taskId: Long = 0
    /**
     * Null means no time has been picked yet.
     */
    private var startTime: Long? = null
    private var endTime: Long? = null
    /**
     * DroneAdapter renders this same list, so every add or remove here must be followed by
     * notifyDataSetChanged.
     */
    private val droneIds = mutableListOf<String>()

    private lateinit var adapter: DroneAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        loadIntentExtras()

        adapter = DroneAdapter(this)
        findViewById<ListView>(IdRes.drone_list).adapter = adapter

        findViewById<LinearLayout>(IdRes.start_time_layout).setOnClickListener(this)
        findViewById<LinearLayout>(IdRes.end_time_layout).setOnClickListener(this)
        findViewById<Button>(IdRes.save_button).setOnClickListener(this)
        findViewById<TextView>(IdRes.add_drone).setOnClickListener(this)
    }

    private fun loadIntentExtras() {
        val startExtra = intent.getLongExtra("start_time", -1L)
        val endExtra = intent.getLongExtra("end_time", -1L)
        taskId = intent.getLongExtra("TASKID", -1L)

        // Any negative value, including the -1 default for a missing extra, counts as no time
        // chosen. For example, start_time=-1 leaves startTime null and the save button disabled.
        startTime = if (startExtra < 0) null else startExtra
        endTime = if (endExtra < 0) null else endExtra
        // Finds the save button by ID, so the layout must already be inflated when this runs.
        updateSaveButton()
    }

    private fun saveDrone() {
        launchJob {
            // The !! operators depend on the save button being enabled only when both times are
            // set. A non-null result is an error message: it is shown, and the activity stays
            // open.
            AgsNet.addDroneToTftz(taskId, droneIds, startTime!!, endTime!!)?.let { error ->
                showToast(error)
                return@launchJob
            }
            finishWithResult(Activity.RESULT_OK)
        }
    }


    private fun updateSaveButton() {
        // The drone list may be empty and the button is still enabled, because only the two times
        // are checked.
        val isValid = (startTime != null) && (endTime != null)
        findViewById<Button>(IdRes.save_button).isEnabled = isValid
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            IdRes.start_time_layout -> {
                // picker type 0: start time
                DatePickerDialogs.showDateTimePicker(
                    this,
                    0,
                    startTime,
                    null,
                    null
                ) { startTime ->
                    findViewById<TextView>(IdRes.start_time_text).text = formatDate(startTime)
                    findViewById<TextView>(IdRes.start_time_text).setTextColor(
                        ContextCompat.getColor(this, R_color.picked_text)
                    )
                    // The lambda parameter shadows the field, so this. is needed to store the
                    // picked value.
                    this.startTime = startTime
                    updateSaveButton()
                }
            }

            IdRes.end_time_layout -> {
                // picker type 1: end time
                DatePickerDialogs.showDateTimePicker(
                    this,
                    1,
                    endTime,
                    null,
                    null
                ) { endTime ->
                    findViewById<TextView>(IdRes.end_time_text).text = formatDate(endTime)
                    findViewById<TextView>(IdRes.end_time_text).setTextColor(
                        ContextCompat.getColor(this, R_color.picked_text)
                    )
                    // Same shadowing as the start-time callback.
                    this.endTime = endTime

                    updateSaveButton()
                }

            }
            IdRes.save_button -> {
                saveDrone()
            }

            IdRes.add_drone -> {
                TextInputDialog(
                    this,
                    getString(StringRes.tftz_drone_new_fcu)
                ).addHintOnlyField(
                    getString(StringRes.tftz_drone_id)
                ).setConfirmListener { values ->
                        if (values[0].isEmpty()) {
                            // Only the empty string is rejected, so input made of spaces passes.
                            showToast(getString(StringRes.tftz_drone_empty))
                            return@setConfirmListener
                        }
                        // Duplicate IDs are not filtered, so the same ID can appear twice.
                        droneIds.add(values[0])

                        adapter.notifyDataSetChanged()
                        updateSaveButton()
                    }.show()
            }
        }
    }


    /**
     * Holds droneIds by reference, so it shows whatever the activity's list currently contains.
     */
    private inner class DroneAdapter(context: Context)
        : BaseListAdapter<String, DroneViewHolder>(context, LayoutRes.item_tftz_new_drone, droneIds) {
        override fun createViewHolder(itemView: View): DroneViewHolder {
            return DroneViewHolder(itemView)
        }

        override fun bindView(item: String, position: Int, viewHolder: DroneViewHolder) {
            viewHolder.nameView.text = item
            // Records the row index so the delete button knows which entry to remove. Each rebind
            // of a reused row overwrites it.
            viewHolder.position = position
        }

    }

    inner class DroneViewHolder(itemView: View) {
        val nameView: TextView
        /**
         * Stays -1 until the holder is first bound.
         */
        var position: Int = -1

        init {
            nameView = itemView.findViewById(IdRes.drone_name)
            position = -1

            // Registered once per holder; position is read when the click happens, not when the
            // listener is created.
            itemView.findViewById<ImageView>(IdRes.delete_button).setOnClickListener { v ->
                confirmDelete(this@TftzNewDroneActivity, this, v)
            }
        }

    }

    private fun confirmDelete(
        activity: TftzNewDroneActivity,
        viewHolder: TftzNewDroneActivity.DroneViewHolder,
        v: View
    ) {
        TextDialog(activity, activity.getString(StringRes.tftz_drone_delete_confirm))
            .setOnOk {
                // Removes the entry at the holder's last bound position. The following
                // notifyDataSetChanged rebinds rows so the remaining ones get current indexes.
                droneIds.removeAt(viewHolder.position)
                adapter.notifyDataSetChanged()
                updateSaveButton()
            }
            .show()

    }

}
