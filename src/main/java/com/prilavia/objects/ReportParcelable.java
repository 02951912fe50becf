/*
 * Turns lists of timestamped locations into densified LatLng tracks for a map, picks one alert
 * position, and passes between Android components as a Parcelable. Each addListOfPoints call
 * appends one nested list to pointsList, using generateList to fill gaps so that consecutive
 * points lie at most 5 m apart. It also recomputes bestAlertPoint from speed drops within that
 * list only. The Parcel constructor reads the list and the point in the same order writeToParcel
 * writes them, and findNearestLatLng searches every stored point.
 */
package com.prilavia.objects;

import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;
import com.prilavia.utils.ParcelableLatLngNestedList;
import com.prilavia.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class ReportParcelable implements Parcelable {

    public static final Creator<ReportParcelable> CREATOR = new Creator<ReportParcelable>() {
        @Override
        public ReportParcelable createFromParcel(Parcel in) {
            return new ReportParcelable(in);
        }

        @Override
        public ReportParcelable[] newArray(int size) {
            return new ReportParcelable[size];
        }
    };

    /**
     * Largest gap allowed between consecutive output points, in the units Utils.calculateDistance
     * returns, which calculateSpeedInKmh treats as meters.
     */
    private static final float MAX_DISTANCE_M = 5f;

    private List<ParcelableLatLngNestedList> pointsList = new ArrayList<>();
    private LatLng bestAlertPoint;

    public ReportParcelable() {
    }

    /**
     * Requires at least one location, since points.get(0) runs unguarded. bestAlertPoint is reset
     * to this list's first point, so after several calls it reflects only the latest list.
     */
    public void addListOfPoints(List<Location> points) {
        points = new ArrayList<>(points);
        ParcelableLatLngNestedList newList = new ParcelableLatLngNestedList();

        Location l1, l2;

        l1 = points.get(0);
        newList.add(Utils.convertLocationToLatLng(l1));

        // previousSpeed starts at -1 so the first positive segment can never pass the alert test:
        // -1 - c >= -0.15 holds only when c <= -0.85.
        float previousSpeed = -1, currentSpeed;
        bestAlertPoint = newList.get(0);

        for (int i = 1 ; i < points.size() ; i++) {
            l2 = points.get(i);
            float distance = Utils.calculateDistance(l1, l2);

            // Aggiungo i punti della traccia aggiungendo dei sotto punti affinche'
            // vi sia una distanza di al massimo 5m l'uno dall'altro.
            newList.addAll(generateList(l1, l2, distance));

            currentSpeed = calculateSpeedInKmh(distance, l1.getTime(), l2.getTime());
            if(currentSpeed > 0) {
                // Se il veicolo ha rallentato di almeno il 15% su quel tratto,
                // cerco di mettere l'icona di avviso nel punto piu' equidistante possibile
                if(!(currentSpeed <= 0) && previousSpeed - currentSpeed >= 0.15*previousSpeed) {
                    // Example: a drop from 50 to 40 km/h gives 10 >= 7.5, so the alert moves to
                    // the middle of the points gathered so far, at index (size - 1) / 2.
                    bestAlertPoint = newList.get((newList.size() - 1) / 2);
                }
                // A non-positive speed, or NaN from zero distance over zero time, fails the > 0
                // test and leaves previousSpeed unchanged, so the next segment is compared with
                // the last real speed.
                previousSpeed = currentSpeed;
            }

            l1 = l2;
        }
        pointsList.add(newList);
    }

    public List<ParcelableLatLngNestedList> getPointsList() {
        return pointsList;
    }

    public LatLng getBestAlertPoint() {
        return bestAlertPoint;
    }

    /**
     * Converts milliseconds to hours and meters to kilometers. For example, 100 m over 10 000 ms
     * gives 0.1 / (1/360) = 36 km/h.
     */
    private float calculateSpeedInKmh(float distance, long timeMilliSeconds1, long timeMilliSeconds2) {
        long timeInMilliSeconds = timeMilliSeconds2 - timeMilliSeconds1;
        float timeInH = timeInMilliSeconds / 1000f / 60 / 60;
        float distanceInKm = distance / 1000;
        return distanceInKm / timeInH;
    }

    /**
     * Returns the points after l1 through l2, because l1 is already added. Example: 12 m gives
     * ceil(12/5) = 3 steps, so inner points at 1/3 and 2/3 of the segment, then l2.
     */
    private List<LatLng> generateList(Location l1, Location l2, float distance) {
        LatLng p1 = Utils.convertLocationToLatLng(l1);
        LatLng p2 = Utils.convertLocationToLatLng(l2);

        List<LatLng> list = new ArrayList<>();
        // At or below the limit no inner points are needed, and only p2 is returned.
        if(distance > MAX_DISTANCE_M) {
            double steps = Math.ceil(distance / MAX_DISTANCE_M);

            // Interpolates linearly in latitude and longitude degrees, spacing the points evenly
            // along the straight lat/lon line between the two ends.
            double deltaLatitude = (p2.latitude - p1.latitude) / steps;
            double deltaLongitude = (p2.longitude - p1.longitude) / steps;

            for (int i = 1 ; i < steps ; i++) {
                double newLatitude = p1.latitude + (i * deltaLatitude);
                double newLongitude = p1.longitude + (i * deltaLongitude);
                list.add(new LatLng(newLatitude, newLongitude));
            }
        }
        list.add(p2);

        return list;
    }

    /**
     * pointsList is already an empty ArrayList from its initializer, and readTypedList fills it;
     * the read order must match writeToParcel.
     */
    public ReportParcelable(Parcel in) {
        in.readTypedList(pointsList, ParcelableLatLngNestedList.CREATOR);
        bestAlertPoint = in.readParcelable(LatLng.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(pointsList);
        dest.writeParcelable(bestAlertPoint, flags);
    }

    /**
     * Scans every point of every list. It returns null when nothing is stored, and on equal
     * distances it keeps the first point found because the test is strict.
     */
    public LatLng findNearestLatLng(LatLng position) {
        float distance = Float.MAX_VALUE;
        float newDistance;
        LatLng newPosition = null;

        for(ParcelableLatLngNestedList points : pointsList) {
            for (LatLng p : points) {
                newDistance = Utils.calculateDistance(position, p);
                if(distance > newDistance) {
                    distance = newDistance;
                    newPosition = p;
                }
            }
        }

        return newPosition;
    }
}
