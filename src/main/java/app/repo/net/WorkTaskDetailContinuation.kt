/*
 * Fetches one work task's detail by id on invoke and returns the TaskList.
 */
package app.repo.net

import com.ixdenix.ags.model.TaskList

/** 作业任务详情 */
internal class WorkTaskDetailContinuation(
	private val id: Long
) : suspend () -> TaskList {
	override suspend fun invoke(): TaskList =
		AgsNet.service.workTaskDetail(id)
}
