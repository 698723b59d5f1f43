/*
 * Suspendable call object that fetches one page of fly history for a container, passing
 * currentPage and pageSize to the service unchanged.
 */
package app.repo.net

import com.ixdenix.ags.model.Page
import com.ixdenix.ags.model.WorkFlyHistory

internal class WorkFlyHistoryCall(
    val containerId: Long,
    val currentPage: Int,
    val pageSize: Int,
) : suspend () -> Page<WorkFlyHistory> {

    override suspend fun invoke(): Page<WorkFlyHistory> {
        return AgsNet.service.getWorkFlyHistory(
            containerId = containerId,
            currentPage = currentPage,
            pageSize = pageSize
        )
    }
}
