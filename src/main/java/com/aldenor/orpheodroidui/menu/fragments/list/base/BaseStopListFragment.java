/*
 * Shows a menu stop as a recycler view of the stops that its outgoing connections lead to.
 * onCreateView assembles the view from the adapter, layout manager and margin decoration that
 * subclasses supply, and a tapped row asks the activity callback to open that stop. Every resume
 * calls refresh, which rebuilds the stop list and re-reads the stop's display properties, so the
 * list follows changes made while away. updateList needs onCreateView to have run first, because
 * it uses listAdapter.
 */
package com.aldenor.orpheodroidui.menu.fragments.list.base;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.aldenor.orpheodroidcontroller.managers.tourml.TourMLManager;
import com.aldenor.orpheodroidmodel.tourml.Connection;
import com.aldenor.orpheodroidmodel.tourml.Stop;
import com.aldenor.orpheodroidui.R;
import com.aldenor.orpheodroidui.menu.fragments.BaseStopFragment;
import com.aldenor.orpheodroidui.menu.fragments.list.ListAdapter;
import com.aldenor.orpheodroidui.menu.fragments.list.ListThumbnailFormat;

import java.util.ArrayList;
import java.util.List;

/**
 * A menu stop listing the stops that the tour's connections lead to from it.
 */
public abstract class BaseStopListFragment extends BaseStopFragment {

    protected RecyclerView mLayout;
    protected ListAdapter listAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mLayout = new RecyclerView(inflater.getContext());
        listAdapter = buildAdapter();
        // brateriaActivityCallback is inherited, and a click goes through it so the hosting
        // activity decides how to show the chosen stop.
        listAdapter.setOnItemClickListener(stop -> brateriaActivityCallback.openStop(stop));
        mLayout.setLayoutManager(buildLayoutManager());
        // The RecyclerView is new on each onCreateView, so adding the decoration here never stacks
        // two on one view.
        mLayout.addItemDecoration(buildMarginItemDecoration());
        mLayout.setAdapter(listAdapter);
        return mLayout;
    }

    @Override
    public void onResume() {
        super.onResume();
        refresh();
    }

    @Override
    public void refresh() {
        updateList();
    }

    protected void updateList() {
        TourMLManager manager = TourMLManager.getInstance();
        // A null colour falls back to the app's colour resource.
        Integer bgColor = manager.getColorProperty(mStop, "list_item_bg_color");
        Integer textColor = manager.getColorProperty(mStop, "list_item_text_color");
        // Only the exact string "true" turns on the keycode and centred text options; any other
        // value, including a missing property, leaves them off.
        listAdapter.initWith(buildStopList(),
                "true".equals(manager.getProperty(mStop, "list_display_keycode")),
                "true".equals(manager.getProperty(mStop, "list_center_text")),
                bgColor != null ? bgColor : getResources().getColor(R.color.list_item_bg),
                textColor != null ? textColor : getResources().getColor(R.color.list_item_text),
                getThumbnailFormat(mStop));
    }

    /**
     * The stops that the tour's connections lead to from this stop, by priority.
     */
    protected List<Stop> buildStopList() {
        List<Connection> connections = new ArrayList<>();
        for (Connection connection : mTour.getConnectionList())
            if (connection.getSrcId().equals(mStop.getId())) connections.add(connection);
        // Rows follow ascending priority: priorities 3, 1, 2 give the destinations of 1, 2, 3.
        // List.sort is stable, so equal priorities keep the tour's connection order.
        connections.sort((a, b) -> Integer.compare(a.getPriority(), b.getPriority()));
        List<Stop> stops = new ArrayList<>();
        for (Connection connection : connections) {
            Stop stop = TourMLManager.getInstance().getStopById(mTour, connection.getDestId());
            // A connection whose destination is not found in the tour is skipped rather than
            // adding a null row.
            if (stop != null) stops.add(stop);
        }
        return stops;
    }

    protected ListThumbnailFormat getThumbnailFormat(Stop stop) {
        return ListThumbnailFormat.fromProperty(TourMLManager.getInstance().getProperty(stop, "list_thumbnail_format"));
    }

    protected abstract ListAdapter buildAdapter();

    protected abstract RecyclerView.LayoutManager buildLayoutManager();

    protected abstract MarginItemDecoration buildMarginItemDecoration();
}
