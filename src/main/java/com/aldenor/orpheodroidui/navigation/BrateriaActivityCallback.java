/*
 * Lets a stop fragment reach its host's action bar and ask it to open another stop, without
 * depending on the activity class.
 */
package com.aldenor.orpheodroidui.navigation;

import com.aldenor.orpheodroidmodel.tourml.Stop;

/**
 * What a stop's fragment asks of the activity that shows it.
 */
public interface BrateriaActivityCallback {

    BrateriaActionBar getBrateriaActionBar();

    void openStop(Stop stop);
}
