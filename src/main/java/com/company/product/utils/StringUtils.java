/*
 * Static string helpers for null-safe checks and conversion, trimming trailing dots, flattening
 * multi-line text and unescaping three percent-encoded characters. Each method works on its own,
 * except that removeDuplicatedEndingDots delegates to a private routine that takes any symbol.
 */
package com.company.product.utils;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtils {

    private static final char DOT = '.';

    public static final String EMPTY = "";

    public static final String EMPTY_JSON = "{}";

    /**
     * Only null and the zero-length string count as empty, so a single space does not.
     */
    public static boolean isEmpty(String value) {
        if (Objects.isNull(value)) {
            return true;
        }
        return Objects.equals(EMPTY, value);
    }

    /**
     * Returns false when no substrings are given. A null source or element makes indexOf throw
     * NullPointerException.
     */
    public static boolean contains(String source, String... substrings) {
        for(String s : substrings) {
            if(source.indexOf(s) >= 0) {
                return true;
            }
        }

        return false;
    }

    /**
     * Any parse failure, including null, blanks, decimals or values beyond int range, returns
     * defaultValue.
     */
    public static int stringToInt(String value,int defaultValue) {
        try {
            return Integer.parseInt(value);
        } catch (Exception e) {
            return defaultValue;
        }
    }

    // Unescapes %2f, %5c and %25 sequences as found in VMware paths
    public static String unescapeVmwareUrlChars(String str) {
        // Keys match case-sensitively, so %2F is left as is. The replacement for %5c is two
        // backslashes, which appendReplacement reads as one escaped backslash. Decoding is a
        // single pass, so %252f becomes %2f rather than /.
        Map<String, String> tokens = new HashMap<>();
        tokens.put("%2f", "/");
        tokens.put("%5c", "\\\\");
        tokens.put("%25", "%");

        // extract matching url chars
        String patternString = "(" + org.apache.commons.lang3.StringUtils.join(tokens.keySet(), "|") + ")";
        Pattern pattern = Pattern.compile(patternString);
        Matcher matcher = pattern.matcher(str);
        StringBuffer sb = new StringBuffer();
        while (matcher.find()) {
            matcher.appendReplacement(sb, tokens.get(matcher.group(1)));
        }

        matcher.appendTail(sb);

        return sb.toString();
    }

    public static String toString(Object target) {
        return target == null ? null : target.toString();
    }

    public static String toEmpty(String value) {
        return ( value == null ) ? EMPTY : value;
    }

    /**
     * Strips the whole run of trailing dots, e.g. "a.b..." becomes "a.b".
     */
    public static String removeLastDots(String str) {
        if(str == null) {
            return str;
        }

        return str.replaceAll("\\.+$", "");
    }

    public static String removeDuplicatedEndingDots(String data) {
        return removeDuplicatedEndingSymbols(data, DOT);
    }

    /**
     * Steps back while both the current and the previous character are the symbol, keeping one of
     * the run. For "abc..." it stops at index 3 and returns "abc.". Index 0 is never checked, so
     * "..." becomes ".".
     */
    private static String removeDuplicatedEndingSymbols(String data, char symbol) {

        if (Objects.isNull(data)) {
            return null;
        }

        int endingSymbolIndex = data.length() - 1;
        while (endingSymbolIndex > 0) {

            if (data.charAt(endingSymbolIndex) == symbol) {
                if (data.charAt(endingSymbolIndex - 1) == symbol) {
                    endingSymbolIndex--;
                }else {
                    break;
                }
            } else {
                break;
            }
        }

        return data.substring(0, endingSymbolIndex + 1);
    }


    /**
     * Deletes each line break together with the whitespace around it, joining lines without a
     * space, so "a \n  b" becomes "ab". Null gives an empty string.
     */
    public static String toStringInline(Object o) {
        return o == null ? org.apache.commons.lang3.StringUtils.EMPTY : o.toString().replaceAll("\\s*[\\r\\n]+\\s*", "").trim();
    }
}
