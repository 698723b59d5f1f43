/*
 * Converts a flat coordinate array into a closed ring string, logging in first when no token is
 * held, then returns the graph features the service finds for that ring.
 */
package app.repo.net

import com.ixdenix.ags.repo.net.model.MFFeature
import com.ixdenix.ags.repo.net.model.MFGraph
import com.ixdenix.ags.repo.net.model.MFMessage
import ui.toFixed
import app.device.toPoints

internal class MfGraphContinuation(
    private val coords: DoubleArray,
) : suspend () -> MFFeature {
    override suspend fun invoke(): MFFeature {
        // log in to the graph service first when there is no token yet
        if (AgsNet.mfToken.isBlank()) {
            AgsNet.mfLogin()
        }
        val coordinates = mutableListOf<String>()
        for (point in toPoints(coords)) {
            coordinates.add("${toFixed(point.x, 6)} ${toFixed(point.y, 6)}")
        }
        //闭合区域
        coordinates.add(coordinates[0])
        // Pairs are space-separated and comma-joined, with the first pair repeated last; having no
        // points makes the first-element lookup above throw.
        val result = coordinates.joinToString(",")
        val mFMessage: MFMessage<MFGraph> = AgsNet.service.mfGetGraph(
            result,
            AgsNet.mfToken,
            ".mcfly.com.cn",
        )
        return (mFMessage.data as MFGraph).features
    }
}
