/*
 * Immutable wrapper holding one block id as a long, with no validation.
 */
package com.ixdenix.ags.repo.net.model;

public final class BlockId {
    private final long blockId;

    public BlockId(long blockId) {
        this.blockId = blockId;
    }

    public final long getBlockId() {
        return blockId;
    }
}
