package com.prilavia.utils;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 *
 * Perform permission checking
 *
 */
public class PermissionManager {
    private static final String TAG = PermissionManager.class.getSimpleName();

    private List<String> permissionList; // List of permissions that must check

    private List<String> permissionsToCheck; // List of permission that not is already checked

    private PermissionCallback callback;

    /**
     * True from startCheck until a result reaches the callback; blocks overlapping requests.
     */
    private boolean checkingPermissions = false;

    /**
     * Request code echoed back to onRequestPermissionsResult; the host must not reuse 42 for other
     * requests.
     */
    private static final int PERMISSION_CODE = 42; // Identifier of permission request responce

    public PermissionManager(PermissionCallback callback){
        this.permissionList = new ArrayList<>();
        this.callback = callback;
    }

    /**
     * Method to add permission to check.
     * @param permission: permission name from Manifest class
     */
    public void addPermissionCheck(@NonNull String permission){
        permissionList.add(permission);
    }

    /**
     * Start permission checking.
     * The method asynchronously verifies that the permissions were provided and after completion calls the callback method
     * {@link com.prilavia.utils.PermissionManager.PermissionCallback} with the result.
     * @param activity The activity.
     */
    public synchronized void startCheck(Activity activity){
        // A second call while a request is pending is only logged; its caller gets no callback.
        if(!checkingPermissions) {
            checkingPermissions = true;
            checkPermissions(activity);
        }else
            Log.e(TAG, "Currently checking. Cannot starting another work!");
    }

    /**
     * Method to check the all permission list for current state.
     * @param activity the activity used for checking and requesting permissions
     */
    private void checkPermissions(Activity activity){
        // Rebuilt on every check, so permissions granted since the last run are not asked for
        // again.
        permissionsToCheck = new ArrayList<>();

        // Check permissions
        for(String permission: permissionList)
            if(!isPermissionGaranted(activity, permission))
                permissionsToCheck.add(permission);

        // Ask permissions (that is not granted)
        if(permissionsToCheck.size() > 0) {
            String[] array = new String[permissionsToCheck.size()];
            permissionsToCheck.toArray(array);
            // The answer arrives asynchronously, and only if the host forwards
            // onRequestPermissionsResult here.
            ActivityCompat.requestPermissions(activity, array, PERMISSION_CODE);
        }else{
            // The flag is cleared before the callback so the callback may call startCheck again.
            permissionsToCheck = new ArrayList<>();
            checkingPermissions = false;
            callback.onAllPermissionAccepted();
        }
    }

    /**
     * Call this from {@link android.app.Activity} or {@link android.support.v4.app.Fragment}.onRequestPermissionsResult(..) method
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults){
        // Other request codes are ignored and leave checkingPermissions set.
        switch (requestCode) {
            case PERMISSION_CODE:
                // Starts from everything requested and removes only reported grants, so a request
                // interrupted with empty results counts every permission as rejected.
                List<String> permissionsMissing = new ArrayList<>(permissionsToCheck); // Ungranted permissions (based on passed permission list)
                for(int i=0;i<grantResults.length; i++)
                    if(grantResults[i] == PackageManager.PERMISSION_GRANTED)
                        permissionsMissing.remove(permissions[i]);

                checkingPermissions = false; // checks are complete
                if(permissionsMissing.size() > 0)
                    callback.onPermissionRejected(permissionsMissing);
                else
                    callback.onAllPermissionAccepted();
                break;
        }
    }

    /**
     * Check is permission garanted.
     * @param activity context.
     * @param permission to check
     * @return true if the permission is granted
     */
    public static boolean isPermissionGaranted(Activity activity, String permission){
        return ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public interface PermissionCallback {
        /**
         * If all permission is accepted.
         */
        void onAllPermissionAccepted();

        /**
         * This method is called if one the some permission isn't accepted.
         * @param rejectedPermission all permission that is rejected.
         */
        void onPermissionRejected(@NonNull List<String> rejectedPermission);
    }
}
