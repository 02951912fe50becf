/*
 * Event object wrapping one NotificationStatus so a notification action can travel over the event
 * bus; the value is stored as passed.
 */
package com.prilavia.objects.eventbus.service;

import com.evrelia.appbaselibrary.eventBus.AbstractEventBus;
import com.prilavia.objects.NotificationStatus;

public class BusNotificationAction extends AbstractEventBus {
    private NotificationStatus notificationStatus;

    public BusNotificationAction(NotificationStatus notificationStatus) {
        this.notificationStatus = notificationStatus;
    }

    public NotificationStatus getNotificationStatus() {
        return notificationStatus;
    }
}
