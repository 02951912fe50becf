/*
 * Hosts the app's fragments and routes system callbacks to them. onCreate waits for the connection
 * singleton's access check, then inflates the layout and shows the map when signed in or the login
 * screen otherwise; a report carried by the launch intent or a later one opens the add-report
 * flow. While started it listens to the location singleton, whose connection errors or unavailable
 * GPS end in a dialog that finishes the activity and broadcasts a close-app event, and a close-app
 * event from elsewhere just finishes it. Permission and activity results go to every fragment, and
 * image picking builds crop settings for the crop screen.
 */
package com.prilavia.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatDelegate;
import android.view.View;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.evrelia.appbaselibrary.activities.AbstractBaseActivity;
import com.evrelia.appbaselibrary.eventBus.AbstractEventBus;
import com.evrelia.appbaselibrary.utils.Log;
import com.evrelia.croplibrary.CropActivity;
import com.evrelia.croplibrary.settings.Settings;
import com.evrelia.croplibrary.settings.interfaces.FileOutput;
import com.google.android.gms.common.ConnectionResult;
import com.prilavia.R;
import com.prilavia.fragments.FragmentMap;
import com.prilavia.fragments.access.FragmentLogin;
import com.prilavia.fragments.add.FragmentAddType;
import com.prilavia.fragments.base.AbstractFragmentShowLoading;
import com.prilavia.fragments.base.InterfaceGetUserImage;
import com.prilavia.objects.NotificationStatus;
import com.prilavia.objects.ReportParcelable;
import com.prilavia.objects.eventbus.service.BusNotificationAction;
import com.prilavia.singletons.SingletonManageConnections;
import com.prilavia.utils.Constants;
import com.prilavia.utils.Utils;
import com.prilavia.utils.localization.GoogleLocalizationInterfaces;
import com.prilavia.utils.localization.SingletonGoogleLocalization;

import java.util.List;

import de.greenrobot.event.EventBus;

public class MainActivity extends AbstractBaseActivity implements AbstractFragmentShowLoading.InterfaceShowLoading,
        InterfaceGetUserImage, GoogleLocalizationInterfaces.OnEvent, AbstractEventBus.BusInterface<BusNotificationAction> {
    private static final String TAG = MainActivity.class.getSimpleName();
    /**
     * Extra holding a ReportParcelable; written by startActivityForAddReport and read by
     * updateIntent.
     */
    private static final String KEY_CREATE_REPORT = "create_report";

    static {
        // Lets AppCompat load vector drawables from resources on older platforms; set in a static
        // block so it applies before any layout is inflated.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    private SingletonGoogleLocalization singletonGoogleLocalization;
    /**
     * Bound by ButterKnife in onCreateDelayed, so it stays null until the access check calls back.
     */
    @InjectView(R.id.layout_activity_main_loading)
    protected View loading;

    /**
     * NEW_TASK allows a non-Activity caller, and SINGLE_TOP sends the intent to onNewIntent when
     * MainActivity is already on top instead of creating another instance.
     */
    public static void startActivityForAddReport(Context context, @NonNull ReportParcelable report){
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra(KEY_CREATE_REPORT, report);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        singletonGoogleLocalization = SingletonGoogleLocalization.getInstance(this);

        // Layout and fragments wait for this callback; its result is ignored because
        // onCreateDelayed checks isLoggedIn again itself.
        SingletonManageConnections.getInstance(this).performAccess(new SingletonManageConnections.OnAccessInterface() {
            @Override
            public void onLogin(boolean result) {
                onCreateDelayed();
            }
        });
    }

    private void onCreateDelayed(){
        setContentView(R.layout.activity_main);

        // Injection must follow setContentView, otherwise the required loading view cannot be
        // found.
        ButterKnife.inject(this);

        if (SingletonManageConnections.getInstance(this).isLoggedIn()) {
            FragmentMap.show(getSupportFragmentManager());
            // Only the signed-in branch opens a pending report; the login branch leaves it in the
            // intent.
            updateIntent(getIntent());
        } else {
            FragmentLogin.show(getSupportFragmentManager());
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        // The listener is added on every start and removed in onStop, so location events reach
        // this activity only while it is visible.
        singletonGoogleLocalization.setActivity(this);
        singletonGoogleLocalization.addEventListener(this);
        singletonGoogleLocalization.onStart();

        // onStart runs on every return to the foreground while unregistering happens only in
        // onDestroy or closeAndClear, so this check keeps the activity registered once.
        if(!EventBus.getDefault().isRegistered(this)){
            AbstractEventBus.register(this);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        singletonGoogleLocalization.removeEventListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AbstractEventBus.unregister(this);
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        // Kept for onCreateDelayed while the access check runs; shown now only when signed in.
        setIntent(intent);
        if (SingletonManageConnections.getInstance(this).isLoggedIn()) updateIntent(intent);
    }

    private boolean updateIntent(Intent intent){
        boolean result = false;
        // A report opens FragmentAddType only when none is attached yet; a throwaway
        // FragmentAddType supplies the tag to look up, so a second report arriving while one is
        // open is dropped and false is returned.
        ReportParcelable report = intent.getParcelableExtra(KEY_CREATE_REPORT);
        if(report != null && getSupportFragmentManager().findFragmentByTag(
                new FragmentAddType().getLogTag()) == null) {
            result = true;
            FragmentAddType.show(getSupportFragmentManager(), report);
        }
        return result;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Every fragment in the manager gets the same result, so each must check the request code
        // itself; null slots in the list are skipped.
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        for (Fragment fragment : fragments) {
            if (fragment != null) {
                fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The location singleton sees the result first, then every fragment.
        singletonGoogleLocalization.onActivityResult(requestCode, resultCode, data);

        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        for (Fragment fragment : fragments) {
            if (fragment != null) {
                fragment.onActivityResult(requestCode, resultCode, data);
            }
        }

    }

    /*Google Connections*/
    @Override
    public void onConnectionFailed(ConnectionResult result) {
        // Failure and suspension share this dialog; dismissing it finishes the activity and
        // broadcasts the close-app event through closeAndClear(true).
        Utils.showErrorDialog(this, R.string.cannot_connect_google_api, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                closeAndClear(true);
            }
        });
    }

    @Override
    public void onConnectionSuspended(int cause) {
        Utils.showErrorDialog(this, R.string.cannot_connect_google_api, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                closeAndClear(true);
            }
        });
    }

    @Override
    public void onUserChooseToEnable() {
        //Ignore
    }

    @Override
    public void onUserChooseToNotEnable() {
        //Ignore
    }

    @Override
    public void impossibleToEnable() {
        // Not cancelable, so OK is the only way out and it always closes the app.
        new AlertDialog.Builder(this)
                .setCancelable(false)
                .setTitle(R.string.warning)
                .setMessage(R.string.you_must_activate_gps)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        closeAndClear(true);
                    }
                }).show();
    }

    /*Close and clear*/
    private void closeAndClear(boolean stopService){
        // Unregistering before dispatching means this activity is no longer subscribed when its
        // own close-app event goes out; onEvent passes false, so a received event only finishes
        // and is never sent again.
        if(stopService) {
            AbstractEventBus.unregister(this);
            new BusNotificationAction(NotificationStatus.getForCloseApp()).dispatch();
        }
        finish();
    }

    /*Camera*/
    @Override
    public void showCameraDialog(final int returnCode) {
        // The positive button picks the camera, the negative the gallery; returnCode becomes the
        // CropActivity request code, and its result comes back through onActivityResult to the
        // fragments.
        new android.support.v7.app.AlertDialog.Builder(this)
                .setTitle(R.string.choose_image_source)
                .setPositiveButton(R.string.camera_source, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        terminateCameraBuildAndRun(returnCode, Settings.getCameraInstance(true, Log.SHOW_LOG));
                    }
                }).setNegativeButton(R.string.gallery_source, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        terminateCameraBuildAndRun(returnCode, Settings.getGalleryInstance(Log.SHOW_LOG));
                    }
                }).setCancelable(true).show();
    }

    private void terminateCameraBuildAndRun(int returnCode, FileOutput fileOutput){
        // getDimension gives float pixels that the cast truncates, while the margin uses
        // getDimensionPixelSize, which rounds: 47.6 px makes a 47 px button but would give 48
        // there.
        RelativeLayout.LayoutParams cropButtonParams = new RelativeLayout.LayoutParams(
                (int)getResources().getDimension(R.dimen.wh_home_buttons), (int)getResources().getDimension(R.dimen.wh_home_buttons));

        int margin = getResources().getDimensionPixelSize(R.dimen.m_home_buttons);
        cropButtonParams.setMargins(margin, margin, margin, margin);
        // No output location is chosen, which FileOutput allows since it extends Crop; width and
        // height come from USER_PHOTO_SIZE entries 0 and 1, quality and format keep whatever
        // Settings defaults to, and one drawable serves both dismiss and cancel.
        Settings settings = fileOutput.setCropSize(Constants.USER_PHOTO_SIZE[0], Constants.USER_PHOTO_SIZE[1]).
                enableGuidelines().
                setDialogFragmentLayout(R.layout.layout_loading).
                setCropBackground(R.drawable.background_login).
                setCropIcons(R.drawable.ic_photo_redo,
                        R.drawable.ic_photo_confirm,
                        R.drawable.ic_photo_cancel,
                        R.drawable.ic_photo_save,
                        R.drawable.ic_photo_cancel).
                setCropButtonParams(cropButtonParams).
                build();
        CropActivity.start(this, returnCode, settings);
    }

    /*Event bus*/
    @Override
    public void onEvent(BusNotificationAction busNotificationAction){
        // Other notification statuses are ignored.
        if(busNotificationAction.getNotificationStatus().isCloseApp()){
            closeAndClear(false);
        }
    }

    @Override
    public void showLoading(boolean show) {
        // Calls made before onCreateDelayed binds the view do nothing.
        if(loading != null) {
            loading.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

}
