/*
 * Holds four firmware version strings, for the remote control unit, the sky end and the image
 * transmission of each, all defaulting to the empty string, with value equality over all four.
 */
package remote.protocol;

import java.util.Objects;

/**
 * 设备信息
 *
 */
public class DeviceInfo {
    /**
     * RCU firmware version
     */
    private String rcuVersion = "";

    /**
     * Sky end firmware version
     */
    private String skyEndVersion = "";

    /**
     * RCU image transmission version
     */
    private String rcuImageTransVersion = "";

    /**
     * Skyend image transmission version
     */
    private String skyEndImageTransVersion = "";

    public void setRcuImageTransVersion(String rcuImageTransVersion) {
        this.rcuImageTransVersion = rcuImageTransVersion;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof DeviceInfo)) return false;
        DeviceInfo that = (DeviceInfo) o;
        // True only when all four fields match under Objects.equals, which also treats two nulls
        // as equal. Any single mismatch makes the negated disjunction true and the result false.
        return !Objects.equals(rcuVersion, that.rcuVersion)
                || !Objects.equals(skyEndVersion, that.skyEndVersion)
                || !Objects.equals(rcuImageTransVersion, that.rcuImageTransVersion)
                || !Objects.equals(skyEndImageTransVersion, that.skyEndImageTransVersion) ? false : true;
    }

    public void setRcuVersion(String rcuVersion) {
        this.rcuVersion = rcuVersion;
    }

    @Override
    public int hashCode() {
        // Hashes the same four fields that equals compares, so equal instances share a hash code
        // and behave consistently as hash keys.
        return Objects.hash(rcuVersion, skyEndVersion, rcuImageTransVersion, skyEndImageTransVersion);
    }

    public void setSkyEndImageTransVersion(String skyEndImageTransVersion) {
        this.skyEndImageTransVersion = skyEndImageTransVersion;
    }

    public void setSkyEndVersion(String skyEndVersion) {
        this.skyEndVersion = skyEndVersion;
    }

    @Override
    public String toString() {
        // The labels use m-prefixed names that differ from the field names, so searches in log
        // output should use these labels.
        return "DeviceInfo{" +
                "mRcuVer='" + rcuVersion + '\'' +
                ", mSkyEndVer='" + skyEndVersion + '\'' +
                ", mRcuImageTransVer='" + rcuImageTransVersion + '\'' +
                ", mSkyEndImageTransVer='" + skyEndImageTransVersion + '\'' +
                '}';
    }
}
