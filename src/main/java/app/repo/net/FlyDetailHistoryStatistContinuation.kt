/*
 * Holds the filters for the flight-history statistics query and runs it on invoke, returning the
 * FlyHistoryStatic result.
 */
package app.repo.net

import com.ixdenix.ags.model.FlyHistoryStatic

/**
 * 飞行详情--飞行历史记录-统计数据
 * @param day 起飞时间
 */
internal class FlyDetailHistoryStatistContinuation(
	private val day: String?,
	private val droneId: Long?,
	private val taskId: Long?,
	private val fsId: Long?,
	private val teamId: Long?,
	private val status: Int?
) : suspend () -> FlyHistoryStatic {
	/**
	 * Unlike the paged history query, day may be null here and no paging values are sent.
	 */
	override suspend fun invoke(): FlyHistoryStatic =
		AgsNet.service.getFlyDetailHistoryStatist(day, droneId, taskId, fsId, teamId, status)
}
