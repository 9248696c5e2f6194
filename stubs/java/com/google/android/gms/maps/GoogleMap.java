package com.google.android.gms.maps;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import androidx.core.content.ContextCompat;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for Google Maps' GoogleMap (com.google.android.gms.maps). The served library only
 * hands out a map through the Google Play services app, which is not here, so its getMapAsync
 * never calls back. This map draws nothing; it keeps its state so the app's map code runs:
 * the map type, the markers, the camera and the listeners.
 * <p>
 * The camera moves on the main thread. {@link #moveCamera} takes effect at once;
 * {@link #animateCamera} jumps to its end once its duration has passed, then calls
 * {@link CancelableCallback#onFinish()}; a new move before then cancels it
 * ({@link CancelableCallback#onCancel()}) and the camera stays where it was. Once the camera
 * stops, the {@link OnCameraIdleListener} is called. There are no info windows or gestures:
 * {@link #performMarkerClick} delivers a tap on a marker to its listener.
 */
public class GoogleMap {

    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_HYBRID = 4;

    private final Context mContext;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final UiSettings mUiSettings = new UiSettings();
    private final List<Marker> mMarkers = new ArrayList<>();
    private int mMapType = MAP_TYPE_NORMAL;
    /** A new map looks at the whole world. */
    private CameraPosition mCameraPosition = new CameraPosition(new LatLng(0, 0), 2f);

    private OnMarkerClickListener mOnMarkerClickListener;
    private OnCameraIdleListener mOnCameraIdleListener;

    /** The animation under way, if any, and its callback. */
    private Runnable mAnimation;
    private CancelableCallback mAnimationCallback;

    private final Runnable mCameraIdle = new Runnable() {
        @Override
        public void run() {
            if (mOnCameraIdleListener != null) {
                mOnCameraIdleListener.onCameraIdle();
            }
        }
    };

    GoogleMap(Context context) {
        mContext = context.getApplicationContext();
    }

    public void setMapType(int type) {
        mMapType = type;
    }

    public int getMapType() {
        return mMapType;
    }

    public UiSettings getUiSettings() {
        return mUiSettings;
    }

    /**
     * As the real map does, refuses to show the device location without a location permission.
     *
     * @throws SecurityException when enabling it while neither ACCESS_FINE_LOCATION nor
     *                           ACCESS_COARSE_LOCATION is granted
     */
    public void setMyLocationEnabled(boolean enabled) {
        if (enabled
                && ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            throw new SecurityException("my location needs ACCESS_FINE_LOCATION or ACCESS_COARSE_LOCATION");
        }
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        mMarkers.add(marker);
        return marker;
    }

    /** Removes every marker. */
    public void clear() {
        mMarkers.clear();
    }

    /** The markers on the map, in the order they were added. */
    public List<Marker> getMarkers() {
        return Collections.unmodifiableList(new ArrayList<>(mMarkers));
    }

    public CameraPosition getCameraPosition() {
        return mCameraPosition;
    }

    public void moveCamera(CameraUpdate update) {
        cancelAnimation();
        mCameraPosition = update.applyTo(mCameraPosition);
        postCameraIdle();
    }

    public void animateCamera(CameraUpdate update, int durationMs, CancelableCallback callback) {
        cancelAnimation();
        // The camera is moving again, so an idle posted by an earlier move is not due yet.
        mHandler.removeCallbacks(mCameraIdle);
        final CameraPosition end = update.applyTo(mCameraPosition);
        mAnimationCallback = callback;
        mAnimation = new Runnable() {
            @Override
            public void run() {
                CancelableCallback finished = mAnimationCallback;
                mAnimation = null;
                mAnimationCallback = null;
                mCameraPosition = end;
                postCameraIdle();
                if (finished != null) {
                    finished.onFinish();
                }
            }
        };
        mHandler.postDelayed(mAnimation, durationMs);
    }

    /** The map takes no taps (no gestures), so it keeps no map click listener. */
    public void setOnMapClickListener(OnMapClickListener listener) {
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        mOnMarkerClickListener = listener;
    }

    public void setOnCameraIdleListener(OnCameraIdleListener listener) {
        mOnCameraIdleListener = listener;
    }

    /**
     * Delivers a tap on {@code marker} to the marker click listener.
     *
     * @return what the listener returned, or false without one
     */
    public boolean performMarkerClick(Marker marker) {
        return mOnMarkerClickListener != null && mOnMarkerClickListener.onMarkerClick(marker);
    }

    /** Drops the pending camera work without calling anyone, as when the map view goes away. */
    void stop() {
        if (mAnimation != null) {
            mHandler.removeCallbacks(mAnimation);
        }
        mAnimation = null;
        mAnimationCallback = null;
        mHandler.removeCallbacks(mCameraIdle);
    }

    private void cancelAnimation() {
        if (mAnimation == null) {
            return;
        }
        CancelableCallback cancelled = mAnimationCallback;
        mHandler.removeCallbacks(mAnimation);
        mAnimation = null;
        mAnimationCallback = null;
        if (cancelled != null) {
            cancelled.onCancel();
        }
    }

    /** Posts one idle call for the camera's current rest, replacing one not yet delivered. */
    private void postCameraIdle() {
        mHandler.removeCallbacks(mCameraIdle);
        mHandler.post(mCameraIdle);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);
    }

    public interface OnMarkerClickListener {
        /** @return true when the tap is handled and the map's own marker handling is not wanted */
        boolean onMarkerClick(Marker marker);
    }

    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }
}
