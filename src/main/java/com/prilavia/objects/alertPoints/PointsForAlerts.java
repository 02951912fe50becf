package com.prilavia.objects.alertPoints;

import android.location.Location;

import com.prilavia.network.response.map.ObjectCoord;
import com.prilavia.objects.ReportParcelable;

import java.util.List;

/**
 * Keeps the most recent points, dropping the oldest ones once the stored
 * distance exceeds the maximum.
 */
public class PointsForAlerts {

    private static final String TAG = PointsForAlerts.class.getSimpleName();

    /**
     * Meters of track kept behind the newest point.
     */
    private final long MAX_DISTANCE;

    private boolean isAlertOn = false;

    private PointSegment current;

    /**
     * @param maxDistance maximum distance, in meters, that must be stored in this structure.
     */
    public PointsForAlerts(long maxDistance) {
        if(maxDistance <= 0) {
            throw new IllegalArgumentException("Maximum distance must be major of 0");
        }
        MAX_DISTANCE = maxDistance;
    }

    /**
     * Add a new point at the end of this structure.
     * @param point the point to add.
     */
    public synchronized void addPoint(Location point) {
        PointSegment pointSegment = new PointSegment(point);
        if(current == null) {
            current = pointSegment;
        } else {
            // While an alert is on, new points become skip nodes, so the exported track breaks
            // around the alert.
            current = pointSegment.addPrevious(current, isAlertOn);
            current.stripDistance(MAX_DISTANCE);
        }
    }

    /**
     * Call only after addPoint. Before that, current is null.
     */
    public synchronized ReportParcelable getPoints() {
        ReportParcelable exportObject = new ReportParcelable();
        List<List<Location>> points = current.getAsList();
        for(List<Location> l : points) {
            exportObject.addListOfPoints(l);
        }
        return exportObject;
    }

    /**
     * A non-null coordinate turns skip mode on, and null turns it off.
     */
    public void onAlert(ObjectCoord objectCoord) {
        isAlertOn = objectCoord != null;
    }
}
