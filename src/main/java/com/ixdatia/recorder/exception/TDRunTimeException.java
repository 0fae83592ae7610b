/*
 * Unchecked counterpart of TDException in the same package, with the same error code string and
 * propertiesKey flag. The message-only and message-with-cause constructors leave the code null and
 * the flag true. The error-code constructors without a boolean chain with true, so only the
 * constructors taking a boolean, or the setter, can make the flag false.
 */
package com.ixdatia.recorder.exception;

public class TDRunTimeException extends RuntimeException {
    private static final long serialVersionUID = 1L;
    private String errorCode;
    private boolean propertiesKey = true;

    public TDRunTimeException(String message) {
        super(message);
    }

    public TDRunTimeException(String message,Throwable cause) {
        super(message,cause);
    }

    public TDRunTimeException(String errorCode, String message,Throwable cause, boolean propertiesKey) {
        super(message,cause);
        this.setErrorCode(errorCode);
        this.setPropertiesKey(propertiesKey);
    }
    
    public TDRunTimeException(String errorCode, String message, boolean propertiesKey) {
        super(message);
        this.setErrorCode(errorCode);
        this.setPropertiesKey(propertiesKey);
    }

    public TDRunTimeException(String errorCode, String message) {
        this(errorCode, message, true);
    }

    public TDRunTimeException(String errorCode, String message, Throwable cause) {
        this(errorCode, message, cause, true);
    }

    public String getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public boolean isPropertiesKey() {
        return propertiesKey;
    }

    public void setPropertiesKey(boolean propertiesKey) {
        this.propertiesKey = propertiesKey;
    }

}
