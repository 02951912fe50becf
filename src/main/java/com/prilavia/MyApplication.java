/*
 * Sets up app-wide state when the process starts and offers a static logout that tears it down
 * again. onCreate applies the logging flag, takes the localization, params, notification and
 * connection singletons, loads saved filters and then initializes the connection singleton, with
 * MultiDex installed earlier in attachBaseContext. The shared Gson carries custom adapters for
 * report enums and geometry points. performLogout deletes each preference store, clears the
 * singletons, stops the background service, signs out of Facebook and relaunches MainActivity.
 */
package com.prilavia;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.multidex.MultiDex;

import com.evrelia.appbaselibrary.AbstractApplication;
import com.evrelia.appbaselibrary.utils.Log;
import com.facebook.login.LoginManager;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.prilavia.activities.MainActivity;
import com.prilavia.enums.EnumReport;
import com.prilavia.network.geometry.GeometryPoint;
import com.prilavia.network.serializers.GsonEnumReportSerializerDeserializer;
import com.prilavia.network.serializers.GsonGeometryPointSerializerDeserializer;
import com.prilavia.persistance.sharedPreferences.SpAddTutorial;
import com.prilavia.persistance.sharedPreferences.SpCredentials;
import com.prilavia.persistance.sharedPreferences.SpFilters;
import com.prilavia.persistance.sharedPreferences.SpMenu;
import com.prilavia.persistance.sharedPreferences.SpTrace;
import com.prilavia.persistance.sharedPreferences.SpTutorial;
import com.prilavia.services.ServiceBase;
import com.prilavia.singletons.SingletonManageConnections;
import com.prilavia.singletons.SingletonNotificationManager;
import com.prilavia.singletons.SingletonParams;
import com.prilavia.utils.localization.SingletonGoogleLocalization;

public class MyApplication extends AbstractApplication {
    private static final String TAG = MyApplication.class.getSimpleName();
    public static boolean ACHIEVEMENTS_ENABLED = false;

    /**
     * Custom adapters take over (de)serialization of EnumReport and GeometryPoint wherever this
     * shared instance is used.
     */
    public static Gson gson = new GsonBuilder().
            registerTypeAdapter(EnumReport.class, new GsonEnumReportSerializerDeserializer()).
            registerTypeAdapter(GeometryPoint.class, new GsonGeometryPointSerializerDeserializer()).
            create();

    /**
     * Assigned once in onCreate; performLogout reaches the same singletons through getInstance
     * instead.
     */
    private SingletonGoogleLocalization googleLocalization;
    private SingletonParams singletonParams;
    private SingletonNotificationManager singletonNotificationManager;
    private SingletonManageConnections singletonManageConnections;

    @Override
    public void onCreate() {
        super.onCreate();
        // MainActivity passes Log.SHOW_LOG into the crop settings, so this line also decides crop
        // logging.
        Log.SHOW_LOG = BuildConfig.SHOW_LOGS;

        this.googleLocalization = SingletonGoogleLocalization.getInstance(this);
        this.singletonParams = SingletonParams.getInstance();
        this.singletonNotificationManager = SingletonNotificationManager.getInstance();
        this.singletonManageConnections = SingletonManageConnections.getInstance(this);

        new SpFilters(this).load();

        // Runs last, after the singletons are obtained and saved filters loaded, with the
        // application as context.
        singletonManageConnections.initialize(this);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex has to be installed here, before onCreate, so classes in secondary dex files
        // can be loaded.
        MultiDex.install(this);
    }

    /**
     * An Activity passed in is finished; any other Context (SingletonManageConnections passes the
     * application) starts MainActivity in a new task.
     */
    public static void performLogout(Context applicationContext){
        // Only this delete is guarded: a failure is printed and the rest of the logout still runs.
        try {
            new SpCredentials(applicationContext).delete();
        } catch (Exception e) {
            e.printStackTrace();
        }
        new SpFilters(applicationContext).delete();
        new SpMenu(applicationContext).delete();
        new SpTrace(applicationContext).delete();
        new SpTutorial(applicationContext).delete();
        new SpAddTutorial(applicationContext).delete();
        // With stored state gone, the in-memory singletons are cleared, the background service
        // stopped and the Facebook session ended before navigating.
        SingletonManageConnections.getInstance(applicationContext).clear(applicationContext);
        SingletonParams.getInstance().clear();
        SingletonNotificationManager.getInstance().clear(applicationContext);
        ServiceBase.stopService(applicationContext);
        LoginManager.getInstance().logOut();
        Intent intent = new Intent(applicationContext, MainActivity.class);
        // CLEAR_TOP finishes any activities above an existing MainActivity in the task.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // NEW_TASK is needed because starting an activity from a non-Activity context fails
        // without it.
        if (applicationContext instanceof Activity) ((Activity)applicationContext).finish();
        else intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        applicationContext.startActivity(intent);
    }
}
