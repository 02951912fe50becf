package com.prilavia.network.response;

/**
 * Classe risposta con i dati dell'utente (login, registrazione, info, termini, immagine).
 */

public class ResponseUser {

    // ********************* FIELDS ************************* //
    private long id;
    private String name;
    private String email;
    private String image;
    private boolean terms;

    // ********************* METHODS ************************* //

    public String getName() {
        return name;
    }

    /**
     * URL of the user's picture.
     */
    public String getImage() {
        return image;
    }

    /**
     * True once the user has accepted the terms and conditions.
     */
    public boolean isTerms() {
        return terms;
    }
}
