/*
 * Compact immutable employee record with Int status and type codes; userId is a String, unlike
 * SelectOper's Long.
 */
package com.ixdenix.ags.model

data class SimpleEmployeeInfo(val auth: String,
                              val userId: String,
                              val userName: String,
                              val userPhone: String,
                              val userStatus: Int,
                              val userType: Int,
                              val userHeadUrl: String)
