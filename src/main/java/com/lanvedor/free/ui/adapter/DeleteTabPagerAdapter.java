/*
 * Supplies a ViewPager with fragments taken from a caller-supplied list, and gives each fragment a
 * Bundle carrying the same file path and file type. The page count follows the list size, and
 * titles come by position from a fixed two-entry array.
 */
package com.lanvedor.free.ui.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.lanvedor.free.ui.fragment.BaseFragment;

import java.util.List;

public class DeleteTabPagerAdapter extends FragmentPagerAdapter {

    private static int NUM_ITEMS = 1;
    int fileType;
    String filePath;
    String[] pageTitles = {"All", "Duplicate"};
    private List<BaseFragment> listFragments;

    public DeleteTabPagerAdapter(FragmentManager fm, List<BaseFragment> listFragments, String filePath,int fileType) {
        super(fm);
        this.fileType = fileType;
        this.filePath = filePath;
        this.listFragments = listFragments;
    }

    @Override
    public int getCount() {
        return listFragments.size();
    }

    @Override
    public Fragment getItem(int position) {
        // The list's own fragment instance is returned rather than a new one. It receives a fresh
        // Bundle on each call, so every page reads identical values under these two keys.
        BaseFragment fragment = listFragments.get(position);
        Bundle args = new Bundle();

        args.putString("ket_intent_path", filePath);
        args.putInt("key_intent_file_type", fileType);

        fragment.setArguments(args);
        return fragment;
    }

    // Returns the page title
    @Override
    public CharSequence getPageTitle(int position) {
        return pageTitles[position];
    }

}
