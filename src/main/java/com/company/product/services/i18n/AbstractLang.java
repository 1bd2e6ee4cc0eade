package com.company.product.services.i18n;

import com.company.product.services.core.annotations.N;
import com.company.product.services.i18n.format.DefaultMessageFormatStrategy;
import com.company.product.services.i18n.format.MessageFormatStrategy;

import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import lombok.Getter;
import lombok.Setter;

abstract public class AbstractLang {
    public static Locale US_LOCALE = Locale.US;

    @Setter
    @Getter
    private static Locale defaultLocale = Locale.US;
    
    @Setter
    private static MessageFormatStrategy messageFormatStrategy = new DefaultMessageFormatStrategy();

    /**
     * Values stay with the thread until replaced, so pooled threads keep the last locale set on
     * them.
     */
    private static final ThreadLocal<Locale> threadLocale = new ThreadLocal<>();

    /**
     * The thread's locale wins. defaultLocale is used only when none is set on this thread.
     */
    protected static String getInternal(String bundleFilePath, String key, @N String defaultValue, Object... arguments) {
        Locale localeToUse = threadLocale.get();
        if (localeToUse == null) {
            localeToUse = defaultLocale;
        }

        ResourceBundle bundle = ResourceBundle.getBundle(bundleFilePath, localeToUse);
        return get(bundle, key, defaultValue, arguments);
    }

    public static void setLocale(Locale locale) {
        // Equal hash codes skip the set. A null locale is stored only when nothing was set yet.
        // Otherwise locale.hashCode() throws NullPointerException.
        if (threadLocale.get() == null || threadLocale.get().hashCode() != locale.hashCode()) {
            threadLocale.set(locale);
        }
    }

    public static Locale getLocale() {
        Locale locale = threadLocale.get();
        return locale == null ? defaultLocale : locale;
    }

    protected static String get(ResourceBundle resourceBundle, String key, @N String defaultValue, Object... arguments) {
        if (resourceBundle == null || key == null) {
            // Returned unformatted, so placeholders in defaultValue are not filled.
            return defaultValue;
        }
        try {
            // IMPORTANT: ResourceBundle may inherit from the default bundle (no locale ending in file name).
            // This may off course cause inconsistency between, for example "messages_en_US.properties"
            // and "messages_en_NZ.properties" if latter is missing some keys, which are present in the first one.
            String value = resourceBundle.getString(key);
            // Java 9+ reads properties bundles as UTF-8 already, unless told to read them as ISO-8859-1
            if ("ISO-8859-1".equalsIgnoreCase(System.getProperty("java.util.PropertyResourceBundle.encoding"))) {
                // Undoes a Latin-1 read of a UTF-8 file: each char is turned back into its byte,
                // then the bytes are decoded as UTF-8.
                value = new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
            }
            // The bundle's own locale, which after fallback may differ from the requested one.
            Locale locale = resourceBundle.getLocale();
            return messageFormatStrategy.format(locale, value, arguments);
        } catch (MissingResourceException e) {
            System.err.println("[!] Missing i18n key: " + key);
            return defaultValue;
        }
    }
}
