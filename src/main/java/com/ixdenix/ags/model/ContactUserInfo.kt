package com.ixdenix.ags.model

/**
 * 农户详情信息
 */
data class ContactUserInfo(
    val contactUserName: String, // 农户姓名
    val contactUserPhone: String, // 农户手机号码
)
