/*
 * Adds paging to the list base: fetchPage is called with a 1-based page index, and each successful
 * page is appended to the kept items, or replaces them on refresh. After each success or
 * removeItem, items and previousItems both hold the current list, so the next append builds on it.
 * onRelease refreshes, and fetchData reads only page 1.
 */
package app.viewmodel

import androidx.lifecycle.MutableLiveData
import com.ixdenix.ags.model.Page
import java.util.ArrayList

abstract class SimpleRefreshViewModel<T> @JvmOverloads constructor(private val pageSize: Int = 20) :
    SimpleListViewModel<T>() {

    private var pageIndex = 1
    private val items = ArrayList<T>()
    private var previousItems: List<T> = emptyList()

    /** Posted when a load ends without a page (the error, or null), so the list stops waiting. */
    val finishEvent = MutableLiveData<String?>()

    abstract suspend fun fetchPage(page: Int, pageSize: Int): Pair<Page<T>?, String?>

    fun removeItem(position: Int) {
        items.removeAt(position)
        // A copy is taken so that clearing items in the next load does not empty the snapshot.
        previousItems = ArrayList(items)
        getPageLive().postValue(Pair(items.size, items))
    }

    /**
     * 加载某页的数据
     * @param reload 是否为拉取最新第一页的数据
     */
    private fun loadPage(reload: Boolean) {
        addJob {
            val pair = fetchPage(pageIndex, pageSize)
            val resultPage = pair.first
            val error = pair.second
            if (error != null) {
                message.postValue(error)
            } else if (resultPage != null) {
                val finalItems = ArrayList<T>()
                // Example: 20 kept items plus a page of 20 posts (page total, 40 items); the total
                // comes from the page, not from the list size.
                if (!reload) {
                    finalItems.addAll(previousItems)
                }
                finalItems.addAll(resultPage.list)
                onDataLoaded(resultPage.total, finalItems)
                getPageLive().postValue(Pair(resultPage.total, finalItems))
                items.clear()
                items.addAll(finalItems)
                previousItems = finalItems
            }
            if (error != null || resultPage == null) finishEvent.postValue(error)
        }
    }

    /**
     * 加载下一页数据
     */
    fun loadNextPage() {
        pageIndex += 1
        loadPage(false)
    }

    /**
     * 拉取最新的第一页数据
     */
    fun refresh() {
        pageIndex = 1
        loadPage(true)
    }


    override fun onRelease() {
        refresh()
    }

    override suspend fun fetchData(): Pair<List<T>?, String?> {
        val pair = fetchPage(1, pageSize)
        return Pair(pair.first?.list, pair.second)
    }
}
