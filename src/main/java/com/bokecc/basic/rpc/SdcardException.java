package com.bokecc.basic.rpc;

/**
 * External storage missing or not writable; the message is shown to the user as it is.
 */
public class SdcardException extends Exception {

    public SdcardException(String message) {
        super(message);
    }
}
