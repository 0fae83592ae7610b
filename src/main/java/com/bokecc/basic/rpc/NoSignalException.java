package com.bokecc.basic.rpc;

/**
 * No network connection.
 */
public class NoSignalException extends Exception {

    public NoSignalException() {
    }

    public NoSignalException(String message) {
        super(message);
    }
}
