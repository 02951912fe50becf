package com.evrelia.croplibrary.graphics;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.askiitech.croplibrary.R;
import com.evrelia.croplibrary.graphics.cropwindow.OverlayView;
import com.evrelia.croplibrary.helper.CropHelpers;
import com.evrelia.croplibrary.settings.Settings;

import java.io.File;

/**
 *  Custom ImageView that allows to crop an image by scrolling and scaling using
 *  the gestures on the touchscreen.
 *
 */

public class CropImageView extends FrameLayout implements View.OnTouchListener, OverlayView.onSizeChangedInterface {
    public static final int DEFAULT_GUIDELINES = 1;
    public static final int DEFAULT_ASPECT_RATIO_X = 1;
    public static final int DEFAULT_ASPECT_RATIO_Y = 1;

    /**
     * This is the upper bound on the image matrix scale while pinch-zooming.
     */
    private static final float MAX_ZOOM = 5f;

    private static final String TAG = CropImageView.class.getSimpleName();

    private static final String DEGREES_ROTATED = "DEGREES_ROTATED";

    /**
     * Touch gesture state: DRAG after one finger goes down, ZOOM after a second finger goes down
     * far enough from the first, and NONE once a finger lifts.
     */
    private static final int NONE = 0;
    private static final int DRAG = 1;
    private static final int ZOOM = 2;

    private Context context;
    private int mode = NONE;

    private String source;

    /**
     * false while a source path waits to be decoded. The next onMeasure then decodes it at the
     * measured size.
     */
    private boolean isBitmapSetUp = false;

    /**
     * onMeasure computes these from the bitmap, and onLayout writes them into the LayoutParams.
     */
    private int mLayoutWidth, mLayoutHeight;
    /**
     * The rotation in degrees. rotateImage keeps it in 0..359 for non-negative angles.
     */
    private int mDegreesRotated = 0;

    private int mGuidelines = 0;
    private int mAspectRatioX = DEFAULT_ASPECT_RATIO_X;
    private int mAspectRatioY = DEFAULT_ASPECT_RATIO_Y;

    /**
     * matrix is the image transform currently shown. savedMatrix is a copy taken when a gesture
     * starts, so each move is applied relative to the start and does not accumulate.
     */
    private Matrix matrix = new Matrix();
    private Matrix savedMatrix = new Matrix();

    private ImageView mImageView;
    private OverlayView mOverlayView;
    private Bitmap mBitmap;

    /**
     * Stays null until the OverlayView reports its rectangle through onSizeChanged. rotateImage
     * and testTranslation need it to be set.
     */
    private Rect cropRect = null;

    /**
     * The smallest scale at which the image still covers the crop rectangle. -1 means not yet
     * computed.
     */
    private float startZoom = -1;
    /**
     * The intrinsic size of the displayed drawable. Starting at 1 keeps the divisions in
     * getActualCropRect finite before an image is shown.
     */
    private float imageViewW = 1;
    private float imageViewH = 1;

    private boolean isDebug = false;

	private PointF mid = new PointF();
    private PointF start = new PointF();
    private float oldDist = 1f;

    /**
     * A FrameLayout that encapsulates the {@link ImageView} and the
     * {@link OverlayView}.<br>
     * It's a specific view to allow the crop of an image
     */
    public CropImageView(Context context) {
        super(context);
        init(context);
    }

    /**
     * A FrameLayout that encapsulates the {@link ImageView} and the
     * {@link OverlayView}.<br>
     * It's a specific view to allow the crop of an image
     */
    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * Method which allows to calculate the onMeasure value based on the specs
     */
    private static int getOnMeasureSpec(int measureSpecMode, int measureSpecSize, int desiredSize) {

        //Measure width
        int spec;
        switch (measureSpecMode) {
            case MeasureSpec.EXACTLY:
                spec = measureSpecSize;
                break;
            case MeasureSpec.AT_MOST:
                spec = Math.min(desiredSize, measureSpecSize);
                break;
            default:
                spec = desiredSize;
                break;
        }
        return spec;
    }

    /**
     * Method that overrides the parent
     * {@link View#onSaveInstanceState()} implementation<br>
     * It saves the rotation of the image so that
     * {@link #onRestoreInstanceState(Parcelable)} can restore it, also on
     * orientation changes.
     */
    @Override
    public Parcelable onSaveInstanceState() {

        Bundle bundle = new Bundle();

        // The parent's state is nested under its own key, so onRestoreInstanceState can hand it
        // back unchanged.
        bundle.putParcelable("instanceState", super.onSaveInstanceState());

        bundle.putInt(DEGREES_ROTATED, mDegreesRotated);

        return bundle;
    }

    /**
     * Method that overrides the parent
     * {@link View#onRestoreInstanceState(Parcelable)} implementation<br>
     * It uses the state saved by {@link #onSaveInstanceState()} in order to recall the state that
     * must be restored after an orientation change.
     */
    @Override
    public void onRestoreInstanceState(Parcelable state) {
        if (state instanceof Bundle) {

            Bundle bundle = (Bundle) state;

            // The saved rotation is applied only if a bitmap is already decoded. Otherwise it is
            // not restored.
            if (mBitmap != null) {
				/*
				The bitmap must be rotated before you set it...or just set it if it's
				properly rotated from the previously saved Bundle
				 */
                mDegreesRotated = bundle.getInt(DEGREES_ROTATED);
                // rotateImage adds its angle to mDegreesRotated. With a saved 90 it would leave
                // 180, so the saved value is put back afterwards while the bitmap is still turned
                // by 90.
                final int tempDegrees = mDegreesRotated;
                rotateImage(mDegreesRotated);
                mDegreesRotated = tempDegrees;
            }

            super.onRestoreInstanceState(bundle.getParcelable("instanceState"));

        } else
            super.onRestoreInstanceState(state);
    }

    /**
     * Method that overrides the parent
     * {@link FrameLayout#onMeasure(int, int)} implementation<br>
     * This method must consider the <em>Image</em> Width/Height to provide good
     * results and can't be based on the <em>Layout</em> Width/Height
     *
     * @param widthMeasureSpec  width measure constraints imposed by the parent
     * @param heightMeasureSpec height measure constraints imposed by the parent
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        log("Calling onMeasure");

        // super measures the children first. The branches below may then override this view's own
        // measured size.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Width
        final int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        final int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        // Height
        final int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        final int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        // The first measure with a pending source decodes it using the spec sizes. After that, the
        // bitmap size drives the measurement.
        if (!TextUtils.isEmpty(source) && !isBitmapSetUp) {
            setImage(widthSize, heightSize);
        } else if (mBitmap != null) {
            // Set cropping rectangle
            double viewToBitmapWidthRatio = Double.POSITIVE_INFINITY;
            double viewToBitmapHeightRatio = Double.POSITIVE_INFINITY;

            if (widthSize < mBitmap.getWidth()) {
                viewToBitmapWidthRatio = (double) widthSize / (double) mBitmap.getWidth();
            }

            if (heightSize < mBitmap.getHeight()) {
                viewToBitmapHeightRatio = (double) heightSize / (double) mBitmap.getHeight();
            }


            int desiredWidth;
            int desiredHeight;

            if (viewToBitmapWidthRatio == Double.POSITIVE_INFINITY && viewToBitmapHeightRatio == Double.POSITIVE_INFINITY) {
                desiredWidth = mBitmap.getWidth();
                desiredHeight = mBitmap.getHeight();
            } else if (viewToBitmapWidthRatio <= viewToBitmapHeightRatio) {
                desiredWidth = widthSize;
                desiredHeight = (int) (mBitmap.getHeight() * viewToBitmapWidthRatio);
            } else {
                desiredHeight = heightSize;
                desiredWidth = (int) (mBitmap.getWidth() * viewToBitmapHeightRatio);
            }

            final int width = getOnMeasureSpec(widthMode, widthSize, desiredWidth);
            final int height = getOnMeasureSpec(heightMode, heightSize, desiredHeight);

            mLayoutWidth = width;
            mLayoutHeight = height;

            setMeasuredDimension(mLayoutWidth, mLayoutHeight);
        } else {
            setMeasuredDimension(widthSize, heightSize);
        }
    }

    /**
     * Method that overrides the parent
     * {@link FrameLayout#onLayout(boolean, int, int, int, int)} implementation<br>
     * This is used to apply the measured size to the layout parameters
     * of the FrameLayout
     *
     * @param changed whether the LayoutParams have been changed
     * @param left    left measure constraints imposed by the parent
     * @param top     top measure constraints imposed by the parent
     * @param right   right measure constraints imposed by the parent
     * @param bottom  bottom measure constraints imposed by the parent
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {

        super.onLayout(changed, left, top, right, bottom);

        log("Calling onLayout");

        // This applies only after a bitmap-based measure has set both sizes. setLayoutParams
        // requests another layout pass.
        if (mLayoutWidth > 0 && mLayoutHeight > 0) {
            ViewGroup.LayoutParams origParams = this.getLayoutParams();
            origParams.width = mLayoutWidth;
            origParams.height = mLayoutHeight;
            this.setLayoutParams(origParams);
        }

    }

    /**
     * Use this method if you want to provide the image with a String path, this
     * implementation of {@link #setImage(File, boolean)} allows to rotate the image
     * using the exifData, calculating the right scaling
     *
     * @param path             a String path, it cannot be null nor empty
     * @param applyExifRotation whether the exif data should be considered to
     *                          calculate the rotation of the image
     */
    public void setImage(String path, boolean applyExifRotation) {

        log("Setting the image: " + path);

        if (TextUtils.isEmpty(path)) {
            throw new IllegalArgumentException("You must provide a non empty path");
        }

        final File file = new File(path);

        setImage(file, applyExifRotation);
    }

    /**
     * Use this method if you want to provide the image with a File path, this
     * implementation of {@link #setImage(String, boolean)} allows to rotate the image
     * using the exifData, calculating the right scaling
     *
     * @param file             a File Object path, it cannot be null and must exist
     * @param applyExifRotation whether the exif data should be considered to
     *                          calculate the rotation of the image
     */
    public void setImage(File file, boolean applyExifRotation) {

        if (file == null || !file.exists()) {
            throw new IllegalArgumentException("You must provide a valid image file");
        }

        source = file.getAbsolutePath();

        if (applyExifRotation) {
            // The EXIF value replaces any earlier rotation. Without EXIF, the current rotation is
            // kept.
            mDegreesRotated = CropHelpers.getRotationFromExifData(file.getAbsolutePath());
            log("For the EXIF data we must rotate the image of " + mDegreesRotated + " degrees");
        }

        // Before the ImageView has a size, decoding is deferred to onMeasure.
        if (mImageView != null && mImageView.getWidth() > 0 && mImageView.getHeight() > 0) {
            log("Setting the image in the ImageView");
            setImage(mImageView.getWidth(), mImageView.getHeight());
        } else {
            isBitmapSetUp = false;
        }
    }

    /**
     * Method that actually sets the image to the {@link ImageView}
     *
     * @param reqWidth  the displayed width of the ImageView
     * @param reqHeight the displayed height of the ImageView
     */
    private void setImage(int reqWidth, int reqHeight) {

        // The flag is set first so that onMeasure does not decode the same source again.
        isBitmapSetUp = true;

        // Here I need to calculate by how much I have to scale the image
        // in order to display it on the screen
        final float scale = CropHelpers.calculateImageScaling(reqWidth, reqHeight, mDegreesRotated, source);

        log("Scaling of the image is: " + scale);

        // Decode bitmap with inSampleSize set
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        // The scale is floored to an integer sample size. BitmapFactory rounds it down to a power
        // of two, so 3.7 becomes 3 and decodes at 1/2. Values of 1 or less decode at full size.
        options.inSampleSize = (int) Math.floor(scale);

        mBitmap = BitmapFactory.decodeFile(source, options);

        final Matrix matrix = new Matrix();

        // The rotated copy is made only when there is a rotation. This matrix is a local one; it
        // is not the field used for display.
        if (mDegreesRotated > 0) {
            log("Rotating the image before showing it");
            matrix.postRotate(mDegreesRotated);
            mBitmap = Bitmap.createBitmap(mBitmap, 0, 0, mBitmap.getWidth(), mBitmap.getHeight(), matrix, true);
        }

        // And now we can show the image scaling it
        // so that it fits all the available spaces
        setBitmap(mBitmap);
    }

    /**
     * Method that actually sets the bitmap to the ImageView
     *
     * @param bitmap the Bitmap to be set
     */
    private void setBitmap(Bitmap bitmap) {

        // First set the bitmap passed
        mBitmap = bitmap;

        // Until the crop rectangle is known, the bitmap is only stored. onSizeChanged calls this
        // method again once the rectangle arrives.
        if (cropRect != null) {

            mImageView.setImageBitmap(mBitmap);

            if (mOverlayView != null) {
                mOverlayView.resetCropOverlayView();
            }

            // Gets original image size
            final Drawable d = mImageView.getDrawable();

            // These intrinsic sizes feed testTranslation and the mapping back to file pixels in
            // getActualCropRect.
            imageViewW = d.getIntrinsicWidth();
            imageViewH = d.getIntrinsicHeight();

            log("Size of the ImageView is width: " + imageViewW + ", height: " + imageViewH);

            if (cropRect.width() > 0 && cropRect.height() > 0) {
                // Max is calculated to calculate factor to fit the image properly in the cropping area
                final float scale = Math.max((float) cropRect.width() / (float) mBitmap.getWidth(), (float) cropRect.height() / (float) mBitmap.getHeight());
                startZoom = scale;

                log("Scaling to fit the image in the cropping area: " + startZoom);

                // Here I fill the crop area
                float s = CropHelpers.getScaling(matrix);

                // This only scales up. A zoom already larger than needed is kept.
                if (s < scale) {
                    matrix.postScale(scale / s, scale / s);
                }
            } else {
                // With an empty crop rectangle, an earlier startZoom is kept. Failing that, the
                // current image matrix scale is used.
                startZoom = startZoom < 0 ? CropHelpers.getScaling(mImageView.getImageMatrix()) : startZoom;
                log("Starting zoom of the displayed image is: " + startZoom);
            }

            // Sets the image matrix
            mImageView.setScaleType(ImageView.ScaleType.MATRIX);
            mImageView.setImageMatrix(testTranslation(matrix));
        }
    }

    /**
     * A method that allows you to retrieve the effective crop rectangle in the
     * coordinate system of the original bitmap
     *
     * @return a RectF object representing the crop rectangle
     */
    public RectF getActualCropRect() {

        final BitmapFactory.Options bmOptions = new BitmapFactory.Options();
        // inJustDecodeBounds reads only the file's dimensions, without allocating pixels.
        bmOptions.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(source, bmOptions);

        final float s;
        // At 90 or 270 degrees the displayed height matches the file's width.
        if (mDegreesRotated % 180 > 0) {
            s = bmOptions.outWidth / imageViewH;
        } else
            s = bmOptions.outWidth / imageViewW;

        Matrix temp = new Matrix();
        RectF actualCropRect = new RectF();

        // This undoes the pan and the zoom, then scales from displayed pixels to file pixels. For
        // example, with a 4000-pixel-wide file shown 1000 wide (s = 4), zoom 1 and pan -50, crop
        // left 100 maps to (100 + 50) * 4 = 600.
        temp.postTranslate(-CropHelpers.getTranX(matrix), -CropHelpers.getTranY(matrix));

        float scaleFactor = 1f / CropHelpers.getScaling(matrix);

        temp.postScale(scaleFactor, scaleFactor);

        temp.postScale(s, s);

        temp.mapRect(actualCropRect, new RectF(cropRect));

        log("The crop rectangle relative to the real image (not considering rotation) is: " + actualCropRect.toString());

        return actualCropRect;
    }

    /**
     * A method that allows you to retrieve the actual degrees rotated from the
     * original bitmap
     *
     * @return the number of actual degrees rotated
     */
    public int getDegreesRotated() {
        return mDegreesRotated;
    }

    /**
     * Method that allows to configure the {@link CropImageView} using the
     * {@link Settings} object
     *
     * @param settings The {@link Settings} object containing the settings values used to
     * configure the {@link CropImageView}
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void configure(Settings settings) {
        // Index 0 of the crop size is the x ratio and index 1 is the y ratio.
        mAspectRatioX = settings.getCropSize()[0];
        mAspectRatioY = settings.getCropSize()[1];

        mOverlayView.setAspectRatio(mAspectRatioX, mAspectRatioY);

        if (settings.isEnableCropGuidelines()) {
            mOverlayView.setGuidelines(DEFAULT_GUIDELINES);
        }

        // Integer.MIN_VALUE means no background was set.
        if (settings.getCropBackground() > Integer.MIN_VALUE) {
            // View.setBackground exists only from API 16, which is what the TargetApi annotation
            // declares.
            mImageView.setBackground(context.getResources().getDrawable(settings.getCropBackground()));
        }

        if (settings.isDebug()) {
            isDebug = true;
            mOverlayView.enableDebug();
        }
    }

    /**
     * Method that allows you to rotate the image by an int angle
     *
     * @param angle an int angle value, it usually is 90
     */
    public void rotateImage(int angle) {
        log("Rotating the image of " + angle + " degrees");

        mDegreesRotated += angle;
        // For example, 270 + 90 = 360 wraps to 0, and 0 - 90 to 270.
        mDegreesRotated = (mDegreesRotated % 360 + 360) % 360;

        final Matrix matrix = new Matrix();
        // Rotate around the center of the cropRect
        matrix.postRotate(angle, cropRect.centerX(), cropRect.centerY());
        // The bitmap is replaced by a rotated copy, so each call rotates the pixels further from
        // the current bitmap.
        mBitmap = Bitmap.createBitmap(mBitmap, 0, 0, mBitmap.getWidth(), mBitmap.getHeight(), testTranslation(matrix), false);

        setBitmap(mBitmap);
    }

    /**
     * Initialize the components of the CropImageView
     */
    private void init(Context context) {

        this.context = context;

        LayoutInflater inflater = LayoutInflater.from(context);

        View v = inflater.inflate(R.layout.crop_image_view, this, true);

        mImageView = (ImageView) v.findViewById(R.id.ImageView_image);
        mImageView.setScaleType(ImageView.ScaleType.MATRIX);

        mOverlayView = (OverlayView) v.findViewById(R.id.CropOverlayView);

        // These are starting values. configure replaces the aspect ratio and guidelines later.
        mOverlayView.setInitialAttributeValues(mGuidelines, mAspectRatioX, mAspectRatioY);

        // Touches are received on the overlay, which sits above the ImageView.
        mOverlayView.setOnTouchListener(this);
        mOverlayView.setSizeChangedInterface(this);
    }

    /**
     * Method that test the translation of a Matrix to set the translation so that
     * the transformations are always drawn inside the crop area
     *
     * @param m a Matrix object
     * @return
     *          the Matrix that can be applied to set the translation of the image correctly
     */
    private Matrix testTranslation(Matrix m) {

        log("Testing the translation of the image...");

        // Takes the x, y values and the scaling from the specified matrix
        final float dx = CropHelpers.getTranX(m);
        final float dy = CropHelpers.getTranY(m);
        final float s = CropHelpers.getScaling(m);

        // The clamps keep the image's left and top edges at or before the crop rectangle, and its
        // right and bottom edges at or past it. For example, with crop left 100 and dx 150, tDx
        // becomes 100, a shift of -50. If the scaled image is smaller than the crop area, the
        // right and bottom checks run last and win.
        float tDx = dx;
        float tDy = dy;
        float sW = imageViewW * s;
        float sH = imageViewH * s;

        // Next 4 if statements just prevent image displacement outside the cropping area
        // Those check both the dx, dy values AND the scaled width and height
        if (tDx > cropRect.left) {
            tDx = cropRect.left;
        }
        if (tDy > cropRect.top) {
            tDy = cropRect.top;
        }
        if (sW + tDx < cropRect.right) {
            tDx = cropRect.right - sW;
        }
        if (sH + tDy < cropRect.bottom) {
            tDy = cropRect.bottom - sH;
        }

        log("Correct translation values are on the x axis: " + (tDx - dx) + "; on the y axis: " + (tDy - dy));

        // Apply the correction so that the image stays inside the cropping area
        m.postTranslate(tDx - dx, tDy - dy);

        return m;
    	
    }

    /**
     * Method to calculate the spacing perpendicular length when two touches are
     * applied
     *
     * @param event
     *            the {@link MotionEvent} which occurred on the screen
     * @return the distance between the first point touched and the second point
     */
    private float spacing(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}

    /**
     * Method to calculate the midpoint between two points when two touches are
     * applied
     *
     * @param event
     *            the {@link MotionEvent} which occurred on the screen
     * @param point
     *            the Point object in which the middle point has to be stored
     */
    private void midPoint(MotionEvent event, PointF point) {
		float x = event.getX(0) + event.getX(1);
		float y = event.getY(0) + event.getY(1);
		point.set(x / 2, y / 2);
	}

    /**
     * Take action when the overlay surface is touched
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
		// ACTION_MASK strips the pointer index, so the pointer events match their cases.
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:

			log("Start dragging...");

			savedMatrix.set(matrix);
			start.set(event.getX(), event.getY());
			mode = DRAG;

			break;

		case MotionEvent.ACTION_POINTER_DOWN:

			oldDist = spacing(event);
			// The 5-pixel minimum keeps a near-zero starting distance from producing huge scale
			// ratios.
			if (oldDist > 5f) {

				log("Start zooming");

				savedMatrix.set(matrix);
				midPoint(event, mid);
				mode = ZOOM;
			}

			break;

		// Lifting any finger ends the gesture. The remaining finger does not drag until a new
		// ACTION_DOWN.
		case MotionEvent.ACTION_POINTER_UP:
			mode = NONE;
			break;

		case MotionEvent.ACTION_MOVE:
            /*
             * We need to test also the translation of the Matrix at any time
             * in order to ensure that every translation move will keep the
             * image inside the bounds of the view
             */
			if (mode == DRAG) {

				// The move is applied to the snapshot, so dx and dy are the total offset from the
				// touch-down point.
				matrix.set(savedMatrix);

				// dragging image
                // dx = distance X
                // dy = distance Y
				float dx = event.getX() - start.x;
				float dy = event.getY() - start.y;

				matrix.postTranslate(dx, dy);

				// Sets the image matrix
				mImageView.setImageMatrix(testTranslation(matrix));
                
                
			} else if (mode == ZOOM) {
				float newDist = spacing(event);
				if (newDist > 5f) {

					// The scale is relative to the starting spread. For example, fingers moving
					// from 200 to 300 pixels apart give 1.5.
					float s = newDist / oldDist;

					log("Scaling is: " + s);

					matrix.set(savedMatrix);

					matrix.postScale(s, s, mid.x, mid.y);

					// This is to protect the image to be scaled below the cropping area
                    // In other words we need to have always the cropping area filled
                    // with our image, so that we can get always a cropped image that
                    // has the requested dimensions

					float zoom = CropHelpers.getScaling(matrix);

					// Both bounds test the zoom measured before either correction. For example,
					// with startZoom 0.75 and zoom 0.5, the image is scaled by 1.5 more.
					if (zoom < startZoom) {
						matrix.postScale(startZoom / zoom, startZoom / zoom, mid.x, mid.y);
					}

                    // This is to preserve the image to be scaled more then the maximum zoom

					if (zoom > MAX_ZOOM) {
						matrix.postScale(MAX_ZOOM / zoom, MAX_ZOOM / zoom, mid.x, mid.y);
					}

					// Keep the scaled image inside the cropping area
					mImageView.setImageMatrix(testTranslation(matrix));
				}
			}
			break;
		}
		// Returning true consumes ACTION_DOWN, which is what keeps the later move and pointer
		// events of the gesture coming to this listener.
		return true;
	}

    /**
     * A initial callback to the size of the crop rectangle. This callback is
     * used in the measure and display of the bitmap
     *
     * @param rect
     *            the final size of the crop rect decided by the
     *            {@link OverlayView}
     */
    @Override
    public void onSizeChanged(Rect rect) {
        // This is where cropRect is first set. An already decoded bitmap is laid out again against
        // the new rectangle.
        this.cropRect = rect;

        if (mBitmap != null) {
            setBitmap(mBitmap);
        }
    }

    /**
     * Auxiliary method used to log messages.<br>
     * The logs will be shown only if the {@link #isDebug} is true.
     *
     * @param message The String message to be logged.
     */
    private void log(final String message) {
        // isDebug becomes true only through configure.
        if (isDebug) {
            CropHelpers.log(TAG, message);
        }
    }
}
