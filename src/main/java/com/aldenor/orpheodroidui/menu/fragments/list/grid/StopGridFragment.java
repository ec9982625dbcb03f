package com.aldenor.orpheodroidui.menu.fragments.list.grid;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.aldenor.orpheodroidcontroller.managers.tourml.TourMLManager;
import com.aldenor.orpheodroidmodel.tourml.Stop;
import com.aldenor.orpheodroidui.R;
import com.aldenor.orpheodroidui.menu.fragments.list.ListAdapter;
import com.aldenor.orpheodroidui.menu.fragments.list.ListThumbnailFormat;
import com.aldenor.orpheodroidui.menu.fragments.list.base.BaseStopListFragment;
import com.aldenor.orpheodroidui.menu.fragments.list.base.MarginItemDecoration;

public class StopGridFragment extends BaseStopListFragment {

	private static final String PROPERTY_MAX_ROW_ON_SCREEN = "grid_max_row_on_screen";
	/**
	 * Column count shared by the layout manager and the row-height math.
	 */
	private static final int GRID_COLUMN_NUMBER = 2;
	private int maxRowOnScreen;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View row = super.onCreateView(inflater, container, savedInstanceState);
		// Read from this fragment's stop. Null means the property is unset.
		Integer maxRow = TourMLManager.getInstance().getIntProperty(mStop, PROPERTY_MAX_ROW_ON_SCREEN);

		//By default 2 rows are shown on screen
		maxRowOnScreen = (maxRow == null) ? 2 : maxRow;

		return row;
	}

	@Override
	public void onResume() {
		super.onResume();
		// The available height can change after resume or a configuration change, so row height is
		// recomputed each time.
		updateItemsSize();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		updateItemsSize();
	}

	@Override
	protected MarginItemDecoration buildMarginItemDecoration() {
		int marginSize = getResources().getDimensionPixelSize(R.dimen.list_item_divider_height);
		return new GridItemMarginDecoration(marginSize);
	}

	@Override
	protected ListAdapter buildAdapter() {
		if(getContext() == null) {
			return null;
		}
		ListAdapter listAdapter = new ListAdapter(getContext(), dataPersistence, mTour);
		// Set before any holder is created, so every grid cell uses the grid factory.
		listAdapter.setItemHolderFactory(new GridItemHolderFactory());
		return listAdapter;
	}

	@Override
	protected RecyclerView.LayoutManager buildLayoutManager() {
		return new CustomGridLayoutManager(getContext(), GRID_COLUMN_NUMBER);
	}

	@Override
	protected ListThumbnailFormat getThumbnailFormat(Stop stop) {
		// The grid always uses fixed height, so onBindViewHolder applies the computed itemSize.
		return ListThumbnailFormat.FullWidthFixedHeight;
	}

	private void updateItemsSize() {
		//Compute the size of a list_item once the layout has been measured
		// Each call adds a listener for the next layout pass, which has measured the layout.
		mLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				// Removed on its first pass: the resize below lays the list out again.
				mLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
				listAdapter.updateItemSize(getItemsSize());
			}
		});
	}

	private int getItemsSize() {
		// Rows needed, rounded up. For example, 5 items in 2 columns gives ceil(2.5) = 3 rows.
		int row = (int)Math.ceil((float)listAdapter.getItemCount() / (float)GRID_COLUMN_NUMBER);

		//If there are more rows than expected we cap it to the expected value
		if(row > maxRowOnScreen) {
			row = maxRowOnScreen;
		}

		//Avoid dividing by zero when there is no item
		if(row < 1) {
			row = 1;
		}

		//We compute the total space required to display the dividers
		int totalDividersHeight = (row - 1) * getResources().getDimensionPixelSize(R.dimen.list_item_divider_height);

		//Calculate the height of a row based on the mLayout height
		int itemSize = (mLayout.getHeight() - totalDividersHeight) / row;

		//Reduce the size when there are more items than fit on screen
		if(listAdapter.getItemCount() > row * GRID_COLUMN_NUMBER) {
			// The reduction is 20 raw pixels, not scaled by density.
			itemSize -= 20;
		}

		return itemSize;
	}



}
