/*
 * Event object pairing the ids of markers to drop with the coordinates of markers to add, the same
 * shape as the lists given to onUpdateEnded; both lists are kept by reference.
 */
package com.prilavia.objects.eventbus.service;

import com.evrelia.appbaselibrary.eventBus.AbstractEventBus;
import com.prilavia.network.response.map.ObjectCoord;

import java.util.List;

public class BusMarkers extends AbstractEventBus {
    private List<Long> toBeRemoved;
    private List<ObjectCoord> toBeAdded;

    public BusMarkers(List<Long> toBeRemoved, List<ObjectCoord> toBeAdded) {
        this.toBeRemoved = toBeRemoved;
        this.toBeAdded = toBeAdded;
    }

    public List<Long> getToBeRemoved() {
        return toBeRemoved;
    }

    public List<ObjectCoord> getToBeAdded() {
        return toBeAdded;
    }
}
