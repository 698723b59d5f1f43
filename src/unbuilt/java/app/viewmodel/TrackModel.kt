/*
 * Keeps a live flight line made of fixedPoints, already simplified, followed by recentPoints, not
 * yet simplified. addPoint appends each fix and posts the joined line; once more than 100 recent
 * points pile up it starts optimizeTrack, which simplifies a snapshot on an IO thread and merges
 * it into fixedPoints under the same lock. Points arriving meanwhile collect in newPoints and
 * become the next recentPoints. clearPoints bumps clearCount so that a simplification started
 * before the clear is discarded.
 */
package app.viewmodel

import androidx.lifecycle.MutableLiveData
import app.device.GeometryUtils
import app.geo.CoordTransform.LatLng2
import app.geo.CoordTransform.PixelProjector
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class TrackModel {
    private var recentPoints: MutableList<LatLng2> = ArrayList()
        private var fixedPoints: MutableList<LatLng2> = ArrayList()
        private var newPoints: MutableList<LatLng2> = ArrayList()
        private var optimizing = false
        private var clearCount = 0


        private fun optimizeTrack(data: MutableLiveData<List<LatLng2>>) {
            val pointsClone = ArrayList<LatLng2>().apply { addAll(recentPoints) }
            // newPoints is emptied here, while addPoint holds the lock, so it collects only points
            // added after this snapshot.
            newPoints.clear()
            val generation = clearCount
            GlobalScope.launch(Dispatchers.IO) {

                // 换算为像素后抽稀
                val tempPoints = GeometryUtils.simplifyConverted(
                    pointsClone, PixelProjector(), 0.3
                )
                synchronized(this@TrackModel) {
                // A clear during simplification changed clearCount, so the stale result is dropped
                // and only the flag is reset.
                if (generation != clearCount) {
                    optimizing = false
                    return@launch
                }
                // 与已抽稀的航迹拼接，总点数超过800时丢弃最早的点
                val totalSize = tempPoints.size + fixedPoints.size
                // With 780 fixed and 40 simplified points the total is 820, so start is 20 and the
                // merged track keeps fixed points 20 to 779 plus the 40 new ones, exactly 800.
                val start = if (totalSize > 800) totalSize - 800 else 0
                val mergeCount = fixedPoints.size
                val newTempTrack = ArrayList<LatLng2>().apply { addAll(fixedPoints.subList(start, mergeCount)) }
                newTempTrack.addAll(tempPoints)
                data.postValue(ArrayList<LatLng2>().apply {
                    addAll(newTempTrack)
                    addAll(newPoints)
                })
                fixedPoints = newTempTrack
                // 抽稀期间新增的点作为下一批待抽稀的点
                recentPoints = newPoints
                newPoints = ArrayList()
                optimizing = false
                }
            }
        }

        fun addPoint(lat: Double, lng: Double, flightLine: MutableLiveData<List<LatLng2>>) = synchronized(this) {
            val latLng = LatLng2(lat, lng)
            recentPoints.add(latLng)
            newPoints.add(latLng)
            val merged=ArrayList<LatLng2>().apply {
                addAll(fixedPoints)
                addAll(recentPoints)
            }
            flightLine.postValue(merged)
            if (!optimizing && recentPoints.size > 100) {
                optimizing = true
                optimizeTrack(flightLine)
            }
        }

    fun clearPoints() = synchronized(this) {
        clearCount++
        recentPoints.clear()
        fixedPoints.clear()
        newPoints.clear()
    }
}
