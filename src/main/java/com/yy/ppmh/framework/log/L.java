/*
 * Wraps android.util.Log so that nothing is logged unless BuildConfig.DEBUG is true;
 * String.valueOf turns a null message into "null".
 */
package com.yy.ppmh.framework.log;

import android.util.Log;

import com.yy.ppmh.BuildConfig;

/**
 * Logging that is on only in debug builds.
 */
public class L {
    public static void e(String tag, String msg) {
        if (BuildConfig.DEBUG) {
            Log.e(tag, String.valueOf(msg));
        }
    }

    public static void d(String tag, String msg) {
        if (BuildConfig.DEBUG) {
            Log.d(tag, String.valueOf(msg));
        }
    }
}
