/*
 * Static helpers that turn raw values into display text: strings, booleans, byte counts, bit
 * rates, cents, percentages, dates and millisecond spans. Most of them look up localized text
 * through LangCoreComponents keys. Byte and rate formatting follow one path: a SizeSpec from
 * getSizeSpecFor or getSizeSpecForBiPS supplies the unit key, the divisor and the DecimalFormat
 * pattern. The value is then divided as a double, formatted, and placed with the unit label into a
 * MessageFormat pattern that defaults to "{0} {1}". Relative-time helpers subtract millis and pass
 * the span to prettyMilliseconds, which picks a message key by magnitude.
 */
package com.company.product.utils;

import com.company.product.services.core.annotations.N;
import com.company.product.services.core.exceptions.FeatureNotSupportedException;
import com.company.product.services.i18n.Lang;
import com.company.product.services.i18n.LangCoreComponents;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.MessageFormat;

import org.joda.time.DateTime;
import org.joda.time.Seconds;

public class RenderingUtils {
    public final static String ELLIPSIS = "...";
    public final static int ELLIPSIS_LEN = ELLIPSIS.length();

    /**
     * Returns the value unchanged when it fits; otherwise it keeps the first resultingStringLength
     * minus 3 characters and appends the ellipsis, so "abcdefghij" with 8 gives "abcde...". Below
     * 3, left receives a negative length and returns an empty string, leaving just "...".
     */
    public static String ellipsis(String value, int resultingStringLength) {
        if(value == null) {
            return LangCoreComponents.get("common.na");
        }

        if(value.length() <= resultingStringLength) {
            return value;
        }

        return org.apache.commons.lang3.StringUtils.left(value, resultingStringLength - ELLIPSIS_LEN) + ELLIPSIS;
    }

    /**
     * Shortens a string by cutting out its middle, keeping the beginning and the end around the ellipsis.
     *
     * */

    public static String ellipsisWithin(String value,  int resultingStringLength)
    {
        if(value == null) {
            return LangCoreComponents.get("common.na");
        }

        int length = value.length();

        // Lengths under 5 leave no room for at least one character on each side of the ellipsis,
        // so the value is returned as is.
        if (length <= resultingStringLength || resultingStringLength < ELLIPSIS_LEN + 2) {
            return value;
        }

        // Splits the remaining room evenly, and when it is odd the head gets the extra character:
        // for a length of 10, partLen is 3 and projectedLen is 9, so "abcdefghijklmno" becomes
        // "abcd...mno".
        int partLen = (resultingStringLength - ELLIPSIS_LEN) / 2;

        int projectedLen = partLen + partLen + ELLIPSIS_LEN;

        return value.substring(0, projectedLen < resultingStringLength ? partLen + 1 : partLen) +
                ELLIPSIS + value.substring(length - partLen, length);
    }

    /**
     * Selects the wording in renderBool: ENABLE gives enabled/disabled, and any other constant
     * gives yes/no.
     */
    public static enum BOOL_TYPE {
        ENABLE,
        YES
    }

    public static String prettyBoolean(boolean value) {
        return LangCoreComponents.get(value ? "common.yes" : "common.no");
    }

    public static String prettyBooleanEnglish(boolean value) {
        return Lang.getEnglish(value ? "common.yes" : "common.no");
    }

    public static String prettyEmpty(Object value) {
        return value == null ? LangCoreComponents.get("common.na") : String.valueOf(value);
    }

    public static String prettyBytes(@N String format, @N Long value) {
        return prettyBytes(format, value, LocaleUtils.getDecimalFormatSymbols());
    }

    /**
     * The unit is chosen from the magnitude, and bytes below 1 MiB are still shown in KB. For
     * example, 1536 picks divisor 1024 and prints "1.5" followed by the KB label. The sign of a
     * negative value is kept, because only the unit choice uses the absolute value.
     */
    public static String prettyBytes(@N String format, @N Long value, DecimalFormatSymbols symbols) {
        if(value == null) {
            return LangCoreComponents.get("common.na");
        }

        SizeSpec spec = getSizeSpecFor(value, null);

        if(format == null) {
            format = "{0} {1}";
        }

        DecimalFormat df = new DecimalFormat(spec.getPrecision(), symbols);

        String formattedNumber = df.format((double)value/spec.getDivisor());
        return MessageFormat.format(format, formattedNumber, LangCoreComponents.get(spec.getSz()));
    }

    public static String prettyBytes(@N Long value) {
        return prettyBytes(null, value);
    }

    /**
     * Converts a gigabyte count to bytes by multiplying by 2^30 before automatic formatting, so
     * the unit may come out as GB or TB.
     */
    public static String prettyGBytes(@N Long value) {
        if(value == null) {
            return LangCoreComponents.get("common.na");
        }

        return prettyBytes(null, 1024L*1024L*1024L*value);
    }

    public static String prettyMb(@N Long value) {
        if(value == null) {
            return LangCoreComponents.get("common.na");
        }

        return prettyBytes(null, 1024L*1024L*value);
    }

    /**
     * Fixed units for getSizeSpecFor; B is reachable only by passing it explicitly.
     */
    public static enum DATA_SIZE {
        B,
        KB,
        MB,
        GB,
        TB,
    }

    /**
     * Bundles the unit message key, the divisor applied before formatting, and the DecimalFormat
     * pattern.
     */
    private static class SizeSpec {
        private String sz;
        private long divisor;
        private String precision;

        private SizeSpec(String sz, long divisor, String precision) {
            this.sz = sz;
            this.divisor = divisor;
            this.precision = precision;
        }

        public String getSz() {
            return sz;
        }

        public long getDivisor() {
            return divisor;
        }

        public String getPrecision() {return  precision;}
    }

    /**
     * With no fixed unit, binary thresholds apply: below 2^20 gives KB, below 2^30 gives MB, below
     * 2^40 gives GB, and anything else gives TB with two decimals. The value must be non-null
     * because it is unboxed.
     */
    public static SizeSpec getSizeSpecFor(Long value, @N DATA_SIZE commonDataSize) {
        if(commonDataSize == null) {
            // The absolute value is used so a negative delta picks the same unit as its positive
            // counterpart.
            value = Math.abs(value);

            if(value < 1024*1024) {
                return new SizeSpec("common.size.KB", 1024L, "#,###,###,##0.0");
            }

            if(value < 1024*1024*1024) {
                return new SizeSpec("common.size.MB", 1024*1024L, "#,###,###,##0.0");
            }

            if(
                (value >= 1024*1024*1024)
                && (value < 1024L*1024L*1024L*1024L)) {
                return new SizeSpec("common.size.GB", 1024*1024*1024L, "#,###,###,##0.0");
            }

            return new SizeSpec("common.size.TB", 1024L*1024L*1024L*1024L, "#,###,###,##0.00");
        }

        switch(commonDataSize) {
            case B:
                return new SizeSpec("common.size.B", 1L, "#,###,###,##0");
            case KB:
                return new SizeSpec("common.size.KB", 1024L, "#,###,###,##0.0");
            case MB:
                return new SizeSpec("common.size.MB", 1024*1024L, "#,###,###,##0.0");
            case GB:
                return new SizeSpec("common.size.GB", 1024*1024*1024L, "#,###,###,##0.0");
            case TB:
                return new SizeSpec("common.size.TB", 1024L*1024L*1024L*1024L, "#,###,###,##0.00");
            default:
                // Thrown for any constant without a case above; null never reaches the switch.
                throw new FeatureNotSupportedException("Feature not supported type: "+commonDataSize);
        }
    }

    /**
     * Bits per sec
     *
     * */

    public static String prettyBiPS(@N Long value) {
        // A null rate renders as the "common.unlimited" text, not "not available".
        return prettyBiPS(null, value);
    }

    public static String prettyBiPS(@N String format, @N Long value) {
        if(value == null) {
            return LangCoreComponents.get("common.unlimited");
        }

        // Uses decimal, 1000-based units, unlike the 1024-based byte formatting.
        SizeSpec spec = getSizeSpecForBiPS(value);

        if(format == null) {
            format = "{0} {1}";
        }

        DecimalFormat df = new DecimalFormat(spec.getPrecision(), LocaleUtils.getDecimalFormatSymbols());

        String formattedNumber = df.format((double)value/spec.getDivisor());
        return MessageFormat.format(format, formattedNumber, LangCoreComponents.get(spec.getSz()));
    }

    public static String prettySpeedToBiPSFromBytePS(@N String format, @N Long value) {
        // Multiplies bytes per second by 8 to get bits; null passes through and so renders as
        // unlimited.
        Long bitValue = (value == null) ? null : value * 8L;

        return prettyBiPS(format, bitValue);
    }

    public static SizeSpec getSpeedSpecInBitPSFromBytePSValue(Long value) {
        // Unboxing a null value throws NullPointerException here, so callers must pass a number.
        Long bitValue = value * 8L;

        return getSizeSpecForBiPS(bitValue);
    }

    /**
     * Below 1e6 bps gives kbps, below 1e9 gives Mbps, and anything else gives Gbps, all with two
     * decimals; for example, 2,500,000 bps renders as 2.50 in Mbps.
     */
    public static SizeSpec getSizeSpecForBiPS(Long value)
    {
        // 1 kbps = 1000 bps
        value = Math.abs(value);

        if(value < 1000L*1000L) {
            return new SizeSpec("common.rate.KBitPS", 1000L, "#,###,###,##0.00");
        }

        if(value < 1000L*1000L*1000L) {
            return new SizeSpec("common.rate.MBitPS", 1000L*1000L, "#,###,###,##0.00");
        }

        return new SizeSpec("common.rate.GBitPS", 1000L*1000L*1000L, "#,###,###,##0.00");
    }

    public static String prettyCurrency(@N Long cents) {
        if(cents == null) {
            return LangCoreComponents.get("common.na");
        }

        // Divides cents by 100 and inserts the two-decimal amount and the USD label into the
        // FORMAT1 message, so 123456 becomes 1,234.56 with the locale's separators.
        return LangCoreComponents.get(
                "common.currency.FORMAT1",
                new DecimalFormat("#,###,###,##0.00", LocaleUtils.getDecimalFormatSymbols())
                    .format(cents / 100.0),
                LangCoreComponents.get("common.currency.usd")
        );
    }

    public static String percentToStr(int value) {
        // The input is in hundredths of a percent: 1234 formats 12.34 with one decimal, giving
        // "12.3%".
        return new DecimalFormat("##0.0", LocaleUtils.getDecimalFormatSymbols()).format(value/100.0)+"%";
    }

    public static String percentToStr(long value, long total) {
        if(total == 0) {
            return LangCoreComponents.get("common.na");
        }

        // The "%" pattern itself multiplies by 100, so 1 of 3 gives "33.3%".
        return new DecimalFormat("#.#%", LocaleUtils.getDecimalFormatSymbols()).format((double)value / total);
    }

    public static String percentToStr(double value) {
        // The input is a fraction; NaN is shown as "0%".
        return new DecimalFormat("#.#%", LocaleUtils.getDecimalFormatSymbols()).format(Double.isNaN(value) ? 0d : value);
    }


    public static String percentToStr2(int value) {
        // The input is already a whole percent, so 42 gives "42%".
        return new DecimalFormat("##0", LocaleUtils.getDecimalFormatSymbols()).format(value)+"%";
    }


    /**
     * Returns the "longer than" message with comparedValue rendered as a span only when end minus
     * start exceeds comparedValue milliseconds; otherwise, or when either date is null, it returns
     * an empty string.
     */
    public static String expectedDuration(DateTime start, DateTime end, long comparedValue) {
        if(start == null || end == null) {
            return "";
        }

        long duration = end.getMillis() - start.getMillis();

        if(duration > comparedValue) {
            return LangCoreComponents.get("common.longer.than", prettyMilliseconds(comparedValue));
        }

        return "";
    }

    public static String prettyDate(@N DateTime date, @N String format) {
        // A null date renders the current time, and a null format falls back to timestamp format 3
        // in the current locale.
        return DatetimeUtils.render(
                date == null ? DatetimeUtils.getCurrentDatetime() : date,
                format == null ? LocaleUtils.getTimestampFormat3() : format,
                LangCoreComponents.getLocale()
        );
    }

    public static String prettyDateEn(@N DateTime date, @N String format) {
        return DatetimeUtils.render(
                date == null ? DatetimeUtils.getCurrentDatetime() : date,
                format == null ? LocaleUtils.getTimestampFormat3() : format,
                LangCoreComponents.US_LOCALE
        );
    }

    public static String prettySeconds(Integer seconds) {
        if(seconds == null) {
            return LangCoreComponents.get("common.na");
        }

        // Multiplying by 1000L widens to long first, so large second counts do not overflow int.
        return prettyMilliseconds(seconds*1000L);
    }

    public static String prettySeconds(DateTime start, DateTime end) {
        return prettySeconds(Seconds.secondsBetween(start, end).getSeconds());
    }

    /**
     * Positive when date lies after now; if either date is null, the result is 0.
     */
    public static long msRelative(DateTime date, DateTime now) {
        if(date == null || now == null) {
            return 0;
        }

        return date.getMillis() - now.getMillis();
    }

    public static String dateStrShortRelated(DateTime date) {
        // A null date yields a diff of 0, which renders as "in" zero seconds.
        long diff =  msRelative(date, DatetimeUtils.getCurrentDatetime());

        return LangCoreComponents.get(
                (diff < 0) ?
                    "service.rendering.AGO2"
                    : "service.rendering.IN2",
                prettyMilliseconds(diff));
    }

    public static String renderDuration(DateTime date) {
        if(date == null) {
            return LangCoreComponents.get("service.rendering.NA");
        }

        long diff =  msRelative(date, DatetimeUtils.getCurrentDatetime());

        return LangCoreComponents.get(
                (diff < 0) ?
                        "service.rendering.AGO2"
                        : "service.rendering.IN2", prettyMilliseconds(diff)
        );
    }

    public static String prettyMillisecondsRelated(@N Long ms) {
        if(ms == null) {
            return LangCoreComponents.get("common.na");
        }

        return LangCoreComponents.get(
                (ms < 0) ? "service.rendering.AGO2" : "service.rendering.IN2",
                prettyMilliseconds(ms)
        );
    }

    public static String prettyMilliseconds(int ms) {return prettyMilliseconds(Long.valueOf(ms));}

    /**
     * Checks run from the largest span down. A span of 372 days or more gives TOO_MUCH. From 31
     * days on, the span is counted in 30-day months with leftover days, so 45 days gives 1 month
     * and 15 days. From 25 hours on, it shows days and hours. From 61 minutes on, hours and
     * minutes. Then whole minutes, then whole seconds, so exactly 60 minutes renders as 60
     * minutes.
     */
    public static String prettyMilliseconds(Long ms) {
        if(ms == null) {
            return LangCoreComponents.get("common.na");
        }

        // Callers pass signed differences and express direction through their own key, so only the
        // magnitude is rendered.
        ms = Math.abs(ms);

        // 12 months of 31 days
        if(ms >= 1000L*60*60*24*31*12) {
            return LangCoreComponents.get("service.rendering.TOO_MUCH");
        }

        if(ms >= 1000L*60*60*24*31) {
            long mon = Math.floorDiv(ms, 1000L*60*60*24*30);
            return LangCoreComponents.get(
                    "service.rendering."+((mon == 1) ? "MON1" : "MONS2"),
                    mon,
                    Math.floorDiv(ms % (1000L*60*60*24*30), 1000L*60*60*24)
                    );
        }

        // from 25 hours on
        if(ms >= 1000L*60*60*25) {
            // For example, 50 hours gives d=2 and h=2, which selects DAYS2; exactly 48 hours gives
            // h=0, which selects DAYS4.
            long d = Math.floorDiv(ms, 1000L*60*60*24);
            long h = Math.floorDiv(ms % (1000L*60*60*24), 1000L*60*60);

            return LangCoreComponents.get(
                    "service.rendering."+((d == 1) ? ((h > 0) ? "DAYS1" : "DAYS3") : ((h > 0) ? "DAYS2" : "DAYS4")),
                    d,
                    h
            );

        }

        // from 61 minutes on
        if(ms >= 1000L*60*61) {
            // For example, 90 minutes gives h=1 with 30 leftover minutes and selects HRS1.
            long h = Math.floorDiv(ms, 1000L*60*60);
            return LangCoreComponents.get(
                    "service.rendering."+((h == 1) ? "HRS1" : "HRS2"),
                    h,
                    (ms % (1000L*60*60)) / (1000L*60)
            );
        }

        if(ms >= 1000L*60) {
            long m = Math.floorDiv(ms, 1000L*60);
            return LangCoreComponents.get(
             "service.rendering." + ((m == 1) ? "MINS2" : "MINS1"),
                m
            );
        }

        long s = Math.floorDiv(ms, 1000L);
        return LangCoreComponents.get(
             "service.rendering." + ((s == 1) ? "SECS2" : "SECS1"),
            s
        );
    }

    public static String prettyDuration(Long ms) {
        if(ms == null) {
            return LangCoreComponents.get("common.na");
        }

        // Hours are not wrapped at 24, so 90,061,000 ms gives "25:01:01"; each field is
        // zero-padded to two digits.
        int sec = (int)(ms/1000)%60;
        int min = (int)((ms/(1000*60))%60);
        int hr = (int)(ms/(1000*60*60));

        String secStr = sec < 10 ? ("0"+sec) : String.valueOf(sec);
        String minStr = min < 10 ? ("0"+min) : String.valueOf(min);
        String hrStr = hr < 10 ? ("0"+hr) : String.valueOf(hr);

        return hrStr+":"+minStr+":"+secStr;
    }
    
    public static String renderFilename(String original, String badCharReplacement) {
        // Replaces each of the characters " : / < > ? % * \ & | with the replacement; because this
        // is replaceAll, "$" and "\" in the replacement are read as regex replacement syntax.
        return original.replaceAll("[\":/<>?%*\\\\&|]", badCharReplacement); 
    }

    public static String renderBool(@N Boolean value, BOOL_TYPE type) {
        if(value == null) {
            return LangCoreComponents.get("common.na");
        }

        // A null type makes the enum switch throw NullPointerException.
        switch(type) {
            case ENABLE:
                return LangCoreComponents.get(value ?  "common.enabled" : "common.disabled");
            default:
                return LangCoreComponents.get(value ?  "common.yes" : "common.no");
        }
    }

    public static String escapeForMessageFormat (@N String source) {
        // Quotes each brace so MessageFormat prints it literally, so "a{b}" becomes "a'{'b'}'".
        return source == null ? null : source.replace("{", "'{'").replace("}", "'}'");
    }

    public static String prettyBytes(@N String format, @N Long value, @N DATA_SIZE commonDataSize) {
        if(value == null) {
            return LangCoreComponents.get("common.na");
        }

        // A fixed unit overrides the automatic choice: 1536 with B uses divisor 1 and prints
        // "1,536". A null unit falls back to the automatic thresholds.
        SizeSpec spec = getSizeSpecFor(value, commonDataSize);

        if(format == null) {
            format = "{0} {1}";
        }

        DecimalFormat df = new DecimalFormat(spec.getPrecision(), LocaleUtils.getDecimalFormatSymbols());

        String formattedNumber = df.format((double)value/spec.getDivisor());
        return MessageFormat.format(format, formattedNumber, LangCoreComponents.get(spec.getSz()));
    }
}
