package com.quavivel;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;

import com.quavivel.activities.MyRealityMain;
import com.quavivel.receivers.NetworkStatusService;
import com.quavivel.utils.ConnectivityChangeBinder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ConnectivityTest {

    private static void setNetwork(boolean connected) {
        Context app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = ShadowNetworkInfo.newInstance(
                connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true,
                connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
        shadowOf(cm).setActiveNetworkInfo(connected ? info : null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        TestQuaviVelApp.settle(100);
    }

    @Test
    public void explore() {
        ActivityController<MyRealityMain> c = Robolectric.buildActivity(MyRealityMain.class).setup();
        MyRealityMain main = c.get();
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        System.out.println("service intent " + service);
        Robolectric.buildService(NetworkStatusService.class, service).create();
        TestQuaviVelApp.settle(1000);
        View banner = main.findViewById(R.id.label_internet_error);
        System.out.println("banner " + banner.getVisibility() + " prev " + ConnectivityChangeBinder.getInstance().getPrevStatus());
        setNetwork(false);
        System.out.println("offline banner " + banner.getVisibility() + " has " + ConnectivityChangeBinder.getInstance().hasConnection());
        setNetwork(true);
        Activity now = c.get();
        System.out.println("online banner " + banner.getVisibility() + " same " + (now == main) + " finishing " + main.isFinishing()
                + " destroyed " + main.isDestroyed());
    }
}
