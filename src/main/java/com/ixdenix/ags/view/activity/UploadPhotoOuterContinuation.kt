/*
 * A suspending action that, when invoked, builds a SortiePhoto from its drone id, time, position
 * and photo string and uploads it through AgsNet.
 */
package com.ixdenix.ags.view.activity

import com.ixdenix.ags.model.SortiePhoto
import app.repo.net.AgsNet

internal class UploadPhotoOuterContinuation(
        private val droneId: String,
        private val curTime: Long,
        private val lng: Double,
        private val lat: Double,
        private val photo: String
) : suspend () -> Unit {
    override suspend fun invoke() {
        val sortiePhoto = SortiePhoto(droneId, curTime, lng, lat, photo)
        AgsNet.uploadSortiePhoto(sortiePhoto)
    }
}
