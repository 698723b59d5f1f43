/*
 * Lists the accounts available for the filter activity's task as checkable rows and keeps the
 * activity's groupIds and groupNames in step with the user's choice. The selection lives locally
 * in selectedAccounts. Every change, whether a row click or a clear/select-all index from
 * onSelected, is followed by updateFilterLists, which rebuilds the activity's lists from it, and
 * by refreshAdapter, which redraws the checkboxes. Loading goes through AccountsViewModel, which
 * fetches by the activity's taskId.
 */
package com.ixdenix.ags.view.fragment.tftz

import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import callback.IndexListener
import com.ixdenix.ags.model.TftzAccount
import com.ixdenix.ags.view.activity.tftz.TftzReportFilterActivity
import com.ixdenix.ags.view.fragment.SimpleRecyclerFragment
import app.viewmodel.SimpleListViewModel
import app.repo.net.AgsNet
import com.ixdenix.ags.R.id as IdRes
import com.ixdenix.ags.R.layout as LayoutRes
import app.widget.BaseRecyclerAdapter

class AccountsFragment : SimpleRecyclerFragment<TftzAccount, AccountsFragment.AccountViewHolder>(LayoutRes.fragment_recycler), IndexListener {

    /**
     * Local selection that is never read back from the activity, so a new instance starts empty
     * while the activity's lists keep whatever they held until the next change.
     */
    private val selectedAccounts = mutableListOf<TftzAccount>()

    override fun createAdapter(): BaseRecyclerAdapter<TftzAccount, AccountViewHolder> {
        return AccountAdapter()
    }

    /**
     * Index 0 clears the selection and index 1 selects every loaded row; any other index leaves
     * the selection as it is but still resyncs and redraws.
     */
    override fun onSelected(index: Int) {

        val reportFilterActivity = activity as TftzReportFilterActivity
        when (index) {

            0 -> {

                reportFilterActivity.groupIds.clear()
                reportFilterActivity.groupNames.clear()
                selectedAccounts.clear()
            }

            1 -> {

                // Replaces the selection with a copy of the whole current item list.
                val accounts = items
                selectedAccounts.clear()
                selectedAccounts.addAll(accounts)
            }
        }

        updateFilterLists()
        refreshAdapter()
    }

    override fun createViewModel(): SimpleListViewModel<TftzAccount> {
        val filterActivity = activity as TftzReportFilterActivity
        // Scoped to the activity, so the fetched list survives recreation of this fragment;
        // filterId is set from the activity's taskId on every creation.
        val viewModel = ViewModelProvider(requireActivity())[AccountsViewModel::class.java]
        viewModel.filterId = filterActivity.taskId
        return viewModel
    }

    override fun onItemClick(index: Int, item: TftzAccount) {

        // Toggle: an account already selected (matched by accountId) is removed, otherwise it is
        // added.
        if (isAccountSelected(item)) {

            selectedAccounts.remove(item)
        }
        else {

            selectedAccounts.add(item)
        }

        updateFilterLists()
        refreshAdapter()
    }

    private fun isAccountSelected(account: TftzAccount): Boolean {

        // Matches by accountId only; the scan is linear and bindItem runs it once for every bound
        // row.
        return selectedAccounts.any { it.accountId == account.accountId }
    }

    /**
     * Copies the selected accounts into the filter activity's lists.
     */
    private fun updateFilterLists() {

        val filterActivity = activity as TftzReportFilterActivity
        // Both lists are cleared and refilled together, so position i in groupIds and groupNames
        // always refers to the same account; ids are stored as strings.
        filterActivity.groupIds.clear()
        filterActivity.groupNames.clear()

        selectedAccounts.forEach {

            filterActivity.groupNames.add(it.accountName)
            filterActivity.groupIds.add(it.accountId.toString())
        }
    }

    private inner class AccountAdapter : BaseRecyclerAdapter<TftzAccount, AccountViewHolder>(LayoutRes.item_check_text) {

        override fun createHolder(v: View): AccountViewHolder {
            return AccountViewHolder(v)
        }

        override fun bindItem(holder: AccountViewHolder, elem: TftzAccount) {

            holder.nameText.text = elem.accountName
            // The check state is derived from the selection on every bind, so a recycled row never
            // keeps a stale check.
            holder.checkBox.isChecked = isAccountSelected(elem)
        }
    }

    class AccountViewHolder(v: View) : RecyclerView.ViewHolder(v) {

        val nameText: TextView = v.findViewById(IdRes.text)
        val checkBox: CheckBox = v.findViewById(IdRes.checkbox)
    }

    class AccountsViewModel : SimpleListViewModel<TftzAccount>() {

        /**
         * Task id used by fetchData; it stays 0 until createViewModel sets it.
         */
        var filterId: Long = 0

        override suspend fun fetchData(): Pair<List<TftzAccount>?, String?> {

            // Passes through AgsNet's pair of an account list and an error message unchanged.
            return AgsNet.getTftzAccounts(filterId)
        }
    }
}
