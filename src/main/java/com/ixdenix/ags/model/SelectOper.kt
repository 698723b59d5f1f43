/*
 * Pairs a Long userId with username; generated equality compares both fields.
 */
package com.ixdenix.ags.model

data class SelectOper(val userId: Long,
                      val username: String,)
