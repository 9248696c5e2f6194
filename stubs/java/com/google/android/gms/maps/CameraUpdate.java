package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

/**
 * Stand-in for Google Maps' CameraUpdate (com.google.android.gms.maps). The served library only
 * hands out a map through the Google Play services app, which is not here. A camera change made by
 * {@link CameraUpdateFactory}: a new centre, a new zoom, or both; what it leaves unset is kept.
 */
public final class CameraUpdate {

    /** The zoom range of a map: the whole world down to building level. */
    private static final float MIN_ZOOM = 2f;
    private static final float MAX_ZOOM = 21f;

    private final LatLng mTarget;
    private final Float mZoom;

    CameraUpdate(LatLng target, Float zoom) {
        mTarget = target;
        mZoom = zoom;
    }

    /** The camera position after this update is applied to {@code from}. */
    CameraPosition applyTo(CameraPosition from) {
        LatLng target = mTarget != null ? mTarget : from.target;
        float zoom = mZoom != null ? Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, mZoom)) : from.zoom;
        return new CameraPosition(target, zoom);
    }
}
