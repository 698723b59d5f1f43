/*
 * Defers a drone rename: the UpdateDroneNameInfo is sent to updateDroneName on invoke, and any
 * result is discarded.
 */
package app.repo.net

import com.ixdenix.ags.repo.net.model.UpdateDroneNameInfo

/** 修改飞机名称 */
internal class UpdateDroneNameContinuation(
	private val info: UpdateDroneNameInfo
) : suspend () -> Unit {
	override suspend fun invoke() {
		AgsNet.service.updateDroneName(info)
	}
}
