/*
 * Turns a string array into a decimal hash key; a null array yields "0", and different arrays can
 * give the same key.
 */
package com.evnorex.ydd.common.utils;

import java.util.Arrays;

/**
 * 由多个字符串生成hash key
 */
public class HashCodeUtils {

    private HashCodeUtils() {
    }

    public static String getHashCode(String[] values) {
        return String.valueOf(Arrays.hashCode(values));
    }
}
