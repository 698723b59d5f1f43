/*
 * Shows one work record's details and its flight tracks on a map screen. onCreate reads workId
 * from the intent, hands it to the view model, attaches the observers and then calls release.
 * onRelease fetches the detail and then the flight history in one job and posts both to LiveData.
 * The detail observer fills the text views, stores taskId and draws the block boundary. The
 * history observer draws tracks in batches. Click handling waits for a loaded detail, and the
 * full-screen toggle resizes the map from bounds captured on first use.
 */
package com.ixdenix.ags.view.activity.work

import android.graphics.Rect
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModelProvider
import app.base.MapBaseActivity
import app.device.calcPercent
import app.device.formatArea
import app.device.formatDate
import app.device.PathCodec
import app.geo.CoordTransform.LatLng2
import app.repo.net.AgsNet
import com.ixdenix.ags.R.array as ArrayRes
import com.ixdenix.ags.R.drawable as DrawableIds
import com.ixdenix.ags.R.id as IdRes
import com.ixdenix.ags.R.layout as LayoutRes
import com.ixdenix.ags.R.string as StringRes
import com.ixdenix.ags.model.BlockWorksDetail
import com.ixdenix.ags.model.WorkFlyHistory
import com.ixdenix.ags.view.activity.blocks.BlockInfoActivity
import com.ixdenix.ags.view.dialog.RelatedTaskPopup
import com.lxj.xpopup.XPopup
import settings.AppSettings
import ui.formatDecimal
import ui.isLandscape
import ui.showToast
import viewmodel.BaseViewModel

/**
 * 作业详情
 */
class WorkDetailActivity : MapBaseActivity(LayoutRes.activity_work_detail), View.OnClickListener {

    /**
     * FULL hides the detail panel and gives the map the content layout's size, while NORMAL brings
     * the panel back.
     */
    enum class DisplayMode {
        FULL,
        NORMAL,
    }

    private lateinit var viewModel: WorkDetailViewModel

    /**
     * Captured only while null, on the first toggle, and never reassigned afterwards.
     */
    private var normalRect: Rect? = null
    private var fullRect: Rect? = null

    /**
     * Read only for the area unit index.
     */
    private lateinit var typeSelector: AppSettings
    private lateinit var relatedTaskPopup: RelatedTaskPopup

    /**
     * workId stays -1 when the intent has no "workId" extra. taskId is copied from the loaded
     * detail, and 0 there means no related task.
     */
    private var workId = -1L
    private var taskId = -1L

    private var displayMode = DisplayMode.NORMAL

    /**
     * workId has to be set before onRelease runs, because both requests read it.
     */
    class WorkDetailViewModel : BaseViewModel() {
        var workId: Long = 0              //作业id

        val detailLiveData = MutableLiveData<BlockWorksDetail>()
        val flyHistoryLiveData = MutableLiveData<List<WorkFlyHistory>>()

        /**
         * The detail is posted even when it is null, and the observer ignores null. History is
         * asked for as page 1 with up to 1000 entries. It is posted only when the list is
         * non-empty, so with no history the track observer never fires for that load.
         */
        override fun onRelease() {
            addJob {
                val (detailRes, message) = AgsNet.getBlockWorksDetail(workId)
                if (message != null) this.message.postValue(message)
                detailLiveData.postValue(detailRes)

                val (resPage, _) = AgsNet.getWorkHistory(workId, 1, 1000)
                if (resPage != null && resPage.list.isNotEmpty())
                    flyHistoryLiveData.postValue(resPage.list)
            }
        }
    }

    /**
     * Fits the canvas view to everything drawn so far, including the boundary and all tracks.
     */
    private fun refreshTracks() {
        getCanvas().fitAll()
    }

    /**
     * Null values leave the value fields untouched, which is why the onCreate call only sets the
     * unit labels. The unit index also picks the decimals: index 2 gives 2 digits, and index 0
     * gives 1.
     */
    private fun updateAreaText(area: Float?, sprayArea: Float?) {
        val type = typeSelector.areaUnitIndex
        val names = resources.getStringArray(ArrayRes.area_units)
        val unit = names[type]

        findViewById<TextView>(IdRes.area_label).text = getString(StringRes.area_with_unit, unit)
        findViewById<TextView>(IdRes.spray_area_label).text = getString(StringRes.spray_area_with_unit, unit)

        val digits = when (type) {
            1, 2, 3 -> 2
            else -> 1
        }
        if (area != null) findViewById<TextView>(IdRes.area_value).text = formatArea(type, area, digits)
        if (sprayArea != null) findViewById<TextView>(IdRes.spray_area_value).text = formatArea(type, sprayArea, digits)
    }

    /**
     * Nothing is drawn when the boundary is null. The boundary is drawn under the block id as its
     * key, and the first decoded path is passed to updatePoints.
     */
    private fun showBoundary(data: BlockWorksDetail) {
        val boundary = data.boundary
        if (boundary != null) {
            val pts = PathCodec.toPaths2D(boundary)
            val id = data.blockId.toString()

            getCanvas().drawMultiLine(id, pts)
            updatePoints(pts[0.toInt()], true)
            refreshTracks()
        }
    }

    // Loads the flight tracks in batches of at most 80 ids
    private suspend fun showTracks(data: List<WorkFlyHistory>) {
        // size counts the entries still to load, start is the offset of the next batch, and index
        // numbers the tracks across all batches.
        var size = data.size
        var start = 0
        var index = 0

        if (size <= 0) {
            refreshTracks()
            return
        }

        // Example with 200 entries: the batches hold 80, 80 and 40 ids at offsets 0, 80 and 160.
        // After the third batch size is 0 and the loop breaks.
        var count = if (size <= 80) size else 80
        while (true) {
            val subList = data.subList(start, start + count).map { it.id }
            val list = AgsNet.getTrackBriefs(subList).first
            // A batch whose request returns no list is skipped, and the loop still moves on to the
            // next batch.
            if (list != null) {
                list.forEach {
                    val lp2List = arrayListOf<LatLng2>()
                    it.droneInfos?.forEach { trackPoint ->
                        lp2List.add(LatLng2(trackPoint.lat, trackPoint.lng))
                    }

                    // Keys t0, t1 and so on keep growing across batches, so a later batch does not
                    // reuse an earlier track's key.
                    getCanvas().drawTrack("t$index", lp2List)
                    index++
                }

                refreshTracks()
            }

            size -= count
            start += count

            // The loop only exits through this break, once every entry has been requested.
            count = when {
                size > 0 -> if (size <= 80) size else 80
                else -> break
            }
        }

        refreshTracks()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        workId = intent.getLongExtra("workId", -1)

        findViewById<TextView>(IdRes.title_text).setText(StringRes.work_detail)

        findViewById<LinearLayout>(IdRes.block_info_layout).setOnClickListener(this)
        findViewById<LinearLayout>(IdRes.fly_history_layout).setOnClickListener(this)
        findViewById<LinearLayout>(IdRes.related_task_layout).setOnClickListener(this)

        findViewById<ImageView>(IdRes.full_screen_button).setOnClickListener(this)
    
        findViewById<ImageView>(IdRes.refresh_button).setOnClickListener(this)

        typeSelector = AppSettings(this)

        //更改面积单位
        updateAreaText(null, null)

        // workId is assigned before release, and both observers are attached before it too.
        viewModel = ViewModelProvider(this).get(WorkDetailViewModel::class.java)
        viewModel.workId = workId

        //作业详情明细返回
        viewModel.detailLiveData.observe(this) { data ->
            if (data != null) {
                // The smaller of area and sprayArea is shown as the spray area. For example, area
                // 10 with sprayArea 12 shows 10 for both.
                val area = if (data.area <= data.sprayArea) data.area else data.sprayArea
                updateAreaText(data.area, area)

                val progressText = calcPercent(data.sprayArea, data.area, data.workPercent)
                findViewById<TextView>(IdRes.progress_value).text = "$progressText%"

                //作业状态
                findViewById<TextView>(IdRes.status_value).text = getString(if (data.isComplete) StringRes.completed else StringRes.not_completed)

                //作业量
                findViewById<TextView>(IdRes.drug_quantity_value).text = data.drugQuantity.formatDecimal(1)

                //作业开始时间&作业结束时间
                findViewById<TextView>(IdRes.start_time_value).text = formatDate(data.createTime)
                findViewById<TextView>(IdRes.end_time_value).text = formatDate(data.updateTime)

                //作业人员
                findViewById<TextView>(IdRes.operators_value).text = data.operUserNames?.fold("") { acc, item ->
                    acc + if (acc == "") item else ",$item"
                } ?: ""
                //所属部门
                findViewById<TextView>(IdRes.group_value).text = data.groupName ?: getString(StringRes.none)

                //关联任务
                if (data.taskName == null) {
                    // Here the related task field keeps whatever text it already had.
                    findViewById<TextView>(IdRes.task_title).text = getString(StringRes.none)
                } else {
                    findViewById<TextView>(IdRes.task_title).text = data.taskName
                    findViewById<TextView>(IdRes.related_task_value).text = data.taskName
                }

                //农户
                val habitants = data.farmerName
                findViewById<TextView>(IdRes.farmer_name_value).text = habitants ?: getString(StringRes.none)
                findViewById<TextView>(IdRes.farmer_phone_value).text = data.farmerPhone ?: getString(StringRes.none)

                //关联地块
                findViewById<TextView>(IdRes.block_name_value).text = data.blockName

                //飞行架次
                findViewById<TextView>(IdRes.flight_count_value).text = "${data.flightCount}"

                // onClick reads this value to choose between the task picker and the task screen.
                taskId = data.taskId
                //地块边界
                showBoundary(data)
            }
        }

        // Each posted list starts a new job, so a reload draws its tracks again.
        viewModel.flyHistoryLiveData.observe(this) {
            launchJob { showTracks(it) }
        }

        viewModel.release()
    }

    override fun onClick(v: View?) {
        // Every button shows a toast and does nothing else until the detail has loaded. That
        // includes full screen and refresh.
        viewModel.detailLiveData.value.also { detail ->
            if (detail == null) {
                showToast(StringRes.no_data)
                return
            }

            when (v?.id) {
                //跳转至地块详情
                IdRes.block_info_layout -> startActivityWithParams(BlockInfoActivity::class.java, "blockId", detail.blockId)
                //跳转至作业历史
                IdRes.fly_history_layout -> startActivityWithParams(WorkFlyHistoryActivity::class.java, "workId", workId)
                //跳转至关联任务
                IdRes.related_task_layout -> {
                    // With taskId 0 a popup is shown for choosing a task. Its callback runs
                    // onRelease, which reloads the detail and the history. Any other taskId opens
                    // the related task screen with the task, work and group ids.
                    when (taskId) {
                        0L -> {
                            relatedTaskPopup = RelatedTaskPopup(this, workId.toString(), listOf(detail.groupId)) { viewModel.onRelease() }
                            XPopup.Builder(this).asCustom(relatedTaskPopup).show()
                        }

                        else -> startActivityWithParams(WorkRelatedTaskActivity::class.java, "taskId", taskId, "workId", workId, "teamId", detail.groupId)
                    }
                }

                IdRes.full_screen_button -> {
                    displayMode = when (displayMode) {
                        DisplayMode.FULL -> DisplayMode.NORMAL
                        DisplayMode.NORMAL -> DisplayMode.FULL
                    }
                    updateLayoutMode()
                }

                IdRes.refresh_button -> {
                    refreshTracks()
                }
            }
        }
    }
    

    /**
     * The first call runs right after the mode has flipped from NORMAL to FULL. At that point the
     * map still has its normal bounds, and those are stored in normalRect. The content layout's
     * bounds become the full-screen size.
     */
    private fun updateLayoutMode() {
        if (normalRect == null) {
            findViewById<View>(IdRes.map_container).also {
                normalRect = Rect(it.left, it.top, it.right, it.bottom)
            }
        }

        if (fullRect == null) {
            findViewById<LinearLayout>(IdRes.content_layout).also {
                fullRect = Rect(it.left, it.top, it.right, it.bottom)
            }
        }

        when (displayMode) {
            DisplayMode.FULL -> {
                findViewById<View>(IdRes.detail_panel).visibility = View.GONE

                val rc = fullRect
                if (rc != null) {
                    findViewById<View>(IdRes.map_container).layoutParams = LinearLayout.LayoutParams(rc.width(), rc.height())
                }
            }

            DisplayMode.NORMAL -> {
                findViewById<View>(IdRes.detail_panel).visibility = View.VISIBLE

                val rc = normalRect
                if (rc != null) {
                    findViewById<View>(IdRes.map_container).also {
                        it.layoutParams = when {
                            // In landscape the map keeps its captured width and fills the height.
                            // In portrait it fills the width and keeps its captured height.
                            isLandscape(this) -> LinearLayout.LayoutParams(rc.width(), LinearLayout.LayoutParams.MATCH_PARENT)
                            else -> LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, rc.height())
                        }
                    }
                }
            }
        }

        // The icon follows the mode that has just been applied.
        val iconId = when (displayMode) {
            DisplayMode.FULL -> DrawableIds.ic_full_mode
            DisplayMode.NORMAL -> DrawableIds.ic_normal_mode
        }

        findViewById<ImageView>(IdRes.full_screen_button).setImageResource(iconId)
    }
}
