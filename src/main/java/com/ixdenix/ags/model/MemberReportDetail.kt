package com.ixdenix.ags.model

/** 队员作业报告中的一条飞行记录 */
data class MemberReportDetail(
    val droneId: String,
    val sortieId: Long,
    val createTime: Long,
    val isAuto: Boolean,
    val regionName: String,
    val sprayRange: Float,
)
