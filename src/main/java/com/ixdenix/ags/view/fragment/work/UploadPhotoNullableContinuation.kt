/*
 * Does the same photo upload as the non-null variant, but accepts a missing sortie id or
 * coordinates.
 */
package com.ixdenix.ags.view.fragment.work

import com.ixdenix.ags.model.SortiePhoto
import app.repo.net.AgsNet

internal class UploadPhotoNullableContinuation(
    private val droneId: String,
    private val sortieId: Long?,
    private val lat: Double?,
    private val lng: Double?,
    private val photoUrl: String,
) : suspend () -> Unit {
    override suspend fun invoke() {
        // Missing values become zero, so a null latitude with a longitude of 30.5 uploads the
        // position (0.0, 30.5).
        val photo = SortiePhoto(droneId, sortieId ?: 0L, lat ?: 0.0, lng ?: 0.0, photoUrl)
        AgsNet.uploadSortiePhoto(photo)
    }
}
