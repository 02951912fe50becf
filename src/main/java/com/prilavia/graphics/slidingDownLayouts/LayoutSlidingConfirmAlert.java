/*
 * A sliding prompt that asks the user to confirm a report and sends the answer through
 * PendingIntents. showAndSetAlertType stores the choice intents and the close intent from a
 * BusUpdateReport, sets the message and slides the prompt open. startTimerForAutoClosing can then
 * count down on a progress bar and close the prompt when time runs out. A yes or no tap sends its
 * matching intent, while any other close sends the close intent from onClosing; the dispatched
 * flag keeps both from firing.
 */
package com.prilavia.graphics.slidingDownLayouts;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.evrelia.appbaselibrary.utils.Log;
import com.prilavia.R;
import com.prilavia.objects.eventbus.BusUpdateReport;
import com.prilavia.utils.Constants;
import com.prilavia.utils.Utils;

import java.util.Timer;
import java.util.TimerTask;

public class LayoutSlidingConfirmAlert extends AbstractLayoutSliding {
    //region Variables
    //region Final
    private static final String TAG = LayoutSlidingConfirmAlert.class.getSimpleName();
    //endregion Final

    //region Privates
    @InjectView(R.id.text_layout_is_there_report_message)
    protected TextView message;
    @InjectView(R.id.progress_layout_is_there_report_timer)
    protected ProgressBar progressBar;

    private int color;

    /**
     * Index 0 holds the intent sent for no and index 1 the one for yes; showAndSetAlertType
     * replaces the array with the report's own.
     */
    private PendingIntent[] pendingIntents;
    private PendingIntent closePendingIntent;

    private TimerTask timerTask;
    private Timer timer;

    /**
     * Stops startTimerForAutoClosing from starting a second timer; close resets it.
     */
    private boolean isTimerRunning = false;
    /**
     * Set before a choice or timer expiry closes the layout, so onClosing does not also send the
     * close intent. Each new alert clears it.
     */
    private boolean dispatched = false;
    //endregion Privates
    //endregion Variables

    //region Constructor and Initialization
    public LayoutSlidingConfirmAlert(final Context context) {
        super(context);
        pendingIntents = new PendingIntent[2];
    }

    public LayoutSlidingConfirmAlert(final Context context, @Nullable final AttributeSet attrs) {
        super(context, attrs);
        pendingIntents = new PendingIntent[2];
    }

    public LayoutSlidingConfirmAlert(final Context context, @Nullable final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        pendingIntents = new PendingIntent[2];
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public LayoutSlidingConfirmAlert(final Context context, @Nullable final AttributeSet attrs, final int defStyleAttr, final int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        pendingIntents = new PendingIntent[2];
    }
    //endregion Constructor and Initialization

    @Override
    public void onClosing() {
        super.onClosing();

        if (!dispatched) {
            dispatchPendingIntents(closePendingIntent);
        }
    }

    @Override
    protected void init(final Context context) {
        LayoutInflater
                .from(context)
                .inflate(R.layout.layout_is_there_report, this, true);
        ButterKnife.inject(this);

        // The maximum is the number of countdown ticks, total time divided by tick length: for
        // example 5000 ms at 50 ms per tick gives 100.
        progressBar.setMax(Constants.PROGRESSBAR_TIMER_MS[0] / Constants.PROGRESSBAR_TIMER_MS[1]);
    }

    public void showAndSetAlertType(final BusUpdateReport busUpdateReport) {
        if (isOpened()) {
            final long delay = close();

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    showAndSetAlertType(busUpdateReport);
                }
            }, delay);
        } else {
            // Kept for startTimerForAutoClosing, which darkens it to color the progress bar.
            color = busUpdateReport.getEnumReport().getColor(getContext());
            // Cleared for each new prompt so that closing it without a choice sends its close
            // intent.
            dispatched = false;

            pendingIntents = busUpdateReport.getUserChoice();
            closePendingIntent = busUpdateReport.getClosePendingIntent();
            message.setText(busUpdateReport.getMessage(), TextView.BufferType.SPANNABLE);

            // Stays hidden until startTimerForAutoClosing shows it, so a prompt without a timer
            // shows no bar.
            progressBar.setVisibility(GONE);
            toggle();
        }
    }

    public synchronized void startTimerForAutoClosing(final long timerStartTime) {
        if (!isTimerRunning) {
            isTimerRunning = true;

            // Time already used before this call, so the countdown resumes from an earlier start
            // time instead of starting over.
            int alreadyElapsed = (int) (System.currentTimeMillis() - timerStartTime);

            // Gaps under 100 ms, and start times of zero or less, count as no time elapsed.
            if (alreadyElapsed < 100 || timerStartTime <= 0) {
                alreadyElapsed = 0;
            }

            // Starts at the remaining ticks: with 100 ticks of 50 ms and 1200 ms elapsed, progress
            // starts at 100 - 24 = 76.
            progressBar.setProgress(Constants.PROGRESSBAR_TIMER_MS[0] / Constants.PROGRESSBAR_TIMER_MS[1] - alreadyElapsed / Constants.PROGRESSBAR_TIMER_MS[1]);
            progressBar.setVisibility(VISIBLE);

            final int progressBarColor = Utils.darkenColor(color, 0.8f);

            // Progress tint lists exist only from Lollipop, so older versions color the drawable
            // with a filter instead.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                progressBar.getProgressDrawable().setColorFilter(progressBarColor, PorterDuff.Mode.SRC_IN);
            } else {
                progressBar.setProgressTintList(ColorStateList.valueOf(progressBarColor));
            }

            timerTask = new TimerTask() {
                @Override
                public void run() {
                    //Progress updates run on the UI thread
                    post(new Runnable() {
                        @Override
                        public void run() {
                            final int progress = progressBar.getProgress();

                            progressBar.setProgress(progress - 1);
                            // At zero the prompt is marked as dispatched before closing, so expiry
                            // closes it without sending the close intent.
                            if (progress - 1 <= 0) {
                                dispatched = true;
                                close();
                            }
                        }
                    });
                }
            };

            timer = new Timer();
            // With no initial delay the first tick runs at once and removes one tick right away.
            timer.scheduleAtFixedRate(timerTask, 0, Constants.PROGRESSBAR_TIMER_MS[1]);
        }
    }

    @Override
    public long close() {
        // Cancels the countdown and its Timer and clears isTimerRunning so a later
        // startTimerForAutoClosing can run again.
        progressBar.setVisibility(GONE);
        // The Timer is cancelled only together with a live task, and both exist once a countdown
        // has started.
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
            timer.cancel();
        }

        isTimerRunning = false;

        return super.close();
    }

    @OnClick(R.id.view_layout_is_there_report_yes)
    public void onYesClick() {
        // Set before close, because close leads through toggle to onClosing, which would otherwise
        // also send the close intent.
        dispatched = true;
        showMessage();
        close();
        dispatchPendingIntents(pendingIntents[1]);
    }

    @OnClick(R.id.view_layout_is_there_report_no)
    public void onNoClick() {
        dispatched = true;
        showMessage();
        close();
        // No sends index 0, where onYesClick sends index 1.
        dispatchPendingIntents(pendingIntents[0]);
    }

    private void showMessage() {
        // The cast needs this view to have been created with an Activity as its context.
        Utils.showConfirmationToast((Activity) getContext(), R.string.tost_voting_added);
    }

    /**
     * Send failures are logged and not rethrown, so a failed send does not interrupt the caller
     * after close has started.
     */
    private void dispatchPendingIntents(final PendingIntent pendingIntent) {
        try {
            pendingIntent.send();
        } catch (final Exception e) {
            Log.e(TAG, "Exception dispatching user's choice:\n" + e.getMessage());
        }
    }
}
