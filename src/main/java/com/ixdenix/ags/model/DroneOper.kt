package com.ixdenix.ags.model

/**
 * 无人机操作手
 *
 * @param userHeadUrl 用户头像
 * @param username 用户姓名
 * @param userType 用户类型 2 操作手 3  喷洒员
 * @param userphone 用户手机号
 * @param userId 用户id
 * @param groupId 例作者编号
 */
data class DroneOper(
    val userId: Long,
    val username: String,
    val userphone: String,
    val userType: Int,
    val groupId: Long?,
    val userHeadUrl: String,
)
