/*
 * Checks how the home screen and the list screens ask for storage access and recover when it is
 * refused, and what the drawer menu and the back button do. Each test points the app at a
 * temporary tree with one file in each of Images, Documents and Voice Notes, so a screen that
 * loads shows one row and the home total reads three. The preference flag keyed by AGAIN links the
 * steps: sending the user to app settings sets it, and a later resume that finds it set reloads
 * and clears it. pressLatestDialog and settle stand in for a tap on a dialog and for the drawer's
 * animation frames.
 */
package com.lanvedor.free.ui.activity;

import static com.lanvedor.free.TestSupport.MEDIA;
import static com.lanvedor.free.TestSupport.file;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.lanvedor.free.R;
import com.lanvedor.free.TestSupport;
import com.lanvedor.free.utils.PreferencesManager;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class PermissionAndDrawerMenuTest {
    /**
     * The single permission every screen here is expected to request.
     */
    private static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * Preference key that is set when the user is sent to settings and cleared on the next resume.
     */
    private static final String AGAIN = "check_permision_again";

    @Rule
    public TemporaryFolder storage = new TemporaryFolder();
    private Application app;

    @Before
    public void setUp() throws Exception {
        file(storage.getRoot(), MEDIA + "Images/a.jpg", 10, 1000);
        file(storage.getRoot(), MEDIA + "Documents/a.pdf", 10, 1000);
        file(storage.getRoot(), MEDIA + "Voice Notes/a.opus", 10, 1000);
        app = RuntimeEnvironment.getApplication();
    }

    private static void assertAskedForStorage(Activity activity) {
        // Looks only at the latest request, not at how many were made.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(BaseActivity.REQUEST_CODE_WRITE_PERMISSIONS, request.requestCode);
        assertArrayEquals(STORAGE, request.requestedPermissions);
    }

    private static AlertDialog pressLatestDialog(String message) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(message, ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // Dialogs are expected not to be cancelable, so a button is the only way on.
        assertFalse(shadowOf(dialog).isCancelable());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets whatever the button posted run before the caller checks the result.
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    @Test
    public void homeScreenAsksThenExplainsThenSendsToSettingsAndChecksAgainOnReturn() throws Exception {
        // With false, storage stays ungranted, so creating the screen should request it.
        TestSupport.useStorage(storage.getRoot(), false);
        ActivityController<DrawerActivity> controller = Robolectric.buildActivity(DrawerActivity.class).setup();
        DrawerActivity activity = controller.get();
        assertAskedForStorage(activity);

        // While a rationale is due, a denial shows the explanation dialog, and its positive button
        // asks again. assertNotSame proves a new request was made rather than the first one still
        // standing.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE[0], true);
        activity.onRequestPermissionsResult(10, STORAGE, new int[]{PackageManager.PERMISSION_DENIED});
        ShadowActivity.PermissionsRequest first = shadowOf(activity).getLastRequestedPermission();
        pressLatestDialog(app.getString(R.string.allow_permission_text));
        assertNotSame(first, shadowOf(activity).getLastRequestedPermission());
        assertAskedForStorage(activity);

        // Once no rationale would be shown, a denial offers app settings instead. The button opens
        // the package's details page and sets the AGAIN flag.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE[0], false);
        activity.onRequestPermissionsResult(10, STORAGE, new int[]{PackageManager.PERMISSION_DENIED});
        pressLatestDialog(app.getString(R.string.allow_permission_text_setting));
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:com.lanvedor.free", settings.getDataString());
        assertTrue(PreferencesManager.getInstance(app).getBooleanValue(AGAIN));

        // After granting, a pause and resume stands in for coming back from settings. Home then
        // loads, shows one file per folder as Total (3), and clears the flag.
        shadowOf(app).grantPermissions(STORAGE);
        controller.pause().resume();
        TextView total = activity.findViewById(R.id.tv_total);
        TestSupport.await(() -> total.getText().toString().equals("Total (3)"));
        assertFalse(PreferencesManager.getInstance(app).getBooleanValue(AGAIN));
    }

    private ActivityController<? extends BaseActivity> listScreen(Class<? extends BaseActivity> type, String folder, int kind) {
        // The path and file type extras, under the keys the screens read.
        Intent intent = new Intent(app, type).putExtra("ket_intent_path", "/" + MEDIA + folder)
                .putExtra("key_intent_file_type", kind);
        ActivityController<? extends BaseActivity> controller = Robolectric.buildActivity(type, intent).setup();
        // Every list screen should request storage on creation while it is not granted.
        assertAskedForStorage(controller.get());
        return controller;
    }

    private static BooleanSupplier listed(Activity activity) {
        // Each folder holds one file, so exactly one row means the screen has loaded.
        return () -> ((RecyclerView) activity.findViewById(R.id.documnet_list_recyclerview)).getAdapter().getItemCount() == 1;
    }

    @Test
    public void listScreensAskThenLoadOnTheGrantOrOnReturnFromSettings() throws Exception {
        TestSupport.useStorage(storage.getRoot(), false);
        // Five screens are created while storage is refused: two are resolved through the
        // permission callback and three through the settings flag.
        BaseActivity media = listScreen(DeleteFileActivity.class, "Images", 1).get();
        BaseActivity documents = listScreen(DocumentDeleteActivity.class, "Documents", 0).get();
        ActivityController<? extends BaseActivity> fromSettings = listScreen(DeleteFileActivity.class, "Images", 1);
        ActivityController<? extends BaseActivity> documentsFromSettings = listScreen(DocumentDeleteActivity.class, "Documents", 0);
        ActivityController<? extends BaseActivity> notesFromSettings = listScreen(VoiceDeleteActivity.class, "Voice Notes", 5);
        ViewPager pager = media.findViewById(R.id.viewPager);
        // No adapter yet shows the images screen did not load before the grant.
        assertNull(pager.getAdapter());

        shadowOf(app).grantPermissions(STORAGE);
        int[] granted = {PackageManager.PERMISSION_GRANTED};
        media.onRequestPermissionsResult(10, STORAGE, granted);
        // The images screen fills its pager with two pages as soon as the grant arrives, while the
        // documents list is polled until its row appears.
        assertEquals(2, pager.getAdapter().getCount());
        documents.onRequestPermissionsResult(10, STORAGE, granted);
        TestSupport.await(listed(documents));

        for (ActivityController<? extends BaseActivity> controller : new ActivityController[]{fromSettings,
                documentsFromSettings, notesFromSettings}) {
            // The flag is set again before each resume because each resume is expected to clear
            // it.
            PreferencesManager.getInstance(app).putBooleanValue(AGAIN, true);
            controller.pause().resume();
            assertFalse(PreferencesManager.getInstance(app).getBooleanValue(AGAIN));
        }
        assertEquals(2, ((ViewPager) fromSettings.get().findViewById(R.id.viewPager)).getAdapter().getCount());
        TestSupport.await(listed(documentsFromSettings.get()));
        TestSupport.await(listed(notesFromSettings.get()));
    }

    /** Runs the drawer's slide to its end: frames are not drawn here, so its scroll is stepped by hand. */
    private static void settle(DrawerLayout drawer) {
        // Fifty steps of 20 ms give the slide a full second of clock time, and each computeScroll
        // moves the drawer on by the time just passed.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            drawer.computeScroll();
        }
        // Runs anything left on the main looper once the slide has ended.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void drawerMenuRatesOpensPartnerAppsAndBackClosesTheDrawerFirst() throws Exception {
        TestSupport.useStorage(storage.getRoot(), true);
        DrawerActivity activity = Robolectric.buildActivity(DrawerActivity.class).setup().get();
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        NavigationView menu = activity.findViewById(R.id.nav_view);
        // Passing false opens the drawer at once without animation, so no settling is needed here.
        drawer.openDrawer(GravityCompat.START, false);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));

        // The rate item opens the app's store page and starts closing the drawer, which reads as
        // closed only after settling.
        menu.getMenu().performIdentifierAction(R.id.menu_rate, 0);
        assertEquals("https://play.google.com/store/apps/details?id=com.lanvedor.free",
                shadowOf(activity).getNextStartedActivity().getDataString());
        settle(drawer);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));

        menu.getMenu().performIdentifierAction(R.id.menu_color_picker, 0);
        assertEquals("https://play.google.com/store/apps/details?id=com.beta.colorselector",
                shadowOf(activity).getNextStartedActivity().getDataString());

        // The partner app is made to look installed, with a launcher entry, so the menu item is
        // expected to start that activity.
        ComponentName partner = new ComponentName("com.infofledge.apkextractor", "com.infofledge.apkextractor.Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(partner);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(partner, launcher);
        menu.getMenu().performIdentifierAction(R.id.menu_apk_exactor, 0);
        assertEquals(partner, shadowOf(activity).getNextStartedActivity().getComponent());

        drawer.openDrawer(GravityCompat.START, false);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        // With the drawer open, back closes it and leaves the activity running; only the second
        // back finishes it.
        activity.onBackPressed();
        settle(drawer);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
