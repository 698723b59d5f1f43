/*
 * Fragment base whose layout root must be a ListView; initViews casts it and hands it, with the
 * context, to the subclass's populateList.
 */
package com.ixdenix.ags.view.fragment

import android.content.Context
import android.widget.ListView
import com.ixdenix.ags.R
import callback.BaseFragment

abstract class ListBaseFragment : BaseFragment(R.layout.f0) {
    abstract fun populateList(context: Context, listView: ListView)

    override fun initViews() {
        populateList(requireContext(), view as ListView)
    }

}
