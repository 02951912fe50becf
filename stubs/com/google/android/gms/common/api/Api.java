/*
 * Stand-in for Google Play services' Api (com.google.android.gms.common.api): names a service a
 * GoogleApiClient is built with. The stand-in client connects to every service at once, so it
 * only carries a name.
 */
package com.google.android.gms.common.api;

public final class Api {

    private final String name;

    public Api(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
