/*
 * Immutable request carrying a group name and a group id. The constructor takes the name first and
 * the id second, which is the reverse of the field order.
 */
package com.ixdenix.ags.repo.net.model;

import kotlin.jvm.internal.Intrinsics;

public final class UpdateGroupNameInfo {
    private final long groupId;
    private final String groupName;

    public UpdateGroupNameInfo(String groupName, long groupId) {
        Intrinsics.checkNotNullParameter(groupName, "groupName");
        this.groupName = groupName;
        this.groupId = groupId;
    }

    public final long getGroupId() {
        return this.groupId;
    }

    public final String getGroupName() {
        return this.groupName;
    }
}
