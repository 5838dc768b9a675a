/*
 * Schedules a repeating daily broadcast to this receiver and starts AutoCleanService each time it
 * arrives; cancelAlarm removes the schedule.
 */
package com.lanvedor.free.clean;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Wakes once a day through AlarmManager and starts AutoCleanService, which checks the media's size.
 */
public class AutoCleanReceiver extends BroadcastReceiver {

    /**
     * setAlarm and cancelAlarm build the same PendingIntent (request code 0, same explicit
     * intent), which lets cancel match the scheduled alarm; FLAG_UPDATE_CURRENT reuses an existing
     * one.
     */
    private static PendingIntent alarmIntent(Context context) {
        return PendingIntent.getBroadcast(context, 0, new Intent(context, AutoCleanReceiver.class),
                PendingIntent.FLAG_UPDATE_CURRENT);
    }

    public static void setAlarm(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // The first fire is one day from now and then about daily; inexact timing lets the system
        // batch it, and RTC_WAKEUP wakes the device.
        alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP,
                System.currentTimeMillis() + AlarmManager.INTERVAL_DAY, AlarmManager.INTERVAL_DAY, alarmIntent(context));
    }

    public static void cancelAlarm(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(alarmIntent(context));
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        context.startService(new Intent(context, AutoCleanService.class));
    }
}
