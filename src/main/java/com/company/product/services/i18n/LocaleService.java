/*
 * Keeps a static, ordered registry of supported locale configurations: en_US is registered first,
 * then entries from a classpath JSON file are added sorted by their order value. Callers can check
 * whether a locale is registered, map a detected locale string to a Locale by exact or
 * language-prefix match, or serialize every entry to JSON. Loading runs once, during class
 * initialization.
 */
package com.company.product.services.i18n;

import com.company.product.dto.LocaleConfiguration;
import com.company.product.utils.StreamUtils;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class LocaleService {
    private static final String                      PATH_LOCALE_CONFIGURATION_JSON_FILE = "localization/locale-configuration.json";
    private static final String                      DEFAULT_LOCALE = "en_US";
    public static final String                       DEFAULT_DISPLAY_NAME = "English (US)";
    public static final String                       DEFAULT_NAME = "Default English Localization";
    public static final String                       DEFAULT_DESCRIPTION = "Built-in localization";

    /**
     * Insertion order matters: the prefix search in findLocaleMatch and the JSON output both
     * follow it.
     */
    private static final Map<String,LocaleConfiguration> supportedLocales = new LinkedHashMap<>();
    private static Gson gson;

    // static initializer
    static {
        supportedLocales.put(DEFAULT_LOCALE, new LocaleConfiguration()
                .setLocale(DEFAULT_LOCALE)
                .setDisplayName(DEFAULT_DISPLAY_NAME)
                .setName(DEFAULT_NAME)
                .setDescription(DEFAULT_DESCRIPTION));
        try {
            init();
        } catch (Exception e) {
            // Any failure while loading aborts class initialization, so later uses of the class
            // fail instead of running with a half-filled registry.
            throw new ExceptionInInitializerError(e);
        }
    }

    private static void init() {
        // Must be created before loading, because loadLocalesFromConfiguration parses with this
        // instance.
        gson = new GsonBuilder().create();
        // A JSON entry for en_US replaces the built-in value but keeps its first position.
        supportedLocales.putAll(loadLocalesFromConfiguration());
    }

    public static boolean isSupportedLocale(String locale) {
        return supportedLocales.containsKey(locale);
    }

    public static Locale findLocaleMatch(String localeDetected) {

        String localeMatched = DEFAULT_LOCALE;

        if(supportedLocales.containsKey(localeDetected)) {
            localeMatched = localeDetected;
        }
        else {
            // For example, with "fr_CA" not registered, the language code "fr" selects the first
            // key starting with "fr", such as "fr_FR". If no key matches, the result stays en_US.
            String languageCode = localeDetected.split("_")[0];
            for (String locale : supportedLocales.keySet()) {
                if (locale.startsWith(languageCode)) {
                    localeMatched = locale;
                    break;
                }
            }
        }

        // For "pt_BR", this gives language "pt" and country "BR". Any further parts are ignored.
        String[] localeParts = localeMatched.split("_");
        return new Locale(localeParts[0], localeParts[1]);
    }

    public static String getSupportedLocalesAsJson() {
        List<LocaleConfiguration> locales = new ArrayList<>(supportedLocales.values());
        return gson.toJson(locales);
    }

    /**
     * Loads locale configuration from JSON file.
     *
     * @return map of locale code to LocaleConfiguration, in configured order
     */
    private static Map<String, LocaleConfiguration> loadLocalesFromConfiguration() {
        Map<String, LocaleConfiguration> localesMap = new LinkedHashMap<>();
        Type localeListType = new TypeToken<List<LocaleConfiguration>>() {}.getType();

        // When the file is absent, the registry holds only the built-in en_US entry.
        InputStream resourceStream = StreamUtils.getResourceAsStream(PATH_LOCALE_CONFIGURATION_JSON_FILE);

        if(resourceStream == null) {
            return localesMap;
        }

        try (InputStreamReader reader = new InputStreamReader(resourceStream, StandardCharsets.UTF_8)) {
            // parse into a list of locale configuration
            List<LocaleConfiguration> localeConfigs  = gson.fromJson(reader, localeListType);

            // List.sort is stable, so entries with equal order values keep their file order.
            localeConfigs.sort(Comparator.comparingInt(LocaleConfiguration::getOrder));

            localeConfigs.forEach(localeConfig -> {
                // If two entries share a locale code, the later one in sorted order replaces the
                // earlier one.
                localesMap.put(localeConfig.getLocale(), localeConfig);
            });

        } catch (IOException e) {
            // Only IOException is caught here, and the entries read so far are still returned.
            // Parse errors are runtime exceptions, so they reach the static initializer.
            System.err.println("Error loading locale configuration: " + e.getMessage());
        }

        return localesMap;
    }
}
