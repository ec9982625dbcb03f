/*
 * Formats a count of minutes for display, switching from plain minutes to hours plus zero-padded
 * minutes from one hour on.
 */
package com.aldenor.orpheodroidutils;

import java.util.Locale;

public class StringFormat {

    /**
     * A duration in minutes as "45 min" or "1h30".
     */
    public static String getDurationString(int minutes) {
        if (minutes < 60) return minutes + " min";
        // Locale.ROOT keeps ASCII digits whatever the device locale; 90 gives 90/60 = 1 and 90%60
        // = 30, so "1h30", and 125 gives "2h05".
        return String.format(Locale.ROOT, "%dh%02d", minutes / 60, minutes % 60);
    }
}
