/*
 * Base for stop screens. On attach it picks up the hosting activity's callback, a file
 * persistence, the current tour and the stop named by the stopId argument. On resume it sets the
 * action bar title to the stop's title, and on pause it calls clear, which subclasses override
 * along with refresh.
 */
package com.aldenor.orpheodroidui.menu.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.aldenor.orpheodroidcontroller.managers.tourml.TourMLManager;
import com.aldenor.orpheodroidcontroller.persistence.files.DataFilesPersistence;
import com.aldenor.orpheodroidmodel.tourml.Stop;
import com.aldenor.orpheodroidmodel.tourml.Tour;
import com.aldenor.orpheodroidui.navigation.BrateriaActivityCallback;

/**
 * A fragment showing a stop (argument "stopId") of the current tour.
 */
public abstract class BaseStopFragment extends Fragment {

    protected BrateriaActivityCallback brateriaActivityCallback;
    protected Tour mTour;
    protected Stop mStop;
    protected DataFilesPersistence dataPersistence;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement the callback leaves it null, and the action bar is then
        // never updated.
        if (context instanceof BrateriaActivityCallback)
            brateriaActivityCallback = (BrateriaActivityCallback) context;
        dataPersistence = new DataFilesPersistence(context);
        mTour = TourMLManager.getInstance().getCurrentTour();
        // A missing argument or an unknown id leaves mStop null, which updateActionBar allows for.
        mStop = TourMLManager.getInstance().getStopById(mTour, getArguments() != null ? getArguments().getString("stopId") : null);
    }

    @Override
    public void onResume() {
        super.onResume();
        updateActionBar();
    }

    @Override
    public void onPause() {
        clear();
        super.onPause();
    }

    public void updateActionBar() {
        if (brateriaActivityCallback != null && mStop != null)
            brateriaActivityCallback.getBrateriaActionBar().setTitle(mStop.getTitle());
    }

    public void refresh() {
    }

    public void clear() {
    }
}
