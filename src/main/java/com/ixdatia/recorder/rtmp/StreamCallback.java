/*
 * Empty marker interface; it declares no methods for implementers to provide.
 */
package com.ixdatia.recorder.rtmp;

public interface StreamCallback {
}
