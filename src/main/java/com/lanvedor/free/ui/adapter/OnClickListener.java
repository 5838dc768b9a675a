/*
 * Callbacks from list rows to the screen, carrying the adapter position touched.
 */
package com.lanvedor.free.ui.adapter;

public interface OnClickListener {

    void onItemClicked(int position);

    boolean onItemLongClicked(int pos);

}
