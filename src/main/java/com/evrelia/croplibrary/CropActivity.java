/*
 * Runs an image flow on its own screen: a caller passes a valid Settings to start() and later
 * reads a string from the result with extractDataFromResult(). That string is a file path, an
 * empty string or an error message, and it comes back with RESULT_OK or RESULT_CANCELED. On a
 * fresh start on Android M or later it first asks for storage and camera permissions; initialize()
 * then creates a temporary image file and, by the settings source, opens the camera, opens the
 * gallery or document picker, or goes straight to cropping. onActivityResult() resolves the chosen
 * image's path and then either shows CropFragment or copies or moves the image and returns. The
 * public methods drive the progress dialog, the preview, saving and cancelling, and the temporary
 * file, the output file and the current fragment tag survive recreation.
 */
package com.evrelia.croplibrary;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.AppCompatImageButton;
import android.text.TextUtils;
import android.widget.RelativeLayout;

import com.askiitech.croplibrary.R;
import com.evrelia.croplibrary.fragments.CropFragment;
import com.evrelia.croplibrary.fragments.MyDialogFragment;
import com.evrelia.croplibrary.fragments.PreviewFragment;
import com.evrelia.croplibrary.helper.AsyncImageManipulator;
import com.evrelia.croplibrary.helper.CropHelpers;
import com.evrelia.croplibrary.settings.Settings;
import com.evrelia.croplibrary.settings.Sources;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class CropActivity extends FragmentActivity {

    private static final String TAG = CropActivity.class.getSimpleName();
    /**
     * Extra name that returnResult() writes the path or message under; a cancel through
     * closeAndClean() sets an Intent without it.
     */
    public  static final String DATA_KEY = "data";

    /**
     * The document picker uses GALLERY_INTENT + 10 (12), which parseUri() recognises by
     * subtracting 10.
     */
    private static final int CAMERA_INTENT = 1;
    private static final int GALLERY_INTENT   = 2;

    /**
     * Used twice: as the Intent extra name and as the key inside the Bundle stored under that
     * extra.
     */
    private static final String CROP_SETTINGS_KEY = "settings";
    private static final String TEMPORARY_KEY = "temporary";
    private static final String OUTPUT_KEY = "output";
    private static final String FRAGMENT_TAG_KEY = "fragment";

    /**
     * Not saved with the instance state; it is rebuilt in onCreate() on recreation and otherwise
     * built in initialize().
     */
    private DialogFragment dialog;

    /**
     * Image that CropFragment reads: either from the settings file input or the path picked or
     * captured in onActivityResult().
     */
    private File input;
    /**
     * Destination resolved from the settings; when null, results go to the Pictures path or stay
     * at the source path.
     */
    private File output;

    private Settings settings;

    /**
     * File that the camera writes into and that the crop writes its result into; it is set to null
     * once its image has been moved elsewhere.
     */
    private File temporary;

    /**
     * Tag of the fragment last shown by selectFrag(); onBackPressed() checks it to allow going
     * back only from the preview.
     */
    private String currentFragTag;
    private Fragment currentFrag;

    /**
     * The fragment that was current when the preview opened.
     */
    private Fragment cropFrament;

    /**
     * Throws IllegalArgumentException for null or invalid settings, before any Intent is built.
     */
    public static void start(Activity activity, int requestCode, Settings settings) {
        if (settings == null || !settings.checkValidity())
            throw new IllegalArgumentException("You must provide a valid settings class");

        Intent intent = new Intent(activity, CropActivity.class);

        Bundle b = new Bundle();
        // The settings go into a Bundle that is itself stored as an extra; onCreate() unwraps them
        // in the same two steps.
        b.putParcelable(CROP_SETTINGS_KEY, settings);
        intent.putExtra(CROP_SETTINGS_KEY, b);

        activity.startActivityForResult(intent, requestCode);
    }

    public static String extractDataFromResult(Intent i) {
        // Gives null when the key is absent, as after closeAndClean().
        return i.getStringExtra(DATA_KEY);
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must come before any log() call, because log() reads settings.isDebug().
        Bundle extras = getIntent().getBundleExtra(CROP_SETTINGS_KEY);
        settings = extras.getParcelable(CROP_SETTINGS_KEY);

        log("OnCreate");

        if (savedInstanceState != null) {
            // Recreated (e.g. rotated): the flow goes on with the files it had, and the camera,
            // gallery or crop is not started again.
            temporary = (File) savedInstanceState.getSerializable(TEMPORARY_KEY);
            output = (File) savedInstanceState.getSerializable(OUTPUT_KEY);
            currentFragTag = savedInstanceState.getString(FRAGMENT_TAG_KEY);
            // Integer.MIN_VALUE means no custom dialog layout was set, so the default
            // MyDialogFragment is used; initialize() applies the same rule.
            dialog = settings.getDialogFragmentLayout() > Integer.MIN_VALUE ? MyDialogFragment.getInstance(settings.getDialogFragmentLayout()) : new MyDialogFragment();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Here initialize() runs later, from checkWritePermission() or
            // onRequestPermissionsResult(), once the permissions are granted.
            checkWritePermission();
        } else {
            initialize();
        }
    }

    /**
     * settings are not saved because onCreate() reads them again from the launching Intent.
     */
    @Override protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable(TEMPORARY_KEY, temporary);
        outState.putSerializable(OUTPUT_KEY, output);
        outState.putString(FRAGMENT_TAG_KEY, currentFragTag);
    }

    @TargetApi(Build.VERSION_CODES.M)
    private void checkWritePermission() {
        log("Checking for permissions...");

        // Only permissions not yet granted are requested; if both are already granted,
        // initialize() runs at once.
        List<String> permissionList = new ArrayList<>();

        if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
                PackageManager.PERMISSION_GRANTED) {
            log("Requesting permission for 'write external storage'");
            permissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }

        if (checkSelfPermission(Manifest.permission.CAMERA) !=
                PackageManager.PERMISSION_GRANTED) {
            log("Requesting permission for 'camera'");
            permissionList.add(Manifest.permission.CAMERA);
        }

        if (permissionList.size() > 0) {
            String[] permissionArray = new String[permissionList.size()];
            permissionList.toArray(permissionArray);

            // The request code 0 is not checked in onRequestPermissionsResult().
            requestPermissions(permissionArray, 0);
        } else {
            log("Permission already granted");
            initialize();
        }
    }

    @Override public void onRequestPermissionsResult(int requestCode,
            String[] permissions, int[] grantResults) {
        log("Permission result retrieved..");

        // One denial is enough to cancel; e.g. grants [GRANTED, DENIED] cancel at i = 1. The call
        // passes false, so the album folder is not cleared, since initialize() has not run. An
        // empty permissions array skips the loop and goes on to initialize().
        for (int i = 0; i < permissions.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                log("Permission " + permissions[i] + " has been denied!");
                closeAndClean(false);
                return;
            } else {
                log("Permission: " + permissions[i] + " was garanted!");
            }
        }

        initialize();
    }

    private void initialize() {
        try {
            //Create a temporary image
            log("Trying to create temporary file");

            // The temporary file is created for every source: the camera writes into it and the
            // crop result is written to it.
            temporary = CropHelpers.createImageFile(this);

            log("Created temporary file in: " + temporary.getAbsolutePath());
        } catch (IOException e) {
            log(e.getMessage());

            // returnResult() also clears the album folder before finishing.
            returnResult(RESULT_CANCELED, "Error creating temporary file: " + e.getMessage());
            return;
        }

        //create the image object for the input
        if (settings.getFileInput() != null) {
            log("Creating input file object from: " + settings.getFileInput());
            // input is set only here or in onActivityResult(); the FILE source relies on this line
            // because startCrop() reads input.
            input = new File(CropHelpers.getRealPathFromUri(this, settings.getFileInput()));
        }

        if (settings.getFileOutput() != null) {
            log("Creating output file object from: " + settings.getFileOutput());
            output =
                    new File(CropHelpers.getRealPathFromUri(this, settings.getFileOutput()));
        }

        log("Setting dialog");

        if (settings.getDialogFragmentLayout() > Integer.MIN_VALUE)
            dialog = MyDialogFragment.getInstance(settings.getDialogFragmentLayout());
        else
            dialog = new MyDialogFragment();

        log("Switching operation");

        // A source not listed among these cases starts nothing and leaves the activity open.
        switch (settings.getSource()) {
            case CAMERA_FRONT:
            case CAMERA_BACK:
                startCamera(settings.getSource());
                break;
            case GALLERY:
                startGallery();
                break;
            case FILE:
                startCrop();
                break;
        }
    }

    private void startCrop() {
        log("Starting crop activity");

        // The layout is set only here, so the camera and gallery paths show no content of their
        // own until cropping starts.
        setContentView(R.layout.activity_crop_library);

        if (settings.getCropBackground() > Integer.MIN_VALUE) {
            findViewById(R.id.activity_crop_frag_container).setBackgroundResource(settings.getCropBackground());
        }

        // CropFragment gets the path to read from (input) and the path to write the crop to
        // (temporary).
        Fragment f =
                CropFragment.getInstance(input.getAbsolutePath(), temporary.getAbsolutePath(),
                        settings);
        selectFrag(f, CropFragment.TAG, R.id.activity_crop_frag_container);
    }

    /**
     * Integer.MIN_VALUE for btnResId keeps the button's current image. Only the size and the four
     * margins are copied from the settings params; other layout rules stay as they were. The
     * button's params must already be RelativeLayout.LayoutParams, or the cast fails.
     */
    public void applyButtonParams(AppCompatImageButton btn, int btnResId) {
        log("Applying ImageButtons params");

        if (btnResId > Integer.MIN_VALUE)
            btn.setImageResource(btnResId);

        RelativeLayout.LayoutParams params = settings.getCropButtonParams();
        if (params != null) {
            RelativeLayout.LayoutParams btnParams =
                    ((RelativeLayout.LayoutParams) btn.getLayoutParams());

            btnParams.width = params.width;
            btnParams.height = params.height;
            btnParams.bottomMargin = params.bottomMargin;
            btnParams.topMargin = params.topMargin;
            btnParams.leftMargin = params.leftMargin;
            btnParams.rightMargin = params.rightMargin;

            btn.setLayoutParams(btnParams);
        }
    }

    /**
     * Every result path ends here or in closeAndClean(); both finish the activity.
     */
    protected void returnResult(int resultCode, String message) {
        log("Returning the result");

        // Deletes the whole album folder, the temporary file included, before the result is sent.
        clearTemp();

        Intent i = new Intent();
        i.putExtra(DATA_KEY, message);

        setResult(resultCode, i);
        finish();
    }

    public void showProgress() {
        log("Showing progress...");
        dialog.show(getSupportFragmentManager(), "dialog");
    }

    public void dismissProgress() {
        log("Dismissing progress");
        dialog.dismiss();
    }

    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        log("Called onActivityResult");

        if (resultCode == RESULT_OK) {
            log("Result is OK!");

            // Camera requests skip this check because an image capture that is given EXTRA_OUTPUT
            // may return null data. For a picker, null data counts as nothing chosen, and the call
            // returns RESULT_OK with an empty string.
            if (requestCode != CAMERA_INTENT && data == null) {
                log("User dismissed the camera without taking a photo");
                returnResult(resultCode, "");
                return;
            }

            // May be null if the request code matches none of the known ones.
            String source = parseUri(requestCode, data);

            log("Getting the absolute path of the image: " + source);

            //Check if we have to open the cropping activity
            if (settings.isCrop()) {
                log("Starting crop");

                try {
                    //create the temporary file to which we write the data
                    log("Trying to create a temporary file");

                    // The picked or captured image becomes the crop input, and a new temporary
                    // file takes the crop result. e.g. the camera wrote file A: input becomes A,
                    // and a new file B receives the crop.
                    input = new File(source);
                    temporary = CropHelpers.createImageFile(this);
                    startCrop();
                } catch (IOException e) {
                    returnResult(RESULT_CANCELED, "Error creating temporary file: " + e.getMessage());
                }
            } else {
                log("We are not cropping the image");

                // Without cropping, the source file itself is the result, or is copied to the
                // output.
                File out = new File(source);

                //Check if we have to copy the picture to the destination file
                if (output != null) {
                    try {
                        log("Copying the image in the output file");

                        //copy the temporary into the destination file
                        CropHelpers.copy(out, output);

                        //return the absolute path of the destination (output) file
                        returnResult(resultCode, output.getAbsolutePath());
                    } catch (IOException e) {
                        returnResult(RESULT_CANCELED, "Error coping temporary to destination file: " +
                                        e.getMessage());
                    }
                } else {
                    //if we don't have any output provided with the settings check for the source value
                    if (settings.getSource() == Sources.CAMERA_BACK || settings.getSource() == Sources.CAMERA_FRONT) {

                        log("Moving the temporary file in the 'Pictures' folder");

                        //if the source is a picture taken from the camera we have to move it to the correct folder
                        //due to the fact that android will not do it for us
                        String absolute = CropHelpers.moveImageToPicturePath(this, out);

                        //we are managed the image we clear the variable because the cleanup will be done inside this method and the folder will be removed
                        temporary = null;

                        returnResult(resultCode, absolute);
                    } else {
                        log("Returning the recovered image path");
                        // Gallery picks without an output return the resolved path of the picked
                        // image unchanged.
                        returnResult(resultCode, source);
                    }
                }
            }
        } else {
            log("exiting...");

            //if user dismiss operation properly close and clean
            closeAndClean();
        }
    }

    private void clearTemp() {
        log("Clearing temporary files and folders");

        // Removes the whole album folder recursively, not just the temporary file.
        CropHelpers.deleteRecursive(CropHelpers.getAlbumDir(this));
    }

    public void closeAndClean() {
        closeAndClean(true);
    }

    /**
     * clear is false only on a permission denial, before any temporary file exists. The result is
     * always RESULT_CANCELED with an Intent holding no data.
     */
    public void closeAndClean(boolean clear) {
        log("Closing the library because the result was canceled");

        if (clear)
            clearTemp();

        setResult(RESULT_CANCELED, new Intent());

        finish();
    }

    @SuppressLint("NewApi") private String parseUri(int requestCode, Intent data) {
        log("Trying to parse the uri");

        Uri uri;
        String source = null;

        if (requestCode == CAMERA_INTENT) {
            // The camera writes to the EXTRA_OUTPUT file, so data is not read and the temporary
            // file is the source.
            source = temporary.getAbsolutePath();
        } else if (requestCode == GALLERY_INTENT) {
            uri = data.getData();
            source = CropHelpers.getRealPathFromUri(this, uri);
        } else if (requestCode - 10 == GALLERY_INTENT) {
            //requestCode offset by 10 means a load from the document picker, see the
            //method startGallery
            uri = data.getData();

            // Only the read and write grant flags from the result are kept; taking them as
            // persistable keeps the document Uri readable later. This call needs KitKat, and that
            // path is reached only from the request code that startGallery() uses on KitKat and
            // later.
            int takeFlags = data.getFlags() & (Intent.FLAG_GRANT_READ_URI_PERMISSION |
                    Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            getContentResolver().takePersistableUriPermission(uri, takeFlags);

            source = CropHelpers.getRealPathFromUri(this, uri);
        }
        return source;
    }

    @Override public void onBackPressed() {
        log("Back physical button pressed");

        // Back is handled only on the preview: it pops back to the crop fragment and resets the
        // tag. On any other screen the press is ignored and the activity stays open.
        if (PreviewFragment.TAG.equals(currentFragTag)) {
            super.onBackPressed();
            currentFragTag = CropFragment.TAG;
        }
    }

    private void startCamera(Sources source) {
        log("Starting camera...");

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The camera writes the full image into the temporary file created in initialize().
        Uri uri = Uri.fromFile(temporary);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        if (source == Sources.CAMERA_FRONT) {

            // The front-camera extra key differs by API level; 1 selects the front lens.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1)
                intent.putExtra("android.intent.extras.LENS_FACING_FRONT", 1);
            else
                intent.putExtra("android.intent.extras.CAMERA_FACING", 1);
        }
        startActivityForResult(intent, CAMERA_INTENT);
    }

    private void startGallery() {
        log("Starting the gallery...");

        // Before KitKat a chooser over ACTION_GET_CONTENT uses the plain code 2. Later versions
        // use ACTION_OPEN_DOCUMENT with code 12, so that parseUri() takes persistable permission.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            Intent intent = new Intent();
            intent.setType("image/jpeg");
            intent.setAction(Intent.ACTION_GET_CONTENT);
            startActivityForResult(Intent.createChooser(intent, null), GALLERY_INTENT);
        } else {
            Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("image/jpeg");
            startActivityForResult(intent, 10 + GALLERY_INTENT);
        }
    }

    public void selectFrag(Fragment frag, String tag, int container) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();

        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);

        // The tag and fragment are recorded before the commit, so onBackPressed() and
        // openPreviewFragment() see the new fragment.
        currentFragTag = tag;
        currentFrag = frag;

        // Each replacement goes on the back stack, which lets the back press from the preview
        // return to the crop fragment.
        ft.replace(container, frag, tag).addToBackStack(null).commit();
    }

    public void terminateAndSave() {
        log("Terminate and saving the image after cropping");

        String path = null;
        // Saving needs the crop result in the temporary file; without it the flow cancels and
        // cleans up.
        if (temporary != null && temporary.exists()) {
            try {
                //check if we have to save to a custom path
                if (settings.getFileOutput() != null) {
                    //copy the image in the destination output
                    log("Copying the file in the output path: " + settings.getFileOutput().getPath());

                    // This local shadows the output field; its path is resolved as initialize()
                    // resolves the field's, so a content Uri works too.
                    File output = new File(CropHelpers.getRealPathFromUri(this, settings.getFileOutput()));

                    // createNewFile() returns false when the file already exists, so nothing is
                    // copied, path stays null and the flow cancels instead of overwriting.
                    if (output.createNewFile()) {
                        CropHelpers.copy(temporary, output);
                        path = output.getPath();
                    }
                } else {
                    log("Moving the image to the 'Pictures' path");

                    //move the image to the picture path folder
                    path = CropHelpers.moveImageToPicturePath(getApplicationContext(), temporary);
                }

                // TextUtils.isEmpty() is true for both null and "", so either one leads to
                // cancellation.
                if (!TextUtils.isEmpty(path)) {
                    //if the image is in the destination path
                    returnResult(RESULT_OK, path);
                } else {
                    //there was an error moving the image from the temporary location to the destination file
                    log("We cannot move the image. Closing and cleaning...");

                    closeAndClean();
                }
            } catch (IOException e) {
                log("IOException: " + e.getMessage());
                //there was an io exception
                closeAndClean();
            }
        } else {
            log("Temporary file not exists. Closing...");

            //the temporary file not exist anymore
            closeAndClean();
        }
    }

    public void openPreviewFragment(AsyncImageManipulator asyncImageManipulator) {
        log("Opening preview fragment");

        // Holds the fragment shown before the preview, normally the crop fragment.
        cropFrament = currentFrag;

        Fragment f = PreviewFragment.getInstance(asyncImageManipulator, settings);
        selectFrag(f, PreviewFragment.TAG, R.id.activity_crop_frag_container);
    }

    private void log(String message) {
        // Logging happens only in debug mode, and it needs settings to be set already.
        if (settings
            .isDebug())
            CropHelpers.log(TAG, message);
    }

}
