/*
 * Holds a user, a team, paging and a start and end time; invoking it fetches one page of
 * MemberReportDetail from getUserWorkReport.
 */
package app.repo.net

import com.ixdenix.ags.model.MemberReportDetail
import com.ixdenix.ags.model.Page

internal class UserWorkReportFetcher(
    private val userId: Long,
    private val teamId: Long,
    private val page: Int,
    private val pageSize: Int,
    private val startTime: Long,
    private val endTime: Long
) : suspend () -> Page<MemberReportDetail> {
    /**
     * The arguments are passed in the same order as the constructor declares them.
     */
    override suspend fun invoke(): Page<MemberReportDetail> =
        AgsNet.service.getUserWorkReport(userId, teamId, page, pageSize, startTime, endTime)
}
