/*
 * A crop frame view that recomputes the largest centred rectangle of its aspect ratio whenever the
 * size or the ratio changes, then redraws. After a size change, it passes that rectangle to the
 * listener. onDraw first darkens the four bands around the rectangle. When guidelines is positive,
 * it then draws two lines each way at the rectangle's thirds. The border goes on top of
 * everything.
 */
package com.evrelia.croplibrary.graphics.cropwindow;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.askiitech.croplibrary.R;
import com.evrelia.croplibrary.helper.CropHelpers;

/**
 * The crop window drawn over the image: the largest rectangle of the aspect ratio that fits the
 * view, centred, with the outside darkened and, when enabled, the guidelines at the thirds. The
 * rectangle is told to the listener whenever the view changes size.
 */
public class OverlayView extends View {

    private static final String TAG = OverlayView.class.getSimpleName();

    private final Rect cropRect = new Rect();
    private final Paint borderPaint = new Paint();
    private final Paint guidelinePaint = new Paint();
    private final Paint outsidePaint = new Paint();

    private int guidelines = 0;
    private int aspectRatioX = 1;
    private int aspectRatioY = 1;
    private boolean debug = false;

    private onSizeChangedInterface sizeChangedInterface;

    /**
     * The paints are built once from resources, so onDraw allocates nothing.
     */
    public OverlayView(Context context, AttributeSet attrs) {
        super(context, attrs);

        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(getResources().getColor(R.color.crop_overlay_border));
        borderPaint.setStrokeWidth(getResources().getDimension(R.dimen.crop_overlay_border_width));

        guidelinePaint.setStyle(Paint.Style.STROKE);
        guidelinePaint.setColor(getResources().getColor(R.color.crop_overlay_guidelines));
        guidelinePaint.setStrokeWidth(getResources().getDimension(R.dimen.crop_overlay_guidelines_width));

        outsidePaint.setColor(getResources().getColor(R.color.crop_overlay_outside));
    }

    public void setInitialAttributeValues(int guidelines, int aspectRatioX, int aspectRatioY) {
        this.guidelines = guidelines;
        // setAspectRatio requests a redraw, so the guidelines value stored just before it is used
        // in that redraw.
        setAspectRatio(aspectRatioX, aspectRatioY);
    }

    public void setAspectRatio(int aspectRatioX, int aspectRatioY) {
        this.aspectRatioX = aspectRatioX;
        this.aspectRatioY = aspectRatioY;
        // Before the first layout the view is 0 by 0 and the rectangle is empty; onSizeChanged
        // computes it again once the real size is known.
        resetCropOverlayView();
    }

    public void setGuidelines(int guidelines) {
        this.guidelines = guidelines;
        invalidate();
    }

    public void enableDebug() {
        debug = true;
    }

    public void setSizeChangedInterface(onSizeChangedInterface sizeChangedInterface) {
        this.sizeChangedInterface = sizeChangedInterface;
    }

    /**
     * Puts the crop window back to the largest centred rectangle of the aspect ratio.
     */
    public void resetCropOverlayView() {
        int width = getWidth();
        int height = getHeight();
        // Comparing cross products avoids dividing by the ratio. Example: a 1000x600 view at 4:3
        // gives 3000 > 2400, so the height limits the rectangle and width becomes 600*4/3 = 800.
        if (width * aspectRatioY > height * aspectRatioX) {
            width = height * aspectRatioX / aspectRatioY;
        } else {
            height = width * aspectRatioY / aspectRatioX;
        }
        // Continuing the example, left is (1000-800)/2 = 100, which gives the rectangle
        // 100,0,900,600. Integer division leaves any odd pixel on the right or bottom.
        int left = (getWidth() - width) / 2;
        int top = (getHeight() - height) / 2;
        cropRect.set(left, top, left + width, top + height);

        if (debug) {
            CropHelpers.log(TAG, "Crop window: " + cropRect.toShortString());
        }
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        resetCropOverlayView();
        // The listener gets the view's own Rect instance, so a later reset changes what it holds.
        if (sizeChangedInterface != null) {
            sizeChangedInterface.onSizeChanged(cropRect);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        final int w = getWidth();
        final int h = getHeight();
        // The top and bottom bands span the full width, while the side bands run only between top
        // and bottom, so no area is darkened twice.
        canvas.drawRect(0, 0, w, cropRect.top, outsidePaint);
        canvas.drawRect(0, cropRect.bottom, w, h, outsidePaint);
        canvas.drawRect(0, cropRect.top, cropRect.left, cropRect.bottom, outsidePaint);
        canvas.drawRect(cropRect.right, cropRect.top, w, cropRect.bottom, outsidePaint);

        if (guidelines > 0) {
            final float thirdW = cropRect.width() / 3f;
            final float thirdH = cropRect.height() / 3f;
            // Passes i = 1 and i = 2 place one vertical and one horizontal line at each third.
            for (int i = 1; i < 3; i++) {
                canvas.drawLine(cropRect.left + thirdW * i, cropRect.top, cropRect.left + thirdW * i, cropRect.bottom, guidelinePaint);
                canvas.drawLine(cropRect.left, cropRect.top + thirdH * i, cropRect.right, cropRect.top + thirdH * i, guidelinePaint);
            }
        }

        // The border is drawn last so it sits over the bands and the guidelines.
        canvas.drawRect(cropRect, borderPaint);
    }

    /**
     * Receives the crop rectangle, in the view's coordinates, each time the view changes size.
     */
    public interface onSizeChangedInterface {
        void onSizeChanged(Rect rect);
    }
}
