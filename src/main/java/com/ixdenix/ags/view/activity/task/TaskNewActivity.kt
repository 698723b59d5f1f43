/*
 * Runs a form screen that creates, copies or modifies a task, choosing its mode from the launching
 * intent and then filling the fields from that intent. Text watchers, pickers and result callbacks
 * from the crop, work-type and block screens write into the activity's fields. Each of these paths
 * then calls updateSubmitButton, which decides whether the form can be sent. On submit, the fields
 * are packed into an AddTask and handed to a save or change coroutine, depending on the mode. The
 * internal accessors at the end expose the location, id and label state with module visibility.
 */
package com.ixdenix.ags.view.activity.task

import android.os.Bundle
import android.text.InputFilter
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import app.base.ToolbarBaseActivity
import com.ixdenix.ags.R
import com.ixdenix.ags.model.AddTask
import com.ixdenix.ags.model.Area
import com.ixdenix.ags.model.City
import com.ixdenix.ags.model.Province
import com.ixdenix.ags.view.activity.CropsActivity
import app.device.DatePickerDialogs
import app.device.formatDate
import app.device.getCountryCode
import app.device.toHighlighted
import app.device.updateLabels
import kotlin.math.min
import app.viewmodel.CacheModel
import app.widget.TextChangeWatcher as MultiTextWatcher

/**
 * The activity listens for its own clicks, so onClick must match every registered view id. Ids it
 * does not list, including a null view, fall through with no effect.
 */
class TaskNewActivity : ToolbarBaseActivity(R.layout.task_new), View.OnClickListener {
    // 最大字符长度限制
    private val maxNameLength = 20

    // 作物类型请求码
    private val cropRequestCode = 100

    // 作业类型请求码
    private val workTypeRequestCode = 101

    // 作物类型
    private var cropIds = ""

    // 作业类型
    private var workTypeIds = ""

    // 计划日期
    private var startTime: Long? = null

    // 地块请求码
    private val blockRequestCode = 107

    // 地点选择
    private var province: Province? = null
    /**
     * province, city and area hold the current address picker selection and are passed back to the
     * picker as its starting values. The submit button checks only area, and only when countryId
     * equals 156000000.
     */
    private var city: City? = null
    private var area: Area? = null

    /**
     * mode is only ever "New", "Copy" or "Modify". getIntentStatus sets it, and the submit branch
     * switches on it.
     */
    private var mode = "New"
    /**
     * taskId keeps its initial 0 until getIntentData reads "TASKID", which yields -1 when the
     * extra is absent. It is sent only in Modify mode.
     */
    private var taskId: Long = 0
    /**
     * blockIds is sent only in Copy mode. It is filled from the intent and replaced by the block
     * screen's result.
     */
    private var blockIds = ""
    /**
     * countryId must be non-null for the submit button to enable. The submit branch force-unwraps
     * it on the strength of that rule.
     */
    private var countryId: Int? = null
    /**
     * taskName mirrors the name field only through the text watcher. The Modify branch of
     * getIntentStatus declares a local of the same name, which leaves this field untouched.
     */
    private var taskName = ""
    /**
     * regionId becomes the submitted region when countryId equals 156000000. The address picker's
     * id 0 maps it to null.
     */
    private var regionId: Int? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The intent is read before the watchers are attached. setText calls made here in Modify
        // mode therefore happen while no watcher is listening.
        getIntentStatus()
        findViewById<EditText>(R.id.task_name).filters =
            arrayOf(InputFilter.LengthFilter(maxNameLength))
        // The callback passes the id of whichever of the three fields changed. Any change
        // refreshes the counter and the button, but only name edits update taskName.
        MultiTextWatcher(arrayOf(findViewById<EditText>(R.id.task_name),
            findViewById<EditText>(R.id.detailed),
            findViewById<EditText>(R.id.estimate))) { id, text ->
            if (id == R.id.task_name) {
                taskName = text
            }
            // For example, typing "Field" gives "5/20", shown highlighted. An empty name shows a
            // plain "0/20".
            findViewById<TextView>(R.id.name_length).text =
                if (taskName.isNotEmpty())
                    (taskName.length.formatNameCount() + "/$maxNameLength").toHighlighted(this@TaskNewActivity)
                else "0/$maxNameLength"
            updateSubmitButton()
        }

        findViewById<LinearLayout>(R.id.layout_crop).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.layout_time).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.layout_work_type).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.geog_layout).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.layout_country).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.layout_block).setOnClickListener(this)
        findViewById<Button>(R.id.btn_submit).setOnClickListener(this)

    }

    /**
     * Counts of 10 or more are capped at maxNameLength, and smaller counts pass through unchanged.
     * Because the length filter already stops input at 20, the cap leaves the count as typed in
     * this activity.
     */
    private fun Int.formatNameCount(): String {
        return (if (this >= 10)
            min(this, maxNameLength)
        else this).toString()
    }

    private fun updateSubmitButton() {
        // All three text fields must be non-blank and a start time must be set. The crop label
        // must also differ from the "choose" placeholder string, so an empty crop label still
        // counts as chosen.
        var enabled =
            findViewById<EditText>(R.id.task_name).text.toString()
                .isNotBlank() && findViewById<EditText>(R.id.detailed).text.toString()
                .isNotBlank() && findViewById<EditText>(R.id.estimate).text.toString()
                .isNotBlank() && startTime != null && findViewById<TextView>(R.id.textTaskCropType).text.toString() != getString(
                R.string.task_new_choose
            )
        // A null countryId always disables the button. When countryId equals 156000000, an area
        // must also be picked. Any other country adds no further check.
        if (countryId != null) {
            enabled = if (countryId == 156000000) {
                enabled && area != null
            } else {
                enabled
            }
        } else {
            enabled = false
        }
        findViewById<Button>(R.id.btn_submit).isEnabled = enabled
    }

    private fun getIntentStatus() {
        // -1 is the sentinel for a missing extra. For example, a launch with no "task_start_time"
        // leaves startTime null.
        startTime = intent.getLongExtra("task_start_time", -1).let { if (it == -1L) null else it }
        val blockCount = intent.getStringExtra("task_block_num")

        // The order matters: any "task_block_num" extra selects Copy, even when a start time is
        // present. Otherwise, a missing start time selects New, and a present one selects Modify.
        when {
            blockCount != null -> {
                mode = "Copy"
                blockIds = intent.getStringExtra("TASKBLOCKIDS") ?: ""
                findViewById<TextView>(R.id.title_bar_title).text = getString(R.string.titleCopy)
                findViewById<LinearLayout>(R.id.layout_block).visibility = View.VISIBLE
                findViewById<TextView>(R.id.textBlockCount).text = blockCount
                findViewById<TextView>(R.id.textTime).text =
                    startTime?.let { formatDate(it) } ?: ""
                findViewById<TextView>(R.id.textTime).setTextColor(ContextCompat.getColor(this@TaskNewActivity, R.color.textColor))
                launchJob {
                    getIntentData()
                }
            }
            startTime == null -> {
                findViewById<LinearLayout>(R.id.layout_block).visibility = View.GONE
                findViewById<TextView>(R.id.title_bar_title).text = getString(R.string.titleNew)
                findViewById<TextView>(R.id.name_length).text = "0/$maxNameLength"
                mode = "New"
                // Only the New branch sets countryId here. The other two modes set it later in
                // getIntentData.
                countryId = getCountryCode()
                launchJob {
                    updateLabels(countryId,
                        findViewById<TextView>(R.id.country_name),
                        findViewById<LinearLayout>(R.id.geog_layout),
                        findViewById<LinearLayout>(R.id.geog_layout))
                    // The force-unwrap relies on the assignment just above.
                    CacheModel.getAreaById(
                        countryId!!,
                        AreaPickedHandler(this@TaskNewActivity)
                    )
                }
            }
            else -> {
                findViewById<LinearLayout>(R.id.layout_block).visibility = View.GONE
                mode = "Modify"
                findViewById<TextView>(R.id.title_bar_title).text = getString(R.string.titleModify)
                // This local shadows the taskName field. The field stays "" until the watcher sees
                // the name field change.
                val taskName = intent.getStringExtra("task_name") ?: ""
                findViewById<TextView>(R.id.name_length).text =
                    (taskName.length.formatNameCount() + "/$maxNameLength").toHighlighted(
                        this
                    )
                findViewById<EditText>(R.id.task_name).setText(taskName)
                // The cursor goes to the end of the prefilled name.
                findViewById<EditText>(R.id.task_name).setSelection(taskName.length)
                findViewById<TextView>(R.id.textTime).text = startTime?.let { formatDate(it) } ?: ""
                findViewById<TextView>(R.id.textTime).setTextColor(ContextCompat.getColor(this@TaskNewActivity, R.color.textColor))
                launchJob {
                    getIntentData()
                }
            }
        }
    }

    /**
     * Prefills the copy or modify form from intent extras, then resolves the crop and work-type
     * labels. It chooses the domestic or country path from "task_region". A missing region gives
     * -1, which takes the domestic branch.
     */
    private suspend fun getIntentData() {
        val address = intent.getStringExtra("task_geograp")
        val detail = intent.getStringExtra("task_geop_detail")
        val area = intent.getStringExtra("estimated_area")
        cropIds = intent.getStringExtra("task_crop_cropIds") ?: ""
        workTypeIds = intent.getStringExtra("task_work_typeIds") ?: ""
        val region = intent.getIntExtra("task_region", -1)
        taskId = intent.getLongExtra("TASKID", -1)

        // The area text is the estimate string, not an Area object. It goes straight into the
        // estimate field and is parsed again on submit.
        findViewById<EditText>(R.id.estimate).setText(area)

        findViewById<TextView>(R.id.textTaskAddress).apply {
            text = address
            setCompoundDrawables(null, null, null, null)
            gravity = android.view.Gravity.START
            val tvColorPrimary = ContextCompat.getColor(
                this@TaskNewActivity,
                R.color.textColor
            )
            setTextColor(tvColorPrimary)
        }

        findViewById<EditText>(R.id.detailed).apply {
            setText(detail)
            setTextColor(ContextCompat.getColor(this@TaskNewActivity,
                R.color.textColor))
        }

        // Both calls are suspend functions and run in order. Each one ends by refreshing the
        // submit button.
        setCropsName(cropIds)
        setWorkType(workTypeIds)

        // 地区编号不大于 1000000 时为国内行政区
        if (region <= 1000000) {
            // In the domestic branch, countryId comes from the device rather than the intent, and
            // the intent's region becomes regionId.
            countryId = getCountryCode()

            regionId = region
            findViewById<TextView>(R.id.textTaskAddress).apply {
                text = address
                setTextColor(ContextCompat.getColor(this@TaskNewActivity,
                    R.color.textColor))
            }
            updateLabels(regionId,
                findViewById<TextView>(R.id.country_name),
                findViewById<LinearLayout>(R.id.geog_layout),
                findViewById<LinearLayout>(R.id.geog_layout))
            CacheModel.getRegion(regionId!!,
                PlaceSelectedHandler(this@TaskNewActivity))
        } else {
            // In the other branch, the intent's region is itself the country id, and the address
            // text is shown as the country name.
            countryId = region
            findViewById<TextView>(R.id.country_name).apply {
                text = address
                setTextColor(ContextCompat.getColor(this@TaskNewActivity,
                    R.color.textColor))
            }
            updateLabels(countryId,
                findViewById<TextView>(R.id.country_name),
                findViewById<LinearLayout>(R.id.geog_layout),
                findViewById<LinearLayout>(R.id.geog_layout))
            CacheModel.getAreaById(countryId!!,
                AreaSelectedHandler(this@TaskNewActivity))
        }
    }

    private suspend fun setCropsName(idsString: String) {
        // The split result is wrapped in a one-element list, so ids[0] is the list of pieces. For
        // example, "3, 7,x" becomes ["3","7","x"]. The piece "x" is then skipped by toIntOrNull.
        val ids = listOf(idsString.replace(" ", "").split(","))
        val crops = CacheModel.getCropsList()
        var name = ""
        ids[0].forEach { id ->
            val cropId = id.toIntOrNull() ?: return@forEach
            // Every crop whose id matches is appended with a comma between names. Ids with no
            // match add nothing, so an input with no matches leaves the label empty.
            crops.filter { it.cropId == cropId }.forEach {
                name += if (name != "") (",${it.cropName}") else it.cropName
            }
        }
        findViewById<TextView>(R.id.textTaskCropType).apply {
            text = name
            setTextColor(ContextCompat.getColor(this@TaskNewActivity, R.color.textColor))
        }
        updateSubmitButton()
    }

    private suspend fun setWorkType(typeIdsString: String) {
        // This works the same way as setCropsName: spaces are removed, the string is split on
        // commas, and each parsable id is looked up in the cached work types.
        val types = listOf(typeIdsString.replace(" ", "").split(","))
        val workTypes = CacheModel.getWorkTypesList()
        var workType = ""
        types[0].forEach { id ->
            val workTypeId = id.toIntOrNull() ?: return@forEach
            workTypes.filter { it.workTypeId == workTypeId }.forEach {
                workType += if (workType != "") (",${it.workTypeName}") else it.workTypeName
            }
        }
        findViewById<TextView>(R.id.textTaskWorkType).apply {
            text = workType
            setTextColor(ContextCompat.getColor(this@TaskNewActivity, R.color.textColor))
        }
        updateSubmitButton()
    }


    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.layout_crop -> {
                // The crop screen receives the current ids. Its result replaces cropIds, and an
                // extra with no value becomes "".
                startActivityForResultWithParams(
                    CropsActivity::class.java,
                    cropRequestCode,
                    "cropIds", cropIds
                ) { data ->
                    cropIds = data!!.getStringExtra("crop") ?: ""
                    // The coroutine receives only the activity, so it must read the new ids
                    // through the internal accessors.
                    launchJob(OnClickCoroutine(this@TaskNewActivity))
                    updateSubmitButton()
                }
            }
            R.id.layout_work_type -> {
                startActivityForResultWithParams(
                    TaskOpeTypeActivity::class.java,
                    workTypeRequestCode,
                    "workTypeIds", workTypeIds
                ) { data ->
                    workTypeIds = data!!.getStringExtra("type") ?: ""
                    // The work-type result follows the same path as crops: the ids are replaced,
                    // the coroutine is launched, and the button is refreshed.
                    launchJob(OnClickSecondCoroutine(this@TaskNewActivity))
                    updateSubmitButton()
                }
            }
            R.id.layout_country -> {
                DatePickerDialogs.showCountryPicker(this@TaskNewActivity, countryId) { id, name ->
                    countryId = id
                    findViewById<TextView>(R.id.country_name).apply {
                        text = name
                        setTextColor(ContextCompat.getColor(this@TaskNewActivity,
                            R.color.textColor))
                    }
                    // The address row and its divider are shown only when the picked country id
                    // equals 156000000. That is also the only case where updateSubmitButton
                    // requires an area.
                    val visibility = if (countryId == 156000000) View.VISIBLE else View.GONE
                    findViewById<LinearLayout>(R.id.geog_layout).visibility = visibility
                    findViewById<View>(R.id.area_line).visibility = visibility
                    updateSubmitButton()
                }
            }
            R.id.geog_layout -> {
                DatePickerDialogs.showAddressPicker(this@TaskNewActivity, false, province, city, area) { p, c, a, id ->
                    province = p
                    city = c
                    area = a
                    // The label is rebuilt from the three picked levels.
                    findViewById<TextView>(R.id.textTaskAddress).text = DatePickerDialogs.formatAddress(p, c, a, false)
                    findViewById<TextView>(R.id.textTaskAddress).setTextColor(
                        ContextCompat.getColor(
                            this@TaskNewActivity,
                            R.color.textColor
                        )
                    )
                    // An id of 0 clears regionId.
                    regionId = if (id == 0) null else id
                    updateSubmitButton()
                }
            }
            // The picker opens at the current startTime. The wall-clock time is also passed to it.
            R.id.layout_time -> {
                DatePickerDialogs.showDateTimePicker(this@TaskNewActivity,
                    0,
                    startTime,
                    System.currentTimeMillis(),
                    null) { s ->
                    findViewById<TextView>(R.id.textTime).text = formatDate(s)
                    findViewById<TextView>(R.id.textTime).setTextColor(ContextCompat.getColor(this@TaskNewActivity, R.color.textColor))
                    startTime = s
                    updateSubmitButton()
                }
            }
            R.id.layout_block -> {
                // The block screen receives the current block ids and the status value 3. Its
                // result supplies both the visible count and the new ids.
                startActivityForResultWithParams(
                    TaskAddBlockActivity::class.java,
                    blockRequestCode,
                    "TASKBLOCKIDS", blockIds,
                    "TASKSTATUS", 3
                ) {
                    findViewById<TextView>(R.id.textBlockCount).text = it?.getStringExtra("blockCount")
                    blockIds = it?.getStringExtra("blockIds")!!
                }
            }
            R.id.btn_submit -> {
                // Submits regionId when countryId equals 156000000, and countryId otherwise. The
                // force-unwrap relies on the button being disabled while countryId is null.
                val region = when (countryId!!) {
                    156000000 -> regionId
                    else -> countryId
                }
                val name =
                    findViewById<EditText>(R.id.task_name).text.toString()
                val remark =
                    findViewById<EditText>(R.id.detailed).text.toString()
                // The estimate text is parsed as a Float. Text that is not a number leaves the form unsubmitted.
                val area =
                    findViewById<EditText>(R.id.estimate).text.toString().toFloatOrNull() ?: return
                // The three modes differ only in the id and block arguments. New sends neither,
                // Copy sends blockIds, and Modify sends taskId. The last argument is always null.
                when (mode) {
                    "New" -> {
                        addTask(AddTask(null,
                            name,
                            startTime,
                            region,
                            cropIds,
                            area,
                            remark,
                            workTypeIds,
                            null,
                            null))
                    }
                    "Copy" -> {
                        addTask(AddTask(null,
                            name,
                            startTime,
                            region,
                            cropIds,
                            area,
                            remark,
                            workTypeIds,
                            blockIds,
                            null))
                    }
                    "Modify" -> {
                        modifyTask(AddTask(taskId,
                            name,
                            startTime,
                            region,
                            cropIds,
                            area,
                            remark,
                            workTypeIds,
                            null,
                            null))
                    }
                }
            }
        }
    }

    /**
     * Saving goes through a coroutine object that holds the request and this activity. No result
     * is handled here.
     */
    private fun addTask(new: AddTask) {
        launchJob(SaveTaskCoroutine(new, this@TaskNewActivity))
    }

    /**
     * Modify mode sends its request through a separate coroutine class from the one that saves new
     * and copied tasks.
     */
    private fun modifyTask(new: AddTask) {
        launchJob(TaskNewChangeCoroutine(new, this@TaskNewActivity))
    }
    /**
     * These accessors expose the private state and suspend helpers with internal visibility. They
     * add no logic of their own.
     */
    internal fun setArea(area: Area?) { this.area = area }
    internal fun setProvince(province: Province?) { this.province = province }
    internal fun setCity(city: City?) { this.city = city }
    internal fun refreshSubmitButton() = updateSubmitButton()
    internal fun getCropIds() = cropIds
    internal fun getWorkTypeIds() = workTypeIds
    internal suspend fun setCropsNameSuspend(ids: String) = setCropsName(ids)
    internal suspend fun setWorkTypeSuspend(ids: String) = setWorkType(ids)
}
