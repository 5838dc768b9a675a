/*
 * Builds one equal-width tab for each adapter page when setViewPager is called, and keeps the
 * selected mark in step with the pager through a shared page listener. setCustomTabView must come
 * first, since the layout and text ids it stores are used while inflating the tabs.
 */
package com.lanvedor.free.ui.widget;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A strip of tabs over a ViewPager, one for each page, titled with the adapter's page titles. A
 * tap on a tab selects its page, and the tab of the selected page is marked as selected.
 */
public class SlidingTabLayout extends LinearLayout {
    private int tabViewLayoutId;
    private int tabViewTextViewId;
    private ViewPager viewPager;

    /**
     * Kept as one instance so it can be removed from a previous pager before it is added to a new
     * one.
     */
    private final ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            markSelected(position);
        }
    };

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setCustomTabView(int layoutResId, int textViewId) {
        tabViewLayoutId = layoutResId;
        tabViewTextViewId = textViewId;
    }

    public void setViewPager(ViewPager viewPager) {
        if (this.viewPager != null) {
            this.viewPager.removeOnPageChangeListener(pageChangeListener);
        }
        this.viewPager = viewPager;
        viewPager.addOnPageChangeListener(pageChangeListener);
        // Old tabs are dropped so that a second call doesn't append a second set.
        removeAllViews();
        PagerAdapter adapter = viewPager.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            View tabView = LayoutInflater.from(getContext()).inflate(tabViewLayoutId, this, false);
            ((TextView) tabView.findViewById(tabViewTextViewId)).setText(adapter.getPageTitle(i));
            final int position = i;
            tabView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    SlidingTabLayout.this.viewPager.setCurrentItem(position);
                }
            });
            // Width 0 with weight 1 splits the strip's width evenly between the tabs.
            addView(tabView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        // No page-selected call comes for the page already showing, so it is marked here once.
        markSelected(viewPager.getCurrentItem());
    }

    private void markSelected(int position) {
        for (int i = 0; i < getChildCount(); i++) {
            // A position outside the tabs leaves none of them selected.
            getChildAt(i).setSelected(i == position);
        }
    }
}
