/*
 * Lists cached crop species as checkable rows and returns the checked crop ids to the caller as a
 * comma-separated string. createViewModel2 copies the "cropIds" extra, with spaces removed, into
 * the view model. fetchData then pre-checks every species whose id appears in that string.
 * Checkbox toggles and row clicks change isChecked on the shared items and enable the FAB only
 * while something is checked. The FAB finishes with RESULT_OK under key "crop".
 */
package com.ixdenix.ags.view.activity

import android.os.Bundle
import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.ixdenix.ags.model.Species
import com.ixdenix.ags.R.drawable as DrawableIds
import com.ixdenix.ags.R.id as IdRes
import com.ixdenix.ags.R.layout as LayoutRes
import com.ixdenix.ags.R.string as StringRes
import app.viewmodel.CacheModel
import app.viewmodel.SimpleListViewModel
import app.base.ListBaseActivity
import app.widget.BaseRecyclerAdapter

class CropsActivity : ListBaseActivity<CropsActivity.CropItem, CropsActivity.CropViewHolder>(LayoutRes.activity_list) {

    /**
     * Mutable isChecked lets clicks and toggles flip state in place on the listed items.
     */
    class CropItem(
        var isChecked: Boolean,
        val species: Species
    )

    class CropViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val checkBox: CheckBox = view.findViewById(IdRes.checkbox)
        val nameText: TextView = view.findViewById(IdRes.crop_name)
    }

    /**
     * Assigned in createViewModel2; holds the same instance the list base uses.
     */
    private lateinit var vm: ViewModel

    class ViewModel : SimpleListViewModel<CropItem>() {
        /**
         * Comma-separated crop ids without spaces; matched against each species id as a string.
         */
        var selectedIds: String = ""

        override suspend fun fetchData(): Pair<List<CropItem>?, String?> {
            val allSpecies = CacheModel.getCropsList()
            // For example, "3,7" pre-checks only species whose cropId is 3 or 7.
            val selectedIdList = selectedIds.split(",").toSet()

            return allSpecies.map { species ->
                CropItem(
                    isChecked = selectedIdList.contains(species.cropId.toString()),
                    species = species
                )
            } to null
        }
    }

    /**
     * Inner, so bind callbacks can reach the activity's FAB and hasChecked.
     */
    private inner class CropAdapter : BaseRecyclerAdapter<CropItem, CropViewHolder>(LayoutRes.item_crop) {
        override fun createHolder(v: View): CropViewHolder {
            return CropViewHolder(v)
        }

        override fun bindItem(holder: CropViewHolder, elem: CropItem) {
            // Reset on every bind so a recycled holder stops writing into its previous row's item;
            // set before isChecked below, so that assignment may fire it.
            holder.checkBox.setOnCheckedChangeListener { _, checked ->
                elem.isChecked = checked
                items[holder.adapterPosition].isChecked = checked
                // Update FAB state
                findViewById<FloatingActionButton>(IdRes.fab).isEnabled = hasChecked()
            }
            holder.checkBox.isChecked = elem.isChecked
            holder.nameText.text = elem.species.cropName
        }
    }

    /**
     * Stops at the first checked item; an empty list gives false.
     */
    internal fun hasChecked(): Boolean {
        for (element in getItems()) {
            if (element.isChecked) {
                return true
            }
        }
        return false
    }

    // Single selection: only the clicked item stays checked
    override fun onItemClick(position: Int, item: CropItem) {
        getItems().forEachIndexed { index, element ->
            element.isChecked = index == position
        }
        // Rebinds the rows so their checkboxes show the new states.
        refreshAdapter()
        findViewById<FloatingActionButton>(IdRes.fab).isEnabled = hasChecked()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        findViewById<TextView>(IdRes.title).text = getString(StringRes.crops_title)

        // Setup FAB for saving selection
        findViewById<FloatingActionButton>(IdRes.fab).apply {
            isEnabled = false // Initially disabled until something is selected
            setImageResource(DrawableIds.ic_confirm)
            // Ids keep list order, so checked ids 3 then 7 give "3,7".
            setOnClickListener {
                // Get all checked items and their IDs
                val selectedIds = getItems()
                    .filter { it.isChecked }
                    .map { it.species.cropId }
                    .joinToString(",")

                // Return result
                finishWithResult(RESULT_OK, "crop", selectedIds)
            }
        }
    }

    override fun createViewModel2(): SimpleListViewModel<CropItem> {
        // ViewModelProvider keeps one instance per activity scope, and selectedIds is reassigned
        // from the intent on each call.
        vm = ViewModelProvider(this).get(ViewModel::class.java)
        // Spaces are stripped so "1, 2" matches ids by exact string comparison in fetchData.
        vm.selectedIds = (intent.getStringExtra("cropIds") ?: "").replace(" ", "")
        return vm
    }

    override fun createAdapter(): BaseRecyclerAdapter<CropItem, CropViewHolder> {
        return CropAdapter()
    }

}
