/*
 * An image view that animates its rotation to a requested angle. It remembers the last target
 * angle, so asking for the same angle again starts no new animation.
 */
package com.prilavia.graphics;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;

import com.prilavia.utils.Utils;

public class ImageViewRotating extends AppCompatImageView {

    private float oldDegrees = 0f;

    public ImageViewRotating(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ImageViewRotating(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Rotate imageview by degrees
     *
     * @param degrees degrees
     */
    public void rotate(float degrees, long duration) {
        // Reverses the direction of the angle and wraps it into range, so 90 becomes 270 and 0
        // becomes 0 rather than 360, which lets it compare equal to the stored angle.
        degrees = (360f - degrees) % 360f;

        if (degrees != oldDegrees) {
            float[] rotation = Utils.calculateRotation(oldDegrees, degrees);

            RotateAnimation animation = new RotateAnimation(rotation[0], rotation[1], Animation.RELATIVE_TO_SELF,
                    0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            animation.setInterpolator(new LinearInterpolator());
            animation.setDuration(duration);
            // Keeps the view at the end angle after the animation finishes instead of snapping
            // back.
            animation.setFillAfter(true);

            startAnimation(animation);

            oldDegrees = degrees;
        }
    }
}
