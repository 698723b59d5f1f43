/*
 * Screen that creates a task record (AddTftz) or edits one, from a form holding a name, start and
 * end times, crops, work types, a region and a checkbox. onCreate calls getIntentStatus, which
 * picks New mode when no usable startTime extra arrives and Modify mode otherwise, filling the
 * form from intent extras. Each picker in onClick writes its choice into the activity's fields and
 * the matching label, then calls updateSubmitButton to re-check the form. On submit the fields are
 * packed into an AddTftz and passed to SaveTaskJob or ChangeTaskJob, depending on mode.
 */
package com.ixdenix.ags.view.activity.tftz

import android.os.Bundle
import android.text.InputFilter
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import app.base.ToolbarBaseActivity
import app.device.DatePickerDialogs
import app.device.formatDate
import app.device.getCountryCode
import app.device.toHighlighted
import app.device.updateLabels
import app.viewmodel.CacheModel
import com.ixdenix.ags.model.AddTftz
import com.ixdenix.ags.model.Area
import com.ixdenix.ags.model.City
import com.ixdenix.ags.model.Province
import com.ixdenix.ags.view.activity.CropsActivity
import com.ixdenix.ags.view.activity.task.TaskOpeTypeActivity
import kotlin.math.min
import com.ixdenix.ags.R.id as IdRes
import com.ixdenix.ags.R.layout as LayoutRes
import com.ixdenix.ags.R.color as R_color
import com.ixdenix.ags.R.string as StringRes
import app.widget.TextChangeWatcher as MultiTextWatcher

class TftzNewActivity : ToolbarBaseActivity(LayoutRes.activity_tftz_new),
    View.OnClickListener {
    /**
     * Epoch milliseconds, where null means not chosen yet; a negative intent value becomes null in
     * getIntentStatus.
     */
    internal var startTime: Long? = null
    internal var endTime: Long? = null
    /**
     * Region code picked for the task; when it equals 156000000 the sub-region picker is shown and
     * regionId is what gets submitted instead.
     */
    internal var regionCode: Int? = null
    /**
     * Sub-region id from the address picker or the intent; a picker id of 0 is stored as null.
     */
    internal var regionId: Int? = null
    internal var province: Province? = null
    internal var city: City? = null
    internal var area: Area? = null
    /**
     * Read from the "TASKID" extra in getIntentData and sent as tftzId only in Modify mode.
     */
    private var taskId = 0L
    /**
     * Caps the name field through a LengthFilter in onCreate and is the right-hand number of the
     * name counter.
     */
    internal val maxNameLength = 20
    /**
     * Comma-separated id strings; on submit only the first id of each is sent.
     */
    internal var cropIds: String = ""
    internal var workTypeIds: String = ""
    /**
     * Either "New" or "Modify"; it decides whether submit calls addTask or updateTask.
     */
    private var mode = "New"
    internal var taskName: String = ""

    /**
     * getLongExtra defaults to -1, so a missing time extra turns into null below. The mode depends
     * only on startTime, yet Modify mode dereferences both times, so callers must pass endTime
     * together with startTime.
     */
    private fun getIntentStatus() {
        startTime = intent.getLongExtra("startTime", -1)
        endTime = intent.getLongExtra("endTime", -1)

        // For example, no "startTime" extra gives -1, then null, then New mode.
        startTime = if (startTime!! < 0) null else startTime!!
        endTime = if (endTime!! < 0) null else endTime!!

        if (startTime == null) {
            findViewById<TextView>(IdRes.title_text).text = getString(StringRes.task_new_title)
            findViewById<TextView>(IdRes.name_count).text = "0/${maxNameLength}"
            mode = "New"
            // New mode starts from the device's country code, then fills the region labels and
            // looks up the area in a coroutine.
            regionCode = getCountryCode()
            launchJob {
                updateLabels(
                    regionCode,
                    findViewById(IdRes.country_name),
                    findViewById(IdRes.geog_layout),
                    findViewById(IdRes.geog_layout)
                )
                CacheModel.getAreaById(regionCode!!, AreaPickedCallback(this@TftzNewActivity))
            }
        } else {
            mode = "Modify"
            findViewById<TextView>(IdRes.title_text).text = getString(StringRes.task_modify_title)
            val name = intent.getStringExtra("task_name") ?: ""
            findViewById<TextView>(IdRes.name_count).text =
                "${formatNameCount(name.length)}/$maxNameLength".toHighlighted(this)
            findViewById<EditText>(IdRes.task_name).apply {
                setText(name)
                setSelection(name.length)
            }
            findViewById<TextView>(IdRes.start_time).apply {
                text = formatDate(startTime!!)
                setTextColor(ContextCompat.getColor(this@TftzNewActivity, R_color.text_selected))
            }
            findViewById<TextView>(IdRes.end_time).apply {
                text = formatDate(endTime!!)
                setTextColor(ContextCompat.getColor(this@TftzNewActivity, R_color.text_selected))
            }
            // getIntentData is a suspend function, so it runs inside launchJob.
            launchJob { getIntentData() }
        }
    }

    /**
     * Fills the remaining fields from the extras. The "task_region" value picks the branch: a
     * value of at most 1000000 is taken as a sub-region id and regionCode is reset to the country
     * code, while a larger value becomes regionCode itself. For example, 500 gives regionId 500,
     * and 2000000 gives regionCode 2000000. A missing extra gives -1, which takes the first
     * branch.
     */
    internal suspend fun getIntentData() {
        val geographical = intent.getStringExtra("task_geograp")
        cropIds = intent.getStringExtra("task_crop_cropIds") ?: ""
        workTypeIds = intent.getStringExtra("task_work_typeIds") ?: ""
        val region = intent.getIntExtra("task_region", -1)
        taskId = intent.getLongExtra("TASKID", -1L)
        findViewById<CheckBox>(IdRes.zf_monitor).isChecked =
            intent.getBooleanExtra("zfMonitor", false)
        // Turns the id strings into displayed names; updateSubmitButton compares the crops label
        // against its placeholder text.
        this@TftzNewActivity.loadCrops(cropIds)
        this@TftzNewActivity.loadWorkTypes(workTypeIds)
        if (region <= 1000000) {
            regionCode = getCountryCode()
            regionId = region
            findViewById<TextView>(IdRes.geog_name).apply {
                text = geographical
                setTextColor(ContextCompat.getColor(this@TftzNewActivity, R_color.text_selected))
            }
            updateLabels(
                regionId, findViewById(IdRes.country_name), findViewById(IdRes.geog_layout),
                findViewById(IdRes.geog_layout)
            )
            CacheModel.getRegion(regionId!!, RegionPicked(this))

        } else {
            regionCode = region
            findViewById<TextView>(IdRes.country_name).apply {
                text = geographical
                setTextColor(ContextCompat.getColor(this@TftzNewActivity, R_color.text_selected))
            }
            updateLabels(
                regionCode, findViewById(IdRes.country_name), findViewById(IdRes.geog_layout),
                findViewById(IdRes.geog_layout)
            )
            CacheModel.getAreaById(regionCode!!, AreaPickedListener(this))
        }
    }

    /**
     * Returns lengths under 10 unchanged and caps others at maxNameLength: 7 gives "7", and 25
     * gives "20".
     */
    internal fun formatNameCount(length: Int): String {
        val count = if (length >= 10) min(maxNameLength, length) else length
        return "$count"
    }

    /**
     * anyEmpty ends up true only when the form is complete. That means regionCode is set, the name
     * isn't blank, both times are set and the crops label no longer shows the task_new_choose
     * text. Region 156000000 also needs an area. Work types and the checkbox don't take part in
     * this check.
     */
    internal fun updateSubmitButton() {
        val s = getString(StringRes.task_new_choose)
        var anyEmpty = false
        if (regionCode != null) {
            val name = findViewById<EditText>(IdRes.task_name).text
            anyEmpty =
                name.isNotBlank() && startTime != null && endTime != null &&
                        findViewById<TextView>(IdRes.cropsText).text.toString() != s
            if (regionCode == 156000000) anyEmpty = anyEmpty && area != null
        }
        findViewById<Button>(IdRes.submit).isEnabled = anyEmpty
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            IdRes.crop_layout -> {
                // Sends the current cropIds under request code 101 and reads the new ids from the
                // "crop" extra; it!! assumes the result intent isn't null.
                startActivityForResultWithParams(CropsActivity::class.java,
                    101, "cropIds", cropIds) {
                    cropIds = it!!.getStringExtra("crop") ?: ""
                    loadCrops(cropIds)
                    updateSubmitButton()
                }
            }
            IdRes.work_type_layout -> {
                startActivityForResultWithParams(TaskOpeTypeActivity::class.java,
                    102, "workTypeIds", workTypeIds) {
                    workTypeIds = it!!.getStringExtra("type") ?: ""
                    loadWorkTypes(workTypeIds)
                    updateSubmitButton()
                }
            }
            IdRes.country_layout -> {
                // Stores the picked code and shows the sub-region row only for code 156000000.
                DatePickerDialogs.showCountryPicker(this, regionCode) { code, name ->
                    this@TftzNewActivity.regionCode = code
                    findViewById<TextView>(IdRes.country_name).apply {
                        text = name
                        setTextColor(ContextCompat.getColor(this@TftzNewActivity, R_color.text_selected))
                    }
                    findViewById<LinearLayout>(IdRes.geog_layout).visibility =
                        if (this@TftzNewActivity.regionCode != 156000000)
                            View.GONE else View.VISIBLE
                    updateSubmitButton()
                }
            }
            IdRes.geog_layout -> {
                // Keeps province, city and area so the next opening of the picker starts from
                // them, and shows the formatted address.
                DatePickerDialogs.showAddressPicker(this, false, province, city, area) { p, c, a, id ->
                    province = p
                    city = c
                    area = a
                    findViewById<TextView>(IdRes.geog_name).apply {
                        text = DatePickerDialogs.formatAddress(p, c, a, false)
                        setTextColor(ContextCompat.getColor(this@TftzNewActivity, R_color.text_selected))
                    }
                    regionId = if (id == 0) null else id
                    updateSubmitButton()
                }
            }
            // Passes 0 for the start picker and 1 for the end picker, seeded with the current
            // value if there is one.
            IdRes.start_time_layout -> DatePickerDialogs.showDateTimePicker(this,
                0, startTime, System.currentTimeMillis(), null) {
                findViewById<TextView>(IdRes.start_time).apply {
                    text = formatDate(it)
                    setTextColor(ContextCompat.getColor(this@TftzNewActivity, R_color.text_selected))
                }
                startTime = it
                updateSubmitButton()
            }
            IdRes.end_time_layout -> DatePickerDialogs.showDateTimePicker(this,
                1, endTime, System.currentTimeMillis(), null) {
                findViewById<TextView>(IdRes.end_time).apply {
                    text = formatDate(it)
                    setTextColor(ContextCompat.getColor(this@TftzNewActivity, R_color.text_selected))
                }
                endTime = it
                updateSubmitButton()
            }
            IdRes.submit -> {
                // regionCode!! relies on submit being enabled only when regionCode is set. For
                // 156000000 the sub-region id is sent, for any other code the code itself.
                val region = when (regionCode!!) {
                    156000000 -> regionId
                    else -> regionCode
                }
                val name = findViewById<EditText>(IdRes.task_name).text.toString()
                if (mode == "New") {
                    // substringBefore(",") keeps the first id: "3,5" gives 3, while "" or a
                    // non-number gives null.
                    addTask(
                        AddTftz(
                            tftzId = null,
                            tftzName = name,
                            startDate = startTime,
                            endDate = endTime,
                            region = region,
                            cropId = cropIds.substringBefore(",").toIntOrNull(),
                            address = null,
                            workType = workTypeIds.substringBefore(",").toIntOrNull(),
                            zfMonitor = findViewById<CheckBox>(IdRes.zf_monitor).isChecked
                        )
                    )
                } else if (mode == "Modify") {
                    // Same payload as above, but tftzId carries the task id so the existing record
                    // is changed.
                    updateTask(
                        AddTftz(
                            tftzId = taskId,
                            tftzName = name,
                            startDate = startTime,
                            endDate = endTime,
                            region = region,
                            cropId = cropIds.substringBefore(",").toIntOrNull(),
                            address = null,
                            workType = workTypeIds.substringBefore(",").toIntOrNull(),
                            zfMonitor = findViewById<CheckBox>(IdRes.zf_monitor).isChecked
                        )
                    )
                }
            }
        }
    }

    /**
     * The intent is read before listeners are attached, so the initial setText in Modify mode
     * happens before the watcher is registered.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        getIntentStatus()
        findViewById<EditText>(IdRes.task_name).filters =
            arrayOf<InputFilter>(InputFilter.LengthFilter(maxNameLength))
        // On every edit, refreshes the counter (highlighted when non-empty, plain "0/20" when
        // empty) and re-checks the submit button.
        MultiTextWatcher(arrayOf(findViewById<EditText>(IdRes.task_name))) { id, text ->
            if (id == IdRes.task_name) taskName = text
            findViewById<TextView>(IdRes.name_count).text =
                if (taskName.isNotEmpty()) "${formatNameCount(taskName.length)}/$maxNameLength".toHighlighted(
                    this@TftzNewActivity
                ) else {
                    "0/$maxNameLength"
                }
            updateSubmitButton()
        }
        findViewById<LinearLayout>(IdRes.crop_layout).setOnClickListener(this)
        findViewById<LinearLayout>(IdRes.start_time_layout).setOnClickListener(this)
        findViewById<LinearLayout>(IdRes.end_time_layout).setOnClickListener(this)
        findViewById<LinearLayout>(IdRes.work_type_layout).setOnClickListener(this)
        findViewById<LinearLayout>(IdRes.geog_layout).setOnClickListener(this)
        findViewById<LinearLayout>(IdRes.country_layout).setOnClickListener(this)
        findViewById<Button>(IdRes.submit).setOnClickListener(this)
    }

    /**
     * Runs the change request as a job; submit uses it only in Modify mode.
     */
    private fun updateTask(addTftz: AddTftz) {
        launchJob(ChangeTaskJob(addTftz, this))
    }

    /**
     * Runs the save request as a job; submit uses it only in New mode.
     */
    private fun addTask(addTftz: AddTftz) {
        launchJob(SaveTaskJob(addTftz, this))
    }

    /**
     * Strips spaces and splits on commas, so "1, 2" gives ["1","2"] and "" gives [""]. The list is
     * wrapped in a one-element list for the loader.
     */
    internal fun loadCrops(ids: String) {
        val idList = ArrayList(ids.replace(" ", "").split(","))
        launchJob(CropsNameLoader(listOf(idList), this))
    }

    /**
     * Same splitting as loadCrops, passed to the work type name loader.
     */
    internal fun loadWorkTypes(ids: String) {
        val idList = ArrayList(ids.replace(" ", "").split(","))
        launchJob(WorkTypeNameLoader(listOf(idList), this))
    }
}
