/*
 * Checks storage use in the background and posts notifications. onHandleIntent asks
 * FileUtils.getSize for a size and, when it exceeds 512, calls generateNotification. That method
 * turns the size into a sentence and posts it through sendNotification with id 0 and a tap action
 * that opens DrawerActivity. It then logs a Firebase view_item event and calls
 * AutoCleanReceiver.cancelAlarm and then setAlarm. appUpdateNotification posts a separate
 * notification with id 1 whose tap sends a broadcast to AppUgradeNotificationReciever, and
 * getAppVersion reads the installed version code.
 */
package com.lanvedor.free.clean;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.lanvedor.free.R;
import com.lanvedor.free.ui.activity.DrawerActivity;
import com.lanvedor.free.utils.FileUtils;

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class AutoCleanService extends IntentService {

    int mNotificationId = 1;
    public AutoCleanService() {
        super("AutoCleanService");
    }

    public static void generateNotification(Context context, String notificationTitle, String notificationText, long whatsappSize) {

        String bigText = "WhatsApp is using more than ";
        // The size is read as megabytes; above 1024 it is shown in whole gigabytes by integer
        // division, so 2500 gives "2 GB." while exactly 1024 gives "1024 MB.".
        if (whatsappSize > 1024) {
            bigText = bigText + (whatsappSize / 1024) + " GB.";
        } else {
            bigText = bigText + whatsappSize + " MB.";
        }


        // Arguments shift by one position here: the caller's title becomes the is_from extra and
        // the Firebase value, notificationText becomes the shown title, and the size sentence
        // becomes the content text.
        sendNotification(context, notificationTitle, notificationText, bigText);
        AutoCleanReceiver.cancelAlarm(context);
        AutoCleanReceiver.setAlarm(context);
    }

    public static void appUpdateNotification(Context context, String shortText, String bigText) {

        Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);
        mBuilder.setSmallIcon(R.drawable.ic_launcher);
        mBuilder.setContentTitle(shortText);
        mBuilder.setContentText(bigText);
        Intent intent = new Intent(context, AppUgradeNotificationReciever.class);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses any matching pending broadcast and
        // replaces its extras.
        PendingIntent pIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        mBuilder.setContentIntent(pIntent);
        mBuilder.setAutoCancel(true);
        mBuilder.build().flags |= Notification.FLAG_AUTO_CANCEL;
        NotificationManager mNotifyMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        mBuilder.setSound(alarmSound);
        // Id 1 differs from the id 0 used by sendNotification, so both notifications can be shown
        // at once, while a later update notification replaces the earlier one.
        mNotifyMgr.notify(1, mBuilder.build());

        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
        Bundle bundle = new Bundle();
        bundle.putString("item_name", "appUpdateNotification");
        mFirebaseAnalytics.logEvent("view_item", bundle);
    }

    /**
     * Yields 0 when the package lookup throws NameNotFoundException.
     */
    public static int getAppVersion(Context context) {
        int appV = 0;
        try {
            appV = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return appV;
    }

    private static void sendNotification(Context context, String requestFrom, String notificationTitle, String notificationText) {
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        Intent intent = new Intent(context, DrawerActivity.class);

        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("is_from", requestFrom);
        // FLAG_ONE_SHOT lets this pending intent fire once; CLEAR_TOP above brings an existing
        // DrawerActivity to the top instead of stacking another, and is_from carries requestFrom.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
                intent, PendingIntent.FLAG_ONE_SHOT);


        int color = 0xff320a;
        int smallIcon = R.drawable.ic_delete_white_36dp;
        Bitmap largeIconBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher_notification);

        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(context)
                        .setSmallIcon(smallIcon)
                        .setLargeIcon(largeIconBitmap)
                        .setColor(color)
                        .setContentTitle(notificationTitle)
                        .setContentText(notificationText)
                        .setAutoCancel(true)
                        .setSound(defaultSoundUri)
                        .setContentIntent(contentIntent);

        NotificationManagerCompat notificationManager =
                NotificationManagerCompat.from(context);
        // Id 0 means each new cleanup notification replaces the previous one.
        notificationManager.notify(0, mBuilder.build());
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
        Bundle bundle = new Bundle();
        bundle.putString("value", requestFrom);
        bundle.putString("item_name", "sendNotification");
        mFirebaseAnalytics.logEvent("view_item", bundle);

    }

    @Override
    public void onCreate() {
        super.onCreate();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        long whatsappSize = FileUtils.getSize(getApplicationContext());
        // 512 is in the same unit as the text in generateNotification, so a size of 600 posts
        // "WhatsApp is using more than 600 MB."; at 512 or below nothing is posted and the alarm
        // calls are skipped.
        if (whatsappSize > 512) {
            String notificationText = "Clean your space";
            generateNotification(getApplicationContext(), "Alarm", notificationText, whatsappSize);
        }
    }
}
