/*
 * Robolectric tests that walk through the listing screens by clicking views and then building each
 * started activity by hand from the intent it started. openFirstDiscoverCard builds the main
 * screen and clicks the card. load then checks the intent's target, builds the detail screen and
 * waits until its pager and labels exist. mMain and mDetail keep the screens a test goes back to.
 * Requests sent by the app are read from TestQuaviVelApp.server(), taking the record count before
 * each send so that earlier tests' records are skipped.
 */
package com.quavivel;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Parcel;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.material.tabs.TabLayout;
import com.quavivel.activities.ApartmentPicsActivity;
import com.quavivel.activities.ApartmentViewActivity;
import com.quavivel.activities.MapsActivity;
import com.quavivel.activities.MyRealityMain;
import com.quavivel.activities.RequestInfoActivity;
import com.quavivel.activities.Stories360Activity;
import com.quavivel.client.Client;
import com.quavivel.models.Home;
import com.quavivel.models.SavedHome;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.Map;

import io.realm.Realm;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A listing's detail screen, opened from a Discover card on the main screen, and the screens it opens.
 * The first Featured card of the seed is listing 1010 (520,000 $, sold out, agency Ararat Realty with two phones).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ApartmentViewTest {
    /**
     * Kept so a test can switch tabs on the main screen after the detail screen has opened.
     */
    private MyRealityMain mMain;
    /** The detail screen load() built last. */
    private ActivityController<ApartmentViewActivity> mDetail;

    /** Starts the app, taps the first Discover card and opens the detail screen it starts, loaded. */
    private ApartmentViewActivity openFirstDiscoverCard() {
        // setup() takes the activity through create, start and resume, so its views are laid out
        // before the click.
        mMain = Robolectric.buildActivity(MyRealityMain.class).setup().get();
        TestQuaviVelApp.firstDiscoverCard(mMain).performClick();
        // Robolectric records a started activity instead of launching it, so the detail screen is
        // built here from that intent.
        return load(shadowOf(mMain).getNextStartedActivity());
    }

    private ApartmentViewActivity load(Intent intent) {
        // A click that started some other screen fails here, before anything is built from it.
        assertEquals(ApartmentViewActivity.class.getName(), intent.getComponent().getClassName());
        // Each load replaces mDetail, so a test that opens a second listing must keep its own
        // reference to the first controller.
        mDetail = Robolectric.buildActivity(ApartmentViewActivity.class, intent).setup();
        ApartmentViewActivity av = mDetail.get();
        // The screen counts as ready once the pager has an adapter and both labels exist. Every
        // test reads the views only after this condition holds.
        TestQuaviVelApp.waitFor(() -> ((ViewPager) av.findViewById(R.id.pager)).getAdapter() != null
                && av.findViewById(R.id.label_app_id) != null && av.findViewById(R.id.label_agency_name) != null);
        return av;
    }

    private static String text(android.app.Activity screen, int id) {
        // The id must be a TextView, or the cast throws.
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static String alertMessage() {
        // Reads only the newest dialog, so it must be called right after the alert it checks is
        // shown, and that alert must still be showing.
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        return ((TextView) d.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void discoverCardOpensListingGalleryAndRequestInfo() {
        ApartmentViewActivity av = openFirstDiscoverCard();
        assertEquals("1010", text(av, R.id.label_app_id));
        assertEquals("520,000 $", text(av, R.id.label_apartment_view_cost));
        assertEquals(View.VISIBLE, av.findViewById(R.id.sold_out).getVisibility());
        assertEquals("Ararat Realty", text(av, R.id.label_agency_name));
        assertEquals("+374 91 520001", text(av, R.id.label_agency_phone_1));
        assertEquals("info@ararat-realty.example", text(av, R.id.agency_email));
        ViewPager pager = av.findViewById(R.id.pager);
        // The seeded listing has two photos, so the pager and the dot tabs both count 2.
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(2, ((TabLayout) av.findViewById(R.id.tabDots)).getTabCount());

        // Settling on the last photo once opens nothing; a second swipe past it opens the gallery.
        pager.setCurrentItem(1, false);
        pager.beginFakeDrag();
        pager.fakeDragBy(-200);
        pager.endFakeDrag();
        assertNull(shadowOf(av).getNextStartedActivity());
        pager.beginFakeDrag();
        pager.fakeDragBy(-200);
        pager.endFakeDrag();
        assertEquals(ApartmentPicsActivity.class.getName(), shadowOf(av).getNextStartedActivity().getComponent().getClassName());

        // A photo tap opens the gallery too: "n of m", then a last page that opens the request form.
        pager.getChildAt(0).performClick();
        // Each getNextStartedActivity call removes the intent it returns, so every check sees only
        // what the latest action started.
        Intent galleryIntent = shadowOf(av).getNextStartedActivity();
        ApartmentPicsActivity pics = Robolectric.buildActivity(ApartmentPicsActivity.class, galleryIntent).setup().get();
        assertEquals("1 of 2", text(pics, R.id.title_activity_ap));
        ViewPager gallery = pics.findViewById(R.id.view_pager_activity_pics);
        gallery.setCurrentItem(1);
        assertEquals("2 of 2", text(pics, R.id.title_activity_ap));
        // Index 2 is one past the two photos: the extra page that carries the request button.
        gallery.setCurrentItem(2);
        TestQuaviVelApp.settle(100);
        View more = null;
        // The pager also keeps neighbouring pages attached, and child order need not follow page
        // order, so the page is found by searching every child for the button.
        for (int i = 0; i < gallery.getChildCount(); i++)
            if (gallery.getChildAt(i).findViewById(R.id.action_input_req_info_request_info) != null)
                more = gallery.getChildAt(i).findViewById(R.id.action_input_req_info_request_info);
        more.performClick();
        RequestInfoActivity form = Robolectric.buildActivity(RequestInfoActivity.class,
                shadowOf(pics).getNextStartedActivity()).setup().get();
        // The server stand-in lives across tests, so its records are read from this count on.
        int before = TestQuaviVelApp.server().getRequests().size();
        ((EditText) form.findViewById(R.id.input_req_info_email)).setText("ann@mail.example");
        ((EditText) form.findViewById(R.id.input_req_info_phone)).setText("+374 99 111111");
        form.findViewById(R.id.action_input_req_info_request_info).performClick();
        // The wait ends only when exactly one new record exists and the newest dialog is an
        // androidx AlertDialog, the kind used for the confirmation.
        TestQuaviVelApp.waitFor(() -> TestQuaviVelApp.server().getRequests().size() == before + 1
                && ShadowDialog.getLatestDialog() instanceof androidx.appcompat.app.AlertDialog);
        // The record at index before is the one this form sent. Its message is the prefilled text
        // naming the listing, since no message was typed.
        Map<String, String> sent = TestQuaviVelApp.server().getRequests().get(before);
        assertEquals("1010", sent.get("id"));
        assertEquals("ann@mail.example", sent.get("mail"));
        assertEquals("+374 99 111111", sent.get("phone"));
        assertEquals("Hello, I am interested in listing #1010. Please contact me.", sent.get("message"));
        assertEquals("Your message has been sent.", alertMessage());
        ShadowDialog.getLatestDialog().dismiss();
        // Dismissing the confirmation is what lets the form finish.
        TestQuaviVelApp.waitFor(form::isFinishing);

        // Back in the gallery returns to the listing.
        pics.findViewById(R.id.action_back_apartment_view).performClick();
        Intent back = shadowOf(pics).getNextStartedActivity();
        assertEquals(ApartmentViewActivity.class.getName(), back.getComponent().getClassName());
        // Going back starts the listing screen anew, and the gallery finishes itself.
        assertTrue(pics.isFinishing());

        // Back from a similar listing, a photo tap opens this listing's gallery.
        ActivityController<ApartmentViewActivity> listing = mDetail;
        RecyclerView similars = av.findViewById(R.id.recycler_activity_appartment_view_footer);
        TestQuaviVelApp.waitFor(() -> similars.getChildCount() > 0);
        similars.getChildAt(0).performClick();
        // Pausing the first screen, destroying the second and resuming the first acts like a back
        // press. The photo tap that follows must still open listing 1010's gallery.
        listing.pause();
        load(shadowOf(av).getNextStartedActivity());
        mDetail.pause().stop().destroy();
        listing.resume();
        pager.getChildAt(0).performClick();
        Intent photos = shadowOf(av).getNextStartedActivity();
        assertEquals(ApartmentPicsActivity.class.getName(), photos.getComponent().getClassName());
        assertEquals(1010L, (long) ((Home) photos.getParcelableExtra("home")).getId());
    }

    @Test
    public void inPageRequestNamesWhatIsMissing() {
        ApartmentViewActivity av = openFirstDiscoverCard();
        // These are the request fields on the detail screen itself, not the separate request form.
        EditText email = av.findViewById(R.id.input_adapter_email);
        EditText phone = av.findViewById(R.id.input_adapter_phone);
        EditText message = av.findViewById(R.id.input_adapter_message);
        View send = av.findViewById(R.id.action_request_info);
        int before = TestQuaviVelApp.server().getRequests().size();
        assertEquals("Hello, I am interested in listing #1010. Please contact me.", message.getText().toString());

        // With the message cleared and the email and phone empty, all three fields get errors. The
        // alert names only email and phone, and the missing message is named on its own once those
        // are filled.
        message.setText("");
        send.performClick();
        assertEquals("Please enter your email and your phone number", alertMessage());
        assertNotNull(email.getError());
        assertNotNull(phone.getError());
        assertNotNull(message.getError());

        email.setText("ann@mail.example");
        phone.setText("+374 99 111111");
        send.performClick();
        assertEquals("Please enter your message", alertMessage());

        message.setText("Is it still available?");
        phone.setText("");
        send.performClick();
        // Each alert names only what is missing at that click.
        assertEquals("Please enter your phone number", alertMessage());
        TestQuaviVelApp.settle(300);
        // None of the rejected sends added a record.
        assertEquals(before, TestQuaviVelApp.server().getRequests().size());

        phone.setText("+374 99 111111");
        send.performClick();
        TestQuaviVelApp.waitFor(() -> TestQuaviVelApp.server().getRequests().size() == before + 1
                && ShadowDialog.getLatestDialog() instanceof androidx.appcompat.app.AlertDialog);
        Map<String, String> sent = TestQuaviVelApp.server().getRequests().get(before);
        assertEquals("1010", sent.get("id"));
        assertEquals("Is it still available?", sent.get("message"));
        assertEquals("+374 99 111111", sent.get("phone"));
        assertEquals("Your message has been sent.", alertMessage());
    }

    /** A map listing whose JSON has no coordinates goes through a parcel into its detail screen. */
    @Test
    public void listingWithoutCoordinatesOpensItsScreen() throws Exception {
        // The JSON holds only id, street and region. The screen must still show the seeded id and
        // cost for listing 1010.
        Home home = Home.createFromJson(new JSONObject("{\"id\":1010,\"street\":\"Abovyan\",\"region\":\"Kentron\"}"));
        Intent intent = new Intent().setClassName(BuildConfig.APPLICATION_ID, ApartmentViewActivity.class.getName())
                .putExtra("home", home);
        // Writing the intent to a Parcel and reading it back sends Home through its Parcelable
        // code. The class loader is then set so the extra can be read back as a Home.
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent delivered = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        delivered.setExtrasClassLoader(Home.class.getClassLoader());
        ApartmentViewActivity av = load(delivered);
        assertEquals("1010", text(av, R.id.label_app_id));
        assertEquals("520,000 $", text(av, R.id.label_apartment_view_cost));
    }

    @Test
    public void heartSavesAndUnsavesAndFavouritesFollow() {
        ApartmentViewActivity av = openFirstDiscoverCard();
        ImageView heart = av.findViewById(R.id.action_activity_appartament_view_fav);
        View heartLayer = av.findViewById(R.id.action_activity_appartament_view_fav_layer);
        // Robolectric's shadow tells which resource the heart's drawable was made from.
        assertEquals(R.drawable.icon_fav, shadowOf(heart.getDrawable()).getCreatedFromResId());

        // The click goes to the layer over the heart, not to the ImageView.
        heartLayer.performClick();
        SavedHome saved = Realm.getDefaultInstance().where(SavedHome.class).equalTo("id", 1010L).findFirst();
        assertNotNull(saved);
        assertEquals(1, Realm.getDefaultInstance().where(SavedHome.class).findAll().size());
        assertEquals(R.drawable.icon_fav_selected, shadowOf(heart.getDrawable()).getCreatedFromResId());

        ((TabLayout) mMain.findViewById(R.id.tabs_activity_quavivel)).getTabAt(3).select();
        TestQuaviVelApp.waitFor(() -> {
            RecyclerView list = mMain.findViewById(R.id.recycler_fragment_favorites);
            return list != null && list.getChildCount() == 1 && "520,000 $".contentEquals(
                    ((TextView) list.getChildAt(0).findViewById(R.id.label_item_fav_cost)).getText());
        });
        RecyclerView favourites = mMain.findViewById(R.id.recycler_fragment_favorites);

        // The second click removes the row. The favourites list must drop to zero items as well,
        // with no refresh from the test.
        heartLayer.performClick();
        assertEquals(0, Realm.getDefaultInstance().where(SavedHome.class).findAll().size());
        assertEquals(R.drawable.icon_fav, shadowOf(heart.getDrawable()).getCreatedFromResId());
        assertEquals(0, favourites.getAdapter().getItemCount());
    }

    @Test
    public void shareLinkOpensTheSameListing() {
        ApartmentViewActivity av = openFirstDiscoverCard();
        av.findViewById(R.id.action_share_app_view).performClick();
        Intent chooser = shadowOf(av).getNextStartedActivity();
        // The share button starts a chooser, and the ACTION_SEND intent it wraps is read from
        // EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        String link = send.getStringExtra(Intent.EXTRA_TEXT);
        assertEquals(Client.BASE_URL + "en/item_redirect/1010", link);

        // The same link on the real server is what the manifest's filter must take.
        String realLink = BuildConfig.SERVER + link.substring(Client.BASE_URL.length());
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(realLink));
        view.addCategory(Intent.CATEGORY_BROWSABLE);
        List<ResolveInfo> handlers = av.getPackageManager().queryIntentActivities(view, 0);
        assertEquals(1, handlers.size());
        assertEquals(ApartmentViewActivity.class.getName(), handlers.get(0).activityInfo.name);
        Intent other = new Intent(Intent.ACTION_VIEW, Uri.parse(BuildConfig.SERVER + "en/panorama/1/2"));
        assertTrue(av.getPackageManager().queryIntentActivities(other, 0).isEmpty());

        // load reads the intent's component, so the resolved activity is set on it.
        view.setComponent(new ComponentName(av, handlers.get(0).activityInfo.name));
        ApartmentViewActivity linked = load(view);
        assertEquals("1010", text(linked, R.id.label_app_id));
        assertEquals("520,000 $", text(linked, R.id.label_apartment_view_cost));
        assertEquals("Ararat Realty", text(linked, R.id.label_agency_name));
        // Back from a linked listing goes to the main screen.
        linked.findViewById(R.id.action_back_apartment_view).performClick();
        assertEquals(MyRealityMain.class.getName(), shadowOf(linked).getNextStartedActivity().getComponent().getClassName());

        // A link without a numeric id leads to the main screen.
        Intent bad = new Intent(Intent.ACTION_VIEW, Uri.parse(BuildConfig.SERVER + "en/item_redirect/abc"));
        bad.setComponent(new ComponentName(av, ApartmentViewActivity.class));
        // Built directly rather than through load, since the screen is expected to send the user
        // on to the main screen instead of showing a listing.
        ApartmentViewActivity badView = Robolectric.buildActivity(ApartmentViewActivity.class, bad).setup().get();
        assertEquals(MyRealityMain.class.getName(), shadowOf(badView).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void callDialsTheChosenPhoneAfterPermission() {
        ApartmentViewActivity av = openFirstDiscoverCard();
        av.findViewById(R.id.action_call_app_view).performClick();
        AlertDialog list = (AlertDialog) ShadowDialog.getLatestDialog();
        // The call button lists the agency's two numbers. Item 1, the second one, is then chosen.
        assertEquals(2, list.getListView().getAdapter().getCount());
        assertEquals("+374 10 520001", list.getListView().getAdapter().getItem(0));
        shadowOf(list).clickOnItem(1);

        ShadowActivity.PermissionsRequest asked = shadowOf(av).getLastRequestedPermission();
        assertEquals(Manifest.permission.CALL_PHONE, asked.requestedPermissions[0]);
        Intent started = shadowOf(av).getNextStartedActivity();
        // Before the permission is granted the screen asks for CALL_PHONE and must not dial. The
        // started intent may be null or of another kind.
        assertFalse(started != null && Intent.ACTION_CALL.equals(started.getAction()));

        shadowOf(av.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        // The result is delivered by hand with the request's own code, and only then is the chosen
        // number dialled.
        av.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        Intent call = shadowOf(av).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:+374 91 520001", call.getData().toString());
    }

    @Test
    public void mapAnd360ShowTheListingsPlace() throws Exception {
        ApartmentViewActivity av = openFirstDiscoverCard();
        av.findViewById(R.id.action_apartament_view_map).performClick();
        MapsActivity maps = Robolectric.buildActivity(MapsActivity.class, shadowOf(av).getNextStartedActivity()).setup().get();
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) maps.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map[0] = m);
        TestQuaviVelApp.waitFor(() -> map[0] != null && map[0].getMarkers().size() == 1);
        assertEquals(40.184403, map[0].getMarkers().get(0).getPosition().latitude, 1e-9);
        assertEquals(44.518525, map[0].getMarkers().get(0).getPosition().longitude, 1e-9);
        maps.findViewById(R.id.action_map_direction).performClick();
        Intent directions = shadowOf(maps).getNextStartedActivity();
        // Directions use the marker's coordinates, in latitude, longitude order.
        assertEquals("google.navigation:q=40.184403,44.518525", directions.getData().toString());

        av.findViewById(R.id.action_apartament_view_map360).performClick();
        Stories360Activity stories = Robolectric.buildActivity(Stories360Activity.class,
                shadowOf(av).getNextStartedActivity()).setup().get();
        WebView web = stories.findViewById(R.id.web_view_360);
        String url = shadowOf(web).getLastLoadedUrl();
        // The 360 screen's address is built from the listing's coordinates under the hy path, not
        // from its id.
        assertEquals(Client.BASE_URL + "hy/panorama/40.184403/44.518525", url);
        // The page is fetched over HTTP with OkHttp and must mention "#1010 ". try-with-resources
        // closes the response.
        try (Response page = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute()) {
            assertEquals(200, page.code());
            assertTrue(page.body().string().contains("#1010 "));
        }
    }
}
