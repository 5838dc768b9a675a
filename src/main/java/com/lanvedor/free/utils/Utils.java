package com.lanvedor.free.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.lanvedor.free.R;

/**
 * Theme ids are stored in the default shared preferences under "theme".
 */
public class Utils {
    //Material Themes
    public final static int THEME_MATERIAL_LIGHT = 0;
    public final static int THEME_MATERIAL_DARK = 1;

    //Custom themes
    public final static int THEME_YOUR_CUSTOM_RED = 2;
    public final static int THEME_YOUR_CUSTOM_PINK = 3;
    public final static int THEME_YOUR_CUSTOM_DEEP_PURPLE = 4;
    public final static int THEME_YOUR_CUSTOM_CYAN = 5;
    public final static int THEME_YOUR_CUSTOM_AMBER = 6;
    public final static int THEME_YOUR_CUSTOM_INDIGO = 7;
    public final static int THEME_YOUR_CUSTOM_TEAL = 8;

    /**
     * Changes the theme from the current theme
     *
     * @param activity activity to change theme
     * @param themeID  ID of the theme
     */
    public static void changeToTheme(Activity activity, int themeID) {
        // Saved before the restart so the new activity reads the new id in onCreate.
        Utils.saveTheme(activity, themeID);

        activity.finish();

        // Restarts the same activity class with a fade instead of the default transition.
        activity.startActivity(new Intent(activity, activity.getClass()));
        activity.overridePendingTransition(
                android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /**
     * Gets the current theme of the app
     *
     * @param context Context of the activity
     * @return ID of the theme
     */
    public static int getTheme(Context context) {
        SharedPreferences sharedPrefs = PreferenceManager.
                getDefaultSharedPreferences(context);
        return sharedPrefs.getInt("theme", THEME_MATERIAL_LIGHT);
    }

    /**
     * Call this method in the OnCreate method of your activity
     *
     * @param activity Activity to apply the theme
     */
    public static void onActivityCreateSetTheme(Activity activity) {
        // Every id, including unknown ones, applies R.style.AppTheme. setTheme must run before any
        // views are inflated to take effect.
        switch (Utils.getTheme(activity)) {
            case THEME_MATERIAL_LIGHT:
            default:
                activity.setTheme(R.style.AppTheme);
                break;
            case THEME_MATERIAL_DARK:
                activity.setTheme(R.style.AppTheme);
                break;
            case THEME_YOUR_CUSTOM_RED:
                activity.setTheme(R.style.AppTheme);
                break;
            case THEME_YOUR_CUSTOM_PINK:
                activity.setTheme(R.style.AppTheme);
                break;
            case THEME_YOUR_CUSTOM_DEEP_PURPLE:
                activity.setTheme(R.style.AppTheme);
                break;
            case THEME_YOUR_CUSTOM_CYAN:
                activity.setTheme(R.style.AppTheme);
                break;
            case THEME_YOUR_CUSTOM_AMBER:
                activity.setTheme(R.style.AppTheme);
                break;
            case THEME_YOUR_CUSTOM_INDIGO:
                activity.setTheme(R.style.AppTheme);
                break;
            case THEME_YOUR_CUSTOM_TEAL:
                activity.setTheme(R.style.AppTheme);
                break;
        }
    }

    /**
     * Sets the theme in shared preferences
     *
     * @param context Context of the activity
     * @param theme   Theme to set, one of THEME_ constants
     */
    private static void saveTheme(Context context, int theme) {
        SharedPreferences sharedPrefs = PreferenceManager.
                getDefaultSharedPreferences(context);
        // commit() blocks until written, so the id is stored before the activity restarts.
        sharedPrefs.edit().putInt("theme", theme).commit();
    }
}
