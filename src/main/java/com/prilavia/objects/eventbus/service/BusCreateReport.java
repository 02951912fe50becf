/*
 * Event object carrying a map position and report type; GenericMarkerManager listens for it, posts
 * a create request with both values and refreshes markers from the reply.
 */
package com.prilavia.objects.eventbus.service;

import com.evrelia.appbaselibrary.eventBus.AbstractEventBus;
import com.google.android.gms.maps.model.LatLng;
import com.prilavia.enums.EnumReport;

public class BusCreateReport extends AbstractEventBus {
    private LatLng position;
    private EnumReport type;

    public BusCreateReport(LatLng position, EnumReport type) {
        this.position = position;
        this.type = type;
    }

    public LatLng getPosition() {
        return position;
    }

    public EnumReport getType() {
        return type;
    }
}
