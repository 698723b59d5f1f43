package com.ixdenix.ags.view.activity

import com.ixdenix.ags.model.SortiePhoto
import app.repo.net.AgsNet

/**
 * The photo's time and position as the manual flight screen found them (from the photo, or the
 * upload time and the map centre).
 */
internal class UploadPhotoInnerContinuation(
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
