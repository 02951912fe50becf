/*
 * Stand-in for Fast Android Networking's ANError (com.androidnetworking.error), which is not
 * served here: why a request failed. getErrorCode is the HTTP status of an error answer (400 and
 * up) and 0 when there was no answer (connection failure), the body could not be parsed, or the
 * error was made with ANError(String); getErrorBody is the error answer's body, else null.
 */
package com.androidnetworking.error;

public class ANError extends Exception {

    private final int errorCode;
    private final String errorBody;

    public ANError(String message) {
        this(message, 0, null);
    }

    public ANError(String message, int errorCode, String errorBody) {
        super(message);
        this.errorCode = errorCode;
        this.errorBody = errorBody;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorBody() {
        return errorBody;
    }
}
