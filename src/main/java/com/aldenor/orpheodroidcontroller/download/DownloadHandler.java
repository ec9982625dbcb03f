/*
 * Callback through which a tour download hands back its parsed tour.
 */
package com.aldenor.orpheodroidcontroller.download;

import com.aldenor.orpheodroidmodel.tourml.Tour;

public interface DownloadHandler {

    /**
     * Called on the main thread with the downloaded tour, or null on failure.
     */
    void onDownloadedTour(Tour tour);
}
