package com.ixdenix.ags.model

/** 飞行记录详情 */
data class FlyHistoryDetail(
    val workId: Long,
    val blockId: Long?,
    val blockNum: String?,
    val startTime: Long,
    val endTime: Long,
    val isAuto: Boolean,
    val region: Region,
    val sprayRange: Float,
    val sprayCapacity: Float,
    val accountName: String,
    val groupName: String?,
    val operUserName: String,
    val concatPhone: String?,
    val task: TaskDetail?,
)
