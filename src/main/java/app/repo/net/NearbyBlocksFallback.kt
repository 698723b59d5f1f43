/*
 * Answers a nearby-blocks query from the local block store instead of the network, taking the same
 * coordinate parameters as NearbyBlocksFetch but no zoom range.
 */
package app.repo.net

import com.ixdenix.ags.model.BlockPlan
import app.ags.sync.AgsRepository as LocalBlockStore

internal class NearbyBlocksFallback(
    private val lat: Double,
    private val lon: Double,
    private val minLat: Double,
    private val minLon: Double
) : suspend () -> List<BlockPlan> {
    override suspend fun invoke(): List<BlockPlan> {
        return LocalBlockStore.findBlockPlansInArea(lat, lon, minLat, minLon)
    }
}
