/*
 * Converts between date-picker values, the string forms stored as answers, and text shown to the
 * user. Date-time answers are written in UTC through utcFormat, and plain dates as yyyy-MM-dd.
 * Display strings use the preferred locale from LocaleUtils. The parsing helpers return the input
 * unchanged, or null, when text is malformed instead of throwing. A separate helper walks a
 * Context's wrapper chain to reach its Activity.
 */
package com.lorvirix.axon.utils;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.util.Log;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

import org.researchstack.backbone.utils.LocaleUtils;

/**
 * Date helpers for the step bodies. Answers are "yyyy-MM-dd" for dates and UTC
 * "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'" for date-times.
 */
public class AxonUtils {
    public static final String kDateTimeFormat = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";

    /**
     * Unwraps ContextWrappers until it finds an Activity; an application context, or any chain
     * without an Activity, gives null.
     */
    public static Activity getActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    /**
     * Only logs at error level; it neither throws nor stops execution.
     */
    public static void assertDebugMode(String message) {
        Log.e("Axon", message);
    }

    /**
     * month is 0-based, as in Calendar and DatePicker.
     */
    public static String normalizeDate(int year, int month, int day) {
        // Month 11 is written as 12, and single digits are zero-padded, so day 5 becomes 05.
        return String.format(Locale.US, "%04d-%02d-%02d", year, month + 1, day);
    }

    public static String generateDatetime(String date, String time) {
        // A null time gives the date alone; otherwise the two are joined with T and no zone is
        // added.
        return time == null ? date : date + "T" + time;
    }

    public static Date generateDate(int year, int month, int day, int hour, int minute) {
        // GregorianCalendar uses the default time zone and a 0-based month, and it leaves seconds
        // and milliseconds at zero.
        return new GregorianCalendar(year, month, day, hour, minute).getTime();
    }

    public static String generateDatetimeStringResponse(int year, int month, int day, int hour, int minute) {
        // The picked local wall time is converted to UTC, so the hour in the string differs from
        // the picked hour by the device's zone offset.
        return utcFormat().format(generateDate(year, month, day, hour, minute));
    }

    /**
     * Only the leading yyyy-MM-dd is read; text that does not start with a date comes back unchanged.
     */
    public static String reformatDateForLocale(Context context, String date) {
        try {
            Date parsed = new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(date);
            return DateFormat.getDateInstance(DateFormat.MEDIUM, LocaleUtils.getPreferredLocale(context)).format(parsed);
        } catch (ParseException e) {
            return date;
        }
    }

    public static String reformatDateTimeForLocale(Context context, String datetime) {
        try {
            // A string that does not match the full UTC pattern is returned unchanged.
            return reformatDateTimeForLocale(context, utcFormat().parse(datetime));
        } catch (ParseException e) {
            return datetime;
        }
    }

    public static String reformatDateTimeForLocale(Context context, Date date) {
        if (date == null) {
            // A null date is shown as empty text.
            return "";
        }
        return DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT,
                LocaleUtils.getPreferredLocale(context)).format(date);
    }

    public static String formatTimeForUI(int hour, int minute) {
        // Only hour and minute matter; the fixed day just gives the calendar a full date. Unlike
        // the other display helpers, this one uses the default locale.
        return DateFormat.getTimeInstance(DateFormat.SHORT).format(generateDate(1970, 0, 1, hour, minute));
    }

    /**
     * Parses a UTC date-time; null when missing or malformed.
     */
    public static Date parseUtcDate(String datetime) {
        try {
            return datetime == null ? null : utcFormat().parse(datetime);
        } catch (ParseException e) {
            return null;
        }
    }

    private static SimpleDateFormat utcFormat() {
        // A new instance is made on each call because SimpleDateFormat is not thread-safe and its
        // zone is set here.
        SimpleDateFormat format = new SimpleDateFormat(kDateTimeFormat, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format;
    }
}
