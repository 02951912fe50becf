package com.prilavia.utils.localization;

import android.location.Location;

import com.google.android.gms.common.ConnectionResult;

/**
 * Holder for the callback interfaces used by SingletonGoogleLocalization; it has no members of its
 * own.
 */
public class GoogleLocalizationInterfaces {

    /**
     * A listener that registers while a location is cached gets it at once, then every update.
     */
    public interface OnLocationChanged {

        /**
         * This method invoking when location is changed.
         *
         * @param location new location
         */
        void onLocationChanged(Location location);
    }

    /**
     * Client and settings-dialog events; each one is relayed to every registered listener.
     */
    public interface OnEvent {
        /**
         * Invoked when connection to GooglePLayServices is failed.
         *
         * @param connectionResult result of the failed connection
         */
        void onConnectionFailed(ConnectionResult connectionResult);

        /**
         * Invoked when connection to GooglePLayServices is suspended
         *
         * @param cause reason of the suspension
         */
        void onConnectionSuspended(int cause);

        /*
        * Invoked when user cansel system request to to enable localization provider
        * */
        void onUserChooseToNotEnable();

        /*
        * Invoked when user approve system request to to enable localization provider
        * */
        void onUserChooseToEnable();

        /**
         * Invoked when impossible to enable provider
         * */
        void impossibleToEnable();
    }
}
