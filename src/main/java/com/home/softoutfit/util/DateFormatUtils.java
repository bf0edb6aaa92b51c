/*
 * Turns a millisecond timestamp given as decimal text into date-time, time-only or hour text. It
 * uses the device's default locale and time zone.
 */
package com.home.softoutfit.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

// all take a millisecond timestamp as text
public class DateFormatUtils {

    public static String formatDateTime(String millis) {
        return format("yyyy-MM-dd HH:mm", millis);
    }

    public static String formatTime(String millis) {
        return format("HH:mm", millis);
    }

    public static String formatHour(String millis) {
        return format("HH", millis);
    }

    private static String format(String pattern, String millis) {
        // A new SimpleDateFormat is built per call because the class is not thread-safe. Text that
        // is not a whole number throws NumberFormatException.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(Long.parseLong(millis)));
    }
}
