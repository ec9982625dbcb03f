/*
 * Feeds a list of tour stops into a RecyclerView, with every row styled by one shared set of
 * options. initWith stores the stops and options and refreshes the list. onCreateViewHolder gets a
 * holder from the factory by view type, hands it the options and routes its clicks to the
 * adapter's listener. onBindViewHolder then fills that holder from the stop at its position. The
 * thumbnail format decides both the view type and whether rows get a fixed height.
 */
package com.aldenor.orpheodroidui.menu.fragments.list;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.aldenor.orpheodroidcontroller.persistence.IDataPersistence;
import com.aldenor.orpheodroidmodel.tourml.Stop;
import com.aldenor.orpheodroidmodel.tourml.Tour;
import com.aldenor.orpheodroidui.R;
import com.aldenor.orpheodroidui.menu.fragments.list.base.BaseItemHolderFactory;
import com.aldenor.orpheodroidui.menu.fragments.list.viewholder.BaseItemViewHolder;

import java.util.ArrayList;
import java.util.List;

public class ListAdapter extends RecyclerView.Adapter<BaseItemViewHolder> {

	public static final int VIEW_TYPE_LEFT_ALIGN = 0;
	public static final int VIEW_TYPE_FULL_WIDTH = 1;

	/**
	 * Starts empty, so there are no rows until initWith stores the caller's list by reference.
	 */
	private List<Stop>										stops = new ArrayList<>();
	private boolean											itemDisplayKeycode;
	private int 											itemBGColor;
	private int												itemTextColor;
	private boolean											centerText;
	private ListThumbnailFormat 							thumbnailFormat;
	private BaseItemViewHolder.OnItemClickListener			clickListener;
	/**
	 * Row height in pixels, applied only in the FullWidthFixedHeight format; updateItemSize
	 * replaces it.
	 */
	private int												itemSize;
	private IDataPersistence								dataPersistence;
	private Tour											tour;
	private BaseItemHolderFactory							itemHolderFactory;


	public ListAdapter(Context context, IDataPersistence dataPersistence, Tour tour) {
		this.itemSize = context.getResources().getDimensionPixelSize(R.dimen.stop_list_full_width_fixed_height);
		this.dataPersistence = dataPersistence;
		this.tour = tour;
		this.itemHolderFactory = new ListItemHolderFactory();
	}

	@Override
	public int getItemCount() {
		return stops.size();
	}

	@Override
	@NonNull
	public BaseItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		BaseItemViewHolder itemViewHolder = itemHolderFactory.makeItem(parent, viewType);
		// Options reach the holder only here, when it is created; binding does not pass them
		// again.
		itemViewHolder.initWith(itemDisplayKeycode, centerText, itemBGColor, itemTextColor, thumbnailFormat);
		// Clicks go through onClicked, so a listener set later still reaches holders made earlier.
		itemViewHolder.setOnClickListener(this::onClicked);

		return itemViewHolder;
	}

	@Override
	public void onBindViewHolder(@NonNull BaseItemViewHolder holder, int position) {
		holder.updateUi(this.stops.get(position), dataPersistence);

		if(thumbnailFormat == ListThumbnailFormat.FullWidthFixedHeight) {
			ViewGroup.LayoutParams layoutParams = holder.itemView.getLayoutParams();
			layoutParams.height = itemSize;
			holder.itemView.setLayoutParams(layoutParams);
		}
	}

	@Override
	public int getItemViewType(int position) {
		// The format is adapter-wide, so all positions share one type; a null format gives
		// VIEW_TYPE_FULL_WIDTH.
		return this.thumbnailFormat == ListThumbnailFormat.LeftAlign ? VIEW_TYPE_LEFT_ALIGN : VIEW_TYPE_FULL_WIDTH;
	}

	public void initWith(List<Stop> stops, boolean itemDisplayKeycode, boolean centerText,
			int itemBGColor, int itemTextColor, ListThumbnailFormat thumbnailFormat) {
		this.stops = stops;
		this.itemDisplayKeycode = itemDisplayKeycode;
		this.itemBGColor = itemBGColor;
		this.itemTextColor = itemTextColor;
		this.thumbnailFormat = thumbnailFormat;
		this.centerText = centerText;
		notifyDataSetChanged();
	}

	public List<Stop> getStops() {
		return this.stops;
	}

	public void setOnItemClickListener(BaseItemViewHolder.OnItemClickListener listener) {
		this.clickListener = listener;
	}


	private void onClicked(Stop stop) {
		if(this.clickListener != null) {
			this.clickListener.onItemClicked(stop);
		}
	}

	/**
	 * Rebinds every row so the new height reaches already bound holders through onBindViewHolder.
	 */
	public void updateItemSize(int itemSize) {
		this.itemSize = itemSize;
		this.notifyDataSetChanged();
	}

	/**
	 * Only holders created after the swap come from the new factory.
	 */
	public void setItemHolderFactory(BaseItemHolderFactory itemHolderFactory) {
		this.itemHolderFactory = itemHolderFactory;
	}

}
