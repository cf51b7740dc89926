/*
 * Formats dates as timestamp strings in two fixed patterns.
 */
package com.evnorex.ydd.common.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 时间工具，也以 $dateUtil 提供给velocity模板
 */
public class DateTimeUtil {

    private static final String YMDHMS_SHORT = "yyyyMMddHHmmss";

    private static final String YMDHMS = "yyyy-MM-dd HH:mm:ss";

    /**
     * 短格式时间 yyyyMMddHHmmss
     * @param date
     * @return
     */
    public static String getYMDHMSShort(Date date) {
        // Creates a new SimpleDateFormat on each call, because that class is not thread-safe; the
        // result is always 14 digits, year first.
        return new SimpleDateFormat(YMDHMS_SHORT).format(date);
    }

    /**
     * 当前时间 yyyy-MM-dd HH:mm:ss
     * @return
     */
    public String getNow() {
        // An instance method, unlike getYMDHMSShort, so callers need an object; it uses the JVM
        // default time zone.
        return new SimpleDateFormat(YMDHMS).format(new Date());
    }
}
