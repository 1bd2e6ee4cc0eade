/*
 * Gives static access to locale-dependent date, time and number formats by passing each call to
 * one shared LocaleResolver. The resolver starts as a DefaultLocaleResolver and can be replaced
 * through setLocaleResolver. Each getter reads the field at call time, so a replacement changes
 * the result of all later calls in the application. Two fixed locales and an English date renderer
 * that bypasses the resolver complete the class.
 */
package com.company.product.utils;

import com.company.product.services.i18n.DefaultLocaleResolver;
import com.company.product.services.i18n.LocaleResolver;

import java.text.DecimalFormatSymbols;
import java.util.Locale;

import org.joda.time.DateTime;

public class LocaleUtils {
    /**
     * Shared by every static getter in this class, so there is exactly one active resolver at a
     * time.
     */
    private static LocaleResolver localeResolver = new DefaultLocaleResolver();

    /**
     * A fixed US locale; none of the resolver-backed getters here read it.
     */
    public static final Locale DEFAULT_LOCALE = Locale.US;
    public static final Locale SPANISH = new Locale("es", "ES");
    /**
     * The private constructor leaves only the static members usable.
     */
    private LocaleUtils() {
    }

    /**
     * Custom locale resolver must be global for the application
     * @param localeResolver
     */
    public static void setLocaleResolver(LocaleResolver localeResolver) {
        // The value is stored without a null check, so passing null makes every later
        // resolver-backed getter throw NullPointerException.
        LocaleUtils.localeResolver = localeResolver;
    }

    /**
     * Each numbered getter returns whatever pattern string the resolver supplies; this class adds
     * no logic to any of them.
     */
    public static String getTimestampFormat1() {
        return localeResolver.getTimestampFormat1();
    }

    public static String getTimestampFormat2() {
        return localeResolver.getTimestampFormat2();
    }

    public static String getTimestampFormat3() {
        return localeResolver.getTimestampFormat3();
    }

    /**
     * The En variants call resolver methods of their own rather than converting the plain variant.
     */
    public static String getTimestampFormat3En() {
        return localeResolver.getTimestampFormat3En();
    }

    public static String getTimestampFormat4() {
        return localeResolver.getTimestampFormat4();
    }
    public static String getTimestampFormat4En() {
        return localeResolver.getTimestampFormat4En();
    }


    public static String getTimestampFormat5() {
        return localeResolver.getTimestampFormat5();
    }


    public static String getTimestampFormat6() {
        return localeResolver.getTimestampFormat6();
    }


    public static String getTimestampFormat7() {
        return localeResolver.getTimestampFormat7();
    }
    public static String getTimestampFormat7En() {
        return localeResolver.getTimestampFormat7En();
    }

    public static String getTimestampFormat8() {
        return localeResolver.getTimestampFormat8();
    }

    public static String getTimestampFormat9() {
        return localeResolver.getTimestampFormat9();
    }
    public static String getTimestampFormat9En() {
        return localeResolver.getTimestampFormat9En();
    }


    public static String getTimestampFormat10() {
        return localeResolver.getTimestampFormat10();
    }

    public static String getTimestampFormat10En() {
        return localeResolver.getTimestampFormat10En();
    }


    public static String getTimestampFormat11() {
        return localeResolver.getTimestampFormat11();
    }


    public static String getTimestampFormat12() {
        return localeResolver.getTimestampFormat12();
    }


    public static String getShortDateFormat() {
        return localeResolver.getShortDateFormat();
    }

    /**
     * The Ny variants are separate resolver methods as well, returned unchanged.
     */
    public static String getShortDateNyFormat() {
        return localeResolver.getShortDateNyFormat();
    }

    public static String getLongDateFormat() {
        return localeResolver.getLongDateFormat();
    }

    public static String getLongDateNyFormat() {
        return localeResolver.getLongDateNyFormat();
    }
    public static String getShortTimeFormat() {
        return localeResolver.getShortTimeFormat();
    }

    public static String getLongTimeFormat() {
        return localeResolver.getLongTimeFormat();
    }


    /**
     * The symbols object comes straight from the resolver; whether it is shared or new on each
     * call depends on the resolver.
     */
    public static DecimalFormatSymbols getDecimalFormatSymbols() {
        return localeResolver.getDecimalFormatSymbols();
    }

    /**
     * The resolver is ignored here: the date is always rendered with Locale.US, so a pattern such
     * as "dd MMM yyyy" gives a result like "05 Mar 2024". A null datetime returns null instead of
     * throwing.
     */
    public static String toStringEnglish(DateTime datetime, String pattern) {
        return (datetime == null) ? null : datetime.toString(pattern, Locale.US);
    }


}
