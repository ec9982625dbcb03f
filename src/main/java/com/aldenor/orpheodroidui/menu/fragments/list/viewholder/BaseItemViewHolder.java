/*
 * Shows one stop as a list row: its title, optionally prefixed by its keycode, and a thumbnail
 * fetched through the download manager and drawn with Picasso. initWith stores the display options
 * once. updateUi runs on each bind: it records the bound stop, reads the keycode properties,
 * styles the text and starts the thumbnail load. The load is asynchronous, so the progress bar is
 * shown when it starts and Picasso's callback hides it. Subclasses supply the square size the
 * image is resized to.
 */
package com.aldenor.orpheodroidui.menu.fragments.list.viewholder;

import android.annotation.SuppressLint;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.aldenor.orpheodroidcontroller.download.bg.DownloadAsset;
import com.aldenor.orpheodroidcontroller.download.bg.DownloadAssetHandler;
import com.aldenor.orpheodroidcontroller.download.bg.DownloadManager;
import com.aldenor.orpheodroidcontroller.managers.tourml.TourMLManager;
import com.aldenor.orpheodroidcontroller.persistence.IDataPersistence;
import com.aldenor.orpheodroidcontroller.persistence.PersistenceHandler;
import com.aldenor.orpheodroidmodel.SourceDB;
import com.aldenor.orpheodroidmodel.tourml.Asset;
import com.aldenor.orpheodroidmodel.tourml.Property;
import com.aldenor.orpheodroidmodel.tourml.PropertySet;
import com.aldenor.orpheodroidmodel.tourml.Source;
import com.aldenor.orpheodroidmodel.tourml.Stop;
import com.aldenor.orpheodroidmodel.tourml.Tour;
import com.aldenor.orpheodroidui.R;
import com.aldenor.orpheodroidui.menu.fragments.list.ListThumbnailFormat;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.Arrays;

public abstract class BaseItemViewHolder extends RecyclerView.ViewHolder {

	public interface OnItemClickListener {
		void onItemClicked(Stop stop);
	}

	public ProgressBar								progressBar;
	public ImageView								vignette;
	public TextView									text;
	protected OnItemClickListener					clickListener;
	protected boolean								itemDisplayKeycode;
	protected Stop									stop;
	protected int 									itemBGColor;
	protected int 									itemTextColor;
	protected ListThumbnailFormat					thumbnailFormat;
	protected boolean								centerText;

	public BaseItemViewHolder(View v) {
		super(v);

		this.text = v.findViewById(R.id.list_item_text);
		this.progressBar = v.findViewById(R.id.list_item_progressbar);
		this.vignette = v.findViewById(R.id.list_item_vignette);

		// Clicks report the stop from the latest bind, not one fixed at construction; before any
		// bind that stop is null.
		this.itemView.setOnClickListener(this::onItemClicked);
	}

	public void initWith(boolean itemDisplayKeycode, boolean centerText, int itemBGColor, int itemTextColor, ListThumbnailFormat thumbnailFormat) {
		this.itemDisplayKeycode = itemDisplayKeycode;
		this.itemBGColor = itemBGColor;
		this.itemTextColor = itemTextColor;
		this.thumbnailFormat = thumbnailFormat;
		this.centerText = centerText;
	}

	@SuppressLint("SetTextI18n")
	public void updateUi(Stop stop, IDataPersistence dataPersistence) {
		this.stop = stop;

		PropertySet propertySet = stop.getPropertySet();
		// The keycode is absent and hidden unless the stop's properties set it; when a name
		// repeats, the last matching property wins.
		boolean displayKeycode = false;
		String keycode = null;

		if(propertySet != null && stop.getPropertySet().getList() != null) {
			for(Property p : stop.getPropertySet().getList()) {
				// A property with a null name throws here and is skipped, so the remaining
				// properties are still read.
				try {
					if(p.getName().equalsIgnoreCase("keycode")) {
						keycode = p.getProperty();
					}
					if(p.getName().equalsIgnoreCase("poi_display_keycode")) {
						// parseBoolean returns true only for "true" in any letter case; any other
						// value, null included, gives false.
						displayKeycode = Boolean.parseBoolean(p.getProperty());
					}
				} catch (Exception e) {
				}
			}
		}
		this.text.setTextColor(itemTextColor);
		// Text colour, gravity and background come from the options stored by initWith and are set
		// again on every bind.
		this.text.setGravity(centerText ? Gravity.CENTER : Gravity.START | Gravity.CENTER_VERTICAL);
		this.itemView.setBackgroundColor(itemBGColor);

		if(stop.getTitle() != null) {
			this.text.setText(stop.getTitle());
		} else {
			// Clears the text so a recycled holder does not keep the previous stop's title.
			this.text.setText("");
		}

		// A keycode of "-1" never shows; otherwise either the adapter-wide option or the stop's
		// own property adds it. For example, keycode 12 with title Hall gives "12 - Hall", and
		// keycode 12 with an empty title gives "12".
		if(keycode != null && !keycode.equals("-1")) {
			if (itemDisplayKeycode || displayKeycode) {
				if (stop.getTitle() != null && !stop.getTitle().isEmpty()) {
					this.text.setText(keycode + " - " + stop.getTitle());
				} else {
					this.text.setText(keycode);
				}
			}
		}

		Tour currentTour = TourMLManager.getInstance().getCurrentTour();
		// The thumbnail is looked up in the manager's current tour, not the adapter's tour, using
		// the two listed property names.
		Asset vignetteAsset = TourMLManager.getInstance().getAsset(currentTour, stop, Arrays.asList("poi_thumbnail", "list_item_image"));
		initVignetteView(vignetteAsset, dataPersistence);
	}

	public void setOnClickListener(OnItemClickListener listener) {
		this.clickListener = listener;
	}

	private void onItemClicked(View v) {
		if(this.clickListener != null) {
			this.clickListener.onItemClicked(this.stop);
		}
	}

	private void initVignetteView(Asset vignette, IDataPersistence dataPersistence) {
		// With no asset, both views are hidden and only the text remains.
		if (vignette == null) {
			progressBar.setVisibility(View.GONE);
			this.vignette.setVisibility(View.GONE);
		} else {
			progressBar.setVisibility(View.VISIBLE);
			// The image stays hidden and the spinner stays visible until Picasso reports back.
			this.vignette.setVisibility(View.GONE);
			// A holder rebound to another stop meanwhile drops this stop's image.
			final Stop boundStop = this.stop;

			DownloadManager.getInstance().downloadAsset(itemView.getContext(),
					vignette,
					dataPersistence,
					new DownloadAssetHandler() {
				@Override
				public void onDownloadedAsset(DownloadAsset downloadAsset) {
					// Only the first source of the downloaded asset is considered.
					Source source = downloadAsset.getAsset().getSourceList().get(0);
					if (source != null && source.getUri() != null) {
						dataPersistence.getSourceByUri(source.getUri(), new PersistenceHandler() {
							@Override
							public void onSuccessLoadSource(SourceDB sourceDB) {
								// A null record leaves the spinner visible and the image hidden.
								if(sourceDB != null && boundStop == stop) {
									loadVignetteInView(sourceDB.getFilePath());
								}
							}
						});
					}
				}
			});
		}
	}

	private void loadVignetteInView(String vignettePath) {
		if (vignettePath != null && !vignettePath.isEmpty()) {
			File f = new File(vignettePath);
			// The file is decoded at the subclass's square size and scaled to fit inside it
			// without cropping.
			int size = getEstimatedVignetteSize();
			Picasso.get().load(f).resize(size, size).centerInside().into(this.vignette, new Callback() {
				@Override
				public void onSuccess() {
					vignette.setVisibility(View.VISIBLE);
					progressBar.setVisibility(View.GONE);
				}

				@Override
				public void onError(Exception e) {
					// If the load fails, both views are hidden and the row falls back to text
					// only.
					vignette.setVisibility(View.GONE);
					progressBar.setVisibility(View.GONE);
				}
			});
		} else {
			this.vignette.setVisibility(View.GONE);
			progressBar.setVisibility(View.GONE);
		}
	}

	/**
	 * Side length in pixels of the square the thumbnail is resized to.
	 */
	protected abstract int getEstimatedVignetteSize();
}
