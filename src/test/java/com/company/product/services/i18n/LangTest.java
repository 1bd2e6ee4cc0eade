/*
 * Checks that message lookups format their arguments, that a missing key comes back as the key
 * itself or as null, and that the active locale is held per thread. The tests rely on the English
 * base bundle for the expected texts.
 */
package com.company.product.services.i18n;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.PropertyResourceBundle;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.jupiter.api.Test;

class LangTest {
    @Test
    void messagesAreFormattedWithTheirArguments() throws Exception {
        assertEquals("longer than 5 minutes", LangCoreComponents.get("common.longer.than", "5 minutes"));
        assertEquals("n/a", LangCoreComponents.getOptional("common.na"));
        assertEquals("Yes", Lang.getEnglish("common.yes"));
        assertEquals("No", Lang.get("common.no"));
        String text = "\u0416\u00e9";
        // A bundle built from a UTF-8 byte stream must return non-ASCII text intact, which depends
        // on PropertyResourceBundle reading the stream as UTF-8.
        assertEquals(text, AbstractLang.get(new PropertyResourceBundle(new ByteArrayInputStream(("k=" + text).getBytes(StandardCharsets.UTF_8))), "k", null));
    }

    @Test
    void aMissingKeyGivesTheKeyOrNull() {
        // get falls back to returning the key text, while getOptional returns null, so callers can
        // tell a missing key apart.
        assertEquals("no.such.key", LangCoreComponents.get("no.such.key"));
        assertNull(LangCoreComponents.getOptional("no.such.key"));
    }

    @Test
    void localeIsKeptPerThread() throws Exception {
        // The locale is set on this thread only; the finally block restores the default so later
        // tests on the same thread are not affected.
        AbstractLang.setLocale(Locale.FRANCE);
        try {
            AtomicReference<Locale> other = new AtomicReference<>();
            // A fresh thread does not inherit the locale set above and sees the default instead.
            Thread thread = new Thread(() -> other.set(AbstractLang.getLocale()));
            thread.start();
            thread.join();

            assertEquals(Locale.FRANCE, LangCoreComponents.getLocale());
            assertEquals(AbstractLang.getDefaultLocale(), other.get());
            assertEquals("Yes", LangCoreComponents.get("common.yes"), "an unknown locale falls back to the base bundle");
        } finally {
            AbstractLang.setLocale(AbstractLang.getDefaultLocale());
        }
    }
}
