/*
 * Management menu: it builds a grid of clickable TextView cells for a subset of eight ManageItem
 * entries. The subset depends on the session user's flags, and the rows hold 3 cells in portrait
 * or 6 in landscape. Each filled cell's view id is ID_CLICK_ITEM_BASE plus the item's fixed index,
 * and onClick subtracts the base again to pick the target activity. A separate sync button uploads
 * data in a coroutine behind a progress dialog.
 */
package com.ixdenix.ags.view.activity

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import app.base.ToolbarBaseActivity
import com.ixdenix.ags.view.activity.blocks.BlocksActivity
import com.ixdenix.ags.view.activity.drones.DeviceManageActivity
import com.ixdenix.ags.view.activity.employee.EmployeeManageActivity
import com.ixdenix.ags.view.activity.orders.OrdersActivity
import com.ixdenix.ags.view.activity.task.TaskManageActivity
import com.ixdenix.ags.view.activity.team.TeamManageActivity
import com.ixdenix.ags.view.activity.tftz.TftzManageActivity
import com.ixdenix.ags.view.activity.work.WorkManageActivity
import com.ixdenix.ags.R.drawable as DrawableIds
import com.ixdenix.ags.R.id as IdRes
import com.ixdenix.ags.R.layout as LayoutRes
import com.ixdenix.ags.R.string as StringRes
import app.resources2.UserSession.INSTANCE as UserSession
import app.ags.sync.AgsRepository
import ui.isLandscape
import ui.showToastRes

class ManageActivity: ToolbarBaseActivity(LayoutRes.manage), View.OnClickListener {
    override fun onClick(v: View?) {
        if (v != null)
        // Because the branch key is ManageItem.index rather than the position in the filtered
        // list, a click still maps correctly when entries are left out; ids outside 10000..10007
        // match no branch and do nothing.
        when (v.id - ID_CLICK_ITEM_BASE) {
            0 -> startActivityWithParams(DeviceManageActivity::class.java)
            1 -> startActivityWithParams(TeamManageActivity::class.java)
            2 -> startActivityWithParams(EmployeeManageActivity::class.java)
            3 -> startActivityWithParams(WorkManageActivity::class.java)
            4 -> startActivityWithParams(TaskManageActivity::class.java)
            5 -> startActivityWithParams(BlocksActivity::class.java)
            6 -> startActivityWithParams(OrdersActivity::class.java)
            7 -> startActivityWithParams(TftzManageActivity::class.java)
        }
    }

    /**
     * index is the stable key encoded into the cell's view id; it matches the item's position in
     * items but not necessarily its position in the filtered list.
     */
    private class ManageItem (
        val iconRes: Int,
        val titleRes: Int,
        val index: Int,
    )

    /**
     * onCreate picks entries by position in this list, so reordering it changes which items those
     * positions refer to; orders and tftz reuse the work icon.
     */
    private val items = listOf(
        ManageItem(DrawableIds.icon_device, StringRes.title_device, 0),
        ManageItem(DrawableIds.icon_team, StringRes.title_team, 1),
        ManageItem(DrawableIds.icon_employee, StringRes.title_employee, 2),
        ManageItem(DrawableIds.icon_work, StringRes.title_work, 3),
        ManageItem(DrawableIds.icon_task, StringRes.title_task, 4),
        ManageItem(DrawableIds.icon_blocks, StringRes.title_blocks, 5),
        ManageItem(DrawableIds.icon_work, StringRes.title_orders, 6),
        ManageItem(DrawableIds.icon_work, StringRes.title_tftz, 7)
    )

    private fun addItemRows(modules: List<ManageItem>) {
        val inflater = layoutInflater
        val host = isLandscape(this)
        /**
         * With 7 modules in portrait, i takes 0, 3 and 6, giving three rows; the last row fills
         * only its first cell and leaves two cells without text, id or listener.
         */
        val itemsPerRow = if (host) 6 else 3
        for (i in modules.indices step itemsPerRow) {
            val row = inflater.inflate(
                LayoutRes.manage_row,
                findViewById<LinearLayout>(IdRes.itemContainer),
                false
            ) as ViewGroup
            // The row is inflated against the container for its layout params but not attached,
            // then added here explicitly.
            findViewById<LinearLayout>(IdRes.itemContainer).addView(row)

            for (j in 0 until itemsPerRow) {
                val item = inflater.inflate(
                    LayoutRes.manage_cell,
                    row,
                    false
                ) as TextView

                // Each cell is added before the bounds check, so every row holds exactly
                // itemsPerRow cells even when the modules run out.
                row.addView(item)

                val index = i + j
                if (index < modules.size) {
                    val module = modules[index]
                    item.setText(module.titleRes)
                    item.id = ID_CLICK_ITEM_BASE + module.index

                    // a missing icon ends filling of this row
                    val drawable = ContextCompat.getDrawable(this, module.iconRes) ?: break
                    drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
                    item.setCompoundDrawables(null, drawable, null, null)
                    item.setOnClickListener(this)
                    item.visibility = View.VISIBLE
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        findViewById<TextView>(IdRes.syncButton).setOnClickListener { onSyncClicked(it) }
        findViewById<TextView>(IdRes.titleView).setText(StringRes.app_name)

        // With no session the grid stays empty. Items 0, 5, 3 and 7 always show, in that order.
        UserSession.getUserInfo()?.let { info ->
            val modules = ArrayList<ManageItem>()
            // Example: a top-level user with no employee or order permission who is not a service
            // provider gets items 0, 5, 3 and 7, laid out in portrait as rows [0, 5, 3] and [7,
            // empty, empty].
            modules.add(items[0])
            if (!info.isTop())
                modules.add(items[1])
            if (info.hasEployeePermission())
                modules.add(items[2])
            modules.add(items[5])
            modules.add(items[3])
            if (info.isServiceProvider())
                modules.add(items[4])
            if (info.hasOrderPermission())
                modules.add(items[6])
            modules.add(items[7])
            addItemRows(modules)
        }
    }

    private fun onSyncClicked(view: View) {
        showProgressDialog("数据上传中……")
        launchJob {
            // The dialog is dismissed whatever syncData returns; only a failure shows a toast, and
            // success gives no message.
            val ok = AgsRepository.syncData()
            dismissProgressDialog()
            if (!ok) {
                showToastRes(this@ManageActivity, StringRes.sync_failed)
            }
        }
    }

    companion object {
        // view ids of the menu cells are this base plus the item index
        private const val ID_CLICK_ITEM_BASE = 10000
    }
}
