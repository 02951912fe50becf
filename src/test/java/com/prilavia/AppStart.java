/*
 * Launches the app once inside Robolectric against a local test server and reports what appears.
 * The class setup creates, seeds and starts the server and publishes its address as a system
 * property before the test builds any app code, and the teardown stops it. The test then runs the
 * main looper for about three seconds so network answers are handled. After that it names the
 * visible fragments, walks the view tree for shown texts, and draws the decor view into a 480×800
 * PNG.
 */
package com.prilavia;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prilavia.activities.MainActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

import keystore.AndroidKeyStoreProvider;
import server.BackendServer;

/**
 * The app's start (README): Robolectric is its host. It starts the replacement server with a few
 * reports, registers the AndroidKeyStore stand-in, points URLS.BASE_URL at the server, launches
 * MainActivity as the launcher would, then prints the screen that shows and its visible texts and
 * saves a screenshot to target/app-start.png. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    /**
     * Shared by the class setup and teardown; a single server serves the one test.
     */
    private static BackendServer server;

    @BeforeClass
    public static void startServer() {
        // Port 0 is passed here, and the address actually in use is read back through getBaseUrl
        // below rather than assumed.
        server = new BackendServer(0);
        // Seeds the server's data around this point before it starts, so the first screen has
        // reports to load.
        server.seedAround(45.4642, 9.19);
        server.start();
        // Set in class setup so the property already exists when the activity is built and the app
        // first reads its base address.
        System.setProperty("prilavia.base_url", server.getBaseUrl());
        AndroidKeyStoreProvider.register();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Test
    public void start() throws Exception {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        // Thirty rounds of idling, each followed by a 100 ms sleep, give background network calls
        // about three seconds of wall-clock time to answer and post their results to the main
        // looper.
        for (int i = 0; i < 30; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(100);
        }
        StringBuilder screen = new StringBuilder();
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            // Null entries are skipped before isVisible is asked; only visible fragments are
            // named, separated by spaces and trimmed at the end.
            if (fragment != null && fragment.isVisible()) screen.append(fragment.getClass().getSimpleName()).append(' ');
        }
        View root = activity.getWindow().getDecorView();
        System.out.println("Screen: " + screen.toString().trim());
        System.out.println("Texts:");
        printTexts(root);
        // The decor view is measured and laid out at exactly 480×800 so that draw fills the same
        // area as the bitmap it paints into.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // A relative path under the working directory; FileOutputStream throws if the target
        // folder does not exist.
        File file = new File("target/app-start.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file.getAbsolutePath());
    }

    /**
     * Depth-first walk that returns at any view not shown, so hidden subtrees print nothing; every
     * TextView subclass with non-empty text, buttons and edit fields included, prints in child
     * order.
     */
    private static void printTexts(View view) {
        if (!view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) printTexts(((ViewGroup) view).getChildAt(i));
        }
    }
}
