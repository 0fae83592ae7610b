package com.bokecc.basic.rpc;

/**
 * An image that could not be decoded.
 */
public class BitmapDecodeException extends Exception {

    public BitmapDecodeException(String message) {
        super(message);
    }
}
