/*
 * Defers a status lookup for one drone id, returning the service's list directly.
 */
package app.repo.net

import com.ixdenix.ags.model.DroneStatus

internal class GetDroneStatusContinuation(private val droneId: String) : suspend () -> List<DroneStatus> {
    override suspend fun invoke(): List<DroneStatus> =
        AgsNet.service.getDroneStatus(droneId)
}
