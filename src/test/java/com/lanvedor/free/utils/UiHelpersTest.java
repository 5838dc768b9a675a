/*
 * Robolectric tests for the theme helpers in Utils and the display helpers in UIUtils and
 * LollipopStyler, each run against a freshly built plain Activity. The theme test depends on its
 * order of steps. It first confirms the light default, then saves the dark theme, which must
 * finish the activity and start it again. Only after that does it build a second activity and
 * apply the theme on creation.
 */
package com.lanvedor.free.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Intent;

import com.lanvedor.free.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class UiHelpersTest {

    /**
     * Runs a new Activity through its full setup (create, start, resume), so each call gives a
     * separate instance.
     */
    private static Activity activity() {
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void changeToThemeSavesRestartsAndTheSavedThemeIsApplied() {
        Activity activity = activity();
        assertEquals(Utils.THEME_MATERIAL_LIGHT, Utils.getTheme(activity));
        Utils.changeToTheme(activity, Utils.THEME_MATERIAL_DARK);
        assertEquals(Utils.THEME_MATERIAL_DARK, Utils.getTheme(activity));
        assertTrue(activity.isFinishing());
        Intent restart = shadowOf(activity).getNextStartedActivity();
        assertEquals(Activity.class.getName(), restart.getComponent().getClassName());

        Activity next = activity();
        // A platform theme is set first, so the next assertion shows that onActivityCreateSetTheme
        // replaced it rather than leaving it unchanged.
        next.setTheme(android.R.style.Theme_Material);
        Utils.onActivityCreateSetTheme(next);
        assertEquals(R.style.AppTheme, next.getThemeResId());
    }

    @Test
    public void shortFileSizeTakesTheAppsUnitsAndDpScalesByXdpi() {
        Activity activity = activity();
        assertEquals("500 B", UIUtils.formatShortFileSize(activity, 500));
        // 1000 bytes is below 1024, so it stays in KB as 1000 / 1024 = 0.9765625, shown with two
        // decimals as 0.98; the MB case below expects one decimal.
        assertEquals(String.format("%.2f", 1000 / 1024f) + " KB", UIUtils.formatShortFileSize(activity, 1000));
        assertEquals(String.format("%.1f", 12.5f) + " MB", UIUtils.formatShortFileSize(activity, (long) (12.5 * 1024 * 1024)));
        assertEquals("", UIUtils.formatShortFileSize(null, 1000));

        // With xdpi at 320, the expected result is 10 dp × 320 / 160 = 20 px.
        activity.getResources().getDisplayMetrics().xdpi = 320f;
        assertEquals(20, UIUtils.dpToPx(10, activity));
    }

    @Test
    public void lollipopStylerColoursTheStatusBarAndTheRecentsEntry() throws Exception {
        Activity activity = activity();
        LollipopStyler.setStatusBarColor(activity, 0xFF123456);
        assertEquals(0xFF123456, activity.getWindow().getStatusBarColor());

        LollipopStyler.styleRecentTasksEntry(activity);
        // The test reads the recents description from Activity's private mTaskDescription field by
        // reflection, so it depends on that field name.
        Field field = Activity.class.getDeclaredField("mTaskDescription");
        field.setAccessible(true);
        ActivityManager.TaskDescription recents = (ActivityManager.TaskDescription) field.get(activity);
        assertEquals(activity.getString(R.string.app_name), recents.getLabel());
        assertEquals(activity.getResources().getColor(R.color.colorPrimaryDark), recents.getPrimaryColor());
    }
}
