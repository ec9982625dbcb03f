/*
 * Runs on a thread started by DownloadManager, saving each uri's bytes through the persistence and
 * reporting start, progress, completion, cancellation or failure to the handler. pause, resume and
 * cancel are called from other threads, and the loop sees them only at the top of each iteration,
 * so a source already being fetched always finishes first. However run ends, the task removes
 * itself from DownloadManager's map.
 */
package com.aldenor.orpheodroidcontroller.download.bg;

import com.aldenor.orpheodroidcontroller.persistence.IDataPersistence;
import com.aldenor.orpheodroidutils.Connection;

import java.util.List;

/**
 * Downloads and saves a tour's sources one after the other on its own thread; it can be paused
 * between two sources, resumed and cancelled.
 */
public class DownloadAssetsTask implements Runnable {

    private final String id;
    private final List<String> uris;
    private final IDataPersistence persistence;
    /**
     * Volatile because setDownloadAssetHandler may swap the handler from another thread while run
     * is reporting.
     */
    private volatile DownloadAssetHandler handler;
    private boolean pause;
    private volatile boolean cancelled;

    DownloadAssetsTask(String id, List<String> uris, IDataPersistence persistence, DownloadAssetHandler handler) {
        this.id = id;
        this.uris = uris;
        this.persistence = persistence;
        this.handler = handler;
    }

    @Override
    public void run() {
        handler.onStartDownload();
        try {
            long bytes = 0;
            for (int i = 0; i < uris.size(); i++) {
                // Blocks while paused. Both resume and cancel call notifyAll, and because the wait
                // condition checks cancelled, a cancel also ends the wait.
                synchronized (this) {
                    while (pause && !cancelled) wait();
                }
                if (cancelled) {
                    handler.onCancelDownloadTask(id);
                    return;
                }
                byte[] data = Connection.get(uris.get(i));
                persistence.saveSource(uris.get(i), data);
                // Example: with 4 uris and 300 bytes saved after the second, the report is 50
                // percent and an estimated total of 300*4/2 = 600 bytes.
                bytes += data.length;
                // The total is estimated from the mean size of the sources saved so far.
                handler.onDownloadingAllAssets((i + 1) * 100 / uris.size(), bytes, (double) bytes * uris.size() / (i + 1));
            }
            handler.onDownloadedAllAssets();
        } catch (Exception e) {
            handler.onFailureDownloadTask(id, e);
        } finally {
            // Removes the entry only if the map still holds this task, so a newer task for the
            // same tour id is not dropped.
            DownloadManager.getInstance().removeDownloadTask(id, this);
        }
    }

    public synchronized void pause() {
        pause = true;
    }

    public synchronized void resume() {
        pause = false;
        notifyAll();
    }

    public synchronized boolean isPause() {
        return pause;
    }

    public synchronized void cancel() {
        cancelled = true;
        notifyAll();
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public void setDownloadAssetHandler(DownloadAssetHandler handler) {
        this.handler = handler;
    }
}
