/*
 * Converts millisecond timestamps to date strings in four fixed patterns and parses yyyy-MM-dd
 * strings back. Each call creates its own SimpleDateFormat with the default locale and time zone,
 * so no formatter is shared between threads.
 */
package com.cyrono.ddyou.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateTimeUtil {

    private static final String REMOTE_BIRTHDAY_FORMATE = "yyyy-MM";
    private static final String REMOTE_TIME_FORMATE = "yyyy-MM-dd";
    private static final String LOCAL_BIRTHDAY_FORMATE = "MM/yyyy";
    private static final String COUPON_TIME_FORMATE = "dd/MM/yyyy";

    public static String formatPostBirthdayTime(long date) {
        SimpleDateFormat sdf = new SimpleDateFormat(REMOTE_BIRTHDAY_FORMATE);
        return sdf.format(new Date(date));
    }

    public static String formatTime(long date) {
        SimpleDateFormat sdf = new SimpleDateFormat(REMOTE_TIME_FORMATE);
        return sdf.format(new Date(date));
    }

    public static String formatBirthdayTime(long date) {
        SimpleDateFormat sdf = new SimpleDateFormat(LOCAL_BIRTHDAY_FORMATE);
        return sdf.format(new Date(date));
    }

    public static String formatCouponTime(long date) {
        SimpleDateFormat sdf = new SimpleDateFormat(COUPON_TIME_FORMATE);
        return sdf.format(new Date(date));
    }

    public static long unFormateTime(String strTime) {
        SimpleDateFormat sdf = new SimpleDateFormat(REMOTE_TIME_FORMATE);
        long timestamp = 0;
        try {
            // Any parse failure leaves the result at 0, the epoch. This includes a null string and
            // text that does not start with a yyyy-MM-dd date.
            timestamp = sdf.parse(strTime).getTime();
        } catch (Exception e) {
        }
        return timestamp;
    }

    /**
     * Normalizes a date string by parsing and re-formatting it. Lenient parsing rolls "2020-13-01"
     * over to "2021-01-01". Unparseable input becomes the epoch, shown as "1970-01-01", or
     * "1969-12-31" in time zones west of UTC.
     */
    public static String formatTime(String strTime) {
        long timestamp = unFormateTime(strTime);
        SimpleDateFormat sdf = new SimpleDateFormat(REMOTE_TIME_FORMATE);
        return sdf.format(new Date(timestamp));
    }
}
