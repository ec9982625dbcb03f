/*
 * Singleton holding the current application and tour, with lookups over TourML documents that the
 * Simple XML Persister parses. Ids, usages, views and property names are matched by exact string
 * equality, and each lookup returns the first match or null. setCurrentTour also records the tour
 * id in shared preferences.
 */
package com.aldenor.orpheodroidcontroller.managers.tourml;

import android.content.Context;

import com.aldenor.orpheodroidmodel.tourml.Asset;
import com.aldenor.orpheodroidmodel.tourml.AssetRef;
import com.aldenor.orpheodroidmodel.tourml.Property;
import com.aldenor.orpheodroidmodel.tourml.Stop;
import com.aldenor.orpheodroidmodel.tourml.Tour;
import com.aldenor.orpheodroidmodel.tourml.TourMLElement;
import com.aldenor.orpheodroidmodel.tourml.extended.Application;
import com.aldenor.orpheodroidmodel.tourml.extended.TourRef;

import org.simpleframework.xml.core.Persister;

import java.io.InputStream;
import java.util.Collections;
import java.util.List;

/**
 * Holds the current application and tour, and finds tour refs, stops, assets and properties in
 * TourML documents.
 */
public class TourMLManager {

    public static final String SHARED_PREF_FILE = "tourml";
    public static final String SHARED_PREF_CURRENT_TOUR_ID = "current_tour_id";

    private static final TourMLManager instance = new TourMLManager();

    /**
     * Set by the application class at start from the bundled document.
     */
    private Application currentApplication;
    private Tour currentTour;

    public static TourMLManager getInstance() {
        return instance;
    }

    /**
     * Reads a TourML document of the given type.
     */
    public static <T> T parse(Class<T> type, InputStream in) throws Exception {
        // Passing false makes parsing non-strict, so elements and attributes that the model
        // classes do not map are ignored.
        return new Persister().read(type, in, false);
    }

    public Application getCurrentApplication() {
        return currentApplication;
    }

    public void setCurrentApplication(Application application) {
        this.currentApplication = application;
    }

    public Tour getCurrentTour() {
        return currentTour;
    }

    public void setCurrentTour(Tour tour, Context context) {
        this.currentTour = tour;
        // apply writes asynchronously. A null tour removes the stored id, since putString with
        // null acts as remove.
        context.getSharedPreferences(SHARED_PREF_FILE, Context.MODE_PRIVATE).edit()
                .putString(SHARED_PREF_CURRENT_TOUR_ID, tour != null ? tour.getId() : null).apply();
    }

    /**
     * The tour ref of that id, or the first one when the id is null.
     */
    public TourRef getTourRef(Application application, String id) {
        List<TourRef> tourRefs = application.getTourRefList();
        // A null id picks the first ref, and a missing or empty list gives null. application must
        // not be null.
        if (id == null) return tourRefs == null || tourRefs.isEmpty() ? null : tourRefs.get(0);
        return findById(tourRefs, id);
    }

    public Asset getAsset(Application application, String id) {
        return findById(application.getAssetList(), id);
    }

    public Asset getAsset(Tour tour, String id) {
        return tour == null ? null : findById(tour.getAssetList(), id);
    }

    public Asset getAsset(Tour tour, Stop stop, String usage) {
        return getAsset(tour, stop, Collections.singletonList(usage));
    }

    /**
     * The asset of the stop's AssetRef whose usage comes first in the list.
     */
    public Asset getAsset(Tour tour, Stop stop, List<String> usages) {
        if (stop == null || stop.getAssetRefList() == null) return null;
        // Usages are tried in list order in the outer loop. For example, for usages image then
        // audio, a stop with both returns the image asset even when its audio ref comes first. The
        // asset is resolved in the tour by the ref's id.
        for (String usage : usages)
            for (AssetRef assetRef : stop.getAssetRefList())
                if (usage.equals(assetRef.getUsage())) return getAsset(tour, assetRef.getId());
        return null;
    }

    public Stop getStopById(Tour tour, String id) {
        return tour == null ? null : findById(tour.getStopList(), id);
    }

    public Stop getStopByView(Tour tour, String view) {
        // Unlike getStopById, tour and view must not be null here.
        for (Stop stop : tour.getStopList())
            if (view.equals(stop.getView())) return stop;
        return null;
    }

    public String getProperty(TourMLElement holder, String name) {
        return getProperty(holder, name, null);
    }

    public String getProperty(TourMLElement holder, String name, String defaultValue) {
        // A null holder, PropertySet or list gives the default. The first property with a matching
        // name wins, and its text may itself be null.
        if (holder != null && holder.getPropertySet() != null && holder.getPropertySet().getList() != null)
            for (Property property : holder.getPropertySet().getList())
                if (name.equals(property.getName())) return property.getProperty();
        return defaultValue;
    }

    public Integer getIntProperty(TourMLElement holder, String name) {
        String value = getProperty(holder, name);
        // Surrounding whitespace is trimmed, and a non-integer value throws NumberFormatException.
        return value == null ? null : Integer.valueOf(value.trim());
    }

    /**
     * Colours are signed decimal ARGB integers, as the tour screen parses them.
     */
    public Integer getColorProperty(TourMLElement holder, String name) {
        // Example: opaque red, 0xFFFF0000, is written as -65536.
        return getIntProperty(holder, name);
    }

    private static <T extends TourMLElement> T findById(List<T> elements, String id) {
        // A null list or id gives null, and elements without an id never match.
        if (elements != null && id != null)
            for (T element : elements)
                if (id.equals(element.getId())) return element;
        return null;
    }
}
