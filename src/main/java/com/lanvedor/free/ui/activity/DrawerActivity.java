/*
 * Shows a home screen with file counts and byte sizes for six media folders under the device's
 * first storage directory, plus a running total, and sends taps on each category to screens that
 * delete files. A background thread scans each folder with updateCountAndSize, which leaves that
 * folder's figures in tempCount and tempSize and adds them to totalFiles and totalSizes. The
 * caller reads those fields at once and hands them to animateText, which posts a count-up
 * animation to the main thread. onResume and the permission callback re-scan one category and
 * rebuild the totals when a stored file type shows a deletion. Drawer items open a store page or
 * other apps, and most actions log an analytics event.
 */
package com.lanvedor.free.ui.activity;

import android.animation.ValueAnimator;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.lanvedor.free.R;
import com.lanvedor.free.clean.AutoCleanReceiver;
import com.lanvedor.free.model.FileType;
import com.lanvedor.free.ui.widget.AnimateTextBuilder;
import com.lanvedor.free.utils.FileUtils;
import com.lanvedor.free.utils.Key;
import com.lanvedor.free.utils.PreferencesManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Random;

public class DrawerActivity extends BaseActivity
        implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Folder paths relative to the storage root: scans put rootPath in front of them, while
     * onClick passes them without a root to the delete screens.
     */
    final String audioDirPath = "/WhatsApp/Media/WhatsApp Audio";
    final String imagesDirPath = "/WhatsApp/Media/WhatsApp Images";
    final String videoDirPath = "/WhatsApp/Media/WhatsApp Video";
    final String voiceNotesDirPath = "/WhatsApp/Media/WhatsApp Voice Notes";
    final String gifDirPath = "/WhatsApp/Media/WhatsApp Animated Gifs";
    final String documentDirPath = "/WhatsApp/Media/WhatsApp Documents";

    /**
     * Views come in count/size pairs, one pair per category plus the total, and animateText always
     * receives a matching pair.
     */
    TextView
            totalSizeTV,
            totalFilesTV,
            imageTotalFilesTV,
            imageTotalSizeTV,
            videosTotalFilesTV,
            videosTotalSizeTV,
            gifTotalFilesTV,
            gifTotalSizeTV,
            documentTotalFilesTV,
            documentTotalSizeTV,
            audioTotalFilesTV,
            audioTotalSizeTV,
            audioNotesTotalFilesTV,
            audioNoteTotalSizeTV;

    DrawerLayout drawer;
    /**
     * Set on the scanning thread from the first storage directory and null until that first scan
     * runs; updateAfterDelete uses it as is, and string concatenation with null gives a path
     * starting with the text "null".
     */
    String rootPath;

    /**
     * tempCount and tempSize hold only the result of the latest updateCountAndSize call, while
     * totalFiles and totalSizes keep adding across calls until updateAfterDelete sets them back to
     * zero.
     */
    long totalFiles, tempCount;
    long totalSizes, tempSize = 0;
    private FirebaseAnalytics mFirebaseAnalytics;
    Random random = new Random();
    /**
     * Bound to the main looper so that animateText can start view animations from the scanning
     * thread.
     */
    Handler handler;

    /**
     * Asks PackageManager for the package's info and treats NameNotFoundException as not
     * installed.
     */
    private boolean isPackageInstalled(String packagename, PackageManager packageManager) {
        try {
            packageManager.getPackageInfo(packagename, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Starts an installed app or opens its store page, then logs a view_item event saying which
     * path was taken.
     */
    private void launchApp(String packageName) {
        Bundle bundle = new Bundle();
        if (isPackageInstalled(packageName, getPackageManager())) {
            Intent intent = getPackageManager().getLaunchIntentForPackage(packageName);
            // An installed package can have no launch intent; then nothing starts and the event is
            // still logged, with an empty bundle.
            if (intent != null) {
                intent.addCategory(Intent.CATEGORY_LAUNCHER);
                startActivity(intent);
                bundle.putString("value", packageName);
                bundle.putString("item_name", "packageAlreadyInstalled");
            }
        } else {
            openMarket(packageName);
            bundle.putString("value", packageName);
            bundle.putString("item_name", "openMarket");
        }
        mFirebaseAnalytics.logEvent("view_item", bundle);
    }

    /**
     * Runs the scan on a new thread so the folder walks don't block the UI.
     */
    private void loadSizeAndCount() {
        new Thread(sizeAndCountRunnable).start();
    }

    /**
     * The order here matters: each updateCountAndSize call overwrites tempCount and tempSize, so
     * every category's animateText must be called before the next folder is scanned.
     */
    Runnable sizeAndCountRunnable = new Runnable() {
        @Override
        public void run() {
            ArrayList<String> pathList = FileUtils.getInstance().getStorageDirectories(DrawerActivity.this);
            // Assumes at least one storage directory; an empty list throws
            // IndexOutOfBoundsException and ends this thread before any view is updated.
            rootPath = pathList.get(0);
            updateCountAndSize(rootPath + imagesDirPath);
            animateText(imageTotalFilesTV, imageTotalSizeTV, "Images", tempCount, tempSize);
            updateCountAndSize(rootPath + videoDirPath);
            animateText(videosTotalFilesTV, videosTotalSizeTV, "Videos", tempCount, tempSize);
            updateCountAndSize(rootPath + gifDirPath);
            animateText(gifTotalFilesTV, gifTotalSizeTV, "Gif", tempCount, tempSize);
            updateCountAndSize(rootPath + documentDirPath);
            animateText(documentTotalFilesTV, documentTotalSizeTV, "Document", tempCount, tempSize);
            updateCountAndSize(rootPath + audioDirPath);
            animateText(audioTotalFilesTV, audioTotalSizeTV, "Audio", tempCount, tempSize);
            updateCountAndSize(rootPath + voiceNotesDirPath);
            animateText(audioNotesTotalFilesTV, audioNoteTotalSizeTV, "Voice Note", tempCount, tempSize);
            // Shown last, once all six folders have been added; the totals build on whatever the
            // fields held before this run.
            animateText(totalFilesTV, totalSizeTV, "Total", totalFiles, totalSizes);
        }
    };

    /**
     * Opens the store details page for the package through any app that handles an https VIEW
     * intent.
     */
    private void openMarket(String packageName) {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id="
                    + packageName)));
        } catch (ActivityNotFoundException anfe) {
            // market App not installed on android device
        }
    }

    /**
     * The parameters are final and their values are fixed at call time, so the posted runnable
     * shows this call's numbers even though the scanning thread overwrites tempCount and tempSize
     * right after. Both animations run from 0 to the target over 1200 ms.
     */
    public void animateText(final TextView textViewCount, final TextView textViewSize, final String fileType, final long
            fileCount, final long fileSize) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                new AnimateTextBuilder.Builder()
                        .setView(textViewCount)
                        .fromValue(0L)
                        .toValue(fileCount)
                        .setDuration(1200L)
                        .setAnimatorUpdateListener(new AnimateTextBuilder.AnimatorUpdateListener() {
                            @Override
                            public void onAnimationUpdate(ValueAnimator animation) {
                                if (textViewCount != null) {
                                    // The animated value arrives as an Object and goes through
                                    // toString to a float, then is cut to an int, so a frame value
                                    // of 36.8 shows as "Images (36)".
                                    float animatedValue = Float.valueOf(animation.getAnimatedValue().toString());
                                    textViewCount.setText(fileType + " (" + (int) animatedValue + ")");
                                }
                            }
                        }).build().start();

                new AnimateTextBuilder.Builder()
                        .setView(textViewSize)
                        .fromValue(0L)
                        .toValue(fileSize)
                        .setDuration(1200L)
                        .setAnimatorUpdateListener(new AnimateTextBuilder.AnimatorUpdateListener() {
                            @Override
                            public void onAnimationUpdate(ValueAnimator animation) {
                                float animatedValue = Float.valueOf(animation.getAnimatedValue().toString());
                                if (textViewSize != null) {
                                    // Bytes become MB by dividing by 1024 twice, and values over
                                    // 1024 MB switch to GB: 1610612736 bytes is 1536 MB, shown as
                                    // "1.50 GB", and 524288000 bytes shows as "500.00 MB".
                                    float sizeMB = animatedValue / 1024 / 1024;
                                    if (sizeMB > 1024) {
                                        // String.format uses the default locale, so the decimal
                                        // separator can be a comma.
                                        textViewSize.setText(String.format("%.2f", sizeMB / 1024) + " GB");
                                    } else
                                        textViewSize.setText(String.format("%.2f", sizeMB) + " MB");
                                }
                            }
                        }).build().start();
            }
        }, 10L);
    }

    @Override
    public void onBackPressed() {
        // Looks up the same drawer_layout view that onCreate stores in the drawer field.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Maps a tapped category view to the delete screen for its folder, passing the relative path
     * and the FileType constant, and logs the category name.
     */
    public void onClick(View v) {
        String fileTypeName = "";
        // Images, video, gif and audio use this screen; the document and voice-note cases replace
        // the intent first, so their extras land on the intent that is actually started.
        Intent callActivityIntent = new Intent(this, DeleteFileActivity.class);
        Bundle bundle = new Bundle();
        switch (v.getId()) {
            case R.id.cv_images:
                callActivityIntent.putExtra("ket_intent_path", imagesDirPath);
                callActivityIntent.putExtra("key_intent_file_type", FileType.IMAGE);
                fileTypeName = FileType.string[FileType.IMAGE];
                break;
            case R.id.cv_video:
                callActivityIntent.putExtra("ket_intent_path", videoDirPath);
                callActivityIntent.putExtra("key_intent_file_type", FileType.VIDEO);
                fileTypeName = FileType.string[FileType.VIDEO];
                break;
            case R.id.cv_gif:
                callActivityIntent.putExtra("ket_intent_path", gifDirPath);
                callActivityIntent.putExtra("key_intent_file_type", FileType.GIF);
                fileTypeName = FileType.string[FileType.GIF];
                break;
            case R.id.cv_document:
                callActivityIntent = new Intent(this, DocumentDeleteActivity.class);
                callActivityIntent.putExtra("ket_intent_path", documentDirPath);
                callActivityIntent.putExtra("key_intent_file_type", FileType.DOCUMENT);
                fileTypeName = FileType.string[FileType.DOCUMENT];
                break;
            case R.id.cv_audio:
                callActivityIntent.putExtra("ket_intent_path", audioDirPath);
                callActivityIntent.putExtra("key_intent_file_type", FileType.AUDIO);
                fileTypeName = FileType.string[FileType.AUDIO];
                break;
            case R.id.cv_voice_note:
                callActivityIntent = new Intent(this, VoiceDeleteActivity.class);
                callActivityIntent.putExtra("ket_intent_path", voiceNotesDirPath);
                callActivityIntent.putExtra("key_intent_file_type", FileType.VOICE_NOTE);
                fileTypeName = FileType.string[FileType.VOICE_NOTE];
                break;
            // An unknown id still starts DeleteFileActivity, with no extras, and logs an empty
            // value.
            default:
                break;
        }
        bundle.putString("value", fileTypeName);
        bundle.putString("item_name", "onClickFileType");
        mFirebaseAnalytics.logEvent("select_content", bundle);
        startActivity(callActivityIntent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_drawer);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        navigationView.setItemIconTintList(null);

        drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        // All views must be found before loadSizeAndCount below, because the scan writes into them
        // through animateText.
        imageTotalFilesTV = (TextView) findViewById(R.id.tv_image);
        imageTotalSizeTV = (TextView) findViewById(R.id.tv_image_size);

        videosTotalFilesTV = (TextView) findViewById(R.id.tv_video);
        videosTotalSizeTV = (TextView) findViewById(R.id.tv_video_size);

        gifTotalFilesTV = (TextView) findViewById(R.id.tv_gif);
        gifTotalSizeTV = (TextView) findViewById(R.id.tv_gif_size);

        documentTotalFilesTV = (TextView) findViewById(R.id.tv_document);
        documentTotalSizeTV = (TextView) findViewById(R.id.tv_document_size);

        audioTotalFilesTV = (TextView) findViewById(R.id.tv_audio);
        audioTotalSizeTV = (TextView) findViewById(R.id.tv_audio_size);

        audioNotesTotalFilesTV = (TextView) findViewById(R.id.tv_voice_note);
        audioNoteTotalSizeTV = (TextView) findViewById(R.id.tv_voice_note_size);

        totalFilesTV = (TextView) findViewById(R.id.tv_total);
        totalSizeTV = (TextView) findViewById(R.id.tv_total_size);

        // Obtain the FirebaseAnalytics instance.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        mFirebaseAnalytics.setCurrentScreen(this, "Home Screen", null);
        // A non-empty "is_from" extra is logged as an app_open event carrying that value.
        if (!TextUtils.isEmpty(getIntent().getStringExtra("is_from"))) {
            Bundle bundle = new Bundle();
            bundle.putString("value", getIntent().getStringExtra("is_from"));
            bundle.putString("item_name", "Notification");
            mFirebaseAnalytics.logEvent("app_open", bundle);
        }

        // Must be created before loadSizeAndCount runs, since every animateText call from the
        // scanning thread posts to this handler.
        handler = new Handler(Looper.getMainLooper());

        // The auto-clean alarm is scheduled once; later it is set again after each notice.
        if (!PreferencesManager.getInstance(getApplicationContext()).getBooleanValue(Key.KEY_IS_ALARM_SCHEDULE)) {
            AutoCleanReceiver.setAlarm(getApplicationContext());
            PreferencesManager.getInstance(getApplicationContext()).putBooleanValue(Key.KEY_IS_ALARM_SCHEDULE, true);
        }

        // When the check returns false, loading waits for the grant handled in
        // onRequestPermissionsResult.
        if (initPermissionCheck(REQUEST_CODE_WRITE_PERMISSIONS))
            loadSizeAndCount();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without adding any items.
        return true;
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        switch (item.getItemId()) {
            case R.id.menu_rate:
                openMarket(getPackageName());
                Bundle bundle = new Bundle();
                bundle.putString("value", getPackageName());
                bundle.putString("item_name", "rateThisApp");
                mFirebaseAnalytics.logEvent("view_item", bundle);
                break;
            case R.id.menu_color_picker:
                launchApp("com.beta.colorselector");
                break;
            case R.id.menu_apk_exactor:
                launchApp("com.infofledge.apkextractor");
                break;
        }

        // The drawer closes for every item, including ids the switch does not handle.
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CODE_WRITE_PERMISSIONS: {
                // An empty grantResults array is treated as a denial and goes to the rationale
                // path.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    loadSizeAndCount();
                } else {
                    checkShowRequestPermissionRationale();
                }
                break;
            }
            case REQUEST_CODE_WRITE_PERMISSIONS_RESUME:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // The stored long is cast to int; the default of -1 stays -1, which
                    // updateAfterDelete ignores.
                    updateAfterDelete((int) PreferencesManager.getInstance(getApplicationContext())
                            .getLongValue("key_deleted_file", -1L));
                }
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is cleared after a single check, so the permission check and load run once each
        // time the flag is set.
        if (PreferencesManager.getInstance(getApplicationContext()).getBooleanValue(
                "check_permision_again")) {
            if (initPermissionCheck(REQUEST_CODE_WRITE_PERMISSIONS))
                loadSizeAndCount();
            PreferencesManager.getInstance(getApplicationContext()).putBooleanValue(
                    "check_permision_again", false);
        }
        // A stored value of 0 or more names the category that changed; updateAfterDelete sets it
        // back to -1 once handled.
        if (PreferencesManager.getInstance(getApplicationContext())
                .getLongValue("key_deleted_file", -1L) > -1L) {
            updateAfterDelete((int) PreferencesManager.getInstance(getApplicationContext())
                    .getLongValue("key_deleted_file", -1L));
        }
    }

    /**
     * Runs on the caller's thread, which is the main thread when called from onResume or the
     * permission callback. Refreshes only the named category's views, then recomputes the totals
     * from all six folders.
     */
    public void updateAfterDelete(int fileType) {
        if (fileType >= 0) {
            switch (fileType) {
                case FileType.IMAGE:
                    updateCountAndSize(rootPath + imagesDirPath);
                    animateText(imageTotalFilesTV, imageTotalSizeTV, "Images", tempCount, tempSize);
                    break;
                case FileType.VOICE_NOTE:
                    updateCountAndSize(rootPath + voiceNotesDirPath);
                    animateText(audioNotesTotalFilesTV, audioNoteTotalSizeTV, "Voice Note", tempCount, tempSize);
                    break;
                case FileType.DOCUMENT:
                    updateCountAndSize(rootPath + documentDirPath);
                    animateText(documentTotalFilesTV, documentTotalSizeTV, "Document", tempCount, tempSize);
                    break;
                case FileType.AUDIO:
                    updateCountAndSize(rootPath + audioDirPath);
                    animateText(audioTotalFilesTV, audioTotalSizeTV, "Audio", tempCount, tempSize);
                    break;
                case FileType.VIDEO:
                    updateCountAndSize(rootPath + videoDirPath);
                    animateText(videosTotalFilesTV, videosTotalSizeTV, "Videos", tempCount, tempSize);
                    break;
                case FileType.GIF:
                    updateCountAndSize(rootPath + gifDirPath);
                    animateText(gifTotalFilesTV, gifTotalSizeTV, "Gif", tempCount, tempSize);
                    break;
            }
            // The reset must follow the switch, because the category scan above also added to the
            // totals; rescanning all six from zero keeps that folder from being counted twice. For
            // example, images at 40 files and five other folders at 10 each give a total of 90.
            totalFiles = 0;
            totalSizes = 0;
            updateCountAndSize(rootPath + imagesDirPath);
            updateCountAndSize(rootPath + voiceNotesDirPath);
            updateCountAndSize(rootPath + audioDirPath);
            updateCountAndSize(rootPath + videoDirPath);
            updateCountAndSize(rootPath + gifDirPath);
            updateCountAndSize(rootPath + documentDirPath);
            animateText(totalFilesTV, totalSizeTV, "Total", totalFiles, totalSizes);
            // Clearing the key stops onResume from repeating this refresh on the next resume.
            PreferencesManager.getInstance(getApplicationContext()).putLongValue(
                    "key_deleted_file", -1L);
        }
    }

    /**
     * Counts and sizes one folder through FileUtils, storing the result in tempCount and tempSize
     * and adding it to the running totals.
     */
    void updateCountAndSize(String path) {
        File file = new File(path);
        tempCount = 0;
        tempSize = 0;
        if (file.exists()) {
            tempCount = FileUtils.totalFiles(path);
            tempSize = FileUtils.totalSize(path);
            totalFiles += tempCount;
            totalSizes += tempSize;
        } else {
            Bundle bundle = new Bundle();
            bundle.putString("item_name", "updateCountAndSize");
            mFirebaseAnalytics.logEvent("select_content", bundle);
        }
    }
}
