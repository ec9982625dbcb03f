/*
 * Base for asset download callbacks in which every method is an empty default, so a caller
 * overrides only the reports it needs.
 */
package com.aldenor.orpheodroidcontroller.download.bg;

/**
 * Reports of the asset downloads; each caller overrides those it waits for. A tour's task reports
 * from its own thread, a single asset's download on the main thread.
 */
public abstract class DownloadAssetHandler {

    public void onStartDownload() {
    }

    /**
     * progress is a whole percentage from 0 to 100, and byteTotal is only an estimate that is
     * refined after each source.
     */
    public void onDownloadingAllAssets(int progress, double byteDownloaded, double byteTotal) {
    }

    public void onDownloadedAllAssets() {
    }

    public void onFailureDownloadTask(String id, Throwable e) {
    }

    public void onCancelDownloadTask(String id) {
    }

    public void onDownloadedAsset(DownloadAsset downloadAsset) {
    }
}
