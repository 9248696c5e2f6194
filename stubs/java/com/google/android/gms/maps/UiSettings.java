package com.google.android.gms.maps;

/**
 * Stand-in for Google Maps' UiSettings (com.google.android.gms.maps). The served library only
 * hands out a map through the Google Play services app, which is not here. The stand-in map draws
 * no controls, so the settings the app makes change nothing.
 */
public class UiSettings {

    UiSettings() {
    }

    public void setMapToolbarEnabled(boolean enabled) {
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
    }
}
