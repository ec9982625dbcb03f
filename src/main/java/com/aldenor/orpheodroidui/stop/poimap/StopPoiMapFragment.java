/*
 * Shows a stop's map as a plain image. It takes the stop's "image" asset and, when that asset has
 * sources, loads the saved file of its first source into a new ImageView. Nothing is downloaded
 * here, so an unsaved file leaves the view empty.
 */
package com.aldenor.orpheodroidui.stop.poimap;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.aldenor.orpheodroidcontroller.managers.tourml.TourMLManager;
import com.aldenor.orpheodroidmodel.tourml.Asset;
import com.aldenor.orpheodroidui.menu.fragments.BaseStopFragment;
import com.aldenor.orpheodroidui.presenters.TourPresenter;

/**
 * A stop showing its map: the saved file of its "image" asset.
 */
public class StopPoiMapFragment extends BaseStopFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ImageView map = new ImageView(inflater.getContext());
        Asset asset = TourMLManager.getInstance().getAsset(mTour, mStop, "image");
        if (asset != null && asset.getSourceList() != null)
            TourPresenter.showSavedSource(dataPersistence, asset.getSourceList().get(0).getUri(), map);
        return map;
    }
}
