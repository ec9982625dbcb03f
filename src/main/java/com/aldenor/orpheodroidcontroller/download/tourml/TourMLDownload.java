/*
 * Fetches a TourML document on a new thread, parses it, saves the raw bytes under the parsed
 * tour's id and posts the result to the main looper.
 */
package com.aldenor.orpheodroidcontroller.download.tourml;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.aldenor.orpheodroidcontroller.download.DownloadHandler;
import com.aldenor.orpheodroidcontroller.download.IDataDownload;
import com.aldenor.orpheodroidcontroller.managers.tourml.TourMLManager;
import com.aldenor.orpheodroidcontroller.persistence.IDataPersistence;
import com.aldenor.orpheodroidmodel.tourml.Tour;
import com.aldenor.orpheodroidutils.Connection;

import java.io.ByteArrayInputStream;

/**
 * Fetches a tour's TourML off the main thread, saves it and answers the parsed tour on the main
 * thread.
 */
public class TourMLDownload implements IDataDownload {

    @Override
    public void downloadTour(Context context, String uri, IDataPersistence persistence, DownloadHandler handler) {
        new Thread(() -> {
            Tour tour = null;
            try {
                byte[] tourML = Connection.get(uri);
                tour = TourMLManager.parse(Tour.class, new ByteArrayInputStream(tourML));
                persistence.saveTour(tour.getId(), tourML);
            } catch (Exception e) {
                e.printStackTrace();
                // A failure in fetching, parsing or saving reports null, even when parsing
                // succeeded, so the handler never receives a tour that was not saved.
                tour = null;
            }
            // An effectively final copy that the posted lambda can capture.
            Tour downloaded = tour;
            new Handler(Looper.getMainLooper()).post(() -> handler.onDownloadedTour(downloaded));
        }).start();
    }
}
