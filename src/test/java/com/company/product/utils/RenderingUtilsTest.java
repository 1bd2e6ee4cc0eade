/*
 * Checks how RenderingUtils turns sizes, rates, money, percentages, durations, dates, booleans and
 * file names into display text. Expected strings assume the English bundle and default locale,
 * except where a test sets a locale and restores it.
 */
package com.company.product.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.company.product.services.i18n.AbstractLang;
import com.company.product.utils.RenderingUtils.BOOL_TYPE;
import com.company.product.utils.RenderingUtils.DATA_SIZE;

import java.text.MessageFormat;
import java.util.Locale;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.junit.jupiter.api.Test;

class RenderingUtilsTest {
    /**
     * Durations in milliseconds used to build inputs for the duration tests.
     */
    private static final long SEC = 1000L, MIN = 60 * SEC, HOUR = 60 * MIN, DAY = 24 * HOUR;

    @Test
    void ellipsis() {
        // A limit of 6 keeps 3 characters and adds "...", so the result is exactly 6 long.
        assertEquals("abc...", RenderingUtils.ellipsis("abcdefghij", 6));
        // ellipsisWithin keeps the head and tail around the dots: for 7, 2 + 3 + 2; for 8 the
        // extra character goes to the head.
        assertEquals("ab...ij", RenderingUtils.ellipsisWithin("abcdefghij", 7));
        assertEquals("abc...ij", RenderingUtils.ellipsisWithin("abcdefghij", 8));
        // A limit of 4 leaves the text unchanged, and null shows as "n/a".
        assertEquals("abcdefghij", RenderingUtils.ellipsisWithin("abcdefghij", 4));
        assertEquals("n/a", RenderingUtils.ellipsisWithin(null, 4));
    }

    @Test
    void sizesRatesAndMoney() {
        // Values under 1 KB still use KB, with base 1024: 512 bytes is 0.5 KB.
        assertEquals("0.5 KB", RenderingUtils.prettyBytes(512L));
        assertEquals("1.5 MB", RenderingUtils.prettyBytes(1536L * 1024));
        assertEquals("-2.0 GB", RenderingUtils.prettyBytes(-2L << 30));
        // Terabytes show two decimals where smaller units show one.
        assertEquals("3.00 TB", RenderingUtils.prettyBytes(3L << 40));
        assertEquals("2,048 B", RenderingUtils.prettyBytes(null, 2048L, DATA_SIZE.B));
        // In a custom pattern {0} is the number and {1} the unit name.
        assertEquals("MB:0.5", RenderingUtils.prettyBytes("{1}:{0}", 512L * 1024, DATA_SIZE.MB));
        assertEquals("3.0 GB", RenderingUtils.prettyGBytes(3L));
        assertEquals("5.0 MB", RenderingUtils.prettyMb(5L));
        // Bit rates use base 1000 and two decimals: 1500 bps is 1.50 Kbps, and null means
        // Unlimited.
        assertEquals("1.50 Kbps", RenderingUtils.prettyBiPS(1500L));
        assertEquals("2.50 Mbps", RenderingUtils.prettyBiPS(2_500_000L));
        assertEquals("3.00 Gbps", RenderingUtils.prettyBiPS(3_000_000_000L));
        assertEquals("Unlimited", RenderingUtils.prettyBiPS(null));
        // Bytes per second are multiplied by 8: 1000 B/s is 8000 bps, or 8.00 Kbps.
        assertEquals("8.00 Kbps", RenderingUtils.prettySpeedToBiPSFromBytePS(null, 1000L));
        assertEquals("Unlimited", RenderingUtils.prettySpeedToBiPSFromBytePS(null, null));
        // The amount is in cents: 123456 renders as $1,234.56.
        assertEquals("$1,234.56", RenderingUtils.prettyCurrency(123456L));
        assertEquals("n/a", RenderingUtils.prettyCurrency(null));
    }

    @Test
    void percents() {
        // An int argument is in hundredths of a percent: 1234 gives 12.3%.
        assertEquals("12.3%", RenderingUtils.percentToStr(1234));
        assertEquals("33.3%", RenderingUtils.percentToStr(1L, 3L));
        // A zero denominator gives "n/a", a double is a fraction (0.256 is 25.6%), and NaN gives
        // 0%.
        assertEquals("n/a", RenderingUtils.percentToStr(5L, 0L));
        assertEquals("25.6%", RenderingUtils.percentToStr(0.256));
        assertEquals("0%", RenderingUtils.percentToStr(Double.NaN));
        assertEquals("42%", RenderingUtils.percentToStr2(42));
    }

    @Test
    void prettyMillisecondsOverEachRange() {
        // Under a second rounds down to 0 seconds, and a negative value is shown by its size.
        assertEquals("0 seconds", RenderingUtils.prettyMilliseconds(999));
        assertEquals("1 second", RenderingUtils.prettyMilliseconds(-SEC));
        assertEquals("1 minute", RenderingUtils.prettyMilliseconds(MIN));
        // Exactly an hour stays 60 minutes; hours appear only above that, with minutes alongside.
        assertEquals("60 minutes", RenderingUtils.prettyMilliseconds(HOUR));
        assertEquals("1 hour, 1 minutes", RenderingUtils.prettyMilliseconds(61 * MIN));
        assertEquals("24 hours, 59 minutes", RenderingUtils.prettyMilliseconds(25 * HOUR - MIN));
        // Days start above 25 hours less a minute, and a whole number of days drops the hours.
        assertEquals("1 day, 1 hours", RenderingUtils.prettyMilliseconds(25 * HOUR));
        assertEquals("2 days", RenderingUtils.prettyMilliseconds(2 * DAY));
        assertEquals("2 days, 3 hours", RenderingUtils.prettyMilliseconds(2 * DAY + 3 * HOUR));
        // Months are counted as 30 days, so 31 days is 1 month, 1 day and 65 days is 2 months, 5
        // days.
        assertEquals("1 month, 1 days", RenderingUtils.prettyMilliseconds(31 * DAY));
        assertEquals("2 months, 5 days", RenderingUtils.prettyMilliseconds(65 * DAY));
        assertEquals("a year or more", RenderingUtils.prettyMilliseconds(372 * DAY));
        assertEquals("n/a", RenderingUtils.prettyMilliseconds((Long) null));
        assertEquals("01:02:03", RenderingUtils.prettyDuration(HOUR + 2 * MIN + 3 * SEC));
        // 90 seconds shows as 1 minute, dropping the leftover seconds.
        assertEquals("1 minute", RenderingUtils.prettySeconds(90));
        assertEquals("n/a", RenderingUtils.prettySeconds((Integer) null));
        DateTime start = new DateTime(2024, 1, 1, 0, 0);
        assertEquals("2 hours, 0 minutes", RenderingUtils.prettySeconds(start, start.plusHours(2)));
    }

    @Test
    void datesAndRelativeTimes() {
        DateTime dt = new DateTime(2024, 3, 5, 7, 8, 9, DateTimeZone.UTC);
        // With no pattern the short timestamp pattern is used.
        assertEquals("Mar 5, 2024 7:08 AM", RenderingUtils.prettyDate(dt, null));
        // The locale is set for this thread only and restored in the finally block; prettyDateEn
        // ignores it.
        AbstractLang.setLocale(Locale.FRANCE);
        try {
            assertEquals("mars", RenderingUtils.prettyDate(dt, "MMMM"));
            assertEquals("March", RenderingUtils.prettyDateEn(dt, "MMMM"));
        } finally {
            AbstractLang.setLocale(AbstractLang.getDefaultLocale());
        }

        DateTime now = DatetimeUtils.getCurrentDatetime();
        // Past times read "ago" and future ones "in"; leftover seconds are dropped, so the run
        // time of the test does not change the text.
        assertEquals("1 hour, 30 minutes ago", RenderingUtils.dateStrShortRelated(now.minusMinutes(90)));
        assertEquals("in 1 hour, 30 minutes", RenderingUtils.renderDuration(now.plusMinutes(90).plusSeconds(30)));
        assertEquals("n/a", RenderingUtils.renderDuration(null));
        assertEquals("5 seconds ago", RenderingUtils.prettyMillisecondsRelated(-5000L));
        assertEquals("in 5 seconds", RenderingUtils.prettyMillisecondsRelated(5000L));
        assertEquals("n/a", RenderingUtils.prettyMillisecondsRelated(null));

        // The two-hour span exceeds the one-hour limit and reads "longer than 60 minutes"; within
        // the limit, or with a null start, the result is empty.
        assertEquals("longer than 60 minutes", RenderingUtils.expectedDuration(now, now.plusHours(2), HOUR));
        assertEquals("", RenderingUtils.expectedDuration(now, now.plusHours(2), 3 * HOUR));
        assertEquals("", RenderingUtils.expectedDuration(null, now, HOUR));
    }

    @Test
    void booleansEmptiesFilenamesAndEscapes() {
        assertEquals("Yes", RenderingUtils.prettyBoolean(true));
        assertEquals("No", RenderingUtils.prettyBooleanEnglish(false));
        assertEquals("Enabled", RenderingUtils.renderBool(true, BOOL_TYPE.ENABLE));
        assertEquals("No", RenderingUtils.renderBool(false, BOOL_TYPE.YES));
        assertEquals("n/a", RenderingUtils.renderBool(null, BOOL_TYPE.YES));
        assertEquals("n/a", RenderingUtils.prettyEmpty(null));
        // Each of : / \ ? is replaced by the given text, one for one.
        assertEquals("a_b_c_d_.txt", RenderingUtils.renderFilename("a:b/c\\d?.txt", "_"));
        String escaped = RenderingUtils.escapeForMessageFormat("{0} of {1}");
        // After escaping, the braces are printed literally instead of being filled with the
        // argument.
        assertEquals("{0} of {1}", MessageFormat.format(escaped, "x"));
        assertNull(RenderingUtils.escapeForMessageFormat(null));
    }
}
