/*
 * Shows a paged list of blocks that the user can search, filter, open, upload, share and delete,
 * with a multi-select mode. The ViewModel fetches each page from AgsNet using the keyword, time
 * range and region, and wraps every Block in a BlockItem that carries a checked flag. BlockAdapter
 * binds those items, and each holder reads and writes them through getItem. Share and delete first
 * run collectCheckedBlocks, which rebuilds the shared blocks list; the id text and the auth check
 * then read that list. Search and the filter popup write into the ViewModel and call refreshData.
 */
package com.ixdenix.ags.view.activity.blocks

import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView

import app.widget.BaseRecyclerAdapter
import app.base.BaseListActivity
import app.device.formatEstimate
import app.repo.net.AgsNet
import app.viewmodel.SimpleRefreshViewModel

import com.ixdenix.ags.model.Area
import com.ixdenix.ags.model.Block
import com.ixdenix.ags.model.City
import com.ixdenix.ags.model.Page
import com.ixdenix.ags.model.Province
import com.ixdenix.ags.view.dialog.TextDialog
import com.ixdenix.ags.view.dialog.TimeLocaleSelectPopup

import com.lxj.xpopup.XPopup

import com.ixdenix.ags.R.drawable as DrawableIds
import com.ixdenix.ags.R.id as IdRes
import com.ixdenix.ags.R.layout as LayoutRes
import com.ixdenix.ags.R.string as StringRes
import app.resources2.UserSession.INSTANCE as UserSession

import ui.FormatUtils
import ui.showToast
import ui.showToastRes

class BlocksActivity : BaseListActivity<BlocksActivity.BlockItem, BlocksActivity.BlockViewHolder>(LayoutRes.activity_blocks), View.OnClickListener {
    private lateinit var vm: ViewModel
    /**
     * Decides whether rows show checkboxes and whether a tap toggles the check or opens the
     * block's details.
     */
    private var selectionMode = false
    /**
     * Starts at NONE, so the first select-all press checks every loaded item and the next press
     * clears them.
     */
    private var selectMode = SelectMode.NONE
    /**
     * Holds only what the last collectCheckedBlocks call gathered, so getBlockIdsText and
     * allHaveUpdateAuth must run after it.
     */
    private var blocks: MutableList<Block> = mutableListOf()

    /** 切换多选模式 */
    private fun updateSelectionMode(selection: Boolean) {
        // This runs before the early return, so the delete button follows the current permission
        // on every call, even when the mode does not change.
        if(!hasOrderPermission()){
            findViewById<TextView>(IdRes.btn_delete).visibility = View.GONE
        }else{
            findViewById<TextView>(IdRes.btn_delete).visibility = View.VISIBLE
        }
        // When the mode is unchanged, returning here skips a redundant adapter refresh.
        if (selectionMode == selection) return
        selectionMode = selection
        findViewById<LinearLayout>(IdRes.selection_bar).visibility =
            if (selectionMode) View.VISIBLE else View.GONE
        refreshAdapter()
    }

    /** 删除Blocks到网络 使用协程版 */
    private fun deleteBlocks(blockIds: String) {
        launchJob {
            // A null result means success, "599" means the server refused, and any other string is
            // shown to the user as the message.
            when (val result = AgsNet.deleteSomething(blockIds)) {
                "599" -> showToastRes(this@BlocksActivity, StringRes.block_delete_refused)
                null -> {
                    // Walks backwards so that removeItem(i) does not shift the items still to be
                    // visited. For example, with rows [A,B,C] and blocks [A,C], row 2 (C) goes
                    // first, then row 0 (A).
                    for (i in getItemCount() - 1 downTo 0) {
                        val blockItem = getItem(i)
                        for (block in blocks) {
                            if (blockItem.blocks.blockId == block.blockId) {
                                vm.removeItem(i)
                            }
                        }
                    }
                }
                else -> showToast(this@BlocksActivity, result)
            }
        }
    }

    /** 上传Blocks到网络 使用协程版 */
    private fun uploadBlock(block: Block) {
        launchJob {
            // The list reloads only after the upload call returns, so the rows reflect the state
            // after the upload.
            AgsNet.uploadBlockSync(block)
            refreshData()
        }
    }

    /**
     * Returns true for an empty list, so an empty selection passes this check and is caught later
     * by the empty-id test.
     */
    private fun allHaveUpdateAuth(): Boolean = blocks.all { it.updateAuth }

    /**
     * Block ids 12 and 34 give "12,34". No selection gives "", which the callers treat as nothing
     * selected.
     */
    private fun getBlockIdsText(): String = blocks.map { it.blockId }.joinToString(",")

    /**
     * Removes only the first row whose id, converted to text, matches. It does not reload, so the
     * list stays in place after a delete in the detail screen.
     */
    private fun removeBlockById(blockId: String) {
        if (blockId == "") return
        for (i in getItemCount() - 1 downTo 0) {
            if (blockId == getItem(i).blocks.blockId.toString()) {
                vm.removeItem(i)
                return
            }
        }
    }

    /** 应用全选/取消全选 */
    private fun applySelectMode() {
        // Only the items already loaded are checked or cleared. Pages loaded later arrive
        // unchecked.
        when (selectMode) {
            SelectMode.ALL -> {
                for (blocksItem in getItems()) {
                    if (!blocksItem.checked) blocksItem.checked = true
                }
            }
            SelectMode.NONE -> {
                for (blocksItem in getItems()) {
                    if (blocksItem.checked) blocksItem.checked = false
                }
            }
        }
        refreshAdapter()
        updateSelectedCount()
    }

    /**
     * Newly loaded rows change the total, so the selected-count label is recalculated.
     */
    override fun onPageLoaded(count: Int) {
        super.onPageLoaded(count)
        // 更新计数文本
        updateSelectedCount()
    }

    private fun updateSelectedCount() {
        findViewById<TextView>(IdRes.tv_selected_count).text =
            getString(StringRes.selected_count, filterItems { it.checked }.count())
    }

    /**
     * This is the only place vm is set. Every other method reads it, so this must run before them.
     */
    override fun createViewModel(): SimpleRefreshViewModel<BlockItem> {
        vm = ViewModelProvider(this)[ViewModel::class.java]
        return vm
    }

    override fun onItemClick(i: Int, item: BlockItem) {
        if (selectionMode) {
            item.checked = !item.checked
            refreshAdapter()
            updateSelectedCount()
        } else {
            // Request code 101 opens the detail screen. A "delete" result removes the row locally,
            // any other non-null type reloads the list, and a null result or type does nothing.
            val params = arrayOf<Any>("blockId", item.blocks.blockId)
            startActivityForResultWithParams(BlockInfoActivity::class.java, 101, *params) { result ->
                val type = result?.getStringExtra("type")
                val blockId = result?.getStringExtra("blockId")
                if ("delete" == type) {
                    removeBlockById(blockId ?: "")
                } else if (type != null) {
                    refreshData()
                }
            }
        }
    }

    override fun onItemLongClick(i: Int, item: BlockItem) {
        updateSelectionMode(true)
    }

    private inner class BlockAdapter : BaseRecyclerAdapter<BlockItem, BlockViewHolder>(LayoutRes.item_block) {
        override fun bindItem(holder: BlockViewHolder, elem: BlockItem) {
            holder.setBlockId(elem.blocks.blockId)
            // Checkbox visibility is read only when a row is bound, which is why every mode change
            // calls refreshAdapter.
            holder.checkBox.visibility =
                if (selectionMode) View.VISIBLE else View.GONE
            // Setting isChecked here can fire the holder's listener, which writes the same value
            // back to the item and refreshes the count.
            holder.checkBox.isChecked = elem.checked
            holder.nameView.text = elem.blocks.blockName
            holder.regionView.text = elem.blocks.regionName
            holder.numberView.text = elem.blocks.blockNum
            holder.areaView.text = formatEstimate(this@BlocksActivity, elem.blocks.area)
            holder.dateView.text = FormatUtils.formatTime(elem.blocks.createTime, "yyyy/MM/dd")
            // Blocks whose localSaved is false get the upload icon and its click action.
            holder.bindSyncIcon(!elem.blocks.localSaved)
        }

        override fun createHolder(v: View): BlockViewHolder = BlockViewHolder(v)
    }

    override fun createAdapter(): BaseRecyclerAdapter<BlockItem, BlockViewHolder> = BlockAdapter()

    override fun onBackPressed() {
        // The first back press only leaves selection mode. A later press closes the screen.
        if (selectionMode) updateSelectionMode(false) else super.onBackPressed()
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            IdRes.btn_share -> {
                collectCheckedBlocks()
                val ids = getBlockIdsText()
                if (ids != "") {
                    startActivityWithParams(BlockShareActivity::class.java, "blockId", ids)
                } else {
                    showToast(this, getString(StringRes.share_block))
                }
            }
            IdRes.btn_delete -> {
                collectCheckedBlocks()
                // Deletion requires updateAuth on every checked block. One block without it blocks
                // the whole request.
                if (!allHaveUpdateAuth()) {
                    showToast(this, getString(StringRes.block_not_delete))
                    return
                }
                // 生成blockId的String
                val blockIds = getBlockIdsText()
                if (blockIds != "") {
                    val title  = getString(StringRes.text_dialog_delete_block)
                    val confirm = getString(StringRes.delete_block_confirm)
                    // The ids are captured now, and deleteBlocks runs only when the user confirms.
                    TextDialog(this, title , confirm )
                        .setOnOk { deleteBlocks(blockIds) }
                        .show()
                } else {
                    showToast(this, getString(StringRes.share_block))
                }
            }
            IdRes.btn_select_all -> {
                selectMode = if (selectMode == SelectMode.NONE) SelectMode.ALL else SelectMode.NONE
                applySelectMode()
            }
            IdRes.btn_filter -> {
                // The popup starts from the current filters. Values are copied back only on
                // confirm, so dismissing the popup leaves the filters unchanged.
                val timeLocaleSelectPopup = TimeLocaleSelectPopup(this)
                timeLocaleSelectPopup.startTime = vm.startTime
                timeLocaleSelectPopup.endTime = vm.endTime
                timeLocaleSelectPopup.provinceSelect = vm.province
                timeLocaleSelectPopup.citySelect = vm.city
                timeLocaleSelectPopup.countySelect = vm.area
                timeLocaleSelectPopup.region = vm.region
                timeLocaleSelectPopup.setConfirmListener {
                    vm.startTime = timeLocaleSelectPopup.startTime
                    vm.endTime = timeLocaleSelectPopup.endTime
                    vm.province = timeLocaleSelectPopup.provinceSelect
                    vm.city = timeLocaleSelectPopup.citySelect
                    vm.area = timeLocaleSelectPopup.countySelect
                    vm.region = timeLocaleSelectPopup.region
                    refreshData()
                }
                XPopup.Builder(this)
                    .atView(findViewById<LinearLayout>(IdRes.filter_anchor))
                    .asCustom(timeLocaleSelectPopup)
                    .show()
            }
            else -> {}
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        findViewById<TextView>(IdRes.btn_select_all).setOnClickListener(this)   // 全选/取消
        findViewById<TextView>(IdRes.btn_delete).setOnClickListener(this)  // 删除
        findViewById<TextView>(IdRes.btn_share).setOnClickListener(this)  // 分享
        findViewById<TextView>(IdRes.btn_filter).setOnClickListener(this) // 筛选

        // On the search action the keyword is stored, the list reloads and the keyboard is hidden.
        // Returning true consumes every editor action, not only search.
        findViewById<EditText>(IdRes.et_search).setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                vm.keyword = findViewById<EditText>(IdRes.et_search).text.toString()
                refreshData()
                val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                if (imm.isActive) {
                    imm.hideSoftInputFromWindow(
                        findViewById<EditText>(IdRes.et_search).applicationWindowToken,
                        0
                    )
                }
            }
            true
        }
    }

    /** 选择模式 全选/取消全选 */
    enum class SelectMode {
        ALL, NONE
    }

    /**
     * The filter fields live here, so they last as long as the ViewModel and are read again on
     * every page fetch.
     */
    class ViewModel : SimpleRefreshViewModel<BlockItem>() {
        var keyword: String? = null
        var province: Province? = null
        var city: City? = null
        var area: Area? = null
        var region: Int? = null
        var startTime: Long? = null
        var endTime: Long? = null

        override suspend fun fetchPage(page: Int, size: Int): Pair<Page<BlockItem>?, String?> {
            // Only the time range, region and keyword are passed. Province, city and area are held
            // for the popup.
            val(data,msg)  = AgsNet.getBlocks(page, size, this.startTime, this.endTime, this.region, this.keyword)
            // Success requires both a null message and non-null data. Otherwise the message is
            // returned, and it may be null when data is missing.
            if (msg == null && data != null) {
                val itemList = mutableListOf<BlockItem>()
                for (block in data.list) {
                    itemList.add(BlockItem(false, block))
                }
                // Keeps the server's total, so the paging logic can tell when the last page has
                // been reached.
                val pagesShow: Page<BlockItem> = Page(data.total)
                pagesShow.list = itemList
                return Pair(pagesShow, null)
            } else {
                return Pair(null, msg)
            }
        }
    }

    /**
     * Declared inner so the holder can call the activity's getItem, updateSelectedCount and
     * uploadBlock.
     */
    inner class BlockViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val checkBox: CheckBox
        val nameView: TextView
        val regionView: TextView
        val numberView: TextView
        val areaView: TextView
        val dateView: TextView
        private val syncIcon: ImageView

        init {
            checkBox = view.findViewById(IdRes.cb_select)
            nameView = view.findViewById(IdRes.tv_block_name)
            regionView = view.findViewById(IdRes.tv_region)
            numberView = view.findViewById(IdRes.tv_block_num)
            areaView = view.findViewById(IdRes.tv_area)
            dateView = view.findViewById(IdRes.tv_create_time)
            syncIcon = view.findViewById(IdRes.iv_sync)
            // The listener resolves its item by bindingAdapterPosition at click time, because
            // holders are reused for different rows.
            checkBox.setOnCheckedChangeListener { _, b ->
                val position = bindingAdapterPosition
                getItem(position).checked = b
                updateSelectedCount()
            }
        }

        /**
         * Clearing the listener for synced blocks stops a recycled holder from keeping an upload
         * action left over from an earlier row.
         */
        fun bindSyncIcon(needSync: Boolean) {
            if (needSync) {
                syncIcon.setImageResource(DrawableIds.ic_block_upload)
                syncIcon.setOnClickListener {
                    uploadBlock(getItem(bindingAdapterPosition).blocks)
                }
            } else {
                syncIcon.setImageResource(DrawableIds.ic_block_uploaded)
                syncIcon.setOnClickListener(null)
            }
        }

        fun setBlockId(blockId: Long) {}
    }

    /**
     * The checked flag is mutable and is the single record of selection, read by the adapter, the
     * count and collectCheckedBlocks.
     */
    class BlockItem(var checked: Boolean, val blocks: Block)

    /** 收集已勾选的 Block */
    private fun collectCheckedBlocks() {
        /**
         * Clearing first keeps an earlier selection from leaking into this share or delete.
         */
        blocks.clear()
        for (blockItem in filterItems { it.checked }) {
            blocks.add(blockItem.blocks)
        }
    }

    /**
     * With no user info this returns false, which hides the delete button.
     */
    private fun hasOrderPermission(): Boolean {
        // 查询是否开通了订单权限
        return UserSession.getUserInfo()?.hasOrderPermission() ?: false
    }
}
