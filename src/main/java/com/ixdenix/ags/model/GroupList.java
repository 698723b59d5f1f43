/*
 * Pairs a task id with its list of Group entries; both can be replaced, and the list is never
 * allowed to be null.
 */
package com.ixdenix.ags.model;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;

// 分组列表实体类
public final class GroupList {
    // 任务ID
    private long taskId;
    // 分组列表
    private List<Group> groups;

    public GroupList(long taskId, List<Group> groups) {
        Intrinsics.checkNotNullParameter(groups, "groups");
        this.taskId = taskId;
        this.groups = groups;
    }

    /**
     * Returns the stored list itself, so any change made through it is seen by this object and by
     * every other holder.
     */
    public final List<Group> getGroups() {
        return groups;
    }

    public final long getTaskId() {
        return taskId;
    }

    public final void setGroups(List<Group> groups) {
        Intrinsics.checkNotNullParameter(groups, "<set-?>");
        this.groups = groups;
    }

    public final void setTaskId(long taskId) {
        this.taskId = taskId;
    }
}
