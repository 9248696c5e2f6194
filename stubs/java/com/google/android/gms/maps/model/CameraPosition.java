package com.google.android.gms.maps.model;

/**
 * Stand-in for Google Maps' CameraPosition (com.google.android.gms.maps.model). The served
 * library only hands out a map through the Google Play services app, which is not here. Where the
 * stand-in map's camera looks: its centre and zoom level.
 */
public final class CameraPosition {

    public final LatLng target;
    public final float zoom;

    public CameraPosition(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }

    @Override
    public String toString() {
        return "CameraPosition{target=" + target + ", zoom=" + zoom + "}";
    }
}
