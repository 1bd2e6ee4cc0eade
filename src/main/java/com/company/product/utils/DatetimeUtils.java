/*
 * Static helpers for date and time arithmetic, formatting and time-zone handling, mostly on Joda
 * DateTime with some Calendar, Date and java.time conversions. Two-argument differences are the
 * second argument minus the first, so a later second argument gives a positive result. toTimezone
 * keeps the instant and changes the zone, while changeTimezone keeps the wall-clock fields and
 * changes the instant. No state is shared, and formatters are created on each call.
 */
package com.company.product.utils;

import java.sql.Time;
import java.text.SimpleDateFormat;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

public class DatetimeUtils {

    /**
     * Milliseconds in a minute.
     */
    public static final int TO_MINUTES = 60000;
    /**
     * Milliseconds in an hour.
     */
    public static final int TO_HOURS = 3600000;

    public static boolean isSameDay(DateTime d1, DateTime d2) {
        // Each side reads day and year in its own zone, so the same instant can compare unequal
        // across zones.
        return d1.dayOfYear().get() == d2.getDayOfYear() && d1.getYear() == d2.getYear();
    }

    public static Long getDateDifferenceSeconds(Calendar date1,
                                                Calendar date2) {
        // Rounds half up: 1500 ms gives 2, and -1500 ms gives -1.
        return Math.round((date2.getTimeInMillis() - date1.getTimeInMillis()) / 1000.0);
    }

    public static long getDateDifferenceMs(Calendar date1,
                                           Calendar date2) {
        return date2.getTimeInMillis() - date1.getTimeInMillis();
    }

    public static long getDateDifferenceMs(DateTime dtPast, DateTime dtFuture) {
        return  dtFuture.getMillis() - dtPast.getMillis();
    }

    public static String getCurrentDatetimeStr() {
        Calendar cal = Calendar.getInstance(TimeZone.getDefault());
        // A single S prints milliseconds unpadded, so 5 ms gives ".5" and 123 ms gives ".123".
        String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss.S";
        SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT);
        sdf.setTimeZone(TimeZone.getDefault());
        return sdf.format(cal.getTime());
    }

    public static String getCurrentDatetimeStr(String format) {
        Calendar cal = Calendar.getInstance(TimeZone.getDefault());
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        sdf.setTimeZone(TimeZone.getDefault());
        return sdf.format(cal.getTime());
    }

    public static String getCurrentDatetimeSafeStr() {
        Calendar cal = Calendar.getInstance(TimeZone.getDefault());
        // Uses only digits and hyphens, with no spaces or colons.
        String DATE_FORMAT = "yyyy-MM-dd-HH-mm-ss-S";
        SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT);
        sdf.setTimeZone(TimeZone.getDefault());
        return sdf.format(cal.getTime());
    }

    public static DateTime getCurrentDatetime() {
        return new DateTime();
    }

    public static DateTime getCurrentDatetimeInTz(String timezoneId) {
        // TimeZone.getTimeZone returns GMT for an unknown id, so a misspelled id quietly gives
        // GMT.
        DateTimeZone timeZone = DateTimeZone.forTimeZone(TimeZone.getTimeZone(timezoneId));
        return new DateTime(timeZone);
    }

    public static DateTime getCurrentDatetimeInTz(DateTimeZone tz) {
        return new DateTime(tz);
    }

    public static Calendar getCurrentDatetimeCalendar() {
        return Calendar.getInstance(TimeZone.getDefault());
    }


    /**
     * @param date1 past date
     * @param date2
     * @return milliseconds between date1 and date2
     */
    public static long getDateDifference(Date date1, Date date2) {
        return date2.getTime() - date1.getTime();
    }

    public static long getDateDifferenceDays(long timestamp1, long timestamp2) {
        // Floors to whole days: 36 hours gives 1, and -12 hours gives -1 rather than 0.
        return (long) Math.floor((timestamp2 - timestamp1) / (double) 86400000);
    }

    public static long getDateDifferenceDays(Date date1, Date date2) {
        return getDateDifferenceDays(date1.getTime(), date2.getTime());
    }

    public static long getDateDifferenceDays(Calendar date1, Calendar date2) {
        return getDateDifferenceDays(date1.getTime().getTime(), date2.getTime().getTime());
    }

    public static float getDateDifferenceDays(Date date1){
        // Counts from date1 to now. The float holds only the whole days returned by the long
        // overload.
        return getDateDifferenceDays(date1.getTime(), Calendar.getInstance(TimeZone.getDefault()).getTime().getTime());
    }

    public static DateTime copy(DateTime dateTime) {
        return new DateTime(dateTime.getMillis(), dateTime.getZone());
    }

    static public boolean isInTimeRange(DateTime instance, Time startTime, Time endTime) {
        // Only hours and minutes count, so seconds are ignored.
        int checkStartMinutesSinceMidnight = (startTime.getHours() * 60) + startTime.getMinutes();
        int checkEndMinutesSinceMidnight = (endTime == null) ? 0 : (endTime.getHours() * 60) + endTime.getMinutes();
        int targetMinutesSinceMidnight = (instance.getHourOfDay() * 60) + instance.getMinuteOfHour();
        // With no end, the range runs from start until midnight. When start <= end, the range is
        // half-open [start, end), so equal start and end match nothing. Otherwise it wraps: for
        // 22:00 to 06:00, 23:30 and 05:59 match but 12:00 does not.
        if (endTime == null || checkStartMinutesSinceMidnight <= checkEndMinutesSinceMidnight) {
            return targetMinutesSinceMidnight >= checkStartMinutesSinceMidnight && (endTime == null || targetMinutesSinceMidnight < checkEndMinutesSinceMidnight);
        } else if (checkStartMinutesSinceMidnight > checkEndMinutesSinceMidnight) {
            // Range wraps past midnight
            return targetMinutesSinceMidnight >= checkStartMinutesSinceMidnight || targetMinutesSinceMidnight < checkEndMinutesSinceMidnight;
        } else {
            throw new IllegalStateException("Cannot check if the time " + instance + " is in range [" + startTime + ", " + endTime + "]");
        }
    }

    public static DateTime toTimezone(DateTime datetime, String timezoneId) {
        // Keeps the instant and changes only the zone, so 10:00 UTC shown in a UTC+2 zone becomes
        // 12:00.
        return datetime.withZone(DateTimeZone.forTimeZone(TimeZone.getTimeZone(timezoneId)));
    }


    public static String render(DateTime dt, String format, Locale locale) {
        return dt.toString(format, locale);
    }

    public static DateTime changeTimezone(DateTime dt, DateTimeZone tz) {
        // Keeps the wall-clock fields and changes the instant, so 10:00 UTC becomes 10:00 in the
        // target zone, a different moment.
        return new DateTime(dt.getYear(), dt.getMonthOfYear(), dt.getDayOfMonth(),
                dt.getHourOfDay(), dt.getMinuteOfHour(), dt.getSecondOfMinute(), dt.getMillisOfSecond(),
                tz);
    }

    public static String getTimeFromDate(Date date) {
        // Formats in the JVM default zone.
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
        return sdf.format(date);
    }

    public static DateTimeZone getDefaultTimezone() {
        TimeZone javaTimezone = TimeZone.getDefault();
        // Strip the "SystemV/" prefix before resolving the id; fall back to UTC if it cannot be resolved
        String fixedTimezoneId = javaTimezone.getID().replaceAll("SystemV/","");
        DateTimeZone tz;
        // Any Throwable from forID, such as one for an unknown id, gives UTC.
        try {
            tz = DateTimeZone.forID(fixedTimezoneId);
        } catch (Throwable t) {
            tz = DateTimeZone.UTC;
        }
        return tz;
    }

    public static long unixTime(DateTime datetime, String timezoneId) {
        // Rebuilds the local time down to the minute, dropping seconds, milliseconds and the
        // DateTime's own zone, then reads that time in timezoneId.
        LocalDateTime userDateTime = LocalDateTime.of(datetime.getYear(), datetime.getMonthOfYear(),
                datetime.getDayOfMonth(), datetime.getHourOfDay(), datetime.getMinuteOfHour());
        // SHORT_IDS lets abbreviations such as "EST" resolve. For a gap in the zone atZone shifts
        // the time forward, and for an overlap it takes the earlier offset.
        ZoneId zoneId = ZoneId.of(timezoneId, ZoneId.SHORT_IDS);
        ZonedDateTime zonedDateTime = userDateTime.atZone(zoneId);
        return zonedDateTime.toEpochSecond();
    }

    public static int toMinutes(int days) {
        // For example, 2 days gives 2880 minutes.
        return days * 24 * 60; // days * hours * minutes
    }

    public static int toDays(int minutes) {
        // Integer division truncates, so 2000 minutes gives 1 day.
        return minutes / (24 * 60); // minutes / (hours * minutes)
    }

}
