/*
 * Callback that receives a new Location each time the location changes.
 */
package com.quavivel.intefaces;

import android.location.Location;

public interface LocationChangeSubscribe {
    void onChange(Location location);
}
