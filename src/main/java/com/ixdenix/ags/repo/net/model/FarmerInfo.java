/*
 * Immutable farmer record whose three fields, a boxed Long user id, a name and a phone, may all be
 * null, since the constructor checks none of them.
 */
package com.ixdenix.ags.repo.net.model;

public final class FarmerInfo {
    private final String farmerName;
    private final String farmerPhone;
    private final Long farmerUserId;

    public FarmerInfo(Long farmerUserId, String farmerName, String farmerPhone) {
        this.farmerUserId = farmerUserId;
        this.farmerName = farmerName;
        this.farmerPhone = farmerPhone;
    }

    public final String getFarmerName() {
        return this.farmerName;
    }

    public final String getFarmerPhone() {
        return this.farmerPhone;
    }

    public final Long getFarmerUserId() {
        return this.farmerUserId;
    }
}
