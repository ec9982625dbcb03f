// Stand-in for Mapbox's LatLng (Mapbox's core is native and not usable here).
package com.mapbox.mapboxsdk.geometry;

public class LatLng {

    final double latitude;
    final double longitude;

    /**
     * Mapbox throws an IllegalArgumentException for a latitude outside -90 to 90; this stub keeps
     * any value.
     */
    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
