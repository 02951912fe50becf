/*
 * Stand-in for Google Play services' ConnectionResult (com.google.android.gms.common), which is
 * not served here. It carries the error code of a failed client connection.
 */
package com.google.android.gms.common;

public class ConnectionResult {

    private final int errorCode;

    public ConnectionResult(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
