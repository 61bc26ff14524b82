// Stand-in for the AMap SDK: an icon, held as its drawable resource id.
package com.amap.api.maps2d.model;

public class BitmapDescriptor {

    private final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }

    public int getResourceId() {
        return resourceId;
    }
}
