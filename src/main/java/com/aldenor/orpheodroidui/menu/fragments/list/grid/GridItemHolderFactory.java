/*
 * Makes grid cells for every view type by reusing the list's full width layout, with a vignette
 * size of half the parent's width.
 */
package com.aldenor.orpheodroidui.menu.fragments.list.grid;

import android.view.ViewGroup;

import com.aldenor.orpheodroidui.R;
import com.aldenor.orpheodroidui.menu.fragments.list.ListItemHolderFactory;
import com.aldenor.orpheodroidui.menu.fragments.list.base.BaseItemHolderFactory;
import com.aldenor.orpheodroidui.menu.fragments.list.viewholder.BaseItemViewHolder;

/**
 * Grid cells: the thumbnail above the title, half the width wide.
 */
public class GridItemHolderFactory implements BaseItemHolderFactory {

    @Override
    public BaseItemViewHolder makeItem(ViewGroup parent, int viewType) {
        // Integer division: a 1081 px parent gives 540. Before the parent is laid out its width is
        // 0, so the size is 0.
        return ListItemHolderFactory.makeItem(parent, R.layout.list_item_full_width, parent.getWidth() / 2);
    }
}
