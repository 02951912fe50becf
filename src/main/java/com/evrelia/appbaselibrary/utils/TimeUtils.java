/*
 * Converts between Date, Calendar and ThreeTen LocalDate or LocalDateTime by going through epoch
 * milliseconds in the device's default time zone. Each converter returns null for null input,
 * while the two getMs methods return 0, the epoch, instead. Results depend on the default zone, so
 * the same value read under another zone can land on a different local time or day.
 */
package com.evrelia.appbaselibrary.utils;

import java.util.Calendar;
import java.util.Date;

import org.threeten.bp.Instant;
import org.threeten.bp.LocalDate;
import org.threeten.bp.LocalDateTime;
import org.threeten.bp.ZoneId;

/**
 * Useful utils to work with {@link Date}, {@link Calendar}, {@link LocalDate} and {@link LocalDateTime}
 */
public class TimeUtils {

    public static LocalDate convertDateToLocalDate(final Date date) {
        if (date == null)
            return null;
        else
            return getLocalDateFromMs(date.getTime());
    }

    public static LocalDateTime convertDateToLocalDateTime(final Date date) {
        if (date == null)
            return null;
        else
            return getLocalDateTimeFromMs(date.getTime());
    }

    public static LocalDateTime convertCalendarToLocalDateTime(final Calendar calendar) {
        if (calendar == null)
            return null;
        else
            return convertDateToLocalDateTime(calendar.getTime());
    }

    /**
     * The calendar's own time zone is not used: only its instant is read, and the date is taken in
     * the default zone.
     */
    public static LocalDate convertCalendarToLocalDate(final Calendar calendar) {
        if (calendar == null)
            return null;
        else
            return convertDateToLocalDate(calendar.getTime());
    }

    public static Date convertLocalDateTimeToDate(final LocalDateTime time) {
        if (time == null)
            return null;
        else
            return new Date(getMsFromLocalDateTime(time));
    }

    public static Calendar convertLocalDateTimeToCalendar(final LocalDateTime time) {
        if (time == null)
            return null;
        else {
            // Calendar.getInstance starts in the default zone and locale; setTime then replaces
            // only its instant.
            final Calendar calendar = Calendar.getInstance();
            calendar.setTime(convertLocalDateTimeToDate(time));
            return calendar;
        }
    }

    public static Date convertLocalDateToDate(final LocalDate time) {
        if (time == null)
            return null;
        else
            return new Date(getMsFromLocalDate(time));
    }

    public static Calendar convertLocalDateToCalendar(final LocalDate time) {
        if (time == null)
            return null;
        else {
            final Calendar calendar = Calendar.getInstance();
            calendar.setTime(convertLocalDateToDate(time));
            return calendar;
        }
    }

    public static long getMsFromLocalDateTime(LocalDateTime time) {
        if (time == null)
            return 0;
        else
            return time.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
    }

    public static LocalDateTime getLocalDateTimeFromMs(long ms) {
        return LocalDateTime.ofInstant(Instant.ofEpochMilli(ms), ZoneId.systemDefault());
    }

    public static long getMsFromLocalDate(LocalDate time) {
        if (time == null)
            return 0;
        else
            return time.atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
    }

    public static LocalDate getLocalDateFromMs(long ms) {
        // The time of day is dropped, so any instant during a local day maps to that day.
        return Instant.ofEpochMilli(ms).atZone(ZoneId.systemDefault()).toLocalDate();
    }
}
