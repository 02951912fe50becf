package com.prilavia.network.response.map;

import java.util.List;

/**
 * Classe wrapper di una lista di ObjectCoord.
 */

public class ObjectPositions {

    // ********************* FIELDS ************************* //
    private List<ObjectCoord> values;

    /**
     * Stores the caller's list itself, so later changes to it show through getValues.
     */
    public ObjectPositions(List<ObjectCoord> values) {
        this.values = values;
    }

    // ********************* METHODS ************************* //

    public List<ObjectCoord> getValues() {
        return values;
    }
}
