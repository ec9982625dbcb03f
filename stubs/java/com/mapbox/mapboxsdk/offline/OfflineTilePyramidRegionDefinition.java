// Stand-in for Mapbox's offline region definition: a style, a box and a zoom range.
package com.mapbox.mapboxsdk.offline;

import com.mapbox.mapboxsdk.geometry.LatLngBounds;

public class OfflineTilePyramidRegionDefinition {

    final String styleURL;
    final LatLngBounds bounds;
    final double minZoom, maxZoom;
    final float pixelRatio;

    public OfflineTilePyramidRegionDefinition(String styleURL, LatLngBounds bounds, double minZoom, double maxZoom, float pixelRatio) {
        this.styleURL = styleURL;
        this.bounds = bounds;
        this.minZoom = minZoom;
        this.maxZoom = maxZoom;
        this.pixelRatio = pixelRatio;
    }

    /**
     * Web Mercator tiles that cover the box, summed over the zoom range.
     */
    long tileCount() {
        // Mapbox has no such method; the stub region's required count comes from this Java sum.
        long count = 0;
        for (int z = (int) minZoom; z <= (int) maxZoom; z++)
            count += (long) (tileX(bounds.east, z) - tileX(bounds.west, z) + 1) * (tileY(bounds.south, z) - tileY(bounds.north, z) + 1);
        return count;
    }

    private static int tileX(double longitude, int zoom) {
        return (int) Math.floor((longitude + 180) / 360 * (1 << zoom));
    }

    private static int tileY(double latitude, int zoom) {
        double r = Math.toRadians(latitude);
        return (int) Math.floor((1 - Math.log(Math.tan(r) + 1 / Math.cos(r)) / Math.PI) / 2 * (1 << zoom));
    }
}
