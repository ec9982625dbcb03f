// Stand-in for Mapbox's OfflineRegionStatus.
package com.mapbox.mapboxsdk.offline;

/**
 * Mapbox's status also offers isComplete and the download state, but this stub holds only the two
 * counts.
 */
public class OfflineRegionStatus {

    private final long completedResourceCount, requiredResourceCount;

    OfflineRegionStatus(long completedResourceCount, long requiredResourceCount) {
        this.completedResourceCount = completedResourceCount;
        this.requiredResourceCount = requiredResourceCount;
    }

    public long getCompletedResourceCount() {
        return completedResourceCount;
    }

    public long getRequiredResourceCount() {
        return requiredResourceCount;
    }
}
