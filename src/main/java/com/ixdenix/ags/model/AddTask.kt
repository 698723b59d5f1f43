/*
 * Immutable task record in which every field may be null, including the completion flag; crop,
 * work-type and block ids each arrive as one string.
 */
package com.ixdenix.ags.model

data class AddTask(
    val taskId: Long?,
    val taskName: String?,
    val startTime: Long?,
    val region: Int?,
    val cropIds: String?,
    val estimateArea: Float?,
    val address: String?,
    val workTypeIds: String?,
    val blockIds: String?,
    val isComplete: Boolean?
)
