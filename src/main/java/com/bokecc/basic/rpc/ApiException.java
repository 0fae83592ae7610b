package com.bokecc.basic.rpc;

/**
 * An error the API server reported: its code and description (the response's "code" and "msg").
 */
public class ApiException extends Exception {

    private int errorCode;
    private String errorDesc;

    public ApiException() {
    }

    public ApiException(String errorDesc) {
        super(errorDesc);
        this.errorDesc = errorDesc;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public String getErrorDesc() {
        return errorDesc;
    }

    public void setErrorDesc(String errorDesc) {
        this.errorDesc = errorDesc;
    }

    @Override
    public String getMessage() {
        return errorDesc != null ? errorDesc : super.getMessage();
    }
}
