/*
 * Stores each tour's visit history in the private "scenarios" shared preferences, as one
 * comma-joined string of stop ids per tour id. Reads split the string back into a mutable list,
 * and addVisitedStopId rewrites it with the stop moved to the end. Restarting removes the tour's
 * key, so the tour counts as not started again. Writes use apply, so they reach disk
 * asynchronously but are visible to the next read at once.
 */
package com.aldenor.orpheodroidui.scenarios;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;

import com.aldenor.orpheodroidcontroller.managers.tourml.TourMLManager;
import com.aldenor.orpheodroidcontroller.managers.translation.TranslationManager;
import com.aldenor.orpheodroidmodel.tourml.Tour;
import com.aldenor.orpheodroidui.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Keeps, for each tour, the ids of the visited stops in visit order.
 */
public class ScenarioManager {

    private static final String SHARED_PREF_FILE_SCENARIOS = "scenarios";

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(SHARED_PREF_FILE_SCENARIOS, Context.MODE_PRIVATE);
    }

    public static List<String> getVisitedStopIds(Context context, String tourId) {
        String ids = preferences(context).getString(tourId, "");
        // An empty or missing value gives an empty list rather than one holding an empty id, and
        // the copy into a new ArrayList lets callers add and remove.
        return ids.isEmpty() ? new ArrayList<>() : new ArrayList<>(Arrays.asList(ids.split(",")));
    }

    /**
     * Records a visit: the stop moves to the end of the tour's visited stops.
     */
    public static void addVisitedStopId(Context context, String tourId, String stopId) {
        List<String> ids = getVisitedStopIds(context, tourId);
        // Removing first keeps each id once: visiting a, then b, then a again stores "b,a".
        ids.remove(stopId);
        ids.add(stopId);
        // Stop ids must not contain commas, since the next read splits on them.
        preferences(context).edit().putString(tourId, TextUtils.join(",", ids)).apply();
    }

    public static boolean isTourStarted(Context context, String tourId) {
        return !getVisitedStopIds(context, tourId).isEmpty();
    }

    public static boolean hasChaining(Tour tour) {
        // Only the exact property value "true" enables chaining, and a null tour gives false.
        return tour != null && "true".equals(TourMLManager.getInstance().getProperty(tour, "scenario_chaining"));
    }

    /**
     * Asks to restart the tour; OK forgets its visits and recreates the activity.
     */
    public static void confirmRestartTour(Activity activity, Tour tour) {
        TranslationManager translation = TranslationManager.getInstance();
        new AlertDialog.Builder(activity)
                .setTitle(translation.getTranslationForDefaultLocale(activity, "scenario_restart_title"))
                .setMessage(translation.getTranslationForDefaultLocale(activity, "scenario_restart_message"))
                .setPositiveButton(activity.getString(R.string.ui_ok), (dialog, which) -> {
                    // Removing the key makes isTourStarted false for the tour, and recreate
                    // rebuilds the activity so it shows the restarted state.
                    preferences(activity).edit().remove(tour.getId()).apply();
                    activity.recreate();
                })
                .setNegativeButton(activity.getString(R.string.ui_cancel), null)
                .show();
    }
}
