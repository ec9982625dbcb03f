/*
 * Singleton that builds the list of source uris for a tour, starts a DownloadAssetsTask on a new
 * thread and keeps it by tour id so that callers can look it up to pause, resume or cancel it. The
 * task removes its own entry when it ends. downloadAsset handles a single asset separately: it
 * skips the fetch when the asset's first source is already saved and otherwise reports on the main
 * thread.
 */
package com.aldenor.orpheodroidcontroller.download.bg;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.aldenor.orpheodroidcontroller.persistence.IDataPersistence;
import com.aldenor.orpheodroidmodel.tourml.Asset;
import com.aldenor.orpheodroidmodel.tourml.Source;
import com.aldenor.orpheodroidmodel.tourml.Tour;
import com.aldenor.orpheodroidutils.Connection;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Starts the asset downloads and keeps each tour's running task by tour id.
 */
public class DownloadManager {

    public static final String DOWNLOAD_PROCESS_COMPLETE = "Complete";

    private static final DownloadManager instance = new DownloadManager();

    /**
     * Guarded by this instance's lock. A new download for the same tour id replaces the earlier
     * entry while that earlier task keeps running.
     */
    private final Map<String, DownloadAssetsTask> tasks = new HashMap<>();
    private String downloadProcess = DOWNLOAD_PROCESS_COMPLETE;

    public static DownloadManager getInstance() {
        return instance;
    }

    /**
     * "Complete" fetches every source of the tour again; any other process only those not saved.
     */
    public void setDownloadProcess(String downloadProcess) {
        this.downloadProcess = downloadProcess;
    }

    public synchronized void downloadTourAssets(Context context, Tour tour, IDataPersistence persistence, DownloadAssetHandler handler) {
        List<String> uris = new ArrayList<>();
        // Assets without sources are skipped. With the Complete process every uri is fetched, and
        // otherwise only the uris the persistence does not report as saved. An empty list still
        // starts a task, which reports start and completion at once.
        for (Asset asset : tour.getAssetList())
            if (asset.getSourceList() != null)
                for (Source source : asset.getSourceList())
                    if (DOWNLOAD_PROCESS_COMPLETE.equals(downloadProcess) || !persistence.isSourceSaved(source.getUri()))
                        uris.add(source.getUri());
        DownloadAssetsTask task = new DownloadAssetsTask(tour.getId(), uris, persistence, handler);
        tasks.put(tour.getId(), task);
        new Thread(task).start();
    }

    public synchronized DownloadAssetsTask getDownloadTask(String id) {
        return tasks.get(id);
    }

    synchronized void removeDownloadTask(String id, DownloadAssetsTask task) {
        tasks.remove(id, task);
    }

    /**
     * Saves the asset's first source when it is not saved yet, then reports it on the main thread.
     */
    public void downloadAsset(Context context, Asset asset, IDataPersistence persistence, DownloadAssetHandler handler) {
        String uri = asset.getSourceList().get(0).getUri();
        if (persistence.isSourceSaved(uri)) {
            // When the source is already saved, the result is reported synchronously on the
            // caller's thread, not posted.
            handler.onDownloadedAsset(new DownloadAsset(asset));
            return;
        }
        // Created on the calling thread so that the worker thread can post its result back to the
        // main looper.
        Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            try {
                persistence.saveSource(uri, Connection.get(uri));
                main.post(() -> handler.onDownloadedAsset(new DownloadAsset(asset)));
            } catch (Exception e) {
                main.post(() -> handler.onFailureDownloadTask(asset.getId(), e));
            }
        }).start();
    }
}
