// Stand-in for the maker's helper library (taflib), which is not served: logging to logcat.
package com.privenex.taflib.helpers;

import android.util.Log;

public class LogHelper {
    static final String DEFAULT_TAG = "newcleaner";

    public static void log(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void log(String msg) {
        log(DEFAULT_TAG, msg);
    }

    public static void logx(Throwable e) {
        Log.e(DEFAULT_TAG, e.toString(), e);
    }
}
