/*
 * Immutable user record; userType defaults to 3 and dataAuth to 1 when a caller omits them.
 */
package com.ixdenix.ags.model

data class AddUserInfo(
    val userPhone: String,
    val userName: String,
    val isEnable: Int,
    val userType: Int = 3,
    val dataAuth: Int = 1
)
