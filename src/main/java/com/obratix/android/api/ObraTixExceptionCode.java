package com.obratix.android.api;

/**
 * A request the server refused or did not answer, with the server's error code in its message.
 */
public class ObraTixExceptionCode extends Exception {

    public ObraTixExceptionCode(int code, String message) {
        super(code + " " + message);
    }
}
