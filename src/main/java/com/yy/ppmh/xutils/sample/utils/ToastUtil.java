/*
 * Shows toasts through one shared slot, so each new toast, short or long, cancels the one before
 * it instead of queueing behind it.
 */
package com.yy.ppmh.xutils.sample.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {
    /**
     * Static, so every caller shares it; it keeps the last toast until the next one replaces it.
     */
    private static Toast lastToast;

    /**
     * Cancels the toast this class showed last and shows the new one.
     */
    public static void showToastOnly(Context context, String text) {
        show(context, text, Toast.LENGTH_SHORT);
    }

    public static void showLong(Context context, String text) {
        show(context, text, Toast.LENGTH_LONG);
    }

    private static void show(Context context, String text, int duration) {
        if (lastToast != null) {
            lastToast.cancel();
        }
        lastToast = Toast.makeText(context, text, duration);
        lastToast.show();
    }
}
