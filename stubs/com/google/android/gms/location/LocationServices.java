/*
 * Stand-in for Google Play services' LocationServices (com.google.android.gms.location): the
 * location service's name for GoogleApiClient.Builder.addApi, its fused location API and its
 * settings API.
 */
package com.google.android.gms.location;

import com.google.android.gms.common.api.Api;

public class LocationServices {

    public static final Api API = new Api("LocationServices.API");

    public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi();

    public static final SettingsApi SettingsApi = new SettingsApi();

    private LocationServices() {
    }
}
