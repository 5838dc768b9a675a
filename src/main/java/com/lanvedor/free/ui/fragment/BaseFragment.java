/*
 * Holds what the file-list fragments share: opening and sharing files through FileOpen, forwarding
 * action-mode calls to a DeleteFileActivity host, analytics logging, and the delete dialog with
 * its background delete. showDeleteDailog records the delete mode, and its OK button starts
 * DeleteFileTask with the adapter's current selection. The task deletes files off the UI thread
 * and removes each row through publishProgress. When it finishes it ends action mode and posts a
 * refresh event on the default EventBus. Subclasses supply the adapter, the row list and
 * clearSelection, and the host must be a DeleteFileActivity or the action-mode casts throw
 * ClassCastException.
 */
package com.lanvedor.free.ui.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.lanvedor.free.R;
import com.lanvedor.free.ads.MobileAppAds;
import com.lanvedor.free.events.RefreshAllEvent;
import com.lanvedor.free.events.RefreshDuplicate;
import com.lanvedor.free.model.CommonFile;
import com.lanvedor.free.ui.activity.DeleteFileActivity;
import com.lanvedor.free.ui.adapter.RecyclerViewAdapter;
import com.lanvedor.free.utils.FileOpen;
import com.lanvedor.free.utils.PreferencesManager;

import java.io.File;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

/**
 * showDeleteAll and isKeepOneCopyOfEach are written by showDeleteDailog and read by DeleteFileTask
 * on its worker thread, so they describe the dialog shown last.
 */
public abstract class BaseFragment extends Fragment {
    boolean showDeleteAll;
    boolean isKeepOneCopyOfEach;

    protected ActionBar getActionBar() {
        // Throws ClassCastException unless the host is an AppCompatActivity.
        return ((AppCompatActivity) getActivity()).getSupportActionBar();
    }

    protected void launchActivity(int fileType, String path) {
        final File file = new File(path);
        // Any exception from FileOpen is printed and swallowed, so a file that fails to open gives
        // the user no message.
        try {
            FileOpen.openFile(getActivity(), file);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void enableActionMode() {
        ((DeleteFileActivity) getActivity()).enableActionMode();
    }

    public void finishActionMode() {
        ((DeleteFileActivity) getActivity()).finishActionMode();
    }

    public boolean isActionModeVisible() {
        return ((DeleteFileActivity) getActivity()).isActionModeVisible();
    }


    public void showDeleteDailog(final String value, final ArrayList<CommonFile> rowListItem, boolean showDeleteAll) {
        // Keep-one starts false for each dialog, so a plain delete never keeps copies.
        setKeepOneCopyOfEach(false);
        setShowDeleteAll(showDeleteAll);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AppCompatAlertDialogStyle);

        builder.setTitle(getString(R.string.dialog_title));
        builder.setMessage(getString(R.string.dialog_message));
        if (showDeleteAll) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            View checkboxView = inflater.inflate(R.layout.checkbox,null);
            CheckBox box = (CheckBox)checkboxView.findViewById(R.id.checkbox);
            box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    setKeepOneCopyOfEach(isChecked);
                }
            });
            builder.setView(checkboxView);
            // The listener is attached before setChecked, so this initial check fires it and sets
            // keep-one to true. By default one copy of each duplicate survives unless the user
            // unchecks the box.
            box.setChecked(true);
        }

        builder.setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The selection is read when OK is pressed, while rowListItem is the list passed
                // in when the dialog opened.
                ArrayList<CommonFile> fileDeleteList = getRecyclerViewAdapter().getSelectedItems();
                DeleteFileTask deleteFileTask = new DeleteFileTask(rowListItem, fileDeleteList);
                deleteFileTask.execute();
                Bundle bundle = new Bundle();
                bundle.putString("value", value);

                if (showDeleteAll) {

                    bundle.putString("content_type", "DuplicateFragment");
                } else {

                    bundle.putString("content_type", "AllFragment");
                }
                bundle.putString("item_name", "showDeleteDailogOkClick");
                mFirebaseAnalytics.logEvent("select_content", bundle);
            }
        });
        builder.setNegativeButton(getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                ((DeleteFileActivity) getActivity()).finishActionMode();
                clearSelection();
                Bundle bundle = new Bundle();
                bundle.putString("value", value);

                if (showDeleteAll) {

                    bundle.putString("content_type", "DuplicateFragment");
                } else {

                    bundle.putString("content_type", "AllFragment");
                }
                bundle.putString("item_name", "showDeleteDailogCancelClick");
                mFirebaseAnalytics.logEvent("select_content", bundle);
            }
        });
        AlertDialog alertDialog = builder.create();
        // Neither back nor an outside touch closes the dialog, so it ends only through OK or
        // Cancel, and each of those logs select_content.
        alertDialog.setCancelable(false);
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();

    }


    public void showShareDailog(ArrayList<CommonFile> rowListItem) {
        FileOpen.openShareIntent(getActivity(), rowListItem);
    }

    public abstract void clearSelection();

    public abstract RecyclerViewAdapter getRecyclerViewAdapter();

    public abstract ArrayList<CommonFile> getRowListItem();

    public boolean isKeepOneCopyOfEach() {
        return isKeepOneCopyOfEach;
    }

    public void setKeepOneCopyOfEach(boolean keepOneCopyOfEach) {
        isKeepOneCopyOfEach = keepOneCopyOfEach;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fetched in both onAttach and onCreate; getInstance returns the same shared instance each
        // time.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
    }

    private FirebaseAnalytics mFirebaseAnalytics;

    public FirebaseAnalytics getFirebaseAnalytics() {
        return mFirebaseAnalytics;
    }

    public boolean isShowDeleteAll() {
        return showDeleteAll;
    }

    public void setShowDeleteAll(boolean showDeleteAll) {
        this.showDeleteAll = showDeleteAll;
    }

    /**
     * Started once per OK press. onPreExecute shows a progress dialog, and doInBackground deletes
     * files and reports each removed adapter position. onPostExecute hides the dialog, ends action
     * mode and asks the lists to refresh.
     */
    public class DeleteFileTask extends AsyncTask<String, Integer, ArrayList<CommonFile>> {

        ArrayList<CommonFile> rowListItem;
        ArrayList<CommonFile> fileDeleteList;
        ProgressDialog progressDialog;
        // The host when the delete starts; getActivity() is null once a rotation has replaced it.
        final DeleteFileActivity activity = (DeleteFileActivity) getActivity();

        public DeleteFileTask(ArrayList<CommonFile> rowListItem, ArrayList<CommonFile> fileDeleteList) {
            this.rowListItem = rowListItem;
            this.fileDeleteList = fileDeleteList;
        }

        @Override
        protected ArrayList<CommonFile> doInBackground(String... params) {
            try {
                // The lists are copied, so removing entries does not change the caller's lists.
                // Rows leave the adapter on the UI thread, in the order they leave adapterItems.
                ArrayList<CommonFile> tempselected = new ArrayList<>(fileDeleteList);
                ArrayList<CommonFile> tempRowListItem = new ArrayList<>(rowListItem);
                ArrayList<CommonFile> adapterItems = new ArrayList<>(getRecyclerViewAdapter().getItems());
                synchronized (tempRowListItem) {
                    for (CommonFile commonFile : tempselected) {

                        if (showDeleteAll) {
                            // delete every copy of the duplicate, optionally keeping one
                            int count = commonFile.getCount();
                            if (isKeepOneCopyOfEach()) {
                                count = count - 1;
                            }
                            for (int i = 0; i < count; i++) {
                                // Each pass removes the entry it matched, so the next indexOf
                                // finds the next equal entry. If fewer remain than count, indexOf
                                // gives -1, get throws, and the outer catch ends the whole delete.
                                int position = tempRowListItem.indexOf(commonFile);
                                CommonFile copy = tempRowListItem.get(position);
                                File file = new File(copy.getPath());
                                // An entry whose file is already gone from disk is still removed
                                // from the working list.
                                if (file.exists()) {
                                    file.delete();
                                }
                                tempRowListItem.remove(position);

                            }

                        } else {
                            File file = new File(commonFile.getPath());
                            if (file.exists()) {
                                // A file that could not be deleted keeps its row.
                                if (!file.delete()) continue;
                            }
                        }
                        // Example: selecting rows 2 and 5 of 8, with 2 handled first, publishes 2
                        // and then 4, since row 5 moved up after the first removal.
                        int position = adapterItems.indexOf(commonFile);
                        adapterItems.remove(position);
                        // The adapter position goes to onProgressUpdate, which removes the row and
                        // updates the view on the UI thread.
                        publishProgress(position);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Returns null; onPostExecute only hands its argument to super.
            return null;
        }

        @Override
        protected void onPostExecute(ArrayList<CommonFile> files) {
            super.onPostExecute(files);
            getRecyclerViewAdapter().clearSelectionWithOutChange();
            // The captured activity is used here, the host from when the task was created.
            activity.finishActionMode();
            if (progressDialog != null){
                progressDialog.hide();
            }

            // Which refresh event is posted depends on isShowDeleteAll(); subscribers reload their
            // lists, as AllFragment does for RefreshAllEvent.
            if (isShowDeleteAll()) {
                EventBus.getDefault().post(new RefreshAllEvent());
            } else {
                EventBus.getDefault().post(new RefreshDuplicate());
            }

            MobileAppAds.getINSTANCE().showInterstitial(activity);
            // Stores the host intent's file type, or -1 when the extra is missing, widened to a
            // long under key_deleted_file.
            PreferencesManager.getInstance(activity).putLongValue("key_deleted_file", activity.getIntent().getIntExtra("key_intent_file_type", -1));
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // ProgressDialog.show creates and displays the dialog on the UI thread before any file
            // is touched.
            progressDialog = ProgressDialog.show(getActivity(), "Deleting", "Please wait...");
            progressDialog.show();
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            // Runs on the UI thread once per publishProgress. It removes the row at the published
            // index, updates the selection at that index and notifies the RecyclerView of the
            // removal.
            getRecyclerViewAdapter().remove(values[0].intValue());
            getRecyclerViewAdapter().toggleSelection(values[0], false);
            getRecyclerViewAdapter().notifyItemRemoved(values[0]);
        }
    }


}
