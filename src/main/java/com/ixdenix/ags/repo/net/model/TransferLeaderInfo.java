/*
 * Immutable pair of longs, a group id and a leaderUserId. The constructor checks neither, so zero
 * or negative values are accepted.
 */
package com.ixdenix.ags.repo.net.model;

public final class TransferLeaderInfo {
    private final long groupId;
    private final long leaderUserId;

    public TransferLeaderInfo(long groupId, long leaderUserId) {
        this.groupId = groupId;
        this.leaderUserId = leaderUserId;
    }

    public final long getGroupId() {
        return this.groupId;
    }

    public final long getLeaderUserId() {
        return this.leaderUserId;
    }
}
