/*
 * Pairs a BlockWorks item with a checked flag; both fields can be replaced through setters.
 */
package com.ixdenix.ags.model;

public final class Works {
    private boolean isCheck;

    private BlockWorks work;

    public Works(boolean isCheck, BlockWorks work) {
        this.isCheck = isCheck;
        this.work = work;
    }

    public final BlockWorks getWork() {
        return this.work;
    }

    public final boolean isCheck() {
        return this.isCheck;
    }

    public final void setCheck(boolean isCheck) {
        this.isCheck = isCheck;
    }

    public final void setWork(BlockWorks work) {
        this.work = work;
    }
}
