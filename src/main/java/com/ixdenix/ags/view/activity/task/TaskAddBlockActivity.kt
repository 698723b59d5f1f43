/*
 * Shows a paged, filterable list of blocks with checkboxes and lets the user pick blocks for a
 * task. Ids passed in through the intent become the starting selection, which the ViewModel uses
 * to pre-check matching rows as pages load. Before every search, filter or confirm, syncSelection
 * merges the check state of the loaded rows into vm.selectedIds, so choices on rows that are not
 * loaded are kept. On confirm, an existing task gets the difference between the starting and
 * current selection sent to the server, while a new task gets the chosen ids returned to the
 * caller.
 */
package com.ixdenix.ags.view.activity.task

import app.widget.BaseRecyclerAdapter
import android.app.Activity
import android.os.Bundle
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import app.base.BaseListActivity
import com.ixdenix.ags.model.Area
import com.ixdenix.ags.model.City
import com.ixdenix.ags.model.Page
import com.ixdenix.ags.model.Province
import com.ixdenix.ags.model.TaskBlock
import com.ixdenix.ags.view.dialog.TaskAddBlockPopup
import com.ixdenix.ags.view.dialog.TimeLocaleSelectPopup
import com.lxj.xpopup.XPopup
import app.device.formatDate
import app.device.formatEstimate
import app.repo.net.AgsNet
import com.ixdenix.ags.R.id as IdRes
import com.ixdenix.ags.R.layout as LayoutRes
import com.ixdenix.ags.R.string as StringRes
import ui.showToast
import app.viewmodel.SimpleRefreshViewModel

class TaskAddBlockActivity : BaseListActivity<TaskBlock, TaskAddBlockActivity.BlockViewHolder>(LayoutRes.task_add_block), View.OnClickListener {

    private lateinit var vm: ViewModel
    private val selectedIds = mutableListOf<Long>()
    private var taskId = 0L
    private var taskStatus = 0
    private var removeIds = listOf<Long>()
    private var addIds = listOf<Long>()

    override fun onCreate(savedInstanceState: Bundle?) {
        // A missing extra leaves -1 here, and the confirm handler then takes the branch that
        // returns a result instead of calling the server.
        taskId = intent.getLongExtra("TASKID", -1)
        taskStatus = intent.getIntExtra("TASKSTATUS", -1)
        intent.getStringExtra("TASKBLOCKIDS")?.let {
            parseSelectedIds(it)
        }
        // The ids are parsed before super.onCreate, so selectedIds is already filled if the base
        // setup calls createViewModel, which hands this list to the ViewModel.
        super.onCreate(savedInstanceState)
        findViewById<TextView>(IdRes.titleText).text = getString(StringRes.blockTitle)
        findViewById<TextView>(IdRes.confirm).setOnClickListener(this)
        findViewById<LinearLayout>(IdRes.blockFilter).setOnClickListener(this)
        findViewById<TextView>(IdRes.timeFilter).setOnClickListener(this)
        findViewById<EditText>(IdRes.searchEdit).setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                // syncSelection runs before the list is replaced so that boxes checked on the
                // current rows are carried into the next load.
                vm.keyword = findViewById<EditText>(IdRes.searchEdit).text.toString()
                syncSelection()
                refreshData()
                val imm = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
                if (imm.isActive) {
                    imm.hideSoftInputFromWindow(findViewById<EditText>(IdRes.searchEdit).applicationWindowToken, 0)
                }
            }
            // Returns true for any editor action, so the EditText never falls back to its default
            // action handling.
            true
        }
    }

    /**
     * Takes a comma-separated string, for example "12,7" becomes [12, 7]. A blank string returns
     * early and leaves the list empty.
     */
    private fun parseSelectedIds(idsStr: String) {
        if (idsStr.isBlank()) return
        val ids = idsStr.split(",")
        selectedIds.clear()
        for (id in ids) {
            selectedIds.add(id.toLong())
        }
    }

    override fun createViewModel(): SimpleRefreshViewModel<TaskBlock> {
        // This also resets vm.selectedIds to the starting ids from the intent every time it is
        // called.
        vm = ViewModelProvider(this)[ViewModel::class.java]
        vm.selectedIds = selectedIds
        return vm
    }

    override fun createAdapter(): BaseRecyclerAdapter<TaskBlock, BlockViewHolder> = BlockAdapter()

    /**
     * Flips the row's flag, then redraws through the adapter so the checkbox shows it. The counter
     * counts only the checked rows among the loaded items.
     */
    override fun onItemClick(index: Int, item: TaskBlock) {
        item.isCheck = !item.isCheck
        refreshAdapter()
        setCountText(checkedBlocks().size)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            // The popup starts from the current filter values and writes them back only on
            // confirm. Only the times and region reach getBlocks. Province, city and area are kept
            // so the popup reopens with them.
            IdRes.timeFilter -> {
                TimeLocaleSelectPopup(this).apply {
                    startTime = vm.startTime
                    endTime = vm.endTime
                    provinceSelect = vm.province
                    citySelect = vm.city
                    countySelect = vm.area
                    region = vm.region
                    setConfirmListener {
                        vm.startTime = startTime
                        vm.endTime = endTime
                        vm.province = provinceSelect
                        vm.city = citySelect
                        vm.area = countySelect
                        vm.region = region
                        syncSelection()
                        refreshData()
                    }
                }.also {
                    XPopup.Builder(this).atView(findViewById<LinearLayout>(IdRes.filterAnchor)).asCustom(it).show()
                }
            }

            IdRes.blockFilter -> {
                // The popup is declared first so the callback can read its blocks, and it is
                // assigned in also before show. The callback unchecks every loaded row, then
                // checks each row whose blockId matches a block still held by the popup.
                var popup: TaskAddBlockPopup? = null
                TaskAddBlockPopup(this, checkedBlocks()) {
                    popup?.also {
                        for (block in getItems()) {
                            block.isCheck = false
                        }
                        for (block in it.blocks) {
                            for (i in getItems()) {
                                if (block.blocks.blockId == i.blocks.blockId) {
                                    i.isCheck = true
                                }
                            }
                        }
                        refreshAdapter()
                    }
                }.also {
                    popup = it
                    XPopup.Builder(this).asCustom(it).show()
                }
            }

            IdRes.confirm -> {
                if (taskId > 0) {
                    // A task status of 1 stops the save with the task_off toast and leaves the
                    // activity open.
                    if (taskStatus == 1) {
                        showToast(this, getString(StringRes.task_off))
                        return
                    }
                    // The diff is over the tracked selection, so an id preselected on a page never
                    // loaded, or checked before a search or filter, stays bound.
                    syncSelection()
                    // Compares the ids from the intent with the tracked selection and fills addIds
                    // and removeIds.
                    computeDiff(selectedIds, vm.selectedIds)
                    changeTaskBlocks(taskId, addIds, removeIds)
                } else {
                    syncSelection()
                    val ids = vm.selectedIds
                    // The caller gets the ids as a comma-joined string and their count as a
                    // string. An empty selection gives "" and "0".
                    finishWithResult(Activity.RESULT_OK, "blockIds", ids.joinToString(","), "blockCount", ids.size.toString())
                }
                return
            }

            else -> return
        }
    }

    private inner class BlockAdapter : BaseRecyclerAdapter<TaskBlock, BlockViewHolder>(LayoutRes.item_task_block) {
        override fun createHolder(v: View): BlockViewHolder {
            return BlockViewHolder(v)
        }

        /**
         * Setting isChecked can fire the holder's change listener, which writes the same flag back
         * to the item.
         */
        override fun bindItem(holder: BlockViewHolder, elem: TaskBlock) {
            holder.checkBox.isChecked = elem.isCheck
            holder.nameText.text = elem.blocks.blockName
            holder.regionText.text = elem.blocks.regionName
            holder.numText.text = elem.blocks.blockNum
            holder.areaText.text = formatEstimate(this@TaskAddBlockActivity, elem.blocks.area)
            holder.timeText.text = formatDate(elem.blocks.createTime)
        }
    }

    /**
     * The views are looked up once per holder and reused across rebinds.
     */
    inner class BlockViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val checkBox = itemView.findViewById<CheckBox>(IdRes.checkBox)
        val nameText = itemView.findViewById<TextView>(IdRes.blockName)
        val regionText = itemView.findViewById<TextView>(IdRes.regionName)
        val numText = itemView.findViewById<TextView>(IdRes.blockNum)
        val areaText = itemView.findViewById<TextView>(IdRes.areaText)
        val timeText = itemView.findViewById<TextView>(IdRes.timeText)

        init {
            // Writes the new state straight into the item at the holder's adapter position and
            // updates the counter. No adapter refresh is needed because the checkbox already shows
            // the new state.
            checkBox.setOnCheckedChangeListener { _, checked ->
                getItem(bindingAdapterPosition).isCheck = checked
                setCountText(checkedBlocks().size)
            }
        }
    }

    /**
     * Holds the filters, the keyword and the tracked selection across loads. Being a ViewModel, it
     * outlives configuration changes of the activity.
     */
    class ViewModel : SimpleRefreshViewModel<TaskBlock>() {
        var startTime: Long? = null
        var endTime: Long? = null
        var province: Province? = null
        var city: City? = null
        var area: Area? = null
        var region: Int? = null
        var keyword: String? = null
        /**
         * Ids chosen so far across all loads, including ids on pages that were never fetched.
         */
        var selectedIds: List<Long> = emptyList()

        override suspend fun fetchPage(pageNum: Int, pageSize: Int): Pair<Page<TaskBlock>?, String?> {
            val result = AgsNet.getBlocks(pageNum, pageSize, startTime, endTime, region, keyword)
            // A page counts as loaded only when there is no error string and the page is present.
            // Otherwise the error message is passed on with no page.
            return if (result.second == null && result.first != null) {
                val list = result.first!!.list
                val taskList = mutableListOf<TaskBlock>()
                for (block in list) {
                    // Each block is wrapped unchecked, and the server's total is kept for paging.
                    taskList.add(TaskBlock(false, block))
                }
                val page = Page<TaskBlock>(result.first!!.total)
                page.list = taskList
                for (item in taskList) {
                    // Loaded rows start checked when their id is in the tracked selection, so
                    // reloading after a filter or search keeps edits made since.
                    if (selectedIds.contains(item.blocks.blockId)) {
                        item.isCheck = true
                    }
                }
                Pair(page, null)
            } else {
                Pair(null, result.second)
            }
        }
    }

    private fun checkedBlocks(): List<TaskBlock> {
        return filterItems {
            it.isCheck
        }
    }

    private fun setCountText(count: Int) {
        findViewById<TextView>(IdRes.countText).text = if (count > 0) "$count" else ""
    }

    private fun syncSelection() {
        // For example, with tracked ids [1, 2, 5] and loaded rows 2, 3 and 4 where only 3 is
        // checked, the loaded ids are removed to give [1, 5], then 3 is appended to give [1, 5,
        // 3]. The unchecked 2 drops out, and the unloaded 1 and 5 stay.
        val loaded = getItems().map { it.blocks.blockId }
        vm.selectedIds = vm.selectedIds.filter { !loaded.contains(it) } + checkedBlocks().map { it.blocks.blockId }
    }

    /**
     * With starting ids [1, 2, 5] and checked ids [1, 5, 3], ids 1 and 5 are found and taken out
     * of oldSet, and 3 goes to add. The leftover 2 goes to remove. If an id repeats in checkedIds,
     * its second copy lands in add because the first copy already removed it from oldSet.
     */
    private fun computeDiff(selectedIds: List<Long>, checkedIds: List<Long>) {
        val oldSet = LinkedHashSet(selectedIds)
        val newIds = ArrayList<Long>()
        val add = ArrayList<Long>()
        val remove = ArrayList<Long>()
        for (blockId in checkedIds) {
            if (oldSet.contains(blockId)) {
                newIds.add(blockId)
                oldSet.remove(blockId)
            } else {
                // not previously selected -> add
                add.add(blockId)
            }
        }
        // previously selected but no longer checked -> remove
        for (id in oldSet) {
            remove.add(id)
        }
        // The results are stored in fields, and the confirm handler passes them to
        // changeTaskBlocks.
        removeIds = remove
        addIds = add
    }

    private fun changeTaskBlocks(taskId: Long, addIds: List<Long>, removeIds: List<Long>) {
        // When nothing changed, the activity closes without a network call.
        if (addIds.isEmpty() && removeIds.isEmpty()) {
            finish()
            return
        }
        launchJob {
            val result = AgsNet.updateBlockBinding(taskId, addIds, removeIds)
            // A non-null result is an error message: the toast shows it and the screen stays open
            // for another try. On null the activity finishes without setting a result.
            if (result != null) {
                showToast(this@TaskAddBlockActivity, result)
            } else {
                finish()
            }
        }
    }
}
