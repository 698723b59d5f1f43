/*
 * Fetches the list of report drone briefs for the given project id.
 */
package app.repo.net

import com.ixdenix.ags.model.TftzDroneBrief

internal class TftzReportDronesCoroutine(private val projectId: Long) : suspend () -> List<TftzDroneBrief> {
    override suspend fun invoke(): List<TftzDroneBrief> =
        AgsNet.service.getTftzReportDrones(projectId)
}
