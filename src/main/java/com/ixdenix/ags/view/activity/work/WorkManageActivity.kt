/*
 * Shows a paged list of work records and lets the user filter them, search them, and select
 * several at once to group them or plan a sortie. Pages come from the nested ViewModel, which
 * calls AgsNet with its current keyword, date range and team id list. The filter popup and the
 * search box both write into those ViewModel fields and then call refreshData. A long press enters
 * edit mode, and back leaves it. Selection is kept on each Works element's isCheck flag; item
 * clicks and checkbox listeners write it, and the team and sortie buttons read it.
 */
package com.ixdenix.ags.view.activity.work

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import app.base.BaseListActivity
import app.device.calcPercent
import app.device.formatDate
import app.device.formatEstimate
import app.repo.net.AgsNet
import app.viewmodel.SimpleRefreshViewModel
import com.ixdenix.ags.model.Page
import com.ixdenix.ags.model.Works
import com.ixdenix.ags.view.activity.SortieMapActivity
import com.ixdenix.ags.view.dialog.RelatedTaskPopup
import com.ixdenix.ags.view.dialog.WorkTeamSelectPopup
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.BasePopupView
import com.ixdenix.ags.R
import ui.showToast
import app.widget.BaseRecyclerAdapter

/** 作业管理 Activity */
class WorkManageActivity : BaseListActivity<Works, WorkManageActivity.WorkViewHolder>(R.layout.ags_activity_manage_work), View.OnClickListener {

    // 过滤
    private lateinit var teamPopup: WorkTeamSelectPopup
    /**
     * Request code passed with the team-filter launch in selectFilterTeams.
     */
    private val requestCode = 100

    /**
     * Assigned only in createViewModel; the click, search and filter handlers all read it.
     */
    private lateinit var vm: ViewModel

    private var isEditMode = false // 是否为编辑模式
    /**
     * A set, so a work id appears once even if several checked rows share it.
     */
    private val checkedWorkIds: MutableSet<String> = mutableSetOf() // 选中的作业ID
    /**
     * Rebuilt on every joinGroupIds call and read by the team button right after that call.
     */
    private var checkedGroupIds: MutableList<Long> = mutableListOf() // 选中的组ID

    /** 设置编辑模式 */
    private fun setEditMode(editMode: Boolean) {
        // Skips the bar toggle and adapter refresh when the mode is unchanged.
        if (isEditMode == editMode) return // 如果状态没有变化，直接返回
        isEditMode = editMode // 更新编辑模式状态
        // The bottom bar is visible only while editing.
        findViewById<LinearLayout>(R.id.ll_btm).visibility = if (isEditMode) View.VISIBLE else View.GONE
        // Rebinding is required because bindItem reads isEditMode to show or hide each row's
        // checkbox.
        refreshAdapter()
    }

    //region 【选择相关】

    /** 获取选中的组ID并转换为字符串 */
    private fun joinGroupIds(): String {
        // Cleared first so ids from an earlier selection do not linger. For example, checked rows
        // with groupIds 5, 5, 0 and 7 give "5,7", because zero is skipped and repeats are dropped.
        checkedGroupIds.clear()
        filterItems { it.isCheck }.forEach { it ->
            if (it.work.groupId != 0L && !checkedGroupIds.contains(it.work.groupId)) {
                checkedGroupIds.add(it.work.groupId)
            }
        }
        return checkedGroupIds.joinToString(",")
    }

    /** 获取选中作业的ID */
    private fun collectWorkIds(): Array<String> {
        checkedWorkIds.clear()
        filterItems { it.isCheck }.forEach { it ->
            if (it.work.workId != 0L && !checkedWorkIds.contains(it.work.workId.toString())) {
                checkedWorkIds.add(it.work.workId.toString())
            }
        }
        // mutableSetOf keeps insertion order, so ids follow the list order of the checked rows.
        return checkedWorkIds.toTypedArray()
    }

    //endregion

    //region 【重写】

    override fun createViewModel(): SimpleRefreshViewModel<Works> {
        // Stores the typed ViewModel in vm so the handlers can set its filter fields directly.
        vm = ViewModelProvider(this).get(ViewModel::class.java)
        return vm
    }

    /** 实现父类方法：当总数变化时 */
    override fun onPageLoaded(total: Int) {
        super.onPageLoaded(total)
        // The title shows the total count that the base class reports for the loaded pages.
        findViewById<TextView>(R.id.title).text = getString(R.string.work_title, total)
    }

    /** 列表条目单击事件 */
    override fun onItemClick(position: Int, element: Works) {
        // 如果是编辑模式，则单击只用来切换选择框的勾选状态
        // 否则进入作业详情
        if (isEditMode) {
            // In edit mode a tap only toggles the flag, and the refresh redraws the checkbox.
            element.isCheck = !element.isCheck
            refreshAdapter()
        } else {
            startActivityWithParams(WorkDetailActivity::class.java, "workId", element.work.workId)
        }
    }

    /** 打开筛选组页面，返回后更新弹窗和视图模型中的组 */
    fun selectFilterTeams() {
        // teamPopup is lateinit and set only when the filter button is clicked, so this must not
        // run before that click. The popup's current selection is sent as "teamIds".
        startActivityForResultWithParams(WorkFilterTeamActivity::class.java, requestCode, "teamIds", teamPopup.teamIdsSelect) { intent: Intent? ->
            val teamIds = intent!!.getStringExtra("filter_teamIds") ?: ""
            val teamNames = intent.getStringExtra("filter_teamNames") ?: ""
            teamPopup.setTeamsName(teamNames)
            teamPopup.setTeamIds(teamIds)
            // The results are stored on the popup and in vm, but no reload happens here.
            vm.teamIds = teamIds
            vm.teamNames = teamNames
        }
    }

    /** 列表条目长按事件 */
    override fun onItemLongClick(position: Int, element: Works) {
        setEditMode(true)
    }

    /** 返回键时 */
    override fun onBackPressed() {
        // While editing, back leaves edit mode instead of closing the screen.
        if (isEditMode) setEditMode(false)
        else super.onBackPressed()
    }

    /** 点击事件 */
    override fun onClick(view: View?) {
        // Each branch may set popupView; it is shown once at the end.
        var popupView: BasePopupView? = null
        when (view?.id) {
            R.id.ll_filter -> { // 点击筛选按钮时
                // A new popup is built on every click. Its confirm callback clears the keyword, so
                // a filter replaces any text search, then copies the popup's choices into vm and
                // reloads.
                teamPopup = WorkTeamSelectPopup(this) {
                    vm.keyword = null
                    vm.startTime = teamPopup.startTime
                    vm.endTime = teamPopup.endTime
                    vm.teamIdList = teamPopup.teamIdsList
                    vm.teamIds = teamPopup.teamIdsSelect
                    vm.teamNames = teamPopup.teamNamesSelect
                    refreshData() // 刷新数据
                }
                // The popup is seeded from vm so it opens with the filters last applied.
                teamPopup.startTime = vm.startTime
                teamPopup.endTime = vm.endTime
                teamPopup.teamIdsList = vm.teamIdList
                teamPopup.teamIdsSelect = vm.teamIds
                teamPopup.teamNamesSelect = vm.teamNames
                popupView = XPopup.Builder(this)
                    .atView(findViewById<LinearLayout>(R.id.ll_filter))
                    .asCustom(teamPopup)
            }

            R.id.btn_team -> { // 点击组队按钮时
                val ids = joinGroupIds()
                // The string is empty when no checked row has a nonzero groupId; in that case a
                // toast is shown and the method returns before any popup is built.
                if (ids == "") {
                    showToast(this, getString(R.string.related_task))
                    return
                }
                val idList = if (checkedGroupIds.isNotEmpty()) checkedGroupIds else null
                // The popup receives the joined ids and the list from joinGroupIds, and it reloads
                // the list when its callback fires.
                popupView = XPopup.Builder(this).asCustom(RelatedTaskPopup(this, ids, idList) {
                    // 刷新数据
                    refreshData()
                })
            }

            R.id.btn_sortie -> { // 点击制定作业按钮时
                val ids = collectWorkIds()
                if (ids.isNotEmpty()) {
                    // Opens the sortie map with an empty "ids" array and the selected work ids.
                    // Nothing happens when no row with a nonzero workId is checked.
                    startActivityWithParams(SortieMapActivity::class.java, "ids", emptyArray<String>(), "workIds", ids)
                }
            }
        }
        // For the sortie button and for unknown ids, popupView stays null and nothing is shown.
        popupView?.show()
    }

    //endregion

    //region 【生命周期】

    /** 创建    [savedInstanceState] 保存状态 */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // 初始化点击事件
        findViewById<LinearLayout>(R.id.ll_filter).setOnClickListener(this)
        findViewById<TextView>(R.id.btn_team).setOnClickListener(this)
        findViewById<TextView>(R.id.btn_sortie).setOnClickListener(this)

        // 搜索框的回车搜索
        findViewById<EditText>(R.id.edt_search).setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                // A search clears the date range and team id list, so keyword and filter do not
                // combine.
                vm.startTime = null
                vm.endTime = null
                vm.teamIdList.clear()
                vm.keyword = findViewById<EditText>(R.id.edt_search).text.toString()
                refreshData()
                // 隐藏输入法键盘
                val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                // Hides the keyboard only when the input method is active for this window.
                if (imm.isActive) imm.hideSoftInputFromWindow(findViewById<EditText>(R.id.edt_search).applicationWindowToken, 0)
            }
            // Returning true consumes every editor action, not just the search action.
            true
        }
        // The title shows 0 until the first onPageLoaded call.
        findViewById<TextView>(R.id.title).text = getString(R.string.work_title, 0) // 初始化标题

    }

    //endregion

    //region 【工厂】


    /** 创建作业适配器 */
    override fun createAdapter(): BaseRecyclerAdapter<Works, WorkViewHolder> {
        return WorkAdapter()
    }

    /** 作业适配器对象 */
    private inner class WorkAdapter : BaseRecyclerAdapter<Works, WorkViewHolder>(R.layout.ags_cell_work) {

        override fun createHolder(view: View): WorkViewHolder {
            return WorkViewHolder(view)
        }

        override fun bindItem(holder: WorkViewHolder, element: Works) {
            // The percent shown comes from calcPercent, which is given spray area, total area and
            // workPercent.
            val percent = calcPercent(element.work.sprayArea, element.work.area, element.work.workPercent)
            holder.blockName.text = element.work.blockName
            holder.updateTime.text = formatDate(element.work.updateTime)
            holder.percent.text = "${percent}%"
            holder.regionName.text = element.work.regionName
            holder.blockNum.text = element.work.blockNum
            holder.areaText.text = formatEstimate(this@WorkManageActivity, element.work.area)
            // Null names fall back to "--" or string resources, so no row shows blank text for
            // these fields.
            holder.groupName.text = element.work.groupName ?: "--"
            holder.taskName.text = element.work.taskName ?: getString(R.string.none_text)
            holder.operUsers.text = element.work.operUserNames.joinToString(",")
            holder.farmerName.text = element.work.farmerName ?: getString(R.string.no_tenant)

            // 显示复选框状态
            holder.checkBox.isChecked = element.isCheck
            // Checkboxes are visible only in edit mode. Their checked state is still bound in both
            // modes.
            holder.checkBox.visibility = if (isEditMode) View.VISIBLE else View.GONE

            // 展示作业状态
            if (element.work.isComplete) {
                holder.statusView.text = getString(R.string.complete)
                holder.statusView.setBackgroundResource(R.drawable.ags_shape_20_bg_4189fa)
            } else {
                holder.statusView.text = getString(R.string.uncomplete)
                holder.statusView.setBackgroundResource(R.drawable.ags_shape_20_bg_f5932c)
            }
        }
    }

    /**
     * This is an inner class so it can reach getItem from the enclosing activity.
     */
    inner class WorkViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        // 复选框
        val checkBox: CheckBox = view.findViewById(R.id.checkBox)
        // 地块信息
        val blockName: TextView = view.findViewById(R.id.tv_block_name)
        val updateTime: TextView = view.findViewById(R.id.tv_update_time)
        val percent: TextView = view.findViewById(R.id.tv_progress)
        val statusView: TextView = view.findViewById(R.id.tv_state)
        // 地块操作
        val regionName: TextView = view.findViewById(R.id.tv_region_name)
        val blockNum: TextView = view.findViewById(R.id.tv_block_num)
        val areaText: TextView = view.findViewById(R.id.tv_area)
        val groupName: TextView = view.findViewById(R.id.tv_group_name)
        val taskName: TextView = view.findViewById(R.id.tv_task_name)
        val operUsers: TextView = view.findViewById(R.id.tv_oper_users)
        val farmerName: TextView = view.findViewById(R.id.tv_farmer_name)

        init {
            // 绑定事件
            checkBox.setOnCheckedChangeListener(this::onCheckChanged)
        }

        // 选择框事件
        private fun onCheckChanged(button: CompoundButton, isChecked: Boolean) {
            // Writes the checkbox state back to the element so the selection survives rebinding
            // and is seen by joinGroupIds and collectWorkIds.
            getItem(adapterPosition).isCheck = isChecked
        }
    }
    //endregion

    //region 【视图模型】
    class ViewModel : SimpleRefreshViewModel<Works>() {

        // 关键字
        var keyword: String? = null
        // 起止日期
        var startTime: Long? = null
        var endTime: Long? = null
        // 选中的组Id集合: 12,13
        var teamIds: String = ""
        // 选中的组Id名字: XXX组,YYY组
        var teamNames: String = ""
        // 选中的组Id集合
        var teamIdList: MutableList<Long> = mutableListOf()

        override suspend fun fetchPage(pageNo: Int, pageSize: Int): Pair<Page<Works>?, String?> {
            // An empty list is sent as null.
            val teamIdList = if (teamIdList.isEmpty()) null else teamIdList
            val (page, error) = AgsNet.getBlockWorks(pageNo, pageSize, keyword, teamIdList, startTime, endTime, null, null)
            // Either an error or a missing page returns null with the error text, for the base
            // ViewModel to handle.
            if (error != null || page == null) {
                return null to error
            }
            val list = mutableListOf<Works>()
            page.list.forEach {
                // Each fetched record is wrapped as unchecked, so every reload drops the current
                // selection.
                list.add(Works(false, it))
            }
            // The server's total is kept so onPageLoaded can show it in the title.
            val resultPage = Page<Works>(page.total).apply {
                this.list = list
            }
            return resultPage to null
        }
    }

    //endregion
}
