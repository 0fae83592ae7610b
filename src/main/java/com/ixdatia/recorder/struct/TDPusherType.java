/*
 * Choice between a Java and a native RTMP pusher.
 */
package com.ixdatia.recorder.struct;

public enum TDPusherType {
    PUSHER_TYPE_JAVA_RTMP,
    PUSHER_TYPE_NATIVE_RTMP;
}
