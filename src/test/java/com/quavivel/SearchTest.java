/*
 * Drives the Search tab of the main screen under Robolectric against the test listings server:
 * address search through the suggestion list, the list and map views, paging, a listing number set
 * in the filter, saved searches and reuse of rows. Most tests start from openSearchTab. Addresses
 * are searched with searchAddress, and map waits for the Search fragment's map child and returns
 * its GoogleMap. giveDeviceLocation feeds a GPS fix the camera checks compare with. addLandForRent
 * posts listings through the app's own Client, counting what the server already holds so that
 * repeated runs do not add duplicates. ids turns a result list into a space-joined string, for
 * exact comparisons.
 */
package com.quavivel;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.quavivel.activities.ApartmentViewActivity;
import com.quavivel.activities.MyRealityMain;
import com.quavivel.client.Client;
import com.quavivel.client.OnResponseListener;
import com.quavivel.models.Filter;
import com.quavivel.models.Home;
import com.quavivel.models.SavedSearch;
import com.quavivel.utils.PrefManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import io.realm.Realm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The Search tab against the listings server stand-in: address search, the list and the map, and
 * saved searches.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SearchTest {
    /**
     * The fix given to the device; the camera checks allow 1e-4 of difference from it.
     */
    private static final double DEVICE_LAT = 40.1792, DEVICE_LON = 44.5133;

    @Test
    public void addressSearchShowsListThenMapAndOpensListing() {
        // The location must be in place before the screen starts.
        giveDeviceLocation();
        MyRealityMain main = openSearchTab();
        // At first the tab lists sale apartments of the stored (default) filter.
        TestQuaviVelApp.waitFor(() -> main.getSearchedHomes().size() >= 7);

        searchAddress(main, 0, "tum", "Tumanyan St");
        // Only listing 1001 must match, compared as the joined id string.
        TestQuaviVelApp.waitFor(() -> ids(main.getSearchedHomes()).equals("1001"));
        View noResult = main.findViewById(R.id.no_result_search_list);
        assertEquals(View.GONE, noResult.getVisibility());

        // No apartment for sale on Northern Ave: the "no result" view shows.
        searchAddress(main, 0, "north", "Northern Ave");
        // An empty result must show the no-result view, then lay it out with a real size.
        TestQuaviVelApp.waitFor(() -> main.getSearchedHomes().isEmpty() && noResult.getVisibility() == View.VISIBLE);
        TestQuaviVelApp.waitFor(() -> noResult.isShown() && noResult.getWidth() > 0 && noResult.getHeight() > 0);
        // Searching Tumanyan again brings back a single result, so the map below has exactly one
        // marker.
        searchAddress(main, 0, "tum", "Tumanyan St");
        TestQuaviVelApp.waitFor(() -> ids(main.getSearchedHomes()).equals("1001"));

        TextView switchView = main.findViewById(R.id.action_fragment_search_map_view);
        switchView.performClick();
        // The switch control offers the way back, "List", once the map is shown.
        assertEquals("List", switchView.getText().toString());
        GoogleMap map = map(main);
        TestQuaviVelApp.waitFor(() -> map.getMarkers().size() == 1);
        Marker marker = map.getMarkers().get(0);
        assertEquals(1001L, (long) ((Home) marker.getTag()).getId());

        RecyclerView cards = main.findViewById(R.id.recycler_fragment_search_map);
        // The card strip stays hidden until a marker is tapped.
        assertEquals(View.INVISIBLE, cards.getVisibility());
        map.performMarkerClick(marker);
        assertEquals(View.VISIBLE, cards.getVisibility());
        TestQuaviVelApp.waitFor(() -> cards.getLayoutManager().findViewByPosition(0) != null);
        cards.getLayoutManager().findViewByPosition(0).performClick();
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(ApartmentViewActivity.class.getName(), opened.getComponent().getClassName());
        // The card opens the detail screen with the tapped marker's home as a parcelable.
        assertEquals(1001L, (long) ((Home) opened.getParcelableExtra("home")).getId());

        // Panned away, the map type changes and the camera stays; the current-location
        // button centres on the device again.
        map.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(40.3, 44.8)));
        main.findViewById(R.id.action_map_actions).performClick();
        // The first tap turns the map hybrid and the second turns it back to normal.
        TestQuaviVelApp.waitFor(() -> map.getMapType() == GoogleMap.MAP_TYPE_HYBRID);
        main.findViewById(R.id.action_map_actions).performClick();
        TestQuaviVelApp.waitFor(() -> map.getMapType() == GoogleMap.MAP_TYPE_NORMAL);
        // Changing the map type must not move the camera from where it was panned.
        assertEquals(40.3, map.getCameraPosition().target.latitude, 1e-4);
        main.findViewById(R.id.action_map_current_location).performClick();
        // Zoom 16 marks the move to the device's position as done; the target is then checked
        // against it.
        TestQuaviVelApp.waitFor(() -> map.getCameraPosition().zoom == 16f);
        assertEquals(DEVICE_LAT, map.getCameraPosition().target.latitude, 1e-4);
        assertEquals(DEVICE_LON, map.getCameraPosition().target.longitude, 1e-4);
    }

    @Test
    public void saveTogglesAndSavedSearchRunsAgainFromFavourites() {
        MyRealityMain main = openSearchTab();
        searchAddress(main, 0, "tum", "Tumanyan St");
        TestQuaviVelApp.waitFor(() -> ids(main.getSearchedHomes()).equals("1001"));

        TextView save = main.findViewById(R.id.action_fragment_search_save_search);
        // Each tap toggles between storing and removing the search, and the label follows.
        save.performClick();
        assertEquals("Remove search", save.getText().toString());
        List<SavedSearch> saved = Realm.getDefaultInstance().where(SavedSearch.class).findAll();
        assertEquals(1, saved.size());
        String id = saved.get(0).getSearchID();
        save.performClick();
        assertEquals("Save search", save.getText().toString());
        // Removal deletes the stored row looked up by its mSearchID.
        assertNull(Realm.getDefaultInstance().where(SavedSearch.class).equalTo("mSearchID", id).findFirst());
        // The search is saved again so Favourites has it later.
        save.performClick();

        // Another search, then the saved one opened from Favourites runs again on the Search tab.
        searchAddress(main, 0, "mash", "Mashtots Ave");
        TestQuaviVelApp.waitFor(() -> ids(main.getSearchedHomes()).equals("1002"));
        TabLayout tabs = main.findViewById(R.id.tabs_activity_quavivel);
        // Tab 3 holds Favourites, and its saved-searches list appears once its fragment is shown.
        tabs.getTabAt(3).select();
        TestQuaviVelApp.waitFor(() -> main.findViewById(R.id.action_fragment_fav_searches) != null);
        main.findViewById(R.id.action_fragment_fav_searches).performClick();
        RecyclerView favourites = main.findViewById(R.id.recycler_fragment_favorites);
        TestQuaviVelApp.waitFor(() -> favourites.getChildCount() == 1);
        favourites.getChildAt(0).performClick();
        // Tapping the saved search switches to tab 1 and reruns it, replacing Mashtots with 1001,
        // and the label shows it is saved.
        TestQuaviVelApp.waitFor(() -> ids(main.getSearchedHomes()).equals("1001"));
        assertEquals(1, tabs.getSelectedTabPosition());
        assertEquals("Remove search", save.getText().toString());
    }

    @Test
    public void nextPageAfterANewSearchFollowsItsFirstPage() {
        // 25 land plots for rent on Erebuni St (a kind no seeded search asks for), and a stored
        // filter asking for land for rent.
        addLandForRent(25, 100);
        // The filter is saved before the tab opens, so the tab's first search already asks for
        // land for rent.
        Filter filter = Filter.defaultFilter();
        filter.setSearchItemTyp(1);
        filter.setPropertyType(4);
        PrefManager.getInst().saveFilter(filter);

        MyRealityMain main = openSearchTab();
        RecyclerView list = main.findViewById(R.id.recycler_fragment_search_list);
        // The first search (the tab's own) pages 20 at a time as the list is scrolled.
        TestQuaviVelApp.waitFor(() -> scrolledCount(main, list) == 25);

        // A new search asks 20 first; scrolling then asks page 2 of 20, the last 5.
        searchAddress(main, 1, "ereb", "Erebuni St");
        // The new search's first page holds 20, even though the earlier search had reached 25.
        TestQuaviVelApp.waitFor(() -> main.getSearchedHomes().size() == 20);
        TestQuaviVelApp.waitFor(() -> scrolledCount(main, list) == 25);
        Set<Long> distinct = new HashSet<>();
        for (Home home : main.getSearchedHomes()) {
            distinct.add(home.getId());
        }
        // No id is repeated; page 2 of the earlier search would have brought back ids already on
        // the list.
        assertEquals(25, distinct.size());
        // The short last page ends paging, and the loading row with it.
        assertEquals(25, list.getAdapter().getItemCount());
    }

    @Test
    public void listingNumberFromTheFilterShowsOneMarker() {
        giveDeviceLocation();
        MyRealityMain main = openSearchTab();
        main.findViewById(R.id.action_fragment_search_map_view).performClick();
        GoogleMap map = map(main);
        TestQuaviVelApp.waitFor(() -> map.getMarkers().size() > 1);
        // Panned to listing 1009, the map adds the homes found there to those it has.
        int before = map.getMarkers().size();
        map.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(40.222025, 44.490352)));
        TestQuaviVelApp.waitFor(() -> map.getMarkers().size() > before);

        main.findViewById(R.id.action_fragment_search_filter).performClick();
        Intent filterScreen = shadowOf(main).getNextStartedActivity();
        Filter filter = Filter.getLastFilter();
        filter.setSearchId("1029");
        shadowOf(main).receiveResult(filterScreen, Activity.RESULT_OK,
                new Intent().putExtra("filter", new Gson().toJson(filter)));
        TestQuaviVelApp.waitFor(() -> map.getMarkers().size() == 1
                && ((Home) map.getMarkers().get(0).getTag()).getId() == 1029L);
    }

    @Test
    public void anAnswerForClearedTextShowsNoSuggestions() {
        MyRealityMain main = openSearchTab();
        // The answer for "tum" arrives only after the text has been cleared, and it must be
        // ignored.
        EditText input = main.findViewById(R.id.input_fragment_search_search);
        input.requestFocus();
        TestQuaviVelApp.waitFor(() -> main.findViewById(R.id.list_view_search_auto_complite) != null);
        input.setText("tum");
        input.setText("");
        ListView suggestions = main.findViewById(R.id.list_view_search_auto_complite);
        // A full second gives the late answer time to arrive before the empty list is checked.
        TestQuaviVelApp.settle(1000);
        assertEquals(0, suggestions.getAdapter().getCount());
    }

    @Test
    public void aRemovedSavedSearchLoadsNothingLater() {
        MyRealityMain main = openSearchTab();
        searchAddress(main, 0, "tum", "Tumanyan St");
        TestQuaviVelApp.waitFor(() -> ids(main.getSearchedHomes()).equals("1001"));
        TextView save = main.findViewById(R.id.action_fragment_search_save_search);
        save.performClick();
        String id = Realm.getDefaultInstance().where(SavedSearch.class).findAll().get(0).getSearchID();
        // The search is removed; its id is kept to reopen it as a Favourites row would.
        save.performClick();
        // Opened once removed (a Favourites row still on screen), then saved again, and the map shown.
        main.openSavedSearch(id);
        save.performClick();
        TextView switchView = main.findViewById(R.id.action_fragment_search_map_view);
        switchView.performClick();
        // Idling the main looper for two seconds runs the delayed work, including loads for the
        // reopened search.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // The label still reading List shows that the map view survived the reopen and the save.
        assertEquals("List", switchView.getText().toString());
    }

    @Test
    public void searchMapStaysAfterASeeAllMap() {
        MyRealityMain main = openSearchTab();
        main.findViewById(R.id.action_fragment_search_map_view).performClick();
        // Waits until the Search map exists, so its view can be held for the final check.
        map(main);
        Fragment search = main.getSupportFragmentManager().findFragmentByTag("SearchFragment");
        View searchMap = search.getChildFragmentManager().findFragmentByTag("SearchMapFragment").getView();
        TabLayout tabs = main.findViewById(R.id.tabs_activity_quavivel);
        tabs.getTabAt(0).select();
        TestQuaviVelApp.firstDiscoverCard(main);
        RecyclerView rows = main.findViewById(R.id.recycler_fragment_discover);
        // See all of Discover's first row opens the See all screen, and its tab 1 creates a second
        // map fragment under the same tag.
        rows.getChildAt(0).findViewById(R.id.action_item_disc_vertical_type).performClick();
        TestQuaviVelApp.settle(100);
        ((TabLayout) main.findViewById(R.id.tab_see_all)).getTabAt(1).select();
        Fragment seeAll = main.getSupportFragmentManager().findFragmentByTag("SeeAllFragment");
        TestQuaviVelApp.waitFor(() -> seeAll.getChildFragmentManager().findFragmentByTag("SearchMapFragment") != null
                && seeAll.getChildFragmentManager().findFragmentByTag("SearchMapFragment").getView() != null);
        tabs.getTabAt(1).select();
        TestQuaviVelApp.waitFor(() -> search.isVisible());
        // The same view held earlier is still shown, so the See all map did not replace the Search
        // map.
        assertTrue(searchMap.isShown());
    }

    @Test
    public void aReusedRowShowsNoSurfaceOfAnEarlierHome() {
        // The oldest land, listed last, gives no surface; the 11 after it 100 m².
        addLandForRent(1, 0);
        addLandForRent(11, 100);
        Filter filter = Filter.defaultFilter();
        filter.setSearchItemTyp(1);
        filter.setPropertyType(4);
        // A minimum surface of 0 keeps the land with no surface in the results.
        filter.setLandSurfaceMin(0);
        PrefManager.getInst().saveFilter(filter);
        MyRealityMain main = openSearchTab();
        RecyclerView list = main.findViewById(R.id.recycler_fragment_search_list);
        // 1 plus 11 lands gives 12 results.
        TestQuaviVelApp.waitFor(() -> main.getSearchedHomes().size() == 12);
        // Swiped down, the rows below come in holders reused from the rows above.
        RecyclerView[] last = new RecyclerView[1];
        // Scrolls 300 pixels per poll until the holder at position 11, the last row, is bound and
        // its pager has a child.
        TestQuaviVelApp.waitFor(() -> {
            list.scrollBy(0, 300);
            RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(11);
            last[0] = row == null ? null : row.itemView.findViewById(R.id.view_pager_search_list);
            return last[0] != null && last[0].getChildCount() > 0;
        });
        TextView sq = last[0].getChildAt(0).findViewById(R.id.label_item_disc_horizontal_list_sq);
        // The last row must not keep a "100 m²" from the holder it reused: its surface is either
        // hidden or empty.
        assertTrue(!sq.isShown() || sq.getText().length() == 0);
    }

    private static MyRealityMain openSearchTab() {
        MyRealityMain main = Robolectric.buildActivity(MyRealityMain.class).setup().get();
        ((TabLayout) main.findViewById(R.id.tabs_activity_quavivel)).getTabAt(1).select();
        // The list exists only once the Search fragment's view has been created.
        TestQuaviVelApp.waitFor(() -> main.findViewById(R.id.recycler_fragment_search_list) != null);
        return main;
    }

    /** Focuses the field, picks the sale/rent/daily tab, types, and taps the one suggestion. */
    private static void searchAddress(MyRealityMain main, int type, String text, String street) {
        EditText input = main.findViewById(R.id.input_fragment_search_search);
        input.requestFocus();
        // Focusing brings up the suggestion list; it is looked up only once it exists.
        TestQuaviVelApp.waitFor(() -> main.findViewById(R.id.list_view_search_auto_complite) != null);
        ((TabLayout) main.findViewById(R.id.tabs_search_tab)).getTabAt(type).select();
        input.setText(text);
        ListView suggestions = main.findViewById(R.id.list_view_search_auto_complite);
        TestQuaviVelApp.waitFor(() -> suggestions.getAdapter().getCount() == 1);
        // A fresh row is built from the adapter to read the suggestion's label, independent of
        // what is on screen.
        View row = suggestions.getAdapter().getView(0, null, suggestions);
        assertEquals(street, ((TextView) row.findViewById(R.id.select_text)).getText().toString());
        suggestions.performItemClick(row, 0, 0);
    }

    private static GoogleMap map(MyRealityMain main) {
        Fragment search = main.getSupportFragmentManager().findFragmentByTag("SearchFragment");
        // Both the map child fragment and its view must exist before its SupportMapFragment can be
        // found.
        TestQuaviVelApp.waitFor(() -> search.getChildFragmentManager().findFragmentByTag("SearchMapFragment") != null
                && search.getChildFragmentManager().findFragmentByTag("SearchMapFragment").getView() != null);
        Fragment mapScreen = search.getChildFragmentManager().findFragmentByTag("SearchMapFragment");
        SupportMapFragment mapFragment = (SupportMapFragment) mapScreen.getChildFragmentManager()
                .findFragmentById(R.id.map_search_fragment);
        GoogleMap[] map = new GoogleMap[1];
        // The map is delivered asynchronously, so it is kept in an array the lambda can write.
        mapFragment.getMapAsync(m -> map[0] = m);
        TestQuaviVelApp.waitFor(() -> map[0] != null);
        return map[0];
    }

    private static void giveDeviceLocation() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(DEVICE_LAT);
        location.setLongitude(DEVICE_LON);
        location.setTime(System.currentTimeMillis());
        // The provider is enabled so the simulated fix counts as a GPS location.
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(manager).simulateLocation(location);
    }

    /** Scrolls the list to its end (the user reaching the last row) and gives the count shown. */
    private static int scrolledCount(MyRealityMain main, RecyclerView list) {
        // Scrolling to the last adapter position, which can be a loading row, is what asks for the
        // next page; the count only changes on a later poll.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        return main.getSearchedHomes().size();
    }

    /** Posts the listings through the app's own client once per server (the server outlives a test). */
    private static void addLandForRent(int count, int space) {
        int present = 0;
        // Existing listings are counted by the marker comment and by surface, so calls with
        // different surfaces are counted apart.
        for (Map<String, String> added : TestQuaviVelApp.server().getAddedListings().values()) {
            // total_space is compared as a string, since the server keeps the posted form values.
            if ("paging land".equals(added.get("additional_comments")) && ("" + space).equals(added.get("total_space"))) {
                present++;
            }
        }
        AtomicInteger answered = new AtomicInteger();
        // With enough already present, toAdd is 0, nothing is posted, and the wait ends at once.
        int toAdd = count - present;
        for (int i = 0; i < toAdd; i++) {
            Map<String, Object> form = new HashMap<>();
            form.put("item_type", 1);
            form.put("property_type", 4);
            form.put("region", 5);
            form.put("district", 18);
            form.put("street_id", 117);
            // Each price is set apart by its index: 500, 501 and so on.
            form.put("price", 500 + i);
            form.put("currency", 1);
            form.put("total_space", space);
            form.put("images[0]", "l1034_1.jpg");
            form.put("additional_comments", "paging land");
            Client.uploadPost(form, new OnResponseListener() {
                @Override
                public void onSuccess(JSONObject object) {
                    answered.incrementAndGet();
                }

                @Override
                public void onFailed(JSONObject object, int errorCode) {
                }
            });
        }
        // Returns only after every post has been answered successfully.
        TestQuaviVelApp.waitFor(() -> answered.get() == toAdd);
    }

    private static String ids(List<Home> homes) {
        StringBuilder b = new StringBuilder();
        for (Home home : homes) {
            // A space is put before each id except the first, so one home gives "1001" and an
            // empty list gives "".
            b.append(b.length() == 0 ? "" : " ").append(home.getId());
        }
        return b.toString();
    }
}
