package com.evrelia.croplibrary.fragments;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatImageButton;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.askiitech.croplibrary.R;
import com.evrelia.croplibrary.CropActivity;
import com.evrelia.croplibrary.helper.AsyncImageManipulator;
import com.evrelia.croplibrary.helper.CropHelpers;
import com.evrelia.croplibrary.settings.Settings;

/**
 * The simple fragment that has to be used with an {@link AsyncImageManipulator}
 * to obtain a preview of the cropped image
 */
public class PreviewFragment extends Fragment implements AsyncImageManipulator.OnPostExecute {
    /**
     * Fragment tag
     */
    public static final String TAG = PreviewFragment.class.getSimpleName();

    /**
     * Key for {@link AsyncImageManipulator} intent extra value
     */
    private static final String ASYNC_MANIPULATOR_KEY = "async";

    /**
     * Key for {@link Settings} intent extra value
     */
    private static final String KEY_SETTINGS = "settings";

    /**
     * The {@link ImageView} that will show the preview of the image
     */
    protected ImageView preview;

    /**
     * The reference to the {@link CropActivity} in which this Fragment is added
     */
    private CropActivity activity;

    /**
     * The {@link AsyncImageManipulator} object used to manipulate the image asynchronously
     */
    private AsyncImageManipulator manipulator;

    /**
     * Button which allows to continue with the cropping process or
     * save the image in its current state to be returned
     */
    private AppCompatImageButton save;

    /**
     * Button that allows to dismiss the current {@link PreviewFragment} and return
     * to the {@link CropFragment}
     */
    private AppCompatImageButton dismiss;

    /**
     * The {@link Settings} object containing several settings
     */
    private Settings settings;

    /**
     * Method that allows to get an instance of {@link PreviewFragment}
     *
     * @param manipulator The instance of the {@link AsyncImageManipulator}
     * @param settings The {@link Settings} object containing all the settings
     * @return An instance of {@link PreviewFragment}
     */
    public static Fragment getInstance(final AsyncImageManipulator manipulator, final Settings settings) {
        // Values go into the arguments Bundle so the framework can restore them when it recreates
        // the fragment.
        final Fragment fragment = new PreviewFragment();

        final Bundle args = new Bundle();
        args.putParcelable(ASYNC_MANIPULATOR_KEY, manipulator);
        args.putParcelable(KEY_SETTINGS, settings);

        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // The host must be a CropActivity. Any other host throws ClassCastException here.
        this.activity = (CropActivity) activity;

        if (getArguments() != null) {
            // Both values are read before onCreateView, which uses settings for logging and the
            // button icons.
            manipulator = getArguments().getParcelable(ASYNC_MANIPULATOR_KEY);
            settings = getArguments().getParcelable(KEY_SETTINGS);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        log("calling onCreateView");

        final View rootView = inflater.inflate(R.layout.fragment_preview, null);

        preview = (ImageView) rootView.findViewById(R.id.fragment_imageView_preview);

        initializeButtons(rootView);

        initializeClickListeners();

        return rootView;
    }

    /**
     * Method that finds and sets up the buttons inside the {@link PreviewFragment} layout
     *
     * @param rootView The root {@link View} of the {@link PreviewFragment}
     */
    private void initializeButtons(final View rootView) {
        log("Initialize buttons with the values of Settings object");

        save = (AppCompatImageButton) rootView.findViewById(R.id.preview_imageButton_save);
        dismiss = (AppCompatImageButton) rootView.findViewById(R.id.preview_imageButton_dismiss);

        activity.applyButtonParams(save, settings.getCropSaveIcon());
        activity.applyButtonParams(dismiss, settings.getCropDisimissIcon());
    }

    /**
     * Method that initializes the click listeners for the buttons of the {@link PreviewFragment}
     */
    private void initializeClickListeners() {
        log("Initialize click listeners");

        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                log("Pressed 'save' button");
                // Saving is delegated entirely to the activity. This fragment keeps no result of
                // its own.
                activity.terminateAndSave();
            }
        });

        dismiss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                log("Pressed 'dismiss' button");
                // Dismiss uses the activity's normal back handling, the same path as the back key.
                activity.onBackPressed();
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The progress indicator shown here is hidden only in onResult, after the manipulator
        // reports back.
        activity.showProgress();

        // Setting the PreviewFragment instance as result collector of the work done
        // by the async task
        manipulator.setResult(this);
        // setResult must come before execute, so the callback target is set before any work
        // starts.
        manipulator.execute();
    }

    /**
     * Called when the {@link AsyncImageManipulator} launched from the
     * {@link PreviewFragment} has done its work; shows the resulting image.
     *
     * @param path The {@link File} path of the saved image
     */
    @Override
    public void onResult(String path) {
        log("Getting the results back from the AsyncImageManipulator");

        // The display size is the target size, so the preview is scaled to the screen rather than
        // shown at the saved file's size.
        final int[] size = CropHelpers.getDisplaySize(activity);

        log("Image size: " + size[0] + "x" + size[1]);

        final Bitmap bitmap = CropHelpers.prepareScaledBitmapForImageView(size[0], size[1], path);

        log("Setting the scaled bitmap in the ImageView");
        preview.setImageBitmap(bitmap);

        // This pairs with the showProgress call in onActivityCreated.
        activity.dismissProgress();
    }

    /**
     * Auxiliary method used to log messages.<br>
     * The logs will be shown only if the {@link Settings#isDebug()} is true.
     *
     * @param message The String message to be logged.
     */
    private void log(final String message) {
        // settings must already be set by onAttach, since onCreateView logs first thing.
        if (settings.isDebug()) {
            CropHelpers.log(TAG, message);
        }
    }
}
