/*
 * Shows a long toast and cancels it from the main thread after millis, so the text can stay up for
 * less than LENGTH_LONG; a longer delay changes nothing.
 */
package com.yy.ppmh.dhutils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public class MyToast {
    /**
     * Shows a toast and cancels it after millis.
     */
    public static void show(Context context, String text, int millis) {
        final Toast toast = Toast.makeText(context, text, Toast.LENGTH_LONG);
        toast.show();
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                toast.cancel();
            }
        }, millis);
    }
}
