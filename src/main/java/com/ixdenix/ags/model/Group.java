/*
 * Holds a mutable member group as an id and a name; the name is checked against null both at
 * construction and in its setter.
 */
package com.ixdenix.ags.model;

import kotlin.jvm.internal.Intrinsics;

// 队员分组实体类
public final class Group {

    // 分组ID
    private long groupId;
    // 分组名称
    private String groupName;

    public Group(long groupId, String groupName) {
        // Fails with an exception naming the parameter if groupName is null, so getGroupName never
        // returns null.
        Intrinsics.checkNotNullParameter(groupName, "groupName");
        this.groupId = groupId;
        this.groupName = groupName;
    }

    public final long getGroupId() {
        return groupId;
    }

    public final String getGroupName() {
        return groupName;
    }

    public final void setGroupId(long groupId) {
        this.groupId = groupId;
    }

    public final void setGroupName(String groupName) {
        Intrinsics.checkNotNullParameter(groupName, "<set-?>");
        this.groupName = groupName;
    }
}
