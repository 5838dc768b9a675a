/*
 * Shows, in a RecyclerView, the list that RootHelper.getDuplicate returns for a background scan of
 * one folder and file type, while keeping the whole sorted scan in rowListItem for getRowListItem.
 * The folder and type come from the "ket_intent_path" and "key_intent_file_type" arguments, which
 * must be set before onCreate because onCreate and every reload read them. onCreateView starts the
 * first LoadFileTask. A swipe refresh, or a RefreshDuplicate event received between onStart and
 * onStop, starts a fresh one. Each task disables the list and shows the spinner in onPreExecute,
 * then swaps the adapter items and restores the views in onPostExecute.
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
import com.lanvedor.free.events.RefreshDuplicate;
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

public class DuplicationFragment extends BaseFragment implements OnClickListener {
    Activity activity;
    RecyclerViewAdapter rcAdapter;
    ArrayList<CommonFile> rowListItem;

    private RecyclerView mRecyclerView;
    /**
     * Carries both lists of one scan from doInBackground to onPostExecute: rowListItem holds every
     * sorted file found, and rowListItemDuplicate holds the list the adapter shows.
     */
    class Data {
        ArrayList<CommonFile> rowListItem;
        ArrayList<CommonFile> rowListItemDuplicate;
    }
    private LoadFileTask loadFileTask;

    private SwipeRefreshLayout swipeRefreshLayout;

    public static DuplicationFragment newInstance() {
        return new DuplicationFragment();
    }

    @Override
    public void setArguments(Bundle args) {
        super.setArguments(args);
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
        return rowListItem;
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

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built here so onCreateView can check its status; getArguments() must be non-null or this
        // line throws.
        loadFileTask = new LoadFileTask(getArguments().getString("ket_intent_path"),
                getArguments().getInt("key_intent_file_type"));
    }

    View viewRelative;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_grid, container, false);
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        viewRelative = view.findViewById(R.id.rlParent);
        HPLinearLayoutManager layoutManager = new HPLinearLayoutManager(getActivity(), 4);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(layoutManager);
        ItemOffsetDecoration itemDecoration = new ItemOffsetDecoration(getActivity(), R.dimen.spacing);
        mRecyclerView.addItemDecoration(itemDecoration);
        rcAdapter = new RecyclerViewAdapter(Glide.with(this));
        rcAdapter.setonClickListener(this);
        mRecyclerView.setAdapter(rcAdapter);
        // An AsyncTask can run only once, so every later refresh, and a view built again without
        // onCreate, builds a new LoadFileTask instead of re-running this one.
        if (loadFileTask.getStatus() != AsyncTask.Status.PENDING)
            loadFileTask = new LoadFileTask(getArguments().getString("ket_intent_path"), getArguments().getInt("key_intent_file_type"));
        loadFileTask.execute();
        // The spinner is switched on 10 ms later rather than at once, and it stays on until the
        // runnable posted by onPostExecute clears it.
        swipeRefreshLayout.postDelayed(new Runnable() {
            public void run() {
                swipeRefreshLayout.setRefreshing(true);
                swipeRefreshLayout.setEnabled(true);
            }
        }, 10);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            public void onRefresh() {
                // Flags the adapter as loading; the runnable that onPostExecute posts clears the
                // flag.
                rcAdapter.setRefreshing(true);
                loadFileTask = new LoadFileTask(getArguments().getString("ket_intent_path"), getArguments().getInt("key_intent_file_type"));
                loadFileTask.execute();
            }
        });
        return view;
    }

    public void onDestroy() {
        super.onDestroy();
        // cancel(true) may interrupt the scan thread, and a cancelled AsyncTask skips
        // onPostExecute, so no adapter or view is touched after the fragment is destroyed.
        if (loadFileTask != null) {
            loadFileTask.cancel(true);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RefreshDuplicate event) {
        // Runs the same reload as a swipe refresh, triggered by a RefreshDuplicate posted on the
        // EventBus and delivered on the main thread.
        rcAdapter.setRefreshing(true);
        loadFileTask = new LoadFileTask(getArguments().getString("ket_intent_path"), getArguments().getInt("key_intent_file_type"));
        loadFileTask.execute();
    }

    public void onItemClicked(int position) {
        // Acts only when nothing is selected; with a selection this method does nothing. If the
        // action mode is still open with an empty selection, the tap just closes it and re-enables
        // pull-to-refresh. Otherwise the file opens by its type and a "view_item" analytics event
        // is logged.
        if (rcAdapter.getSelectedItemCount() <= 0) {
            if (isActionModeVisible()) {
                rcAdapter.clearSelection();
                finishActionMode();
                swipeRefreshLayout.setEnabled(true);
            } else {
                CommonFile commonFile = (CommonFile) rcAdapter.getItem(position);
                launchActivity(commonFile.getFileInfo().getFileType(), commonFile.getPath());
                Bundle params = new Bundle();
                // FileType.string is indexed by the file's type code, so that code must lie within
                // the array's bounds.
                params.putString("content_type", FileType.string[commonFile.getFileInfo().getFileType()]);
                params.putString("item_name", "onItemClicked");
                params.putString("value", "DuplicateFragment");
                getFirebaseAnalytics().logEvent("view_item", params);
            }
        }
    }

    public boolean onItemLongClicked(int position) {
        // Pull-to-refresh is disabled while the action mode is open, because a reload's
        // onPostExecute clears the selection. An empty selection instead closes the mode and
        // enables refresh again. Always returns true.
        if (rcAdapter.getSelectedItemCount() > 0) {
            if (!isActionModeVisible()) {
                enableActionMode();
                swipeRefreshLayout.setEnabled(false);
                rcAdapter.setSelectionModeOn(true);
            }
        } else {
            rcAdapter.clearSelection();
            finishActionMode();
            swipeRefreshLayout.setEnabled(true);
        }
        return true;
    }

    public void onStart() {
        super.onStart();
        // Paired with the unregister in onStop, so RefreshDuplicate events reach this fragment
        // only while it is started.
        EventBus.getDefault().register(this);
    }
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Each instance runs once. Its path and fileType are fixed when it is built, and the params
     * passed to execute are ignored.
     */
    public class LoadFileTask extends AsyncTask<String, Void, Data> {
        String path;
        int fileType;

        public LoadFileTask(String path, int fileType) {
            this.path = path;
            this.fileType = fileType;
        }

        protected Data doInBackground(String... params) {
            // The folder is the first storage directory followed by path, e.g.
            // "/storage/emulated/0" plus "/Download" gives "/storage/emulated/0/Download". The
            // list is sorted before getDuplicate receives it.
            ArrayList<CommonFile> rowListItem = RootHelper.getFilesList(FileUtils.getInstance().getStorageDirectories(getActivity()).get(0) + path, fileType, true, true, true);
            FileUtils.sortFile(rowListItem);

            ArrayList<CommonFile> rowListItemDuplicate = RootHelper.getDuplicate(rowListItem);
            Data data = new Data();
            data.rowListItem = rowListItem;
            data.rowListItemDuplicate = rowListItemDuplicate;
            return data;
        }

        protected void onPostExecute(Data data) {
            super.onPostExecute(data);
            // Runs on the main thread. It clears the selection and old items first so the adapter
            // holds only this scan's result, then stores the full list in the fragment's field
            // rather than the task's.
            rcAdapter.clearSelection();
            rcAdapter.clearItems();
            rcAdapter.addAll(data.rowListItemDuplicate);
            rowListItem = data.rowListItem;
            // Posted with onPreExecute's 10 ms delay, so it runs after the "loading" runnable even
            // when the scan finishes at once.
            swipeRefreshLayout.postDelayed(new Runnable() {
                public void run() {
                    swipeRefreshLayout.setRefreshing(false);
                    swipeRefreshLayout.setEnabled(true);
                    swipeRefreshLayout.setClickable(true);
                    viewRelative.setClickable(false);
                    viewRelative.setEnabled(false);
                    rcAdapter.setRefreshing(false);
                    mRecyclerView.setEnabled(true);
                    mRecyclerView.setClickable(true);
                }
            }, 10);
        }

        /**
         * Blocks the list and enables the viewRelative overlay while loading; the runnable posted
         * by onPostExecute reverses each of these settings.
         */
        protected void onPreExecute() {
            super.onPreExecute();
            swipeRefreshLayout.postDelayed(new Runnable() {
                public void run() {
                    swipeRefreshLayout.setClickable(true);
                    swipeRefreshLayout.setRefreshing(true);
                    mRecyclerView.setEnabled(false);
                    mRecyclerView.setClickable(false);
                    viewRelative.setClickable(true);
                    viewRelative.setEnabled(true);
                }
            }, 10);
        }
    }
}
