package com.ixdenix.ags.model

/**
 * 作业报表 告警状态
 */
data class BulletinState(
    val count2: Int, // 警告数量
    val count1: Int, // 报告数量
)
