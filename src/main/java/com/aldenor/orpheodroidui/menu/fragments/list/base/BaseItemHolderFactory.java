/*
 * Creates the view holder for a row of a given view type; list rows and grid cells each implement
 * it.
 */
package com.aldenor.orpheodroidui.menu.fragments.list.base;

import android.view.ViewGroup;

import com.aldenor.orpheodroidui.menu.fragments.list.viewholder.BaseItemViewHolder;

public interface BaseItemHolderFactory {

    BaseItemViewHolder makeItem(ViewGroup parent, int viewType);
}
