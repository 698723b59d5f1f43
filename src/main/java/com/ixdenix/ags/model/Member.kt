package com.ixdenix.ags.model

import java.io.Serializable

/** 团队成员 */
data class Member(
    val userId: Long,
    val username: String,
    val userphone: String,
    val userHeadUrl: String,
    val addToGroupTime: Long,
) : Serializable
