/*
 * Fetches the page of drones for the given project id as a suspend function.
 */
package app.repo.net

import com.ixdenix.ags.model.Page
import com.ixdenix.ags.model.TftzDrone

internal class TftzDronesCoroutine(private val projectId: Long) : suspend () -> Page<TftzDrone> {
    override suspend fun invoke(): Page<TftzDrone> =
        AgsNet.service.getTftzDrones(projectId)
}
