// Stand-in for Mapbox's OfflineManager: there is no map renderer here, so a region is handed back
// at once and fetches no tile.
package com.mapbox.mapboxsdk.offline;

import android.content.Context;

public class OfflineManager {

    private static final OfflineManager instance = new OfflineManager();

    public interface CreateOfflineRegionCallback {
        void onCreate(OfflineRegion offlineRegion);

        void onError(String error);
    }

    public static OfflineManager getInstance(Context context) {
        return instance;
    }

    public void createOfflineRegion(OfflineTilePyramidRegionDefinition definition, byte[] metadata, CreateOfflineRegionCallback callback) {
        // Mapbox answers later on the main thread, but here onCreate runs before this call
        // returns.
        callback.onCreate(new OfflineRegion(definition, metadata));
    }
}
