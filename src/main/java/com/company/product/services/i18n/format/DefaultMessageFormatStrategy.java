/*
 * Formats a pattern through a new java.text.MessageFormat on each call, so numbers and dates
 * follow the given locale.
 */
package com.company.product.services.i18n.format;

import java.text.MessageFormat;
import java.util.Locale;

public class DefaultMessageFormatStrategy implements MessageFormatStrategy {
    @Override
    public String format(Locale locale, String value, Object... arguments) {
        return new MessageFormat(value, locale).format(arguments);
    }
}
