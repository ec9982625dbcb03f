/*
 * Singleton that reads theme values from the current application's PropertySet through
 * TourMLManager, as raw strings, colour integers or flags.
 */
package com.aldenor.orpheodroidcontroller.managers.theme;

import com.aldenor.orpheodroidcontroller.managers.tourml.TourMLManager;

/**
 * The theme: the properties of the current application's PropertySet.
 */
public class ThemeManager {

    private static final ThemeManager instance = new ThemeManager();

    public static ThemeManager getInstance() {
        return instance;
    }

    public String getPropertyString(String name) {
        return TourMLManager.getInstance().getProperty(TourMLManager.getInstance().getCurrentApplication(), name);
    }

    /**
     * A colour property, or null when the theme has none.
     */
    public Integer getProperty(String name) {
        // A value that is not a decimal integer makes Integer.valueOf throw.
        return TourMLManager.getInstance().getColorProperty(TourMLManager.getInstance().getCurrentApplication(), name);
    }

    public boolean isProperty(String name) {
        // Only the exact string true counts, so a missing property or the value True both give
        // false.
        return "true".equals(getPropertyString(name));
    }
}
