/*
 * Implements LocaleResolver without any state of its own: each pattern getter passes one fixed key
 * under common.date or common.time to LangCoreComponents.get and returns the result as is. The
 * decimal symbols getter instead asks LangCoreComponents.getLocale for the locale. Because nothing
 * is cached, every call repeats the lookup, so one instance can be shared and still follows
 * whatever those calls return at that moment.
 */
package com.company.product.services.i18n;

import java.text.DecimalFormatSymbols;

public class DefaultLocaleResolver implements LocaleResolver {
    @Override
    public String getTimestampFormat1() {
        // For numbered getters, the key suffix matches the method number, so FORMAT1 here and
        // FORMAT12 for getTimestampFormat12.
        return LangCoreComponents.get("common.date.FORMAT1");
    }

    @Override
    public String getTimestampFormat2() {
        return LangCoreComponents.get("common.date.FORMAT2");
    }

    @Override
    public String getTimestampFormat3() {
        return LangCoreComponents.get("common.date.FORMAT3");
    }

    @Override
    public String getTimestampFormat3En() {
        // Uses the same key as getTimestampFormat3, so both getters always return the same string;
        // the En variants of formats 4, 7, 9 and 10 do the same.
        return LangCoreComponents.get("common.date.FORMAT3");
    }

    @Override
    public String getTimestampFormat4() {
        return LangCoreComponents.get("common.date.FORMAT4");
    }

    @Override
    public String getTimestampFormat4En() {
        return LangCoreComponents.get("common.date.FORMAT4");
    }

    @Override
    public String getTimestampFormat5() {
        return LangCoreComponents.get("common.date.FORMAT5");
    }

    @Override
    public String getTimestampFormat6() {
        return LangCoreComponents.get("common.date.FORMAT6");
    }

    @Override
    public String getTimestampFormat7() {
        return LangCoreComponents.get("common.date.FORMAT7");
    }

    @Override
    public String getTimestampFormat7En() {
        return LangCoreComponents.get("common.date.FORMAT7");
    }

    @Override
    public String getTimestampFormat8() {
        return LangCoreComponents.get("common.date.FORMAT8");
    }

    @Override
    public String getTimestampFormat9() {
        return LangCoreComponents.get("common.date.FORMAT9");
    }

    @Override
    public String getTimestampFormat9En() {
        return LangCoreComponents.get("common.date.FORMAT9");
    }

    @Override
    public String getTimestampFormat10() {
        return LangCoreComponents.get("common.date.FORMAT10");
    }

    @Override
    public String getTimestampFormat10En() {
        return LangCoreComponents.get("common.date.FORMAT10");
    }

    @Override
    public String getTimestampFormat11() {
        return LangCoreComponents.get("common.date.FORMAT11");
    }

    @Override
    public String getTimestampFormat12() {
        return LangCoreComponents.get("common.date.FORMAT12");
    }

    @Override
    public String getShortDateFormat() {
        // The Ny date getters read their own SHORTNY and LONGNY keys beside SHORT and LONG.
        return LangCoreComponents.get("common.date.SHORT");
    }

    @Override
    public String getShortDateNyFormat() {
        return LangCoreComponents.get("common.date.SHORTNY");
    }

    @Override
    public String getLongDateFormat() {
        return LangCoreComponents.get("common.date.LONG");
    }

    @Override
    public String getLongDateNyFormat() {
        return LangCoreComponents.get("common.date.LONGNY");
    }

    @Override
    public String getShortTimeFormat() {
        // Time patterns use common.time keys: FORMAT1 for the short form and FORMAT2 for the long
        // form.
        return LangCoreComponents.get("common.time.FORMAT1");
    }

    @Override
    public String getLongTimeFormat() {
        return LangCoreComponents.get("common.time.FORMAT2");
    }

    @Override
    public DecimalFormatSymbols getDecimalFormatSymbols() {
        // DecimalFormatSymbols.getInstance throws NullPointerException for a null locale, so this
        // depends on LangCoreComponents.getLocale returning one.
        return DecimalFormatSymbols.getInstance(LangCoreComponents.getLocale());
    }
}
