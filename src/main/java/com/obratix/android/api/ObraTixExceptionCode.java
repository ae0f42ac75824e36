package com.obratix.android.api;

/**
 * A request the server refused or did not answer.
 */
public class ObraTixExceptionCode extends Exception {
    private final int code;

    public ObraTixExceptionCode(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
