/*
 * Drives the filter screen under Robolectric and checks where its choices end up. The first test
 * opens the screen from the Search tab and edits type, regions, price and rooms. It then checks
 * the listings the main screen shows, the form the server last received, and the saved-search
 * button. The other tests cover per-type price ranges, Apply against Back, ticked picker rows, and
 * the street adapter's text callback. Robolectric records started activities instead of running
 * them, so each hop takes the next started intent from the shadow, builds that activity from it,
 * and hands its result code and intent back with receiveResult. openPicker, tick, ticked and
 * returnResult wrap that pattern for the region and extras pickers.
 */
package com.quavivel;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.quavivel.activities.ActivityChooseRegion;
import com.quavivel.activities.FiltersActivity;
import com.quavivel.activities.MyRealityMain;
import com.quavivel.adapters.filters.StreetSelectedAdapter;
import com.quavivel.models.Filter;
import com.quavivel.models.SavedSearch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import io.realm.Realm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The search filter screen: what it edits reaches the Search tab's listings and the
 * next address search, through the listings server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class FiltersTest {

    @Test
    public void chosenFilterChangesListingsAndTheNextAddressSearch() {
        // setup() runs create, start and resume, so the main screen and its tabs exist before tab
        // 1 is selected.
        MyRealityMain main = Robolectric.buildActivity(MyRealityMain.class).setup().get();
        ((TabLayout) main.findViewById(R.id.tabs_activity_quavivel)).getTabAt(1).select();
        // At least seven homes must be listed first, so that the single home expected later can
        // only come from the new filter.
        TestQuaviVelApp.waitFor(() -> main.getSearchedHomes().size() >= 7);

        main.findViewById(R.id.action_fragment_search_filter).performClick();
        // Taking the recorded intent both builds the filter screen and lets receiveResult later
        // treat the answer as the reply to this very request.
        Intent filterScreen = shadowOf(main).getNextStartedActivity();
        FiltersActivity filters = Robolectric.buildActivity(FiltersActivity.class, filterScreen).setup().get();
        // Rent and house are chosen before the price fields are filled, because the price fields
        // show the range of the selected type.
        filters.findViewById(R.id.radio_button_filters_rent).performClick();
        filters.findViewById(R.id.radio_button_filters_house).performClick();
        // Regions: Yerevan (the default) off, Ararat on.
        ActivityChooseRegion regions = openPicker(filters, R.id.action_filters_regions, 5);
        // tick clicks the row whose label matches, so this click unticks Yerevan, which starts
        // ticked.
        tick(regions, "Yerevan");
        tick(regions, "Ararat");
        // Confirming sets the picker's result code and intent, which returnResult reads next.
        regions.findViewById(R.id.action_holder_choose).performClick();
        returnResult(regions, filters);
        // The label lists only Ararat, so the untick of Yerevan took effect as well as the new
        // tick.
        assertEquals("Ararat", text(filters, R.id.label_filters_regions));
        ((EditText) filters.findViewById(R.id.edit_filters_price_min)).setText("300");
        ((EditText) filters.findViewById(R.id.edit_filters_price_max)).setText("1000");
        filters.findViewById(R.id.radio_button_filters_rooms_3).performClick();
        // Apply must finish the screen; its result is then delivered by hand, because nothing
        // returns it automatically here.
        filters.findViewById(R.id.action_apply_filters).performClick();
        assertTrue(filters.isFinishing());
        shadowOf(main).receiveResult(filterScreen, shadowOf(filters).getResultCode(), shadowOf(filters).getResultIntent());

        // The only house for rent in Ararat at 300-1000 with 3 rooms or more.
        TestQuaviVelApp.waitFor(() -> main.getSearchedHomes().size() == 1 && main.getSearchedHomes().get(0).getId() == 1029L);
        // The form must carry the same filter the screen produced, not just give the same
        // listings.
        assertFilterSent(TestQuaviVelApp.server().getLastSearch());
        TextView save = main.findViewById(R.id.action_fragment_search_save_search);
        save.performClick();
        // The label flips on the first tap, showing the filtered search is now stored.
        assertEquals("Remove search", save.getText().toString());

        // The next address search goes with the stored filter.
        EditText input = main.findViewById(R.id.input_fragment_search_search);
        input.requestFocus();
        // The suggestion list is only looked up after focusing has created it; looking it up
        // earlier would give null.
        TestQuaviVelApp.waitFor(() -> main.findViewById(R.id.list_view_search_auto_complite) != null);
        input.setText("tum");
        ListView suggestions = main.findViewById(R.id.list_view_search_auto_complite);
        // Only one suggestion is expected for "tum", and performItemClick is given a freshly built
        // row for position 0.
        TestQuaviVelApp.waitFor(() -> suggestions.getAdapter().getCount() == 1);
        suggestions.performItemClick(suggestions.getAdapter().getView(0, null, suggestions), 0, 0);
        // The server stores the link before the app has its answer; the answer's callback ends by clearing the focus.
        TestQuaviVelApp.waitFor(() -> "101".equals(TestQuaviVelApp.server().getLastSearch().get("street")) && !input.hasFocus());
        // The address search must send the stored filter's fields, and not only the street.
        assertFilterSent(TestQuaviVelApp.server().getLastSearch());

        // A new address, and a filter applied again, are unsaved searches; the first tap saves each.
        assertEquals("Save search", save.getText().toString());
        // Saves the address search, the second stored search.
        save.performClick();
        main.findViewById(R.id.action_fragment_search_filter).performClick();
        // The filter screen is not built again; the first screen's result intent is replayed with
        // RESULT_OK, so the same filter is applied a second time.
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivity(), Activity.RESULT_OK, shadowOf(filters).getResultIntent());
        assertEquals("Save search", save.getText().toString());
        // Applying clears the listings at once, before the new answer arrives, and the label is
        // back to Save.
        assertTrue(main.getSearchedHomes().isEmpty());
        TestQuaviVelApp.waitFor(() -> main.getSearchedHomes().size() == 1 && main.getSearchedHomes().get(0).getId() == 1029L);
        save.performClick();
        assertEquals("Remove search", save.getText().toString());
        // Three SavedSearch rows are expected: the filtered search, the address search, and the
        // reapplied filter, each saved by one tap.
        assertEquals(3, Realm.getDefaultInstance().where(SavedSearch.class).findAll().size());
    }

    @Test
    public void eachTypeKeepsItsPriceRangeApplySavesAndBackDoesNot() {
        // Opened without extras, the screen starts from the stored filter, here the default one
        // with sale selected.
        FiltersActivity filters = openFilters();
        EditText min = filters.findViewById(R.id.edit_filters_price_min);
        EditText max = filters.findViewById(R.id.edit_filters_price_max);
        // The sale range starts at its defaults, 20000 to 200000.
        assertEquals("20000-200000", min.getText() + "-" + max.getText());
        min.setText("50000");
        max.setText("90000");
        filters.findViewById(R.id.radio_button_filters_rent).performClick();
        // Switching to rent shows rent's own range (200 to 20000), not the sale numbers just
        // typed.
        assertEquals("200-20000", min.getText() + "-" + max.getText());
        min.setText("300");
        max.setText("1000");
        filters.findViewById(R.id.radio_button_filters_sale).performClick();
        // Back on sale, the 50000-90000 typed earlier returns, so each type keeps its edited
        // range.
        assertEquals("50000-90000", min.getText() + "-" + max.getText());
        filters.findViewById(R.id.action_apply_filters).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(filters).getResultCode());
        // The result intent carries the filter as JSON under "filter"; it is parsed here to
        // compare with the stored copy.
        Filter returned = new Gson().fromJson(shadowOf(filters).getResultIntent().getStringExtra("filter"), Filter.class);
        Filter stored = Filter.getInst();
        // Both the returned and the stored filter must hold the same values; the last type picked
        // was sale, and the type reads 0.
        for (Filter f : Arrays.asList(returned, stored)) {
            assertEquals(0, f.getSearchItemTyp());
            assertEquals(50000, f.getMinSalePrice());
            assertEquals(90000, f.getMaxSalePrice());
            assertEquals(300, f.getMinRentPrice());
            assertEquals(1000, f.getMaxRentPrice());
            // Opening the screen left the rooms, and so the beds sent, as they were.
            assertEquals(Arrays.asList(1, 2, 3, 4), f.getBeds());
        }
        // toMap sends only the selected type's prices as strings, so sale gives "50000" and the
        // rent keys are absent although rent values are set.
        Map<String, Object> form = stored.toMap();
        assertEquals("50000", form.get("min_sale_price"));
        assertFalse(form.containsKey("min_rent_price"));

        // Reopened, the screen starts from the stored filter; Back returns nothing and stores nothing.
        FiltersActivity again = openFilters();
        EditText minAgain = again.findViewById(R.id.edit_filters_price_min);
        assertEquals("50000", minAgain.getText().toString());
        // An edited price and a different rooms choice are made only to show that Back discards
        // them.
        minAgain.setText("1");
        again.findViewById(R.id.radio_button_filters_rooms_5).performClick();
        again.findViewById(R.id.action_back_filters).performClick();
        assertTrue(again.isFinishing());
        // Back finishes with RESULT_CANCELED and no intent, so a caller receiving it would apply
        // nothing.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(again).getResultCode());
        assertNull(shadowOf(again).getResultIntent());
        assertEquals(50000, Filter.getInst().getMinSalePrice());
        // The stored filter keeps min sale 50000 and rooms 1, not the "1" typed or the rooms_5
        // tapped.
        assertEquals(1, Filter.getInst().getRooms());
    }

    @Test
    public void pickersShowEarlierChoicesTicked() {
        FiltersActivity filters = openFilters();
        ActivityChooseRegion regions = openPicker(filters, R.id.action_filters_regions, 5);
        // Five region rows are shown, and only the default region is ticked.
        assertEquals(Arrays.asList("Yerevan"), ticked(regions));

        // The extras picker is expected to show seven rows.
        ActivityChooseRegion additional = openPicker(filters, R.id.action_filters_additional, 7);
        tick(additional, "Elevator");
        tick(additional, "Parking");
        additional.findViewById(R.id.action_holder_choose).performClick();
        returnResult(additional, filters);
        // The filter screen joins the chosen names with ", " on its label.
        assertEquals("Elevator, Parking", text(filters, R.id.label_filters_additional));

        ActivityChooseRegion again = openPicker(filters, R.id.action_filters_additional, 7);
        // The reopened picker shows both earlier choices ticked, in row order, so the filter
        // screen must pass them on when starting it.
        assertEquals(Arrays.asList("Elevator", "Parking"), ticked(again));
    }

    @Test
    public void reboundStreetInputTellsEachEditOnce() {
        // Every text the adapter reports is recorded, so a duplicate report would show as a second
        // entry.
        List<String> told = new ArrayList<>();
        // Built over an empty street list, the adapter still gives a row at position 0 holding the
        // input field.
        StreetSelectedAdapter adapter = new StreetSelectedAdapter(openFilters(), new ArrayList<>(),
                new StreetSelectedAdapter.OnEditTextClickListener() {
                    @Override
                    public void onClicked(View view) {
                    }

                    @Override
                    public void onTextChange(CharSequence text) {
                        told.add(text.toString());
                    }
                });
        // The list binds the input row again in the same view, as after notifyDataSetChanged.
        ListView list = new ListView(RuntimeEnvironment.getApplication());
        // The first bind inflates the row; the second rebinds the same view.
        View row = adapter.getView(0, null, list);
        // If each bind added its own text watcher, the single setText below would be reported
        // twice.
        adapter.getView(0, row, list);
        ((EditText) row.findViewById(R.id.input_filters_street_item)).setText("tum");
        assertEquals(Arrays.asList("tum"), told);
    }

    private static FiltersActivity openFilters() {
        // The intent carries no extras, so the screen loads the stored filter.
        return Robolectric.buildActivity(FiltersActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), FiltersActivity.class)).setup().get();
    }

    /** Taps the button (once the screen has its lists) and opens the picker it starts, with its rows shown. */
    private static ActivityChooseRegion openPicker(FiltersActivity filters, int button, int rows) {
        // Clearing first means the peek below can only see an intent started by this helper's
        // click.
        shadowOf(filters).clearNextStartedActivities();
        // The click sits inside the waited condition, so it is retried until one click starts a
        // picker; clicks that start nothing leave no intent behind.
        TestQuaviVelApp.waitFor(() -> {
            filters.findViewById(button).performClick();
            return shadowOf(filters).peekNextStartedActivity() != null;
        });
        Intent intent = shadowOf(filters).getNextStartedActivity();
        ActivityChooseRegion picker = Robolectric.buildActivity(ActivityChooseRegion.class, intent).setup().get();
        ListView list = picker.findViewById(R.id.list_view_choose);
        // getChildCount counts only rows laid out on screen, so the expected rows must all fit;
        // tick and ticked also see only those rows.
        TestQuaviVelApp.waitFor(() -> list.getChildCount() == rows);
        return picker;
    }

    private static void returnResult(ActivityChooseRegion picker, FiltersActivity filters) {
        // The picker's own starting intent serves as the request, matching the intent the filter
        // screen started it with.
        shadowOf(filters).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    private static void tick(ActivityChooseRegion picker, String name) {
        ListView list = picker.findViewById(R.id.list_view_choose);
        // Every visible row with that label is clicked, so two rows with the same label would both
        // toggle.
        for (int i = 0; i < list.getChildCount(); i++) {
            CheckBox box = list.getChildAt(i).findViewById(R.id.choose_check_box);
            if (box.getText().toString().equals(name)) {
                box.performClick();
            }
        }
    }

    private static List<String> ticked(ActivityChooseRegion picker) {
        ListView list = picker.findViewById(R.id.list_view_choose);
        List<String> names = new ArrayList<>();
        // Names come back in row order, top to bottom, which the list comparisons in the tests
        // rely on.
        for (int i = 0; i < list.getChildCount(); i++) {
            CheckBox box = list.getChildAt(i).findViewById(R.id.choose_check_box);
            if (box.isChecked()) {
                names.add(box.getText().toString());
            }
        }
        return names;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Rent, house, Ararat, 300-1000, 3 rooms or more. */
    private static void assertFilterSent(Map<String, String> form) {
        // No second region is sent, so Yerevan's untick reached the request.
        assertEquals("2", form.get("regions[0]"));
        assertFalse(form.containsKey("regions[1]"));
        assertEquals("2", form.get("property_type"));
        assertEquals("300", form.get("min_rent_price"));
        assertEquals("1000", form.get("max_rent_price"));
        // Only the first and fifth beds entries are checked, 3 and 7; the entries between them are
        // not.
        assertEquals("3", form.get("beds[0]"));
        assertEquals("7", form.get("beds[4]"));
    }
}
