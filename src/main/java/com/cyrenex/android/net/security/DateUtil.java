package com.cyrenex.android.net.security;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public final class DateUtil {

    /**
     * 默认的日期time格式
     */
    public static final String DEFAULT_DATE_FORMAT_STR = "yyyyMMddHHmmssSSSZ";

    /**
     * 默认的日期format對象
     */
    private static SimpleDateFormat DEFAULT_FORMAT = new SimpleDateFormat(DEFAULT_DATE_FORMAT_STR, Locale.US);

    private DateUtil() {
    }

    /**
     * 使用默认格式格式化日期
     *
     * @param date 日期
     * @return 正式化的日期String
     */
    public static String format(Date date) {
        return format(date, null);
    }

    /**
     * 格式化日期
     *
     * @param date    日期
     * @param pattern 日期格式pattern，为null标识使用默认的DateUtil.format(Date)格式化。
     * @return 正式化的日期String
     */
    public static String format(Date date, String pattern) {
        return format(date, pattern, null);
    }

    /**
     * 格式化日期
     *
     * @param date     日期
     * @param pattern  日期格式pattern，为null标识使用默认的DateUtil.format(Date)格式化。
     * @param timeZone 目标时区
     * @return 正式化的日期String
     */
    public static String format(Date date, String pattern, TimeZone timeZone) {
        return format(date, pattern, timeZone, null);
    }

    /**
     * 格式化日期
     *
     * @param date     日期
     * @param pattern  日期格式pattern，为null标识使用默认的DateUtil.format(Date)格式化。
     * @param timeZone 目标时区
     * @param locale   国际化，为null标识java运行时设置的默认值
     * @return 正式化的日期String
     */
    public static String format(Date date, String pattern, TimeZone timeZone, Locale locale) {
        // A null date gives null rather than throwing.
        if (date == null) {
            return null;
        }
        SimpleDateFormat format = null;
        // A null pattern means the default pattern in Locale.US; locale is ignored in that case.
        if (pattern != null) {
            if (locale != null) {
                format = new SimpleDateFormat(pattern, locale);
            } else {
                // Without a locale the JVM default locale decides month and day names.
                format = new SimpleDateFormat(pattern);
            }
        } else {
            format = (SimpleDateFormat) DEFAULT_FORMAT.clone();
        }
        // A null time zone leaves the formatter on the JVM default zone.
        if (timeZone != null) {
            format.setTimeZone(timeZone);
        }
        return format.format(date);
    }

    /**
     * 按照默认pattern解析日期
     *
     * @param dateStr 日期数据
     * @return 日期对象
     * @throws ParseException 解析错误
     */
    public static Date parse(String dateStr) throws ParseException {
        return parse(dateStr, null);
    }

    /**
     * 解析日期
     *
     * @param dateStr 日期数据
     * @param pattern 日期pattern
     * @return 日期对象
     * @throws ParseException 解析错误
     */
    public static Date parse(String dateStr, String pattern) throws ParseException {
        return parse(dateStr, pattern, null);
    }

    /**
     * 解析日期
     *
     * @param dateStr  日期数据
     * @param pattern  日期pattern
     * @param timeZone 时区
     * @return 日期对象
     * @throws ParseException 解析错误
     */
    public static Date parse(String dateStr, String pattern, TimeZone timeZone) throws ParseException {
        // A null string gives null; an unparseable one throws ParseException.
        if (dateStr == null) {
            return null;
        }
        SimpleDateFormat format = null;
        if (pattern != null) {
            // Custom patterns here always use the default locale, since parse takes no locale.
            format = new SimpleDateFormat(pattern);
        } else {
            format = (SimpleDateFormat) DEFAULT_FORMAT.clone();
        }
        if (timeZone != null) {
            format.setTimeZone(timeZone);
        }
        return format.parse(dateStr);
    }
}
