/*
 * Captures paging, search, term, optional filters and a status; invoking it fetches one page of
 * BlockWorks from getBlockWorks.
 */
package app.repo.net

import com.ixdenix.ags.model.BlockWorks
import com.ixdenix.ags.model.Page

internal class BlockWorksFetcher(
    private val page: Int,
    private val pageSize: Int,
    private val search: String,
    private val term: String,
    private val droneId: Long?,
    private val teamId: Long?,
    private val sortieType: Long?,
    private val status: String
) : suspend () -> Page<BlockWorks> {
    override suspend fun invoke(): Page<BlockWorks> =
        AgsNet.service.getBlockWorks(page, pageSize, search, term, droneId, teamId, sortieType, status)
}
