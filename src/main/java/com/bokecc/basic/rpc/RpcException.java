package com.bokecc.basic.rpc;

/**
 * A request that failed on the way: transport, parsing, or an ApiException from the server as cause.
 */
public class RpcException extends Exception {

    public RpcException(String message) {
        super(message);
    }

    public RpcException(Throwable cause) {
        super(cause);
    }
}
