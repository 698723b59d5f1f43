package com.ixdenix.ags.model

/** 轨迹接口返回的外层 */
data class FlyHistoryLocusWarper(
    val sortie: FlyHistoryLocus?,
)
