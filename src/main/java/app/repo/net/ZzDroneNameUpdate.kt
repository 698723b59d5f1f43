/*
 * Defers a service call that renames a Zz drone by device code. The update object is held by
 * reference, so changes made to it before invoke are what get sent.
 */
package app.repo.net

import com.ixdenix.ags.repo.net.model.UpdateZzDroneNameInfo

internal class ZzDroneNameUpdate(
    private val deviceCode: String,
    private val update: UpdateZzDroneNameInfo
) : suspend () -> Unit {
    override suspend fun invoke() {
        AgsNet.service.updateZzDroneName(deviceCode, update)
    }
}
