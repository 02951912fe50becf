/*
 * Keeps one app notification (id 23423) and switches it between a default running view, a
 * proximity alert for a report, a prompt asking whether that report is still present, and a prompt
 * to share a secure path. Buttons fire broadcast PendingIntents that carry a NotificationStatus
 * extra, and the receiver passes them back into dispatchAction. dispatchAction routes each status
 * to event-bus posts, POST requests or timers. State is shared across calls: currentReport links
 * an alert call to the next null call that turns it into a prompt, timerTask holds the pending
 * timer, and alertsOperated and canShowSecurePath decide whether the secure-path alarm is armed.
 */
package com.prilavia.singletons;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.support.v4.app.NotificationCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.widget.RemoteViews;

import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.ParsedRequestListener;
import com.evrelia.appbaselibrary.utils.Log;
import com.google.gson.reflect.TypeToken;
import com.prilavia.R;
import com.prilavia.activities.MainActivity;
import com.prilavia.enums.EnumReport;
import com.prilavia.enums.EnumSettings;
import com.prilavia.network.URLS;
import com.prilavia.network.request.report.RequestVote;
import com.prilavia.network.request.trace.RequestSecurityTrace;
import com.prilavia.network.response.ResponseBase;
import com.prilavia.network.response.ResponseDetail;
import com.prilavia.network.response.map.ObjectCoord;
import com.prilavia.objects.NotificationStatus;
import com.prilavia.objects.eventbus.BusNotificationAlert;
import com.prilavia.objects.eventbus.BusUpdateReport;
import com.prilavia.objects.eventbus.service.BusNotificationAction;
import com.prilavia.persistance.sharedPreferences.SpTrace;
import com.prilavia.utils.Constants;

import java.util.Timer;
import java.util.TimerTask;

public class SingletonNotificationManager {
    private static final String TAG = SingletonNotificationManager.class.getSimpleName();
    private static final String KEY_BUNDLE_PENDING_INTENT = "key_bundle";

    private static SingletonNotificationManager instance;
    /**
     * Every notify, cancel and startForeground call uses this id, so each new notification
     * replaces the one shown and the foreground notification is the same one.
     */
    private static final int ID_NOTIFICATION = 23423;

    /**
     * Set by an alert call and read by the next null call, which builds the confirm prompt from it
     * and then resets it to null.
     */
    private ObjectCoord currentReport = null;
    /**
     * The timer waiting to close the confirm prompt; startTimerForClosingConfirmAlert cancels the
     * previous task before it stores a new one.
     */
    private TimerTask timerTask = null;
    /**
     * Counts create taps and report votes; prepareNotificationForSecurePath arms its alarm only
     * while this is still 0.
     */
    private int alertsOperated = 0;
    /**
     * Only canShowSecurePathNotification sets this to true, and only clear resets it.
     */
    private boolean canShowSecurePath = false;

    public static SingletonNotificationManager getInstance() {
        if (instance == null) {
            instance = new SingletonNotificationManager();
        }
        return instance;
    }

    private SingletonNotificationManager() {
    }

    /**
     * Resets the session state, cancels any pending close timer and removes the notification; an
     * alarm already armed by prepareNotificationForSecurePath is left in place.
     */
    public void clear(Context context) {
        currentReport = null;
        alertsOperated = 0;
        canShowSecurePath = false;
        if (timerTask != null) {
            timerTask.cancel();
        }
        timerTask = null;
        hideNotification(context);
    }

    /**
     * A non-null report is stored, announced on the bus and shown as an alert. A null argument
     * with a stored report shows the "still present?" prompt instead and starts its timers. A null
     * argument with no stored report shows nothing.
     */
    public void showProximityAlertNotification(final Context context, ObjectCoord objectCoord) {

        Notification notification = null;

        if (objectCoord != null) {
            currentReport = objectCoord;
            new BusNotificationAlert(objectCoord.getReportEnum()).dispatch();
            notification = generateAlertNotification(context, objectCoord.getReportEnum());
        } else if (currentReport != null && objectCoord == null) {
            final Spannable message = generateConfirmAlertspannable(context, currentReport);
            // Index 0 is deny and index 1 is confirm, and generateConfirmAlertNotification relies
            // on this order. Each button gets its own request code (its view id) so
            // FLAG_UPDATE_CURRENT does not overwrite one button's extras with the other's.
            final PendingIntent[] pendingIntents = {generateBroadcastPendingIntent(context, R.id.button_layout_notification_confirm_alert_deny, NotificationStatus.getForUpdateNotification(currentReport.getId(), false)),
                    generateBroadcastPendingIntent(context, R.id.button_layout_notification_confirm_alert_confirm, NotificationStatus.getForUpdateNotification(currentReport.getId(), true))};
            // Request code 42 keeps the dismiss intent apart from the two button intents.
            PendingIntent closePendingIntent = generateBroadcastPendingIntent(context, 42, NotificationStatus.getForUpdateNotificationDismiss());
            final BusUpdateReport busUpdateReport = BusUpdateReport.dispatchShowEvent(currentReport, message, pendingIntents, closePendingIntent);
            notification = generateConfirmAlertNotification(context, message, pendingIntents);
            // Cleared here so a second null call does not show the prompt again for the same
            // report.
            currentReport = null;
            // After 20 s the task announces the timer start and then hands off to the closing
            // timer with the first PROGRESSBAR_TIMER_MS delay. The total time before the default
            // notification returns is 20000 ms + that delay + 500 ms.
            timerTask = new TimerTask() {
                @Override
                public void run() {
                    BusUpdateReport.dispatchStartTimerEvent(busUpdateReport);
                    startTimerForClosingConfirmAlert(context, Constants.PROGRESSBAR_TIMER_MS[0]);
                }
            };
            Timer timer = new Timer();
            timer.schedule(timerTask, 20000);
        }
        if (notification != null) {
            showNotification(context, notification);
        }
    }

    /**
     * Cancels any pending task and schedules a new one. After delay ms it posts the dismiss event,
     * and 500 ms later the default notification is shown. A delay of 0 runs the task at once on
     * the Timer's thread.
     */
    private void startTimerForClosingConfirmAlert(final Context context, int delay) {
        if (timerTask != null) {
            timerTask.cancel();
        }
        timerTask = new TimerTask() {
            @Override
            public void run() {
                BusUpdateReport.dispatchDismissEvent();
                // Timer tasks run on a background thread, so the default notification is posted to
                // the main looper.
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showDefaultNotification(context);
                    }
                }, 500);
            }
        };
        Timer timer = new Timer();
        timer.schedule(timerTask, delay);
    }

    /**
     * Expects pendingIntents in the order deny, confirm. Tapping the message text opens
     * MainActivity, and auto-cancel is off so a tap does not remove the prompt.
     */
    private Notification generateConfirmAlertNotification(Context context, Spannable message, PendingIntent[] pendingIntents) {
        RemoteViews remoteView = new RemoteViews(context.getPackageName(), R.layout.layout_notification_confirm_alert);
        remoteView.setTextViewText(R.id.text_layout_notification_confirm_alert_message, message);
        remoteView.setOnClickPendingIntent(R.id.text_layout_notification_confirm_alert_message, generateOpenActivityPendingIntent(context));
        remoteView.setOnClickPendingIntent(R.id.button_layout_notification_confirm_alert_confirm, pendingIntents[1]);
        remoteView.setOnClickPendingIntent(R.id.button_layout_notification_confirm_alert_deny, pendingIntents[0]);
        return new NotificationCompat.Builder(context)
                .setSmallIcon(R.mipmap.ic_notification_icon)
                .setColor(context.getResources().getColor(R.color.prilavia))
                .setContentTitle(context.getText(R.string.app_name))
                .setWhen(System.currentTimeMillis())
                .setAutoCancel(false)
                .setCustomBigContentView(remoteView)
                .build();
    }

    /**
     * Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent for every "open app" tap.
     * NEW_TASK is needed to start an activity from a non-activity context, and CLEAR_TOP brings an
     * existing MainActivity to the front.
     */
    private PendingIntent generateOpenActivityPendingIntent(Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * The background colour and icon come from the report type. The alert always vibrates, and the
     * bundled sound plays only when the AUDIO setting is enabled.
     */
    private Notification generateAlertNotification(Context context, EnumReport enumReport) {
        RemoteViews remoteView = new RemoteViews(context.getPackageName(), R.layout.layout_notification_proximity_alert);
        remoteView.setInt(R.id.layout_layout_notification_proximity_alert_root, "setBackgroundColor", enumReport.getColor(context));
        remoteView.setImageViewResource(R.id.image_layout_notification_proximity_alert_icon, enumReport.getIcon());
        remoteView.setTextViewText(R.id.text_layout_notification_proximity_alert_message, "Attenzione!!!!");
        remoteView.setOnClickPendingIntent(R.id.layout_layout_notification_proximity_alert_root, generateOpenActivityPendingIntent(context));
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setSmallIcon(R.mipmap.ic_notification_icon)
                .setColor(context.getResources().getColor(R.color.prilavia))
                .setContentTitle(context.getText(R.string.app_name))
                .setWhen(System.currentTimeMillis())
                .setAutoCancel(false)
                .setCustomBigContentView(remoteView)
                .setDefaults(Notification.DEFAULT_VIBRATE);
        if (EnumSettings.AUDIO.isEnabled()) {
            // Builds an android.resource URI from the package name and the raw resource id.
            Uri soundUri = Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.sound_alert);
            builder = builder.setSound(soundUri);
        }
        return builder.build();
    }

    /**
     * Fills the is_still_present template with a word for DANGER, WARNING or ACCIDENT; every other
     * type uses the velox string.
     */
    private Spannable generateConfirmAlertspannable(Context context, ObjectCoord objectCoord) {
        String message = context.getString(R.string.is_still_present);
        switch (objectCoord.getReportEnum()) {
            case DANGER:
                message = String.format(message, context.getString(R.string.is_still_present_danger));
                break;
            case WARNING:
                message = String.format(message, context.getString(R.string.is_still_present_warning));
                break;
            case ACCIDENT:
                message = String.format(message, context.getString(R.string.is_still_present_accident));
                break;
            default:
                message = String.format(message, context.getString(R.string.is_still_present_velox));
        }

        // the coloured part of the message is delimited by underscores, which are removed
        int color = objectCoord.getReportEnum().getColor(context);
        // Needs two underscores in the text. For "a _bc_ d" the underscores are at 2 and 5, giving
        // a start of 2 and an end of 5-1=4. After removal the text is "a bc d", and the exclusive
        // range [2,4) colours exactly "bc". The -1 makes up for the first underscore being
        // removed.
        int initialColorPosition = message.indexOf("_");
        int finalColorPosition = message.indexOf("_", initialColorPosition + 1) - 1;
        message = message.replace("_", "");
        Spannable spannable = new SpannableString(message);
        spannable.setSpan(new ForegroundColorSpan(color), initialColorPosition, finalColorPosition, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        return spannable;
    }

    /**
     * Posts the dismiss event each time it is built, startServiceForeground included. The create
     * and stop buttons use their view ids as request codes. FLAG_NO_CREATE gives back an existing
     * matching PendingIntent, or null, in which case no content intent is set.
     */
    private Notification getDefaultNotification(Context context) {
        BusUpdateReport.dispatchDismissEvent();

        RemoteViews remoteView = new RemoteViews(context.getPackageName(), R.layout.layout_notification_standard);
        remoteView.setTextViewText(R.id.text_layout_notification_standard_message, context.getString(R.string.in_execution));
        remoteView.setOnClickPendingIntent(R.id.button_layout_notification_standard_create, generateBroadcastPendingIntent(context, R.id.button_layout_notification_standard_create, NotificationStatus.getForCreate()));
        remoteView.setOnClickPendingIntent(R.id.button_layout_notification_standard_stop, generateBroadcastPendingIntent(context, R.id.button_layout_notification_standard_stop, NotificationStatus.getForCloseApp()));
        remoteView.setOnClickPendingIntent(R.id.text_layout_notification_standard_message, generateOpenActivityPendingIntent(context));
        return new NotificationCompat.Builder(context)
                .setSmallIcon(R.mipmap.ic_notification_icon)
                .setColor(context.getResources().getColor(R.color.prilavia))
                .setContentTitle(context.getText(R.string.app_name))
                .setWhen(System.currentTimeMillis())
                .setAutoCancel(false)
                .setCustomBigContentView(remoteView)
                .setContentIntent(PendingIntent.getActivity(context, 0, new Intent(context, MainActivity.class), PendingIntent.FLAG_NO_CREATE))
                .build();
    }

    /**
     * Clears the current alert on the bus (null report) before replacing the notification with the
     * default view.
     */
    public void showDefaultNotification(Context context) {
        new BusNotificationAlert(null).dispatch();
        Notification notification = getDefaultNotification(context);
        showNotification(context, notification);
    }

    /**
     * Uses the shared id so that later notify calls update the foreground service's notification
     * in place.
     */
    public void startServiceForeground(Service service, Context context) {
        service.startForeground(ID_NOTIFICATION, getDefaultNotification(context));
    }

    private void showNotification(Context context, Notification notification) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(ID_NOTIFICATION, notification);
    }

    private void hideNotification(Context context) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(ID_NOTIFICATION);
    }

    /**
     * The alarm's PendingIntent is the same on every call (request code 69, same action), so
     * cancel always removes an earlier alarm before a new one is set. The result is at most one
     * pending alarm. The alarm fires 60 s later, even in doze-free sleep via RTC_WAKEUP, and only
     * when secure path is allowed and nothing has been operated.
     */
    public void prepareNotificationForSecurePath(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent pi = generateBroadcastPendingIntent(context, 69, NotificationStatus.getForShowNotificationSecureApp());
        alarmManager.cancel(pi);
        if (canShowSecurePath && alertsOperated == 0) {
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 60000, pi);
        }
    }

    /**
     * Shows the share prompt only when the stored trace id is positive. The stored trace is
     * deleted either way, so one trace leads to at most one prompt.
     */
    private void showNotificationForSecurePath(Context context) {
        SpTrace spTrace = new SpTrace(context);
        long id = spTrace.getId();
        if (id > 0) {
            Notification notification = generateNotificationShareSecurePath(context, id);
            showNotification(context, notification);
        }
        spTrace.delete();
    }

    /**
     * Unlike the other notifications this one auto-cancels. Both buttons send a secure-path status
     * with the trace id, with true for confirm and false for deny.
     */
    private Notification generateNotificationShareSecurePath(Context context, long id) {
        RemoteViews remoteView = new RemoteViews(context.getPackageName(), R.layout.layout_notification_secure_path);
        remoteView.setOnClickPendingIntent(R.id.button_layout_notification_secure_path_confirm, generateBroadcastPendingIntent(context, R.id.button_layout_notification_secure_path_confirm, NotificationStatus.getForSecurePath(id, true)));
        remoteView.setOnClickPendingIntent(R.id.button_layout_notification_secure_path_deny, generateBroadcastPendingIntent(context, R.id.button_layout_notification_secure_path_deny, NotificationStatus.getForSecurePath(id, false)));
        return new NotificationCompat.Builder(context)
                .setSmallIcon(R.mipmap.ic_notification_icon)
                .setColor(context.getResources().getColor(R.color.prilavia))
                .setContentTitle(context.getText(R.string.app_name))
                .setWhen(System.currentTimeMillis())
                .setAutoCancel(true)
                .setCustomBigContentView(remoteView)
                .setContentIntent(PendingIntent.getActivity(context, 0, new Intent(context, MainActivity.class), PendingIntent.FLAG_NO_CREATE))
                .build();
    }

    /**
     * Sends a broadcast with action Constants.NOTIFICATION_ID, limited to this package, with the
     * status under key_bundle where dispatchAction reads it. Extras do not make PendingIntents
     * distinct, so the request code alone keeps them apart. FLAG_UPDATE_CURRENT then replaces the
     * extras of an earlier intent with the same code.
     */
    private PendingIntent generateBroadcastPendingIntent(Context context, int requestCode, Parcelable parcelable) {
        Intent intent = new Intent(Constants.NOTIFICATION_ID);
        intent.setPackage(context.getPackageName());
        if (parcelable != null) {
            intent.putExtra(KEY_BUNDLE_PENDING_INTENT, parcelable);
        }
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, requestCode, intent
                , PendingIntent.FLAG_UPDATE_CURRENT);
        return pendingIntent;
    }

    /**
     * Each status goes to one branch. Create and close go to the bus, and only create is counted.
     * Indeterminate closes the prompt. An update is counted, closes the prompt and posts a vote.
     * Secure path hides the notification and posts a trace. A show-secure-path status displays the
     * share prompt. A missing extra is only logged.
     */
    public void dispatchAction(Context context, final Intent intent) {
        NotificationStatus status = intent.getParcelableExtra(KEY_BUNDLE_PENDING_INTENT);
        if (status != null) {
            if (status.isForCreate() || status.isCloseApp()) {
                alertsOperated += status.isForCreate() ? 1 : 0;
                new BusNotificationAction(status).dispatch();
            } else if (status.isReportIndeterminate()) {
                // A delay of 0 closes the prompt at once, without the progress-bar wait.
                startTimerForClosingConfirmAlert(context, 0);
            } else if (status.isReportUpdate()) {
                alertsOperated++;
                // Stops the 20 s prompt timer so it cannot post a start-timer event after the user
                // has already voted.
                if (timerTask != null) {
                    timerTask.cancel();
                    timerTask = null;
                }
                //update report
                startTimerForClosingConfirmAlert(context, 0);

                // The vote sends the report key and the present/absent choice from the tapped
                // button, and the reply is only logged.
                RequestVote request = new RequestVote(status.getReportKey(), status.isReportPresent());
                SingletonManageConnections.getInstance(context)
                        .performPostRequest(URLS.VOTE, TAG, Priority.MEDIUM, request, new TypeToken<ResponseBase<ResponseDetail>>() {
                        }, new ParsedRequestListener<ResponseBase<ResponseDetail>>() {
                            @Override
                            public void onResponse(ResponseBase<ResponseDetail> response) {
                                Log.d(TAG, "Response: " + response.getData().toString());
                            }

                            @Override
                            public void onError(ANError anError) {
                                Log.e(TAG, "Error:\n" + anError.getErrorBody());
                            }
                        });
            } else if (status.isSecurePath()) {
                hideNotification(context);
                // The trace id travels in the status's report key, and both the success and error
                // replies are ignored.
                RequestSecurityTrace request = new RequestSecurityTrace(status.getReportKey(), status.isReportPresent());
                SingletonManageConnections.getInstance(context)
                        .performPostRequest(URLS.SECURITY_TRACE, TAG, Priority.MEDIUM, request, new TypeToken<ResponseBase>() {
                        }, new ParsedRequestListener<ResponseBase>() {
                            @Override
                            public void onResponse(ResponseBase response) {
                            }

                            @Override
                            public void onError(ANError anError) {
                            }
                        });
            } else if (status.isToShowSecurePathNotification()) {
                showNotificationForSecurePath(context);
            }
        } else {
            Log.e(TAG, "Cannot dispatch notification action!");
        }
    }

    /**
     * Permits only the secure-path alarm; prepareNotificationForSecurePath still requires
     * alertsOperated to be 0.
     */
    public void canShowSecurePathNotification() {
        this.canShowSecurePath = true;
    }
}
