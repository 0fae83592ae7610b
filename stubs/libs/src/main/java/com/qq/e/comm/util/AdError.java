// Stand-in for the Tencent GDT (Youlianghui) ad SDK, which no registry serves: it loads no ad.
package com.qq.e.comm.util;

public class AdError {
    /** The code GDT reports when it has no ad to fill a request. */
    public static final int NO_AD = 5004;
    private final int errorCode;
    private final String errorMsg;

    public AdError(int errorCode, String errorMsg) {
        this.errorCode = errorCode;
        this.errorMsg = errorMsg;
    }

    public AdError() { this(NO_AD, "no ad"); }

    public int getErrorCode() { return errorCode; }
    public String getErrorMsg() { return errorMsg; }
}
