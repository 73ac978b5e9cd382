// Stand-in for Qiniu's StringUtils.
package com.qiniu.android.utils;

public final class StringUtils {
    private StringUtils() {
    }

    /** The items joined with the separator. */
    public static String join(String[] items, String separator) {
        return String.join(separator, items);
    }
}
