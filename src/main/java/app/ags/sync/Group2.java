/*
 * Immutable holder for a group's id, its parent group's id and its non-null name. There are no
 * setters, and the two-argument constructor creates a group whose parent id is 0.
 */
package app.ags.sync;

import kotlin.jvm.internal.Intrinsics;

public final class Group2 {
    private long groupId;
    private long parentId;
    private String name;

    /**
     * The name is checked under the label name here, and again under groupName by the main
     * constructor.
     */
    public Group2(long groupId, String name) {
        this(0L, groupId, checkName(name));
    }

    public Group2(long parentId, long groupId, String name) {
        Intrinsics.checkNotNullParameter(name, "groupName");
        this.parentId = parentId;
        this.groupId = groupId;
        this.name = name;
    }

    // 在委托给主构造之前先校验 name
    private static String checkName(String name) {
        Intrinsics.checkNotNullParameter(name, "name");
        return name;
    }

    public final long getGroupId() {
        return this.groupId;
    }

    public final long getParentId() {
        return this.parentId;
    }

    public final String getName() {
        return this.name;
    }
}
