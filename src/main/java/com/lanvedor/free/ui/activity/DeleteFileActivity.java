/*
 * Shows the files of one type in two tabs, an all-files fragment and a duplicates fragment, inside
 * a ViewPager with a sliding tab strip and a banner ad. The file-type extra of the launching
 * intent indexes FileType.string for the title, the analytics screen name and event values. It
 * goes, with the ket_intent_path extra, to the pager adapter. The adapter is attached only once
 * storage permission is granted: at create, in onRequestPermissionsResult, or in onResume after a
 * trip to settings. A contextual action mode lets the user select all, share or delete items of
 * the visible tab, and closing it or changing tabs clears the last tab's selection.
 */
package com.lanvedor.free.ui.activity;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.view.ActionMode;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.lanvedor.free.R;
import com.lanvedor.free.model.FileType;
import com.lanvedor.free.ui.adapter.DeleteTabPagerAdapter;
import com.lanvedor.free.ui.fragment.AllFragment;
import com.lanvedor.free.ui.fragment.BaseFragment;
import com.lanvedor.free.ui.fragment.DuplicationFragment;
import com.lanvedor.free.ui.widget.SlidingTabLayout;
import com.lanvedor.free.utils.LollipopStyler;
import com.lanvedor.free.utils.PreferencesManager;

import java.util.Arrays;

public class DeleteFileActivity extends BaseActivity {

    AdView mAdView;
    /**
     * True between onCreateActionMode and onDestroyActionMode; page changes read it to decide
     * whether to close the mode.
     */
    boolean actionModeVisible;
    SlidingTabLayout mSlidingTabLayout;
    ViewPager mViewPager;
    /**
     * Page last reported by onPageSelected; it stays 0 until a change is seen, matching the
     * pager's first page.
     */
    private int mPosition;
    private FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Array order fixes tab positions: 0 is the all-files tab and 1 the duplicates tab, which
     * getShowDeleteAll and the analytics switch rely on.
     */
    private BaseFragment[] mFragments = new BaseFragment[]{AllFragment.newInstance(), DuplicationFragment.newInstance
            ()};
    private ActionMode actionMode;
    /**
     * Reads the pager's current item, so it needs mViewPager, which is found in onCreate.
     */
    private BaseFragment getCurrentVisibleFragment() {
        return mFragments[mViewPager.getCurrentItem()];
    }

    private BaseFragment getLastSelectedFragment() {
        return mFragments[mPosition];
    }

    /**
     * Extras are read on each call, and a missing file type arrives as -1. It can run at create,
     * on a permission result or on resume, each time giving the pager a new adapter.
     */
    private void setAdapterView() {
        mViewPager.setAdapter(new DeleteTabPagerAdapter(getSupportFragmentManager(), Arrays.asList(mFragments),
                getIntent().getStringExtra("ket_intent_path"), getIntent().getIntExtra("key_intent_file_type", -1)));
        mSlidingTabLayout.setViewPager(mViewPager);
    }

    ActionMode.Callback actionModeCallback = new ActionMode.Callback() {

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            // Inflate the context menu
            getMenuInflater().inflate(R.menu.crime_list_item_context, menu);
            actionModeVisible = true;
            // Returning true lets the mode start.
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            LollipopStyler.setStatusBarColor(DeleteFileActivity.this, getResources().getColor(R.color
                    .colorPrimaryDarkActionMode));
            // Returns false because the menu is left unchanged; this only recolors the status bar
            // while the mode is shown.
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            Bundle bundle = new Bundle();
            switch (item.getItemId()) {
                case R.id.menu_item_multiple:
                    // Selects every row in the visible tab's adapter, then logs the action with
                    // the file type label.
                    getCurrentVisibleFragment().getRecyclerViewAdapter().selectAll();
                    bundle.putString("value", FileType.string[getIntent().getIntExtra
                            ("key_intent_file_type", -1)]);
                    bundle.putString("item_name", "SelectMultiple");
                    mFirebaseAnalytics.logEvent("select_content", bundle);
                    break;
                case R.id.menu_item_share:
                    bundle.putString("value", FileType.string[getIntent().getIntExtra
                            ("key_intent_file_type", -1)]);
                    bundle.putString("item_name", "ShareIconClick");
                    mFirebaseAnalytics.logEvent("select_content", bundle);
                    getCurrentVisibleFragment().showShareDailog(getCurrentVisibleFragment().getRecyclerViewAdapter()
                            .getSelectedItems());
                    break;
                case R.id.menu_item_delete_crime:
                    // The delete dialog receives the type label, the visible tab's row list, and
                    // whether this is the duplicates tab.
                    getCurrentVisibleFragment().showDeleteDailog(FileType.string[getIntent().getIntExtra
                            ("key_intent_file_type", -1)], getCurrentVisibleFragment().getRowListItem(),
                            getShowDeleteAll());
                    bundle.putString("value", FileType.string[getIntent().getIntExtra
                            ("key_intent_file_type", -1)]);
                    bundle.putString("item_name", "DeleteIconClick");
                    mFirebaseAnalytics.logEvent("select_content", bundle);
                    break;
                default:
                    break;
            }
            // Returns false for every item, handled or not; no action here finishes the mode.
            return false;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            actionModeVisible = false;
            LollipopStyler.setStatusBarColor(DeleteFileActivity.this, getResources().getColor(R.color.colorPrimaryDark));
            // Uses mPosition rather than the pager's current item, because after a swipe the pager
            // has already moved. onPageSelected finishes the mode before it updates mPosition, so
            // this still clears the tab that was left.
            getLastSelectedFragment().clearSelection();
        }
    };

    public void enableActionMode() {
        // Keeps the mode so finishActionMode can close it; starting it calls onCreateActionMode
        // above.
        actionMode = startSupportActionMode(actionModeCallback);
    }

    public void finishActionMode() {
        if (actionMode != null) {
            actionMode.finish();
        }
    }

    public boolean getShowDeleteAll() {
        // True on the duplicates tab (index 1), false on the all-files tab (index 0).
        return mViewPager.getCurrentItem() > 0;
    }

    public boolean isActionModeVisible() {
        return actionModeVisible;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_delete_file);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        //Display Back button
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        //On starting activity, show title on toolbar
        getSupportActionBar().setTitle(FileType.string[getIntent().getIntExtra("key_intent_file_type", -1)]);
        mViewPager = (ViewPager) findViewById(R.id.viewPager);
        mSlidingTabLayout = (SlidingTabLayout) findViewById(R.id.sliding_tabs);
        mSlidingTabLayout.setCustomTabView(R.layout.item_tab_chat, R.id.tvTabChat);
        // Initialized with the banner id string before the AdView below loads its request.
        MobileAds.initialize(getApplicationContext(), getString(R.string.banner_ads_id));

        AdRequest.Builder builder = new AdRequest.Builder();

        mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = builder.build();
        mAdView.loadAd(adRequest);
        // The listener is attached after loadAd; each override only defers to the default
        // behavior.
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

        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // A selection belongs to the tab being left, so it is cleared and the mode closed
                // before mPosition moves to the new page.
                if(isActionModeVisible()) {
                    getLastSelectedFragment().clearSelection();
                    finishActionMode();
                }
                mPosition = position;
                Bundle bundle = new Bundle();
                // Pages other than 0 and 1 log no content_type.
                switch (position) {
                    case 0:
                        bundle.putString("content_type", "AllFragment");
                        break;
                    case 1:
                        bundle.putString("content_type", "Duplicate");
                        break;
                }
                bundle.putString("value", FileType.string[getIntent().getIntExtra
                        ("key_intent_file_type", -1)]);
                bundle.putString("item_name", "onPageChanged");
                mFirebaseAnalytics.logEvent("select_content", bundle);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Obtain the FirebaseAnalytics instance.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        // Report the current screen
        mFirebaseAnalytics.setCurrentScreen(this, FileType.string[getIntent().getIntExtra
                ("key_intent_file_type", -1)], null);
        // Without the permission the pager keeps no adapter until a grant arrives through
        // onRequestPermissionsResult or onResume.
        if (initPermissionCheck(REQUEST_CODE_WRITE_PERMISSIONS)) {
            setAdapterView();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pauses the banner while the screen is hidden; onResume resumes it.
        mAdView.pause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // Only this code is handled; both initPermissionCheck here and the rationale dialog
            // use it.
            case REQUEST_CODE_WRITE_PERMISSIONS:
                // Received permission result for storage permission.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAdapterView();
                } else {
                    checkShowRequestPermissionRationale();
                }
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mAdView.resume();
        // BaseActivity sets this flag when it sends the user to app settings. It is cleared after
        // one re-check, so later resumes skip this, although a still-missing permission triggers a
        // new request or rationale first.
        if (PreferencesManager.getInstance(getApplicationContext()).getBooleanValue("check_permision_again")) {
            if (initPermissionCheck(REQUEST_CODE_WRITE_PERMISSIONS)) {
                setAdapterView();
            }
            PreferencesManager.getInstance(getApplicationContext()).putBooleanValue("check_permision_again", false);
        }
    }
}
