/*
 * Helpers for the UI: converting dp to pixels, and formatting a byte count as a short localized
 * size string.
 */
package com.lanvedor.free.utils;

import android.content.Context;
import android.util.DisplayMetrics;

import com.lanvedor.free.R;

/**
 * helper methods for the UI
 */
public class UIUtils {
    public static int dpToPx(int dp, Context context) {
        // This scales by the horizontal physical dpi over the 160 dpi baseline, then rounds. For
        // example, with an xdpi of 320, 10 dp becomes 20 px.
        return Math.round(dp * (context.getResources().getDisplayMetrics().xdpi / DisplayMetrics.DENSITY_DEFAULT));
    }

    /**
     * The unit steps up while the value exceeds 900, dividing by 1024 each time. For example,
     * 1,500,000 bytes gives 1464.8 KB, which exceeds 900, then 1.43 MB, formatted as "1.43". A
     * null context yields "".
     */
    public static String formatShortFileSize(Context context, long bytes) {
        if (context == null) {
            return "";
        }
        float returnValue = bytes;
        int returnInt = R.string.byte_short;
        if (returnValue > 900) {
            returnValue /= 1024;
            returnInt = R.string.kilo_byte_short;
        }
        if (returnValue > 900) {
            returnValue /= 1024;
            returnInt = R.string.mega_byte_short;
        }
        if (returnValue > 900) {
            returnValue /= 1024;
            returnInt = R.string.giga_byte_short;
        }
        if (returnValue > 900) {
            returnValue /= 1024;
            returnInt = R.string.tera_byte_short;
        }
        if (returnValue > 900) {
            returnValue /= 1024;
            returnInt = R.string.peta_byte_short;
        }
        String returnValueString;
        // Values under 10 keep two decimals, values under 100 keep one, and larger values keep
        // none. Formatting uses the default locale, so the decimal mark can be a comma.
        if (returnValue < 1) {
            returnValueString = String.format("%.2f", returnValue);
        } else if (returnValue < 10) {
            returnValueString = String.format("%.2f", returnValue);
        } else if (returnValue < 100) {
            returnValueString = String.format("%.1f", returnValue);
        } else {
            returnValueString = String.format("%.0f", returnValue);
        }
        return context.getResources().getString(R.string.clean_file_size_suffix, returnValueString, context.getString(returnInt));
    }
}
