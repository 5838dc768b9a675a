/*
 * Base activity that initializes ads on create and handles the WRITE_EXTERNAL_STORAGE runtime
 * permission for subclasses. initPermissionCheck reports whether the permission is already
 * granted. If it is not, it either shows a rationale dialog that re-requests it or requests it
 * directly with the caller's code. After a denial, a subclass calls
 * checkShowRequestPermissionRationale, which picks between that rationale dialog and a dialog that
 * sends the user to the app's settings page. The settings path sets the check_permision_again
 * preference so a subclass can re-check on resume.
 */
package com.lanvedor.free.ui.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;

import com.lanvedor.free.R;
import com.lanvedor.free.ads.MobileAppAds;
import com.lanvedor.free.utils.PreferencesManager;

public class BaseActivity extends AppCompatActivity {

    /**
     * Used by the rationale dialog's re-request and by subclasses; the grant result arrives in the
     * subclass's onRequestPermissionsResult under this code.
     */
    public static final int REQUEST_CODE_WRITE_PERMISSIONS = 10;
    public static final int REQUEST_CODE_WRITE_PERMISSIONS_RESUME = 20;

    /**
     * Explains why the storage permission is needed and requests it again.
     */
    private void showRequestPermissionRationale() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Not cancelable and with only a positive button, so the user can leave only by letting
        // the request run again.
        builder.setCancelable(false);
        builder.setTitle(getString(R.string.permission_required));
        builder.setMessage(getString(R.string.allow_permission_text));
        builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
            public void onClick(DialogInterface dialog, int which) {
                // Request the permission. The result will be received in onRequestPermissionsResult().
                ActivityCompat.requestPermissions(BaseActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        REQUEST_CODE_WRITE_PERMISSIONS);
            }

        });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Asks the user to enable the storage permission in the system settings.
     */
    private void showSettingToEnable() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        builder.setTitle(getString(R.string.permission_required));
        builder.setMessage(getString(R.string.allow_permission_text_setting));
        builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
            public void onClick(DialogInterface dialog, int which) {
                // A failure to open settings is only printed; the dialog still closes and the
                // permission stays as it was.
                try {
                    startInstalledAppDetailsActivity(BaseActivity.this);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    // Opens the app's details page in the system settings and remembers to re-check the permission on return.
    private void startInstalledAppDetailsActivity(final Activity context) {
        if (context != null) {
            final Intent intent = new Intent();
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.setData(Uri.parse("package:" + context.getPackageName()));
            // NEW_TASK, NO_HISTORY and EXCLUDE_FROM_RECENTS keep the settings screen off this
            // app's back stack and out of recents, so leaving it returns here.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            context.startActivity(intent);
            // Set after launching settings so that the subclass's onResume, run when the user
            // comes back, knows to check the permission once more.
            PreferencesManager.getInstance(getApplicationContext()).putBooleanValue("check_permision_again", true);
        }
    }

    /**
     * Check need to show message to user or not
     */
    public void checkShowRequestPermissionRationale() {

        // The rationale flag is false when the user has chosen not to be asked again, so a new
        // request would show nothing; that case goes to the settings dialog instead.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            showRequestPermissionRationale();
        } else {
            showSettingToEnable();
        }
    }

    /**
     * @return true to permit; otherwise false
     */
    public boolean initPermissionCheck(int code) {

        boolean isStoragePermit;
        // Check if the Storage permission has been granted
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
                PackageManager.PERMISSION_GRANTED) {
            // The rationale dialog re-requests with REQUEST_CODE_WRITE_PERMISSIONS, not with the
            // code passed in.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission
                    .WRITE_EXTERNAL_STORAGE)) {
                showRequestPermissionRationale();

            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, code);

            }
            // False also while a request or dialog is still pending; the caller learns the outcome
            // later through onRequestPermissionsResult.
            isStoragePermit = false;
        } else {
            isStoragePermit = true;
        }
        return isStoragePermit;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs for every subclass before its own setup, with the application context.
        MobileAppAds.initialize(getApplicationContext());
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
