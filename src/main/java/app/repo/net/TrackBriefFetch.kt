/*
 * Requests brief records for several tracks in one service call.
 */
package app.repo.net

import com.ixdenix.ags.model.TrackBrief

internal class TrackBriefFetch(
    private val trackIds: List<Long>
) : suspend () -> List<TrackBrief> {
    override suspend fun invoke(): List<TrackBrief> {
        // The ids go as one comma-separated string, so [3, 7] becomes "3,7".
        return AgsNet.service.getTrackBrief(trackIds.joinToString(","))
    }
}
