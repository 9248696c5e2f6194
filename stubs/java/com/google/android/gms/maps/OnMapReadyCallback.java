package com.google.android.gms.maps;

/**
 * Stand-in for Google Maps' OnMapReadyCallback (com.google.android.gms.maps). The served library
 * only hands out a map through the Google Play services app, which is not here, so the app runs
 * against this plain stand-in. Called by {@link SupportMapFragment#getMapAsync} on the main thread.
 */
public interface OnMapReadyCallback {

    void onMapReady(GoogleMap googleMap);
}
