/*
 * A single Robolectric run that opens the app through the package manager's launcher intent and
 * first checks that the intent targets MyRealityMain. It then waits a configurable time for the
 * main screen to load and draws the window's decor view into a bitmap, which it writes as a PNG
 * under target/start.
 */
package com.quavivel;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import com.quavivel.activities.MyRealityMain;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The README's start command: the app under Robolectric against the listings server stand-in (started by
 * TestQuaviVelApp), opened through its launcher intent; it lets the main screen load and saves the window as a PNG.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {
    @Test
    public void start() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.quavivel");
        // Fails unless the manifest's launcher entry resolves to MyRealityMain, so the screenshot
        // is of the activity a user would actually open.
        if (launch == null || !MyRealityMain.class.getName().equals(launch.getComponent().getClassName()))
            throw new AssertionError("no launcher intent for MyRealityMain: " + launch);
        Activity main = Robolectric.buildActivity(MyRealityMain.class, launch).setup().get();
        // quavivel.server is only printed here; it tells the reader which server the run talked
        // to.
        System.out.println("App started against " + System.getProperty("quavivel.server"));
        // The wait in milliseconds comes from the start.wait system property and defaults to 6000.
        TestQuaviVelApp.settle(Long.getLong("start.wait", 6000));
        View v = main.getWindow().getDecorView();
        // The bitmap is sized to the laid-out decor view; NATIVE graphics mode makes draw() render
        // real pixels into it.
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        // The path is relative to the working directory, and mkdirs creates target/start when it
        // is missing.
        File out = new File("target/start/main.png").getAbsoluteFile();
        out.getParentFile().mkdirs();
        try (FileOutputStream o = new FileOutputStream(out)) {
            // PNG is lossless, so the quality argument of 100 does not change the output.
            b.compress(Bitmap.CompressFormat.PNG, 100, o);
        }
        System.out.println("Screenshot of the main screen: " + out);
    }
}
