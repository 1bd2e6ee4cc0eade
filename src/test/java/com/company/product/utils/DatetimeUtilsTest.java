/*
 * Checks DatetimeUtils on fixed UTC instants: file filtering by modification date, day and
 * difference arithmetic, time-of-day ranges, zone conversion and formatted current-time strings.
 * One test swaps the JVM default time zone and restores it in a finally block.
 */
package com.company.product.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Time;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DatetimeUtilsTest {
    private static final DateTimeZone UTC = DateTimeZone.UTC;

    /**
     * Builds instants in UTC so the expectations do not depend on the machine's zone.
     */
    private static DateTime utc(int year, int month, int day, int hour, int minute) {
        return new DateTime(year, month, day, hour, minute, UTC);
    }

    @Test
    void filesAreSelectedByTheirDates(@TempDir Path dir) throws Exception {
        // Three files get modification times of 1 June in 2020, 2022 and 2030, one on each side of
        // the ranges tested below.
        for (String[] file : new String[][]{{"old", "2020"}, {"mid", "2022"}, {"future", "2030"}}) {
            File f = Files.writeString(dir.resolve(file[0]), "x").toFile();
            assertTrue(f.setLastModified(utc(Integer.parseInt(file[1]), 6, 1, 0, 0).getMillis()));
        }
        File folder = dir.toFile();

        assertEquals(List.of("mid"), sorted(folder.list(new CustomFilenameFilter(utc(2021, 1, 1, 0, 0), utc(2023, 1, 1, 0, 0)))));
        // A null bound leaves that side open, so only the 2030 file is after 2029 with no upper
        // limit.
        assertEquals(List.of("future"), sorted(folder.list(new CustomFilenameFilter(utc(2029, 1, 1, 0, 0), null))));
        assertEquals(List.of("old"), sorted(folder.list(new CustomFilenameFilter(null, utc(2021, 1, 1, 0, 0)))));
        // With both bounds null every file passes.
        assertEquals(3, folder.list(new CustomFilenameFilter(null, null)).length);
    }

    /**
     * File.list gives no order guarantee, so results are sorted before comparing.
     */
    private static List<String> sorted(String[] names) {
        Arrays.sort(names);
        return Arrays.asList(names);
    }

    @Test
    void daysAndDifferences() {
        assertTrue(DatetimeUtils.isSameDay(utc(2024, 3, 5, 1, 0), utc(2024, 3, 5, 23, 0)));
        // The day and month match but the year does not, which must still count as a different
        // day.
        assertFalse(DatetimeUtils.isSameDay(utc(2024, 3, 5, 1, 0), utc(2023, 3, 6, 1, 0)), "same day of year, other year");

        Calendar c1 = Calendar.getInstance();
        Calendar c2 = (Calendar) c1.clone();
        c2.add(Calendar.MILLISECOND, 1500);
        // 1500 ms is reported as 2 seconds, so the seconds are rounded rather than truncated.
        assertEquals(2L, DatetimeUtils.getDateDifferenceSeconds(c1, c2));
        assertEquals(1500L, DatetimeUtils.getDateDifferenceMs(c1, c2));
        // A later first argument gives a negative difference: 00:01 to 00:00 is -60000 ms.
        assertEquals(-60000L, DatetimeUtils.getDateDifferenceMs(utc(2024, 1, 1, 0, 1), utc(2024, 1, 1, 0, 0)));
        assertEquals(86400000L, DatetimeUtils.getDateDifference(new Date(0), new Date(86400000L)));
        assertEquals(-1L, DatetimeUtils.getDateDifferenceDays(1L, 0L), "rounds down");
        // Two days are 2 * 24 * 60 = 2880 minutes; the reverse truncates, so 2879 minutes is 1
        // day.
        assertEquals(2880, DatetimeUtils.toMinutes(2));
        assertEquals(1, DatetimeUtils.toDays(2879));
    }

    @Test
    void timeRanges() {
        Time nine = Time.valueOf("09:00:00");
        Time five = Time.valueOf("17:00:00");
        // The start is inclusive and the end exclusive, so 09:00 is in range and 17:00 is not.
        assertTrue(DatetimeUtils.isInTimeRange(utc(2024, 1, 1, 9, 0), nine, five));
        assertFalse(DatetimeUtils.isInTimeRange(utc(2024, 1, 1, 17, 0), nine, five), "the end is excluded");
        // With the start after the end the range wraps past midnight, covering 23:00 and 08:59 but
        // not noon.
        assertTrue(DatetimeUtils.isInTimeRange(utc(2024, 1, 1, 23, 0), five, nine), "wraps past midnight");
        assertTrue(DatetimeUtils.isInTimeRange(utc(2024, 1, 1, 8, 59), five, nine));
        assertFalse(DatetimeUtils.isInTimeRange(utc(2024, 1, 1, 12, 0), five, nine));
        // A null end runs to the end of the day: 23:59 is in range, 08:00 before the start is not.
        assertTrue(DatetimeUtils.isInTimeRange(utc(2024, 1, 1, 23, 59), nine, null));
        assertFalse(DatetimeUtils.isInTimeRange(utc(2024, 1, 1, 8, 0), nine, null));
    }

    @Test
    void zonesAndRendering() {
        DateTime noon = utc(2024, 1, 15, 12, 0);
        // toTimezone keeps the instant and changes the zone, so 12:00 UTC reads 13:00 in Paris in
        // January.
        DateTime paris = DatetimeUtils.toTimezone(noon, "Europe/Paris");
        assertEquals(13, paris.getHourOfDay());
        assertEquals(noon.getMillis(), paris.getMillis());
        // changeTimezone keeps the wall clock instead, so 12:00 in Paris is one hour earlier as an
        // instant.
        DateTime wall = DatetimeUtils.changeTimezone(noon, DateTimeZone.forID("Europe/Paris"));
        assertEquals(12, wall.getHourOfDay());
        assertEquals(noon.getMillis() - 3600000L, wall.getMillis());
        assertEquals(1705320000L, DatetimeUtils.unixTime(noon, "UTC"));
        // The wall time is read in the named zone: 12:00 EST is five hours later than 12:00 UTC,
        // 1705320000 + 18000.
        assertEquals(1705338000L, DatetimeUtils.unixTime(noon, "EST"));
        assertEquals("janvier", DatetimeUtils.render(noon, "MMMM", Locale.FRANCE));
        assertEquals(noon, DatetimeUtils.copy(noon));
        assertNotSame(noon, DatetimeUtils.copy(noon));
        assertEquals("Asia/Tokyo", DatetimeUtils.getCurrentDatetimeInTz("Asia/Tokyo").getZone().getID());

        TimeZone original = TimeZone.getDefault();
        try {
            TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"));
            // The default zone follows TimeZone.getDefault, and an id Joda does not recognise
            // falls back to UTC.
            assertEquals(DateTimeZone.forID("Asia/Tokyo"), DatetimeUtils.getDefaultTimezone());
            TimeZone.setDefault(new SimpleTimeZone(0, "SystemV/Nowhere"));
            assertEquals(UTC, DatetimeUtils.getDefaultTimezone());
        } finally {
            TimeZone.setDefault(original);
        }
    }

    @Test
    void currentTimeStrings() {
        assertTrue(DatetimeUtils.getCurrentDatetimeStr().matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d\\.\\d+"));
        // The safe form uses only digits and dashes, seven numeric groups in all.
        assertTrue(DatetimeUtils.getCurrentDatetimeSafeStr().matches("\\d{4}(-\\d+){6}"));
        assertEquals(String.valueOf(Calendar.getInstance().get(Calendar.YEAR)), DatetimeUtils.getCurrentDatetimeStr("yyyy"));
        // The DateTime is built in the default zone, so local midnight formats as 00:00:00.
        assertEquals("00:00:00", DatetimeUtils.getTimeFromDate(new Date(new DateTime(2024, 1, 1, 0, 0).getMillis())));
    }
}
