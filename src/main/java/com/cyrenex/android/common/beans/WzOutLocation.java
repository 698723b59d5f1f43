/*
 * Output location that extends Location with a technology id, a SolutionFlag, an optional original
 * location and an optional map of string extras. writeToParcel writes the provider, the location
 * fields, tech, flag id, extras map, a 0/1 marker and then, when the marker is 1, the original
 * location's fields. CREATOR reads the same sequence back, so both sides must change together.
 * clone gives the copy its own extras map and original location, and compareTo orders instances by
 * fix time.
 */
package com.cyrenex.android.common.beans;

import android.location.Location;
import android.location.LocationManager;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;

/**
 * 对外输出的位置结果
 */
public class WzOutLocation extends WzLocation {
    /**
     * Each value equals its field name except FIX_QUALITY, whose value is "fixQuality"; none is
     * final, so any code can reassign them.
     */
    public static String LIVE_COUNT = "LIVE_COUNT";
    public static String GNSS_CPU = "GNSS_CPU";
    public static String BEIDOU_IN_USE = "BEIDOU_IN_USE";
    public static String SATELLITES_IN_USE = "SATELLITES_IN_USE";
    public static String HORIZONTAL_DILUTION = "HORIZONTAL_DILUTION";
    public static String DGPS_AGE = "DGPS_AGE";
    public static String FIX_QUALITY = "fixQuality";
    public static String QUALITY_FLAG = "QUALITY_FLAG";
    public static String CN0_GREAT_THAN_40 = "CN0_GREAT_THAN_40";
    public static String ERROR_FLAG = "ERROR_FLAG";
    public static String INS_CPU = "INS_CPU";
    public static String ACCURACY_RANGE = "ACCURACY_RANGE";

    /**
     * 实际定位技术
     */
    private int mTech = WzLocationTech.GNSS.getId();
    /**
     * 本数据的来源算法
     */
    private SolutionFlag mSolutionFlag = SolutionFlag.NONE;
    /**
     * 原始location
     */
    private Location mOriginalLocation = null;
    /**
     * 其他属性数据
     */
    private Map<String, String> mExtraMap = null;

    /**
     * Chains to the three-argument constructor with a null original location and a null extras
     * map.
     */
    public WzOutLocation(Location location) {
        this(location, null);
    }

    public WzOutLocation(Location location, Location originalLocation) {
        this(location, originalLocation, null);
    }

    /**
     * super(location) copies only the Location fields; tech and solution flag keep their defaults
     * even if location is itself a WzOutLocation.
     */
    public WzOutLocation(Location location, Location originalLocation, Map<String, String> extraMap) {
        super(location);
        mOriginalLocation = originalLocation;
        mExtraMap = extraMap;
    }

    /**
     * Used by CREATOR, which fills in every other field from the parcel afterwards.
     */
    public WzOutLocation(String provider) {
        super(provider);
    }

    public Map<String, String> getExtraMap() {
        return mExtraMap;
    }

    public Location getOriginalLocation() {
        return mOriginalLocation;
    }

    public void setExtraMap(Map<String, String> extraMap) {
        mExtraMap = extraMap;
    }

    public void setOriginalLocation(Location originalLocation) {
        mOriginalLocation = originalLocation;
    }

    public void setSolutionFlag(SolutionFlag solutionFlag) {
        mSolutionFlag = solutionFlag;
    }

    public void setTech(int tech) {
        mTech = tech;
    }

    /**
     * 序列化数据
     */
    public static final Parcelable.Creator<WzOutLocation> CREATOR = new Parcelable.Creator<WzOutLocation>() {
        @Override
        public final WzOutLocation createFromParcel(Parcel in) {
            // The read order mirrors writeToParcel: provider, location fields, tech, flag id,
            // extras map, then the presence marker.
            String provider = in.readString();
            WzOutLocation location = new WzOutLocation(provider);
            readLocation(location, in);
            location.setTech(in.readInt());
            // An id with no matching flag makes valueOf throw IllegalArgumentException, which
            // aborts the whole read.
            location.setSolutionFlag(SolutionFlag.valueOf(in.readInt()));
            location.setExtraMap(in.readHashMap(WzOutLocation.class.getClassLoader()));
            if (in.readInt() == 1) {
                // The original's provider is never written, so it is always rebuilt as
                // GPS_PROVIDER whatever it was before.
                location.setOriginalLocation(new Location(LocationManager.GPS_PROVIDER));
                readLocation(location.getOriginalLocation(), in);
            }
            return location;
        }

        @Override
        public final WzOutLocation[] newArray(int size) {
            return new WzOutLocation[size];
        }

        private void readLocation(Location location, Parcel in) {
            location.setTime(in.readLong());
            try {
                // getMethod throws NoSuchMethodException instead of returning null when the method
                // is missing; the catch then skips the long. writeLocation runs the same check, so
                // on one platform the writer and reader agree on whether that long is present.
                if (location.getClass().getMethod("setElapsedRealtimeNanos", long.class) != null) {
                    location.setElapsedRealtimeNanos(in.readLong());
                }
            } catch (Exception e) {
                // Ignored when the method is not available
            }
            location.setLatitude(in.readDouble());
            location.setLongitude(in.readDouble());
            location.setAltitude(in.readDouble());
            location.setSpeed(in.readFloat());
            location.setBearing(in.readFloat());
            location.setAccuracy(in.readFloat());
            // extras
            location.setExtras(in.readBundle());
        }
    };

    /**
     * 复制location
     */
    @Override
    public Object clone() {
        // The copy constructor carries only Location fields, so tech and flag are set again
        // explicitly.
        WzOutLocation location = new WzOutLocation(this);
        location.setTech(mTech);
        location.setSolutionFlag(mSolutionFlag);
        if (null != mExtraMap) {
            // A new HashMap, so adding or removing keys on the clone does not touch this
            // instance's map.
            location.setExtraMap(new HashMap<String, String>(mExtraMap));
        }

        if (null != mOriginalLocation) {
            // Copied through Location's copy constructor so the clone does not share the original
            // with this instance.
            location.setOriginalLocation(new Location(mOriginalLocation));
        }
        return location;
    }

    @Override
    public int compareTo(Object another) {
        // Orders by getTime ascending, e.g. times 1000 and 2000 give a negative result; any other
        // type, including null, returns -1.
        if (another instanceof WzOutLocation) {
            WzOutLocation hLocation = (WzOutLocation) another;
            return Long.compare(this.getTime(), hLocation.getTime());
        }
        return -1;
    }

    /**
     * 位置数据写入Parcel
     */
    private void writeLocation(Parcel dest, Location location) {
        // Field order here must match readLocation: time, elapsed nanos when available, latitude,
        // longitude, altitude, speed, bearing, accuracy, then the extras Bundle.
        dest.writeLong(location.getTime());
        try {
            if (location.getClass().getMethod("getElapsedRealtimeNanos") != null) {
                dest.writeLong(location.getElapsedRealtimeNanos());
            }
        } catch (Exception e) {
            // Ignored when the method is not available
        }
        dest.writeDouble(location.getLatitude());
        dest.writeDouble(location.getLongitude());
        dest.writeDouble(location.getAltitude());
        dest.writeFloat(location.getSpeed());
        dest.writeFloat(location.getBearing());
        dest.writeFloat(location.getAccuracy());
        // extras
        dest.writeBundle(location.getExtras());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(getProvider());
        writeLocation(dest, this);
        dest.writeInt(mTech);
        dest.writeInt(mSolutionFlag.getId());
        dest.writeMap(mExtraMap);
        // The marker tells the reader whether an original location follows: 0 means none, 1 means
        // its fields come next.
        if (null == mOriginalLocation) {
            dest.writeInt(0);
        } else {
            dest.writeInt(1);
            writeLocation(dest, mOriginalLocation);
        }
    }

    /**
     * 位置算法标识
     */
    public enum SolutionFlag {
        /**
         * 无解
         */
        NONE(0, "NONE"),
        /**
         * RTK固定解
         */
        FIX(1, "FIX"),
        /**
         * RTK浮动解
         */
        FLOAT(2, "FLOAT"),
        /**
         * 星基增强解
         */
        SBAS(3, "SBAS"),
        /**
         * 差分解
         */
        DGPS(4, "DGPS"),
        /**
         * 普通单点解
         */
        SINGLE(5, "SINGLE"),
        /**
         * 精密单点解
         */
        PPP(6, "PPP"),
        /**
         * 航位推算解
         */
        DR(7, "DR"),
        /**
         * 相对惯导结果，指的是基于初始位置，航位推算结果
         */
        INTERNAL(8, "INTERNAL"),
        /**
         * 行人惯性解
         */
        WALKINERTIAL(9, "WALKINERTIAL"),
        /**
         * 强制使用惯导模块定位
         */
        FORCEINERTIAL(10, "FORCEINERTIAL");

        private final int mId;
        private final String mName;

        SolutionFlag(int id, String name) {
            this.mId = id;
            this.mName = name;
        }

        public final int getId() {
            return mId;
        }

        /**
         * Linear search over all constants by id; an unmatched id such as 11 throws
         * IllegalArgumentException instead of returning null.
         */
        public static SolutionFlag valueOf(int id) {
            SolutionFlag[] values = SolutionFlag.values();
            for (SolutionFlag entry : values) {
                if (entry.mId == id) {
                    return entry;
                }
            }
            throw new IllegalArgumentException();
        }
    }
}
