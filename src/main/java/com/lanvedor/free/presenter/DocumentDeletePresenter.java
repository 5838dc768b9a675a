/*
 * Starts a DocumentLoadFileTask for a path and file type on behalf of an Activity, but not once
 * that activity is null or finishing. Between onStart and onStop it registers the activity itself
 * with the default EventBus.
 */
package com.lanvedor.free.presenter;

import android.app.Activity;

import com.lanvedor.free.utils.DocumentLoadFileTask;

import org.greenrobot.eventbus.EventBus;

public class DocumentDeletePresenter {
    private Activity mActivity;
    private String path;
    private int fileType;

    public DocumentDeletePresenter(Activity mActivity) {
        this.mActivity = mActivity;
    }

    private boolean isActivityFinishing() {
        return mActivity == null || mActivity.isFinishing();
    }

    public void getDocFileList(String path, int fileType) {
        // A null activity counts as finishing, so no task starts in that case.
        if (!isActivityFinishing()) {
            new DocumentLoadFileTask(path, fileType, mActivity).execute();
        }
    }

    public void onStart() {
        EventBus.getDefault().register(mActivity);
    }

    public void onStop() {
        EventBus.getDefault().unregister(mActivity);
    }
}
