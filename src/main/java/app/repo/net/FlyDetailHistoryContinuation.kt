/*
 * Packages one paged flight-history query as a suspend function that returns the service's Page of
 * SortieItem as received.
 */
package app.repo.net

import com.ixdenix.ags.model.Page
import com.ixdenix.ags.model.SortieItem

/** 飞行详情--飞行历史记录（分页） */
internal class FlyDetailHistoryContinuation(
	private val day: String,
	private val pageNo: Int,
	private val pageSize: Int,
	private val droneId: Long?,
	private val taskId: Long?,
	private val fsId: Long?,
	private val teamId: Long?,
	private val status: Int?
) : suspend () -> Page<SortieItem> {
	/**
	 * Nullable filters are passed through as they are, and no defaults or checks are applied to
	 * day, pageNo or pageSize here.
	 */
	override suspend fun invoke(): Page<SortieItem> =
		AgsNet.service.getFlyDetailHistory(day, pageNo, pageSize, droneId, taskId, fsId, teamId, status)
}
