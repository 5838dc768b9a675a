/*
 * Lists the voice-note files found under a fixed folder of the first storage directory, shows them
 * in a RecyclerView under a banner ad, and lets the user select and delete them. Loading starts
 * once initPermissionCheck passes, either from initViews, from onRequestPermissionsResult or from
 * onResume. VoiceNotesLoadFileTask lists and sorts the files in the background and fills the
 * adapter. A long press starts an action mode whose delete item asks for confirmation. On OK,
 * DeleteFileTask deletes the selected files and removes their rows one by one. The flag
 * actionModeVisible, set by the action-mode callback, decides whether a tap opens a file or ends
 * the selection.
 */
package com.lanvedor.free.ui.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.view.ActionMode;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.lanvedor.free.R;
import com.lanvedor.free.ads.MobileAppAds;
import com.lanvedor.free.model.CommonFile;
import com.lanvedor.free.model.FileType;
import com.lanvedor.free.ui.adapter.OnClickListener;
import com.lanvedor.free.ui.adapter.RecyclerViewAdapter;
import com.lanvedor.free.ui.widget.ItemOffsetDecoration;
import com.lanvedor.free.utils.FileOpen;
import com.lanvedor.free.utils.FileUtils;
import com.lanvedor.free.utils.HPLinearLayoutManager;
import com.lanvedor.free.utils.LollipopStyler;
import com.lanvedor.free.utils.PreferencesManager;
import com.lanvedor.free.utils.RootHelper;

import java.io.File;
import java.util.ArrayList;

public class VoiceDeleteActivity extends BaseActivity implements OnClickListener {

  /**
   * Relative path appended directly to the first storage directory in doInBackground. With a first
   * entry of /storage/emulated/0, the scanned folder is
   * /storage/emulated/0/WhatsApp/Media/WhatsApp Voice Notes, so the value must start with a slash.
   */
  final String voiceNotesDirPath = "/WhatsApp/Media/WhatsApp Voice Notes";

  /**
   * True only between onCreateActionMode and onDestroyActionMode of actionModeCallback; the click
   * handlers read it through isActionModeVisible.
   */
  boolean actionModeVisible;

  /**
   * Null until enableActionMode first runs, which is why finishActionMode checks it.
   */
  private ActionMode actionMode;

  private RecyclerView mDocumnetListRecycler;

  private LinearLayout errorLayout;

  RecyclerViewAdapter recyclerViewAdapter;

  AdView mAdView;

  private FirebaseAnalytics mFirebaseAnalytics;

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The layout must be set before initViews, which looks up every view by id in it.
    setContentView(R.layout.activity_listdocument);
    initViews();

    mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

    mFirebaseAnalytics.setCurrentScreen(this, "Voice Note" , null);
  }

  private void initToolbar() {
    Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
    setSupportActionBar(toolbar);
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    // The title is the FileType.string entry at the index passed in the intent extra
    // "key_intent_file_type"; the same index labels the analytics events and the stored
    // preference.
    getSupportActionBar().setTitle(FileType.string[getIntent().getIntExtra("key_intent_file_type", -1)]);
  }

  private void initViews() {
    initToolbar();
    mDocumnetListRecycler = (RecyclerView) findViewById(R.id.documnet_list_recyclerview);
    errorLayout = (LinearLayout) findViewById(R.id.errorlayout_parent_linearlayout);

    ItemOffsetDecoration itemOffsetDecoration = new ItemOffsetDecoration(this, R.dimen.spacing);

    HPLinearLayoutManager gridLayoutManager = new HPLinearLayoutManager(this, 4);

    mDocumnetListRecycler.setHasFixedSize(true);

    mDocumnetListRecycler.setLayoutManager(gridLayoutManager);

    mDocumnetListRecycler.addItemDecoration(itemOffsetDecoration);

    // The adapter loads images through a Glide request manager tied to this activity's lifecycle.
    recyclerViewAdapter = new RecyclerViewAdapter(Glide.with(this));

    mDocumnetListRecycler.setAdapter(recyclerViewAdapter);

    // Taps and long presses on rows come back to onItemClicked and onItemLongClicked of this
    // activity.
    recyclerViewAdapter.setonClickListener(this);

    // Ads are initialised with the banner_ads_id resource, then a default AdRequest is built and
    // loaded into the AdView from the layout.
    MobileAds.initialize(getApplicationContext(), getString(R.string.banner_ads_id));
    AdRequest.Builder adBuilder = new AdRequest.Builder();
    mAdView = (AdView) findViewById(R.id.adView);

    AdRequest adRequest = adBuilder.build();

    mAdView.loadAd(adRequest);

    mAdView.setAdListener(new AdListener() {
      @Override public void onAdClosed() {
        super.onAdClosed();
      }

      @Override public void onAdFailedToLoad(int i) {
        super.onAdFailedToLoad(i);
      }

      @Override public void onAdLeftApplication() {
        super.onAdLeftApplication();
      }

      @Override public void onAdLoaded() {
        super.onAdLoaded();
      }

      @Override public void onAdOpened() {
        super.onAdOpened();
      }
    });

    // Files load now only if initPermissionCheck returns true. Otherwise loading waits for
    // onRequestPermissionsResult with the same request code.
    if (initPermissionCheck(REQUEST_CODE_WRITE_PERMISSIONS)) {
      loadVoiceNote();
    }
  }

  /**
   * Each call runs a fresh task, and that task passes its whole result to
   * recyclerViewAdapter.addAll when it finishes.
   */
  private void loadVoiceNote() {

    VoiceNotesLoadFileTask voiceNotesLoadFileTask = new VoiceNotesLoadFileTask(voiceNotesDirPath, this);
    voiceNotesLoadFileTask.execute();
  }

  public void enableActionMode() {
    // Starting the mode calls actionModeCallback.onCreateActionMode, which inflates the menu and
    // sets actionModeVisible.
    actionMode = startSupportActionMode(actionModeCallback);
  }

  public void finishActionMode() {
    // Finishing leads to onDestroyActionMode, which resets the flag and the status bar colour and
    // clears the selection.
    if (actionMode != null) actionMode.finish();
  }

  public boolean isActionModeVisible() {
    return actionModeVisible;
  }

  /**
   * Opens the file at path with FileOpen; any exception is printed and swallowed, so a failed open
   * leaves the screen as it was.
   */
  protected void launchActivity(int fileType, String path) {
    File file = new File(path);
    try {
      FileOpen.openFile(this, file);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * With a non-empty selection a tap does nothing here. With no selection and no action mode, it
   * opens the row's file and logs view_item. With action mode up but nothing selected, it clears
   * the selection and closes the mode.
   */
  @Override public void onItemClicked(int position) {
    if (recyclerViewAdapter.getSelectedItemCount() > 0) {

    } else {
      if (!isActionModeVisible()) {
        CommonFile commonFile = (CommonFile) recyclerViewAdapter.getItem(position);
        launchActivity(commonFile.getFileInfo().getFileType(), commonFile.getPath());
        Bundle bundle = new Bundle();
        bundle.putString("content_type", FileType.string[commonFile.getFileInfo().getFileType()]);
        bundle.putString("item_name", "onItemClicked");
        bundle.putString("value", "AllFragment");
        mFirebaseAnalytics.logEvent("view_item", bundle);
      } else {
        recyclerViewAdapter.clearSelection();
        finishActionMode();
      }
    }
  }

  /**
   * With at least one selected item and no action mode, starts action mode and turns the adapter's
   * selection mode on. With nothing selected, clears and closes it. Returns true in every case.
   */
  @Override public boolean onItemLongClicked(int position) {
    if (recyclerViewAdapter.getSelectedItemCount() > 0) {
      if (!isActionModeVisible()) {
        enableActionMode();
        recyclerViewAdapter.setSelectionModeOn(true);
      }
    } else {
      recyclerViewAdapter.clearSelection();
      finishActionMode();
    }
    return true;
  }

  @Override public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      // The toolbar's up arrow closes the activity.
      case android.R.id.home:
        finish();
        return true;
    }
    return super.onOptionsItemSelected(item);
  }

  /**
   * Only the write-permission request code is handled. A grant at index 0 starts loading; a denial
   * or an empty result array goes to checkShowRequestPermissionRationale.
   */
  @Override public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    switch (requestCode) {
      case REQUEST_CODE_WRITE_PERMISSIONS: {
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
          loadVoiceNote();
        } else {
          checkShowRequestPermissionRationale();
        }
        break;
      }
    }
  }

  /**
   * Non-static inner task, so onPostExecute can reach the enclosing activity's
   * recyclerViewAdapter. Arguments to execute() are ignored; the folder comes from the
   * constructor.
   */
  public class VoiceNotesLoadFileTask extends AsyncTask<String, Void, ArrayList<CommonFile>> {

    private String path;
    private Context ctx;

    public VoiceNotesLoadFileTask(String path, Context ctx) {
      this.path = path;
      this.ctx = ctx;
    }

    @Override protected void onPreExecute() {
      super.onPreExecute();
    }

    @Override protected ArrayList<CommonFile> doInBackground(String... strings) {
      ArrayList<String> storageList = FileUtils.getInstance().getStorageDirectories(ctx);
      ArrayList<CommonFile> hiddenFilesList = new ArrayList<>();
      // Only the first entry of storageList is scanned.
      ArrayList<CommonFile> filesInPath = RootHelper.getVoiceFilesList(storageList.get(0) + path, hiddenFilesList);
      // Sorting runs on the background thread, so the adapter receives the list already in order.
      FileUtils.sortFile(filesInPath);
      return filesInPath;
    }

    @Override protected void onPostExecute(ArrayList<CommonFile> commonFiles) {
      super.onPostExecute(commonFiles);
      // onPostExecute runs on the main thread, where the adapter is updated.
      recyclerViewAdapter.addAll(commonFiles);
    }
  }

  ActionMode.Callback actionModeCallback = new ActionMode.Callback() {

    @Override public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
      switch (item.getItemId()) {
        // The delete item only opens the confirmation dialog; files are deleted after OK is
        // pressed there. Both items log select_content with the current file-type name.
        case R.id.menu_item_delete_crime:
          showDeleteDailog(FileType.string[getIntent().getIntExtra("key_intent_file_type", -1)]);
          Bundle bundle = new Bundle();
          bundle.putString("value", FileType.string[getIntent().getIntExtra("key_intent_file_type", -1)]);
          bundle.putString("item_name", "DeleteIconClick");
          mFirebaseAnalytics.logEvent("select_content", bundle);
          break;
        case R.id.menu_item_multiple:
          // Marks every row as selected; deletion still needs the delete item and OK.
          recyclerViewAdapter.selectAll();
          Bundle bundle1 = new Bundle();
          bundle1.putString("value",
              FileType.string[getIntent().getIntExtra("key_intent_file_type", -1)]);
          bundle1.putString("item_name", "SelectMultiple");
          mFirebaseAnalytics.logEvent("select_content", bundle1);
          break;
      }
      // Returns false for both items; action mode is closed by the finishActionMode calls in the
      // dialog's Cancel handler and in DeleteFileTask.
      return false;
    }

    @Override public boolean onCreateActionMode(ActionMode mode, Menu menu) {
      MenuInflater menuInflater = getMenuInflater();
      menuInflater.inflate(R.menu.crime_list_item_context, menu);
      actionModeVisible = true;
      return true;
    }

    @Override public void onDestroyActionMode(ActionMode mode) {
      actionModeVisible = false;
      // Restores the normal status bar colour that onPrepareActionMode replaced.
      LollipopStyler.setStatusBarColor(VoiceDeleteActivity.this, getResources().getColor(R.color.colorPrimaryDark));
      recyclerViewAdapter.clearSelection();
    }

    @Override public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
      LollipopStyler.setStatusBarColor(VoiceDeleteActivity.this, getResources().getColor(R.color.colorPrimaryDarkActionMode));
      // Returns false because the menu itself is not changed; only the status bar colour is set.
      return false;
    }
  };

  /**
   * The dialog cannot be cancelled by back or by an outside touch, so it closes only through OK,
   * which starts DeleteFileTask, or Cancel, which ends action mode and clears the selection.
   */
  public void showDeleteDailog(final String fileType) {
    AlertDialog.Builder builder = new AlertDialog.Builder(VoiceDeleteActivity.this, R.style.AppCompatAlertDialogStyle);
    builder.setTitle(getString(R.string.dialog_title));
    builder.setMessage(getString(R.string.dialog_message));
    builder.setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
      @Override public void onClick(DialogInterface dialog, int which) {

        // Both lists are taken when OK is pressed and passed to DeleteFileTask, which iterates
        // over copies of them.
        ArrayList<CommonFile> fileListToDelete = recyclerViewAdapter.getSelectedItems();
        ArrayList<CommonFile> fileList = recyclerViewAdapter.getItems();
        DeleteFileTask deleteFileTask = new DeleteFileTask(fileList, fileListToDelete);
        deleteFileTask.execute();

        Bundle bundle = new Bundle();
        bundle.putString("value", fileType);
        bundle.putString("item_name", "showDeleteDailogOkClick");
        mFirebaseAnalytics.logEvent("select_content", bundle);
      }
    });
    builder.setNegativeButton(getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
      @Override public void onClick(DialogInterface dialog, int which) {
        VoiceDeleteActivity.this.finishActionMode();
        recyclerViewAdapter.clearSelection();
        Bundle bundle = new Bundle();
        bundle.putString("value", fileType);
        bundle.putString("item_name", "showDeleteDailogCancelClick");
        mFirebaseAnalytics.logEvent("select_content", bundle);
      }
    });
    AlertDialog alertDialog = builder.create();
    alertDialog.setCancelable(false);
    alertDialog.setCanceledOnTouchOutside(false);
    alertDialog.show();
  }

  /**
   * Deletes the chosen files off the main thread and reports each removed row's index through
   * publishProgress. doInBackground returns null, so onPostExecute receives null.
   */
  public class DeleteFileTask extends AsyncTask<String, Integer, ArrayList<CommonFile>> {

    ArrayList<CommonFile> rowListItem;
    ArrayList<CommonFile> fileDeleteList;

    ProgressDialog progressDialog;

    public DeleteFileTask(ArrayList<CommonFile> rowListItem, ArrayList<CommonFile> fileDeleteList) {
      this.rowListItem = rowListItem;
      this.fileDeleteList = fileDeleteList;
    }

    @Override protected void onPreExecute() {
      super.onPreExecute();
      // ProgressDialog.show builds and shows the modal dialog; it is hidden in onPostExecute.
      progressDialog = ProgressDialog.show(VoiceDeleteActivity.this, "Deleting", "Please wait...");
      progressDialog.show();
    }

    @Override protected ArrayList<CommonFile> doInBackground(String... strings) {

      ArrayList<CommonFile> listToDeleteIteration = new ArrayList<>(fileDeleteList);
      ArrayList<CommonFile> completeListIteration = new ArrayList<>(rowListItem);

      // The loop runs over private copies of the passed lists. Rows are taken out of the copy of
      // the full list here, and out of the adapter on the UI thread in the same order.
      synchronized (completeListIteration) {
        for (CommonFile commonFile : listToDeleteIteration) {
          try {
            File file = new File(commonFile.getPath());
            // The row is removed when the file was already gone or is deleted now; a file that
            // could not be deleted keeps its row.
            if (file.exists()) {
              boolean isDeleted = file.delete();
              // A failed delete skips to the next file without publishing anything.
              if (!isDeleted) continue;
            }

            // Indices reflect earlier removals: deleting rows 2 and 5 of a seven-row list
            // publishes 2, then 4, which matches the adapter after it has removed row 2.
            int myPosition = completeListIteration.indexOf(commonFile);
            completeListIteration.remove(myPosition);
            // The position sent here is the one just removed, so onProgressUpdate removes and
            // notifies the matching index on the UI thread.
            publishProgress(myPosition);
          } catch (Exception e) {
            // An exception for one file is printed and the loop goes on with the next file.
            e.printStackTrace();
          }
        }
      }
      return null;
    }

    @Override protected void onProgressUpdate(Integer... values) {
      super.onProgressUpdate(values);
      // The row goes out of the adapter's data first, then its selection flag is switched off at
      // that index, then the RecyclerView is told the row was removed.
      recyclerViewAdapter.remove(values[0].intValue());
      recyclerViewAdapter.toggleSelection(values[0], false);
      recyclerViewAdapter.notifyItemRemoved(values[0]);
    }

    @Override protected void onPostExecute(ArrayList<CommonFile> commonFiles) {
      super.onPostExecute(commonFiles);
      // After the last row update the selection is cleared, action mode is ended and the progress
      // dialog is hidden.
      recyclerViewAdapter.clearSelectionWithOutChange();
      VoiceDeleteActivity.this.finishActionMode();
      if (progressDialog != null) {
        progressDialog.hide();
      }

      // An interstitial ad is shown once the delete run is over.
      MobileAppAds.getINSTANCE().showInterstitial(VoiceDeleteActivity.this);

      // Stores the intent's file-type index, widened to long, under "key_deleted_file".
      PreferencesManager.getInstance(VoiceDeleteActivity.this).putLongValue("key_deleted_file",
          getIntent().getIntExtra("key_intent_file_type", -1));
    }
  }

  @Override protected void onPause() {
    super.onPause();
    // The banner ad is paused and resumed with the activity.
    mAdView.pause();
  }

  @Override protected void onResume() {
    super.onResume();
    mAdView.resume();
    // Back from the settings page that BaseActivity opened: check the permission once more.
    if (PreferencesManager.getInstance(getApplicationContext()).getBooleanValue("check_permision_again")) {
      if (initPermissionCheck(REQUEST_CODE_WRITE_PERMISSIONS)) {
        loadVoiceNote();
      }
      // The flag is reset after one check, so later resumes skip the permission check until it is
      // set again.
      PreferencesManager.getInstance(getApplicationContext()).putBooleanValue("check_permision_again", false);
    }
  }
}
