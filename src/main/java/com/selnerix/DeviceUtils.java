/*
 * Reports device traits: tablet and orientation come from dimension resources the app defines per
 * configuration, and screen density comes from display metrics.
 */
package com.selnerix;

import android.content.Context;
import android.util.DisplayMetrics;

import com.dex.library.selnerix.R;

public class DeviceUtils
{
    public static boolean isTablet(Context context) {
        // The dimension is truncated to int, so values of 1 or more mean true and anything below 1
        // means false.
        return ((int)(context.getResources().getDimension(R.dimen.IsTablet))) > 0;
    }

    public static boolean isTabletLandscape(Context context) {
        return ((int)(context.getResources().getDimension(R.dimen.IsTabletLandscape))) > 0;
    }

    public static boolean isLandscape(Context context) {
        return ((int)(context.getResources().getDimension(R.dimen.IsLandscape))) > 0;
    }

    public static boolean isXXhdpi(Context context) {
        return context.getResources().getDisplayMetrics().densityDpi == DisplayMetrics.DENSITY_XXHIGH;
    }

    public static boolean isXXXor560hdpi(Context context) {
        int density = context.getResources().getDisplayMetrics().densityDpi;
        // True only for exactly 640 dpi (DENSITY_XXXHIGH) or 560 dpi; every other density gives
        // false.
        return density == DisplayMetrics.DENSITY_XXXHIGH || density == 560;
    }
}
