/*
 * Immutable holder for a group name; the constructor throws on null but accepts any string,
 * including an empty one.
 */
package com.ixdenix.ags.repo.net.model;

import kotlin.jvm.internal.Intrinsics;

public final class CreateGroupInfo {
    private final String groupName;

    public CreateGroupInfo(String groupName) {
        Intrinsics.checkNotNullParameter(groupName, "groupName");
        this.groupName = groupName;
    }

    public final String getGroupName() {
        return this.groupName;
    }
}
