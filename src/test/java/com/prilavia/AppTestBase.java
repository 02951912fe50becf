/*
 * Gives the app's Robolectric tests a shared process. A test HTTP server is created once while the
 * static field is null, and its base URL is published as a system property. Helpers start
 * MainActivity as the launcher does, drive the main looper by wall-clock time, play a GPS fix, and
 * play the camera and user for CropActivity. Subclasses call startApp, then idle or idleUntil so
 * server answers get handled. After each test, resetProcess waits out network calls and clears the
 * app's static singletons and event bus, so the next test starts from empty state.
 */
package com.prilavia;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.androidnetworking.AndroidNetworking;
import com.evrelia.appbaselibrary.eventBus.AbstractEventBus;
import com.evrelia.appbaselibrary.svg.SvgLruCache;
import com.evrelia.appbaselibrary.textViews.FontSingleton;
import com.evrelia.croplibrary.CropActivity;
import com.prilavia.activities.MainActivity;
import com.prilavia.enums.EnumSettings;
import com.prilavia.host.MediaProvider;
import com.prilavia.persistance.sharedPreferences.SpCredentials;
import com.prilavia.singletons.SingletonManageConnections;
import com.prilavia.singletons.SingletonNotificationManager;
import com.prilavia.singletons.SingletonParams;
import com.prilavia.utils.localization.SingletonGoogleLocalization;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.io.OutputStream;
import java.util.concurrent.Callable;

import butterknife.internal.DebouncingOnClickListener;
import de.greenrobot.event.EventBus;
import keystore.AndroidKeyStoreProvider;
import server.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the app's job tests share: the replacement server (one per sandbox, started before URLS
 * is first read), the AndroidKeyStore stand-in, starting MainActivity as the launcher does, and
 * running the main looper until the server's answers are handled.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    /**
     * Static and created only while null, so later test classes in the same sandbox reuse one
     * server and the base URL already published.
     */
    protected static BackendServer server;
    /**
     * Set by startApp; stays null in a test that never starts the app.
     */
    protected ActivityController<MainActivity> controller;

    @BeforeClass
    public static void startServer() {
        if (server == null) {
            server = new BackendServer(0);
            server.start();
            System.setProperty("prilavia.base_url", server.getBaseUrl());
        }
        // Registered on every class setup, not only when the server is first made.
        AndroidKeyStoreProvider.register();
    }

    /**
     * The process dies between tests on a device: its singletons and bus go with it. Requests
     * still in flight would answer into the next test, so they end first.
     */
    @After
    public void resetProcess() throws Exception {
        // Waits until the OkHttp client behind AndroidNetworking has no running calls and the main
        // looper has nothing pending; idleUntil fails the test after 10 s otherwise.
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return AndroidNetworking.getClient().dispatcher().runningCallsCount() == 0
                        && shadowOf(Looper.getMainLooper()).isIdle();
            }
        });
        // Nulls the static field named instance in each listed class by reflection; setStaticField
        // throws if a class has no such field.
        for (Class<?> singleton : new Class<?>[]{SingletonManageConnections.class, SingletonNotificationManager.class,
                SingletonParams.class, SingletonGoogleLocalization.class, SvgLruCache.class}) {
            ReflectionHelpers.setStaticField(singleton, "instance", null);
        }
        ReflectionHelpers.setStaticField(FontSingleton.class, "ourInstance", null);
        // Clearing EventBus's default first makes EventBus.getDefault() on the next line build a
        // new bus, so AbstractEventBus points at it and not at the old bus with its subscribers.
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
        ReflectionHelpers.setStaticField(AbstractEventBus.class, "eventBus", EventBus.getDefault());
        // Butter Knife's debouncer disables clicks after one and re-enables them from a posted
        // task; forcing it back on keeps a click from the finished test from blocking the next
        // test's first click.
        ReflectionHelpers.setStaticField(DebouncingOnClickListener.class, "enabled", true);
        EnumSettings.reset();
    }

    protected Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** A user on the server with the terms accepted, whose credentials the app has stored. */
    protected BackendServer.User signedInUser(String email) throws Exception {
        BackendServer.User user = server.findUserByEmail(email);
        // Added only when absent, so calling this twice with one address reuses the same server
        // user.
        if (user == null) user = server.addUser("Mario Rossi", email, "password1");
        user.terms = true;
        // Stores the same e-mail and password the server user has, so startApp finds credentials
        // and signs in on its own.
        new SpCredentials(app()).saveUserNameAndPassword(email, "password1");
        return user;
    }

    protected MainActivity startApp() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        // setup() takes the activity through create, start, postCreate, resume and visible; the
        // controller is kept in the field for later lifecycle steps.
        controller = Robolectric.buildActivity(MainActivity.class, launcher).setup();
        return controller.get();
    }

    /**
     * The host's part of a photo from the camera: CropActivity runs with its permissions granted,
     * the camera app writes its photo, the user previews and saves the crop. Returns its result.
     */
    protected Intent photoThroughCrop(Intent start) throws Exception {
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // AsyncTasks run inline on the calling thread, so the crop's background work finishes
        // within the idle calls below.
        ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
        // Registers a content provider under the MediaStore authority, so the output URI the crop
        // hands to the camera can be opened for writing here.
        Robolectric.buildContentProvider(MediaProvider.class).create(MediaStore.AUTHORITY);
        CropActivity crop = Robolectric.buildActivity(CropActivity.class, start).setup().get();
        // On setup CropActivity starts the camera for a result; the EXTRA_OUTPUT URI in that
        // intent is where the photo has to be written.
        ShadowActivity.IntentForResult camera = shadowOf(crop).getNextStartedActivityForResult();
        // An 800×600 bitmap filled with one colour and written as a quality-90 JPEG plays the
        // camera's photo.
        Bitmap picture = Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.rgb(200, 120, 40));
        try (OutputStream out = crop.getContentResolver().openOutputStream(
                (Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // RESULT_OK with no data intent: the crop has to find the photo at the output URI.
        shadowOf(crop).receiveResult(camera.intent, Activity.RESULT_OK, null);
        // Each 50 ms of idling lets inline tasks and posted UI work finish before the next button
        // is clicked.
        idle(50);
        crop.findViewById(com.askiitech.croplibrary.R.id.crop_imageButton_preview).performClick();
        idle(50);
        crop.findViewById(com.askiitech.croplibrary.R.id.preview_imageButton_save).performClick();
        idle(50);
        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
        return shadowOf(crop).getResultIntent();
    }

    /**
     * Runs the main looper at least once even when millis is 0, then repeats with 10 ms sleeps
     * until the wall-clock time has passed; idle(50) makes about five rounds.
     */
    protected static void idle(long millis) {
        long end = System.currentTimeMillis() + millis;
        do {
            ShadowLooper.idleMainLooper();
            sleep();
        } while (System.currentTimeMillis() < end);
    }

    /** Runs the main looper until the condition holds (the answer came), failing after 10 s. */
    protected static void idleUntil(Callable<Boolean> condition) throws Exception {
        // The condition is checked before each round, so one that already holds returns without
        // idling; wall-clock time gives background threads such as network calls real time to
        // answer.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) fail("timed out waiting");
            ShadowLooper.idleMainLooper();
            sleep();
        }
    }

    protected static <T extends Fragment> T shown(FragmentActivity activity, Class<T> type) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            // Returns the first added fragment of the type or a subclass of it; added is not the
            // same as visible, and null means none is added.
            if (type.isInstance(fragment) && fragment.isAdded()) return type.cast(fragment);
        }
        return null;
    }

    /** A GPS fix from the device's provider. */
    protected void fix(double lat, double lng) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setAccuracy(5);
        location.setTime(System.currentTimeMillis());
        // The shadow LocationManager hands the fix to the listeners registered for this provider,
        // and the 50 ms idle lets the app handle it.
        shadowOf((LocationManager) app().getSystemService(android.content.Context.LOCATION_SERVICE)).simulateLocation(location);
        idle(50);
    }

    private static void sleep() {
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            // Restores the interrupt flag instead of dropping it; the caller's loop carries on.
            Thread.currentThread().interrupt();
        }
    }
}
