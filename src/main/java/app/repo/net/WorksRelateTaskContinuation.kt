/*
 * Links the record with this id to a task whose id is passed as a String.
 */
package app.repo.net

/** 关联任务 */
internal class WorksRelateTaskContinuation(
	private val id: Long,
	private val taskId: String
) : suspend () -> Unit {
	override suspend fun invoke() {
		AgsNet.service.worksRelateTask(id, taskId)
	}
}
