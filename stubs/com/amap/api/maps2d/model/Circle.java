// Stand-in for the AMap SDK: a circle on the map.
package com.amap.api.maps2d.model;

import com.amap.api.maps2d.AMap;

public class Circle {

    private final AMap map;
    private final CircleOptions options;

    public Circle(AMap map, CircleOptions options) {
        this.map = map;
        this.options = options;
    }

    public LatLng getCenter() {
        return options.getCenter();
    }

    public double getRadius() {
        return options.getRadius();
    }

    public void remove() {
        map.removeOverlay(this);
    }
}
