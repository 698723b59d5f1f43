package com.ixdenix.ags.view.activity

import android.os.Bundle
import android.widget.BaseAdapter
import android.widget.ListView
import com.ixdenix.ags.R
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.footer.ClassicsFooter
import com.scwang.smartrefresh.layout.header.ClassicsHeader
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import kotlinx.coroutines.Job
import ui.showToast

/**
 * A paged list screen: the subclass's layout holds a SmartRefreshLayout `refresh` around a
 * ListView `list`. The first page (pages start at 1) is pulled when the screen opens and on each
 * pull down, the next one on a pull up while the last page came full; a tapped row goes to
 * selectFlyer. loadFlyers hands its request to fetchFlyers, so that leaving the screen cancels it.
 */
abstract class RefreshListActivity<T> @JvmOverloads constructor(layoutResId: Int, private val limit: Int = 20) :
    BaseActivity(layoutResId), OnRefreshListener, OnLoadMoreListener {

    private val data = ArrayList<T>()
    private var page = 1
    private var request: Job? = null
    private lateinit var refresh: SmartRefreshLayout
    private lateinit var adapter: BaseAdapter

    abstract fun createAdapter(dataSet: List<T>): BaseAdapter

    /** Loads one page; complete gets the page's items, or the error message. */
    abstract fun loadFlyers(page: Int, limit: Int, complete: (List<T>?, String?) -> Unit)

    open fun selectFlyer(index: Int, item: T) {
    }

    fun fetchFlyers(request: Job) {
        this.request = request
    }

    fun refreshList() {
        adapter.notifyDataSetChanged()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        refresh = findViewById(R.id.refresh)
        refresh.setRefreshHeader(ClassicsHeader(this))
        refresh.setRefreshFooter(ClassicsFooter(this))
        refresh.setOnRefreshListener(this)
        refresh.setOnLoadMoreListener(this)
        refresh.setEnableLoadMore(false)
        adapter = createAdapter(data)
        val list = findViewById<ListView>(R.id.list)
        list.adapter = adapter
        list.setOnItemClickListener { _, _, position, _ -> selectFlyer(position, data[position]) }
        refresh.autoRefresh()
    }

    override fun onRefresh(refreshLayout: RefreshLayout) = load(1)

    override fun onLoadMore(refreshLayout: RefreshLayout) = load(page + 1)

    private fun load(page: Int) {
        loadFlyers(page, limit) { items, error ->
            refresh.finishRefresh()
            refresh.finishLoadMore()
            if (error != null || items == null) {
                // The list stays as it was; a failed next page is asked for again on the next pull.
                error?.let { showToast(this, it) }
            } else {
                if (page == 1) data.clear()
                data.addAll(items)
                this.page = page
                refresh.setEnableLoadMore(items.size >= limit)
                adapter.notifyDataSetChanged()
            }
        }
    }

    override fun onDestroy() {
        request?.cancel()
        super.onDestroy()
    }
}
