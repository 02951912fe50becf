package com.prilavia.objects;

import android.content.Context;
import android.text.TextUtils;

import com.prilavia.network.request.AbstractRequest;
import com.prilavia.network.request.access.RequestAccessAutoSocial;
import com.prilavia.network.request.access.RequestAccessLogin;

/**
 * Classe che contiene le credenziali con cui bisogna lavorare ed usare per l'autentificazione.
 * Per creare una istanza di questa classe bisogna usare [createPlain | createSocial].
 */

public class Credentials {

    // ************** FIELDS ********************** //
    private String userName;
    private String password;
    private String social;

    // ************** CREATOR ********************** //

    /**
     * Servizio per generare le credenziali con utente e password.
     */
    public static Credentials createPlain(String userName, String password) {
        // social stays null, so isSocial is false; isPlain is true only if both values are
        // non-empty.
        Credentials credentials = new Credentials();
        credentials.userName = userName;
        credentials.password = password;
        return credentials;
    }

    /**
     * Servizio per generare le credenziali con token social.
     */
    public static Credentials createSocial(String social) {
        // userName and password stay null, so isPlain is false and generateRequest builds the
        // social request.
        Credentials credentials = new Credentials();
        credentials.social = social;
        return credentials;
    }

    // ****************** CONSTRUCTOR ********************** //
    private Credentials() {

    }

    // ****************** GETTERS ********************** //
    public String getUserName() {
        return userName;
    }

    public String getPassword() {
        return password;
    }

    public String getSocial() {
        return social;
    }

    // ******************** METHODS *********************** //
    public AbstractRequest generateRequest(Context context) {
        // Any instance that is not plain gets the social request, even when social is null or
        // empty.
        return isPlain() ? new RequestAccessLogin(userName, password) : new RequestAccessAutoSocial(social);
    }

    /**
     * @return true se è una istanza creata con [userName | password], false altrimenti
     * (ad esempio se è stata creata con token social).
     */
    public synchronized boolean isPlain() {
        // Null and empty both count as missing; a single empty value is enough to make this false.
        return (!TextUtils.isEmpty(userName) && !TextUtils.isEmpty(password));
    }

    /**
     * @return true se è una istanza creata con [social].
     */
    public boolean isSocial() {
        // Independent of isPlain: an instance could in principle report both or neither.
        return !TextUtils.isEmpty(social);
    }

    // ******************** OVERRIDE METHODS *********************** //
    @Override
    public String toString() {
        return "Credentials{" +
                "userName='" + userName + '\'' +
                ", password='" + password + '\'' +
                ", social='" + social + '\'' +
                '}';
    }
}
