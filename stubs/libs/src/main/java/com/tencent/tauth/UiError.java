// Stand-in for the QQ Open SDK, which no registry serves: QQ is never there, so no one is signed in and nothing is shared.
package com.tencent.tauth;

public class UiError {
    /** The SDK's code when QQ is not installed. */
    public static final int QQ_NOT_INSTALLED = -6;
    public int errorCode;
    public String errorMessage;
    public String errorDetail;

    public UiError(int errorCode, String errorMessage, String errorDetail) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
        this.errorDetail = errorDetail;
    }

    /** Tells listener, on the main thread, that QQ is not there. */
    public static void postNoQq(final IUiListener listener) {
        if (listener == null) return;
        new android.os.Handler(android.os.Looper.getMainLooper()).post(new Runnable() {
            @Override public void run() {
                listener.onError(new UiError(QQ_NOT_INSTALLED, "QQ is not installed", null));
            }
        });
    }
}
