package com.quavivel.activities;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.quavivel.QuaviVelApp;
import com.quavivel.R;
import com.quavivel.client.Client;
import com.quavivel.client.OnResponseListener;
import com.quavivel.fragments.BaseFragment;
import com.quavivel.intefaces.LocationChangeSubscribe;
import com.quavivel.intefaces.NetworkMessageController;
import com.quavivel.models.Home;
import com.quavivel.models.Regions;
import com.quavivel.utils.ConnectivityChangeBinder;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base of the app's screens. While shown it is the network banner's controller. It keeps the
 * state the fragments and adapters share (searched homes, the Discover cache), opens fragments in
 * a container, hands activity-level results on to its fragments, and offers location, a progress
 * dialog and the photo chooser.
 */
public class BaseActivity extends AppCompatActivity implements NetworkMessageController {

    protected static final int REQUEST_CAMERA = 1;
    protected static final int REQUEST_GALLERY = 2;
    private static final int REQUEST_LOCATION_PERMISSION = 1301;
    private static final int REQUEST_CAMERA_PERMISSION = 1302;
    private static final int MAX_IMAGES = 15;
    private static final long LOCATION_MIN_TIME = 10000;
    private static final float LOCATION_MIN_DISTANCE = 10;

    /**
     * The listing whose detail screen is reopened on the main screen's next resume; set before
     * the dialer opens.
     */
    protected static Home sViewedHome;

    protected FragmentManager mFragmentManager;
    protected BaseFragment mLastOpenFragment;

    /**
     * The file the camera writes the photo to (request 1).
     */
    public String capturedImagePath;
    /**
     * The same file as a path-only Uri, so toString() gives the path the upload opens as a File.
     */
    public Uri capturedImageUri;

    private final List<Home> mSearchedHomes = new ArrayList<>();
    private final Map<String, List<Home>> mHomeDiscover = new HashMap<>();
    private final Set<String> mCommercialIds = new HashSet<>();
    /**
     * Fragments this instance opened. Others found in a container were restored from a previous
     * instance of the screen, and are removed when a fragment is opened there.
     */
    private final Set<Fragment> mOpenedFragments = Collections.newSetFromMap(new WeakHashMap<Fragment, Boolean>());

    private FirebaseAnalytics mFirebaseAnalytics;
    private ProgressDialog mProgressDialog;

    private LocationManager mLocationManager;
    private Location mLocation;
    private boolean mLocationUpdatesOn;
    private boolean mLocationPermissionAsked;
    /**
     * Told of every location update.
     */
    private final List<LocationChangeSubscribe> mLocationSubscribers = new ArrayList<>();
    /**
     * Waiting for one location: asked before the permission was granted or before any fix.
     */
    private final List<LocationChangeSubscribe> mLocationWaiting = new ArrayList<>();

    private final LocationListener mLocationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            onNewLocation(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    /**
     * Returns the regions and the districts of all of them, loaded from the server.
     */
    public interface RegionsListener {
        void onLoad(List<Regions> regions, List<Regions> districts);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mFragmentManager = getSupportFragmentManager();
        mLocationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        ConnectivityChangeBinder.getInstance().setController(this);
        QuaviVelApp.instance().setVisibleActivity(getClass());
        // Only the screen in front hears of a change: one that comes back shows the banner as things
        // are now, and one left showing it reloads once online.
        View banner = findViewById(R.id.label_internet_error);
        if (!ConnectivityChangeBinder.getInstance().hasConnection()) {
            showMessage();
        } else if (banner != null && banner.getVisibility() == View.VISIBLE) {
            hideMessage(true);
        }
        if (mLocationUpdatesOn) {
            requestLocationUpdates();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        ConnectivityChangeBinder.getInstance().setController(null);
        QuaviVelApp.instance().setVisibleActivity(null);
        mLocationManager.removeUpdates(mLocationListener);
    }

    @Override
    protected void onDestroy() {
        hideProgressDialog();
        mLocationSubscribers.clear();
        mLocationWaiting.clear();
        super.onDestroy();
    }

    /**
     * Screens with a label_internet_error banner show it; others have nothing to show.
     */
    @Override
    public void showMessage() {
        View label = findViewById(R.id.label_internet_error);
        if (label != null) {
            label.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void hideMessage(boolean withError) {
        View label = findViewById(R.id.label_internet_error);
        if (label != null) {
            label.setVisibility(View.GONE);
        }
    }

    /**
     * FragmentActivity already delivers the results of requests a fragment started itself (their
     * codes carry the fragment's index above the low 16 bits). A request started through the
     * activity, like the filter SearchFragment opens, reaches the fragments only from here.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if ((requestCode >> 16) != 0) {
            return;
        }
        for (Fragment fragment : mFragmentManager.getFragments()) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Handles the location and camera permissions asked here, then hands every activity-level
     * result on to the fragments (BaseFragment passes it on to its last opened child).
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if ((requestCode >> 16) != 0) {
            return;
        }
        if (requestCode == REQUEST_LOCATION_PERMISSION) {
            mLocationPermissionAsked = false;
            if (hasLocationPermission()) {
                List<LocationChangeSubscribe> waiting = new ArrayList<>(mLocationWaiting);
                mLocationWaiting.clear();
                for (LocationChangeSubscribe subscribe : waiting) {
                    getLocation(subscribe);
                }
            } else {
                mLocationWaiting.clear();
            }
        } else if (requestCode == REQUEST_CAMERA_PERMISSION) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                openCamera();
            }
        }
        for (Fragment fragment : mFragmentManager.getFragments()) {
            fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    public void openFragment(BaseFragment fragment, int containerId) {
        openFragment(fragment, containerId, true);
    }

    /**
     * Shows the fragment in the container and hides the others there. A fragment not added yet is
     * added, and with addToBackStack the addition is a back stack entry, so popBackStack takes it
     * away again and shows the fragment it covered.
     */
    public void openFragment(BaseFragment fragment, int containerId, boolean addToBackStack) {
        mLastOpenFragment = fragment;
        if (isFinishing()) return;
        FragmentTransaction ft = mFragmentManager.beginTransaction();
        // The opened ones include additions still waiting to run, which getFragments() lacks.
        Set<Fragment> fragments = new LinkedHashSet<>(mFragmentManager.getFragments());
        fragments.addAll(mOpenedFragments);
        for (Fragment f : fragments) {
            if (f == fragment || f.getId() != containerId) {
                continue;
            }
            if (!mOpenedFragments.contains(f)) {
                ft.remove(f);
            } else if (!f.isRemoving()) {
                ft.hide(f);
            }
        }
        // An addition already committed but not yet run counts as added, so the fragment is not
        // added twice when it is opened again before the first transaction runs.
        if (fragment.isAdded() || (mOpenedFragments.contains(fragment) && !fragment.isRemoving())) {
            ft.show(fragment);
        } else {
            String tag = fragment.getClass().getSimpleName();
            ft.add(containerId, fragment, tag);
            if (addToBackStack) {
                ft.addToBackStack(tag);
            }
        }
        mOpenedFragments.add(fragment);
        // Run together with a pop waiting before it (MyRealityMain pops See all, then opens a tab), so back stack
        // listeners see the fragment opened here, not the one the pop uncovered on its way.
        ft.setReorderingAllowed(true);
        ft.commitAllowingStateLoss();
    }

    /**
     * The fragment showing in the container: the last one added there that is not hidden. Fragments stay added
     * when hidden, so findFragmentById, which gives the last one added, may give a hidden one.
     */
    protected BaseFragment findShownFragment(int containerId) {
        BaseFragment shown = null;
        for (Fragment f : mFragmentManager.getFragments()) {
            if (f.getId() == containerId && !f.isHidden()) {
                shown = (BaseFragment) f;
            }
        }
        return shown;
    }

    /**
     * The live list of search results. Adapters keep this reference, so it is only ever changed in
     * place.
     */
    public List<Home> getSearchedHomes() {
        return mSearchedHomes;
    }

    public void addHomeToSearch(Home home) {
        mSearchedHomes.add(home);
    }

    public void clearSearch() {
        mSearchedHomes.clear();
    }

    /**
     * The homes loaded for a Discover row, or null when that row has not loaded yet.
     */
    public List<Home> getHomeDiscover(String resId) {
        return mHomeDiscover.get(resId);
    }

    public void setHomeDiscover(String resId, List<Home> homes) {
        mHomeDiscover.put(resId, homes);
    }

    public void addCommercialId(String id) {
        mCommercialIds.add(id);
    }

    public boolean isCommercial(String id) {
        return mCommercialIds.contains(id);
    }

    public FirebaseAnalytics getFbAnalytics() {
        if (mFirebaseAnalytics == null) {
            mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        }
        return mFirebaseAnalytics;
    }

    public void showProgressDialog() {
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(this);
            mProgressDialog.setCancelable(false);
        }
        if (!mProgressDialog.isShowing() && !isFinishing()) {
            mProgressDialog.show();
        }
    }

    public void hideProgressDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    // ---- Location ----

    private boolean hasLocationPermission() {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * True when location may be read. Otherwise asks for the permission and returns false; the
     * subscriber gets a location once it is granted.
     */
    public boolean checkLocationPermission(LocationChangeSubscribe subscribe) {
        if (hasLocationPermission()) {
            return true;
        }
        if (subscribe != null && !mLocationWaiting.contains(subscribe)) {
            mLocationWaiting.add(subscribe);
        }
        if (!mLocationPermissionAsked) {
            mLocationPermissionAsked = true;
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION}, REQUEST_LOCATION_PERMISSION);
        }
        return false;
    }

    /**
     * True when both location permissions are granted.
     */
    public boolean checkAllPermissions() {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    public void subscribeToLocationChange(LocationChangeSubscribe subscribe) {
        if (!mLocationSubscribers.contains(subscribe)) {
            mLocationSubscribers.add(subscribe);
        }
    }

    /**
     * Gives the subscriber the last known location at once if there is one, otherwise the first
     * fix, and keeps updates coming for the subscribed listeners. Without the permission nothing
     * happens here.
     */
    public void getLocation(LocationChangeSubscribe subscribe) {
        if (!hasLocationPermission()) {
            return;
        }
        Location last = getLocation();
        if (last != null) {
            subscribe.onChange(last);
        } else if (!mLocationWaiting.contains(subscribe)) {
            mLocationWaiting.add(subscribe);
        }
        mLocationUpdatesOn = true;
        requestLocationUpdates();
    }

    /**
     * The newest location known, or null.
     */
    public Location getLocation() {
        if (mLocation == null && hasLocationPermission()) {
            for (String provider : mLocationManager.getProviders(true)) {
                try {
                    Location location = mLocationManager.getLastKnownLocation(provider);
                    if (location != null && (mLocation == null || location.getTime() > mLocation.getTime())) {
                        mLocation = location;
                    }
                } catch (SecurityException ignored) {
                }
            }
        }
        return mLocation;
    }

    private void requestLocationUpdates() {
        if (!hasLocationPermission()) {
            return;
        }
        for (String provider : mLocationManager.getProviders(true)) {
            try {
                mLocationManager.requestLocationUpdates(provider, LOCATION_MIN_TIME, LOCATION_MIN_DISTANCE,
                        mLocationListener, Looper.getMainLooper());
            } catch (SecurityException | IllegalArgumentException ignored) {
                // A provider the granted permission does not cover is skipped.
            }
        }
    }

    private void onNewLocation(Location location) {
        mLocation = location;
        List<LocationChangeSubscribe> waiting = new ArrayList<>(mLocationWaiting);
        mLocationWaiting.clear();
        for (LocationChangeSubscribe subscribe : waiting) {
            if (!mLocationSubscribers.contains(subscribe)) {
                subscribe.onChange(location);
            }
        }
        for (LocationChangeSubscribe subscribe : new ArrayList<>(mLocationSubscribers)) {
            subscribe.onChange(location);
        }
    }

    // ---- Photo chooser ----

    /**
     * Offers the camera (result under request 1, the photo in capturedImagePath) or the gallery
     * (request 2, several images at once while more than one more may be added).
     */
    public void createChooserDialog(final int alreadyChosen) {
        new AlertDialog.Builder(this)
                .setItems(new CharSequence[]{"Camera", "Gallery"}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {
                            openCamera();
                        } else {
                            openGallery(alreadyChosen);
                        }
                    }
                })
                .show();
    }

    private void openCamera() {
        // The manifest asks for CAMERA, so the capture intent needs it granted.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA_PERMISSION);
            return;
        }
        File dir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        File file = new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
        capturedImagePath = file.getAbsolutePath();
        capturedImageUri = Uri.parse(capturedImagePath);
        Uri outputUri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", file);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivityForResult(intent, REQUEST_CAMERA);
    }

    private void openGallery(int alreadyChosen) {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, MAX_IMAGES - alreadyChosen > 1);
        startActivityForResult(intent, REQUEST_GALLERY);
    }

    /**
     * For screens that take picked images as Uris; nothing here calls it with a list yet.
     */
    public void onImagesSelected(List<? extends Uri> uris) {
    }

    // ---- Regions ----

    /**
     * Loads all regions, then the districts of all of them, and calls back on the main thread.
     * If the districts fail, the regions come with an empty district list; if the regions fail,
     * there is no call back.
     */
    public void getRegionsAndDistricts(final RegionsListener listener) {
        Client.getRegions(new OnResponseListener() {
            @Override
            public void onSuccess(JSONObject response) {
                final List<Regions> regions = parseRegions(response);
                List<String> ids = new ArrayList<>();
                for (Regions region : regions) {
                    ids.add(region.getId());
                }
                if (ids.isEmpty()) {
                    listener.onLoad(regions, new ArrayList<Regions>());
                    return;
                }
                Client.getDistrictForSelectedRegions(ids, new OnResponseListener() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        listener.onLoad(regions, parseRegions(response));
                    }

                    @Override
                    public void onFailed(JSONObject response, int code) {
                        listener.onLoad(regions, new ArrayList<Regions>());
                    }
                });
            }

            @Override
            public void onFailed(JSONObject response, int code) {
            }
        });
    }

    private static List<Regions> parseRegions(JSONObject response) {
        List<Regions> list = new ArrayList<>();
        try {
            JSONArray data = response.getJSONArray("data");
            Gson gson = new Gson();
            for (int i = 0; i < data.length(); i++) {
                list.add(gson.fromJson(data.getJSONObject(i).toString(), Regions.class));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }
}
