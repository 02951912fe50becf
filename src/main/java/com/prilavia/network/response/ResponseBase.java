package com.prilavia.network.response;

/**
 * Classe che rappresenta la risposta base del server: il contenuto della risposta è nel campo data,
 * di tipo T.
 */

public class ResponseBase<T> {

    // ************* OBJECT DATA ******************** //
    private T data;

    // ********************* METHODS ************************* //
    public T getData() {
        // Null when the received JSON has no data member; Gson sets it reflectively.
        return data;
    }
}
