/*
 * Lists the drones for the filter activity's task as checkable rows and edits the activity's
 * droneIds list directly. createViewModel makes selectedDrones point to that same list, so clicks
 * and the clear/select-all actions from onSelected change the activity's filter with no copy step,
 * and refreshAdapter redraws the checkboxes. DronesViewModel flattens the task's drone briefs into
 * strings of the form id/name, and each string serves as both the shown label and the selection
 * key.
 */
package com.ixdenix.ags.view.fragment.tftz

import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import callback.IndexListener
import com.ixdenix.ags.view.activity.tftz.TftzReportFilterActivity
import com.ixdenix.ags.view.fragment.SimpleRecyclerFragment
import app.viewmodel.SimpleListViewModel
import app.repo.net.AgsNet
import com.ixdenix.ags.R.id as IdRes
import com.ixdenix.ags.R.layout as LayoutRes
import app.widget.BaseRecyclerAdapter

class DronesFragment : SimpleRecyclerFragment<String, DronesFragment.DroneViewHolder>(LayoutRes.fragment_recycler), IndexListener {

    /**
     * Same list object as the activity's droneIds; it is assigned in createViewModel, which has to
     * run before any click, onSelected call or bind touches it.
     */
    private lateinit var selectedDrones: MutableList<String>

    override fun createAdapter(): BaseRecyclerAdapter<String, DroneViewHolder> {

        return DroneAdapter()
    }

    /**
     * Index 0 clears the selection and index 1 replaces it with all loaded rows; any other index
     * only redraws.
     */
    override fun onSelected(index: Int) {

        when (index) {

            0 -> selectedDrones.clear()

            1 -> {

                val drones = items
                selectedDrones.clear()
                selectedDrones.addAll(drones)
            }
        }

        refreshAdapter()
    }

    override fun createViewModel(): SimpleListViewModel<String> {

        val reportFilterActivity = activity as TftzReportFilterActivity
        // Scoped to the activity, so the list survives fragment recreation; activity!! throws if
        // the fragment is not attached.
        val viewModel = ViewModelProvider(activity!!)[DronesViewModel::class.java]
        viewModel.filterId = reportFilterActivity.taskId
        selectedDrones = reportFilterActivity.droneIds
        return viewModel
    }

    override fun onItemClick(index: Int, item: String) {

        // The selection keys are the full id/name strings, so the same id under a different name
        // counts as a separate entry.
        if (selectedDrones.contains(item)) {

            selectedDrones.remove(item)
        }
        else {

            selectedDrones.add(item)
        }

        refreshAdapter()
    }

    private inner class DroneAdapter : BaseRecyclerAdapter<String, DroneViewHolder>(LayoutRes.item_check_text) {

        override fun createHolder(v: View): DroneViewHolder {
            return DroneViewHolder(v)
        }

        override fun bindItem(holder: DroneViewHolder, elem: String) {

            holder.nameText.text = elem
            // Derived from the shared list on every bind, so recycled rows show the current state.
            holder.checkBox.isChecked = selectedDrones.contains(elem)
        }
    }

    class DroneViewHolder(v: View) : RecyclerView.ViewHolder(v) {

        val nameText: TextView = v.findViewById(IdRes.text)
        val checkBox: CheckBox = v.findViewById(IdRes.checkbox)
    }

    class DronesViewModel : SimpleListViewModel<String>() {

        var filterId: Long = 0

        override suspend fun fetchData(): Pair<List<String>?, String?> {

            // The result pairs the briefs with an error message; any error wins and yields no list
            // at all.
            val brief = AgsNet.getTftzDroneBriefs(filterId)
            val drones = brief.first
            val exception = brief.second

            if (exception != null) {

                return null to exception
            }

            val names = mutableListOf<String>()

            // Null brief lists or null inner drone lists add nothing, so the result is an empty
            // list rather than null. A drone with id 7 and no name becomes "7/".
            drones?.forEach { droneBrief ->

                droneBrief.drones?.forEach {

                    names.add("${it.droneId}/${it.droneName ?: ""}")
                }
            }

            return names to null
        }
    }
}
