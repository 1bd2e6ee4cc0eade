/*
 * Static lookups in the i18n_core_components/messages bundle through the inherited getInternal;
 * get passes the key as its third argument and getOptional passes null.
 */
package com.company.product.services.i18n;

/**
 * It handles "i18n_core_components/messages" property files.
 */
public class LangCoreComponents extends AbstractLang {
    private static final String bundleFilePath = "i18n_core_components/messages";

    public static String get(String key, Object... arguments) {
        return getInternal(bundleFilePath, key, key, arguments);
    }

    public static String getOptional(String key, Object... arguments) {
        return getInternal(bundleFilePath, key, null, arguments);
    }
}
