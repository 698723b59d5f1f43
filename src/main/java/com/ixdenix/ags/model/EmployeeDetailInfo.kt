package com.ixdenix.ags.model

/**
 * 获取赛事管理员详情
 * @param userId 用户id
 * @param userName 用户姓名
 * @param userPhone 用户手机号
 * @param isEnable 1启用 2禁用
 * @param userHeadUrl 头像url
 * @param userType 1机主 2操作手 3喷洒员
 * @param dataAuth 1 无数据权限, 2 有赛事管理员数据权限
 */
data class EmployeeDetailInfo(
    val userId: String,
    val userName: String,
    val userPhone: String,
    val isEnable: Int,
    val userHeadUrl: String,
    val userType: Int,
    val dataAuth:Int
)
