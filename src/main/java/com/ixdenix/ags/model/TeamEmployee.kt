/*
 * Holds a team member's id, name and image URL, plus a changeable selection flag that also counts
 * in equals and hashCode.
 */
package com.ixdenix.ags.model

data class TeamEmployee constructor(
    val userId: String,
    val username: String,
    val userHeadUrl: String,
    var isSelected: Boolean
) {
}
