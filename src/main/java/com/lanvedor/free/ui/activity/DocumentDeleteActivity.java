/*
 * Lists the files of one type found under a path passed in the launching intent, and lets the user
 * open, share, select or delete them. onCreate builds the views, checks the write permission and
 * asks DocumentDeletePresenter for the list; the list comes back through the EventBus handler
 * onEvent on the main thread and fills the adapter, or an error view is shown. A long click starts
 * a contextual action mode whose items share, delete or select everything. Confirming a delete
 * runs DeleteFileTask, which deletes files on a background thread and sends each removed row's
 * position back to the main thread so the adapter stays in step with the list it walks.
 */
package com.lanvedor.free.ui.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.view.ActionMode;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.lanvedor.free.R;
import com.lanvedor.free.ads.MobileAppAds;
import com.lanvedor.free.model.CommonFile;
import com.lanvedor.free.model.FileType;
import com.lanvedor.free.presenter.DocumentDeletePresenter;
import com.lanvedor.free.ui.adapter.DocumentListRecyclerAdapter;
import com.lanvedor.free.ui.adapter.OnClickListener;
import com.lanvedor.free.ui.widget.DividerItemDecoration;
import com.lanvedor.free.utils.FileOpen;
import com.lanvedor.free.utils.LollipopStyler;
import com.lanvedor.free.utils.PreferencesManager;
import com.lanvedor.free.utils.errormessages.ErrorContentPOJO;
import com.lanvedor.free.utils.errormessages.ErrorMessageFoctory;

import java.io.File;
import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DocumentDeleteActivity extends BaseActivity implements OnClickListener {
    /**
     * Set true by onCreateActionMode and false by onDestroyActionMode; the click handlers read it
     * to decide whether a tap opens a file or ends selection.
     */
    boolean actionModeVisible;
    AdView mAdView;
    private RecyclerView mDocumnetListRecycler;
    private DocumentListRecyclerAdapter mDocumentListRecyclerAdapter;
    private DocumentDeletePresenter mDocumentDeletePresenter;
    private ActionMode actionMode;
    private LinearLayout errorLayout;
    private FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Drives the contextual bar shown while rows are selected; each menu action also logs a
     * select_content analytics event tagged with the file type name.
     */
    ActionMode.Callback actionModeCallback = new ActionMode.Callback() {

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            Bundle bundle = new Bundle();

            switch (item.getItemId()) {
                case R.id.menu_item_share:
                    bundle.putString("value", FileType.string[getIntent().getIntExtra("key_intent_file_type", -1)]);
                    bundle.putString("item_name", "ShareIconClick");
                    mFirebaseAnalytics.logEvent("select_content", bundle);
                    FileOpen.openShareIntent(DocumentDeleteActivity.this, mDocumentListRecyclerAdapter.getSelectedItems());
                    break;
                case R.id.menu_item_delete_crime:
                    showDeleteDailog(FileType.string[getIntent().getIntExtra("key_intent_file_type", -1)]);

                    bundle.putString("value", FileType.string[getIntent().getIntExtra("key_intent_file_type", -1)]);
                    bundle.putString("item_name", "DeleteIconClick");
                    mFirebaseAnalytics.logEvent("select_content", bundle);
                    break;
                case R.id.menu_item_multiple:
                    mDocumentListRecyclerAdapter.selectAll();

                    bundle.putString("value", FileType.string[getIntent().getIntExtra("key_intent_file_type", -1)]);
                    bundle.putString("item_name", "SelectMultiple");
                    mFirebaseAnalytics.logEvent("select_content", bundle);
                    break;
            }
            // Returning false reports the click as not handled, so the action mode stays open
            // after share or select-all; delete closes it later from the dialog or the task.
            return false;
        }

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            getMenuInflater().inflate(R.menu.crime_list_item_context, menu);
            // The flag is set only once the menu is inflated, so taps during the action mode go to
            // the deselect branch of onItemClicked.
            actionModeVisible = true;
            return true;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            actionModeVisible = false;
            LollipopStyler.setStatusBarColor(DocumentDeleteActivity.this, getResources().getColor(R.color.colorPrimaryDark));
            // Ending the mode for any reason, including the back key, restores the normal status
            // bar colour and drops every selection.
            mDocumentListRecyclerAdapter.clearSelection();
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Returning false tells the framework the menu was not changed; only the status bar
            // colour is switched for the action mode.
            LollipopStyler.setStatusBarColor(DocumentDeleteActivity.this, getResources().getColor(R.color.colorPrimaryDarkActionMode));
            return false;
        }
    };

    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The title is the FileType.string entry at the file type index passed in the intent.
        getSupportActionBar().setTitle(FileType.string[getIntent().getIntExtra("key_intent_file_type", -1)]);
    }

    private void initViews() {

        initToolbar();
        mDocumnetListRecycler = (RecyclerView) findViewById(R.id.documnet_list_recyclerview);
        errorLayout = (LinearLayout) findViewById(R.id.errorlayout_parent_linearlayout);


        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
        // With a fixed size declared, the list's own bounds do not change as rows are added or
        // removed by the delete task.
        mDocumnetListRecycler.setHasFixedSize(true);
        mDocumnetListRecycler.setLayoutManager(layoutManager);
        DividerItemDecoration itemDecoration = new DividerItemDecoration(this, null);
        mDocumnetListRecycler.addItemDecoration(itemDecoration);
        mDocumentListRecyclerAdapter = new DocumentListRecyclerAdapter();
        mDocumnetListRecycler.setAdapter(mDocumentListRecyclerAdapter);
        mDocumentListRecyclerAdapter.setonClickListener(this);


        // The Mobile Ads SDK is set up with the banner id before the banner in the layout is asked
        // to load.
        MobileAds.initialize(getApplicationContext(), getString(R.string.banner_ads_id));

        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView = (AdView) findViewById(R.id.adView);
        mAdView.loadAd(adRequest);
        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
            }

            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
            }
        });
    }

    public void enableActionMode() {
        // Keeps the returned mode so finishActionMode can close it later; the callback above
        // supplies its menu and state.
        actionMode = startSupportActionMode(actionModeCallback);
    }

    public void finishActionMode() {
        // Safe to call when no action mode was ever started.
        if (actionMode != null) {
            actionMode.finish();
        }
    }

    public boolean isActionModeVisible() {
        return actionModeVisible;
    }

    /**
     * Any exception from opening the file is printed and dropped, so a file with no viewer leaves
     * the screen unchanged.
     */
    protected void launchActivity(int file_type, String path) {
        File file = new File(path);
        try {
            FileOpen.openFile(this, file);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The presenter is built before the views because the permission check below may
        // immediately ask it for the list.
        mDocumentDeletePresenter = new DocumentDeletePresenter(this);
        setContentView(R.layout.activity_listdocument);

        initViews();

        Intent intent = getIntent();
        String path = intent.getStringExtra("ket_intent_path");

        // The list is loaded only if the write permission is already held; otherwise
        // onRequestPermissionsResult or onResume loads it after the user grants it.
        int fileType = intent.getIntExtra("key_intent_file_type", 0);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        mFirebaseAnalytics.setCurrentScreen(this, "Documents", null);

        if (initPermissionCheck(REQUEST_CODE_WRITE_PERMISSIONS)) {
            mDocumentDeletePresenter.getDocFileList(path, fileType);
        }


    }

    /**
     * Receives the file list posted for this screen and is always delivered on the main thread, so
     * it may touch the adapter and layouts directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ArrayList<CommonFile> mCommonFileList) {

        // A non-null list is appended to the adapter; null means the lookup failed and a document
        // error view is added to the error layout instead.
        if (mCommonFileList != null) {
            mDocumentListRecyclerAdapter.addAll(mCommonFileList);
        } else {
            View errorView = ErrorMessageFoctory.getInstance().messageFoctory(this, ErrorContentPOJO.ErrorTypes.DOCUMENT_ACTIVITY, null);
            errorLayout.addView(errorView);
        }

    }


    @Override
    public void onItemClicked(int position) {

        // Taps are acted on only when nothing is selected; with a selection present the tap is
        // left to the adapter.
        if (mDocumentListRecyclerAdapter.getSelectedItemCount() <= 0) {


            // Outside action mode the tap opens the file and logs a view_item event with its type;
            // inside it the tap ends selection and closes the bar.
            if (!isActionModeVisible()) {
                CommonFile commonFile = (CommonFile) mDocumentListRecyclerAdapter.getItem(position);
                launchActivity(commonFile.getFileInfo().getFileType(), commonFile.getPath());

                Bundle bundle = new Bundle();
                bundle.putString("content_type", FileType.string[commonFile.getFileInfo().getFileType()]);
                bundle.putString("item_name", "onItemClicked");
                bundle.putString("value", "AllFragment");
                mFirebaseAnalytics.logEvent("view_item", bundle);

            } else {
                mDocumentListRecyclerAdapter.clearSelection();
                finishActionMode();
            }
        }

    }


    @Override
    public boolean onItemLongClicked(int position) {

        // A long click with at least one row selected starts the action mode once and turns the
        // adapter's selection mode on; with nothing selected it clears and closes any running
        // mode.
        if (mDocumentListRecyclerAdapter.getSelectedItemCount() > 0) {
            if (!isActionModeVisible()) {
                enableActionMode();
                mDocumentListRecyclerAdapter.setSelectionModeOn(true);
            }

        } else {
            mDocumentListRecyclerAdapter.clearSelection();
            finishActionMode();
        }
        // Always true so the long click is consumed and no ordinary click follows it.
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar's up arrow simply closes this screen.
            case android.R.id.home:
                finish();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The banner is paused here and resumed in onResume so it does not refresh while the
        // screen is hidden.
        mAdView.pause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        // Only the write permission request code is handled; results for any other code are
        // ignored.
        switch (requestCode) {
            case REQUEST_CODE_WRITE_PERMISSIONS: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    Intent intent = getIntent();
                    String path = intent.getStringExtra("ket_intent_path");
                    int fileType = intent.getIntExtra("key_intent_file_type", 0);

                    mDocumentDeletePresenter.getDocFileList(path, fileType);

                } else {
                    // A denial is handed to BaseActivity, which decides whether to explain the
                    // permission again.
                    checkShowRequestPermissionRationale();
                }
                return;
            }

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mAdView.resume();
        // Back from the settings page that BaseActivity opened: check the permission once more.
        if (PreferencesManager.getInstance(getApplicationContext()).getBooleanValue("check_permision_again")) {
            if (initPermissionCheck(REQUEST_CODE_WRITE_PERMISSIONS)) {
                mDocumentDeletePresenter.getDocFileList(getIntent().getStringExtra("ket_intent_path"),
                        getIntent().getIntExtra("key_intent_file_type", 0));
            }
            // The flag is cleared whether or not the permission is now held, so the recheck
            // happens only on the first resume after it was set.
            PreferencesManager.getInstance(getApplicationContext()).putBooleanValue("check_permision_again", false);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The presenter's lifecycle is tied to this screen's start and stop so it is active only
        // while the screen is visible.
        mDocumentDeletePresenter.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        mDocumentDeletePresenter.onStop();
    }

    /**
     * Builds a confirm dialog for deleting the selected rows; the message shown comes from string
     * resources.
     */
    public void showDeleteDailog(final String msg) {
        String title = getString(R.string.dialog_title);
        String message = getString(R.string.dialog_message);

        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Both lists are read from the adapter at the moment of confirmation; the task
                // copies them before walking them.
                ArrayList<CommonFile> userSelected = mDocumentListRecyclerAdapter.getSelectedItems();
                ArrayList<CommonFile> allFiles = mDocumentListRecyclerAdapter.getItems();

                new DeleteFileTask(allFiles, userSelected).execute();

                Bundle bundle = new Bundle();

                bundle.putString("value", FileType.string[getIntent().getIntExtra("key_intent_file_type", -1)]);
                bundle.putString("item_name", "showDeleteDailogOkClick");
                mFirebaseAnalytics.logEvent("select_content", bundle);
            }
        });
        // Cancel ends the action mode and clears the selection, leaving every file in place.
        builder.setNegativeButton(getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finishActionMode();
                mDocumentListRecyclerAdapter.clearSelection();


                Bundle bundle = new Bundle();

                bundle.putString("value", FileType.string[getIntent().getIntExtra("key_intent_file_type", -1)]);
                bundle.putString("item_name", "showDeleteDailogCancelClick");
                mFirebaseAnalytics.logEvent("select_content", bundle);
            }
        });
        AlertDialog dialog = builder.create();
        // The dialog cannot be dismissed with back or an outside tap, so it is closed only by OK
        // or Cancel.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }


    /**
     * Deletes the chosen files off the main thread, removing each deleted row from the adapter as
     * it goes, then resets selection and action mode when done.
     */
    public class DeleteFileTask extends AsyncTask<String, Integer, ArrayList<CommonFile>> {
        ArrayList<CommonFile> fileAllList;
        ArrayList<CommonFile> fileDeleteList;
        ProgressDialog progressDialog;

        /**
         * The lists are the adapter's own, as passed by showDeleteDailog; doInBackground works on
         * copies of them.
         */
        public DeleteFileTask(ArrayList<CommonFile> fileAllList, ArrayList<CommonFile> fileDeleteList) {
            this.fileAllList = fileAllList;
            this.fileDeleteList = fileDeleteList;
        }


        @Override
        protected ArrayList<CommonFile> doInBackground(String... strings) {

            try {
                // The loop walks copies of the lists it was given. Rows are taken out of the copy
                // of the full list here, and out of the adapter on the main thread in the same order.
                ArrayList<CommonFile> fileToDeleteList = new ArrayList<CommonFile>(fileDeleteList);
                ArrayList<CommonFile> allList = new ArrayList<CommonFile>(fileAllList);


                synchronized (allList) {
                    // Worked example: rows A, B, C, D with B and D selected; B is found at 1 and
                    // removed, leaving A, C, D; D is then found at 2, so positions 1 and 2 are
                    // published and the adapter ends with A, C.
                    for (CommonFile commonFile : fileToDeleteList) {
                        try {
                            File file = new File(commonFile.getPath());
                            // A file that is still there keeps its row.
                            if (!file.delete() && file.exists()) continue;
                            // The index is looked up in the copy's current list on every pass,
                            // because each earlier removal shifts the positions of the rows after
                            // it. It is read before remove() so that the position published below
                            // names the row that was just taken out.
                            int position = allList.indexOf(commonFile);
                            // If the file is no longer in the copy, indexOf gives -1, remove
                            // throws and the inner catch moves on to the next file without
                            // publishing a position.
                            allList.remove(position);

                            // onProgressUpdate runs on the main thread with this position and uses
                            // it to take the row out of the adapter, drop its selection and
                            // announce the removal.
                            publishProgress(position);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The result is always null; onPostExecute does not use it.
            return null;
        }

        @Override
        protected void onPostExecute(ArrayList<CommonFile> commonFiles) {
            super.onPostExecute(commonFiles);
            // The recycled views still hold bindings from before the removals, so the pool is
            // emptied before rows are shown again.
            mDocumnetListRecycler.getRecycledViewPool().clear();
            // Selection is dropped without a change notice, since each removed row was already
            // announced in onProgressUpdate.
            mDocumentListRecyclerAdapter.clearSelectionWithOutChange();
            finishActionMode();
            if (progressDialog != null) {
                progressDialog.hide();
            }

            MobileAppAds.getINSTANCE().showInterstitial(DocumentDeleteActivity.this);

            // Records the file type index, as a long, under key_deleted_file once a delete run
            // finishes.
            PreferencesManager.getInstance(DocumentDeleteActivity.this).putLongValue("key_deleted_file", getIntent().getIntExtra("key_intent_file_type", -1));
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog is kept so onPostExecute can hide it when the task is done.
            progressDialog = ProgressDialog.show(DocumentDeleteActivity.this, "Deleting",
                    "Please wait...");
            progressDialog.show();
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            // The row is taken out of the adapter before notifyItemRemoved, so the adapter's count
            // already matches when the RecyclerView asks for it.
            mDocumentListRecyclerAdapter.remove(values[0].intValue());
            mDocumentListRecyclerAdapter.toggleSelection(values[0], false);
            mDocumentListRecyclerAdapter.notifyItemRemoved(values[0]);
        }
    }

}
