/*
 * Groups the TftzTrack items of one sortieId and droneId into a single mutable list.
 */
package com.ixdenix.ags.model

data class TftzTrackList(
    val sortieId: Long,
    val droneId: String,
    val droneInfos:MutableList<TftzTrack>
)
