/*
 * Supplies the vertical-list form of the stop list to the base fragment: a margin decoration sized
 * by the divider-height dimension, a ListAdapter with its default holder factory, and a vertical
 * LinearLayoutManager.
 */
package com.aldenor.orpheodroidui.menu.fragments.list;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.aldenor.orpheodroidui.R;
import com.aldenor.orpheodroidui.menu.fragments.list.base.BaseStopListFragment;
import com.aldenor.orpheodroidui.menu.fragments.list.base.MarginItemDecoration;

public class StopListFragment extends BaseStopListFragment {

	@Override
	protected MarginItemDecoration buildMarginItemDecoration() {
		int marginHeight = getResources().getDimensionPixelSize(R.dimen.list_item_divider_height);
		return new ListItemMarginDecoration(marginHeight);
	}

	@Override
	protected ListAdapter buildAdapter() {
		// With no context there is no adapter, since the adapter's constructor reads a dimension
		// from it.
		if(getContext() == null) {
			return null;
		}
		return new ListAdapter(getContext(), dataPersistence, mTour);
	}

	@Override
	protected RecyclerView.LayoutManager buildLayoutManager() {
		return new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
	}

}
