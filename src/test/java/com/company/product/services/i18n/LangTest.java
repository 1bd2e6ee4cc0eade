package com.company.product.services.i18n;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.Locale;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.jupiter.api.Test;

class LangTest {
    @Test
    void messagesAreFormattedWithTheirArguments() {
        assertEquals("longer than 5 minutes", LangCoreComponents.get("common.longer.than", "5 minutes"));
        assertEquals("n/a", LangCoreComponents.getOptional("common.na"));
        assertEquals("Yes", Lang.getEnglish("common.yes"));
        assertEquals("No", Lang.get("common.no"));
    }

    @Test
    void aMissingKeyGivesTheKeyOrNull() {
        assertEquals("no.such.key", LangCoreComponents.get("no.such.key"));
        assertNull(LangCoreComponents.getOptional("no.such.key"));
    }

    @Test
    void localeIsKeptPerThread() throws Exception {
        AbstractLang.setLocale(Locale.FRANCE);
        try {
            AtomicReference<Locale> other = new AtomicReference<>();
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
