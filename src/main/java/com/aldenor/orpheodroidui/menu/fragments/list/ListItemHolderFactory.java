/*
 * Builds the recycler view holders for list rows. The view type picks both a layout and a vignette
 * size from dimension resources. The static overload then inflates that layout unattached and
 * wraps it in a holder that reports the size as its estimated vignette size. Grid cells reuse that
 * overload with a size of their own.
 */
package com.aldenor.orpheodroidui.menu.fragments.list;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.aldenor.orpheodroidui.R;
import com.aldenor.orpheodroidui.menu.fragments.list.base.BaseItemHolderFactory;
import com.aldenor.orpheodroidui.menu.fragments.list.viewholder.BaseItemViewHolder;

/**
 * List rows: the thumbnail left of the title, or above it across the full width.
 */
public class ListItemHolderFactory implements BaseItemHolderFactory {

    @Override
    public BaseItemViewHolder makeItem(ViewGroup parent, int viewType) {
        // Any view type other than VIEW_TYPE_LEFT_ALIGN gets the full width layout and the fixed
        // height dimension.
        boolean leftAlign = viewType == ListAdapter.VIEW_TYPE_LEFT_ALIGN;
        int size = parent.getResources().getDimensionPixelSize(leftAlign ? R.dimen.list_item_vignette_size : R.dimen.stop_list_full_width_fixed_height);
        return makeItem(parent, leftAlign ? R.layout.list_item : R.layout.list_item_full_width, size);
    }

    public static BaseItemViewHolder makeItem(ViewGroup parent, int layout, int vignetteSize) {
        // Inflating with attachToRoot false lets the recycler view attach the row itself while the
        // parent's layout params still apply.
        return new BaseItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(layout, parent, false)) {
            @Override
            protected int getEstimatedVignetteSize() {
                return vignetteSize;
            }
        };
    }
}
