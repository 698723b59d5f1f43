/*
 * Pairs a Block with a checked flag, both mutable, for a selectable list of task blocks; the block
 * may never be null.
 */
package com.ixdenix.ags.model;

import kotlin.jvm.internal.Intrinsics;

// 任务地块列表实体
public final class TaskBlock {

    private boolean isCheck;
    private Block blocks;

    public TaskBlock(boolean isCheck, Block blocks) {
        Intrinsics.checkNotNullParameter(blocks, "blocks");
        this.isCheck = isCheck;
        this.blocks = blocks;
    }

    /**
     * Returns the stored Block itself, not a copy, so edits to it are shared with every other
     * holder.
     */
    public final Block getBlocks() {
        return this.blocks;
    }

    public final boolean isCheck() {
        return this.isCheck;
    }

    public final void setBlocks(Block blocks) {
        Intrinsics.checkNotNullParameter(blocks, "<set-?>");
        this.blocks = blocks;
    }

    public final void setCheck(boolean isCheck) {
        this.isCheck = isCheck;
    }

}
