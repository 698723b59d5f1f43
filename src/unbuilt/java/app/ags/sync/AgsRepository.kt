package app.ags.sync

import app.geo.MappedLogWriter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

object AgsRepository {

    fun sync() {
        // Fire-and-forget: the Boolean result is discarded.
        GlobalScope.launch {
            syncData()
        }
    }

    suspend fun syncData(): Boolean {
        return withContext(Dispatchers.IO) {
            try {
                runSync()
                MappedLogWriter.writeLog("sync success")
                true
            } catch (e: Exception) {
                MappedLogWriter.writeLog("sync failed: $e")
                false
            }
        }
    }

    // Orders sorties by id, highest first.
    class DescendingComparator<T : LocalSortie> : Comparator<T> {
        override fun compare(o1: T?, o2: T?): Int {
            // Arguments are swapped so higher ids sort first; ids 3 and 7 order as 7, 3.
            return compareValues(o2!!.id, o1!!.id)
        }
    }
}
