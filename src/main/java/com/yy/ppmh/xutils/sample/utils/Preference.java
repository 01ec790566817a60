/*
 * Reads and writes string values in one private preferences file of the application; each call
 * looks the file up again through VehicleApp.getInstance().
 */
package com.yy.ppmh.xutils.sample.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.yy.ppmh.VehicleApp;

/**
 * The app's shared preferences (file ppmh_preference).
 */
public class Preference {
    private static SharedPreferences preferences() {
        // Needs VehicleApp.getInstance() to be non-null; Android caches the returned object per
        // file name, so repeated lookups share one instance.
        return VehicleApp.getInstance().getSharedPreferences("ppmh_preference", Context.MODE_PRIVATE);
    }

    /**
     * The saved value, or null when unset.
     */
    public static String getString(String key) {
        return preferences().getString(key, null);
    }

    /**
     * Saves the value; a null value removes the key.
     */
    public static void putString(String key, String value) {
        // commit writes to disk before returning and blocks the calling thread; its success flag
        // is ignored.
        preferences().edit().putString(key, value).commit();
    }
}
