/*
 * Passes spanCount straight to GridLayoutManager, so its list lays out as a grid of that many
 * columns.
 */
package com.lanvedor.free.utils;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;

/**
 * The grids' layout manager: spanCount columns.
 */
public class HPLinearLayoutManager extends GridLayoutManager {

    public HPLinearLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }
}
