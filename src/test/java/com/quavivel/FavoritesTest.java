/*
 * Fills Realm with saved searches and saved homes, hearts listings on Discover, then drives the
 * Favourites tab (index 3) of MyRealityMain. That tab shows the homes list, the saved-searches
 * list opened by action_fragment_fav_searches, an edit mode toggled by action_edit_favorites that
 * allows swipe-to-delete, and a count badge on the tab icon. Results are checked both on the
 * RecyclerView rows and in Realm through savedIds. Two tests hold the monitor of
 * TestQuaviVelApp.server() while they delete or unsave rows, so replies come only after the lock
 * is released. Native graphics mode draws real bitmaps, which badgeShows compares pixel by pixel.
 */
package com.quavivel;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonObject;
import com.google.gson.Gson;
import com.quavivel.activities.ApartmentViewActivity;
import com.quavivel.activities.MyRealityMain;
import com.quavivel.models.Filter;
import com.quavivel.models.Home;
import com.quavivel.models.Regions;
import com.quavivel.models.SavedHome;
import com.quavivel.models.SavedSearch;
import com.quavivel.receivers.NetworkStatusService;
import com.quavivel.widgets.BadgePosition;
import com.quavivel.widgets.DrawableBadge;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import io.realm.Realm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Favourites: saved homes and saved searches on the Favourites tab of the main screen,
 * against the listings server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class FavoritesTest {

    @Test
    public void savedHomesAndSearchesFromTheStart() {
        // District 99 is one the server no longer lists.
        saveSearch("115714", 0, new String[][]{{"5", "Երևան"}}, new String[][]{{"11", "Կենտրոն"}, {"12", "Արաբկիր"}, {"99", "Նոր"}});
        // Type 1 with no regions or districts; the second row below shows it as "All regions" and
        // "For Rent", while the type-0 search shows "For Sale".
        saveSearch("84584", 1, new String[][]{}, new String[][]{});
        // Both searches are saved before the main screen is built.
        MyRealityMain main = Robolectric.buildActivity(MyRealityMain.class).setup().get();
        heartDiscoverHomes(main, 2);
        // Ids in Realm's result order; the first, 1010, is the listing the first row shows.
        List<Long> saved = savedIds();
        TabLayout tabs = main.findViewById(R.id.tabs_activity_quavivel);
        tabs.getTabAt(3).select();
        TestQuaviVelApp.settle(100);
        RecyclerView rv = main.findViewById(R.id.recycler_fragment_favorites);
        // Waits for both rows and for the second row's cost, so row 0 is read only after the
        // details have come in.
        TestQuaviVelApp.waitFor(() -> rv.getChildCount() == 2 && text(rv.getChildAt(1), R.id.label_item_fav_cost).length() > 0);
        View row = rv.getChildAt(0);
        assertEquals(1010L, (long) saved.get(0));
        assertEquals("520,000 $", text(row, R.id.label_item_fav_cost));
        assertEquals("Abovyan St, Kentron", text(row, R.id.label_item_fav_address));
        assertEquals("5 rooms", text(row, R.id.label_fav_bads));
        assertEquals("210 m²", text(row, R.id.label_fav_sq));
        // The badge drawn with 2 matches the two hearted homes.
        assertTrue(badgeShows(main, 2));

        row.performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(ApartmentViewActivity.class.getName(), open.getComponent().getClassName());
        // The row starts the detail screen with its Home as the "home" parcelable extra.
        assertEquals(1010L, (long) ((Home) open.getParcelableExtra("home")).getId());

        // The heart on the second row unsaves that home, so the adapter, Realm and the badge all
        // drop to 1.
        rv.getChildAt(1).findViewById(R.id.img_item_fav_fav).performClick();
        TestQuaviVelApp.settle(100);
        assertEquals(1, rv.getAdapter().getItemCount());
        assertEquals(1, savedIds().size());
        assertTrue(badgeShows(main, 1));

        // Saved in Armenian; the server's names, in the app's language, replace them.
        main.findViewById(R.id.action_fragment_fav_searches).performClick();
        TestQuaviVelApp.settle(100);
        // The region name, then " - ", then the districts joined by " ,". District 99 keeps its
        // saved name because the server has no name for it.
        assertEquals("Yerevan - Kentron ,Arabkir ,Նոր", text(rv.getChildAt(0), R.id.regions_fav));
        assertEquals("For Sale 20000 - 200000", text(rv.getChildAt(0), R.id.type_and_price_fav));
        assertEquals("All regions", text(rv.getChildAt(1), R.id.regions_fav));
        assertEquals("For Rent 200 - 20000", text(rv.getChildAt(1), R.id.type_and_price_fav));
        // The delete control stays hidden until edit mode is on.
        assertEquals(View.GONE, rv.getChildAt(1).findViewById(R.id.layout_delete).getVisibility());
        main.findViewById(R.id.action_edit_favorites).performClick();
        TestQuaviVelApp.settle(100);
        rv.getChildAt(1).findViewById(R.id.layout_delete).performClick();
        TestQuaviVelApp.settle(100);
        // Deleting the second search removes it from Realm as well, leaving one.
        assertEquals(1, Realm.getDefaultInstance().where(SavedSearch.class).findAll().size());
        // Leaves edit mode before the row is tapped.
        main.findViewById(R.id.action_edit_favorites).performClick();
        TestQuaviVelApp.settle(100);

        // Tapping a saved search switches to the Search tab (index 1). The test then waits until
        // that tab's list is visible and has results.
        rv.getChildAt(0).performClick();
        TestQuaviVelApp.settle(100);
        assertEquals(1, tabs.getSelectedTabPosition());
        TestQuaviVelApp.waitFor(() -> {
            RecyclerView list = main.findViewById(R.id.recycler_fragment_search_list);
            return list != null && list.isShown() && list.getAdapter() != null && list.getAdapter().getItemCount() > 0;
        });
    }

    @Test
    public void swipeDeletesOnlyInEditMode() {
        MyRealityMain main = Robolectric.buildActivity(MyRealityMain.class).setup().get();
        heartDiscoverHomes(main, 2);
        List<Long> saved = savedIds();
        ((TabLayout) main.findViewById(R.id.tabs_activity_quavivel)).getTabAt(3).select();
        TestQuaviVelApp.settle(100);
        RecyclerView rv = main.findViewById(R.id.recycler_fragment_favorites);
        TestQuaviVelApp.waitFor(() -> rv.getChildCount() == 2);
        TextView edit = main.findViewById(R.id.action_edit_favorites);

        // Outside edit mode the swipe and tap delete nothing.
        swipeAndTapDelete(rv);
        assertEquals(2, savedIds().size());

        edit.performClick();
        TestQuaviVelApp.settle(100);
        // In edit mode the toggle reads "Cancel".
        assertEquals("Cancel", edit.getText().toString());
        swipeAndTapDelete(rv);
        // Only the first saved home is gone; subList(1, 2) is the remaining second id.
        assertEquals(saved.subList(1, 2), savedIds());
        assertEquals(1, rv.getAdapter().getItemCount());

        edit.performClick();
        TestQuaviVelApp.settle(100);
        // Back out of edit mode, the label reads "Edit" again and swiping stops deleting.
        assertEquals("Edit", edit.getText().toString());
        swipeAndTapDelete(rv);
        assertEquals(saved.subList(1, 2), savedIds());
    }

    @Test
    public void searchRowsFallBackToSavedNamesWhileNamesAreMissing() {
        saveSearch("115714", 0, new String[][]{{"5", "Երևան"}}, new String[][]{{"11", "Կենտրոն"}, {"12", "Արաբկիր"}});
        MyRealityMain main = Robolectric.buildActivity(MyRealityMain.class).setup().get();
        // The connection drops before Favourites opens, so the region names never arrive.
        Robolectric.buildService(NetworkStatusService.class, shadowOf(main.getApplication()).getNextStartedService()).create();
        // Drops the network the same way ConnectivityTest.network(null) does, with the service
        // created just above.
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        TestQuaviVelApp.settle(100);
        ((TabLayout) main.findViewById(R.id.tabs_activity_quavivel)).getTabAt(3).select();
        TestQuaviVelApp.settle(100);
        main.findViewById(R.id.action_fragment_fav_searches).performClick();
        // A longer wait, so names that were going to load would have arrived before the row is
        // read.
        TestQuaviVelApp.settle(500);
        RecyclerView rv = main.findViewById(R.id.recycler_fragment_favorites);
        // With no names from the server, the row uses the names saved with the search.
        assertEquals("Երևան - Կենտրոն ,Արաբկիր", text(rv.getChildAt(0), R.id.regions_fav));
    }

    /** Details that come after their row was deleted and reused for another home stay off it. */
    @Test
    public void lateDetailsStayOffAReusedRow() {
        MyRealityMain main = Robolectric.buildActivity(MyRealityMain.class).setup().get();
        // The service is created so the drop inside the block reaches the app.
        Robolectric.buildService(NetworkStatusService.class, shadowOf(main.getApplication()).getNextStartedService()).create();
        heartDiscoverHomes(main, 2);
        // The home that stays after the first row is deleted.
        long second = savedIds().get(1);
        // The server answers nothing while the test holds it.
        synchronized (TestQuaviVelApp.server()) {
            ((TabLayout) main.findViewById(R.id.tabs_activity_quavivel)).getTabAt(3).select();
            TestQuaviVelApp.settle(100);
            RecyclerView list = main.findViewById(R.id.recycler_fragment_favorites);
            TestQuaviVelApp.waitFor(() -> list.getChildCount() == 2);
            Context app = RuntimeEnvironment.getApplication();
            shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
            app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            // Edit mode is turned on while offline and with replies held, so the delete happens
            // before any details come back.
            main.findViewById(R.id.action_edit_favorites).performClick();
            TestQuaviVelApp.settle(100);
            swipeAndTapDelete(list);
        }
        // The lock has been released, so the held replies now arrive; this wait lets them be
        // applied.
        TestQuaviVelApp.settle(1000);
        ((RecyclerView) main.findViewById(R.id.recycler_fragment_favorites)).getChildAt(0).performClick();
        // The row now shows the second home, and tapping it must open that home, not the one
        // deleted earlier.
        assertEquals(second, (long) ((Home) shadowOf(main).getNextStartedActivity().getParcelableExtra("home")).getId());
    }

    /** A heart tapped again on a row whose home was just unsaved, before the next home's details come. */
    @Test
    public void heartOfAnUnsavedHomeLeavesTheRest() {
        MyRealityMain main = Robolectric.buildActivity(MyRealityMain.class).setup().get();
        heartDiscoverHomes(main, 1);
        // A saved listing the server no longer has.
        Home gone = new Gson().fromJson("{id: 9999, price: 1000, street: 'Gone St', image: '" + System.getProperty("quavivel.server") + "images/gone.jpg'}", Home.class);
        // Written to Realm directly, next to the one home hearted on Discover.
        Realm.getDefaultInstance().executeTransaction(realm -> realm.insertOrUpdate(SavedHome.saveHome(gone)));
        ((TabLayout) main.findViewById(R.id.tabs_activity_quavivel)).getTabAt(3).select();
        TestQuaviVelApp.settle(100);
        RecyclerView rv = main.findViewById(R.id.recycler_fragment_favorites);
        // Waits for both rows and for row 0's cost before tapping.
        TestQuaviVelApp.waitFor(() -> rv.getChildCount() == 2 && text(rv.getChildAt(0), R.id.label_item_fav_cost).length() > 0);
        synchronized (TestQuaviVelApp.server()) {
            // Both taps land on row 0 while replies are held: the first unsaves the hearted
            // Discover home, and the second must not unsave the home 9999 that is now there.
            for (int tap = 0; tap < 2; tap++) {
                rv.getChildAt(0).findViewById(R.id.img_item_fav_fav).performClick();
                TestQuaviVelApp.settle(100);
            }
        }
        assertEquals(java.util.Arrays.asList(9999L), savedIds());
    }

    /** Taps the hearts of the first n listings shown on Discover. */
    private static void heartDiscoverHomes(MyRealityMain main, int n) {
        View root = main.getWindow().getDecorView();
        // Waits until at least n hearts are visible, since Discover fills in after the screen
        // starts.
        TestQuaviVelApp.waitFor(() -> shown(root, R.id.img_item_disc_horizontal_fav).size() >= n);
        // The first n hearts in view-tree order, as shown() collects them.
        for (View heart : shown(root, R.id.img_item_disc_horizontal_fav).subList(0, n))
            heart.performClick();
        // The count is checked against n, so nothing may be saved before the call.
        assertEquals(n, savedIds().size());
    }

    /** Drags the first row to the left past its button, then taps where the delete button opens. */
    private static void swipeAndTapDelete(RecyclerView rv) {
        View row = rv.getChildAt(0);
        // Touches at the vertical middle of the first row.
        float y = row.getTop() + row.getHeight() / 2f;
        // Starts 20 px in from the list's right edge, where the delete button is then tapped.
        float right = rv.getWidth() - 20;
        long t = SystemClock.uptimeMillis();
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, right, y, 0));
        for (int i = 1; i <= 10; i++)
            rv.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 30, MotionEvent.ACTION_MOVE, right - (right - 40) * i / 10, y, 0));
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t + 400, MotionEvent.ACTION_UP, 40, y, 0));
        // Runs the main looper 1 s ahead so the swipe settles before the tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        t = SystemClock.uptimeMillis();
        // A separate tap at the starting point, where the opened delete button sits.
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, right, y, 0));
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, right, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /** Whether the Favourites tab shows the selected icon with the count drawn on it. */
    private static boolean badgeShows(MyRealityMain main, int count) {
        Drawable icon = ((TabLayout) main.findViewById(R.id.tabs_activity_quavivel)).getTabAt(3).getIcon();
        // Builds the badge with the same settings and count, so a match means the tab icon was
        // drawn with that count.
        Drawable expected = new DrawableBadge.Builder(main).drawableResId(R.drawable.ic_fav_selected)
                .badgeColor(R.color.colorPrimary).badgePosition(BadgePosition.TOP_RIGHT)
                .badgeSize(R.dimen.default_badge_size).textColor(R.color.white).showBorder(false)
                .maximumCounter(99).build().get(count);
        // Compares the pixels with sameAs; an icon that is not a BitmapDrawable counts as no
        // match.
        return icon instanceof BitmapDrawable
                && ((BitmapDrawable) icon).getBitmap().sameAs(((BitmapDrawable) expected).getBitmap());
    }

    /** A saved search as the Search tab stores it: the filter with its region and district choices. */
    private static void saveSearch(String id, int type, String[][] regions, String[][] districts) {
        Filter filter = Filter.defaultFilter();
        // Clears the default choices so the filter holds only the regions and districts passed in.
        // No price is set, so the ranges shown on the rows come from defaultFilter and the type.
        filter.clearRegions();
        filter.clearDistricts();
        filter.setSearchItemTyp(type);
        for (String[] r : regions)
            filter.addRegion(region(r[0], r[1]));
        for (String[] d : districts)
            filter.addDistrict(region(d[0], d[1]));
        // insertOrUpdate means saving again under the same id replaces the earlier search.
        Realm.getDefaultInstance().executeTransaction(realm -> realm.insertOrUpdate(new SavedSearch(id, filter)));
    }

    private static Regions region(String id, String name) {
        JsonObject o = new JsonObject();
        o.addProperty("id", id);
        o.addProperty("name", name);
        // Builds the Regions model through Gson from an id and name pair, both passed as strings.
        return new Gson().fromJson(o, Regions.class);
    }

    private static List<Long> savedIds() {
        List<Long> ids = new ArrayList<>();
        // Reads Realm as it is now, so each call sees deletes made since the last one.
        for (SavedHome h : Realm.getDefaultInstance().where(SavedHome.class).findAll())
            ids.add(h.getId());
        return ids;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static List<View> shown(View v, int id) {
        List<View> out = new ArrayList<>();
        // isShown also needs every ancestor to be visible, so views inside hidden containers are
        // left out.
        if (v.getId() == id && v.isShown())
            out.add(v);
        // Visits the tree depth first, adding a parent before its children, which fixes the order
        // heartDiscoverHomes taps in.
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                out.addAll(shown(((ViewGroup) v).getChildAt(i), id));
        return out;
    }
}
