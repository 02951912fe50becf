/*
 * A sliding banner that shows a colored alert for a report type. init inflates the alert layout
 * into this view and binds its container and message. showAndSetAlertType then colors the
 * container, fills in the message and slides the banner open. If a banner is already showing, it
 * is closed first and the call is retried once the close slide has had time to finish.
 */
package com.prilavia.graphics.slidingDownLayouts;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.prilavia.R;
import com.prilavia.enums.EnumReport;

public class LayoutSlidingAlert extends AbstractLayoutSliding {
    //region Variables
    //region Final
    private static final String TAG = LayoutSlidingAlert.class.getSimpleName();
    //endregion Final

    //region Privates
    @InjectView(R.id.text_layout_alert_container)
    protected View container;
    @InjectView(R.id.text_layout_alert_message)
    protected TextView message;

    private int color;
    //endregion Privates
    //endregion Variables

    //region Constructor and Initialization
    public LayoutSlidingAlert(final Context context) {
        super(context);
    }

    public LayoutSlidingAlert(final Context context, @Nullable final AttributeSet attrs) {
        super(context, attrs);
    }

    public LayoutSlidingAlert(final Context context, @Nullable final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public LayoutSlidingAlert(final Context context, @Nullable final AttributeSet attrs, final int defStyleAttr, final int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }
    //endregion Constructor and Initialization

    @Override
    public void onClosing() {
        super.onClosing();
    }

    @Override
    protected void init(final Context context) {
        LayoutInflater
                .from(context)
                .inflate(R.layout.layout_alert, this, true);
        // Must follow the inflate call, since the bound views exist only once the layout is
        // attached as children.
        ButterKnife.inject(this);
    }

    public void showAndSetAlertType(final EnumReport type) {
        if (isOpened()) {
            // close returns the slide duration, so the retry runs when the banner is hidden; close
            // has already cleared the open flag, so the retry takes the else branch.
            final long delay = close();

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    showAndSetAlertType(type);
                }
            }, delay);
        } else {
            color = type.getColor(getContext());

            container.setBackgroundColor(color);
            // report_alert is used as a format pattern whose placeholder takes the type-specific
            // word chosen below.
            String messageText = getContext().getString(R.string.report_alert);

            switch (type) {
                case DANGER:
                    messageText = String.format(messageText, getContext().getString(R.string.alert_danger));
                    break;
                case WARNING:
                    messageText = String.format(messageText, getContext().getString(R.string.alert_warning));
                    break;
                case ACCIDENT:
                    messageText = String.format(messageText, getContext().getString(R.string.alert_accident));
                    break;
                // Any type other than the three listed above falls back to the alert_velox word.
                default:
                    messageText = String.format(messageText, getContext().getString(R.string.alert_velox));
                    break;
            }

            message.setText(messageText);

            // The layout is known to be closed here, so toggle slides it open.
            toggle();
        }
    }
}
