package app.ags.sync;

/**
 * Only the remote id is kept.
 */
public final class BlockTimes {
    private long remoteBlockId;

    public final long getRemoteBlockId() {
        return remoteBlockId;
    }

    // The timestamp argument is accepted but not stored.
    public BlockTimes(long remoteId, long timestamp) {
        remoteBlockId = remoteId;
    }
}
