/*
 * A RelativeLayout that keeps a checked flag and adds android.R.attr.state_checked to its drawable
 * state while the flag is set, so state-list drawables on it can show the checked look. setChecked
 * and toggle change the flag, refresh the drawable state and notify the listener.
 */
package com.lanvedor.free.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;
import android.widget.RelativeLayout;

public class CheckableRelativeLayout extends RelativeLayout implements Checkable {
    private static final int[] CHECKED_STATE_SET = new int[]{android.R.attr.state_checked};
    private boolean mChecked = false;
    private OnCheckedChangeListener mOnCheckedChangeListener;

    public CheckableRelativeLayout(Context context, AttributeSet attr) {
        super(context, attr);
    }

    public boolean isChecked() {
        return this.mChecked;
    }

    public int[] onCreateDrawableState(int extraSpace) {
        // One extra slot is requested so mergeDrawableStates has room for state_checked.
        int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
        if (isChecked()) {
            mergeDrawableStates(drawableState, CHECKED_STATE_SET);
        }
        return drawableState;
    }

    public void setChecked(boolean checked) {
        // Setting the current value again does nothing, so the listener hears only real changes.
        if (checked != this.mChecked) {
            this.mChecked = checked;
            refreshDrawableState();
            if (this.mOnCheckedChangeListener != null) {
                this.mOnCheckedChangeListener.onCheckedChanged(this, this.mChecked);
            }
        }
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener onCheckedChangeListener) {
        this.mOnCheckedChangeListener = onCheckedChangeListener;
    }

    public void toggle() {
        setChecked(!this.mChecked);
    }

    public interface OnCheckedChangeListener {
        void onCheckedChanged(View view, boolean isChecked);
    }
}
