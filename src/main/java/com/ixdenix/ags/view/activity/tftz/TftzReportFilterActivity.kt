package com.ixdenix.ags.view.activity.tftz

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import app.base.ToolbarBaseActivity
import callback.IndexListener
import com.ixdenix.ags.view.fragment.tftz.AccountsFragment
import com.ixdenix.ags.view.fragment.tftz.DronesFragment
import com.ixdenix.ags.R.id as IdRes
import com.ixdenix.ags.R.layout as LayoutRes
import com.ixdenix.ags.R.string as StringRes

/**
 * The report's filter: the owners' accounts or the drones of the project, picked on two tabs
 * (none or all at once, or one by one); OK returns them to the report.
 */
class TftzReportFilterActivity : ToolbarBaseActivity(LayoutRes.activity_tftz_report_filter), View.OnClickListener {
    /**
     * -1 when the intent carries no "TASKID".
     */
    var taskId = 0L
    val groupIds = mutableListOf<String>()
    val groupNames = mutableListOf<String>()
    val droneIds = mutableListOf<String>()
    /**
     * One instance per tab for the activity's life, indexed as show() and onClick() use them: 0
     * accounts, 1 drones. Both pages must implement IndexListener, since the select buttons cast
     * them.
     */
    private val pages = listOf<Fragment>(AccountsFragment(), DronesFragment())
    /**
     * The page now in filter_content, which the select buttons act on.
     */
    private var shown = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        // Read before super.onCreate, so anything that super.onCreate starts already finds it.
        taskId = intent.getLongExtra("TASKID", -1)
        super.onCreate(savedInstanceState)
        findViewById<TextView>(IdRes.title).setText(StringRes.tftz_filter_title)
        listOf(IdRes.tab_accounts, IdRes.tab_drones, IdRes.select_none, IdRes.select_all, IdRes.confirm)
            .forEach { findViewById<View>(it).setOnClickListener(this) }
        show(0)
    }

    private fun show(index: Int) {
        shown = index
        // commitNow runs the replace at once, so the content and the tab states agree before the
        // next click.
        supportFragmentManager.beginTransaction().replace(IdRes.filter_content, pages[index]).commitNow()
        findViewById<View>(IdRes.tab_accounts).isSelected = index == 0
        findViewById<View>(IdRes.tab_drones).isSelected = index == 1
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            IdRes.tab_accounts -> show(0)
            IdRes.tab_drones -> show(1)
            // The shown page gets 0 for none and 1 for all.
            IdRes.select_none -> (pages[shown] as IndexListener).onSelected(0)
            IdRes.select_all -> (pages[shown] as IndexListener).onSelected(1)
            // Each list goes out as one comma-joined string, and an empty list as an empty string.
            IdRes.confirm -> finishWithResult(
                RESULT_OK,
                "extra_drone_id", droneIds.joinToString(","),
                "extra_group_id", groupIds.joinToString(","),
                "extra_group_name", groupNames.joinToString(",")
            )
        }
    }
}
