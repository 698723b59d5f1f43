/*
 * Holds the decoded position, motion-sensor and status values of one device report, on top of
 * StatusReport. Two helpers reduce the mode words protectedMode and transientMode to 0, 1 or 2
 * codes. toSensorState turns the GNSS fields into a GpsFix, and toString prints the values in one
 * compact tagged line.
 */
package device.protocol;

import gps.GpsDetail;
import gps.GpsFix;
import java.util.Locale;

public class ImuData extends StatusReport {
    public double latitude;
    public double longitude;
    public float altitude;
    public float speed;
    public float accelX;
    public float hdop;
    public float gyroX;
    public float accelY;
    public float gyroY;
    public float accelZ;
    public float gyroZ;
    public float magX;
    public float magY;
    public int fixType;
    public int satelliteCount;
    public int timeTick;
    public short pitchRaw;
    public byte modeVolatile;
    public short gnssSatellites;
    public short gnssFixStatus;
    public short whileCode;
    public byte constCode;
    public short importCode;
    public short nativeCode;
    public short publicCode;
    public byte finalCode;
    public short returnCode;
    public short switchCode;
    public short privateCode;
    public short abstractCode;
    public int syncCode;
    public int fStatus;
    public float staticValue;
    public float continueValue;
    public float strictValue;
    public byte interfaceCode;
    public short bStatus;
    public short extendsCode;
    public short finallyCode;
    public int protectedMode;
    public float implementsValue;
    public float transientValue;
    public int transientMode;
    public float instanceofValue;

    private int decodeFlags(int a) {
        // Returns 0 unless bit 0 or bit 1 is set. Otherwise bit 3 gives 2, bit 2 gives 1, and
        // anything else gives 0. For example, 0x9 gives 2, 0x6 gives 1, and 0xC gives 0.
        if ((a & 0x3) == 0x0) {
            return 0;
        }

        if ((a & 0x8) != 0) {
            return 2;
        }
        if ((a & 0x4) != 0) {
            return 1;
        }

        return 0;
    }

    public int getGyroMode() {
        return decodeFlags(protectedMode);
    }

    public int getMagMode() {
        return decodeFlags(transientMode);
    }

    public GpsFix toSensorState() {
        // The detail starts with the level its constructor sets, and only the statuses handled
        // below overwrite it.
        GpsDetail snapshot = new GpsDetail(0, (int) gnssSatellites, null, null);
        int fixStatus = 0;
        // Status 4 or 7 gives fix 3 with level 4. Status 3 or 6 gives fix 2 with level 1. Status 2
        // or 5 gives fix 1 with level 1. Any other status leaves the fix at 0.
        switch (gnssFixStatus) {
            case 7:
            case 4:
                snapshot.setLevel(4);
                fixStatus = 3;
                break;
            case 6:
            case 3:
                snapshot.setLevel(1);
                fixStatus = 2;
                break;
            case 5:
            case 2:
                snapshot.setLevel(1);
                fixStatus = 1;
                break;
        }
        return new GpsFix(latitude, longitude, altitude, fixStatus, snapshot);
    }

    @Override
    public String toString() {
        // Locale.US keeps '.' as the decimal separator whatever the device locale is.
        return String.format(Locale.US, "IMU:L(%.7f,%.7f,%.0f,%.1f),P(%.1f,%.1f,%.1f,%.1f,%.1f,%.1f,%.1f),D(%.1f,%d),E(%d,%.1f,%d),N(%d,%d),G(%d,%d),M(%d,%d,%d,%d,%d,%d),F(%d,%d,%d,%d,%d,%d),B(%.1f,%.1f,%.1f,%d,%d),T(%d,%d),Z(%d,%.1f,%d,%.1f)",
                latitude, longitude, altitude, speed, accelX, accelY, accelZ, gyroX, gyroY, gyroZ, magX, magY,
                fixType, satelliteCount, hdop, timeTick, pitchRaw, modeVolatile,
                gnssSatellites, gnssFixStatus, whileCode, constCode, importCode, nativeCode, publicCode,
                finalCode, returnCode, switchCode, privateCode, abstractCode, syncCode, fStatus,
                staticValue, continueValue, strictValue, interfaceCode, bStatus, extendsCode, finallyCode,
                protectedMode, implementsValue, transientMode, instanceofValue);
    }
}
