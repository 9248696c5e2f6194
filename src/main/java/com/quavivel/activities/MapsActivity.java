/*
 * Shows one home on a map and offers driving directions to it. The home arrives as a parcelable
 * extra under KEY, which createIntent puts there. onCreate reads it, wires the back and directions
 * buttons, and asks the map fragment for its map; onMapReady then places the marker. Both the
 * on-screen back button and system back leave through finishThis, which returns to the apartment
 * view for the same home.
 */
package com.quavivel.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.quavivel.R;
import com.quavivel.models.Home;

public class MapsActivity extends FragmentActivity implements OnMapReadyCallback {

    private static final String KEY = "home";
    private GoogleMap mMap;

    private Home mHome;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maps);
        // Without the extra, mHome stays null and onMapReady draws nothing.
        if (getIntent().hasExtra(KEY)) {
            mHome = getIntent().getParcelableExtra(KEY);
        }

        findViewById(R.id.action_back_maps).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishThis();
            }
        });

        findViewById(R.id.action_map_direction).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds a navigation URI from the decimal coordinates and limits the view intent
                // to the Google Maps app package; for example, lat 44.8 and lon 20.4 give
                // google.navigation:q=44.8,20.4.
                String coordinates = mHome.getLat() + "," + mHome.getLon();
                String data = "google.navigation:q=" + coordinates;
                Uri gmmIntentUri = Uri.parse(data);
                Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                mapIntent.setPackage("com.google.android.apps.maps");
                startActivity(mapIntent);
            }
        });

        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);
    }


    /**
     * Called when the map is ready to be used.
     * Adds a marker at the home's location and zooms the camera to it,
     * if the home has non-zero coordinates.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;

        // A zero in either coordinate counts as no location, so lat 0 with lon 20.4 skips both the
        // marker and the camera move.
        if(mHome != null && mHome.getLat() != 0 && mHome.getLon() != 0) {
            LatLng homeLocation = new LatLng(mHome.getLat(), mHome.getLon());
            mMap.addMarker(new MarkerOptions().position(homeLocation).title(""));
            mMap.moveCamera(CameraUpdateFactory.newLatLng(homeLocation));
            // Centres on the marker first, then animates the zoom to level 16 over 225 ms.
            mMap.animateCamera(CameraUpdateFactory.zoomTo(16), 225, null);
        }
    }

    public static Intent createIntent(BaseActivity context, Home apartment) {
        Intent intent = new Intent(context, MapsActivity.class);
        intent.putExtra(KEY, apartment);
        return intent;
    }

    @Override
    public void onBackPressed() {
        finishThis();
    }

    private void finishThis() {
        finish();
        Intent intent = ApartmentViewActivity.createIntent(MapsActivity.this, mHome);
        // With FLAG_ACTIVITY_CLEAR_TOP, an apartment view already in the task is brought back and
        // everything above it is closed, instead of a new one stacking on top.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }
}
