package com.beldetra.remind.libaray.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Date text helpers in the device's time zone.
 */
public class DateUtils {

    private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

    /**
     * The current time as text in the given pattern, e.g. "yyyyMMddHHmmss".
     */
    public static String getCurrentDate(String pattern) {
        // A new formatter is made for each call because SimpleDateFormat is not thread-safe.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date());
    }

    /**
     * Rewrites date text from one pattern to another, e.g. "20240102153000" from
     * "yyyyMMddHHmmss" to "MM/dd HH:mm" gives "01/02 15:30". Text that does not match the first
     * pattern is returned unchanged.
     */
    public static String dateFormat(String date, String fromPattern, String toPattern) {
        try {
            Date parsed = new SimpleDateFormat(fromPattern, Locale.getDefault()).parse(date);
            return new SimpleDateFormat(toPattern, Locale.getDefault()).format(parsed);
        } catch (ParseException e) {
            e.printStackTrace();
            return date;
        }
    }

    /**
     * Whole days from the second time to the first, both in ms since 1970; e.g. 36 hours gives 1.
     */
    public static int getDifferenceOfDays(long time1, long time2) {
        // This truncates toward zero, so -36 hours gives -1. A day is always 24 hours, whatever
        // the daylight saving changes.
        return (int) ((time1 - time2) / DAY_MILLIS);
    }
}
