/*
 * Defers a drone state change by handing the given DroneState to updateDroneState when invoked,
 * and nothing is returned.
 */
package app.repo.net

import com.ixdenix.ags.repo.net.model.DroneState

/**
 * 更改droneState状态
 * @param state 要更改后的状态
 */
internal class UpdateDroneStateContinuation2(
	private val state: DroneState
) : suspend () -> Unit {
	override suspend fun invoke() {
		AgsNet.service.updateDroneState(state)
	}
}
