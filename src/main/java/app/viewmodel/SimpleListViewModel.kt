/*
 * Base view model that loads a whole list through fetchData, starting from onRelease, and
 * publishes it on pageLive as a (count, items) pair. An error string goes to message instead and
 * takes priority over a list. onDataLoaded runs before the pair is posted, and when both parts are
 * null nothing is posted.
 */
package app.viewmodel

import androidx.lifecycle.MutableLiveData
import java.util.ArrayList
import viewmodel.BaseViewModel

abstract class SimpleListViewModel<T> : BaseViewModel() {

    private var pageLive = MutableLiveData<Pair<Int, List<T>>>()

    private fun loadData() {
        addJob {
            val pair = fetchData()
            val list = pair.first
            val error = pair.second
            if (error != null) {
                message.postValue(error)
            } else if (list != null) {
                val array = ArrayList<T>()
                array.addAll(list)
                onDataLoaded(list.size, array)
                pageLive.postValue(Pair(list.size, array))
            }
        }
    }

    abstract suspend fun fetchData(): Pair<List<T>?, String?>

    open fun onDataLoaded(total: Int, data: List<T>) {

    }

    override fun onRelease() {
        loadData()
    }

    fun getPageLive(): MutableLiveData<Pair<Int, List<T>>> {
        return pageLive
    }
}
