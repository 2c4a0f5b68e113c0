/*
 * Stand-in for iFlytek's global settings: it keeps the flags it is given.
 */
package com.iflytek.cloud;

public class Setting {
    static boolean showLog = true;
    static boolean locationEnable = true;

    public static void setShowLog(boolean show) {
        showLog = show;
    }

    public static void setLocationEnable(boolean enable) {
        locationEnable = enable;
    }
}
