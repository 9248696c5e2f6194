/*
 * Callback that receives the coordinates resolved from an address lookup.
 */
package com.quavivel.intefaces;

import com.google.android.gms.maps.model.LatLng;

public interface LocationFromAddressListener {
    void onLocationReady(LatLng latLng);
}
