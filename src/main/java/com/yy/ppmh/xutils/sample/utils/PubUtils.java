/*
 * Converts dp to pixels for the context's screen, rounding to the nearest pixel: 3 dp at density
 * 1.5 gives 4.5 + 0.5, so 5.
 */
package com.yy.ppmh.xutils.sample.utils;

import android.content.Context;

public class PubUtils {
    public static int dip2px(Context context, float dpValue) {
        return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
