/*
 * Holds the file items of a RecyclerView together with selection state: a sparse map of position
 * to flag, a selection-mode flag and an all-selected flag. The add methods and clear notify the
 * view, while remove, clearItems and toggleSelection do not, so callers refresh it themselves.
 * Subclass holders extend BaseViewHolder and, being inner classes, call isSelectionModeOn,
 * isSelected and toggleSelection directly. Selection is keyed by position, so after items move, a
 * key refers to whatever item now sits at that index.
 */
package com.lanvedor.free.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lanvedor.free.model.BaseFile;
import com.lanvedor.free.model.CommonFile;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

public abstract class RecyclerArrayAdapter<M extends BaseFile, VH extends RecyclerArrayAdapter.BaseViewHolder> extends RecyclerView.Adapter<RecyclerArrayAdapter.BaseViewHolder> {
    private ArrayList<M> items = new ArrayList<>();
    private boolean isSelectionModeOn;
    private boolean isAllSelected;
    /**
     * A missing key reads as false. Keys are not shifted when items are added or removed.
     */
    private SparseBooleanArray selectedItems;

    public RecyclerArrayAdapter() {
        selectedItems = new SparseBooleanArray();
    }

    public void add(int position, M item) {
        items.add(position, item);
        notifyItemRangeInserted(position, 1);
    }

    public void add(M item) {
        int currentSize = items.size();
        items.add(item);
        notifyItemRangeInserted(currentSize, 1);
    }

    public void addAll(Collection<? extends M> items) {
        if (items != null) {
            int currentSize = this.items.size();
            this.items.addAll(items);
            // The start index is the old size: adding 3 items to a list of 5 reports positions 5
            // to 7. A null collection is ignored.
            notifyItemRangeInserted(currentSize, items.size());
        }
    }

    public void addAll(M... items) {
        addAll(Arrays.asList(items));
    }

    public void clear() {
        items.clear();
        notifyDataSetChanged();
    }

    /**
     * Unlike clear, this does not notify, so the caller must refresh before the next bind or the
     * view may ask for positions past the end.
     */
    public void clearItems() {
        items.clear();
    }


    /**
     * Leaves selection mode and redraws every row so their checkboxes hide.
     */
    public void clearSelection() {
        try {
            this.isAllSelected = false;
            this.isSelectionModeOn = false;
            selectedItems.clear();
            notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs the same steps as clearSelection, including the full redraw.
     */
    public void clearSelectionWithOutChange() {
        try {
            this.isAllSelected = false;
            this.isSelectionModeOn = false;
            selectedItems.clear();
            notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public M getItem(int position) {
        return items.get(position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, so an item's id changes whenever items shift.
        return position;
    }

    public ArrayList<CommonFile> getItems() {
        // Unchecked cast of this adapter's own list, not a copy; elements of another BaseFile type
        // fail only when read as CommonFile.
        return (ArrayList<CommonFile>) ((ArrayList<?>) items);
    }

    public int getSelectedItemCount() {
        // Counts true flags by building the position list on each call.
        return getSelectedPosition().size();
    }

    public ArrayList<CommonFile> getSelectedItems() {
        ArrayList<CommonFile> items = new ArrayList<>();
        for (int i = 0; i < selectedItems.size(); i++) {
            if (selectedItems.valueAt(i)) {
                // Keys must lie below items.size(); a stale key past the end throws
                // IndexOutOfBoundsException.
                items.add((CommonFile) this.items.get(selectedItems.keyAt(i)));
            }
        }
        return items;
    }

    public List<Integer> getSelectedPosition() {
        List<Integer> items = new ArrayList<>();
        for (int i = 0; i < selectedItems.size(); i++) {
            if (selectedItems.valueAt(i)) {
                items.add(selectedItems.keyAt(i));
            }
        }
        return items;
    }

    public boolean isSelected(int position) {
        return selectedItems.get(position);
    }

    public boolean isSelectionModeOn() {
        return isSelectionModeOn;
    }

    public void remove(int position) {
        // Neither notifies nor touches selectedItems, so later items shift down while their
        // selection keys stay where they were.
        items.remove(position);

    }

    public void remove(M item) {
        items.remove(item);
    }

    /**
     * Works as a toggle: the first call flags positions 0 to size-1 and turns selection mode on,
     * the second clears everything through clearSelection.
     */
    public void selectAll() {

        if (!isAllSelected) {
            for (int i = 0; i < items.size(); i++) {
                if (selectedItems.get(i, false)) {
                    this.selectedItems.delete(i);
                }
                this.selectedItems.put(i, true);
            }
            notifyDataSetChanged();
            this.isSelectionModeOn = true;
            isAllSelected = true;
        } else {
            clearSelection();
        }

    }

    /**
     * Redraws all rows so checkbox visibility updates; the selected positions are left as they
     * are.
     */
    public void setSelectionModeOn(boolean lockSelectionModeOn) {
        this.isSelectionModeOn = lockSelectionModeOn;
        notifyDataSetChanged();
    }

    public void toggleSelection(int position, boolean isSelected) {
        // A selected position is removed whatever isSelected says; otherwise isSelected is stored,
        // so passing false for an unselected row stores an explicit false that getSelectedPosition
        // skips.
        if (selectedItems.get(position, false)) {
            selectedItems.delete(position);
        } else {
            selectedItems.put(position, isSelected);
        }
    }

    /**
     * Its M shadows the adapter's M, and subclasses bind by overriding setData.
     */
    public class BaseViewHolder<M extends BaseFile> extends RecyclerView.ViewHolder {
        public BaseViewHolder(View itemView) {
            super(itemView);
        }

        public BaseViewHolder(ViewGroup parent, int layoutResId) {
            // attachToRoot is false because RecyclerView adds the row itself.
            super(LayoutInflater.from(parent.getContext()).inflate(layoutResId, parent, false));
        }

        protected <V extends View> V findView(int id) {
            // Unchecked cast to the type the caller assigns to; a wrong layout id type fails with
            // ClassCastException there.
            return (V) itemView.findViewById(id);
        }

        protected Context getContext() {
            return itemView.getContext();
        }

        public void setData(int position, M item) {
        }
    }
}
