/*
 * Lets the user pick work types from the cached list and returns the picked IDs as a
 * comma-separated string under the result key "type". The ViewModel builds one OpeTypeItem per
 * cached WorkType and pre-checks those whose IDs appear in the "workTypeIds" extra. The adapter
 * and onItemClick then change the checked flags in place on that shared item list. Ticking
 * checkboxes allows several picks, while tapping a row leaves only that row checked. The confirm
 * button is enabled only while at least one item is checked, and pressing it joins the checked IDs
 * in list order.
 */
package com.ixdenix.ags.view.activity.task

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import app.widget.BaseRecyclerAdapter
import app.base.ListBaseActivity
import app.viewmodel.CacheModel
import app.viewmodel.SimpleListViewModel
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.ixdenix.ags.R
import com.ixdenix.ags.model.WorkType

class TaskOpeTypeActivity :
    ListBaseActivity<TaskOpeTypeActivity.OpeTypeItem, TaskOpeTypeActivity.WorkTypeViewHolder>(R.layout.activity_task_ope_type) {
    private lateinit var vm: ViewModel

    private fun hasChecked(): Boolean = getItems().any { it.checked }

    /**
     * Joins checked IDs in list order with commas and no trailing separator, e.g. items with IDs 2
     * and 5 checked give "2,5".
     */
    private fun onConfirmClick(view: View) {
        val sb = StringBuilder()
        getItems().forEach {
            if (it.checked) {
                if (sb.isEmpty()) {
                    sb.append(it.opeType.workTypeId)
                } else {
                    sb.append(",").append(it.opeType.workTypeId)
                }
            }
        }
        finishWithResult(Activity.RESULT_OK, "type", sb.toString())
    }

    override fun onItemClick(i: Int, item: OpeTypeItem) {
        // 点击条目时只选中该项
        getItems().forEachIndexed { index, opeTypeItem ->
            opeTypeItem.checked = index == i
        }
        // Rows are redrawn so that checkboxes of rows just unchecked by the loop above show their
        // new state.
        refreshAdapter()
        findViewById<FloatingActionButton>(R.id.submitBtn).isEnabled = hasChecked()
    }

    override fun onCreate(b: Bundle?) {
        super.onCreate(b)
        findViewById<TextView>(R.id.recodeLabel).text = getString(R.string.task_select_ope_type)
        findViewById<FloatingActionButton>(R.id.submitBtn).apply {
            isEnabled = false
            setImageResource(R.mipmap.ic_confirm)
            setOnClickListener { view -> onConfirmClick(view) }
        }
    }

    override fun createAdapter(): BaseRecyclerAdapter<OpeTypeItem, WorkTypeViewHolder> = OpeTypeAdapter()

    override fun createViewModel2(): SimpleListViewModel<OpeTypeItem> {
        vm = ViewModelProvider(this)[ViewModel::class.java]
        val workTypeIds = intent.getStringExtra("workTypeIds") ?: ""
        // Spaces are stripped so an extra such as "1, 3" becomes "1,3" and splits into "1" and
        // "3", which fetchData compares with each ID's string form.
        vm.workTypeIds = workTypeIds.replace(" ", "")
        return vm
    }

    private inner class OpeTypeAdapter :
        BaseRecyclerAdapter<OpeTypeItem, WorkTypeViewHolder>(R.layout.item_radio_check) {

        override fun bindItem(holder: WorkTypeViewHolder, elem: OpeTypeItem) {
            // The listener is installed before isChecked is set, so any change event that
            // assignment fires reaches this row's own listener, which writes back the same value,
            // and not a listener left from the item this recycled holder showed before.
            holder.checkBox.setOnCheckedChangeListener { _, checked ->
                elem.checked = checked
                val index = holder.adapterPosition
                this@OpeTypeAdapter.items[index].checked = checked
                findViewById<FloatingActionButton>(R.id.submitBtn).isEnabled = hasChecked()
            }
            holder.checkBox.isChecked = elem.checked
            holder.nameText.text = elem.opeType.workTypeName
        }

        override fun createHolder(v: View): WorkTypeViewHolder = WorkTypeViewHolder(v)
    }

    class OpeTypeItem(var checked: Boolean, val opeType: WorkType)

    class WorkTypeViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val checkBox: CheckBox = view.findViewById(R.id.checkBox)
        val nameText: TextView = view.findViewById(R.id.nameText)
    }

    class ViewModel : SimpleListViewModel<OpeTypeItem>() {
        var workTypeIds: String = ""

        override suspend fun fetchData(): Pair<List<OpeTypeItem>?, String?> {
            // 从 CacheModel 获取作业类型
            val workTypes = CacheModel.getWorkTypesList()
            val items = mutableListOf<OpeTypeItem>()
            // An ID listed twice still checks its work type only once, and listed IDs with no
            // cached work type are ignored.
            val checkedIds = workTypeIds.split(",").toList()

            workTypes.forEach { workType ->
                val checked = checkedIds.contains(workType.workTypeId.toString())
                items.add(OpeTypeItem(checked, workType))
            }

            // The error part is always null here.
            return items to null
        }
    }
}
