/*
 * Sends droneData with the given id and accountId to the service, and returns nothing when the
 * call completes.
 */
package app.repo.net

import com.ixdenix.ags.repo.net.model.TftzAddDrone

internal class UpdateTftzDroneDateCoroutine(
    private val id: Long,
    private val accountId: String,
    private val droneData: TftzAddDrone
) : suspend () -> Unit {
    override suspend fun invoke() {
        AgsNet.service.updateTftzDroneDate(id, accountId, droneData)
    }
}
