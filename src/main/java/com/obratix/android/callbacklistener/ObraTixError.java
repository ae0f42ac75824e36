/*
 * Immutable pair of an error code and its message, handed to the failure callbacks of the listener
 * interfaces.
 */
package com.obratix.android.callbacklistener;

public class ObraTixError {
    private final int errorCode;
    private final String errorMessage;

    public ObraTixError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
