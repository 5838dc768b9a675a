/*
 * Lists the files under a folder on the first storage root in the background, sorts them newest
 * first and posts the list to the default EventBus on the main thread. The path, file type and
 * context are fixed by the constructor, and the parameters passed to execute are ignored.
 */
package com.lanvedor.free.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.lanvedor.free.model.CommonFile;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

public class DocumentLoadFileTask extends AsyncTask<String, Void, ArrayList<CommonFile>> {


    private Context ctx;
    private int fileType;
    private String path="";


    public DocumentLoadFileTask(String path, int fileType, Context ctx) {
        this.path = path;
        this.fileType = fileType;
        this.ctx = ctx;
    }

    @Override
    protected ArrayList<CommonFile> doInBackground(String... params) {
        // The path is appended directly after the root with no separator added, so it must begin
        // with a slash. Non-hidden subfolders one level down are flattened into the result.
        ArrayList<CommonFile> commonFileArrayList = RootHelper.getFilesList(FileUtils.getInstance().getStorageDirectories(ctx).get(0) + path, fileType, true, true, false);
        FileUtils.sortFile(commonFileArrayList);
        return commonFileArrayList;
    }

    @Override
    protected void onPostExecute(ArrayList<CommonFile> response) {
        super.onPostExecute(response);
        // Subscribers receive the bare ArrayList, so they are matched by that type alone.
        EventBus.getDefault().post(response);

    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

}
