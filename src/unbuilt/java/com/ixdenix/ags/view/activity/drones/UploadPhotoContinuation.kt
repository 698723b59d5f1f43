/*
 * Runs as a suspending block that uploads one sortie photo and shows a success or failure toast.
 * Latitude and longitude are read from their AtomicReferences only when the block is invoked, so
 * both must hold non-null values by then or the !! throws.
 */
package com.ixdenix.ags.view.activity.drones

import app.StringRes
import com.ixdenix.ags.model.SortiePhoto
import java.util.concurrent.atomic.AtomicReference
import app.repo.net.AgsNet
import ui.showToast

internal class UploadPhotoContinuation(
    private val photoPath: String,
    private val sortieId: Long?,
    private val latitude: AtomicReference<Double?>,
    private val longitude: AtomicReference<Double?>,
    private val remark: String,
    private val activity: FlyHistoryDetailActivity,
) : suspend () -> Unit {
    override suspend fun invoke() {
        val sortiePhoto = SortiePhoto(
            photoPath, sortieId, latitude.get()!!, longitude.get()!!, remark
        )
        val error = AgsNet.uploadSortiePhoto(sortiePhoto)
        // Any non-null error is replaced by the generic failure string; the error text itself is
        // never shown.
        val message = if (error != null) {
            activity.getString(StringRes.upload_fail)
        } else {
            activity.getString(StringRes.upload_success)
        }
        activity.showToast(message)
    }
}
