package com.company.product.services.i18n;

import java.text.DecimalFormatSymbols;

/**
 * Supplies locale dependent data, as opposed to localizable strings, such as:
 *     - datetime or number patterns
 *
 * For example, in UK, datetime pattern is:
 * dd-MM-yyyy
 * whereas
 * in US, it could be:
 * MM-dd-yyyy
 *
 * For example, in France, decimal number pattern is:
 * 1 000,00
 * whereas
 * in US:
 * 1,000.00
 *
 */
public interface LocaleResolver {
    String getTimestampFormat1();
    String getTimestampFormat2();
    String getTimestampFormat3();
    String getTimestampFormat3En();
    String getTimestampFormat4();
    String getTimestampFormat4En();
    String getTimestampFormat5();
    String getTimestampFormat6();
    String getTimestampFormat7();
    String getTimestampFormat7En();
    String getTimestampFormat8();
    String getTimestampFormat9();
    String getTimestampFormat9En();
    String getTimestampFormat10();
    String getTimestampFormat10En();
    String getTimestampFormat11();
    String getTimestampFormat12();

    String getShortDateFormat();
    String getShortDateNyFormat();
    String getLongDateFormat();
    String getLongDateNyFormat();

    String getShortTimeFormat();
    String getLongTimeFormat();

    DecimalFormatSymbols getDecimalFormatSymbols();
}
