/*
 * Forwards a group id, page and size plus three nullable values to getTeamWorkReport on invoke,
 * returning its page of reports.
 */
package app.repo.net

import com.ixdenix.ags.model.Page
import com.ixdenix.ags.model.TeamWorkReport

internal class GetTeamWorkReportContinuation(
    private val groupId: Long,
    private val page: Int,
    private val size: Int,
    private val time1: Long?,
    private val time2: Long?,
    private val accountIds: Array<Long>?
) : suspend () -> Page<TeamWorkReport> {
    override suspend fun invoke(): Page<TeamWorkReport> =
        AgsNet.service.getTeamWorkReport(groupId, page, size, time1, time2, accountIds)
}
