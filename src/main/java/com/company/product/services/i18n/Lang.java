/*
 * Static lookups in the i18n/messages bundle through the inherited helpers: get and getOptional
 * differ only in passing the key or null as the third argument to getInternal, and getEnglish
 * fixes the locale to US English.
 */
package com.company.product.services.i18n;

import java.util.Locale;
import java.util.ResourceBundle;

/**
 * It handles only "i18n/messages" property files.
 */
public class Lang extends AbstractLang {
    private static final String bundleFilePath = "i18n/messages";


    public static String get(String key, Object... arguments) {
        return getInternal(bundleFilePath, key, key, arguments);
    }

    public static String getOptional(String key, Object... arguments) {
        return getInternal(bundleFilePath, key, null, arguments);
    }

    public static String getEnglish(String key, Object... arguments) {
        // Loads the bundle for Locale.US here and calls the inherited get directly, instead of
        // going through getInternal.
        ResourceBundle bundle = ResourceBundle.getBundle(bundleFilePath, Locale.US);
        return get(bundle, key, key, arguments);
    }
}
