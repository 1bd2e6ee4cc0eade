/*
 * Lets callers swap how a pattern, a locale and the arguments become text.
 */
package com.company.product.services.i18n.format;

import java.util.Locale;

public interface MessageFormatStrategy {
    String format(Locale locale, String value, Object... arguments);
}
