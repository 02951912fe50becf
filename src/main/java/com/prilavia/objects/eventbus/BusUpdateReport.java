/*
 * Sticky events that drive a report popup on the default greenrobot EventBus. Only the static
 * dispatch methods build instances, because the constructor is private. postSticky keeps one event
 * per class, so each dispatch replaces the previous show, timer or dismiss state, and cancelEvents
 * clears it. Subscribers tell these states apart with isShow, isDismiss and isTimer.
 */
package com.prilavia.objects.eventbus;

import android.app.PendingIntent;
import android.support.annotation.NonNull;
import android.text.Spannable;

import com.evrelia.appbaselibrary.eventBus.AbstractEventBus;
import com.prilavia.enums.EnumReport;
import com.prilavia.network.response.map.ObjectCoord;

import de.greenrobot.event.EventBus;

import java.util.Arrays;

public class BusUpdateReport extends AbstractEventBus {

    /**
     * To show this bus event
     */
    private boolean show = false;
    /**
     * To dismiss this bus event
     */
    private boolean dismiss = false;

    /**
     * The pending intents called by the user to made his choice when an alarm is shown.
     */
    private PendingIntent[] userChoice = new PendingIntent[2];

    /**
     * Set only by dispatchShowEvent; it stays null on dismiss and timer events.
     */
    private PendingIntent closePendingIntent;

    /**
     * The type of the recognized report
     */
    private EnumReport enumReport;

    /**
     * The message to show to the user. It could be the same of the title of the notification.
     */
    private Spannable message;

    /**
     * -1 means no timer. dispatchStartTimerEvent stores the current clock time, which makes
     * isTimer true.
     */
    private long timerStartTime = -1;

    public static BusUpdateReport dispatchShowEvent(@NonNull ObjectCoord objectCoord,
                                                     @NonNull Spannable message,
                                                     @NonNull PendingIntent[] pendingIntents,
                                                     @NonNull PendingIntent pendingIntentClose) {
        // The NonNull annotations do not stop a null at run time, so the count of two is checked
        // here. objectCoord must still be non-null for the getReportEnum call.
        if(pendingIntents == null || pendingIntents.length != 2) {
            throw new IllegalArgumentException("You must provide two valid PendingIntents!");
        }

        BusUpdateReport e = new BusUpdateReport();
        e.show = true;
        e.message = message;
        e.enumReport = objectCoord.getReportEnum();
        e.userChoice = pendingIntents;
        e.closePendingIntent = pendingIntentClose;
        // Returns the posted event so the caller can later pass it to dispatchStartTimerEvent.
        dispatchStricky(e);
        return e;
    }

    /**
     * To close current popup, if present.
     */
    public static void dispatchDismissEvent() {
        BusUpdateReport e = new BusUpdateReport();
        e.dismiss = true;
        dispatchStricky(e);
    }

    public static void dispatchStartTimerEvent(BusUpdateReport b) {
        if(b == null) {
            throw new IllegalArgumentException("Start object must not be null");
        }
        // Builds a new event from b's message, report type and choices, leaving b itself
        // unchanged.
        BusUpdateReport e = new BusUpdateReport();
        e.show = true;
        e.message = b.message;
        e.enumReport = b.enumReport;
        e.userChoice = b.userChoice;
        e.timerStartTime = System.currentTimeMillis();
        dispatchStricky(e);
    }

    public static void cancelEvents() {
        // Looks up the current sticky instance of this class and removes that exact object.
        // Nothing happens when no instance is posted.
        BusUpdateReport stickyEvent = EventBus.getDefault().getStickyEvent(BusUpdateReport.class);
        if(stickyEvent != null) {
            EventBus.getDefault().removeStickyEvent(stickyEvent);
        }
    }

    private static void dispatchStricky(BusUpdateReport b) {
        EventBus.getDefault().postSticky(b);
    }

    private BusUpdateReport() {}

    public boolean isShow() {
        return show;
    }

    public boolean isDismiss() {
        return dismiss;
    }

    public boolean isTimer() {
        return timerStartTime > -1;
    }

    public PendingIntent[] getUserChoice() {
        return userChoice;
    }

    public PendingIntent getClosePendingIntent() {
        return closePendingIntent;
    }

    public long getTimerStartTime() {
        return timerStartTime;
    }

    public Spannable getMessage() {
        return message;
    }

    public EnumReport getEnumReport() {
        return enumReport;
    }

    @Override
    public String toString() {
        return "BusUpdateReport{" +
                "show=" + show +
                ", dismiss=" + dismiss +
                ", userChoice=" + Arrays.toString(userChoice) +
                ", enumReport=" + enumReport +
                ", message=" + message +
                ", timerStartTime=" + timerStartTime +
                '}';
    }
}
