/*
 * Event carrying one report type, set at construction and read through getType, with no setter.
 */
package com.prilavia.objects.eventbus;

import com.evrelia.appbaselibrary.eventBus.AbstractEventBus;
import com.prilavia.enums.EnumReport;

public class BusNotificationAlert extends AbstractEventBus {
    private EnumReport type;
    public BusNotificationAlert(EnumReport type) {
        this.type = type;
    }

    public EnumReport getType() {
        return type;
    }
}
