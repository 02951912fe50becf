package com.prilavia.network.response;

/**
 * Classe risposta dal servizio "Save Trace".
 */

public class ResponseCreateTrace {

    // ************* FIELDS ******************** //
    private long trace_id;

    // ************* METHODS ******************** //
    public long getTrace_id() {
        // Reads 0 when the response has no trace_id, since the field is primitive.
        return trace_id;
    }
}
