/*
 * Fetches block plans around a point, narrows them by a keyword, orders them by distance from the
 * last requested location, and loads one full plan when a block is selected. loadPlansNear queries
 * the server and fills the allPlans cache. It then runs filterByKeyword and sortByDistance and
 * posts the result to plans. refreshPlans repeats that filter and sort on the cache without a
 * network call, using the current keyword and location. selectPlan posts the fetched plan, or null
 * on error, to plan.
 */
package app.viewmodel

import androidx.lifecycle.MutableLiveData
import app.device.PathCodec
import app.geo.CoordTransform
import app.geo.CoordTransform.LatLng2
import app.repo.net.AgsNet
import com.ixdenix.ags.model.BlockPlan
import com.ixdenix.ags.model.Plan
import viewmodel.BaseViewModel

class BlocksModel : BaseViewModel() {

    var pending = false
    var location: LatLng2? = null
    var keyword: String = ""
    val plans = MutableLiveData<List<BlockPlan>>()
    val plan = MutableLiveData<Plan>()
    var extra = ""
        private set
    private val allPlans = ArrayList<BlockPlan>()

    private class PlanDistance(val distance: Double, val plan: BlockPlan)

    /**
     * The farmer name is matched ignoring case, while the phone and the block name are matched
     * case-sensitively. A null name or phone never matches. An empty keyword returns a copy of the
     * whole cache.
     */
    private fun filterByKeyword(keyword: String): List<BlockPlan> {
        val tmp = ArrayList<BlockPlan>()
        if (keyword != "") {
            for (p in allPlans) {
                if ((p.farmerName?.contains(keyword, true) == true)
                    || (p.farmerPhone?.contains(keyword) == true)
                    || p.blockName.contains(keyword)
                ) {
                    tmp.add(p)
                }
            }
        } else {
            tmp.addAll(allPlans)
        }
        return tmp
    }

    /**
     * Each plan is scored by the centroid of its first boundary path, which is the mean of that
     * path's points projected relative to origin. The score is the squared pixel distance, which
     * is enough for ordering: a centroid at (3,4) scores 25 and sorts ahead of one at (6,0), which
     * scores 36. The boundary must decode to at least one non-empty path.
     */
    private fun sortByDistance(list: List<BlockPlan>, origin: LatLng2): List<BlockPlan> {
        val projection = CoordTransform.PixelProjector(origin.lat, origin.lng)
        var tmp = ArrayList<PlanDistance>()
        for (plan in list) {
            val paths = PathCodec.toPaths2D(plan.boundary)
            var x = 0.0
            var y = 0.0
            for (point in paths[0]) {
                x += point.lat
                y += point.lng
            }
            val pixel = projection.toPixelFromDegrees(x / paths[0].size, y / paths[0].size)
            tmp.add(PlanDistance(pixel.x * pixel.x + pixel.y * pixel.y, plan))
        }
        if (tmp.size > 1) {
            tmp.sortWith(Comparator(fun(o1: PlanDistance, o2: PlanDistance): Int {
                return o1.distance.compareTo(o2.distance)
            }))
        }
        var result = ArrayList<BlockPlan>()
        for (d in tmp) {
            result.add(d.plan)
        }
        return result
    }

    fun loadPlansNear(lat: Double, lng: Double) {
        // The keyword is captured before the job starts, so edits made while the request is
        // running do not change this load's filter.
        val keyword = keyword
        addJob {
            location = LatLng2(lat, lng)
            val now = System.currentTimeMillis()
            // The offset is the degree equivalent of 5000 m at this point, so the query box spans
            // lat ± offset.lat and lng ± offset.lng.
            val offset = CoordTransform.metersToDegrees(LatLng2(lat, lng), 5000f)
            val list = AgsNet.getBlockPlans(
                lat + offset.lat,
                lat - offset.lat,
                lng + offset.lng,
                lng - offset.lng,
                now - 7 * 24 * 60 * 60 * 1000,
                now
            )
            // A null response leaves both the cache and the posted list unchanged.
            list?.let {
                allPlans.clear()
                allPlans.addAll(it)
                var list1 = filterByKeyword(keyword)
                location?.let {
                    list1 = sortByDistance(list1, location!!)
                }
                plans.postValue(list1)
            }
        }
    }

    fun selectPlan(bp: BlockPlan, additional: String = "") {
        // pending and extra are set synchronously, before the job runs; nothing in this class
        // resets pending.
        pending = true
        this.extra = additional
        addJob {
            val p = AgsNet.getPlan(bp.planId, bp.localPlanId)
            // An error in second takes priority and posts null, so observers can detect the
            // failure. If both first and second are null, nothing is posted.
            if (p.second != null) {
                plan.postValue(null)
            } else if (p.first != null) {
                plan.postValue(p.first!!)
            }
        }
    }

    fun refreshPlans() {
        // This runs on the caller's thread against the cached plans; postValue hands the list to
        // observers on the main thread.
        var list = filterByKeyword(keyword)
        location?.let {
            list = sortByDistance(list, location!!)
        }
        plans.postValue(list)
    }

    public override fun onRelease() {
    }
}
