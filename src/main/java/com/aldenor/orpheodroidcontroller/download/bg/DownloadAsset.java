/*
 * Wraps an asset so that download callbacks can hand back the asset whose source has been saved.
 */
package com.aldenor.orpheodroidcontroller.download.bg;

import com.aldenor.orpheodroidmodel.tourml.Asset;

/**
 * An asset whose first source is saved.
 */
public class DownloadAsset {

    private final Asset asset;

    public DownloadAsset(Asset asset) {
        this.asset = asset;
    }

    public Asset getAsset() {
        return asset;
    }
}
