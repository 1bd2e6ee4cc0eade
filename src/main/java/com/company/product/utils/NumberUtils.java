/*
 * Null-tolerant numeric helpers that substitute a default or zero when an argument is missing.
 */
package com.company.product.utils;

import com.company.product.services.core.annotations.N;

import java.math.BigInteger;

public class NumberUtils {
    /**
     * intValue narrows, so a Double 3.9 becomes 3.
     */
    public static int toInt(@N Number number, int defaultValue) {
        return number == null ? defaultValue : number.intValue();
    }

    public static long toLong(@N Number number, long defaultValue) {
        return number == null ? defaultValue : number.longValue();
    }

    /**
     * value*100/total
     *
     * */
    public static int percent(Long value, Long total){
        // BigInteger keeps value*100 from overflowing long. Division truncates toward zero, so 1
        // of 3 gives 33 and -1 of 3 gives 0. A null or zero total yields 0.
        if(value == null || total == null || total == 0) {
            return 0;
        }
        BigInteger valueA = BigInteger.valueOf(value);
        BigInteger totalA = BigInteger.valueOf(total);
        BigInteger percentA = valueA.multiply(BigInteger.valueOf(100)).divide(totalA);

        return percentA.intValue();
    }

    /**
     * A null operand counts as zero, e.g. add(null, 2) is 2.0.
     */
    public static double add(Number a, Number b) {
        if(a == null && b == null) {
            return 0;
        }

        if(a == null) {
            return b.doubleValue();
        }

        if(b == null) {
            return a.doubleValue();
        }

        return a.doubleValue() + b.doubleValue();
    }
}
