/*
 * Shows documents as rows holding a name, a size in megabytes and a type icon, and lets the user
 * select rows. Items and the selected-position map live in RecyclerArrayAdapter. Each ViewHolder
 * reads that state in setData while binding and changes it in its click handlers, then forwards
 * the position to the listener set through setonClickListener. A long press always toggles
 * selection, while a plain tap toggles only once some row is already selected.
 */
package com.lanvedor.free.ui.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lanvedor.free.R;
import com.lanvedor.free.model.BaseFile;
import com.lanvedor.free.model.CommonFile;
import com.lanvedor.free.ui.widget.CheckableRelativeLayout;

public class DocumentListRecyclerAdapter extends RecyclerArrayAdapter<BaseFile, RecyclerArrayAdapter.BaseViewHolder> {

    /**
     * Optional; while it is null, clicks still change selection but nobody is told.
     */
    OnClickListener OnClickListener;

    @Override
    public void onBindViewHolder(RecyclerArrayAdapter.BaseViewHolder holder, int position) {
        // getItem yields a BaseFile and the raw holder call passes it to ViewHolder.setData, which
        // takes CommonFile, so an item of any other BaseFile type fails with ClassCastException at
        // bind time.
        holder.setData(position, getItem(position));
    }

    @Override
    public RecyclerArrayAdapter.BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every row uses the same holder and layout; viewType is ignored.
        return new ViewHolder(parent);
    }

    public void setonClickListener(OnClickListener OnClickListener) {
        this.OnClickListener = OnClickListener;
    }

    class ViewHolder extends BaseViewHolder<CommonFile> implements View.OnClickListener, View.OnLongClickListener {

        ImageView imageView;
        CheckBox checkbox;
        TextView countTextView;
        TextView sizeTextView;
        CheckableRelativeLayout checkableRelativeLayout;

        public ViewHolder(ViewGroup parent) {
            super(parent, R.layout.row_document_list);
            this.imageView = findView(R.id.iv_photo);
            this.checkbox = findView(R.id.checkbox);
            this.checkableRelativeLayout = findView(R.id.rlParent);
            this.countTextView = findView(R.id.tv_count);
            this.sizeTextView = findView(R.id.tv_size);

            checkableRelativeLayout.setOnClickListener(this);
            checkableRelativeLayout.setOnLongClickListener(this);
        }

        /**
         * Shrinks the whole row to 95% to mark it selected and restores full size otherwise. Each
         * call starts from the current scale, so repeated calls settle on the target.
         */
        private void animateImageView(View currentSelectionView, boolean select, long duration) {
            if (select) {
                currentSelectionView.animate().scaleX(0.95f).scaleY(0.95f).setDuration(duration).start();
            } else {
                currentSelectionView.animate().scaleX(1.0f).scaleY(1.0f).setDuration(duration).start();
            }
        }

        @Override
        public void onClick(View view) {
            // getSelectedItemCount counts only positions flagged true, so plain taps change
            // nothing until a long press has started a selection.
            if (getSelectedItemCount() > 0) {
                // All three steps read the checkbox before it flips, so they agree: for an
                // unchecked row, isChecked is false, so the row shrinks, position is stored as
                // true, and the box becomes checked.
                animateImageView(checkableRelativeLayout, !checkbox.isChecked(), 300);
                toggleSelection(getAdapterPosition(), !checkbox.isChecked());
                checkbox.setChecked(!checkbox.isChecked());
            }
            if (OnClickListener != null) {
                // The listener is called on every tap, whether or not the selection changed.
                OnClickListener.onItemClicked(getAdapterPosition());
            }
        }

        @Override
        public boolean onLongClick(View view) {
            // No selection-count check here, so a long press is how selection begins.
            animateImageView(checkableRelativeLayout, !checkbox.isChecked(), 300);
            toggleSelection(getAdapterPosition(), !checkbox.isChecked());
            checkbox.setChecked(!checkbox.isChecked());

            if (OnClickListener != null) {
                return OnClickListener.onItemLongClicked(getAdapterPosition());
            }
            // False leaves the long press unconsumed.
            return false;
        }

        @Override
        public void setData(int position, CommonFile item) {

            // Checkbox visibility follows the adapter-wide mode rather than the row. Outside
            // selection mode the box is unchecked and the row returns to full size, which also
            // resets a recycled holder.
            if (isSelectionModeOn()) {
                checkbox.setVisibility(View.VISIBLE);
                checkbox.setChecked(isSelected(position));
                animateImageView(checkableRelativeLayout, checkbox.isChecked(), 80);
            } else {
                checkbox.setVisibility(View.GONE);
                checkbox.setChecked(false);
                animateImageView(checkableRelativeLayout, checkbox.isChecked(), 40);
            }
            countTextView.setText(item.getName());

            // The size is treated as bytes and divided twice by 1024: 5,242,880 gives "5.00 MB".
            // String.format uses the default locale, so the separator may be a comma.
            float size = item.getFileInfo().getSize();
            sizeTextView.setText(String.format("%.2f", size / 1024.0 / 1024.0) + " MB");

            String name = item.getName();

            // Matches ".pdf" anywhere in the name, not only at the end. Tests run in this order. A
            // name matching none gets no image, and a recycled row drops the one it showed.
            if (name.contains(".pdf")) {
                // override asks Glide to decode the drawable at 300×300 pixels, whatever the
                // ImageView's size.
                Glide
                        .with(getContext())
                        .load(R.drawable.ic_pdf)
                        .override(300, 300)
                        .into(imageView);
            } else if (name.contains(".ppt") || name.contains(".pptx")) {
                Glide
                        .with(getContext())
                        .load(R.drawable.ic_ppt)
                        .override(300, 300)
                        .into(imageView);

            } else if (name.contains(".xls") || name.contains(".xlsx")) {

                Glide
                        .with(getContext())
                        .load(R.drawable.ic_excel)
                        .override(300, 300)
                        .into(imageView);
            } else if (name.contains(".doc") || name.contains(".docx")) {

                Glide
                        .with(getContext())
                        .load(R.drawable.ic_doc)
                        .override(300, 300)
                        .into(imageView);
            } else {
                Glide.clear(imageView);
            }
        }
    }
}
