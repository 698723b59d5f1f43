/*
 * Fetches nearby block plans from the server, copies matching local fields onto them, and returns
 * the server's own list.
 */
package app.repo.net

import com.ixdenix.ags.model.BlockPlan
import app.ags.sync.AgsRepository as LocalBlockStore

internal class NearbyBlocksFetch(
    private val lat: Double,
    private val lon: Double,
    private val minLat: Double,
    private val minLon: Double,
    private val maxZoom: Long,
    private val minZoom: Long
) : suspend () -> List<BlockPlan> {
    override suspend fun invoke(): List<BlockPlan> {
        val net = AgsNet.service.getNearbyBlocks(lat, lon, minLat, minLon, maxZoom, minZoom)
        // merge local-only data into the plans returned by the server
        val local = LocalBlockStore.findBlockPlansInArea(minLon, minLat, lon, lat)
        // Server plans are changed in place, and the result keeps the server's order. Local plans
        // with no server counterpart are not added.
        net.forEach {
            // Takes the first local plan with the same blockId. The search is linear, so the cost
            // grows with the server count times the local count.
            val b = local.find { a -> it.blockId == a.blockId }
            // Without a match, the plan keeps the server's values for these fields.
            if (b != null) {
                it.additional = b.additional
                it.workPercent
                it.localBlockId = b.localBlockId
                it.localPlanId = b.localPlanId
            }
        }
        return net
    }
}
