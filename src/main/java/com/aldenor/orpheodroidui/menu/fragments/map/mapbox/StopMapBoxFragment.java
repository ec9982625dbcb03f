/*
 * Abstract base for stop fragments that show a Mapbox map. It gives them a static style lookup
 * that needs only a context, for the default string resource.
 */
package com.aldenor.orpheodroidui.menu.fragments.map.mapbox;

import android.content.Context;

import com.aldenor.orpheodroidcontroller.managers.tourml.TourMLManager;
import com.aldenor.orpheodroidmodel.tourml.Stop;
import com.aldenor.orpheodroidui.R;
import com.aldenor.orpheodroidui.menu.fragments.BaseStopFragment;

public abstract class StopMapBoxFragment extends BaseStopFragment {

    /**
     * The stop's map style: its property mapbox_style_url, else the app's default.
     */
    public static String getStyleURL(Context context, Stop stop) {
        return TourMLManager.getInstance().getProperty(stop, "mapbox_style_url", context.getString(R.string.mapbox_style_url));
    }
}
