/*
 * Shows the tour's visited stops as a timeline menu. It builds the list from the visited stop ids
 * stored for the current tour, keeps only those that the parent list also contains, and puts them
 * in the reverse of their stored order. Disabled text and background colors are read when the view
 * is created. The adapter applies them to every row except the first, so only the top entry keeps
 * its normal look. The list is updated again on every resume, and refresh and clear do nothing.
 */
package com.aldenor.orpheodroidui.scenarios.timeline;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.aldenor.orpheodroidcontroller.managers.tourml.TourMLManager;
import com.aldenor.orpheodroidmodel.tourml.Stop;
import com.aldenor.orpheodroidui.menu.fragments.list.ListAdapter;
import com.aldenor.orpheodroidui.menu.fragments.list.StopListFragment;
import com.aldenor.orpheodroidui.menu.fragments.list.viewholder.BaseItemViewHolder;
import com.aldenor.orpheodroidui.scenarios.ScenarioManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** fragment of the menu as timeline  */
public class TimelineMenuFragment extends StopListFragment {

    /* *********************************************************************************************
     *** PROPERTIES
     **********************************************************************************************/

    public static final String TYPE = "timeline";

    /**
     * Shared manager instance, used to resolve stop ids and read color properties of the current
     * stop.
     */
    private final TourMLManager tourMLManager = TourMLManager.getInstance();

    // list item disabled colors
    private Integer disabledTextColor, disabledBgColor;

    /* *********************************************************************************************
     *** INITIALIZATION
     **********************************************************************************************/

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Either color may be null when the property is not set; the adapter only applies the
        // non-null ones.
        this.disabledTextColor = this.tourMLManager.getColorProperty(mStop, "list_item_disabled_text_color");
        this.disabledBgColor = this.tourMLManager.getColorProperty(mStop, "list_item_disabled_bg_color");
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, not only at creation, so the list is updated each time the
        // fragment comes back into view.
        this.updateList();
    }

    @Override
    protected List<Stop> buildStopList() {
        // The parent's list acts as a filter unless it is empty, in which case every resolvable
        // visited stop is kept. Example: parent gives [A, B] and the visited ids are [A, C, B], so
        // the loop keeps [A, B] and the method returns [B, A]. Ids that resolve to null are
        // dropped, and a repeated id adds the stop twice.
        List<Stop> stops = super.buildStopList(), visitedStops = new ArrayList<>();
        List<String> stopIds = ScenarioManager.getVisitedStopIds(this.getContext(), this.mTour.getId());
        for(String stopId : stopIds) {
            Stop stop = this.tourMLManager.getStopById(this.mTour, stopId);
            if((stop != null)
                    && (stops.isEmpty() || stops.contains(stop)))
                visitedStops.add(stop);
        }
        // Reversing makes the last stored id position 0, which is the one row the adapter leaves
        // undimmed.
        Collections.reverse(visitedStops);
        return visitedStops;
    }

    /* *********************************************************************************************
     *** REFRESH
     **********************************************************************************************/

    @Override
    public void refresh() {}

    /* *********************************************************************************************
     *** CLEAR
     **********************************************************************************************/

    @Override
    public void clear() {}

    /* *********************************************************************************************
     *** LIST ADAPTER
     **********************************************************************************************/

    @Override
    protected ListAdapter buildAdapter() {
        // Without an attached context no adapter can be built, so null is returned.
        if(this.getContext() == null) return null;

        return new ListAdapter(this.getContext(), this.dataPersistence, this.mTour) {
            @Override
            public void onBindViewHolder(@NonNull BaseItemViewHolder holder, int position) {
                super.onBindViewHolder(holder, position);

                // Position 0 keeps the default styling, and every later row gets the disabled
                // colors.
                if(position != 0) {
                    if (disabledTextColor != null)
                        holder.text.setTextColor(disabledTextColor);
                    if (disabledBgColor != null)
                        holder.itemView.setBackgroundColor(disabledBgColor);
                }
            }
        };
    }
}
