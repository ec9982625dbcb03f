// Stand-in for Mapbox's OfflineRegion: once active, it reports to its observer how many tiles the
// region needs; none is fetched.
package com.mapbox.mapboxsdk.offline;

public class OfflineRegion {

    public static final int STATE_INACTIVE = 0;
    public static final int STATE_ACTIVE = 1;

    public interface OfflineRegionObserver {
        void onStatusChanged(OfflineRegionStatus status);

        void onError(OfflineRegionError error);

        void mapboxTileCountLimitExceeded(long limit);
    }

    private final OfflineTilePyramidRegionDefinition definition;
    private final byte[] metadata;
    private OfflineRegionObserver observer;
    private int state = STATE_INACTIVE;

    OfflineRegion(OfflineTilePyramidRegionDefinition definition, byte[] metadata) {
        this.definition = definition;
        this.metadata = metadata;
    }

    public void setObserver(OfflineRegionObserver observer) {
        this.observer = observer;
        report();
    }

    public void setDownloadState(int state) {
        this.state = state;
        report();
    }

    private void report() {
        // The completed count stays at zero and never rises, so code waiting for completion never
        // sees it, unlike with Mapbox.
        if (observer != null && state == STATE_ACTIVE)
            observer.onStatusChanged(new OfflineRegionStatus(0, definition.tileCount()));
    }
}
