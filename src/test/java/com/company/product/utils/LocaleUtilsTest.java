/*
 * Checks that LocaleUtils date patterns come from the resource bundle and format real dates, that
 * a replaced locale resolver is used by callers such as RenderingUtils, and that English
 * formatting ignores the active locale.
 */
package com.company.product.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.company.product.services.i18n.DefaultLocaleResolver;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.junit.jupiter.api.Test;

class LocaleUtilsTest {
    private final DateTime dt = new DateTime(2024, 3, 5, 17, 8, 9, 10, DateTimeZone.UTC);

    @Test
    void everyPatternComesFromTheBundleAndFormatsADate() throws Exception {
        assertEquals("2024-03-05 17:08:09", dt.toString(LocaleUtils.getTimestampFormat1(), Locale.US));
        assertEquals("Mar 5, 2024 5:08 PM", dt.toString(LocaleUtils.getTimestampFormat3(), Locale.US));
        assertEquals("5:08:09 PM", dt.toString(LocaleUtils.getLongTimeFormat(), Locale.US));
        int patterns = 0;
        // Every public static no-argument String getter is treated as a pattern; a value starting
        // with "common." would be an unresolved bundle key returned as is.
        for (Method getter : LocaleUtils.class.getMethods()) {
            if (Modifier.isStatic(getter.getModifiers()) && getter.getParameterCount() == 0 && getter.getReturnType() == String.class) {
                String pattern = (String) getter.invoke(null);
                assertFalse(pattern.startsWith("common."), getter.getName() + " has no bundle value");
                assertFalse(dt.toString(pattern, Locale.US).isEmpty(), getter.getName());
                patterns++;
            }
        }
        // The count pins the number of pattern getters, so adding or removing one must update it.
        assertEquals(23, patterns);
    }

    @Test
    void aReplacedResolverServesEveryCaller() {
        // The resolver is global; the override changes the short timestamp pattern and the decimal
        // symbols, and the finally block puts the default back for other tests.
        LocaleUtils.setLocaleResolver(new DefaultLocaleResolver() {
            @Override
            public String getTimestampFormat3() {
                return "dd.MM.yyyy";
            }

            @Override
            public DecimalFormatSymbols getDecimalFormatSymbols() {
                return DecimalFormatSymbols.getInstance(Locale.GERMANY);
            }
        });
        try {
            assertEquals("05.03.2024", RenderingUtils.prettyDate(dt, null));
            // The German symbols give a comma decimal separator in RenderingUtils output as well.
            assertEquals("1,5 MB", RenderingUtils.prettyBytes(1536L * 1024));
            assertEquals(',', LocaleUtils.getDecimalFormatSymbols().getDecimalSeparator());
        } finally {
            LocaleUtils.setLocaleResolver(new DefaultLocaleResolver());
        }
        assertEquals('.', LocaleUtils.getDecimalFormatSymbols().getDecimalSeparator());
    }

    @Test
    void toStringEnglishIgnoresTheLocale() {
        // Day and month names come out in English, and a null date gives null rather than an
        // exception.
        assertEquals("Tuesday March", LocaleUtils.toStringEnglish(dt, "EEEE MMMM"));
        assertNull(LocaleUtils.toStringEnglish(null, "yyyy"));
    }
}
