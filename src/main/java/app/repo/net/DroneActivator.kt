/*
 * Invoking it calls getSelectTeams with the serial number and discards the result.
 */
package app.repo.net

internal class DroneActivator(private val sn: String) : suspend () -> Unit {
    override suspend fun invoke() {
        AgsNet.service.getSelectTeams(sn)
    }
}
