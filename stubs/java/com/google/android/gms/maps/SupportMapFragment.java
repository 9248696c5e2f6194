package com.google.android.gms.maps;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Google Maps' SupportMapFragment (com.google.android.gms.maps). The served library
 * only hands out a map through the Google Play services app, which is not here, so its
 * getMapAsync never calls back. This fragment shows a plain light area where the map goes and
 * hands each {@link #getMapAsync} callback the {@link GoogleMap} stand-in on the main thread, once
 * its view exists. It can be named in a layout's {@code <fragment android:name=...>}.
 * <p>
 * As with the real fragment, each view gets a new map, and a map's pending camera work ends with
 * its view.
 */
public class SupportMapFragment extends Fragment {

    private static final int MAP_BACKGROUND = 0xFFE5E3DF;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final List<OnMapReadyCallback> mPendingCallbacks = new ArrayList<>();
    private GoogleMap mMap;

    private final Runnable mDeliverMap = new Runnable() {
        @Override
        public void run() {
            // Without a view there is no map; the next view's onViewCreated posts this again.
            if (mMap == null || getView() == null) {
                return;
            }
            List<OnMapReadyCallback> callbacks = new ArrayList<>(mPendingCallbacks);
            mPendingCallbacks.clear();
            for (OnMapReadyCallback callback : callbacks) {
                callback.onMapReady(mMap);
            }
        }
    };

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View mapView = new FrameLayout(inflater.getContext());
        mapView.setBackgroundColor(MAP_BACKGROUND);
        // Takes the touches that land on it, as a map does while it is panned.
        mapView.setClickable(true);
        return mapView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mMap = new GoogleMap(view.getContext());
        postDelivery();
    }

    @Override
    public void onDestroyView() {
        mHandler.removeCallbacks(mDeliverMap);
        if (mMap != null) {
            mMap.stop();
            mMap = null;
        }
        super.onDestroyView();
    }

    /** Calls {@code callback} with the map on the main thread, once the map's view exists. */
    public void getMapAsync(OnMapReadyCallback callback) {
        mPendingCallbacks.add(callback);
        if (mMap != null) {
            postDelivery();
        }
    }

    private void postDelivery() {
        if (!mPendingCallbacks.isEmpty()) {
            mHandler.removeCallbacks(mDeliverMap);
            mHandler.post(mDeliverMap);
        }
    }
}
