// Stand-in for Mapbox's LatLngBounds: the box around the points it is built from, two at least.
package com.mapbox.mapboxsdk.geometry;

import java.util.ArrayList;
import java.util.List;

public class LatLngBounds {

    public final double north, south, east, west;

    private LatLngBounds(double north, double south, double east, double west) {
        this.north = north;
        this.south = south;
        this.east = east;
        this.west = west;
    }

    public static class Builder {

        private final List<LatLng> points = new ArrayList<>();

        public Builder include(LatLng point) {
            points.add(point);
            return this;
        }

        public LatLngBounds build() {
            // Mapbox throws its own InvalidLatLngBoundsException for fewer than two points, but
            // this stub throws IllegalStateException, so catch clauses differ.
            if (points.size() < 2) throw new IllegalStateException("A box needs two points, not " + points.size());
            double n = -90, s = 90, e = -180, w = 180;
            for (LatLng p : points) {
                n = Math.max(n, p.latitude);
                s = Math.min(s, p.latitude);
                e = Math.max(e, p.longitude);
                w = Math.min(w, p.longitude);
            }
            return new LatLngBounds(n, s, e, w);
        }
    }
}
