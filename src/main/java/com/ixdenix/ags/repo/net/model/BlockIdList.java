/*
 * Mutable holder of a task id and a list of BlockId entries, where both fields can be replaced
 * after construction through setters.
 */
package com.ixdenix.ags.repo.net.model;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;

public final class BlockIdList {
    private List<BlockId> blocks;
    private long taskId;

    public BlockIdList(long taskId, List<BlockId> blocks) {
        Intrinsics.checkNotNullParameter(blocks, "blocks");
        this.taskId = taskId;
        this.blocks = blocks;
    }

    public final List<BlockId> getBlocks() {
        return this.blocks;
    }

    public final long getTaskId() {
        return this.taskId;
    }

    public final void setBlocks(List<BlockId> list) {
        // Null lists are rejected here as in the constructor, so blocks cannot become null through
        // either path.
        Intrinsics.checkNotNullParameter(list, "<set-?>");
        this.blocks = list;
    }

    public final void setTaskId(long taskId) {
        this.taskId = taskId;
    }
}
