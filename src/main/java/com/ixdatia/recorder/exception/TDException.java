/*
 * Checked exception that can carry an error code string and a propertiesKey flag besides the usual
 * message and cause. Constructors without an error code leave it null and the flag true. The
 * error-code constructors without a boolean chain to the longer ones with true, and both values
 * can be changed later through their setters.
 */
package com.ixdatia.recorder.exception;

public class TDException extends Exception {
    private static final long serialVersionUID = 1L;
    private String errorCode;
    /**
     * Stays true unless a constructor or setPropertiesKey passes false.
     */
    private boolean propertiesKey = true;

    public TDException(String message) {
        super(message);
    }

    public TDException(String errorCode, String message, Throwable cause, boolean propertiesKey) {
        super(message, cause);
        this.setErrorCode(errorCode);
        this.setPropertiesKey(propertiesKey);
    }

    public TDException(String errorCode, String message, boolean propertiesKey) {
        super(message);
        this.setErrorCode(errorCode);
        this.setPropertiesKey(propertiesKey);
    }

    public TDException(String message, Throwable cause) {
        super(message, cause);
    }

    public TDException(String errorCode, String message) {
        this(errorCode, message, true);
    }

    public TDException(String errorCode, String message, Throwable cause) {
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
