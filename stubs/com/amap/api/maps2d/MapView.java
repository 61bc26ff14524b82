// Stand-in for the AMap 2D map view: a plain layout holding the AMap; the map state survives saved instance state.
package com.amap.api.maps2d;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;

/**
 * A plain FrameLayout that draws no map, unlike the AMap MapView, which renders tiles, markers and
 * circles; here the AMap only keeps them in memory.
 */
public class MapView extends FrameLayout {

    private final AMap map = new AMap(this);

    public MapView(Context context) {
        super(context);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AMap getMap() {
        return map;
    }

    public void onCreate(Bundle savedInstanceState) {
        if (savedInstanceState != null && savedInstanceState.containsKey("amap_camera_zoom")) {
            map.setCameraPosition(new CameraPosition(new LatLng(savedInstanceState.getDouble("amap_camera_lat"),
                    savedInstanceState.getDouble("amap_camera_lng")), savedInstanceState.getFloat("amap_camera_zoom")));
        }
    }

    public void onSaveInstanceState(Bundle outState) {
        CameraPosition position = map.getCameraPosition();
        outState.putDouble("amap_camera_lat", position.target.latitude);
        outState.putDouble("amap_camera_lng", position.target.longitude);
        outState.putFloat("amap_camera_zoom", position.zoom);
    }

    public void onResume() {
        map.activateLocation(true);
    }

    public void onPause() {
        map.activateLocation(false);
    }

    public void onDestroy() {
        map.destroy();
    }
}
