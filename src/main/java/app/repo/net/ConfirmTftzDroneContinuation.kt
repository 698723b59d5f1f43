/*
 * Holds a task id and a device id and sends both to confirmTftzDrone when invoked.
 */
package app.repo.net

/** 确认飞机 */
internal class ConfirmTftzDroneContinuation(
	private val taskId: Long,
	private val deviceId: String
) : suspend () -> Unit {
	override suspend fun invoke() {
		AgsNet.service.confirmTftzDrone(taskId, deviceId)
	}
}
