/*
 * Shows search results as priced markers on a Google map, with a horizontally paging card list
 * that stays in step with the selected marker and the camera. After onMapReady, the camera-idle
 * listener runs search() whenever the camera comes to rest more than half a kilometre from its
 * last reference point. Results from search(), onDataChange and searchByHomeId are appended to
 * mData, the list the adapter also shows, and setMarkers then adds markers only for the items from
 * lastSize up. The flags canZoom, isSearchingHome, isMarkerClick and isScrollListenerEnabled are
 * shared by the listeners and delayed Handler tasks, so camera moves made by the code itself don't
 * start new searches or card jumps. Methods that move the camera expect onMapReady to have set
 * mMap.
 */
package com.quavivel.fragments;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SnapHelper;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.Gson;
import com.quavivel.R;
import com.quavivel.activities.SeeAllActivity;
import com.quavivel.adapters.search.SearchMapAdapterBottom;
import com.quavivel.client.Client;
import com.quavivel.client.OnResponseListener;
import com.quavivel.intefaces.DataChangeListener;
import com.quavivel.intefaces.LocationChangeSubscribe;
import com.quavivel.intefaces.Searchable;
import com.quavivel.models.Home;
import com.quavivel.utils.PrefManager;
import com.quavivel.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchMapFragment extends BaseFragment implements Searchable, OnMapReadyCallback, GoogleMap.OnMapClickListener, DataChangeListener {
    private View view;
    private GoogleMap mMap;
    private int page = 1;
    /**
     * While false, onCameraIdle ignores camera moves and records neither the zoom nor the target;
     * it is cleared around the camera moves that marker clicks and card scrolls start.
     */
    private boolean canZoom = true;
    boolean mapStatus;
    private SupportMapFragment mMapFragment;
    private List<Home> mData;
    private DataChangeListener mDataChangeListener;
    /**
     * Camera target of the last counted idle, stored through float; search() treats 0 in either
     * value as unset and falls back to currentLocation.
     */
    private double lat, lon;
    /**
     * Zoom of the last counted idle; search() replaces 0 with 15, and card scrolls animate back to
     * this zoom.
     */
    private float zoom;
    private boolean isScrollListenerEnabled = true;
    private RecyclerView mRecyclerView;
    private SearchMapAdapterBottom mAdapter;
    private Location currentLocation;
    private String mSearchID;
    /**
     * Counts data loads. In SeeAllActivity it starts at 0, which makes search() return at once and
     * makes onDataChange replace the list instead of merging; elsewhere init sets it to 1.
     */
    private int searchCount = 0;
    private int width;
    /**
     * Set by the first location fix before any result has centred the camera; the next search
     * result with data recentres on its middle home and then sets isFirstLocationInit, so this
     * happens only once.
     */
    private boolean isFirstLocation = false;
    private boolean needToAnimate;
    /**
     * Markers in the order they were added, scanned to find the marker whose tag equals a card's
     * Home.
     */
    private List<Marker> markerList;
    private boolean isFirstLocationInit = false;
    private Location myCurrentLocation;
    /**
     * Marker to the index in mData that the marker had when setMarkers created it.
     */
    private Map<Marker, Integer> markersMap;
    /**
     * While true, search() returns at once; set during camera moves the code starts and by
     * searchByHomeId, and cleared by the delayed tasks, searchWithId or a cancelled animation.
     */
    private boolean isSearchingHome;
    private LocationChangeSubscribe subscribe = new LocationChangeSubscribe() {
        @Override
        public void onChange(Location location) {
            // Both fields get copies: currentLocation is the fallback centre for search(), and
            // myCurrentLocation is where searchCurrentLocation goes.
            currentLocation = new Location(location);
            myCurrentLocation = new Location(location);
            LatLng currentLocation = new LatLng(location.getLatitude(), location.getLongitude());
            // && binds tighter than ||, so this returns when the activity is gone, or when neither
            // fine nor coarse location permission is granted.
            if (mActivity == null || ActivityCompat.checkSelfPermission(mActivity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                    && ActivityCompat.checkSelfPermission(mActivity, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
            if (!isFirstLocation && !isFirstLocationInit) {
                isFirstLocation = true;
            }
            // Turning on the my-location layer can throw a SecurityException without permission;
            // the exception is swallowed and the camera still moves below.
            try {
                mMap.setMyLocationEnabled(true);
                mMap.getUiSettings().setMapToolbarEnabled(false);
                mMap.getUiSettings().setMyLocationButtonEnabled(false);
                mMap.setOnMapClickListener(SearchMapFragment.this);
            } catch (Exception ignored) {
            }
            // With results loaded the camera centres on the middle home instead of the device; for
            // example, 5 homes gives index 2.
            if (mData.size() != 0) {
                Home home = mData.get(mData.size() / 2);
                currentLocation = new LatLng(home.getLat(), home.getLon());
            }
            // The local LatLng hides the field of the same name, so this goes to the device
            // position or the middle home.
            mMap.moveCamera(CameraUpdateFactory.newLatLng(currentLocation));
            mMap.animateCamera(CameraUpdateFactory.zoomTo(14), 225, null);
        }
    };
    private String TAG = "mpf__";
    private boolean isMarkerClick = false;
    private int mRecyclerPosition;
    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        // Last position handled, so repeated onScrolled calls for the same card do nothing.
        int prevPosition = 0;

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            if (isScrollListenerEnabled) {
                // Returns -1 when no card is fully visible. The check below ignores -1.
                int lastCompletelyVisibleItemPosition = ((LinearLayoutManager) mRecyclerView.getLayoutManager()).findFirstCompletelyVisibleItemPosition();
                if (prevPosition == lastCompletelyVisibleItemPosition) {
                    return;
                }
                prevPosition = lastCompletelyVisibleItemPosition;
                if (lastCompletelyVisibleItemPosition >= 0) {
                    Home item = mData.get(lastCompletelyVisibleItemPosition);
                    LatLng point = new LatLng(item.getLat(), item.getLon());

                    // A scroll caused by a marker click skips the map update once and clears the
                    // flag.
                    if (!isMarkerClick) {
                        canZoom = false;
                        // Keeps search() from running during this camera move until the 300 ms
                        // task or a cancelled animation clears it.
                        isSearchingHome = true;
                        Marker marker = null;
                        // Linear scan that matches the card's Home to a marker tag through equals;
                        // when none matches, the selection colour is left as it is.
                        for (Marker markerItem : markerList) {
                            if (item.equals(markerItem.getTag())) {
                                marker = markerItem;
                                break;
                            }
                        }
                        if (marker != null) {
                            Home tag = (Home) marker.getTag();
                            setSelectedMarker(marker, tag);
                        }
                        // The centre jumps first, then the zoom animates to the last zoom the idle
                        // listener recorded.
                        mMap.moveCamera(CameraUpdateFactory.newLatLng(point));
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                isSearchingHome = false;
                            }
                        }, 300);
                        mMap.animateCamera(CameraUpdateFactory.zoomTo(zoom), 225, new GoogleMap.CancelableCallback() {
                            @Override
                            public void onFinish() {

                            }

                            @Override
                            public void onCancel() {
                                isSearchingHome = false;
                            }
                        });
                        canZoom = true;
                    } else {
                        isMarkerClick = false;
                    }
                }
            }
        }
    };
    int mapType = GoogleMap.MAP_TYPE_NORMAL;
    private int lastSize = 0;

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated view is kept in a field. It is detached from any previous parent so that one
        // view never has two parents.
        if (view != null) {
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null)
                parent.removeView(view);
        }
        try {
            view = inflater.inflate(R.layout.fragment_search_map, container, false);
        } catch (InflateException e) {
        }
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        init(view);
    }

    /**
     * Screen width in pixels; half of it is sent with every map search.
     */
    private void getWidth() {
        DisplayMetrics displaymetrics = new DisplayMetrics();
        mActivity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        width = displaymetrics.widthPixels;
    }

    /**
     * Builds fresh lists. In SeeAllActivity mData is replaced by the activity's searched-home
     * list, so the activity, the adapter and this fragment share one list; elsewhere searchCount
     * starts at 1 so that search() may run.
     */
    private void init(View view) {
        mData = new ArrayList<>();
        markersMap = new HashMap<>();
        markerList = new ArrayList<>();
        getWidth();
        initMapActions(view);
        mRecyclerView = view.findViewById(R.id.recycler_fragment_search_map);
        mRecyclerView.setLayoutManager(new MyLayoutManager(getContext(), 0, false));
        if (mActivity instanceof SeeAllActivity) {
            mSearchID = ((SeeAllActivity) mActivity).getSearchId();
            mData = mActivity.getSearchedHomes();
            mAdapter = new SearchMapAdapterBottom<>(mActivity, mData);
        } else {
            mAdapter = new SearchMapAdapterBottom<>(mActivity, mData);
            searchCount = 1;
        }
        // A SeeAllFragment parent overrides any search id taken from the activity.
        if (getParentFragment() instanceof SeeAllFragment) {
            mSearchID = ((SeeAllFragment) getParentFragment()).getSearchId();
        }
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.HORIZONTAL));
        // The map fragment is looked up once and kept; getMapAsync leads to onMapReady.
        if (mMapFragment == null)
            mMapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map_search_fragment);
        mMapFragment.getMapAsync(this);
        // Cards stay hidden until a marker is clicked, and onMapClick hides them again.
        mRecyclerView.setVisibility(View.INVISIBLE);
        mRecyclerView.setBackgroundColor(ContextCompat.getColor(mActivity, android.R.color.transparent));
        mRecyclerView.addOnScrollListener(scrollListener);
        // PagerSnapHelper makes the list settle one card at a time, so a single card is fully
        // visible for the scroll listener to pick.
        SnapHelper helper = new PagerSnapHelper();
        helper.attachToRecyclerView(mRecyclerView);
    }

    /**
     * Does nothing until a location fix has arrived. It clears everything and searches, but
     * search() uses the lat and lon from the last camera idle, not this position, unless those are
     * still 0.
     */
    public void searchCurrentLocation() {
        if (myCurrentLocation != null) {
            cleanSearch();
            LatLng currentLocation = new LatLng(myCurrentLocation.getLatitude(), myCurrentLocation.getLongitude());
            mMap.moveCamera(CameraUpdateFactory.newLatLng(currentLocation));
            mMap.animateCamera(CameraUpdateFactory.zoomTo(16), 225, null);
            search();
        }
    }

    private void initMapActions(View view) {

        view.findViewById(R.id.action_map_current_location).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                searchCurrentLocation();
            }
        });
        final ImageView img = view.findViewById(R.id.action_map_actions);
        img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // mapStatus true means hybrid is showing. Only the map type changes; the markers,
                // listeners and camera stay as they are.
                if (mapStatus) {
                    img.setImageResource(R.drawable.ic_map_satelite);
                    mapType = GoogleMap.MAP_TYPE_NORMAL;
                } else {
                    img.setImageResource(R.drawable.ic_map_all);
                    mapType = GoogleMap.MAP_TYPE_HYBRID;
                }
                // The map type is applied through getMapAsync, so it takes effect whether or not
                // mMap is set yet; onMapReady also applies mapType.
                mMapFragment.getMapAsync(new OnMapReadyCallback() {
                    @Override
                    public void onMapReady(GoogleMap googleMap) {
                        googleMap.setMapType(mapType);
                    }
                });
                mapStatus = !mapStatus;
            }
        });
    }

    @Override
    public void onMapReady(final GoogleMap googleMap) {
        mMap = googleMap;
        mMap.setMapType(mapType);
        // Subscribes for updates. When checkLocationPermission(subscribe) returns true, the
        // location layer is turned on first; both branches then ask for a fix, which is delivered
        // to subscribe.
        mActivity.subscribeToLocationChange(subscribe);
        if (!mActivity.checkLocationPermission(subscribe)) {
            mActivity.getLocation(subscribe);
        } else {
            try {
                mMap.setMyLocationEnabled(true);
                mMap.getUiSettings().setMapToolbarEnabled(false);
                mMap.getUiSettings().setMyLocationButtonEnabled(false);
            } catch (Exception ignored) {
            }
            mActivity.getLocation(subscribe);
        }
        mMap.setOnCameraIdleListener(new GoogleMap.OnCameraIdleListener() {
            private final int earthRadius = 6371;
            private double prevLat, prevLon;

            // Haversine distance in kilometres
            public double calculateDistance(double lat1, double lng1, double lat2, double lng2) {
                double dLat = Math.toRadians((lat2 - lat1));
                double dLng = Math.toRadians((lng2 - lng1));
                double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) +
                        Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) *
                                Math.sin(dLng / 2) * Math.sin(dLng / 2);
                double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
                // One hundredth of a degree of latitude gives 6371 × 0.01 × π/180 ≈ 1.11 km.
                return earthRadius * c;
            }

            @Override
            public void onCameraIdle() {
                // Only idles while canZoom is true are counted; otherwise the camera state is not
                // recorded at all.
                if (canZoom) {
                    zoom = mMap.getCameraPosition().zoom;
                    lat = (float) mMap.getCameraPosition().target.latitude;
                    lon = (float) mMap.getCameraPosition().target.longitude;
                    // With no results, every counted idle resets the reference point and searches
                    // at once.
                    if (mData.isEmpty()) {
                        this.prevLon = lon;
                        this.prevLat = lat;
                        if (!isSearchingHome)
                            search();
                    }
                    // A zero reference lat or lon counts as unset. For example, a pan of 0.01°
                    // north (about 1.1 km) passes the 0.5 km threshold, moves the reference point
                    // and searches, while a 0.003° nudge (about 0.33 km) does nothing.
                    if (prevLat != 0 && prevLon != 0) {
                        double distance = Math.abs(calculateDistance(prevLat, prevLon, lat, lon));
                        if (distance > 0.5) {
                            this.prevLon = lon;
                            this.prevLat = lat;
                            isMarkerClick = false;
                            if (!isSearchingHome)
                                search();
                        }
                    }

                    // The first counted idle only records the reference point.
                    if (prevLat == 0) {
                        this.prevLon = lon;
                        this.prevLat = lat;
                    }
                }
            }
        });
        mMap.setOnMarkerClickListener
                (new GoogleMap.OnMarkerClickListener() {
                    @Override
                    public boolean onMarkerClick(Marker marker) {
                        // isMarkerClick makes the scroll listener skip the card jump below;
                        // isSearchingHome blocks search() until the delayed task clears it.
                        isMarkerClick = true;
                        isSearchingHome = true;
                        Home tag = (Home) marker.getTag();
                        int index = 0;
                        // The index stays 0 when the tag is not found in mData.
                        for (int i = 0; i < mData.size(); i++) {
                            if (tag.equals(mData.get(i))) {
                                index = i;
                                break;
                            }
                        }
                        canZoom = false;
                        mRecyclerView.setVisibility(View.VISIBLE);
                        mRecyclerView.setBackgroundColor(ContextCompat.getColor(mActivity, R.color.white_transparent));
                        mRecyclerPosition = index;
                        // After 200 ms the list jumps to the clicked card with the scroll listener
                        // switched off, then canZoom and isSearchingHome are cleared.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                isScrollListenerEnabled = false;
                                ((LinearLayoutManager) mRecyclerView.getLayoutManager()).scrollToPositionWithOffset(mRecyclerPosition, 0);
                                isScrollListenerEnabled = true;
                                canZoom = true;
                                isSearchingHome = false;
                            }
                        }, 200);
                        setSelectedMarker(marker, mData.get(index));
                        LatLng point = new LatLng(mData.get(index).getLat(), mData.get(index).getLon());
                        mMap.moveCamera(CameraUpdateFactory.newLatLng(point));
                        mMap.animateCamera(CameraUpdateFactory.zoomTo(16), 225, null);
                        // Returning false lets the map also run its default marker-click
                        // behaviour.
                        return false;
                    }
                });

        // In SeeAllActivity the shared list is drawn at once and the camera goes to the last home;
        // this needs at least one home in mData. The searchCount increment lets later searches
        // run.
        if (mActivity instanceof SeeAllActivity) {
            setMarkers();
            mAdapter.notifyDataSetChanged();
            searchCount++;
            LatLng latLng = new LatLng(mData.get(mData.size() - 1).getLat(), mData.get(mData.size() - 1).getLon());
            mMap.moveCamera(CameraUpdateFactory.newLatLng(latLng));
            mMap.animateCamera(CameraUpdateFactory.zoomTo(16), 225, null);
        }
    }

    /**
     * Marker currently drawn in the darker colour; cleanSearch sets it to null.
     */
    Marker selectedMarker;

    /**
     * Redraws the previous selection in the normal colour and the new marker in the darker one. On
     * the first selection only the new marker is redrawn, and when the same Home is selected again
     * nothing is redrawn.
     */
    private void setSelectedMarker(Marker marker, Home tag) {
        String markerText = getTextForMarker(tag);
        Home tag1 = (Home) marker.getTag();

        if (selectedMarker == null) {
            selectedMarker = marker;
            selectedMarker.setIcon(BitmapDescriptorFactory.fromBitmap(Utils.drawTextToBitmap
                    (mActivity, R.drawable.ic_marker_map, markerText, R.color.primary_darker)));
        } else {
            Home tag2 = (Home) selectedMarker.getTag();
            if (!tag1.equals(tag2)) {
                String s = getTextForMarker(tag2);
                selectedMarker.setIcon(BitmapDescriptorFactory.fromBitmap(Utils.drawTextToBitmap
                        (mActivity, R.drawable.ic_marker_map, s, R.color.colorPrimary)));
                marker.setIcon(BitmapDescriptorFactory.fromBitmap(Utils.drawTextToBitmap
                        (mActivity, R.drawable.ic_marker_map, markerText, R.color.primary_darker)));
                selectedMarker = marker;
            } else {
                selectedMarker = marker;
                return;
            }
            selectedMarker = marker;
        }

    }

    @Override
    public void onMapClick(LatLng latLng) {
        mRecyclerView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, @NonNull final String[] permissions, @NonNull final int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Any non-empty result, granted or denied, asks for a location fix again; subscribe
        // returns without acting when permission is still missing.
        if (grantResults.length <= 0) {

        } else {
            mActivity.getLocation(subscribe);
        }
    }

    @Override
    public void searchWithId(String mSearchID) {
        // Clears the home lock so this search runs even after searchByHomeId; its results are
        // merged into what is already shown.
        isSearchingHome = false;
        this.mSearchID = mSearchID;
        Log.d(TAG, "search WithId: ");
        search();
    }

    @Override
    public void searchByHomeId(String id) {
        Log.d(TAG, "searchByHomeId: getItem");
        // Clears everything and blocks area searches, then fetches one home. The id must parse as
        // a long, or Long.parseLong throws NumberFormatException.
        cleanSearch();
        isSearchingHome = true;
        Client.getItem(Long.parseLong(id), new OnResponseListener() {
            @Override
            public void onSuccess(JSONObject response) {
                try {
                    Home home = new Gson().fromJson(response.toString(), Home.class);
                    // lastSize is taken before the add, so setMarkers draws only the new home.
                    lastSize = mData.size();
                    if (!mData.contains(home)) {
                        mData.add(home);
                        mAdapter.notifyDataSetChanged();
                    }
                } catch (Exception ignored) {
                }
                if (mDataChangeListener != null)
                    mDataChangeListener.onDataChange(mData);
                setMarkers();
            }

            @Override
            public void onFailed(JSONObject errorResponse, int code) {

            }
        });
    }

    @Override
    public void cleanSearch() {
        Log.d(TAG, "cleanSearch: ");
        if (mMap != null) {
            mMap.clear();
            markersMap.clear();
            markerList.clear();
            mData.clear();
            selectedMarker = null;
        }
        if (mRecyclerView != null)
            mRecyclerView.setVisibility(View.INVISIBLE);
        if (mAdapter != null)
            mAdapter.notifyDataSetChanged();

    }

    private void search() {
        Log.d(TAG, "search: searchForMap");
        // In SeeAllActivity nothing is fetched until the first data has been handled.
        if ((mActivity instanceof SeeAllActivity && searchCount == 0)) {
            return;
        }
        if (isMarkerClick || isSearchingHome) {
            return;
        }
        // A 0 in either coordinate counts as unset, so the last location fix is used instead; with
        // no fix the search is dropped.
        if (lat == 0 || lon == 0) {
            if (currentLocation == null)
                return;
            lat = (float) currentLocation.getLatitude();
            lon = (float) currentLocation.getLongitude();
        }
        if (zoom == 0)
            zoom = 15;
        // Without a search id, the first entry of discover_ids becomes the id for this search and
        // for later ones.
        if (TextUtils.isEmpty(mSearchID)) {
            needToAnimate = false;
            mSearchID = getResources().getStringArray(R.array.discover_ids)[0];
        } else needToAnimate = !canZoom;
        // Once more than 60 homes are loaded, the map and list are cleared before the fetch. For
        // example, 61 homes are dropped and the new results start from empty.
        if (mData.size() > 60) {
            cleanSearch();
        }
        // Sends the search id, page, centre, zoom and half the screen width in pixels; the page is
        // never changed from 1.
        Client.searchForMap(mSearchID, page, lat, lon, zoom, width / 2, new OnResponseListener() {
            @Override
            public void onSuccess(JSONObject response) {
                Log.d(TAG, "onSuccess:  search");
                try {
                    lastSize = mData.size();
                    JSONArray array = response.getJSONArray("data");
                    for (int i = 0; i < array.length(); i++) {
                        Home home = Home.createFromJson(array.getJSONObject(i));
                        // Skips duplicates by equals, and homes without a usable price: a price
                        // above 0, or a price of 0 with a positive daily price, is needed. A JSON
                        // error keeps the homes parsed before it.
                        if (!mData.contains(home) && (home.getPrice() > 0 || (home.getPrice() == 0 && home.getDaily_price() > 0))) {
                            mData.add(home);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (mDataChangeListener != null)
                    mDataChangeListener.onDataChange(mData);
                setMarkers();
                // Centring on the first fix: the camera goes to the middle result once, then the
                // two flags stop it from happening again.
                if (isFirstLocation && mData.size() > 0) {
                    Home home = mData.get(mData.size() / 2);
                    LatLng point = new LatLng(home.getLat(), home.getLon());
                    mMap.moveCamera(CameraUpdateFactory.newLatLng(point));
                    mMap.animateCamera(CameraUpdateFactory.zoomTo(14), 225, null);
                    isFirstLocationInit = true;
                    isFirstLocation = false;
                }
            }

            @Override
            public void onFailed(JSONObject errorResponse, int code) {

            }
        });
    }

    /**
     * Adds markers only for mData from lastSize up, so callers set lastSize to the size before
     * appending; after cleanSearch the size is 0, so every result gets a marker.
     */
    private void setMarkers() {
        Log.d(TAG, "setMarkers: ");
        if (mData == null || mData.size() == 0) {
            return;
        }

        for (int i = lastSize; i < mData.size(); i++) {
            LatLng latLng = new LatLng(mData.get(i).getLat(), mData.get(i).getLon());
            String markerText = getTextForMarker(mData.get(i));
            Marker marker = mMap.addMarker(new MarkerOptions().position(latLng).
                    icon(BitmapDescriptorFactory.fromBitmap(Utils.drawTextToBitmap(mActivity,
                            R.drawable.ic_marker_map, markerText, R.color.colorPrimary))));
            marker.setTag(mData.get(i));
            markersMap.put(marker, i);
            markerList.add(marker);
        }
    }

    /**
     * Scans every entry and returns a marker whose recorded index matches, or null when none does.
     */
    private Marker getMarkerWithPosition(int position) {
        Marker marker = null;
        for (Map.Entry<Marker, Integer> markerMap : markersMap.entrySet()) {
            if (markerMap.getValue() == position)
                marker = markerMap.getKey();
        }
        return marker;
    }

    /**
     * Uses the daily price when price is 0. Above 1000 the amount is shown in thousands as a
     * double, then the currency sign follows: 2500 gives "2.5 k", 2000 gives "2.0 k", and 1000
     * stays "1000".
     */
    private String getTextForMarker(Home home) {
        String markerText;
        int price = home.getPrice() == 0 ? home.getDaily_price() : home.getPrice();
        if (price == 0) {
            markerText = getString(R.string.no_price);
        } else {
            markerText = price > 1000 ? (double) price / 1000 + " k" : "" + price;
            markerText = String.format("%s %s", markerText, PrefManager.getInst().getCurrencySign());
        }
        return markerText;
    }

    /**
     * Returns the live list that the adapter shows, not a copy.
     */
    public List<Home> getData() {
        return mData;
    }

    public void setDataChangeListener(DataChangeListener dataChangeListener) {
        mDataChangeListener = dataChangeListener;
    }

    @Override
    public void onDataChange(List<Home> data) {
        // Before the first data arrives, the incoming homes replace those of mData, the list the
        // adapter shows (the same list is left as it is). After that, items are merged without
        // duplicates. Markers are made for the homes from lastSize up.
        if (mData != null && searchCount == 0) {
            lastSize = 0;
            if (mData != data) {
                mData.clear();
                mData.addAll(data);
            }
        } else {
            // For example, with 10 homes shown and 4 incoming, one of them already present,
            // lastSize is 10, 3 are appended, and markers are drawn for indexes 10 to 12.
            lastSize = mData == null ? 0 : mData.size();
            for (Home item : data) {
                if (mData == null)
                    mData = new ArrayList<>();
                if (!mData.contains(item))
                    mData.add(item);
            }
        }
        setMarkers();
        mAdapter.notifyDataSetChanged();
        // Each call counts as a load, so every call after the first merges.
        searchCount++;
    }

    /**
     * Saves mRecyclerPosition with the list state and, after a restore, scrolls back to it 200 ms
     * after the first completed layout.
     */
    class MyLayoutManager extends LinearLayoutManager {
        private boolean isRestored;

        public MyLayoutManager(Context context, int orientation, boolean reverseLayout) {
            super(context, orientation, reverseLayout);
        }

        @Override
        public void onLayoutCompleted(RecyclerView.State state) {
            super.onLayoutCompleted(state);
            if (isRestored && mRecyclerPosition > -1) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        scrollToPosition(mRecyclerPosition);
                    }
                }, 200);
            }
            // Cleared after the first layout, so the restore scroll runs only once.
            isRestored = false;
        }

        @Override
        public Parcelable onSaveInstanceState() {
            Parcelable savedState = super.onSaveInstanceState();
            Bundle bundle = new Bundle();
            bundle.putParcelable("saved_state", savedState);
            bundle.putInt("position", mRecyclerPosition);
            return bundle;
        }

        @Override
        public void onRestoreInstanceState(Parcelable state) {
            Parcelable savedState = null;

            try {
                savedState = ((Bundle) state).getParcelable("saved_state");
                // Defaults to -1 when missing, and the restore scroll runs only for positions
                // above -1. A state that is not a Bundle lands in the catch, and the superclass
                // then gets null.
                mRecyclerPosition = ((Bundle) state).getInt("position", -1);
            } catch (Exception e) {
            }
            isRestored = true;
            super.onRestoreInstanceState(savedState);
        }
    }
}
