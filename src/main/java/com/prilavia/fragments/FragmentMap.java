/*
 * Main map screen: it hosts a Google map in a child fragment, follows the user's location with a
 * camera that a touch can unlock, and places buttons over the map for tilt, recentring, creating a
 * notification and a heat map. onCreateView starts the asynchronous map load, and onMapReady then
 * creates the marker manager and registers the button, touch, camera and menu listeners, so these
 * work only once the map exists. Location fixes arrive through onLocationChanged, which moves the
 * user marker and, while mapIsLockedOnUser is set, the camera; touching the map clears that flag
 * and a delayed runnable recentres later. The user profile is loaded on first creation, while
 * location listening and the permission check start from the terms-accepted callback through
 * onRestoreState. Marker diffs arrive over the event bus, and menu distance changes re-zoom the
 * camera.
 */
package com.prilavia.fragments;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.ParsedRequestListener;
import com.evrelia.appbaselibrary.eventBus.AbstractEventBus;
import com.evrelia.appbaselibrary.fragments.AbstractBaseFragment;
import com.evrelia.appbaselibrary.svg.SvgImageView;
import com.evrelia.appbaselibrary.utils.Log;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.TileOverlay;
import com.google.android.gms.maps.model.TileOverlayOptions;
import com.google.gson.reflect.TypeToken;
import com.google.maps.android.heatmaps.HeatmapTileProvider;
import com.google.maps.android.heatmaps.WeightedLatLng;
import com.prilavia.R;
import com.prilavia.enums.EnumTilt;
import com.prilavia.fragments.access.FragmentTermsAndConditions;
import com.prilavia.fragments.base.AbstractFragmentShowLoading;
import com.prilavia.fragments.tutorial.FragmentTutorial;
import com.prilavia.graphics.ImageViewRotating;
import com.prilavia.graphics.MarkerUser;
import com.prilavia.network.URLS;
import com.prilavia.network.request.report.RequestHeatMap;
import com.prilavia.network.response.ResponseBase;
import com.prilavia.network.response.ResponseNear;
import com.prilavia.network.response.ResponseUser;
import com.prilavia.objects.NotificationStatus;
import com.prilavia.objects.eventbus.service.BusMarkers;
import com.prilavia.objects.eventbus.service.BusNotificationAction;
import com.prilavia.objects.managers.MapMarkerManager;
import com.prilavia.persistance.sharedPreferences.SpMenu;
import com.prilavia.persistance.sharedPreferences.SpTutorial;
import com.prilavia.services.ServiceBase;
import com.prilavia.singletons.SingletonManageConnections;
import com.prilavia.singletons.SingletonParams;
import com.prilavia.utils.Constants;
import com.prilavia.utils.PermissionManager;
import com.prilavia.utils.Utils;
import com.prilavia.utils.localization.GoogleLocalizationInterfaces;
import com.prilavia.utils.localization.SingletonGoogleLocalization;

import java.util.List;

public class FragmentMap
        extends AbstractFragmentShowLoading
        implements SpMenu.OnMenuChangeListener,
        OnMapReadyCallback, PermissionManager.PermissionCallback, GoogleLocalizationInterfaces.OnLocationChanged, AbstractEventBus.BusInterface<BusMarkers> {

    private static final String TAG = FragmentMap.class.getSimpleName();

    /**
     * Replaces the top back stack entry with the map and its header. Popping by the top entry's
     * name with the inclusive flag removes that entry, since it is the latest one with that name.
     * Both fragments then go into one transaction recorded as a single back stack entry named with
     * the map's tag, so going back removes them together.
     */
    public static void show(FragmentManager fragmentManager) {
        AbstractBaseFragment fragment = new FragmentMap();
        AbstractBaseFragment fragmentHeader = new FragmentHeader();

        // With an empty back stack nothing is popped.
        if (fragmentManager.getBackStackEntryCount() > 0) {
            String tag = fragmentManager.getBackStackEntryAt(fragmentManager.getBackStackEntryCount() - 1).getName();
            fragmentManager.popBackStack(tag, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }

        fragmentManager.beginTransaction()
                .setCustomAnimations(R.anim.fragment_entering, R.anim.fragment_exiting, R.anim.fragment_entering, R.anim.fragment_exiting)
                .add(R.id.frame_activity_main_container, fragment, fragment.getLogTag())

                .setCustomAnimations(R.anim.fragment_entering, R.anim.fragment_exiting, R.anim.fragment_entering, R.anim.fragment_exiting)
                .add(R.id.frame_activity_main_container, fragmentHeader, fragmentHeader.getLogTag())

                .addToBackStack(fragment.getLogTag())
                .commit();
    }
    @InjectView(R.id.view_fragment_map_touch_detect)
    protected View mapTouchOverlay;

    @InjectView(R.id.image_fragment_map_thermal)
    protected SvgImageView thermalMap;

    @InjectView(R.id.image_fragment_map_change_perspective)
    protected ImageView changePerspective;

    @InjectView(R.id.image_fragment_map_add)
    protected ImageView add;

    @InjectView(R.id.image_fragment_map_center_user)
    protected ImageViewRotating center;

    @InjectView(R.id.image_fragment_map_center_user_shadow)
    protected ImageView centerShadow;

    /**
     * This child fragment renders the map; it is created in onCreateView and reports back through
     * onMapReady.
     */
    protected SupportMapFragment mapFragment;
    /**
     * Null until onMapReady. onLocationChanged checks it, and the listeners that use it are
     * registered only after it is set.
     */
    private GoogleMap mMap;
    /**
     * Also null until onMapReady, which is why onEvent skips diffs that arrive earlier.
     */
    private MapMarkerManager mapMarkerManager;

    /**
     * True while heat map mode is on. It blocks the auto-follow runnable and turns the center and
     * add buttons into a way out of that mode.
     */
    private boolean isThermalMapShowed = false;
    /**
     * Current camera tilt. The perspective button always shows the icon of the tilt after this
     * one, which is what a press will switch to.
     */
    private EnumTilt currentTilt = EnumTilt.getDefault();

    /**
     * Last overlay added by showThermal, kept so that switching the heat map off can remove it.
     */
    private TileOverlay thermalOverlay;
    private SpMenu spMenu;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_map, container, false);
        ButterKnife.inject(this, view);

        mapFragment = new SupportMapFragment();
        // The map fragment goes into the child manager so it lives inside this fragment's layout.
        // getMapAsync calls onMapReady later, after this method has returned.
        getChildFragmentManager().beginTransaction().add(R.id.fragment_fragment_map_map, mapFragment).commit();
        mapFragment.getMapAsync(this);

        // The button shows the next tilt, matching the rule the perspective click handler keeps.
        changePerspective.setImageResource(currentTilt.getNext().getIcon());
        thermalMap.setImageResource(R.raw.svg_thermic_on);

        // Registers for the BusMarkers events handled by onEvent.
        AbstractEventBus.register(this);

        // spMenu exists from here on, but its change listener is added only in onMapReady, because
        // onDistanceChange needs mMap.
        spMenu = new SpMenu(getContext());

        return view;
    }

    /**
     * Created in onViewCreated. onRestoreState and onRequestPermissionsResult use it, so they rely
     * on onViewCreated having run first.
     */
    private PermissionManager permissionManager;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        //Impedimos que la pantalla se apague si estamos en este fragmento
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        permissionManager = new PermissionManager(this);

        // Only fine location is requested; onAllPermissionAccepted or onPermissionRejected reports
        // the outcome.
        permissionManager.addPermissionCheck(Manifest.permission.ACCESS_FINE_LOCATION);

        // Everything that waits for the terms to be accepted runs from this callback: location
        // listening, the permission check, the background service and the first-run screens.
        SingletonParams.getInstance().setOnTermsAndConditionsAccepted(new SingletonParams.OnTermsAndConditionsAccepted() {
            @Override
            public void onAccepted() {
                // Reuses onRestoreState to add the location listener and start the permission
                // check.
                onRestoreState(getArguments());

                ServiceBase.startService(getContext());

                // When SpTutorial.load() returns false the tutorial is shown. Otherwise the
                // safe-driving message appears unless SingletonParams reports that it was already
                // shown.
                SpTutorial spTutorial = new SpTutorial(getContext());
                if (!spTutorial.load()) {
                    FragmentTutorial.show(getFragmentManager());

                    SingletonParams.getInstance().isHasSecureDrivingMessageBeenShowed();
                } else if (!SingletonParams.getInstance().isHasSecureDrivingMessageBeenShowed()) {
                    FragmentSafeDrivingMessage.show(getFragmentManager());
                }
            }
        });

        // The profile request runs only on first creation, with a loading indicator covering it.
        if (isFirstTime()) {
            showLoading(true);

            loadUser();
        }
    }

    /**
     * Fetches the user profile and stores it in SingletonParams. A user whose terms flag is false
     * gets the terms screen.
     */
    private void loadUser() {
        SingletonManageConnections.getInstance(getContext())
                .performGetRequest(URLS.USER_INFO,
                        TAG,
                        Priority.MEDIUM,
                        new TypeToken<ResponseBase<ResponseUser>>() {},
                        new ParsedRequestListener<ResponseBase<ResponseUser>>() {
                    @Override
                    public void onResponse(ResponseBase<ResponseUser> response) {
                        // The loader is hidden on both outcomes, so a failed request does not
                        // leave it showing.
                        showLoading(false);
                        SingletonParams.getInstance().setUser(response.getData());

                        if (!response.getData().isTerms()) {
                            FragmentTermsAndConditions.show(getFragmentManager());
                        }
                    }

                    @Override
                    public void onError(ANError anError) {
                        showLoading(false);
                        Log.e(TAG, "Error:\n" + anError.getErrorBody());
                    }
                });
    }

    @Override
    protected void onRestoreState(Bundle savedState) {
        super.onRestoreState(savedState);

        SingletonGoogleLocalization.getInstance(getContext()).addLocalizationListeners(this);

        permissionManager.startCheck(getActivity());
    }

    @Override
    protected void onSaveState(Bundle outState) {
        super.onSaveState(outState);
        SingletonGoogleLocalization.getInstance(getContext()).removeLocationListener(this);
        spMenu.removeOnMenuChangeListener(this);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        mapMarkerManager = new MapMarkerManager(getContext(), mMap);

        UiSettings settings = mMap.getUiSettings();
        settings.setCompassEnabled(false);
        settings.setMapToolbarEnabled(false);
        settings.setTiltGesturesEnabled(false);

        // setListeners uses mMap and mapMarkerManager, so it must stay after both assignments
        // above.
        setListeners();

        // The overlay sits over the map. Any touch event unlocks the camera and restarts the
        // auto-follow timer, so the delay counts from the last touch. Returning false leaves the
        // event unconsumed.
        mapTouchOverlay.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                mapIsLockedOnUser = false;
                startTimer();
                return false;
            }

        });

        // Added here rather than in onCreateView because onDistanceChange reads mMap.
        spMenu.addOnMenuChangeListener(this);
    }

    /**
     * Bound to the looper of the thread that constructs the fragment; it posts the auto-follow
     * runnable.
     */
    private Handler autofollowHandler = new Handler();
    /**
     * Recentres after the delay by simulating a center click. This is skipped while the heat map
     * is on, because there a center click would switch the heat map off instead.
     */
    private Runnable autoFollowRunnable = new Runnable() {
        @Override
        public void run() {
            if (!isThermalMapShowed) {
                center.performClick();
            }
        }
    };

    /**
     * Removing before posting keeps at most one run pending, so repeated touches push the deadline
     * back. For example, touches at t and at t+2s fire the runnable AUTOFOLLOW_DELAY_MS after
     * t+2s.
     */
    private void startTimer() {
        autofollowHandler.removeCallbacks(autoFollowRunnable);
        autofollowHandler.postDelayed(autoFollowRunnable, Constants.AUTOFOLLOW_DELAY_MS);
    }

    private void stopTimer() {
        autofollowHandler.removeCallbacks(autoFollowRunnable);
    }

    /**
     * Starts true so that the first fixes move the camera. Touching the map or turning the heat
     * map on clears it, and the center button sets it again.
     */
    private boolean mapIsLockedOnUser = true;
    /**
     * The zoom comes from the menu's distance setting and the tilt from currentTilt, so changes to
     * either apply on the next follow.
     */
    private void animateToPosition(LatLng latlng, float bearing) {
        CameraPosition cameraPosition = new CameraPosition.Builder()
                .target(latlng)
                .zoom(spMenu.getZoomFromDistance(getActivity()))
                .bearing(bearing)
                .tilt(currentTilt.getDegrees())
                .build();
        mMap.animateCamera(
                CameraUpdateFactory.newCameraPosition(cameraPosition),
                Constants.TIME_MAP_ANIMATION_MS,
                null
        );
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        permissionManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Stops location updates from being started twice when the permission check runs again through
     * a later onRestoreState.
     */
    private boolean permissionsHaveBeenGaranted = false;

    @Override
    public void onAllPermissionAccepted() {
        if (!permissionsHaveBeenGaranted) {
            Log.d(TAG, "All permissions have been garanted!");
            permissionsHaveBeenGaranted = true;

            SingletonGoogleLocalization.getInstance(getContext()).startUpdates();
        }
    }

    @Override
    public void onPermissionRejected(List<String> rejectedPermissions) {
        new AlertDialog.Builder(getContext())
                .setTitle(R.string.permission_error_title)
                .setMessage(R.string.permission_error_message)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        getActivity().finish();
                    }
                })
                .show();
    }

    /**
     * Called once from onMapReady, which lets every handler here use mMap and mapMarkerManager
     * without null checks.
     */
    private void setListeners() {
        changePerspective.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Advances the tilt while keeping the camera's target, zoom and bearing, so only
                // the tilt changes.
                currentTilt = currentTilt.getNext();

                changePerspective.setImageResource(currentTilt.getNext().getIcon());

                CameraPosition cameraPosition = new CameraPosition.Builder(mMap.getCameraPosition())
                        .tilt(currentTilt.getDegrees())
                        .build();
                mMap.animateCamera(
                        CameraUpdateFactory.newCameraPosition(cameraPosition),
                        Constants.TIME_MAP_ANIMATION_MS,
                        null
                );
            }
        });

        center.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A manual press cancels any pending auto-follow, so the runnable does not
                // recentre a second time.
                stopTimer();

                // While the heat map is on, center switches it off instead. That toggle path calls
                // center again after clearing the flag, so the recentre still happens.
                if (isThermalMapShowed) {
                    thermalMap.performClick();
                } else {
                    // Recentres only when the camera is unlocked and a user position exists. A
                    // locked camera is left alone because incoming fixes keep moving it.
                    if (! mapIsLockedOnUser && user != null && user.getCurrentPosition() != null) {
                        mapIsLockedOnUser = true;
                        animateToPosition(user.getCurrentPosition(), user.getCurrentBearing());
                        mapMarkerManager.closeAllInfowindows();
                    }
                }
            }
        });

        // Leaves heat map mode first, then dispatches a BusNotificationAction carrying the create
        // status.
        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isThermalMapShowed) {
                    thermalMap.performClick();
                }

                new BusNotificationAction(NotificationStatus.getForCreate()).dispatch();
            }
        });

        thermalMap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isThermalMapShowed = !isThermalMapShowed;

                thermalMap.setImageResource(isThermalMapShowed ? R.raw.svg_thermic_off : R.raw.svg_thermic_on);

                // The marker manager learns the new mode before the overlay is added or removed.
                mapMarkerManager.thermalRoutineOn(isThermalMapShowed);

                // Switching off recentres through center and removes the last heat overlay.
                if (! isThermalMapShowed) {
                    center.performClick();
                    if (thermalOverlay != null) {
                        thermalOverlay.remove();
                    }
                } else {
                    if (user != null) {
                        showLoading(true);
                        // Unlocks the camera so that incoming fixes do not pull it away from the
                        // heat map view.
                        mapIsLockedOnUser = false;

                        RequestHeatMap request = new RequestHeatMap(user.getCurrentPosition());
                        SingletonManageConnections.getInstance(getContext())
                                .performPostRequest(URLS.HEATMAP,
                                        TAG,
                                        Priority.MEDIUM,
                                        request,
                                        new TypeToken<ResponseNear>(){},
                                        new ParsedRequestListener<ResponseNear>() {
                                    @Override
                                    public void onResponse(ResponseNear response) {
                                        List<WeightedLatLng> weightedLatLngs = response.getWeightedList();
                                        // An empty list is sent to onError, so both failure paths
                                        // share the same rollback.
                                        if (weightedLatLngs.size() == 0) {
                                            this.onError(new ANError("No points to show"));
                                        } else {
                                            showThermal(response.getWeightedList());
                                        }
                                    }

                                    @Override
                                    public void onError(ANError anError) {
                                        Log.e(TAG, "Error: " + anError.getErrorBody());

                                        showLoading(false);
                                        // Clicking the toggle again switches heat map mode back
                                        // off, which restores the icon, the marker mode and the
                                        // centring just as a manual toggle does.
                                        thermalMap.performClick();
                                    }
                                });
                    }
                }
            }
        });

        // Rotates the center button to match the camera bearing, at most once per
        // MIN_INTERVAL_UPDATE ms. For example, with the last rotation at t=1000, a move at 1100 is
        // skipped and a move at 1150 rotates, animated over 150 ms. lastRotationTime starts at 0,
        // so the first move always rotates.
        mMap.setOnCameraMoveListener(new GoogleMap.OnCameraMoveListener() {
            private static final int MIN_INTERVAL_UPDATE = 150;

            private long lastRotationTime = 0;

            @Override
            public void onCameraMove() {
                long now = System.currentTimeMillis();
                if (now - lastRotationTime >= MIN_INTERVAL_UPDATE) {
                    // The bearing is truncated to whole degrees; for example, 359.7 becomes 359.
                    int bearing = (int)mMap.getCameraPosition().bearing;
                    center.rotate(bearing, MIN_INTERVAL_UPDATE);

                    lastRotationTime = now;
                }
            }
        });
    }

    /**
     * Builds the heat map tile provider off the main thread. onPostExecute then runs on the main
     * thread: it adds the overlay, zooms around the user and hides the loader.
     */
    private void showThermal(final List<WeightedLatLng> weightedList) {
        new AsyncTask<Object, Object, HeatmapTileProvider>() {
            @Override
            protected HeatmapTileProvider doInBackground(Object... voids) {
                // Create the weightedList provider
                return new HeatmapTileProvider.Builder()
                        .radius(Constants.HEATMAP_RADIUS)
                        .weightedData(weightedList)
                        .build();
            }

            @Override
            protected void onPostExecute(HeatmapTileProvider provider) {
                super.onPostExecute(provider);
                // The overlay is kept in thermalOverlay so that switching the heat map off can
                // remove it.
                thermalOverlay = mMap.addTileOverlay(new TileOverlayOptions().tileProvider(provider));

                // The zoom comes from Utils.calculateZoomLevelHorizontally, using the current zoom
                // as input. The camera keeps its bearing and tilt but targets the user's position,
                // which exists because the request is only sent while a user marker is set.
                int zoomLevel = Utils.calculateZoomLevelHorizontally(getActivity(), 40, (int) mMap.getCameraPosition().zoom);
                CameraPosition cameraPosition = new CameraPosition.Builder(mMap.getCameraPosition())
                        .target(user.getCurrentPosition())
                        .zoom(zoomLevel)
                        .build();
                mMap.animateCamera(
                        CameraUpdateFactory.newCameraPosition(cameraPosition),
                        Constants.TIME_MAP_ANIMATION_MS,
                        null
                );

                showLoading(false);
            }
        }.execute();
    }

    /**
     * Applies the marker diff through mapMarkerManager, which is set in onMapReady. A diff before
     * that is dropped: creating the manager asks for every marker again.
     */
    @Override
    public void onEvent(BusMarkers busMarkers) {
        if (mapMarkerManager != null) mapMarkerManager.udpdateMarkers(busMarkers.getToBeRemoved(), busMarkers.getToBeAdded());
    }

    /**
     * Null until the first fix after the map is ready; the center and heat map handlers check it.
     */
    private MarkerUser user;

    @Override
    public void onLocationChanged(Location location) {
        // A null fix is replaced by the camera's current target, so the marker is placed where the
        // map is looking.
        if (location == null) {
            // Without the map there is no camera target to fall back to.
            if (mMap == null) return;
            LatLng target = mMap.getCameraPosition().target;
            location = new Location("");
            location.setLatitude(target.latitude);
            location.setLongitude(target.longitude);
        }

        LatLng updated = Utils.convertLocationToLatLng(location);
        // Fixes that arrive before onMapReady are dropped. The first fix after it creates the
        // marker, and later fixes move it.
        if (mMap != null) {
            if (user == null) {
                user = new MarkerUser(mMap, location, getContext());
            } else {
                user.updatePosition(location);
            }

            // The camera follows with the fix's bearing, but only while it is locked on the user.
            if (mapIsLockedOnUser) {
                animateToPosition(updated, location.getBearing());
            }
        }
    }

    /**
     * Fades the buttons while something slides in or out. Entering gives alpha = 1 - 0.6*fraction
     * (fraction 0 gives 1, fraction 1 gives 0.4); leaving gives alpha = 0.4 + 0.6*fraction (0
     * gives 0.4, 1 gives 1). changePerspective is not faded.
     */
    public void changeButtonsAlpha(boolean isEntering, float fraction) {
        float alpha = 1f + (isEntering ? -1 : 1) * fraction * 0.6f;

        alpha = isEntering ? alpha : alpha - 0.6f;

        center.setAlpha(alpha);
        centerShadow.setAlpha(alpha);
        thermalMap.setAlpha(alpha);
        add.setAlpha(alpha);
    }

    @Override
    public boolean onBackPressed() {
        new AlertDialog.Builder(getContext())
                .setMessage(R.string.alert_do_you_want_to_exit)
                .setNegativeButton(R.string.remain, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                })
                .setPositiveButton(R.string.exit, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        ServiceBase.stopService(getContext());
                        SingletonGoogleLocalization.getInstance(getContext()).stopUpdates();

                        getActivity().finish();
                    }
                })
                .setCancelable(true)
                .show();

        return false;
    }

    @Override
    public void onDistanceChange() {
        CameraPosition cameraPosition = mMap.getCameraPosition();

        animateToPosition(cameraPosition.target, cameraPosition.bearing);
    }
}
