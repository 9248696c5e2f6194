/*
 * Robolectric tests that drive the listing form end to end, from opening the form and choosing a
 * region, district and street to submitting. Along the way they pick photos from the gallery or
 * the camera, review and delete them in the upload grid, and upload them. The form is a
 * RecyclerView whose rows are bound only when scrolled to, so every step goes through row() first;
 * the rows used are 0 contact, 2 address, 3 map, 4 pricing, 6 facilities, 7 additional features, 8
 * photos and 9 terms and submit. Each result screen is built from the intent the form started and
 * answered through returnTo or uploadFromGrid, which pause the form, deliver the result and resume
 * it. Posted forms and uploaded image names are read back from TestQuaviVelApp.server() and
 * compared with what was entered.
 */
package com.quavivel;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.textfield.TextInputLayout;
import com.quavivel.activities.ActivityChooseRegion;
import com.quavivel.activities.ApartmentViewActivity;
import com.quavivel.activities.MyListingActivity;
import com.quavivel.activities.MyRealityMain;
import com.quavivel.activities.SubmitRecyclerActivity;
import com.quavivel.activities.TermsActivity;
import com.quavivel.activities.UploadImagesActivity;
import com.quavivel.models.MyListing;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import io.realm.Realm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Submitting a listing with photos from the Add tab, and finding it under More › My listings.
 * The form's rows are reached by scrolling its RecyclerView. The gallery answers through {@link Media}
 * (content Uris whose DATA column names small JPEG files) and the geocoder through {@link StreetGeocoder}.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = SubmitTest.StreetGeocoder.class)
public class SubmitTest {
    /**
     * The single point StreetGeocoder returns; the map camera and the posted latitude and
     * longitude are compared against it.
     */
    private static final double LAT = 40.1916, LON = 44.5034;
    /**
     * The error text shown on each empty required field and in the toast.
     */
    private static final String REQUIRED = "This field is required";

    @Before
    public void setUp() {
        // Spinners select as on a device: on layout, once, instead of Robolectric's immediate extra callback.
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        Robolectric.setupContentProvider(Media.class, "media");
        // Granting location and camera up front lets the form's permission checks pass without a
        // runtime dialog.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CAMERA);
    }

    @After
    public void tearDown() {
        // Cleared so later test classes in the same JVM get Robolectric's default spinner
        // behaviour.
        System.clearProperty("robolectric.useRealSpinnerSelection");
    }

    @Test
    public void submitsListingWithPhotosAndListsItUnderMyListings() throws Exception {
        ActivityController<MyRealityMain> mainC = Robolectric.buildActivity(MyRealityMain.class).setup();
        MyRealityMain main = mainC.get();
        TabLayout tabs = main.findViewById(R.id.tabs_activity_quavivel);
        // Tab index 2 is the Add tab, and selecting it makes the main screen start the form; the
        // wait ends once that start is recorded.
        tabs.getTabAt(2).select();
        TestQuaviVelApp.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        ActivityController<SubmitRecyclerActivity> c = Robolectric.buildActivity(SubmitRecyclerActivity.class,
                shadowOf(main).getNextStartedActivity()).setup();
        SubmitRecyclerActivity form = c.get();
        RecyclerView rv = form.findViewById(R.id.recyclerSubmit);

        fillContact(rv, "ani@example.com", "+37491000000");
        pickRegion(rv, "Yerevan", "Kentron");
        pickDistrict(rv, "Arabkir");
        // Typing "bagh" must bring "Baghramyan Ave" up as the first search result, because
        // pickStreet picks result 0.
        pickStreet(rv, "bagh", "Baghramyan Ave");
        View address = row(rv, 2).itemView;
        ((EditText) address.findViewById(R.id.input_submit_listing_address_building)).setText("12");
        ((EditText) address.findViewById(R.id.input_submit_listing_address_apartment)).setText("7");
        // The picked street is geocoded and the map moves there; its centre becomes the coordinates.
        row(rv, 3);
        // Row 3 is scrolled to first so the map fragment is attached; the exact == comparison
        // holds because the geocoder returns LAT unchanged.
        com.google.android.gms.maps.GoogleMap map = mapOf(form);
        TestQuaviVelApp.waitFor(() -> map.getCameraPosition().target.latitude == LAT);

        View pricing = row(rv, 4).itemView;
        ((EditText) pricing.findViewById(R.id.input_submit_listing_price)).setText("85000");
        ((EditText) pricing.findViewById(R.id.input_pisl_total_area)).setText("72");
        // The three-room radio button is posted below as rooms "3".
        pricing.findViewById(R.id.radio_button_submit_listing_rooms_3).performClick();
        ListView facilities = row(rv, 6).itemView.findViewById(R.id.list_view_facalities_submit);
        // Facility list child 2 is posted below as facilities[0] = "3".
        facilities.getChildAt(2).findViewById(R.id.choose_check_box).performClick();

        // Additional features come back from the chooser and show as a label.
        row(rv, 7).itemView.performClick();
        // The chooser's intent is captured before createIntent is called again, so the screen
        // built below uses the intent the form actually started.
        IntentForResult chooseStarted = shadowOf(form).getNextStartedActivityForResult();
        // Its intent keeps the picker's mode, though another picker is asked for in between.
        ActivityChooseRegion.createIntent(form, new ArrayList<>());
        ActivityChooseRegion choose = Robolectric.buildActivity(ActivityChooseRegion.class, chooseStarted.intent).setup().get();
        ListView additionals = choose.findViewById(R.id.list_view_choose);
        // More than three children are needed because child 3 is clicked next.
        TestQuaviVelApp.waitFor(() -> additionals.getChildCount() > 3);
        // Children 1 and 3 are posted below as additional[0] = "2" and additional[1] = "4".
        additionals.getChildAt(1).findViewById(R.id.choose_check_box).performClick();
        additionals.getChildAt(3).findViewById(R.id.choose_check_box).performClick();
        choose.findViewById(R.id.action_holder_choose).performClick();
        // The chooser's confirm action set its result; the code and intent are read from its
        // shadow and delivered to the form.
        returnTo(c, chooseStarted, shadowOf(choose).getResultCode(), shadowOf(choose).getResultIntent());
        assertEquals("Parking , Garage", ((TextView) row(rv, 7).itemView.findViewById(R.id.action_subit_listing_add_additional2)).getText().toString());

        // Three photos from the gallery; one deleted in the review grid; two uploaded.
        int uploadsBefore = TestQuaviVelApp.server().getUploadedImages().size();
        // Each file gets its own colour so the JPEG bytes differ, which lets each server upload be
        // matched to its file.
        File a = jpeg(form, "a.jpg", 0xFF3366CC), b = jpeg(form, "b.jpg", 0xFFCC6633), d = jpeg(form, "d.jpg", 0xFF33CC66);
        ActivityController<UploadImagesActivity> gridC = pickFromGallery(c, a, b, d);
        RecyclerView grid = gridC.get().findViewById(R.id.recycler_upload_images);
        // Three photos give four items: the grid holds one tile beyond the photos, the Add tile a
        // later test clicks.
        assertEquals(4, grid.getAdapter().getItemCount());
        // Deleting position 1 removes b, so only a and d are uploaded, in that order.
        deleteInGrid(gridC.get(), 1);
        assertEquals(3, grid.getAdapter().getItemCount());
        View photos = row(rv, 8).itemView;
        Button photoButton = photos.findViewById(R.id.action_submit_listing_upload_images);
        ProgressBar progress = photos.findViewById(R.id.progress_submit_upload);
        uploadFromGrid(c, gridC.get());
        // The progress bar is visible right after the hand-back and gone once the button shows the
        // uploaded count.
        assertEquals(View.VISIBLE, progress.getVisibility());
        TestQuaviVelApp.waitFor(() -> photoButton.getText().toString().equals("Uploaded images (2)"));
        assertEquals(View.GONE, progress.getVisibility());
        List<String> uploads = TestQuaviVelApp.server().getUploadedImages();
        assertEquals(uploadsBefore + 2, uploads.size());
        // served() fetches what the server stores under each new name; the bytes must equal the
        // picked files, a first and d second.
        assertArrayEquals(Files.readAllBytes(a.toPath()), served(uploads.get(uploadsBefore)));
        assertArrayEquals(Files.readAllBytes(d.toPath()), served(uploads.get(uploadsBefore + 1)));

        // The terms link opens the terms.
        TextView terms = row(rv, 9).itemView.findViewById(R.id.linkable_submit_lisitng_terms);
        Spanned text = (Spanned) terms.getText();
        // The first ClickableSpan is invoked directly, since no touch event is dispatched to text
        // spans here.
        text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(terms);
        assertEquals(TermsActivity.class.getName(), shadowOf(form).getNextStartedActivity().getComponent().getClassName());

        Map<String, String> posted = submit(rv, true);
        assertEquals("Ani Petrosyan", posted.get("name"));
        assertEquals("ani@example.com", posted.get("email"));
        assertEquals("+37491000000", posted.get("phone_number[0]"));
        // Region, district and street are posted as server ids, not as the names shown in the
        // spinners.
        assertEquals("5", posted.get("region"));
        assertEquals("12", posted.get("district"));
        assertEquals("108", posted.get("street_id"));
        assertEquals("12", posted.get("building_number"));
        assertEquals("7", posted.get("appartment_number"));
        assertEquals("85000", posted.get("price"));
        assertEquals("72", posted.get("total_space"));
        assertEquals("3", posted.get("rooms"));
        // Coordinates are posted as text and compared to the geocoded point within 1e-9.
        assertEquals(LAT, Double.parseDouble(posted.get("latitude")), 1e-9);
        assertEquals(LON, Double.parseDouble(posted.get("longitude")), 1e-9);
        assertEquals("3", posted.get("facilities[0]"));
        assertEquals("2", posted.get("additional[0]"));
        assertEquals("4", posted.get("additional[1]"));
        assertEquals(uploads.get(uploadsBefore), posted.get("images[0]"));
        assertEquals(uploads.get(uploadsBefore + 1), posted.get("images[1]"));
        // Only two images are posted, matching the two uploads, with no entry for the deleted
        // photo.
        assertFalse(posted.containsKey("images[2]"));
        // Finds the id under which the server stored exactly this form; get() fails the test if
        // none matches.
        long id = TestQuaviVelApp.server().getAddedListings().entrySet().stream()
                .filter(e -> e.getValue().equals(posted)).findFirst().get().getKey();
        // The app keeps exactly one MyListing in Realm, and its search id must be the server's id.
        List<MyListing> mine = Realm.getDefaultInstance().where(MyListing.class).findAll();
        assertEquals(1, mine.size());
        assertEquals(id, mine.get(0).getSearchId());

        AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Your listing has been posted.", shadowOf(done).getMessage().toString());
        done.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Settling after OK lets the dialog's handler finish the form.
        TestQuaviVelApp.settle(100);
        assertTrue(form.isFinishing());

        // More › My listings loads the stored listing from the server; a tap opens it.
        tabs.getTabAt(4).select();
        // Selects the More tab (index 4) and lets its page inflate before the My listings action
        // is looked up in it.
        TestQuaviVelApp.settle(300);
        main.findViewById(R.id.action_more_my_listings).performClick();
        MyListingActivity myListings = Robolectric.buildActivity(MyListingActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        RecyclerView list = myListings.findViewById(R.id.recycler_my_listing);
        TestQuaviVelApp.waitFor(() -> list.getChildCount() == 1);
        assertEquals(1, list.getAdapter().getItemCount());
        // The list row shows the street and district joined by ", ".
        assertTrue(hasText(list.getChildAt(0), "Baghramyan Ave, Arabkir"));
        list.getChildAt(0).performClick();
        // Tapping the row starts the listing's detail screen.
        assertEquals(ApartmentViewActivity.class.getName(), shadowOf(myListings).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void emptyRequiredFieldsAreMarkedAndNothingIsPosted() {
        RecyclerView rv = openForm().get().findViewById(R.id.recyclerSubmit);
        // Scrolls to the address row so it is bound before the count is taken and submit is
        // tapped.
        row(rv, 2);
        int added = TestQuaviVelApp.server().getAddedListings().size();

        // Email, phone, street and building are all checked in one pass.
        submit(rv, false);
        // The same text appears both as a toast and on each empty field.
        assertEquals(REQUIRED, ShadowToast.getTextOfLatestToast());
        View contact = row(rv, 0).itemView;
        assertEquals(REQUIRED, error(contact, R.id.input_pisl_email_input));
        assertEquals(REQUIRED, error(contact, R.id.input_pisl_phone_number_input));
        View address = row(rv, 2).itemView;
        assertEquals(REQUIRED, error(address, R.id.input_submit_listing_address_street_input));
        assertEquals(REQUIRED, error(address, R.id.input_submit_listing_address_building_input));

        // Filling a field clears its mark; the one still empty keeps the submit from posting.
        fillContact(rv, "ani@example.com", "+37491000000");
        // Typing "narek" must bring "Narekatsi St" up first.
        pickStreet(rv, "narek", "Narekatsi St");
        assertNull(error(row(rv, 0).itemView, R.id.input_pisl_email_input));
        assertNull(error(row(rv, 2).itemView, R.id.input_submit_listing_address_street_input));
        // The building field is still empty, so this submit must only mark it again.
        submit(rv, false);
        assertEquals(REQUIRED, error(row(rv, 2).itemView, R.id.input_submit_listing_address_building_input));
        assertNull(error(row(rv, 0).itemView, R.id.input_pisl_phone_number_input));
        // Gives any request that did start time to reach the server before the listing count is
        // compared.
        TestQuaviVelApp.settle(500);
        assertEquals(added, TestQuaviVelApp.server().getAddedListings().size());
        // Neither the success dialog nor any other alert may be showing after a submit that did
        // not post.
        assertFalse(ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void anotherRegionLoadsItsDistrictsAndDropsTheOldStreet() throws Exception {
        ActivityController<SubmitRecyclerActivity> c = openForm();
        RecyclerView rv = c.get().findViewById(R.id.recyclerSubmit);
        fillContact(rv, "ani@example.com", "+37491000000");
        pickRegion(rv, "Yerevan", "Kentron");
        pickDistrict(rv, "Arabkir");
        pickStreet(rv, "bagh", "Baghramyan Ave");

        // Kotayk's first district, Abovyan, becomes selected once its districts load.
        pickRegion(rv, "Kotayk", "Abovyan");
        View address = row(rv, 2).itemView;
        Spinner district = address.findViewById(R.id.spinner_submit_lisitng_district);
        // The district spinner now offers Kotayk's two districts instead of the previous region's.
        assertEquals(2, district.getAdapter().getCount());
        assertEquals("Tsaghkadzor", district.getAdapter().getItem(1));
        // Changing the region empties the street picked for the old one.
        assertEquals("", ((EditText) address.findViewById(R.id.input_submit_listing_address_street)).getText().toString());

        pickStreet(rv, "hanrap", "Hanrapetutyan St");

        // Scrolling down and back binds the row anew; the chosen region, district and street stay.
        for (int i = 3; i <= 9; i++)
            row(rv, i);
        for (int i = 8; i >= 0; i--)
            row(rv, i);
        address = row(rv, 2).itemView;
        // Settles so the re-bound spinners can apply their selections before they are read.
        TestQuaviVelApp.settle(300);
        assertEquals("Kotayk", ((Spinner) address.findViewById(R.id.spinner_submit_lisitng_region)).getSelectedItem());
        assertEquals("Abovyan", district.getSelectedItem());
        assertEquals("Hanrapetutyan St", ((EditText) address.findViewById(R.id.input_submit_listing_address_street)).getText().toString());

        ((EditText) row(rv, 2).itemView.findViewById(R.id.input_submit_listing_address_building)).setText("3");
        // A photo too, as listings the server shows elsewhere have one.
        uploadFromGrid(c, pickFromGallery(c, jpeg(c.get(), "a.jpg", 0xFF3366CC)).get());
        Button photoButton = row(rv, 8).itemView.findViewById(R.id.action_submit_listing_upload_images);
        TestQuaviVelApp.waitFor(() -> photoButton.getText().toString().equals("Uploaded images (1)"));
        // The post carries Kotayk's ids; the photo upload above is awaited first so the post
        // includes its name.
        Map<String, String> posted = submit(rv, true);
        assertEquals("1", posted.get("region"));
        assertEquals("21", posted.get("district"));
        assertEquals("121", posted.get("street_id"));
    }

    @Test
    public void photosDeletedInTheReviewGridAreNotPosted() throws Exception {
        ActivityController<SubmitRecyclerActivity> c = openForm();
        SubmitRecyclerActivity form = c.get();
        RecyclerView rv = form.findViewById(R.id.recyclerSubmit);
        fillContact(rv, "ani@example.com", "+37491000000");
        pickStreet(rv, "narek", "Narekatsi St");
        ((EditText) row(rv, 2).itemView.findViewById(R.id.input_submit_listing_address_building)).setText("5");
        int uploadsBefore = TestQuaviVelApp.server().getUploadedImages().size();

        File a = jpeg(form, "a.jpg", 0xFF3366CC), b = jpeg(form, "b.jpg", 0xFFCC6633);
        uploadFromGrid(c, pickFromGallery(c, a, b).get());
        Button photoButton = row(rv, 8).itemView.findViewById(R.id.action_submit_listing_upload_images);
        TestQuaviVelApp.waitFor(() -> photoButton.getText().toString().equals("Uploaded images (2)"));
        List<String> uploads = TestQuaviVelApp.server().getUploadedImages();
        // The two names the server gave a and b, in upload order.
        String nameA = uploads.get(uploadsBefore), nameB = uploads.get(uploadsBefore + 1);

        // A camera photo joins the uploaded two in the grid, where the first uploaded one is deleted.
        choose(c, 0);
        // The camera is started with request code 1 and ACTION_IMAGE_CAPTURE; the gallery uses
        // code 2.
        IntentForResult camera = shadowOf(form).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        assertEquals(1, camera.requestCode);
        // No camera runs, so the test writes the JPEG itself at the path the form set for the
        // capture.
        writeJpeg(new File(form.capturedImagePath), 0xFF33CC66);
        // A camera result carries no data intent; the form reads the picture from that path.
        returnTo(c, camera, Activity.RESULT_OK, null);
        IntentForResult review = shadowOf(form).getNextStartedActivityForResult();
        UploadImagesActivity grid = Robolectric.buildActivity(UploadImagesActivity.class, review.intent).setup().get();
        RecyclerView tiles = grid.findViewById(R.id.recycler_upload_images);
        TestQuaviVelApp.settle(100);
        // Four items are the two uploaded photos, the camera photo and the Add tile.
        assertEquals(4, tiles.getAdapter().getItemCount());
        deleteInGrid(grid, 1);
        // Two more picked together from the grid's own Add tile join it.
        tiles.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.action_add_upload_images).performClick();
        // The grid's Add tile opens the same kind of chooser; item 1 is the gallery, as in
        // choose().
        ListView items = ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        items.performItemClick(items.getChildAt(1), 1, 1);
        File e = jpeg(form, "e.jpg", 0xFF6633CC), f = jpeg(form, "f.jpg", 0xFFCCCC33);
        // The grid itself receives the two picked files; with one deleted and two added it holds
        // five items.
        shadowOf(grid).receiveResult(shadowOf(grid).getNextStartedActivityForResult().intent, Activity.RESULT_OK, picked(e, f));
        TestQuaviVelApp.settle(100);
        assertEquals(5, tiles.getAdapter().getItemCount());
        uploadFromGrid(c, grid);
        // Waits for exactly three new uploads (the camera photo, e and f), five in all since the
        // count was taken, so the photos uploaded earlier are not sent again.
        TestQuaviVelApp.waitFor(() -> TestQuaviVelApp.server().getUploadedImages().size() == uploadsBefore + 5);
        List<String> later = TestQuaviVelApp.server().getUploadedImages().subList(uploadsBefore + 2, uploadsBefore + 5);
        // The last of the three later uploads must hold f's bytes.
        assertArrayEquals(Files.readAllBytes(f.toPath()), served(later.get(2)));
        // Lets the form take in the new names before submitting.
        TestQuaviVelApp.settle(300);

        Map<String, String> posted = submit(rv, true);
        assertEquals(nameB, posted.get("images[0]"));
        // images[1] to images[3] must be the three later uploads in the order the server received
        // them.
        assertEquals(later, Arrays.asList(posted.get("images[1]"), posted.get("images[2]"), posted.get("images[3]")));
        assertFalse(posted.containsKey("images[4]"));
        assertFalse(posted.containsValue(nameA));
    }

    @Test
    public void photosWithoutAFilePathStillReachTheReviewGrid() throws Exception {
        // A picture whose Uri has no DATA column (a null path in Media) goes on as its Uri.
        ActivityController<SubmitRecyclerActivity> c = openForm();
        // The null entry gives a Uri whose cursor has only a DISPLAY_NAME column; together with
        // the real file and the Add tile it still yields three items.
        UploadImagesActivity grid = pickFromGallery(c, null, jpeg(c.get(), "a.jpg", 0xFF3366CC)).get();
        assertEquals(3, ((RecyclerView) grid.findViewById(R.id.recycler_upload_images)).getAdapter().getItemCount());
    }

    // The form

    private static ActivityController<SubmitRecyclerActivity> openForm() {
        // setup() binds the form on screen.
        ActivityController<SubmitRecyclerActivity> c = Robolectric.buildActivity(SubmitRecyclerActivity.class).setup();
        RecyclerView rv = c.get().findViewById(R.id.recyclerSubmit);
        // The last region is preselected and its districts load.
        Spinner district = row(rv, 2).itemView.findViewById(R.id.spinner_submit_lisitng_district);
        // The district spinner selects "Ashtarak" once the preselected region's districts arrive,
        // so returning after it means row 2 is ready for use.
        TestQuaviVelApp.waitFor(() -> "Ashtarak".equals(district.getSelectedItem()));
        return c;
    }

    /** Scrolls the form to a row and gives its holder. */
    private static RecyclerView.ViewHolder row(RecyclerView rv, int position) {
        // A holder exists only after the RecyclerView lays the row out, so the wait ends once the
        // scroll has been laid out.
        rv.scrollToPosition(position);
        TestQuaviVelApp.waitFor(() -> rv.findViewHolderForAdapterPosition(position) != null);
        return rv.findViewHolderForAdapterPosition(position);
    }

    private static void fillContact(RecyclerView rv, String email, String phone) {
        // Also fills the first and last name, which the first test checks in the post.
        View contact = row(rv, 0).itemView;
        ((EditText) contact.findViewById(R.id.input_pisl_first_name)).setText("Ani");
        ((EditText) contact.findViewById(R.id.input_pisl_last_name)).setText("Petrosyan");
        ((EditText) contact.findViewById(R.id.input_pisl_email)).setText(email);
        ((EditText) contact.findViewById(R.id.input_pisl_phone_number)).setText(phone);
    }

    private static void pickRegion(RecyclerView rv, String name, String firstDistrict) {
        View address = row(rv, 2).itemView;
        Spinner region = address.findViewById(R.id.spinner_submit_lisitng_region);
        Spinner district = address.findViewById(R.id.spinner_submit_lisitng_district);
        // indexOf fails the test if the region name is not offered.
        region.setSelection(indexOf(region, name));
        // Seeing the region's first district selected shows the district list has reloaded for it.
        TestQuaviVelApp.waitFor(() -> firstDistrict.equals(district.getSelectedItem()));
    }

    private static void pickDistrict(RecyclerView rv, String name) {
        Spinner district = row(rv, 2).itemView.findViewById(R.id.spinner_submit_lisitng_district);
        district.setSelection(indexOf(district, name));
        // Settles so the selection callback stores the district before the next step.
        TestQuaviVelApp.settle(100);
    }

    /**
     * Linear search over the adapter; an AssertionError names the missing item instead of
     * selecting a wrong index.
     */
    private static int indexOf(Spinner spinner, String item) {
        for (int i = 0; i < spinner.getAdapter().getCount(); i++)
            if (item.equals(spinner.getAdapter().getItem(i)))
                return i;
        throw new AssertionError(item + " not offered");
    }

    /** Taps the street field, types into the dialog's search and picks the named result. */
    private static void pickStreet(RecyclerView rv, String typed, String name) {
        EditText street = row(rv, 2).itemView.findViewById(R.id.input_submit_listing_address_street);
        // Tapping the street field opens the search dialog, which is then taken as the most recent
        // dialog.
        street.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView results = dialog.findViewById(R.id.list_streets_to_select_submit_listing_2);
        ((EditText) dialog.findViewById(R.id.input_street)).setText(typed);
        // Waits until the results are visible and the first one contains the wanted name, since
        // result 0 is the one picked.
        TestQuaviVelApp.waitFor(() -> results.getVisibility() == View.VISIBLE && results.getChildCount() > 0
                && hasText(results.getChildAt(0), name));
        results.performItemClick(results.getChildAt(0), 0, 0);
        TestQuaviVelApp.settle(50);
        // Picking a result must close the dialog and put the street name into the field.
        assertFalse(dialog.isShowing());
        assertEquals(name, street.getText().toString());
    }

    private static com.google.android.gms.maps.GoogleMap mapOf(SubmitRecyclerActivity form) {
        // A one-element array lets the callback lambda store the map, since a local it captures
        // must stay effectively final.
        com.google.android.gms.maps.GoogleMap[] map = new com.google.android.gms.maps.GoogleMap[1];
        ((com.quavivel.widgets.WorkaroundMapFragment) form.getSupportFragmentManager().findFragmentById(R.id.map_submit_listing))
                .getMapAsync(m -> map[0] = m);
        // getMapAsync answers through a callback, so the helper waits until it has run.
        TestQuaviVelApp.waitFor(() -> map[0] != null);
        return map[0];
    }

    /** Taps submit; when a post is expected, waits for the success dialog and gives the form the server stored. */
    private static Map<String, String> submit(RecyclerView rv, boolean posts) {
        // The count taken before the tap lets the helper check that exactly one listing was added.
        int before = TestQuaviVelApp.server().getAddedListings().size();
        row(rv, 9).itemView.findViewById(R.id.action_submit_listing_add_post).performClick();
        if (!posts)
            return null;
        // The progress dialog shown while posting is an AlertDialog too: wait for the one that follows it.
        TestQuaviVelApp.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof android.app.ProgressDialog)
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        // The newest form is taken as the last value of the server's added listings.
        List<Map<String, String>> added = new ArrayList<>(TestQuaviVelApp.server().getAddedListings().values());
        assertEquals(before + 1, added.size());
        return added.get(added.size() - 1);
    }

    private static String error(View row, int layoutId) {
        CharSequence error = ((TextInputLayout) row.findViewById(layoutId)).getError();
        // Null when the field carries no error, which the tests use to see that a mark was
        // cleared.
        return error == null ? null : error.toString();
    }

    // Photos

    /** Taps the photo button and picks the chooser's entry: 0 camera, 1 gallery. */
    private static void choose(ActivityController<SubmitRecyclerActivity> c, int which) {
        RecyclerView rv = c.get().findViewById(R.id.recyclerSubmit);
        // Each tap opens a fresh chooser, which is then the most recent dialog.
        row(rv, 8).itemView.findViewById(R.id.action_submit_listing_upload_images).performClick();
        ListView items = ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Passes the entry's index as both position and id.
        items.performItemClick(items.getChildAt(which), which, which);
        TestQuaviVelApp.settle(50);
    }

    /** Picks the files in the gallery and gives the review grid the form opens with them. */
    private static ActivityController<UploadImagesActivity> pickFromGallery(ActivityController<SubmitRecyclerActivity> c, File... files) {
        choose(c, 1);
        IntentForResult gallery = shadowOf(c.get()).getNextStartedActivityForResult();
        // The gallery must be asked with ACTION_PICK and request code 2.
        assertEquals(Intent.ACTION_PICK, gallery.intent.getAction());
        assertEquals(2, gallery.requestCode);
        // The picked files go back as one multi-item ClipData, after which the form starts the
        // review grid for a result.
        returnTo(c, gallery, Activity.RESULT_OK, picked(files));
        IntentForResult review = shadowOf(c.get()).getNextStartedActivityForResult();
        assertEquals(UploadImagesActivity.class.getName(), review.intent.getComponent().getClassName());
        // Settles so the grid can load its tiles before callers count them.
        ActivityController<UploadImagesActivity> grid = Robolectric.buildActivity(UploadImagesActivity.class, review.intent).setup();
        TestQuaviVelApp.settle(100);
        return grid;
    }

    /** The gallery's answer when the files are picked together. */
    private static Intent picked(File... files) {
        // At least one file is required because files[0] starts the clip; a null file is allowed
        // and maps to a Uri without DATA.
        ClipData clip = ClipData.newRawUri("images", media(files[0]));
        for (int i = 1; i < files.length; i++)
            clip.addItem(new ClipData.Item(media(files[i])));
        Intent picked = new Intent();
        // Only the ClipData is set, with no single data Uri, the shape of a multiple pick.
        picked.setClipData(clip);
        return picked;
    }

    /** Selects one tile in the grid and deletes it. */
    private static void deleteInGrid(UploadImagesActivity grid, int position) {
        RecyclerView tiles = grid.findViewById(R.id.recycler_upload_images);
        // The first tap on select turns on selection mode, in which tapping a tile marks it and
        // the upload button acts on the marked tiles.
        grid.findViewById(R.id.action_upload_select).performClick();
        tiles.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.img_item_upload_image).performClick();
        TestQuaviVelApp.settle(50);
        grid.findViewById(R.id.action_upload_pics).performClick();
        // The second tap on select leaves selection mode, so a later tap on the upload button
        // uploads.
        grid.findViewById(R.id.action_upload_select).performClick();
        TestQuaviVelApp.settle(50);
    }

    /** Taps the grid's upload button and hands its result back to the form. */
    private static void uploadFromGrid(ActivityController<SubmitRecyclerActivity> c, UploadImagesActivity grid) {
        grid.findViewById(R.id.action_upload_pics).performClick();
        // The upload tap must finish the grid, which sets the result delivered below.
        assertTrue(grid.isFinishing());
        c.pause();
        // The result is matched to the grid's own intent and delivered between pause and resume,
        // as on a device; callers wait for the upload themselves.
        shadowOf(c.get()).receiveResult(grid.getIntent(), shadowOf(grid).getResultCode(), shadowOf(grid).getResultIntent());
        c.resume();
    }

    /** The form comes back to the front with the result of the screen it started. */
    private static void returnTo(ActivityController<SubmitRecyclerActivity> c, IntentForResult started, int code, Intent data) {
        c.pause();
        shadowOf(c.get()).receiveResult(started.intent, code, data);
        c.resume();
        // Settles so the form can act on the result, such as starting the review grid.
        TestQuaviVelApp.settle(50);
    }

    private static File jpeg(Activity activity, String name, int color) throws Exception {
        // Files go in the activity's cache directory, and the returned File is what media()
        // records.
        File file = new File(activity.getCacheDir(), name);
        writeJpeg(file, color);
        return file;
    }

    private static void writeJpeg(File file, int color) throws Exception {
        // A 64 by 48 bitmap in one solid colour gives a small JPEG whose bytes depend on the
        // colour.
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    /** The bytes the server serves for an uploaded image. */
    private static byte[] served(String name) throws Exception {
        // The URL is the quavivel.server property followed by "images/" and the name, so the
        // property must end with a slash.
        try (InputStream in = new URL(System.getProperty("quavivel.server") + "images/" + name).openStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return out.toByteArray();
        }
    }

    private static boolean hasText(View view, String text) {
        // Depth-first search over the view tree; a substring match in any TextView counts.
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text))
            return true;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                if (hasText(((ViewGroup) view).getChildAt(i), text))
                    return true;
        return false;
    }

    /** The gallery's content Uri for a picture file, as the device's media store hands it out. */
    private static Uri media(File file) {
        // Each call appends one entry, and the entry's index becomes the Uri's last segment; the
        // third call made in a JVM, for example, gives .../media/2.
        Media.sPaths.add(file == null ? null : file.getAbsolutePath());
        return Uri.parse("content://media/external/images/media/" + (Media.sPaths.size() - 1));
    }

    /**
     * Stands for the device's media store: answers the DATA column of the pictures media() handed out; a picture
     * without a file stands for a document provider's, whose answer has no DATA column.
     */
    public static class Media extends ContentProvider {
        /**
         * Static and only appended to, so indices handed out stay valid for the whole JVM and
         * across tests.
         */
        static final List<String> sPaths = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The last path segment is the index media() put there.
            String path = sPaths.get(Integer.parseInt(uri.getLastPathSegment()));
            // A picture with a path answers in the DATA column; one without answers only
            // DISPLAY_NAME, holding null.
            MatrixCursor cursor = new MatrixCursor(new String[]{path == null ? MediaStore.MediaColumns.DISPLAY_NAME : MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[]{path});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            // Every Uri is reported as a JPEG.
            return "image/jpeg";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** Stands for the device's geocoding service: every address is at one point in Yerevan. */
    @Implements(Geocoder.class)
    public static class StreetGeocoder {
        @Implementation
        protected List<Address> getFromLocationName(String name, int max) {
            Address address = new Address(Locale.US);
            address.setLatitude(LAT);
            address.setLongitude(LON);
            return Collections.singletonList(address);
        }
    }
}
