/*
 * Drives the background pieces through Robolectric shadows: the daily alarm that the home screen
 * sets and the size check it runs, the notice that check posts, the update notice's store link,
 * storing and forwarding the install referrer, and the counter that gates interstitial ads. setUp
 * points storage at a fresh temporary folder for each test.
 */
package com.lanvedor.free.clean;

import static com.lanvedor.free.TestSupport.MEDIA;
import static com.lanvedor.free.TestSupport.file;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Looper;

import com.lanvedor.free.TestSupport;
import com.lanvedor.free.ads.MobileAppAds;
import com.lanvedor.free.ads.ReferralReceiver;
import com.lanvedor.free.ui.activity.DrawerActivity;
import com.lanvedor.free.utils.Key;
import com.lanvedor.free.utils.PreferencesManager;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class BackgroundJobsTest {
    /**
     * Sizes are given in MB; the files are sparse, so hundreds of megabytes cost no disk.
     */
    private static final long MB = 1024 * 1024;

    @Rule
    public TemporaryFolder storage = new TemporaryFolder();
    private Application app;
    private ShadowAlarmManager alarms;
    private NotificationManager notifications;

    /** A receiver that the referral receiver's meta-data names; it keeps the last broadcast it got. */
    public static class ForwardedReceiver extends BroadcastReceiver {
        /**
         * Static because the system makes its own instance for each broadcast, so the test reads
         * and resets it here.
         */
        static Intent received;

        @Override
        public void onReceive(Context context, Intent intent) {
            received = intent;
        }
    }

    @Before
    public void setUp() throws Exception {
        TestSupport.useStorage(storage.getRoot(), true);
        app = RuntimeEnvironment.getApplication();
        alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** Starts the home screen, fires its alarm and runs the service that the alarm's receiver starts. */
    private void homeScreenThenAlarm() {
        // Starting the home screen is what schedules the alarm: exactly one, repeating daily.
        Robolectric.buildActivity(DrawerActivity.class).setup();
        assertEquals(1, alarms.getScheduledAlarms().size());
        assertEquals(AlarmManager.INTERVAL_DAY, alarms.getScheduledAlarms().get(0).getIntervalMs());
        alarms.fireAlarm(alarms.getScheduledAlarms().get(0));
        // Idling delivers the alarm's broadcast, whose receiver starts AutoCleanService.
        shadowOf(Looper.getMainLooper()).idle();
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(AutoCleanService.class.getName(), service.getComponent().getClassName());
        // buildService only creates the service, so onHandleIntent is called directly to run the
        // check on this thread.
        Robolectric.buildService(AutoCleanService.class, service).create().get().onHandleIntent(service);
    }

    @Test
    public void alarmIsScheduledOnceAndWarnsOnlyAbove512Megabytes() throws Exception {
        // 300 + 212 is exactly 512 MB, which must post no notice, so the limit is strictly above
        // 512.
        file(storage.getRoot(), MEDIA + "Video/v.mp4", 300 * MB, 1000);
        file(storage.getRoot(), MEDIA + "Images/a.jpg", 212 * MB, 1000);
        homeScreenThenAlarm();
        assertEquals(0, shadowOf(notifications).size());
        assertTrue(PreferencesManager.getInstance(app).getBooleanValue(Key.KEY_IS_ALARM_SCHEDULE));

        // With the alarm cancelled but the schedule preference still set, starting the home screen
        // again schedules nothing.
        AutoCleanReceiver.cancelAlarm(app);
        Robolectric.buildActivity(DrawerActivity.class).setup();
        assertEquals(0, alarms.getScheduledAlarms().size());
    }

    @Test
    public void over512MegabytesTheNoticeOpensTheHomeScreenAndTheAlarmIsSetAgain() throws Exception {
        // 1500 MB passes the limit, and the notice words it as more than 1 GB.
        file(storage.getRoot(), MEDIA + "Video/v.mp4", 1500 * MB, 1000);
        homeScreenThenAlarm();
        Notification notice = shadowOf(notifications).getNotification(0);
        assertEquals("Clean your space", shadowOf(notice).getContentTitle().toString());
        assertEquals("WhatsApp is using more than 1 GB.", shadowOf(notice).getContentText().toString());
        // The notice's PendingIntent opens the home screen, marked as coming from the alarm.
        Intent tap = shadowOf(notice.contentIntent).getSavedIntent();
        assertEquals(DrawerActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("Alarm", tap.getStringExtra(Key.KEY_IS_FROM));
        // One alarm is still scheduled after the notice is posted.
        assertEquals(1, alarms.getScheduledAlarms().size());
    }

    @Test
    public void appUpdateNoticeTapOpensTheStorePage() throws Exception {
        AutoCleanService.appUpdateNotification(app, "Update available", "A new version is out");
        Notification notice = shadowOf(notifications).getNotification(1);
        assertEquals("Update available", shadowOf(notice).getContentTitle().toString());
        // Sending the PendingIntent reaches its receiver on the next idle, which starts a view of
        // the store page for this package.
        notice.contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        Intent store = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.lanvedor.free", store.getDataString());
    }

    @Test
    public void installReferrerIsStoredReadClearedAndForwarded() throws Exception {
        PackageManager packageManager = app.getPackageManager();
        // The receiver's manifest meta-data gets a forward entry naming ForwardedReceiver, the
        // receiver the referral is passed on to.
        ComponentName self = new ComponentName(app, ReferralReceiver.class);
        ActivityInfo info = packageManager.getReceiverInfo(self, PackageManager.GET_META_DATA);
        info.metaData = new Bundle();
        info.metaData.putString("forward", ForwardedReceiver.class.getName());
        shadowOf(packageManager).addOrUpdateReceiver(info);
        // Cleared first so that a broadcast from an earlier test can't satisfy the check.
        ForwardedReceiver.received = null;

        Intent referral = new Intent("com.android.vending.INSTALL_REFERRER")
                .putExtra("referrer", "utm_source%3Dnews%26utm_medium%26other%3Dx%26utm_term%3Da%3Db");
        app.sendBroadcast(referral);
        shadowOf(Looper.getMainLooper()).idle();

        // Only two parameters are kept: utm_source is read from the referrer and utm_medium reads
        // AndroidApp.
        Map<String, String> params = ReferralReceiver.retrieveReferralParams(app);
        assertEquals(2, params.size());
        assertEquals("news", params.get("utm_source"));
        assertEquals("AndroidApp", params.get("utm_medium"));
        // The forwarded intent carries the referrer exactly as it arrived, still encoded.
        assertEquals(referral.getStringExtra("referrer"), ForwardedReceiver.received.getStringExtra("referrer"));
        ReferralReceiver.clearReferralFile(app);
        assertTrue(ReferralReceiver.retrieveReferralParams(app).isEmpty());

        // A referrer that ends in an incomplete percent escape stores nothing.
        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "utm_source%3Dnews%2"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ReferralReceiver.retrieveReferralParams(app).isEmpty());
    }

    @Test
    public void interstitialIsAskedForFromThe101stCallAndTheCounterKeepsCounting() {
        // The counter lives in preferences; 100 calls stay under the threshold and show nothing.
        for (int i = 0; i < 100; i++) {
            MobileAppAds.getINSTANCE().showInterstitial(app);
        }
        assertFalse(PreferencesManager.getInstance(app).isCountReached());
        assertEquals(0, ShadowToast.shownToastCount());
        // The 101st call marks the count as reached and asks for an ad, whose failure to load
        // shows this toast.
        MobileAppAds.getINSTANCE().showInterstitial(app);
        assertEquals("Ad did not load", ShadowToast.getTextOfLatestToast());
        assertTrue(PreferencesManager.getInstance(app).isCountReached());
    }
}
