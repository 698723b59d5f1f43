/*
 * Holds paging values and optional sortie time bounds, and asks the service for one page of the
 * user's sorties only when invoked.
 */
package app.repo.net

import com.ixdenix.ags.model.Page
import com.ixdenix.ags.model.SortieItem

internal class MySortiesFetch(
    private val page: Int,
    private val size: Int,
    private val sortieStartTime: Long?,
    private val sortieEndTime: Long?
) : suspend () -> Page<SortieItem> {
    /**
     * Each call makes a new request with the same captured arguments.
     */
    override suspend fun invoke(): Page<SortieItem> {
        return AgsNet.service.getMySorties(page, size, sortieStartTime, sortieEndTime)
    }
}
