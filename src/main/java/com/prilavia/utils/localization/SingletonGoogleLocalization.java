package com.prilavia.utils.localization;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.prilavia.utils.localization.GoogleLocalizationInterfaces.OnEvent;
import com.prilavia.utils.localization.GoogleLocalizationInterfaces.OnLocationChanged;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import static com.prilavia.utils.Constants.TIME_GPS_UPDATE_MS;

/**
 * Class for GPS localization
 */
public class SingletonGoogleLocalization implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener,
        LocationListener, ResultCallback<LocationSettingsResult> {
    private static final String TAG = SingletonGoogleLocalization.class.getSimpleName();

    /**
     * Fine location, matching the high-accuracy priority set in createLocationRequest.
     */
    public static final String PERMISSION = Manifest.permission.ACCESS_FINE_LOCATION;
    private ProvidersChangedBroadcastReceiver broadcastReceiver;

    /**
     * Constant used in the location settings dialog.
     */
    protected static final int REQUEST_CHECK_SETTINGS = 1;

    /**
     * The fastest rate for active location updates. Updates will never be more frequent
     * than this value.
     */
    public static final long FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS = 500;

    /**
     * Created lazily; the context passed on the first getInstance call is kept, and later contexts
     * are ignored.
     */
    private static SingletonGoogleLocalization instance = null;

    protected GoogleApiClient mGoogleApiClient;

    protected LocationRequest mLocationRequest;

    protected LocationSettingsRequest mLocationSettingsRequest;

    /**
     * Represents a geographical location.
     */
    protected Location mCurrentLocation;

    /**
     * Time when the location was updated.
     */
    protected String mLastUpdateTime;


    /**
     * If true there is requested updates. Otherwise false.
     */
    protected Boolean mRequestingLocationUpdates = false;

    private Activity activity;
    private Context context;
    /**
     * True while a settings check is pending; set in checkLocationSettings, cleared in onResult,
     * so provider broadcasts cannot stack checks.
     */
    private boolean isEnableRequestMessageShowed = false;


    /**
     * Get instance
     * @param context context used to build the Google API client
     * @return Singleton contains Google API.
     */
    public static SingletonGoogleLocalization getInstance(Context context){
        if(instance == null)
            instance = new SingletonGoogleLocalization(context);
        return instance;
    }

    private SingletonGoogleLocalization(Context context){
        this.context = context;
    }

    public void setActivity(Activity activity){
        this.activity = activity;
    }

    /**
     * The client, requests and receiver exist only after the first addEventListener; onStart,
     * onStop, stopUpdates and the lifecycle methods dereference mGoogleApiClient, so that call
     * must come first.
     */
    private boolean isInitialized = false;

    /**
     * Add event listener; the first call initializes the Google API client and location requests.
     */
    public synchronized void addEventListener(OnEvent onEvent) {
        onEventListeners.add(onEvent);
        if(!isInitialized){
            isInitialized = true;
            buildGoogleApiClient(context);
            // Order matters: the settings request embeds mLocationRequest, so the request must be
            // built first.
            createLocationRequest();
            buildLocationSettingsRequest();
            broadcastReceiver = new ProvidersChangedBroadcastReceiver(new ProvidersChangedBroadcastReceiver.OnProvidersStatusChangeListener() {
                @Override
                public void onStatusChange() {
                    // A provider change rechecks settings only while updates run and no check is
                    // pending, so switching location off brings the dialog back.
                    if(mGoogleApiClient.isConnected() && mRequestingLocationUpdates && !isEnableRequestMessageShowed){
                        checkLocationSettings();
                    }
                }
            });
        }
    }

    public void removeEventListener(@NonNull OnEvent onEvent) {
        onEventListeners.remove(onEvent);
        // Removing the last listener is allowed; it is only logged, and later events reach no one.
        if(onEventListeners.size() == 0){
            Log.e(TAG, "You cannot delete all event listeners!" );
        }
    }

    /**
     * This method set listener
     *
     * @param listener listener to notify about location changes
     */
    public synchronized void addLocalizationListeners(@NonNull OnLocationChanged listener) {
        // The cached fix is delivered before the listener joins the list; onLocationChanged holds
        // the same lock, so it cannot slip in between.
        if (mCurrentLocation != null) {
            listener.onLocationChanged(mCurrentLocation);
        }
        onLocationChangedListeners.add(listener);
    }

    /**
     * This method return the location, if it exists otherwise return null.
     *
     * @return current location or null.
     */
    public synchronized Location getLocation() {
        return mCurrentLocation;
    }

    /**
     * This method remove listener
     *
     * @param listener listener to remove
     */
    public synchronized void removeLocationListener(@NonNull OnLocationChanged listener) {
        onLocationChangedListeners.remove(listener);
    }

    /**
     * Builds a GoogleApiClient. Uses the addApi() method to request the LocationServices API.
     */
    protected synchronized void buildGoogleApiClient(Context context) {
        Log.i(TAG, "Building GoogleApiClient");
        // This object receives the connection callbacks; the connection itself starts only in
        // onStart.
        mGoogleApiClient = new GoogleApiClient.Builder(context)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
    }

    /**
     * Sets up the location request with a fast update interval (1 second) and high accuracy.
     */
    protected void createLocationRequest() {
        // 1000 ms desired, 500 ms fastest; high accuracy needs the fine-location permission.
        mLocationRequest = new LocationRequest();

        // Sets the desired interval for active location updates. This interval is
        // inexact. You may not receive updates at all if no location sources are available, or
        // you may receive them slower than requested. You may also receive updates faster than
        // requested if other applications are requesting location at a faster interval.
        mLocationRequest.setInterval(TIME_GPS_UPDATE_MS);

        // Sets the fastest rate for active location updates. This interval is exact, and your
        // application will never receive updates faster than this value.
        mLocationRequest.setFastestInterval(FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS);

        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    }

    /**
     * Uses a {@link com.google.android.gms.location.LocationSettingsRequest.Builder} to build
     * a {@link com.google.android.gms.location.LocationSettingsRequest} that is used for checking
     * if a device has the needed location settings.
     */
    protected void buildLocationSettingsRequest() {
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
        builder.addLocationRequest(mLocationRequest);
        // Marks location as required for the app to continue, which shapes the dialog shown on
        // RESOLUTION_REQUIRED.
        builder.setAlwaysShow(true);
        mLocationSettingsRequest = builder.build();
    }


    /**
     * Check if the device's location settings are adequate for the app's needs using the
     * LocationSettingsApi. If they are not the system dialog box create.
     * Results of this request are handled by implemented interface callback.
     */
    public synchronized void checkLocationSettings() {
        // Set before the asynchronous call so provider broadcasts arriving during the check do not
        // start another.
        isEnableRequestMessageShowed = true;
        PendingResult<LocationSettingsResult> result =
                LocationServices.SettingsApi.checkLocationSettings(mGoogleApiClient, mLocationSettingsRequest);
        // The outcome arrives in onResult of this class.
        result.setResultCallback(this);
    }

    /**
     * Callback when system check {@link com.google.android.gms.location.LocationSettingsRequest} result
     * and if impossible to checking it shing dialog box.
     *
     * @param locationSettingsResult result of the settings check
     */
    @Override
    public void onResult(LocationSettingsResult locationSettingsResult) {
        // Cleared before any branch runs so a later provider change can trigger a new check;
        // status codes other than these three cause no action and notify no one.
        isEnableRequestMessageShowed = false;
        final Status status = locationSettingsResult.getStatus();
        switch (status.getStatusCode()) {
            case LocationSettingsStatusCodes.SUCCESS:
                Log.i(TAG, "All location settings are satisfied.");
                // Updates start directly; the provider receiver is registered only once
                // requestLocationUpdates reports back.
                startLocationUpdates();
                break;
            case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                Log.i(TAG, "Location settings are not satisfied. Show the user a dialog to" +
                        "upgrade location settings ");
                // Without setActivity, RESOLUTION_REQUIRED is dropped: no dialog and no listener
                // callback.
                if (activity != null) {
                    showDialogToCheckSettings(status);
                }
                break;
            case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                Log.i(TAG, "Location settings are inadequate, and cannot be fixed here. Dialog " +
                        "not created.");
                internalEventListener.impossibleToEnable();
                break;
        }
    }

    /**
     * This method create window to ask user for view system dialog box to enable the provider;
     *
     * @param status status holding the resolution
     */
    public void showDialogToCheckSettings(Status status) {
        // Failing to launch the resolution is reported to listeners as a refusal.
        try {
            // Show the dialog by calling startResolutionForResult(), and check the
            // result in onActivityResult().
            status.startResolutionForResult(activity, REQUEST_CHECK_SETTINGS);
        } catch (Exception e) {
            Log.i(TAG, "PendingIntent unable to execute request.");
            internalEventListener.onUserChooseToNotEnable();
        }
    }

    /**
     * Call from {@link android.app.Activity} u want to invoke startActivityForResult()
     * <p>
     * This method check data from system dialog box, if user enable localization provider.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Works only if the host activity forwards onActivityResult; request code 1 must not
        // collide with the host's own codes.
        switch (requestCode) {
            case REQUEST_CHECK_SETTINGS:
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        Log.i(TAG, "User agreed to make required location settings changes.");
                        internalEventListener.onUserChooseToEnable();
                        // Starts updates without checking the settings again.
                        startLocationUpdates();
                        break;
                    case Activity.RESULT_CANCELED:
                        Log.i(TAG, "User chose not to make required location settings changes.");
                        internalEventListener.onUserChooseToNotEnable();
                        break;
                }
                break;
        }
    }

    /**
     * Checks the location settings and starts location updates if they are satisfied.
     */
    public void startUpdates() {
        // Goes through the settings check, so it may show a dialog instead of starting right away.
        checkLocationSettings();
    }

    /**
     * Requests removal of location updates.
     */
    public void stopUpdates() {
        if (mGoogleApiClient.isConnected()) {
            stopLocationUpdates();
            mRequestingLocationUpdates = false;
        }
    }

    /**
     * Requests location updates from the FusedLocationApi.
     */
    protected void startLocationUpdates() {
        LocationServices.FusedLocationApi.requestLocationUpdates(
                mGoogleApiClient, mLocationRequest, this).setResultCallback(new ResultCallback<Status>() {
            @Override
            public void onResult(Status status) {
                mRequestingLocationUpdates = true;
                // Paired with unregisterBroadcast in stopLocationUpdates; each start registers the
                // receiver again.
                broadcastReceiver.registerBroadcast(context);
            }
        });
    }

    /**
     * Removes location updates from the FusedLocationApi.
     */
    protected void stopLocationUpdates() {
        LocationServices.FusedLocationApi.removeLocationUpdates(
                mGoogleApiClient, this).setResultCallback(new ResultCallback<Status>() {
            @Override
            public void onResult(Status status) {
                broadcastReceiver.unregisterBroadcast(context);
            }
        });
    }

    public void onStart() {
        // Paired with onStop; onConnected or onConnectionFailed follows asynchronously.
        mGoogleApiClient.connect();
    }

    /**
     * Call in {@link android.app.Activity} or {@link android.support.v4.app.Fragment} in onResume();
     */
    public void onResume() {
        // Within {@code onPause()}, we stop location updates.
        if (mGoogleApiClient.isConnected() && mRequestingLocationUpdates) {
            startLocationUpdates();
        }
    }

    public void onPause() {
        if (mGoogleApiClient.isConnected()) {
            stopLocationUpdates();
        }
    }

    public void onStop() {
        mGoogleApiClient.disconnect();
    }

    /**
     * GoogleApiClient.ConnectionCallbacks
     */
    @Override
    public void onConnected(Bundle connectionHint) {
        Log.i(TAG, "Connected to GoogleApiClient");

        // If no location is known yet, we use FusedLocationApi.getLastLocation() to get it.
        if (mCurrentLocation == null) {
            // May return null when no fix is known; listeners then wait for the first update and
            // are not called here.
            mCurrentLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
            // Records when the location was cached, not when the fix was taken.
            mLastUpdateTime = DateFormat.getTimeInstance().format(new Date());
        }
    }

    /**
     * LocationListener
     */
    @Override
    synchronized public void onLocationChanged(Location location) {
        mCurrentLocation = location;
        mLastUpdateTime = DateFormat.getTimeInstance().format(new Date());

        // Dispatches over a copy so a listener may add or remove listeners during its callback.
        List<OnLocationChanged> list = new ArrayList<>(onLocationChangedListeners);

        for (OnLocationChanged listener : list) {
            // Null entries are pruned from the live list as they are met.
            if (listener != null)
                listener.onLocationChanged(location);
            else
                onLocationChangedListeners.remove(listener);
        }
    }

    @Override
    public void onConnectionSuspended(int cause) {
        // The connection to Google Play services was lost for some reason.
        Log.i(TAG, "Connection suspended");
        internalEventListener.onConnectionSuspended(cause);
    }


    @Override
    public void onConnectionFailed(ConnectionResult result) {
        // Refer to the javadoc for ConnectionResult to see what error codes might be returned in
        // onConnectionFailed.
        Log.i(TAG, "Connection failed: ConnectionResult.getErrorCode() = " + result.getErrorCode());
        internalEventListener.onConnectionFailed(result);
    }

    /**
     * Touched only inside synchronized methods of this object.
     */
    private List<OnLocationChanged> onLocationChangedListeners = new ArrayList<>();
    private List<OnEvent> onEventListeners = new ArrayList<>();

    /**
     * Each event first drops null listeners, then fans out in registration order over the live
     * list, so a listener must not add or remove listeners from inside these callbacks.
     */
    private GoogleLocalizationInterfaces.OnEvent internalEventListener =  new GoogleLocalizationInterfaces.OnEvent() {
        @Override
        public void onConnectionFailed(ConnectionResult connectionResult) {
            testListeners();
            for(GoogleLocalizationInterfaces.OnEvent e : onEventListeners)
                e.onConnectionFailed(connectionResult);
        }

        @Override
        public void onConnectionSuspended(int cause) {
            testListeners();
            for(GoogleLocalizationInterfaces.OnEvent e : onEventListeners)
                e.onConnectionSuspended(cause);
        }

        @Override
        public void onUserChooseToNotEnable() {
            testListeners();
            for(GoogleLocalizationInterfaces.OnEvent e : onEventListeners)
                e.onUserChooseToNotEnable();
        }

        @Override
        public void onUserChooseToEnable() {
            testListeners();
            for(GoogleLocalizationInterfaces.OnEvent e : onEventListeners)
                e.onUserChooseToEnable();
        }


        @Override
        public void impossibleToEnable() {
            testListeners();
            for(GoogleLocalizationInterfaces.OnEvent e : onEventListeners)
                e.impossibleToEnable();
        }

        private void testListeners(){
            // Iterates a copy because removeEventListener changes the live list; each call removes
            // one null entry.
            List<GoogleLocalizationInterfaces.OnEvent> test = new ArrayList<>(onEventListeners);
            for(GoogleLocalizationInterfaces.OnEvent e : test) {
                if (e == null)
                    removeEventListener(e);
            }
        }
    };
}
