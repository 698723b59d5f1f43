/*
 * Computes millisecond timestamps for day boundaries in a named time zone. startOfDay and endOfDay
 * clamp a given instant to local 00:00:00.000 or 23:59:59.000, and dayBoundary applies one of them
 * to the current clock. lastWeekStart and thirtyDaysAgoStart step back whole calendar days from
 * today's start. The static $default bridges put in the zone "GMT+8" when the matching bit of the
 * mask is set.
 */
package app.device;

import java.util.Calendar;
import java.util.TimeZone;

import kotlin.jvm.internal.Intrinsics;

public final class DateRanges {
    public static final DateRanges instance = new DateRanges();

    private DateRanges() {
    }

    /**
     * Bit 1 of mask marks the zone as omitted; timeZone is then ignored and may be null.
     */
    public static long lastWeekStart$default(DateRanges ranges, String timeZone, int mask, Object marker) {
        return ranges.lastWeekStart((mask & 1) != 0 ? "GMT+8" : timeZone);
    }

    /**
     * Here the zone is the second parameter, so bit 2 selects the default; the one-argument
     * startOfDay passes mask 2.
     */
    public static long startOfDay$default(DateRanges ranges, long time, String timeZone, int mask, Object marker) {
        return ranges.startOfDay(time, (mask & 2) != 0 ? "GMT+8" : timeZone);
    }

    public static long dayBoundary$default(DateRanges ranges, boolean isStartOfDay, String timeZone, int mask, Object marker) {
        return ranges.dayBoundary(isStartOfDay, (mask & 2) != 0 ? "GMT+8" : timeZone);
    }

    /** The calls with the default zone, as the Kotlin callers write them. */
    public static long startOfDay(long time) {
        return startOfDay$default(instance, time, null, 2, null);
    }

    public static long dayBoundary(boolean isStartOfDay) {
        return dayBoundary$default(instance, isStartOfDay, null, 2, null);
    }

    public static long thirtyDaysAgoStart$default(DateRanges ranges, String timeZone, int mask, Object marker) {
        return ranges.thirtyDaysAgoStart((mask & 1) != 0 ? "GMT+8" : timeZone);
    }

    public final long thirtyDaysAgoStart(String timeZone) {
        Intrinsics.checkNotNullParameter(timeZone, "timeZone");
        long todayStart = dayBoundary(true, timeZone);
        Calendar instance = Calendar.getInstance(TimeZone.getTimeZone(timeZone));
        instance.setTimeInMillis(todayStart);

        // Field 5 is Calendar.DATE. Stepping back in the zone's own calendar keeps the result at
        // local midnight across a daylight-saving change, which subtracting 30 × 86,400,000 ms
        // would not.
        instance.add(5, -30);
        return instance.getTimeInMillis();
    }

    public final long lastWeekStart(String timeZone) {
        Intrinsics.checkNotNullParameter(timeZone, "timeZone");
        long todayStart = dayBoundary(true, timeZone);
        Calendar instance = Calendar.getInstance(TimeZone.getTimeZone(timeZone));
        instance.setTimeInMillis(todayStart);

        instance.add(5, -7);
        return instance.getTimeInMillis();
    }

    public final long startOfDay(long time, String timeZone) {
        Intrinsics.checkNotNullParameter(timeZone, "timeZone");
        Calendar instance = Calendar.getInstance(TimeZone.getTimeZone(timeZone));
        instance.setTimeInMillis(time);

        instance.set(0xB, 0);
        instance.set(0xC, 0);
        instance.set(0xD, 0);
        instance.set(0xE, 0);
        return instance.getTimeInMillis();
    }

    public final long endOfDay(long time, String timeZone) {
        Intrinsics.checkNotNullParameter(timeZone, "timeZone");
        Calendar instance = Calendar.getInstance(TimeZone.getTimeZone(timeZone));
        instance.setTimeInMillis(time);

        instance.set(0xB, 23);
        instance.set(0xC, 59);
        instance.set(0xD, 59);
        // Milliseconds are zeroed, so the end boundary is 23:59:59.000 rather than the last
        // millisecond of the day.
        instance.set(0xE, 0);
        return instance.getTimeInMillis();
    }

    public final long dayBoundary(boolean isStartOfDay, String timeZone) {
        Intrinsics.checkNotNullParameter(timeZone, "timeZone");
        long nowTimeMs = System.currentTimeMillis();
        return isStartOfDay ? startOfDay(nowTimeMs, timeZone) : endOfDay(nowTimeMs, timeZone);
    }
}
