package com.quavivel;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.quavivel.utils.ConnectivityChangeBinder;
import com.squareup.picasso.Picasso;
import com.quavivel.utils.PicassoHelper;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubserver.ListingsServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Robolectric builds this in place of QuaviVelApp for every test (its "Test" name prefix). It starts the listings
 * server stand-in once and points the app at it, and resets the process-wide state that QuaviVelApp sets once a
 * process (Picasso's singleton, PicassoHelper's instance, the connectivity binder), so each test starts anew.
 */
public class TestQuaviVelApp extends QuaviVelApp {
    private static ListingsServer sServer;
    private static String sUrl;
    /**
     * The looper clock is Robolectric's and stands still unless moved: each pass moves it by the time the pass
     * sleeps, so delayed messages (Picasso's 200 ms batch of finished images, postDelayed) come due as in real time.
     */
    private static final Duration STEP = Duration.ofMillis(20);

    public static ListingsServer server() {
        return sServer;
    }

    @Override
    public void onCreate() {
        try {
            // Each Robolectric sandbox (test configuration) loads its own classes, so it has its own server and the
            // property names it while this sandbox's Client is first loaded.
            if (sServer == null) {
                sServer = new ListingsServer();
                sUrl = sServer.start(0);
            } else {
                sServer.reset();
            }
            System.setProperty("quavivel.server", sUrl);
            set(Picasso.class, null, "singleton", null);
            set(PicassoHelper.class, null, "sPicasso", null);
            ConnectivityChangeBinder binder = ConnectivityChangeBinder.getInstance();
            binder.setController(null);
            binder.setConnection(true);
            binder.setPrevStatus(0);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        super.onCreate();
    }

    /** Starts the server stand-in again after a test stopped it, on its port (the app reads its address once). */
    public static void restartServer() throws Exception {
        sServer.start(java.net.URI.create(sUrl).getPort());
    }

    private static void set(Class<?> type, Object target, String name, Object value) throws Exception {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        f.set(target, value);
    }

    /** Waits for the first Discover row of the main screen to fill, and gives its first listing card. */
    public static View firstDiscoverCard(Activity main) {
        RecyclerView[] row = new RecyclerView[1];
        waitFor(() -> {
            RecyclerView discover = main.findViewById(R.id.recycler_fragment_discover);
            if (discover == null || discover.getChildCount() == 0)
                return false;
            row[0] = discover.getChildAt(0).findViewById(R.id.recycler_item_disc_horizontal);
            // The first cell is a loading cell until the row's listings arrive.
            return row[0] != null && row[0].getChildCount() > 0
                    && row[0].getChildAt(0).findViewById(R.id.label_item_disc_horizontal_cost) != null;
        });
        return row[0].getChildAt(0);
    }

    /** Runs the main looper until the condition holds: server answers and Picasso loads arrive from other threads. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(STEP);
            if (condition.getAsBoolean())
                return;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return;
            }
        }
        throw new AssertionError("condition not met in time");
    }

    /** Lets pending work from other threads arrive for a while. */
    public static void settle(long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(STEP);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return;
            }
        }
    }
}
