/*
 * Shows media files as grid cells with a thumbnail and a count badge, loading images through the
 * Glide RequestManager passed to the constructor. Items and selection come from
 * RecyclerArrayAdapter; each holder reads them while binding and changes them on tap and long
 * press, then reports the position through the listener. While the flag set by setRefreshing is
 * on, taps and long presses change no selection and reach no listener.
 */
package com.lanvedor.free.ui.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.RequestManager;
import com.lanvedor.free.R;
import com.lanvedor.free.model.BaseFile;
import com.lanvedor.free.model.CommonFile;
import com.lanvedor.free.model.FileType;
import com.lanvedor.free.ui.widget.CheckableRelativeLayout;

import java.io.File;

public class RecyclerViewAdapter extends RecyclerArrayAdapter<BaseFile, RecyclerArrayAdapter.BaseViewHolder> {

    OnClickListener OnClickListener;
    /**
     * Read only by the click handlers below.
     */
    private boolean isRefreshing;
    /**
     * Image requests follow whichever Glide scope the caller built this RequestManager from.
     */
    private RequestManager glide;

    public RecyclerViewAdapter(RequestManager glide) {
        this.glide = glide;
    }

    public boolean isRefreshing() {
        return isRefreshing;
    }

    @Override
    public void onBindViewHolder(RecyclerArrayAdapter.BaseViewHolder holder, int position) {
        // Items must be CommonFile, since ViewHolder.setData casts to it through the raw holder
        // call.
        holder.setData(position, getItem(position));
    }

    @Override
    public RecyclerArrayAdapter.BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(parent);
    }

    public void setRefreshing(boolean refreshing) {
        isRefreshing = refreshing;
    }

    public void setonClickListener(OnClickListener OnClickListener) {
        this.OnClickListener = OnClickListener;
    }

    class ViewHolder extends BaseViewHolder<CommonFile> implements View.OnClickListener, View.OnLongClickListener {

        ImageView imageView;
        CheckBox checkbox;
        TextView countTextView;
        CheckableRelativeLayout checkableRelativeLayout;

        public ViewHolder(ViewGroup parent) {
            super(parent, R.layout.item_grid_layout);
            this.imageView = findView(R.id.iv_photo);
            this.checkbox = findView(R.id.checkbox);
            this.checkableRelativeLayout = findView(R.id.rlParent);
            this.countTextView = findView(R.id.tv_count);

            checkableRelativeLayout.setOnClickListener(this);
            checkableRelativeLayout.setOnLongClickListener(this);
        }

        /**
         * Scales only the thumbnail, to 80%, while the row around it keeps its size.
         */
        private void animateImageView(ImageView currentSelectionView, boolean select, long duration) {
            if (select) {
                currentSelectionView.animate().scaleX(0.8f).scaleY(0.8f).setDuration(duration).start();
            } else {
                currentSelectionView.animate().scaleX(1.0f).scaleY(1.0f).setDuration(duration).start();
            }
        }

        @Override
        public void onClick(View view) {
            // The whole handler is skipped while refreshing, including the listener call.
            if (!isRefreshing()) {
                if (getSelectedItemCount() > 0) {
                    animateImageView(imageView, !checkbox.isChecked(), 300);
                    // For a checked cell, isChecked is true, so the image grows back,
                    // toggleSelection deletes the stored entry, and the box unchecks.
                    toggleSelection(getAdapterPosition(), !checkbox.isChecked());
                    checkbox.setChecked(!checkbox.isChecked());
                }
                if (OnClickListener != null) {
                    OnClickListener.onItemClicked(getAdapterPosition());
                }
            }
        }

        @Override
        public boolean onLongClick(View view) {
            if (!isRefreshing()) {
                animateImageView(imageView, !checkbox.isChecked(), 300);
                toggleSelection(getAdapterPosition(), !checkbox.isChecked());
                checkbox.setChecked(!checkbox.isChecked());

                if (OnClickListener != null) {
                    return OnClickListener.onItemLongClicked(getAdapterPosition());
                }
            }
            // Reached while refreshing or with no listener; false leaves the long press
            // unconsumed.
            return false;
        }

        @Override
        public void setData(int position, CommonFile item) {
            // Resets a recycled holder: outside selection mode the box hides, unchecks and the
            // image returns to full size.
            if (isSelectionModeOn()) {
                checkbox.setVisibility(View.VISIBLE);
                checkbox.setChecked(isSelected(position));
                animateImageView(imageView, checkbox.isChecked(), 80);
            } else {
                checkbox.setVisibility(View.GONE);
                checkbox.setChecked(false);
                animateImageView(imageView, checkbox.isChecked(), 40);
            }

            // Only counts above one show: a count of 3 displays "3", while 1 or 0 hides the badge.
            if (item.getCount() > 1) {
                countTextView.setVisibility(View.VISIBLE);
                countTextView.setText(item.getCount() + "");
            } else {
                countTextView.setVisibility(View.GONE);
            }

            // Images, videos and GIFs load from the file path at 300×300, with Glide taking a
            // frame for videos. Audio and voice notes get fixed placeholders, center-cropped. Any
            // other type loads nothing, leaving the ImageView's current content.
            switch (item.getFileInfo().getFileType()) {
                case FileType.IMAGE:
                    glide.load(new File(item.getPath())).override(300, 300).into(imageView);
                    break;
                case FileType.VIDEO:
                    glide.load(new File(item.getPath())).override(300, 300).into(imageView);
                    break;
                case FileType.GIF:
                    glide.load(new File(item.getPath())).override(300, 300).into(imageView);
                    break;
                case FileType.AUDIO:
                    glide.load(R.drawable.sound_place_holder).centerCrop().override(300, 300).into(imageView);
                    break;
                case FileType.VOICE_NOTE:
                    glide.load(R.drawable.mic_place_holder).centerCrop().override(300, 300).into(imageView);
                    break;
            }

        }
    }
}
