/*
 * Holds version details as strings and ints; toString writes every field in order after "VER:",
 * and isModernVersion compares the parsed code with 800000000.
 */
package device.protocol;

import java.util.Locale;

public class VersionRecord {

    public String versionName;
    public String versionCode;
    public int major;
    public int minor;
    public int patch;
    public int build;
    public int revision;

    public String channel;
    public String platform;
    public String signature;

    /**
     * Whether the numeric version code is above 800000000.
     */
    public boolean isModernVersion() {
        // versionCode must be a decimal int string; null, non-numeric text or values past
        // 2147483647 throw NumberFormatException.
        int version = Integer.parseInt(this.versionCode);
        return version > 800000000;
    }

    @Override
    public String toString() {
        return String.format(Locale.US, "VER:%s,%s,%d,%d,%d,%d,%d,%s,%s,%s",
                versionName, versionCode, major, minor, patch, build, revision,
                channel, platform, signature);
    }
}
