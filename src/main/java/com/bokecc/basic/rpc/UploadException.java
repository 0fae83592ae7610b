package com.bokecc.basic.rpc;

/**
 * An upload that cannot go on; errorDesc is the text shown to the user.
 */
public class UploadException extends Exception {

    private final String errorDesc;

    public UploadException(String errorDesc) {
        super(errorDesc);
        this.errorDesc = errorDesc;
    }

    public String getErrorDesc() {
        return errorDesc;
    }
}
