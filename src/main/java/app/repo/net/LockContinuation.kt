/*
 * Fetches and returns the lock detail for the drone with this serial number.
 */
package app.repo.net

import com.ixdenix.ags.model.DroneDetail

internal class LockContinuation(
    private val droneSn: String
) : suspend () -> DroneDetail {
    override suspend fun invoke(): DroneDetail {
        return AgsNet.service.getLock(droneSn)
    }
}
