/*
 * Immutable request body pairing a group id with one string of user ids; the constructor throws if
 * userIds is null, and neither value can change after construction.
 */
package com.ixdenix.ags.repo.net.model;

import kotlin.jvm.internal.Intrinsics;

public final class AddGroupMemberInfo {
    private final long groupId;
    private final String userIds;

    public AddGroupMemberInfo(long groupId, String userIds) {
        Intrinsics.checkNotNullParameter(userIds, "userIds");
        this.groupId = groupId;
        this.userIds = userIds;
    }

    public final long getGroupId() {
        return groupId;
    }

    public final String getUserIds() {
        return userIds;
    }
}
