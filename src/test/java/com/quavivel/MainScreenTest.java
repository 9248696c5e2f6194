/*
 * Runs the main screen under Robolectric against the test listings server and covers Discover rows
 * and cards, See all and its map, tab switches, refresh after a saved-home change, late answers,
 * empty categories and the update notice. shown walks the window's view tree for visible views of
 * one id. inContainer finds the fragment shown in the main container. serverIds asks the server
 * directly over HTTP, so the app's rows can be compared with the server's own order. Several tests
 * hold the server's monitor to keep answers back until their rows have been scrolled away.
 * restartApp reruns the application's onCreate over the stored preferences, and dialogs are read
 * through ShadowDialog.
 */
package com.quavivel;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.google.android.material.tabs.TabLayout;
import com.squareup.picasso.Picasso;
import com.quavivel.activities.ApartmentViewActivity;
import com.quavivel.activities.MyListingActivity;
import com.quavivel.activities.MyRealityMain;
import com.quavivel.fragments.DiscoverFragment;
import com.quavivel.fragments.SeeAllFragment;
import com.quavivel.fragments.more.MoreFragment;
import com.quavivel.models.Home;
import com.quavivel.models.SavedHome;
import com.quavivel.receivers.NetworkStatusService;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import io.realm.Realm;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main screen, Discover and See all, from the app's start. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MainScreenTest {

    /**
     * Depth-first and pre-order, so matches come parent before child and in child order. isShown
     * requires every ancestor to be visible, so views on hidden tabs or fragments are skipped.
     */
    static List<View> shown(View v, int id, List<View> out) {
        if (v.getId() == id && v.isShown())
            out.add(v);
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                shown(((ViewGroup) v).getChildAt(i), id, out);
        return out;
    }

    static List<View> shown(MyRealityMain main, int id) {
        // Starting at the decor view covers the whole window, dialogs excepted.
        return shown(main.getWindow().getDecorView(), id, new ArrayList<View>());
    }

    static Fragment inContainer(MyRealityMain main) {
        // The first visible fragment in the container, in the manager's order, is returned; the
        // result is null while a transaction is pending or nothing is shown.
        for (Fragment f : main.getSupportFragmentManager().getFragments())
            if (f.getId() == R.id.quavivel_container_id && f.isVisible())
                return f;
        return null;
    }

    /** The listing ids the server stand-in's search of that id holds, asked directly. */
    static List<Long> serverIds(String searchId) throws Exception {
        // The server address comes from the quavivel.server system property and must end in a
        // slash. Page 1 with count 50 is asked, so at most 50 ids come back.
        String url = System.getProperty("quavivel.server") + "api/app/search?lang=en&count=50&page=1&id=" + searchId + "&currency=1";
        // The call runs synchronously on the test thread, so it does not wait on the main looper
        // the app uses.
        String body = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute().body().string();
        JSONArray data = new JSONObject(body).getJSONArray("data");
        List<Long> ids = new ArrayList<>();
        for (int i = 0; i < data.length(); i++)
            ids.add(data.getJSONObject(i).getLong("id"));
        return ids;
    }

    static void waitForCards(MyRealityMain main) {
        // More than one price label means at least two cards are on screen, not just the first
        // row's first card.
        TestQuaviVelApp.waitFor(() -> shown(main, R.id.label_item_disc_horizontal_cost).size() > 1);
    }

    /** A new process: QuaviVelApp.onCreate runs again over the stored preferences. */
    static void restartApp() {
        ((QuaviVelApp) RuntimeEnvironment.getApplication()).onCreate();
    }

    @Test
    public void discoverCardsSeeAllAndBack() throws Exception {
        MyRealityMain main = Robolectric.buildActivity(MyRealityMain.class).setup().get();
        TabLayout tabs = main.findViewById(R.id.tabs_activity_quavivel);
        // The main screen has five tabs; the tests use 0 Discover, 1 Search, 2 Add, 3 Favourites
        // and 4 More.
        assertEquals(5, tabs.getTabCount());
        waitForCards(main);
        String[] names = main.getResources().getStringArray(R.array.discovery_items);
        String[] ids = main.getResources().getStringArray(R.array.discover_ids);
        // One Discover row per category name while every category has listings.
        assertEquals(names.length, ((RecyclerView) main.findViewById(R.id.recycler_fragment_discover)).getAdapter().getItemCount());
        assertEquals(names[0], ((TextView) shown(main, R.id.label_item_disc_vertical_type).get(0)).getText().toString());
        assertTrue(((TextView) shown(main, R.id.label_item_disc_horizontal_cost).get(0)).getText().toString().endsWith(" $"));

        // The heart saves the card's listing; the card opens it.
        shown(main, R.id.img_item_disc_horizontal_fav).get(0).performClick();
        // The heart tap must store exactly one SavedHome at once, with no waiting.
        List<SavedHome> saved = Realm.getDefaultInstance().where(SavedHome.class).findAll();
        assertEquals(1, saved.size());
        View card = shown(main, R.id.img_item_disc_horizontal).get(0);
        // Climbing to the first RecyclerView parent reaches the card view inside its horizontal
        // row, the view whose click opens the listing.
        while (!(card.getParent() instanceof RecyclerView))
            card = (View) card.getParent();
        card.performClick();
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(ApartmentViewActivity.class.getName(), detail.getComponent().getClassName());
        Home home = detail.getParcelableExtra("home");
        assertEquals(saved.get(0).getId(), home.getId());
        // The opened home is both the one just saved and the server's first listing for the first
        // category.
        assertEquals(serverIds(ids[0]).get(0), home.getId());

        // Add opens the submit screen and comes back to Discover; More shows its fragment.
        tabs.getTabAt(2).select();
        // Selecting Add starts the submit screen and puts the selection back on Discover; both
        // must happen before going on.
        TestQuaviVelApp.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null && tabs.getSelectedTabPosition() == 0);
        // The class is compared by name, so the submit activity class is not referenced.
        assertEquals("com.quavivel.activities.SubmitRecyclerActivity", shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        tabs.getTabAt(4).select();
        TestQuaviVelApp.settle(100);
        assertTrue(inContainer(main) instanceof MoreFragment);
        // My listings before any submission says so on screen.
        main.findViewById(R.id.action_more_my_listings).performClick();
        MyListingActivity mine = Robolectric.buildActivity(MyListingActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        View none = mine.findViewById(R.id.no_result_my_listing);
        // The empty-list view must be shown and laid out with a nonzero size, not merely set
        // visible.
        TestQuaviVelApp.waitFor(() -> none.isShown() && none.getWidth() > 0 && none.getHeight() > 0);
        tabs.getTabAt(0).select();
        waitForCards(main);

        // See all of the second row lists that category's listings; back returns to Discover.
        shown(main, R.id.action_item_disc_vertical_type).get(1).performClick();
        TestQuaviVelApp.waitFor(() -> main.getSearchedHomes().size() > 0);
        assertEquals(ids[1], ((SeeAllFragment) inContainer(main)).getSearchId());
        List<Long> listed = new ArrayList<>();
        for (Home h : main.getSearchedHomes())
            listed.add(h.getId());
        // The See all list must match the server's first page in order.
        assertEquals(serverIds(ids[1]), listed);
        // The back control of the See all screen returns to Discover and leaves tab 0 selected.
        main.findViewById(R.id.action_bak_submit_listing).performClick();
        TestQuaviVelApp.settle(200);
        assertTrue(inContainer(main) instanceof DiscoverFragment);
        assertEquals(0, tabs.getSelectedTabPosition());

        // A tab picked over See all takes its place.
        waitForCards(main);
        // See all of the first row is opened, and the More tab is then picked while it is shown.
        shown(main, R.id.action_item_disc_vertical_type).get(0).performClick();
        TestQuaviVelApp.settle(100);
        tabs.getTabAt(4).select();
        TestQuaviVelApp.settle(200);
        assertTrue(inContainer(main) instanceof MoreFragment);
        assertEquals(4, tabs.getSelectedTabPosition());

        // After the rows on screen are swiped to their last card, every row, as it comes into view in a
        // reused holder, loads its category's first page.
        tabs.getTabAt(0).select();
        waitForCards(main);
        RecyclerView rows = main.findViewById(R.id.recycler_fragment_discover);
        // Each visible horizontal row is moved to its third card (position 2), so the holders are
        // recycled in a scrolled state.
        for (View r : shown(main, R.id.recycler_item_disc_horizontal))
            ((RecyclerView) r).scrollToPosition(2);
        TestQuaviVelApp.settle(200);
        // So do rows shown in holders whose own answers came too late (the server held them) and were dropped.
        synchronized (TestQuaviVelApp.server()) {
            for (int i : new int[]{names.length - 1, names.length / 2, 0}) {
                rows.scrollToPosition(i);
                TestQuaviVelApp.settle(200);
            }
        }
        // Once the lock is released, each category is scrolled into view in turn and must hold its
        // own first page, cut to at most three cards.
        for (int i = 0; i < ids.length; i++) {
            String id = ids[i];
            rows.scrollToPosition(i);
            TestQuaviVelApp.waitFor(() -> main.getHomeDiscover(id) != null);
            List<Long> row = new ArrayList<>();
            for (Home h : main.getHomeDiscover(id))
                row.add(h.getId());
            List<Long> all = serverIds(id);
            // min() covers categories with fewer than three listings; the category name labels the
            // failure.
            assertEquals(names[i], all.subList(0, Math.min(3, all.size())), row);
        }
    }

    /**
     * After the main screen comes back to the front twice, a change to the saved homes while another tab
     * is shown refreshes Discover once, not once per start; images carry no debug markers in this release build.
     */
    @Test
    public void aSavedHomeChangeRefreshesDiscoverOnceAfterComingBack() {
        // The controller is kept so the lifecycle can be driven after setup.
        ActivityController<MyRealityMain> controller = Robolectric.buildActivity(MyRealityMain.class).setup();
        MyRealityMain main = controller.get();
        waitForCards(main);
        assertFalse(Picasso.get().areIndicatorsEnabled());
        // Two full stop and restart cycles. If each start added its own saved-home listener, the
        // later change would refresh Discover once per listener.
        controller.pause().stop().restart().start().resume();
        controller.pause().stop().restart().start().resume();
        ((TabLayout) main.findViewById(R.id.tabs_activity_quavivel)).getTabAt(4).select();
        TestQuaviVelApp.settle(100);
        // A one-element array lets the anonymous observer count, since locals captured by it must
        // be effectively final.
        int[] refreshed = {0};
        ((RecyclerView) main.findViewById(R.id.recycler_fragment_discover)).getAdapter()
                .registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
                    @Override
                    public void onChanged() {
                        refreshed[0]++;
                    }
                });
        // Writing any SavedHome in a Realm transaction is the change; its contents do not matter.
        Realm.getDefaultInstance().executeTransaction(realm -> realm.insertOrUpdate(new SavedHome()));
        TestQuaviVelApp.settle(100);
        // Exactly one onChanged is expected, although More is the tab shown.
        assertEquals(1, refreshed[0]);
    }

    /** Answers that come (the server holds them) after their rows were scrolled past, offline, fill no other row. */
    @Test
    public void lateAnswersFillNoOtherRow() throws Exception {
        MyRealityMain main;
        // The screen is built under the server's monitor, so none of Discover's requests are
        // answered before the device goes offline and the rows move.
        synchronized (TestQuaviVelApp.server()) {
            main = Robolectric.buildActivity(MyRealityMain.class).setup().get();
            // The network service the main screen started is built by hand, because Robolectric
            // only records started services.
            Robolectric.buildService(NetworkStatusService.class, shadowOf(main.getApplication()).getNextStartedService()).create();
            Context app = RuntimeEnvironment.getApplication();
            // Clearing the active network and broadcasting the connectivity change puts the app
            // offline as it sees it.
            shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
            app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            RecyclerView rows = main.findViewById(R.id.recycler_fragment_discover);
            // Scrolls to the last row, then back to row 4, leaving requests of several holders
            // unanswered.
            for (int i : new int[]{rows.getAdapter().getItemCount() - 1, 4}) {
                rows.scrollToPosition(i);
                TestQuaviVelApp.settle(200);
            }
        }
        // The monitor is released above, so the held answers arrive during this second.
        TestQuaviVelApp.settle(1000);
        for (String id : main.getResources().getStringArray(R.array.discover_ids)) {
            // Rows that never got data are skipped; any row with data must hold its own category's
            // first three, not another row's answer.
            if (main.getHomeDiscover(id) == null)
                continue;
            List<Long> row = new ArrayList<>();
            for (Home h : main.getHomeDiscover(id))
                row.add(h.getId());
            assertEquals(id, serverIds(id).subList(0, 3), row);
        }
    }

    /** A category the server has no listings for drops its own row, and See all below it opens its own. */
    @Test
    public void emptyCategoriesDropTheirOwnRows() throws Exception {
        String[] names = RuntimeEnvironment.getApplication().getResources().getStringArray(R.array.discovery_items);
        String[] ids = RuntimeEnvironment.getApplication().getResources().getStringArray(R.array.discover_ids);
        // The server's private mSearches map is reached by reflection, so a category's search can
        // be removed and the server then finds nothing for it.
        java.lang.reflect.Field f = stubserver.ListingsServer.class.getDeclaredField("mSearches");
        f.setAccessible(true);
        java.util.Map<?, ?> searches = (java.util.Map<?, ?>) f.get(TestQuaviVelApp.server());
        // Removals add up: the first pass removes ids[0]; the second removes ids[1] while ids[0]
        // stays gone. Two categories are then empty, and the rows drop to names.length - 2.
        for (int empty : new int[]{1, 2}) {
            synchronized (TestQuaviVelApp.server()) {
                // The removal is made under the server's monitor, so it does not overlap a search
                // the server is answering.
                searches.remove(ids[empty - 1]);
            }
            MyRealityMain main = Robolectric.buildActivity(MyRealityMain.class).setup().get();
            RecyclerView rows = main.findViewById(R.id.recycler_fragment_discover);
            TestQuaviVelApp.waitFor(() -> rows.getAdapter().getItemCount() == names.length - empty);
            waitForCards(main);
            // With the first 'empty' categories gone, row 0 must show names[empty], and its See
            // all must open ids[empty].
            View row = rows.findViewHolderForAdapterPosition(0).itemView;
            assertEquals(names[empty], ((TextView) row.findViewById(R.id.label_item_disc_vertical_type)).getText().toString());
            row.findViewById(R.id.action_item_disc_vertical_type).performClick();
            TestQuaviVelApp.settle(100);
            assertEquals(ids[empty], ((SeeAllFragment) inContainer(main)).getSearchId());
        }
    }

    @Test
    public void seeAllMapSearchesTheRowsCategory() throws Exception {
        // Location permissions and a last known fix are given before the screen starts, so its map
        // can place itself.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(40.1872);
        here.setLongitude(44.5152);
        here.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        MyRealityMain main = Robolectric.buildActivity(MyRealityMain.class).setup().get();
        waitForCards(main);
        // Row 2's category shares no listing with discover_ids[0], the id the map would fall back to.
        String id = main.getResources().getStringArray(R.array.discover_ids)[2];
        List<Long> category = serverIds(id);
        RecyclerView rows = main.findViewById(R.id.recycler_fragment_discover);
        // Row 2 is scrolled into view so its holder exists before its See all is tapped.
        rows.scrollToPosition(2);
        TestQuaviVelApp.waitFor(() -> rows.findViewHolderForAdapterPosition(2) != null);
        rows.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.action_item_disc_vertical_type).performClick();
        TestQuaviVelApp.settle(100);
        ((TabLayout) main.findViewById(R.id.tab_see_all)).getTabAt(1).select();
        SeeAllFragment seeAll = (SeeAllFragment) inContainer(main);
        List<GoogleMap> map = new ArrayList<>();
        // The map is requested until the fragment is ready; once received it is kept, and the wait
        // goes on until it has markers.
        TestQuaviVelApp.waitFor(() -> {
            Fragment f = seeAll.getChildFragmentManager().findFragmentByTag("SearchMapFragment");
            SupportMapFragment mf = f == null || f.getView() == null ? null
                    : (SupportMapFragment) f.getChildFragmentManager().findFragmentById(R.id.map_search_fragment);
            if (mf != null && map.isEmpty())
                mf.getMapAsync(map::add);
            return !map.isEmpty() && !map.get(0).getMarkers().isEmpty();
        });
        // A short settle lets markers still arriving be added before they are all checked.
        TestQuaviVelApp.settle(300);
        for (Marker m : map.get(0).getMarkers())
            assertTrue(category.contains(((Home) m.getTag()).getId()));
    }

    @Test
    public void updateNoticeOnlyForAnOlderInstallAndOnce() {
        // These are the preferences that restartApp's onCreate reads.
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("my_realty", Context.MODE_PRIVATE);
        // A fresh install: no notice on the first start nor on the next.
        Robolectric.buildActivity(MyRealityMain.class).setup();
        assertNull(ShadowDialog.getLatestDialog());
        restartApp();
        Robolectric.buildActivity(MyRealityMain.class).setup();
        assertNull(ShadowDialog.getLatestDialog());

        // An install whose stored version is older: the notice once.
        prefs.edit().putBoolean("first_launch", false).putInt("last_version", 120).commit();
        restartApp();
        Robolectric.buildActivity(MyRealityMain.class).setup();
        androidx.appcompat.app.AlertDialog notice = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(notice.isShowing());
        assertEquals("Application updated to newer version", ((TextView) notice.findViewById(android.R.id.message)).getText().toString());
        // Tapping the positive button dismisses the notice and, per the last assertion, lets the
        // stored version move up.
        notice.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        TestQuaviVelApp.settle(50);
        // Resetting ShadowDialog makes the null check below mean that no new dialog appeared.
        ShadowDialog.reset();
        restartApp();
        Robolectric.buildActivity(MyRealityMain.class).setup();
        assertNull(ShadowDialog.getLatestDialog());
        // The stored version was moved up from 120 to no less than 136.
        assertFalse(prefs.getInt("last_version", 0) < 136);
    }
}
