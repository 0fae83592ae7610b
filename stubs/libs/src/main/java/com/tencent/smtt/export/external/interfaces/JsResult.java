// Stand-in for the Tencent TBS X5 WebView SDK, which no registry serves: it hands on to the system WebView (android.webkit).
package com.tencent.smtt.export.external.interfaces;

public interface JsResult {
    void confirm();
    void cancel();
}
