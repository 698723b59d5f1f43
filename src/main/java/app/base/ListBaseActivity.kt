/*
 * Base activity showing a RecyclerView list fed by a view model, with an empty-state view and an
 * optional floating action button that slides away while scrolling down. Subclasses supply the
 * adapter and view model; onCreate looks up the views first, then observes the view model's page
 * data and messages, so every page update replaces the adapter items and toggles the empty view.
 * Clicks and long clicks are forwarded, with the item at that position, to overridable hooks. The
 * grid has one column in portrait and two in landscape.
 */
package app.base

import android.os.Bundle
import android.view.View
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator
import android.widget.AdapterView
import android.widget.RelativeLayout
import androidx.annotation.LayoutRes
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.viewmodel.SimpleListViewModel
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.ixdenix.api.widget.ClickableRecyclerView
import app.widget.BaseRecyclerAdapter
import com.ixdenix.ags.R
import ui.isLandscape
import ui.showToast

abstract class ListBaseActivity<T, VH : RecyclerView.ViewHolder>(@LayoutRes contentLayoutId: Int) :
    ToolbarBaseActivity(contentLayoutId) {
    private lateinit var lm: GridLayoutManager
    private lateinit var list: ClickableRecyclerView
    private var fab: FloatingActionButton? = null
    private lateinit var empty: View
    private lateinit var adapter: BaseRecyclerAdapter<T, VH>
    private lateinit var vm: SimpleListViewModel<T>


    /**
     * dummy method
     */
    open fun onItemClick(position: Int, item: T) {

    }

    /**
     * Runs at the start of onCreate, before any view lookups and before the adapter and view model
     * exist.
     */
    open fun initViews() {
    }

    private fun onItemClicked(parent: AdapterView<*>, view: View, position: Int, id: Long) {
        onItemClick(position, adapter.items[position])
    }

    private fun onItemLongClicked(
        parent: AdapterView<*>,
        view: View,
        position: Int,
        id: Long
    ): Boolean {
        onItemLongClick(position, adapter.items[position])
        // Returns true so the long click is reported as handled.
        return true
    }

    open fun onItemLongClick(position: Int, item: T) {

    }

    abstract fun createAdapter(): BaseRecyclerAdapter<T, VH>

    abstract fun createViewModel2(): SimpleListViewModel<T>

    private fun onErrorMessage(s: String?) {
        s ?: return
        showToast(this, s)
        // Clearing after the toast keeps the same message from being shown again when the LiveData
        // redelivers its latest value, such as to a new observer.
        vm.clearMessage()
    }

    private fun showFab() {
        fab?.animate()?.translationY(0f)
            ?.setInterpolator(DecelerateInterpolator(3.0f))
    }
    private fun hideFab() {
        fab?.apply {
            // The cast throws if the button's parent is not a RelativeLayout; moving down by
            // height plus bottom margin, e.g. 56 + 16 = 72 pixels, clears both the button and its
            // margin.
            val layoutParams = layoutParams as RelativeLayout.LayoutParams
            val fabBottomMargin = layoutParams.bottomMargin
            val distanceToScroll = height + fabBottomMargin
            animate().translationY(distanceToScroll.toFloat())
                .setInterpolator(AccelerateInterpolator(3.0f))
        }
    }

    open fun onPageLoaded(page: Int) {

    }

    private fun onDataChanged(c: Pair<Int, List<T>>) {
        val page = c.first
        val it = c.second
        // The empty view is toggled from the new list before the adapter receives it, then the
        // subclass hook gets the page number.
        setEmptyState(it.isEmpty())
        adapter.setItems(it)
        onPageLoaded(page)
    }

    fun onItemChangedAt(position: Int) {
        // The position is ignored; the whole list is rebound.
        adapter.notifyDataSetChanged()
    }

    fun getItem(position: Int) = adapter.items[position]
    fun getItemCount() = adapter.itemCount
    fun getItems(): List<T> = adapter.items

    /**
     * Returns a new list of matching items; the adapter's items are left unchanged.
     */
    fun filterItems(filter: (T) -> Boolean): List<T> {
        val result = mutableListOf<T>()
        adapter.items.forEach {
            if (filter(it)) {
                result.add(it)
            }
        }
        return result
    }

    private fun setEmptyState(showEmpty: Boolean) {
        empty.visibility = if (showEmpty) View.VISIBLE else View.GONE
        list.visibility = if (showEmpty) View.GONE else View.VISIBLE
    }

    fun refreshAdapter() {
        adapter.notifyDataSetChanged()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        initViews()

        val fab = findViewById<View>(R.id.fab)
        // The fab is optional: if the view is missing or not a FloatingActionButton it stays null,
        // and no scroll listener is added below.
        this.fab = when (fab) {
            is FloatingActionButton -> fab
            else -> null
        }
        list = findViewById(R.id.list)
        lm = GridLayoutManager(this, 1)
        list.layoutManager = lm
        empty = findViewById(R.id.empty)
        adapter = createAdapter()
        list.setOnItemClickListener(this::onItemClicked)
        list.setOnItemLongClickListener(this::onItemLongClicked)
        if (this.fab != null) {
            list.addOnScrollListener(ScrollListener())
        }
        list.adapter = adapter
        // The view model is created and observed only after the list, empty view and adapter
        // exist, because onDataChanged uses all three.
        vm = createViewModel2()
        vm.getPageLive().observe(this, this::onDataChanged)
        vm.message.observe(this, this::onErrorMessage)
        vm.release()
    }

    override fun onStart() {
        super.onStart()
        // Set in onStart so the column count follows the orientation each time the activity
        // starts.
        lm.spanCount = if (isLandscape(this)) 2 else 1
    }

    private inner class ScrollListener : RecyclerView.OnScrollListener() {
        /**
         * Distance accumulated toward the next toggle; isListVisible is true while the fab is
         * shown.
         */
        private var scrolledDistance = 0
        private val ENOUGH_DISTANCE = 10
        private var isListVisible = true

        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            super.onScrolled(recyclerView, dx, dy)

            // The check runs before dy is added, and only dy in the toggling direction is summed:
            // with the fab shown, downward steps of 6 reach 12 and the third event hides it;
            // upward steps of -8 then reach -24 and the next event shows it.
            if (scrolledDistance > ENOUGH_DISTANCE && isListVisible) {
                isListVisible = false
                hideFab()
                scrolledDistance = 0
            } else if (scrolledDistance < -20 && !isListVisible) {
                isListVisible = true
                showFab()
                scrolledDistance = 0
            }

            if ((isListVisible && dy > 0) || (!isListVisible && dy < 0)) {
                scrolledDistance += dy
            }
        }
    }
}
