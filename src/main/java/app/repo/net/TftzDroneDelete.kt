/*
 * Defers a service call that deletes a Tftz drone by id and codes.
 */
package app.repo.net

internal class TftzDroneDelete(
    private val id: Long,
    private val codes: String
) : suspend () -> Unit {
    override suspend fun invoke() {
        AgsNet.service.deleteTftzDrone(id, codes)
    }
}
