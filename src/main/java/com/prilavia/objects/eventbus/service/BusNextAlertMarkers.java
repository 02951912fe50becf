/*
 * Event carrying report ids to alert on; MapMarkerManager draws areas for them and removes areas
 * of ids no longer listed.
 */
package com.prilavia.objects.eventbus.service;

import com.evrelia.appbaselibrary.eventBus.AbstractEventBus;

import java.util.List;

public class BusNextAlertMarkers extends AbstractEventBus {
    private List<Long> alert;

    public BusNextAlertMarkers(List<Long> alert) {
        this.alert = alert;
    }

    public List<Long> getAlert() {
        return alert;
    }
}
