/*
 * Shows one task's details beside a map and keeps both in step with the server. onCreate reads the
 * task id from the intent and hands it to the nested ViewModel, whose network jobs post the task
 * detail, its groups and its blocks into LiveData that this activity observes. Each detail update
 * rewrites the text fields and button visibility, then asks for the flight tracks, which are drawn
 * by a coroutine. Block and group results are cached as id lists that the click handlers pass to
 * editor screens and the related-work popup. Clicks do nothing but show an error toast until a
 * detail has arrived, and onRestart and the popup callback rerun the requests.
 */
package com.ixdenix.ags.view.activity.task

import android.graphics.Rect
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModelProvider
import app.base.MapBaseActivity
import app.device.PathCodec
import app.device.formatArea
import app.device.formatDate
import app.repo.net.AgsNet
import com.ixdenix.ags.R
import app.resources2.UserSession
import com.ixdenix.ags.model.AddTask
import com.ixdenix.ags.model.Block
import com.ixdenix.ags.model.BlockList
import com.ixdenix.ags.model.Group
import com.ixdenix.ags.model.TaskDetail
import com.ixdenix.ags.model.WorkFlyHistory
import com.ixdenix.ags.view.dialog.RelatedWorkPopup
import com.ixdenix.ags.view.dialog.TextDialog
import com.lxj.xpopup.XPopup
import settings.AppSettings
import ui.FormatUtils
import ui.isLandscape
import ui.showToast
import ui.showToastRes
import viewmodel.BaseViewModel

//任务详情
class TaskDetailActivity : MapBaseActivity(R.layout.activity_task_detail), View.OnClickListener {
    //视图展示模式  FULL:全屏模式  NORMAL:正常模式
    enum class DisplayMode {
        FULL,
        NORMAL
    }
    //任务id
    private var taskId = 0L

    //作业ids
    private var work_ids: String? = ""

    /**
     * Starts in NORMAL; only the full-screen button flips it, and applyDisplayMode reads it to
     * choose the layout and the button icon.
     */
    private var mode: DisplayMode = DisplayMode.NORMAL
    /**
     * Must be assigned before the first showAreas call, which reads the area unit index from it;
     * touching it earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var appConfig:AppSettings
    //记录更新地块需要的id
    private var blockIds = ""

    //记录更新分组需要的id
    private var groupIds = mutableListOf<Long>()

    /**
     * onClick reads this ViewModel's last detail value as its source for the task fields, so the
     * handlers depend on a detail having been posted.
     */
    internal lateinit var viewModel:TaskDetailViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        // A missing extra yields -1, and that id is still passed on to the ViewModel and every
        // request it makes.
        taskId = intent.getLongExtra("TASKID", -1)
        super.onCreate(savedInstanceState)
        appConfig = AppSettings(this)
        // Visibility is set here from the current session and set again each time a detail
        // arrives.
        updatePermission()
        // With both values null, only the unit labels are written; the area value fields keep
        // their layout text until a detail arrives.
        showAreas(null, null)
        findViewById<LinearLayout>(R.id.lin_task_add_team).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.lin_task_update_block).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.lin_task_add_account).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.linear_task_record).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.linear_task_sortie).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.linear_task_add_work).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_task_update_base_info).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_task_update_group).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_task_complete).setOnClickListener(this)
        findViewById<ImageView>(R.id.img_task_detail_full).setOnClickListener(this)
        findViewById<ImageView>(R.id.img_task_detail_update).setOnClickListener(this)

        viewModel = ViewModelProvider(this)[TaskDetailViewModel::class.java]
        viewModel.detailLiveData.observe(this){
            setTaskDetailInfo(it)
        }
        viewModel.blockListLiveData.observe(this){
            updateTaskBlockList(it)
        }
        viewModel.historyLiveData.observe(this){
            drawWorkHistory(it)
        }
        viewModel.groupsLiveData.observe(this){
            updateGroups(it)
        }
        viewModel.message.observe(this){
            message(it)
        }
        // taskId is set before release() so the ViewModel already holds this task's id when that
        // call runs.
        viewModel.taskId = taskId
        viewModel.release()
    }

    /**
     * 是否有订单查看权限
     */
    private fun canOrder():Boolean{
        // Returns false when there is no user info in the session.
        return UserSession.INSTANCE.userInfo?.hasOrderPermission() ?:false
    }
    private fun message(msg:String?){
        msg?.let { showToast(this, it) }
    }
    /**
     * 设置任务基础信息
     */
    private fun setTaskDetailInfo(task: TaskDetail?) {
        // A null detail skips all view updates, but the track request below still runs.
        task?.let {
            // Base visibility is reapplied first because updateCreatorButton only hides or shows
            // buttons on top of that state.
            updatePermission()
            updateCreatorButton(it)
            showAreas(it.estimateArea, it.sprayArea)
            findViewById<TextView>(R.id.tv_item_area).text="${it.taskPercent}%"
            // Shows worked blocks over total blocks, for example 3 of 10 as "3/10".
            findViewById<TextView>(R.id.tv_item_block_num).text="${it.workBlockCount}/${it.blockCount}"
            findViewById<TextView>(R.id.tv_item_spray_time).text=FormatUtils.formatNumber(it.drugQuantity,2)
            findViewById<TextView>(R.id.tv_detail_task_number).text = it.taskNum
            findViewById<TextView>(R.id.tv_detail_task_name).text = it.taskName
            
            // A start time of 0 is shown as an empty field rather than being formatted as a date.
            var start = if (it.startTime == 0L){
                ""
            }else{
                formatDate(it.startTime)
            }
            findViewById<TextView>(R.id.tv_detail_task_time).text = start
            findViewById<TextView>(R.id.tv_detail_task_loacl).text = it.regionName
            findViewById<TextView>(R.id.tv_detail_task_position).text = it.address
            // A null crop list shows "--"; a list with entries is joined with spaces.
            findViewById<TextView>(R.id.tv_detail_task_affected).text =
                it.cropNames?.joinToString(" ") ?: "--"
            findViewById<TextView>(R.id.tv_detail_task_type).text =
                it.workTypeNames?.joinToString(" ") ?: "--"
            findViewById<TextView>(R.id.tv_detail_task_create).text = it.userName
            findViewById<TextView>(R.id.tv_detail_task_team).text = it.groupCount.toString()
            findViewById<TextView>(R.id.add_block).text = it.blockCount.toString()
            findViewById<TextView>(R.id.tv_detail_task_people).text = it.monitorUserCount.toString()
            work_ids = it.workIds
            // The content count is written only when workIds is non-null; otherwise that field
            // keeps its previous text.
            if (it.workIds != null) {
                findViewById<TextView>(R.id.tv_detail_task_content).text = countWorkIds().toString()
            }
            findViewById<TextView>(R.id.tv_detail_task_accounts).text =
                if (it.workIds != null) countWorkIds().toString() else "0"
            findViewById<TextView>(R.id.tv_detail_task_state).text = getString(if (it.isComplete) R.string.task_status_complete else R.string.task_status_no_complete)//任务状态
            findViewById<TextView>(R.id.tv_detail_task_flight).text = it.sortieCount.toString()
        }
        // Tracks are requested after every detail emission, so each reload also redraws the flight
        // history.
        viewModel.tasksTrack()
    }
    
    
    /**
     * 更新任务地块数据回调
     */
    private fun updateTaskBlockList(block:BlockList) {
        blockIds = ""
        block.blocks?.let {
            // A null or empty block list leaves blockIds empty, so no earlier ids are handed to
            // the block editors.
            if (it.isNotEmpty()) {
                blockIds = ""
                // For blocks with ids 4 and 9 this gives "4,9", which onClick passes as
                // TASKBLOCKIDS.
                blockIds = it.map { b -> b.blockId }.joinToString(",")
            }
        }
        // Runs even when blocks is null, which leaves the map with no block outlines.
        drawTaskBlocks(block.blocks)
    }

    private fun updateGroups(groups:List<Group>){
        // The list is replaced wholesale on each result; when it ends up empty, the related-work
        // popup receives null instead of ids.
        groupIds.clear()
        groups.forEach{
            groupIds.add(it.groupId)
        }
    }
    private fun drawTaskBlocks(block:List<Block>?){
        // Existing overlays are cleared so that a reloaded block list does not draw on top of the
        // previous outlines.
        canvas.clearOverlays()
        block?.let { b->
            for (bl in b){
                bl.boundary?.let {

                    // Blocks with a null boundary are skipped; each decoded outline is drawn under
                    // its block id as the key.
                    val polygon = PathCodec.toPaths2D(it)
                    canvas.drawMultiLine(bl.blockId.toString(),polygon)
                }
            }
        }
        // The view is fitted after all outlines are added, so it frames every drawn block.
        canvas.fitAll()
    }
    /**
     * 绘制作业轨迹
     */
    private fun drawWorkHistory(history: List<WorkFlyHistory>) {
        // Drawing runs in a coroutine through launchJob; tasksTrack posts only a non-empty list,
        // so the list is never empty here.
        launchJob(ShowTracksCoroutine(history,this@TaskDetailActivity))
    }

    private fun refreshData() {
        // This refresh only refits the map to what is drawn; it sends no request.
        canvas.fitAll()
    }

    /**
     * Captured on the first toggle and reused afterwards; at that point the views still have their
     * NORMAL layout positions.
     */
    private var listBounds: Rect? = null
    private var mapBounds: Rect? = null

    private fun applyDisplayMode() {
        // Captured only once, so later orientation or size changes do not update the stored
        // rectangles.
        if (mapBounds == null) {
            mapBounds = findViewById<View>(R.id.view_layout_map_show).run { Rect(left, top, right, bottom) }
        }
        if (listBounds == null) {
            listBounds = findViewById<LinearLayout>(R.id.linear_task_information).run { Rect(left, top, right, bottom) }
        }
        when (mode) {
            DisplayMode.FULL -> {//全屏
                findViewById<LinearLayout>(R.id.lin_task_power).visibility = View.GONE
                findViewById<View>(R.id.view_task_detial_divide).visibility = View.GONE
                listBounds?.run {
                    // In FULL mode the map takes the width and height of the information list.
                    findViewById<View>(R.id.view_layout_map_show).layoutParams =
                        LinearLayout.LayoutParams(width(), height())
                }
            }
            DisplayMode.NORMAL -> {
                findViewById<LinearLayout>(R.id.lin_task_power).visibility = View.VISIBLE
                findViewById<View>(R.id.view_task_detial_divide).visibility = View.VISIBLE
                mapBounds?.run {
                    findViewById<View>(R.id.view_layout_map_show).layoutParams =
                        if (isLandscape(this@TaskDetailActivity)) {
                            LinearLayout.LayoutParams(width(), LinearLayout.LayoutParams.MATCH_PARENT)
                        } else {
                            LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height())
                        }
                }
            }
        }
        // The icon shows the mode that the next tap will switch to.
        findViewById<ImageView>(R.id.img_task_detail_full).setImageResource(
            when (mode){
                DisplayMode.FULL->R.drawable.ic_vector_show_power
                DisplayMode.NORMAL->R.drawable.ic_vector_full_display
            }
        )
    }
    private fun addTask(newTask: AddTask){
        // The request is run by ChangeTaskCoroutine through launchJob.
        launchJob(ChangeTaskCoroutine(newTask,this@TaskDetailActivity))
    }
    /**
     * 设置任务履约情况(面积)
     *
     * @param needProtect   需作业的植保面积
     * @param finishProtect 已作业的植保面积
     */
    private fun showAreas(needProtect: Float?, finishProtect: Float?) {
        // The stored index selects the unit name from map_unit_name and is also passed to
        // formatArea, so it must be a valid index into that array.
        val unitIndex = appConfig.areaUnitIndex
        var unit = resources.getStringArray(R.array.map_unit_name)[unitIndex]
        findViewById<TextView>(R.id.tv_area_to).text = getString(R.string.unit_bracket, unit)
        findViewById<TextView>(R.id.tv_area_done).text = getString(R.string.total_work_area_unit, unit)
        // A null area leaves the matching value field unchanged.
        needProtect?.let {
            findViewById<TextView>(R.id.tv_item_data_area_to).text =
                formatArea(unitIndex, it, 1)
        }
        finishProtect?.let {
            findViewById<TextView>(R.id.tv_item_data_area_done).text =
                formatArea(unitIndex, it, 1)
        }
    }

    private fun updatePermission() {
        // Order permission shows the team, account, group and complete controls but hides the
        // base-info button and its divider; updateCreatorButton shows them again for the task's
        // creator.
        if (canOrder()){
            findViewById<LinearLayout>(R.id.lin_task_add_team).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.lin_task_add_account).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_task_update_group).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_task_update_base_info).visibility = View.GONE
            findViewById<TextView>(R.id.tv_task_complete).visibility = View.VISIBLE
            findViewById<View>(R.id.view_tk_16_divide).visibility = View.GONE
            findViewById<View>(R.id.view_tk_18_divide).visibility = View.VISIBLE
        }else{
            // Without permission the team and account entries and the whole lin_task_power panel
            // are hidden.
            findViewById<LinearLayout>(R.id.lin_task_add_team).visibility = View.GONE

            findViewById<LinearLayout>(R.id.lin_task_add_account).visibility = View.GONE
            findViewById<LinearLayout>(R.id.lin_task_power).visibility = View.GONE
        }
    }

    /**
     * 更新任务信息页涉及到创建人按钮
     */
    private fun updateCreatorButton(task: TaskDetail) {
        // Runs only for users with order permission; for others the hidden state from
        // updatePermission stands.
        if (canOrder()) {
            if (task.isComplete) {
                //已完成的任务隐藏完成按钮
                findViewById<TextView>(R.id.tv_task_complete).visibility = View.GONE
                findViewById<View>(R.id.view_tk_18_divide).visibility = View.GONE
            }
            // Creator status is decided by comparing the task's user name with the session user's
            // name.
            if (task.userName == UserSession.INSTANCE.userInfo?.userName) {
                //创建任务人才显示更新任务信息按钮
                findViewById<TextView>(R.id.tv_task_update_base_info).visibility = View.VISIBLE
                findViewById<View>(R.id.view_tk_16_divide).visibility = View.VISIBLE
            }
        }
    }

    /**
     * @return 返回作业数量
     */
    private fun countWorkIds(): Int {
        // Spaces are removed before splitting, so "12, 15 ,20" becomes "12,15,20" and counts as 3.
        return work_ids?.replace(" ", "")?.split(",")?.size ?:0

    }

    override fun onRestart() {
        super.onRestart()
        // Returning to this screen reruns the detail, group and block requests, so changes made in
        // the opened screens show up.
        viewModel.onRelease()
    }

    override fun onClick(v: View?) {
        // Every button needs the cached detail; before one arrives, any click only shows the
        // unknown-error toast.
        val task = viewModel.detailLiveData.value
        task?:run {
            showToastRes(this,R.string.unknown_error)
            return
        }
        // TASKSTATUS is 1 for a completed task and 2 otherwise.
        var status = if (task.isComplete) 1 else 2
        when (v?.id) {
            R.id.lin_task_add_team -> {
                startActivityWithParams(TaskAssignTeamActivity::class.java,"TASKID",taskId,"TASKSTATUS",status)
            }
            R.id.lin_task_update_block -> {//更新地块
                // blockIds is empty when the last block result had no blocks.
                startActivityWithParams(TaskAddBlockActivity::class.java,"TASKSTATUS",status,"TASKBLOCKIDS",blockIds,"TASKID",taskId)
            }
            R.id.lin_task_add_account -> {
                startActivityWithParams(TaskAddAcountActivity::class.java,"TASKID",taskId,"TASKSTATUS",status)
            }
            R.id.linear_task_record -> {
                startActivityWithParams(TaskRecordListActivity::class.java,"TASKID",taskId)
            }
            R.id.linear_task_sortie -> {
                startActivityWithParams(TaskSortiesListActivity::class.java,"TASKID",taskId)
            }
            R.id.tv_task_update_base_info -> {//更新基础信息
                // Completed tasks cannot have their base information edited.
                if (task.isComplete) {
                    showToast(this,getString(R.string.task_off))
                    return
                }
                startActivityWithParams(TaskNewActivity::class.java,
                    "TASKID",taskId,
                    "task_start_time",task.startTime,
                    "task_name", task.taskName,
                    "task_geograp", task.regionName,
                    "task_geop_detail", task.address,
                    "estimated_area", FormatUtils.formatNumber(task.estimateArea,1),
                    "task_crop_cropIds", task.cropIds,
                    "task_work_typeIds", task.workTypeIds,
                    "task_region", task.region
                )
            }
            R.id.tv_task_update_group -> {//带地块信息编辑任务
                startActivityWithParams(TaskNewActivity::class.java,
                    "TASKID",taskId,
                    "task_start_time",task.startTime,
                    "task_block_num", findViewById<TextView>(R.id.add_block).text,
                    "task_geograp", task.regionName,
                    "task_geop_detail", task.address,
                    "estimated_area", FormatUtils.formatNumber(task.estimateArea,1),
                    "task_crop_cropIds", task.cropIds,
                    "task_work_typeIds", task.workTypeIds,
                    "task_region", task.region,
                    "TASKBLOCKIDS", blockIds
                )
            }
            R.id.linear_task_add_work -> {//关联作业
                if (task.isComplete) {
                    showToast(this,getString(R.string.task_off))
                    return
                }
                // The callback reruns all three requests after related work changes.
                val popup = RelatedWorkPopup(this@TaskDetailActivity, taskId, if (groupIds.isEmpty()) null else groupIds) {
                    //回调刷新
                    viewModel.onRelease()
                }
                XPopup.Builder(this@TaskDetailActivity)
                    .asCustom(popup)
                    .show()
            }
            R.id.img_task_detail_full -> {//全屏\恢复正常
                // Each tap switches between the two modes.
                mode = if (mode == DisplayMode.FULL) DisplayMode.NORMAL else DisplayMode.FULL
                applyDisplayMode()
            }
            R.id.img_task_detail_update -> {
                refreshData()
            }
            R.id.tv_task_complete -> {
                if (task.isComplete) {
                    showToast(this,getString(R.string.task_off))
                    return
                }
                var message = getString(R.string.text_dialog_finish_task)
                val noticeMessage = getString(R.string.task_complete_notice)
                val textDialog = TextDialog(this, message, noticeMessage)
                // The completion request is sent from the dialog's OK callback.
                textDialog.setOnOk {
                    //任务完成 更新任务状态
                    addTask(AddTask(taskId = taskId, taskName = null, startTime = null, region = null, cropIds = null,
                        estimateArea = null, address = null, workTypeIds = null, blockIds = null, isComplete = true))
                }.show()
            }
        }
    }

    //任务详情数据
    class TaskDetailViewModel : BaseViewModel() {
        /**
         * Must be set before any request, since every job reads it.
         */
        var taskId = 0L
        val detailLiveData = MutableLiveData<TaskDetail>()
        val blockListLiveData = MutableLiveData<BlockList>()
        val historyLiveData = MutableLiveData<List<WorkFlyHistory>>()
        val groupsLiveData = MutableLiveData<List<Group>>()

        /**
         * The three jobs run independently, so their results can arrive in any order; each one
         * posts either its data or the error text to message.
         */
        override fun onRelease() {
            addJob {
                val (detail, error) = AgsNet.getTaskDetail(taskId)
                if (error != null) {
                    message.postValue(error)
                } else {
                    detailLiveData.postValue(detail)
                }
            }
            requestTeams()
            requestBlocks()
        }

        //请求任务的作业轨迹(第1页,每页1000条)
        fun tasksTrack() {
            addJob {
                // Only the first page of up to 1000 tracks is fetched; a null or empty page posts
                // nothing, so the previous drawing stays.
                val page = AgsNet.getTaskTracks(taskId, 1, 1000).first
                if (page != null && page.list.isNotEmpty()) {
                    historyLiveData.postValue(page.list)
                }
            }
        }

        private fun requestBlocks() {
            addJob {
                val (blocks, error) = AgsNet.getTaskBlocks(taskId)
                if (error != null) {
                    message.postValue(error)
                } else {
                    blockListLiveData.postValue(blocks)
                }
            }
        }

        private fun requestTeams() {
            addJob {
                val (groups, error) = AgsNet.getTaskGroups(taskId)
                if (error != null) {
                    message.postValue(error)
                } else if (groups != null) {
                    groupsLiveData.postValue(groups.groups)
                }
            }
        }
    }
}
