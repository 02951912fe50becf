/*
 * A LinearLayout base that hides itself above its laid-out position, slides down into view and
 * lets the user drag it back up. onSizeChanged records the height and open position once and
 * shifts the view out of sight. toggle then animates between hidden and open at a speed scaled to
 * the distance left, and reports progress to the listener set by initialize(long, listener). While
 * open, touches are routed to onTouch, which follows upward drags and either closes the layout or
 * springs it back; subclasses inflate their content in init.
 */
package com.prilavia.graphics.slidingDownLayouts;

import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.LinearLayout;

public abstract class AbstractLayoutSliding extends LinearLayout implements View.OnTouchListener {
    //region Variables
    //region Privates
    private boolean isSlidedDown = false;
    /**
     * Taken from the first non-zero size change; zero means the layout has not been measured yet.
     */
    private float height = 0f;
    private float positionWhenOpenedY = 0f;
    /**
     * Offset between the view's Y and the finger's raw Y at ACTION_DOWN, so the view keeps the
     * same grip point while dragged.
     */
    private float dY = 0f;
    private long timeInMs = 0;
    private OnAnimationUpdateListener onAnimationUpdateListener;
    /**
     * Last touch Y seen by onInterceptTouchEvent, the reference for its 10-pixel move threshold.
     */
    private float oldPosition = 0f;
    //endregion Privates
    //endregion Variables

    //region Constructor and init
    public AbstractLayoutSliding(final Context context) {
        super(context);
        initialize(context);
    }

    public AbstractLayoutSliding(final Context context, @Nullable final AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    public AbstractLayoutSliding(final Context context, @Nullable final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public AbstractLayoutSliding(final Context context, @Nullable final AttributeSet attrs, final int defStyleAttr, final int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initialize(context);
    }

    /**
     * Called from every constructor, so the subclass's init runs during super construction, before
     * the subclass's own field initializers and constructor body.
     */
    private void initialize(final Context context) {
        init(context);
    }

    /**
     * Must be called before the first toggle, because the animation update callback calls the
     * listener without a null check; timeInMs is the duration of a full-height slide.
     */
    public void initialize(final long timeInMs,
                           @NonNull
                           final OnAnimationUpdateListener onAnimationUpdateListener) {
        this.timeInMs = timeInMs;
        this.onAnimationUpdateListener = onAnimationUpdateListener;
    }

    protected abstract void init(final Context context);
    //endregion Constructor and init

    @Override
    protected void onSizeChanged(final int w, final int h, final int oldw, final int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // The height check makes this run once, so later size changes neither hide the view again
        // nor move the stored open position.
        if (h > 0 && height == 0f) {
            height = h;
            positionWhenOpenedY = getY();
            // A zero-duration translation by the full height hides the layout at once, just above
            // where it was laid out.
            animate()
                    .translationYBy(-height)
                    .setDuration(0)
                    .start();
        }
    }

    /**
     * Returns the slide duration in ms so callers can wait for it to finish, or 0 when already
     * closed.
     */
    public long close() {
        return isSlidedDown ? toggle() : 0;
    }

    public boolean isOpened() {
        return isSlidedDown;
    }

    public long toggle() {
        // Drops the drag listener so touches during the animation are ignored; only the opening
        // branch sets it again.
        setOnTouchListener(null);

        // This is the distance left to travel. For example, with height 200 and the open Y at 0,
        // opening from the hidden Y of -200 gives 0 - (-200) = 200, and closing from a drag up to
        // -80 gives 200 - 0 + (-80) = 120.
        final float howMuchAnimate = isSlidedDown ? height - positionWhenOpenedY + getY() : positionWhenOpenedY - getY();
        // Duration scales with distance: with timeInMs 300, height 200 and 120 left to travel, the
        // slide takes 300 * 120 / 200 = 180 ms.
        final long time = (long) (timeInMs * howMuchAnimate / height);

        animate()
                .translationYBy(isSlidedDown ? -howMuchAnimate : howMuchAnimate)
                .setInterpolator(new LinearInterpolator())
                .setDuration(time)
                .setUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(final ValueAnimator animation) {
                        // Share of the height currently exposed: with height 200 and open Y 0, a Y
                        // of -50 gives 0.75.
                        float fraction = (getY() - positionWhenOpenedY + height) / height;

                        if (!isSlidedDown) {
                            // When the flag is false the fraction instead measures how far the
                            // view is hidden, 0 at the open position and 1 at open Y minus height.
                            fraction = (positionWhenOpenedY - getY()) / height;
                        }

                        onAnimationUpdateListener.onAnimationUpdate(isSlidedDown, fraction);
                    }
                })
                .start();

        // The hooks run before the flag flips, so they still see the state being left.
        if (isSlidedDown) {
            onClosing();
        } else {
            setOnTouchListener(this);
            onOpening();
        }

        isSlidedDown = !isSlidedDown;

        return time;
    }

    public void onClosing() {

    }

    public void onOpening() {

    }

    @Override
    public boolean onInterceptTouchEvent(final MotionEvent ev) {
        // While open, every event is also fed to onTouch so that drags starting on child views
        // still move the layout.
        if (isSlidedDown) onTouch(this, ev);
        boolean intercept = false;

        // Only moves of more than 10 pixels from the last recorded Y are taken from the children,
        // so taps still reach them.
        if (ev.getAction() == MotionEvent.ACTION_MOVE && Math.abs(oldPosition - ev.getY()) > 10f) {
            intercept = true;
        } else {
            oldPosition = ev.getY();
        }

        return intercept;
    }

    @SuppressWarnings("MagicNumber")
    @Override
    public boolean onTouch(final View view, final MotionEvent event) {
        boolean handled = false;

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                dY = view.getY() - event.getRawY();

                handled = true;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_OUTSIDE:
                // Forcing the flag false sends toggle down its opening branch, so releasing a drag
                // that has not reached the close threshold slides the layout back to its open
                // position.
                isSlidedDown = false;
                toggle();

                handled = true;
                break;
            case MotionEvent.ACTION_MOVE:
                final float newY = event.getRawY() + dY;

                // Only upward drags are followed; a drag below the open position leaves the view
                // where it is.
                if (newY < positionWhenOpenedY) {
                    // Closes once the view is dragged up by 35% of its height: with height 200 and
                    // open Y 0, that is any Y of -70 or less.
                    if (getY() <= positionWhenOpenedY - height * 0.35) {
                        toggle();
                    } else {
                        view
                                .animate()
                                .y(newY)
                                .setDuration(0)
                                .start();
                    }
                }

                handled = true;
                break;
        }

        return handled;
    }

    /**
     * Gets the new isSlidedDown state and the fraction computed in toggle on each animation frame.
     */
    public interface OnAnimationUpdateListener {
        void onAnimationUpdate(boolean isSlidedDown, float fraction);
    }
}
