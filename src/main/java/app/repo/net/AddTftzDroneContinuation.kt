/*
 * Binds an id and a TftzAddDrone so that invoking the function calls addTftzDrone with both.
 */
package app.repo.net

import com.ixdenix.ags.repo.net.model.TftzAddDrone

internal class AddTftzDroneContinuation(
    private val id: Long,
    private val drone: TftzAddDrone
) : suspend () -> Unit {

    override suspend fun invoke() {
        AgsNet.service.addTftzDrone(id, drone)
    }
}
