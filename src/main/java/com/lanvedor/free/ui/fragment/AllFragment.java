/*
 * Shows the files of one type under a folder of the first storage directory in a RecyclerView.
 * LoadFileTask loads them off the UI thread at first display, on a swipe and on a RefreshAllEvent.
 * The path and file type are read from the fragment arguments in onCreate and again before each
 * reload, so the arguments must be set before the fragment is created. A click opens the file
 * through BaseFragment.launchActivity and logs an analytics event. A long click with a selection
 * enters the host's action mode, in which BaseFragment deletes or shares the selected files.
 */
package com.lanvedor.free.ui.fragment;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.lanvedor.free.R;
import com.lanvedor.free.events.RefreshAllEvent;
import com.lanvedor.free.model.CommonFile;
import com.lanvedor.free.model.FileType;
import com.lanvedor.free.ui.adapter.OnClickListener;
import com.lanvedor.free.ui.adapter.RecyclerViewAdapter;
import com.lanvedor.free.ui.widget.ItemOffsetDecoration;
import com.lanvedor.free.utils.FileUtils;
import com.lanvedor.free.utils.HPLinearLayoutManager;
import com.lanvedor.free.utils.RootHelper;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Acts as its own adapter click listener; rcAdapter and the views are rebuilt in each
 * onCreateView, while loadFileTask is replaced whenever a load starts.
 */
public class AllFragment extends BaseFragment implements OnClickListener {

    private SwipeRefreshLayout swipeRefreshLayout;
    Activity activity;
    private RecyclerView mRecyclerView;
    RecyclerViewAdapter rcAdapter;
    boolean actionModeVisible;
    View viewRelative;
    /**
     * The latest load only; an AsyncTask can be executed once, so every reload builds a new
     * instance, and onDestroy cancels just this one.
     */
    private LoadFileTask loadFileTask;

    public static AllFragment newInstance() {
        return new AllFragment();
    }


    @Override
    public void clearSelection() {
        rcAdapter.clearSelection();
    }

    @Override
    public RecyclerViewAdapter getRecyclerViewAdapter() {
        return rcAdapter;
    }

    @Override
    public ArrayList<CommonFile> getRowListItem() {
        return rcAdapter.getItems();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built here but started in onCreateView; getArguments() is null when no arguments were
        // set, so this line then throws NullPointerException.
        loadFileTask = new LoadFileTask(getArguments().getString("ket_intent_path"), getArguments().getInt("key_intent_file_type"));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_grid, container, false);
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        viewRelative = view.findViewById(R.id.rlParent);
        swipeRefreshLayout.setEnabled(true);
        HPLinearLayoutManager layoutManager = new HPLinearLayoutManager(getActivity(), 4);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(layoutManager);

        ItemOffsetDecoration itemDecoration = new
                ItemOffsetDecoration(getActivity(), R.dimen.spacing);


        mRecyclerView.addItemDecoration(itemDecoration);
        // Glide bound to the fragment ties the adapter's image loads to this fragment's lifecycle.
        rcAdapter = new RecyclerViewAdapter(Glide.with(AllFragment.this));
        rcAdapter.setonClickListener(this);
        mRecyclerView.setAdapter(rcAdapter);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {


            @Override
            public void onRefresh() {
                // The list is blocked while the new task loads; LoadFileTask.onPostExecute enables
                // it again once the items are swapped in.
                rcAdapter.setRefreshing(true);
                loadFileTask = new LoadFileTask(getArguments().getString("ket_intent_path"), getArguments().getInt("key_intent_file_type"));
                loadFileTask.execute();
                mRecyclerView.setEnabled(false);
                mRecyclerView.setClickable(false);
            }
        });
        // A view built again without onCreate, as when the pager gets a new adapter, needs a new task.
        if (loadFileTask.getStatus() != AsyncTask.Status.PENDING)
            loadFileTask = new LoadFileTask(getArguments().getString("ket_intent_path"), getArguments().getInt("key_intent_file_type"));
        loadFileTask.execute();
        // Posting with a 0 ms delay runs setRefreshing(true) after the current message, once the
        // returned view is attached.
        swipeRefreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(true);
            }
        }, 0);
        return view;
    }

    @Override
    public void setArguments(Bundle args) {
        super.setArguments(args);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // cancel(true) interrupts doInBackground if it is running, and a cancelled AsyncTask skips
        // onPostExecute, so no view is touched after destruction.
        if (loadFileTask != null) {
            loadFileTask.cancel(true);
        }
    }

    /**
     * Delivered on the main thread only while registered between onStart and onStop;
     * DeleteFileTask.onPostExecute posts it after a delete when isShowDeleteAll() is true.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RefreshAllEvent refreshAllEvent) {
        rcAdapter.setRefreshing(true);
        loadFileTask = new LoadFileTask(getArguments().getString("ket_intent_path"), getArguments().getInt("key_intent_file_type"));
        loadFileTask.execute();
    }

    @Override
    public void onItemClicked(int position) {
        // While any row is selected, a plain click does nothing in this fragment.
        if (rcAdapter.getSelectedItemCount() > 0) {
        } else {
            // Outside action mode the click opens the file and logs view_item, naming the type
            // with FileType.string indexed by the file's type number.
            if (!isActionModeVisible()) {
                CommonFile commonFile = ((CommonFile) rcAdapter
                        .getItem(position));
                int fileType = commonFile
                        .getFileInfo().getFileType();
                String path = commonFile.getPath();
                launchActivity(fileType, path);
                Bundle bundle = new Bundle();
                bundle.putString("content_type", FileType.string[commonFile
                        .getFileInfo().getFileType()]);
                bundle.putString("item_name", "onItemClicked");
                bundle.putString("value", "AllFragment");
                getFirebaseAnalytics().logEvent("view_item", bundle);

            } else {
                // Action mode showing with nothing selected: the click only leaves action mode and
                // turns swipe-to-refresh back on.
                rcAdapter.clearSelection();
                finishActionMode();
                swipeRefreshLayout.setEnabled(true);

            }
        }
    }

    @Override
    public boolean onItemLongClicked(int position) {
        // With a selection, the first long click enters action mode and disables swipe refresh,
        // because a reload runs clearSelection in onPostExecute and would drop the marked rows.
        // With nothing selected, action mode ends instead. Returning true consumes the long click.
        if (rcAdapter.getSelectedItemCount() > 0) {
            if (!isActionModeVisible()) {
                enableActionMode();
                rcAdapter.setSelectionModeOn(true);
                swipeRefreshLayout.setEnabled(false);
            }
        } else {
            rcAdapter.clearSelection();
            finishActionMode();
            swipeRefreshLayout.setEnabled(true);

        }
        return true;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration is paired with unregister in onStop, so onEvent is never called on a
        // stopped fragment.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }


    /**
     * Each run follows onPreExecute, which blocks input, then doInBackground, which lists and
     * sorts, then onPostExecute, which replaces the adapter items and unblocks input. Path and
     * type come from the constructor, not from execute's params.
     */
    public class LoadFileTask extends AsyncTask<String, Void, ArrayList<CommonFile>> {


        String path;
        int fileType;

        public LoadFileTask(String path, int fileType) {
            this.path = path;
            this.fileType = fileType;
        }

        @Override
        protected ArrayList<CommonFile> doInBackground(String... params) {
            // The path is appended to the first storage directory, so "/DCIM" under
            // "/storage/emulated/0" lists "/storage/emulated/0/DCIM"; the three flags go to
            // RootHelper as given.
            ArrayList<CommonFile> filesList = RootHelper.getFilesList(FileUtils.getInstance().getStorageDirectories(getActivity()).get(0) + path, fileType, true, true, false);
            // Sorting runs here, on the background thread, so the UI thread only copies the
            // finished list.
            FileUtils.sortFile(filesList);
            return filesList;
        }

        @Override
        protected void onPostExecute(ArrayList<CommonFile> files) {
            super.onPostExecute(files);
            // The selection is cleared before the items are replaced, so no selected position
            // carries over to the new rows.
            rcAdapter.clearSelection();
            rcAdapter.clearItems();
            rcAdapter.addAll(files);
            // The same 10 ms delay as in onPreExecute keeps this re-enable after that disable,
            // even when the load ends at once.
            swipeRefreshLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    swipeRefreshLayout.setRefreshing(false);
                    swipeRefreshLayout.setEnabled(true);
                    swipeRefreshLayout.setClickable(true);
                    // viewRelative takes touches only during a load and is released here.
                    viewRelative.setClickable(false);
                    viewRelative.setEnabled(false);
                    rcAdapter.setRefreshing(false);
                    mRecyclerView.setEnabled(true);
                    mRecyclerView.setClickable(true);
                }
            }, 10);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // viewRelative becomes clickable at once; the list and the refresh layout are disabled
            // 10 ms later in a posted Runnable.
            viewRelative.setClickable(true);
            viewRelative.setEnabled(true);
            swipeRefreshLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mRecyclerView.setEnabled(false);
                    mRecyclerView.setClickable(false);
                    swipeRefreshLayout.setClickable(false);
                    swipeRefreshLayout.setRefreshing(true);

                }
            }, 10);
        }
    }


}
