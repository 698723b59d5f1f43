/*
 * Suspending callback that builds a sortie photo record from the drone id, sortie id, coordinates
 * and photo URL it was given, then uploads that record through the network layer.
 */
package com.ixdenix.ags.view.fragment.work

import com.ixdenix.ags.model.SortiePhoto
import app.repo.net.AgsNet

internal class UploadPhotoContinuation(
    private val droneId: String,
    private val sortieId: Long,
    private val lat: Double,
    private val lng: Double,
    private val photoUrl: String,
) : suspend () -> Unit {
    override suspend fun invoke() {
        val photo = SortiePhoto(droneId, sortieId, lat, lng, photoUrl)
        AgsNet.uploadSortiePhoto(photo)
    }
}
