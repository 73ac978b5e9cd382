// Stand-in for the Huawei SDK's remote settings (plain: no such service here, so nothing is enabled and no value is set).
package com.huawei.hianalytics.ab.bc.bc;

public final class ab {
    private ab() {
    }

    /** Whether the setting is on: never, here. */
    public static boolean E() {
        return false;
    }

    /** The setting's value: none, here. */
    public static String D(String key) {
        return null;
    }
}
