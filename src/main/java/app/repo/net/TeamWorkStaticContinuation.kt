/*
 * Holds a team's work-statistics query and runs it on invoke, where teamId is required while
 * taskId and fsId may be null.
 */
package app.repo.net

import com.ixdenix.ags.model.FlyHistoryStatic

/** 团队作业统计 */
internal class TeamWorkStaticContinuation(
	private val teamId: Long,
	private val taskId: Long?,
	private val fsId: Long?,
	private val planIds: Array<Long>
) : suspend () -> FlyHistoryStatic {
	override suspend fun invoke(): FlyHistoryStatic =
		AgsNet.service.getTeamWorkStatic(teamId, taskId, fsId, planIds)
}
