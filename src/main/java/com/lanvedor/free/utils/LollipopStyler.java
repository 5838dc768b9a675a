/*
 * Applies Lollipop-only window styling: a solid status bar color, and the label, icon and color
 * shown for the task in the recent-apps list. Below Lollipop both methods do nothing, so callers
 * need no version check.
 */
package com.lanvedor.free.utils;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.view.Window;
import android.view.WindowManager;

import com.lanvedor.free.R;

public class LollipopStyler {

    private LollipopStyler() {
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static void setStatusBarColor(Activity activity, int color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = activity.getWindow();
            // clear FLAG_TRANSLUCENT_STATUS flag:
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // add FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS flag to the window
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(color);
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static void styleRecentTasksEntry(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Resources resources = activity.getResources();
            // The label comes from the application's label resource, so the entry shows the app
            // name rather than the activity title.
            String label = resources.getString(activity.getApplicationInfo().labelRes);
            int color = resources.getColor(R.color.colorPrimaryDark);
            Bitmap bitmap = BitmapFactory.decodeResource(resources, R.drawable.ic_menu_slideshow);
            // The icon is decoded from a drawable on every call and passed as a bitmap together
            // with the primary dark color.
            activity.setTaskDescription(new ActivityManager.TaskDescription(label, bitmap, color));
        }
    }
}
