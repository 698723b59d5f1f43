/*
 * Shows a paged list of employees in which tapping a row opens the edit screen and each row has a
 * swipe menu for deleting the employee or switching it between enabled and disabled. The inherited
 * list screen takes its view model and adapter from the two factory overrides, and the view model
 * loads each page through AgsNet.getSimpleEmployees. Every action that changes data ends by
 * calling refreshData, so the list is reloaded from the server rather than patched locally.
 */
package com.ixdenix.ags.view.activity.employee

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.ixdenix.ags.R
import com.ixdenix.ags.model.Page
import com.ixdenix.ags.model.SimpleEmployeeInfo
import com.ixdenix.ags.model.UpdateUserInfo
import com.ixdenix.ags.view.dialog.TextDialog
import com.ixdenix.api.widget.SwipeMenuLayout

import app.widget.BaseRecyclerAdapter
import app.base.BaseListActivity
import app.device.loadImage
import app.repo.net.AgsNet
import app.viewmodel.SimpleRefreshViewModel
import ui.showToast

class EmployeeManageActivity :
    BaseListActivity<SimpleEmployeeInfo, EmployeeManageActivity.ViewHolder>(R.layout.activity_employee_manage) {

    /**
     * ViewModelProvider scoped to this activity returns the same EmployeeViewModel across
     * configuration changes, so loaded pages are not fetched again on rotation.
     */
    override fun createViewModel(): SimpleRefreshViewModel<SimpleEmployeeInfo> {
        return ViewModelProvider(this).get(EmployeeViewModel::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        findViewById<TextView>(R.id.tv_title).setText(R.string.employee_manage)
        // The trailing lambda given to the add screen calls refreshData, so a newly added employee
        // appears once the list reloads.
        findViewById<FloatingActionButton>(R.id.fab_add).setOnClickListener {
            startActivityForResultWithParams(EmployeeAddActivity::class.java, 2) {
                refreshData()
            }
        }
    }

    override fun createAdapter(): BaseRecyclerAdapter<SimpleEmployeeInfo, ViewHolder> {
        return EmployeeAdapter()
    }

    /**
     * Declared as a public nested class with a no-argument constructor, which the default
     * ViewModelProvider factory needs in order to create it.
     */
    class EmployeeViewModel : SimpleRefreshViewModel<SimpleEmployeeInfo>() {
        /**
         * Passes the page index and size straight through and returns the page, or null together
         * with an error message.
         */
        override suspend fun fetchPage(
            index: Int,
            size: Int
        ): Pair<Page<SimpleEmployeeInfo>?, String?> {
            return AgsNet.getSimpleEmployees(index, size)
        }
    }

    /**
     * Declared inner so its click handlers can reach the activity's getString, launchJob and
     * refreshData.
     */
    private inner class EmployeeAdapter :
        BaseRecyclerAdapter<SimpleEmployeeInfo, ViewHolder>(R.layout.item_employee) {
        override fun createHolder(v: View): ViewHolder {
            return ViewHolder(v)
        }

        /**
         * Listeners are set again on each bind, so a recycled holder's handlers always act on the
         * element currently shown.
         */
        override fun bindItem(holder: ViewHolder, elem: SimpleEmployeeInfo) {
            holder.header.loadImage(elem.userHeadUrl)
            holder.nameView.text = elem.userName
            holder.phoneView.text = elem.userPhone
            // The type tag is hidden only for userType 3 and shown for every other type.
            holder.statusView.visibility = if (elem.userType != 3) View.VISIBLE else View.GONE

            val ctx = holder.itemView.context
            // Only status 1 gets the normal text colour; any other value, for example 2, greys out
            // the name and phone.
            val color = if (elem.userStatus != 1) R.color.text_disabled else R.color.text_normal
            val color1 = ContextCompat.getColor(ctx, color)
            holder.nameView.setTextColor(color1)
            holder.phoneView.setTextColor(color1)

            // The button offers the opposite action, so an active row (status 1) is labelled
            // disable.
            holder.toggleButton.text =
                if (elem.userStatus != 1) {
                    getString(R.string.enable)
                } else {
                    getString(R.string.disable)
                }
            // Types 4 and 5 each get their own label, and their tag switches to the disabled
            // background only when the status is exactly 2.
            when (elem.userType) {
                4 -> {
                    holder.statusView.text = getString(R.string.user_type_4)
                    holder.statusView.setBackgroundResource(
                        if (elem.userStatus != 2) {
                            R.drawable.bg_tag_type_4
                        } else {
                            R.drawable.bg_tag_disabled
                        }
                    )
                }
                5 -> {
                    holder.statusView.text = getString(R.string.user_type_5)
                    holder.statusView.setBackgroundResource(
                        if (elem.userStatus != 2) {
                            R.drawable.bg_tag_type_5
                        } else {
                            R.drawable.bg_tag_disabled
                        }
                    )
                }
                else -> {
                    // do nothing
                }
            }

            holder.contentLayout.setOnClickListener {
                // The swipe menu is closed first so the row is not left open after returning.
                holder.swipeLayout.closeMenu()
                // The employee id is passed under the key employee_userid, and the trailing lambda
                // reloads the list.
                startActivityForResultWithParams(
                    EmployeeEditActivity::class.java,
                    1,
                    "employee_userid",
                    elem.userId,
                ) {
                    refreshData()
                }
            }
            holder.deleteButton.setOnClickListener {
                holder.swipeLayout.closeMenu()
                val title = getString(R.string.delete_employee)
                val tip = getString(R.string.delete_employee_tip)
                // Nothing is sent until the user confirms with OK.
                TextDialog(ctx, title, tip)
                    .setOnOk {
                        launchJob {
                            // The dialog's OK callback runs the delete request here. A
                            // non-null result is an error message to show. On null the list
                            // reloads so the removed row disappears.
                            val msg = AgsNet.deleteDrone(elem.userId)
                            if (msg != null) {
                                showToast(msg)
                            } else {
                                refreshData()
                                showToast(getString(R.string.delete_success))
                            }
                        }
                    }
                    .show()
            }
            holder.toggleButton.setOnClickListener {
                holder.swipeLayout.closeMenu()
                // switch the employee between status 1 and status 2
                val status = if (elem.userStatus == 1) 2 else 1
                launchJob {
                    // The whole user record is sent back from the row's current fields with only
                    // the status changed. Stale name or phone values in the row would overwrite
                    // the server copy. The row has no data permission, so it comes from the detail.
                    val dataAuth = AgsNet.getEmployeeDetail(elem.userId).first?.dataAuth ?: 1
                    // A null result is treated as success and triggers a reload, while a non-null
                    // result is shown as a toast.
                    val msg = AgsNet.updateUser(
                        UpdateUserInfo(
                            elem.userId,
                            elem.userName,
                            elem.userPhone,
                            status,
                            elem.userType,
                            dataAuth,
                            null
                        )
                    )
                    if (msg != null) {
                        showToast(msg)
                    } else {
                        refreshData()
                    }
                }
            }
        }
    }

    /**
     * Each view is looked up once when the holder is created, so binding a row does not have to
     * search the view tree again.
     */
    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val header = itemView.findViewById<ImageView>(R.id.header)
        val nameView = itemView.findViewById<TextView>(R.id.name)
        val phoneView = itemView.findViewById<TextView>(R.id.phone)
        val statusView = itemView.findViewById<TextView>(R.id.type_tag)
        val swipeLayout = itemView.findViewById<SwipeMenuLayout>(R.id.swipe_layout)
        val contentLayout = itemView.findViewById<LinearLayout>(R.id.content_layout)
        val deleteButton = itemView.findViewById<TextView>(R.id.delete)
        val toggleButton = itemView.findViewById<TextView>(R.id.toggle_status)
    }
}
