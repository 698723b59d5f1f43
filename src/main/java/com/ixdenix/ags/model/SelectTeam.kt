/*
 * Pairs a Long groupId with groupName; generated equality compares both fields.
 */
package com.ixdenix.ags.model

data class SelectTeam(val groupId: Long,
                      val groupName: String,)
