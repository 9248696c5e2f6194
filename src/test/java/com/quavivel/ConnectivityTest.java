/*
 * Drives the app's activities under Robolectric, switches the active network through the shadow
 * ConnectivityManager, and checks the internet-error label, whether the front activity was
 * recreated, and how requests end. Each test first creates NetworkStatusService from the intent
 * MyRealityMain asked for, before any network() call. The controllers are kept because a reload
 * swaps the instance they hold, so a test compares get() before and after. The real-spinner
 * property set in setUp is cleared in tearDown, and the shared server in TestQuaviVelApp is
 * stopped and restarted in one test.
 */
package com.quavivel;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;


import com.google.android.material.tabs.TabLayout;
import com.quavivel.activities.ApartmentViewActivity;
import com.quavivel.activities.MyRealityMain;
import com.quavivel.activities.SubmitRecyclerActivity;
import com.quavivel.client.Client;
import com.quavivel.client.OnResponseListener;
import com.quavivel.receivers.NetworkStatusService;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The offline banner and failed requests: connectivity changes reach the shown screen
 * through NetworkStatusService, ConnectivityReceiver and ConnectivityChangeBinder.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ConnectivityTest {

    @Before
    public void setUp() {
        // Spinners select as on a device (the submit screen's region spinner is bound while empty offline).
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
    }

    @After
    public void tearDown() {
        // Cleared so the property does not carry over to other test classes run in the same JVM.
        System.clearProperty("robolectric.useRealSpinnerSelection");
    }

    @Test
    public void offlineBannerFailsRequestsAtOnceAndReloadsFromTheStart() {
        // setup() takes the activity through create, start and resume, which also records the
        // service intent that startNetworkService reads.
        ActivityController<MyRealityMain> mainC = Robolectric.buildActivity(MyRealityMain.class).setup();
        MyRealityMain main = mainC.get();
        // Must follow setup(), because getNextStartedService only returns an intent once the
        // activity has asked for one.
        startNetworkService();
        View banner = main.findViewById(R.id.label_internet_error);
        assertEquals(View.GONE, banner.getVisibility());

        network(null);
        assertEquals(View.VISIBLE, banner.getVisibility());
        // A one-element array lets the anonymous listener write a result, since captured locals
        // must be effectively final; 0 means neither callback ran.
        int[] code = {0};
        Client.getRegions(new OnResponseListener() {
            @Override
            public void onSuccess(JSONObject response) {
                code[0] = 200;
            }

            @Override
            public void onFailed(JSONObject response, int failure) {
                code[0] = failure;
            }
        });
        // Checked with no settle or waitFor, so onFailed has to run before getRegions returns; a
        // callback posted for later would leave 0 here.
        assertEquals(601, code[0]);

        network(wifi());
        // The reconnect after the drop destroys the activity, and the controller now holds a new
        // instance.
        assertTrue(main.isDestroyed());
        MyRealityMain reloaded = mainC.get();
        assertNotSame(main, reloaded);
        assertEquals(View.GONE, reloaded.findViewById(R.id.label_internet_error).getVisibility());

        // The add tab opens the submit screen, which shows the banner and reloads as well.
        ((TabLayout) reloaded.findViewById(R.id.tabs_activity_quavivel)).getTabAt(2).select();
        // peekNextStartedActivity leaves the intent in place, so getNextStartedActivity below
        // still returns it.
        TestQuaviVelApp.waitFor(() -> shadowOf(reloaded).peekNextStartedActivity() != null);
        // The main screen is paused by hand, because building the next activity does not pause the
        // one behind it.
        mainC.pause();
        ActivityController<SubmitRecyclerActivity> submitC = Robolectric.buildActivity(SubmitRecyclerActivity.class,
                shadowOf(reloaded).getNextStartedActivity()).setup();
        SubmitRecyclerActivity submit = submitC.get();
        network(null);
        assertEquals(View.VISIBLE, submit.findViewById(R.id.label_internet_error).getVisibility());
        network(wifi());
        // Same reload as the main screen: the controller now holds a different instance.
        assertNotSame(submit, submitC.get());
        assertEquals(View.GONE, submitC.get().findViewById(R.id.label_internet_error).getVisibility());
    }

    @Test
    public void onlyAReturnAfterADropReloadsTheScreen() {
        ActivityController<ApartmentViewActivity> detailC = openDetailScreen();
        ApartmentViewActivity detail = detailC.get();
        View banner = detail.findViewById(R.id.label_internet_error);

        // Mobile to Wi-Fi: connected throughout, so nothing is shown and nothing reloads.
        network(wifi());
        // Already connected, so this broadcast must leave the same instance in the controller.
        assertSame(detail, detailC.get());
        assertEquals(View.GONE, banner.getVisibility());

        network(null);
        assertEquals(View.VISIBLE, banner.getVisibility());
        // The drop only shows the banner; the recreation comes from the reconnect that follows.
        assertSame(detail, detailC.get());
        network(wifi());
        assertNotSame(detail, detailC.get());
        assertEquals(View.GONE, detailC.get().findViewById(R.id.label_internet_error).getVisibility());
    }

    @Test
    public void aScreenComingToTheFrontShowsTheConnectionAsItIsThen() {
        // A listing opened offline shows the banner; the main screen, left offline, is online and
        // reloaded when Back returns to it after the connection came back.
        ActivityController<MyRealityMain> mainC = Robolectric.buildActivity(MyRealityMain.class).setup();
        MyRealityMain main = mainC.get();
        startNetworkService();
        TestQuaviVelApp.firstDiscoverCard(main).performClick();
        // The drop comes before the detail screen is built, so that screen is created while
        // offline.
        network(null);
        mainC.pause();
        ActivityController<ApartmentViewActivity> detailC = Robolectric.buildActivity(ApartmentViewActivity.class,
                shadowOf(main).getNextStartedActivity()).setup();
        assertEquals(View.VISIBLE, detailC.get().findViewById(R.id.label_internet_error).getVisibility());
        network(wifi());
        // The reconnect arrived while the main screen was paused behind the detail screen, and its
        // reload is checked only once it is resumed.
        detailC.pause().stop().destroy();
        mainC.resume();
        // Gives the main screen's recreation time to run before it is checked.
        TestQuaviVelApp.settle(100);
        assertTrue(main.isDestroyed());
        assertEquals(View.GONE, mainC.get().findViewById(R.id.label_internet_error).getVisibility());
    }

    @Test
    public void aFailedSendEndsAtOnFailed() throws Exception {
        ApartmentViewActivity detail = openDetailScreen().get();
        ((EditText) detail.findViewById(R.id.input_adapter_email)).setText("ann@mail.example");
        ((EditText) detail.findViewById(R.id.input_adapter_phone)).setText("+374 99 111111");
        // With the server stopped the send cannot succeed; finally restarts it so later tests have
        // a server even if an assertion fails.
        TestQuaviVelApp.server().stop();
        try {
            detail.findViewById(R.id.action_request_info).performClick();
            // Right after the click the newest dialog is the progress dialog the send opened.
            Dialog progress = ShadowDialog.getLatestDialog();
            assertTrue(progress instanceof ProgressDialog);
            TestQuaviVelApp.waitFor(() -> !progress.isShowing());
            // After the progress dialog closes, the extra wait lets the result alert appear before
            // it is read.
            TestQuaviVelApp.settle(200);
            // The failure's alert follows, not "Your message has been sent."
            Dialog alert = ShadowDialog.getLatestDialog();
            assertNotSame(progress, alert);
            assertEquals("Your message could not be sent.",
                    ((TextView) alert.findViewById(android.R.id.message)).getText().toString());
        } finally {
            TestQuaviVelApp.restartServer();
        }
        // The failure leaves the detail screen open.
        assertFalse(detail.isFinishing());
    }

    /** Starts the app, lets it start its network service, and opens the first Discover listing. */
    private static ActivityController<ApartmentViewActivity> openDetailScreen() {
        ActivityController<MyRealityMain> mainC = Robolectric.buildActivity(MyRealityMain.class).setup();
        MyRealityMain main = mainC.get();
        startNetworkService();
        TestQuaviVelApp.firstDiscoverCard(main).performClick();
        mainC.pause();
        ActivityController<ApartmentViewActivity> detailC = Robolectric.buildActivity(ApartmentViewActivity.class,
                shadowOf(main).getNextStartedActivity()).setup();
        // Waits until the detail screen has bound its listing, which label_agency_name shows.
        TestQuaviVelApp.waitFor(() -> detailC.get().findViewById(R.id.label_agency_name) != null);
        return detailC;
    }

    /** Creates the service MyRealityMain asked for, as the system would. */
    private static void startNetworkService() {
        // Takes the intent the main screen passed to startService; the assertion guards that it
        // names NetworkStatusService.
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(NetworkStatusService.class.getName(), service.getComponent().getClassName());
        // create() runs only onCreate, which is as far as these tests take the service.
        Robolectric.buildService(NetworkStatusService.class, service).create();
    }

    private static NetworkInfo wifi() {
        // A connected, available Wi-Fi network with subtype 0.
        return ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
                true, NetworkInfo.State.CONNECTED);
    }

    /** Makes the given network the active one (null: none) and sends the system's broadcast. */
    private static void network(NetworkInfo active) {
        Context app = RuntimeEnvironment.getApplication();
        // The active network is set before the broadcast so receivers read the new state when they
        // handle it.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(active);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Lets the broadcast's handlers and anything they post run before the caller asserts.
        TestQuaviVelApp.settle(100);
    }
}
