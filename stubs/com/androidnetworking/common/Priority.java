/*
 * Stand-in for Fast Android Networking's Priority (com.androidnetworking.common), which is not
 * served here: how urgent a request is. The replacement sends every request at once through
 * okhttp, so the priority is only kept.
 */
package com.androidnetworking.common;

public enum Priority {
    MEDIUM,
    HIGH,
    IMMEDIATE
}
