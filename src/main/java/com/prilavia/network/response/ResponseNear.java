package com.prilavia.network.response;

import com.google.maps.android.heatmaps.WeightedLatLng;
import com.prilavia.network.response.map.ObjectCoord;
import com.prilavia.network.response.map.ResponseFeatures;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Classe risposta dal servizio "Near".
 */

public class ResponseNear {

    // ************* FIELDS ******************** //
    private Reports reports;

    // ************* METHODS ******************** //

    /**
     * Crea la mappa degli oggetti che descrivono le coordinate di tutte le segnalazioni da disegnare,
     * indicizzati per id.
     *
     * @return tutte le coordinate ed informazioni relative alle segnalazioni.
     */
    public Map<Long, ObjectCoord> getObjectCoordMap() {
        // Needs reports and its features list to be present; a response without them makes the
        // loop throw.
        Map<Long, ObjectCoord> out = new HashMap<>();

        for (ResponseFeatures object : reports.features) {
            // Features sharing an id collapse into one entry, and the later one replaces the
            // earlier.
            out.put(object.getId(), new ObjectCoord(object));
        }

        return out;
    }

    /**
     * @return lista dei weight ricevuti dal server per creare la mappa di tipo heatmap.
     */
    public List<WeightedLatLng> getWeightedList() {

        List<WeightedLatLng> out = new ArrayList<>();

        for (ResponseFeatures object : reports.features) {
            // Keeps server order and duplicates, with one weighted point per feature.
            out.add(new WeightedLatLng(object.getLatLng(), object.getWeight()));
        }

        return out;
    }

    // ************* CLASSES OBJECTS ******************** //
    private class Reports {

        // ************* FIELD ******************** //
        private String type;
        /**
         * Filled only by Gson from the JSON features array.
         */
        private List<ResponseFeatures> features;
    }
}
