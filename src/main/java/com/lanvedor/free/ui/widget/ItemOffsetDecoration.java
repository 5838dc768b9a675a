/*
 * Gives every RecyclerView item the full offset on the left and right and half of it on the top
 * and bottom. With 8 px, two stacked items end up 8 px apart and two items side by side 16 px
 * apart.
 */
package com.lanvedor.free.ui.widget;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class ItemOffsetDecoration extends RecyclerView.ItemDecoration {
    private int mItemOffset;

    public ItemOffsetDecoration(int itemOffset) {
        mItemOffset = itemOffset;
    }

    public ItemOffsetDecoration(Context context, int itemOffsetId) {
        // The dimension resource is converted to whole pixels.
        this(context.getResources().getDimensionPixelSize(itemOffsetId));
    }

    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        outRect.set(mItemOffset, mItemOffset/2, mItemOffset, mItemOffset/2);
    }
}
