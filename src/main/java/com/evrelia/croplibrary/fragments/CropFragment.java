package com.evrelia.croplibrary.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatImageButton;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.askiitech.croplibrary.R;
import com.evrelia.croplibrary.CropActivity;
import com.evrelia.croplibrary.graphics.CropImageView;
import com.evrelia.croplibrary.helper.AsyncImageManipulator;
import com.evrelia.croplibrary.helper.Constants;
import com.evrelia.croplibrary.helper.CropHelpers;
import com.evrelia.croplibrary.settings.Settings;

/**
 * Basic fragment that wraps the {@link CropImageView} and handles all the image manipulating operations.<br><br>
 *
 * Beyond the crop window manipulations, the main elements of the layout are three buttons that can be
 * customized using the proper {@link Settings} methods.
 */
public class CropFragment extends Fragment {
    /**
     * Fragment tag
     */
    public static final String TAG = CropFragment.class.getSimpleName();

    /**
     * Key for source image intent extra value
     */
    private static final String KEY_SOURCE = "input";

    /**
     * Key for temporary image intent extra value
     */
    private static final String KEY_TEMP = "temporary";

    /**
     * Key for {@link Settings} intent extra value
     */
    private static final String KEY_SETTINGS = "settings";

    /**
     * The {@link CropActivity} in which this fragment is added
     */
    private CropActivity activity;

    /**
     * The {@link File} path of the source image
     */
    private String input;

    /**
     * The {@link File} path of the temporary image
     */
    private String temporary;

    /**
     * The wrapped {@link CropImageView}
     */
    protected CropImageView cropImageView;

    /**
     * Button which allows to rotate the image by 90 degrees clockwise
     */
    private AppCompatImageButton rotateButton;

    /**
     * Button which initializes the {@link AsyncImageManipulator} to provide
     * a preview of the image to the user
     */
    private AppCompatImageButton previewButton;

    /**
     * Button which allows to delete all the intermediate files and exit the activity
     */
    private AppCompatImageButton exitButton;

    /**
     * The {@link Settings} object containing various settings
     */
    private Settings settings;

    /**
     * Method that allows to get an instance of {@link CropFragment}
     *
     * @param source The String path of the source image
     * @param temp The String path of the temporary image
     * @param settings The {@link Settings} object containing all the settings
     * @return An instance of {@link CropFragment}
     */
    public static Fragment getInstance(final String source, final String temp, final Settings settings) {
        // Values go into the arguments Bundle because the framework restores a fragment's
        // arguments when it recreates the fragment, but not its fields.
        final Fragment fragment = new CropFragment();

        final Bundle args = new Bundle();
        args.putString(KEY_SOURCE, source);
        args.putString(KEY_TEMP, temp);
        args.putParcelable(KEY_SETTINGS, settings);

        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);

        // The host must be a CropActivity. Any other host throws ClassCastException here.
        this.activity = (CropActivity) activity;

        // The arguments are read here, before onCreateView. onCreateView and log() both use
        // settings, so a fragment built without getInstance has no settings.
        if (getArguments() != null) {
            input = getArguments().getString(KEY_SOURCE);
            temporary = getArguments().getString(KEY_TEMP);
            settings = getArguments().getParcelable(KEY_SETTINGS);
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        log("calling onCreateView");

        final View rootView = inflater.inflate(R.layout.fragment_crop, null);

        cropImageView = (CropImageView) rootView.findViewById(R.id.crop_CropImageView);
        // configure must run before loadImage, which onActivityCreated calls later. The overlay's
        // aspect ratio and guidelines must already be set when the image is first laid out.
        cropImageView.configure(settings);

        initializeButtons(rootView);

        initializeClickListeners();

        return rootView;
    }

    /**
     * Method that finds and sets up the buttons inside the {@link CropFragment} layout
     *
     * @param rootView The root {@link View} of the {@link CropFragment}
     */
    private void initializeButtons(final View rootView) {
        log("Initialize buttons with the values of Settings object");

        rotateButton = (AppCompatImageButton) rootView.findViewById(R.id.crop_imageButton_rotate);
        previewButton = (AppCompatImageButton) rootView.findViewById(R.id.crop_imageButton_preview);
        exitButton = (AppCompatImageButton) rootView.findViewById(R.id.crop_imageButton_exit);

        activity.applyButtonParams(rotateButton, settings.getCropRotateIcon());
        activity.applyButtonParams(previewButton, settings.getCropPreviewIcon());
        activity.applyButtonParams(exitButton, settings.getCropCancelIcon());
    }

    /**
     * Method that initializes the click listeners for the buttons of the {@link CropFragment}
     */
    private void initializeClickListeners() {
        log("Initialize click listeners");

        rotateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                log("Pressed 'rotate' button");
                // Each press adds 90 to the view's rotation, kept within 0..359. For example, four
                // presses bring it back to 0.
                cropImageView.rotateImage(Constants.ROTATE_DEGREES);
            }
        });

        previewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                log("Pressed 'preview' button");

                // The rotation and crop rectangle are taken at the moment of the press. Changes
                // made to the crop window afterwards are not seen by this manipulator.
                final AsyncImageManipulator manipulator = new AsyncImageManipulator(settings, input, temporary,
                        cropImageView.getDegreesRotated(), cropImageView.getActualCropRect());

                activity.openPreviewFragment(manipulator);
            }
        });

        exitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                log("Pressed 'exit' button");
                activity.closeAndClean();
            }
        });
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The image is loaded here, after onCreateView, so cropImageView exists. If the view has
        // no size yet, decoding waits for its first measure.
        loadImage();
    }

    /**
     * Method that actually sets the image to be cropped into the ImageView
     */
    private void loadImage() {
        log("Loading the image: "+input);
        // true applies the EXIF orientation. An empty path or a missing file throws
        // IllegalArgumentException.
        cropImageView.setImage(input, true);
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
