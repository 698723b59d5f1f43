/*
 * Pairs a task id with a list of Block objects; the list must be non-null in the constructor and
 * the setter, where null fails with an exception, and it is kept as the same list object, so
 * outside changes show through getBlocks.
 */
package com.ixdenix.ags.model;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;

public final class BlockList {

    private long taskId;

    private List<Block> blocks;

    public BlockList(long taskId, List<Block> blocks) {
        Intrinsics.checkNotNullParameter(blocks, "blocks");
        this.taskId = taskId;
        this.blocks = blocks;
    }

    public final List<Block> getBlocks() {
        return this.blocks;
    }

    public final long getTaskId() {
        return this.taskId;
    }

    public final void setBlocks(List<Block> blocks) {
        Intrinsics.checkNotNullParameter(blocks, "<set-?>");
        this.blocks = blocks;
    }

    public final void setTaskId(long taskId) {
        this.taskId = taskId;
    }
}
