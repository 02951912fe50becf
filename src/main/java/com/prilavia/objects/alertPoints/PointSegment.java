/*
 * Chains locations backwards from the newest node through previous links, each node holding its
 * distance to the node before it. Callers keep whichever node addPrevious returns as the head,
 * trim the chain with stripDistance, and read it out with getAsList.
 */
package com.prilavia.objects.alertPoints;

import android.location.Location;

import java.util.ArrayList;
import java.util.List;

public class PointSegment {

    private PointSegment previous;
    private double segmentDistance;
    private Location location;
    private boolean toSkip = false;

    public PointSegment(Location location) {
        this.location = location;
        segmentDistance = 0d;
    }

    /**
     * Returns the head to keep. That is previous when the new point is under 3 from it or when
     * both nodes are ignored, and this otherwise. Ignored nodes get distance 0 and later split the
     * track.
     */
    public PointSegment addPrevious(PointSegment pointSegment, boolean ignore) {
        previous = pointSegment;
        if(previous.toSkip && ignore) {
            return previous;
        }
        segmentDistance = ignore ? 0 : location.distanceTo(pointSegment.location);
        toSkip = ignore;
        return (!ignore && segmentDistance < 3) ? previous : this; //TODO 3 is threesold
    }

    public PointSegment addPrevious(PointSegment pointSegment) {
        return addPrevious(pointSegment, false);
    }

    public double getTotalDistance() {
        return previous == null ? segmentDistance : (segmentDistance + previous.getTotalDistance());
    }

    public void stripDistance(double dist) {
        if(previous != null) {
            // Example with dist 10 and segments of 4 (head), 3 and 5: 10 - 4 = 6 exceeds 3, so the
            // call recurses with 6; 6 - 3 = 3 is within 5, so the link to the oldest node is cut.
            if(dist - segmentDistance <= previous.segmentDistance) {
                previous = null;
            } else {
                previous.stripDistance(dist - segmentDistance);
            }
        }
    }

    public List<List<Location>> getAsList() {
        List<List<Location>> total = new ArrayList<>();
        List<Location> list = new ArrayList<>();
        getAsList(total, list);
        return total;
    }

    /**
     * Walks from newest to oldest and prepends each location, so lists come out oldest first. A
     * chain A, B, skipped S, C yields [[A, B], [C]].
     */
    private void getAsList(List<List<Location>> total, List<Location> list) {
        if(!toSkip) {
            list.add(0, location);
        } else if(!list.isEmpty()) {
            total.add(0, new ArrayList<>(list));
            list.clear();
        }

        if(previous != null) {
            previous.getAsList(total, list);
        } else if(previous == null && !list.isEmpty()) {
            total.add(0, list);
        }
    }
}
