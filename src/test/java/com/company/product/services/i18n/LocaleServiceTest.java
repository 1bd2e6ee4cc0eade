/*
 * Checks which locales LocaleService supports, the order in which it lists them as JSON, and how a
 * requested code is matched to a supported Locale. The expected values depend on the test resource
 * named in the class comment.
 */
package com.company.product.services.i18n;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.company.product.dto.LocaleConfiguration;
import com.google.gson.Gson;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

/**
 * src/test/resources/localization/locale-configuration.json adds fr_FR (order 2) and de_DE (order 1).
 */
class LocaleServiceTest {
    @Test
    void configuredLocalesAreSupportedInTheirOrder() {
        assertTrue(LocaleService.isSupportedLocale("en_US"));
        assertTrue(LocaleService.isSupportedLocale("fr_FR"));
        assertFalse(LocaleService.isSupportedLocale("it_IT"));

        LocaleConfiguration[] locales = new Gson().fromJson(LocaleService.getSupportedLocalesAsJson(), LocaleConfiguration[].class);
        List<String> codes = Arrays.stream(locales).map(LocaleConfiguration::getLocale).collect(Collectors.toList());
        // en_US comes first, then configured locales by ascending order value: de_DE (order 1)
        // before fr_FR (order 2).
        assertEquals(List.of("en_US", "de_DE", "fr_FR"), codes);
        // The built-in English entry carries the service's default display name rather than a
        // configured one.
        assertEquals(LocaleService.DEFAULT_DISPLAY_NAME, locales[0].getDisplayName());
        assertEquals("Deutsch", locales[1].getDisplayName());
    }

    @Test
    void findLocaleMatchTriesTheExactLocaleThenTheLanguageThenEnglish() {
        assertEquals(Locale.GERMANY, LocaleService.findLocaleMatch("de_DE"));
        // No exact fr_CA entry exists, so the match falls back to the first locale sharing the
        // language, fr_FR.
        assertEquals(Locale.FRANCE, LocaleService.findLocaleMatch("fr_CA"));
        // An unknown language falls back to US English.
        assertEquals(Locale.US, LocaleService.findLocaleMatch("it_IT"));
    }
}
