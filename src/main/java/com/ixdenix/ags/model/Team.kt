package com.ixdenix.ags.model

import app.resources2.UserSession

/**
 * 我的團隊
 */
data class Team(
    val groupId: Long,
    val groupName: String,
    val accountId: Long,
    val leaderUserId: Long,
    val createTime: Long,
    /**
     * 是否为当前团队
     */
    val current: Boolean,
    val inGroup: Boolean,
    val hasAuth: Boolean,
    /** What the team's detail (group/{id}) adds: members, tasks, and the area the team sprayed. */
    val userCount: Int = 0,
    val taskCount: Int = 0,
    val sprayArea: Float = 0f
) {

    //身份:0队长，1队员
    val identity: Int
        get() {
            // Recomputed on every read, so it follows the current session user and is never fixed
            // at construction.
            val leaderUserId = this.leaderUserId
            val info = UserSession.instance.getUserInfo()
            // With no logged-in user, every team reports MEMBER, even for the leader.
            return if (info != null && leaderUserId == info.userId) LEADER else MEMBER
        }

    /**
     * These values match the identity rule: 0 means leader, 1 means member.
     */
    companion object {
        const val LEADER = 0
        const val MEMBER = 1
    }
}
