/*
 * Pairs a task id with a list of User objects. The list must be non-null in the constructor and
 * the setter, where null fails with an exception, and it is stored as passed, so later changes by
 * the caller show through getUsers.
 */
package com.ixdenix.ags.model;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;

public final class AccountList {

    private long taskId;

    private List<User> users;

    public AccountList(long taskId, List<User> users) {
        Intrinsics.checkNotNullParameter(users, "users");
        this.taskId = taskId;
        this.users = users;
    }

    public final long getTaskId() {
        return this.taskId;
    }

    public final List<User> getUsers() {
        return this.users;
    }

    public final void setTaskId(long taskId) {
        this.taskId = taskId;
    }

    public final void setUsers(List<User> users) {
        Intrinsics.checkNotNullParameter(users, "<set-?>");
        this.users = users;
    }
}
