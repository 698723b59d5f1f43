/*
 * Fetches SortieInfo for several ids in one request.
 */
package app.repo.net

import com.ixdenix.ags.model.SortieInfo

internal class GetSortieInfoContinuation(
    private val ids: List<Long>
) : suspend () -> List<SortieInfo> {
    override suspend fun invoke(): List<SortieInfo> {
        // The ids are sent as one comma-joined string, so [3, 7] becomes "3,7".
        val str = ids.joinToString(",")
        return AgsNet.service.getSortieInfo(str)
    }
}
