package com.prilavia.network.response.map;

import com.google.maps.android.heatmaps.WeightedLatLng;

import java.util.List;

/**
 * Classe che raccoglie i punti pesati da disegnare sulla mappa con il relativo raggio.
 */

public class ObjectWeightedLatLng {

    // ********************** FIELDS *************************** //
    private List<WeightedLatLng> values;
    /**
     * This 0 is always overwritten by the only constructor.
     */
    private double radius = 0;

    // ****************** CONSTRUCTORS ***************************** //

    public ObjectWeightedLatLng(double radius, List<WeightedLatLng> values) {
        this.radius = radius;
        // Stored as given, so caller and holder share the same list.
        this.values = values;
    }

    // ******************** METHODS *********************** //
    public List<WeightedLatLng> getValues() {
        return values;
    }

    public double getRadius() {
        return radius;
    }
}
