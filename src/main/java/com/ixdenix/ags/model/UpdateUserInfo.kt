package com.ixdenix.ags.model

/**
 * A null password is allowed, while every other field must be supplied.
 */
data class UpdateUserInfo(
    val userId: String,      // 用户id
    val userName: String,    // 用户名称
    val userPhone: String,   // 用户电话
    val isEnable: Int,       // 是否启用
    val userType: Int,       // 用户类型
    val dataAuth: Int,       // 数据权限
    val password: String?    // 密码(可为空)
)
