// Stand-in for the Tencent TBS X5 WebView SDK, which no registry serves: it hands on to the system WebView (android.webkit).
package com.tencent.smtt.sdk;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient;
import com.tencent.smtt.export.external.interfaces.JsPromptResult;
import com.tencent.smtt.export.external.interfaces.JsResult;

/**
 * The X5 browser-chrome callbacks, taking X5 types; the system WebView's callbacks (the overrides at the
 * end) hand each event on to them.
 */
public class WebChromeClient extends android.webkit.WebChromeClient {
    public void onProgressChanged(WebView view, int newProgress) {}

    public void onReceivedTitle(WebView view, String title) {}

    public void onReceivedIcon(WebView view, Bitmap icon) {}

    public void onRequestFocus(WebView view) {}

    public boolean onJsAlert(WebView view, String url, String message, JsResult result) { return false; }

    public boolean onJsConfirm(WebView view, String url, String message, JsResult result) { return false; }

    public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
        return false;
    }

    public boolean onJsBeforeUnload(WebView view, String url, String message, JsResult result) { return false; }

    public void onShowCustomView(View view, IX5WebChromeClient.CustomViewCallback callback) {}

    public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> filePathCallback,
            FileChooserParams params) {
        return false;
    }

    public void openFileChooser(ValueCallback<Uri> uploadFile) {}

    public void openFileChooser(ValueCallback<Uri> uploadFile, String acceptType) {}

    public void openFileChooser(ValueCallback<Uri> uploadFile, String acceptType, String capture) {}

    /** What a page's file input asks for. */
    public abstract static class FileChooserParams {
        public static final int MODE_OPEN = 0;
        public static final int MODE_OPEN_MULTIPLE = 1;

        public abstract int getMode();
        public abstract String[] getAcceptTypes();
        public abstract boolean isCaptureEnabled();
        public abstract CharSequence getTitle();
        public abstract String getFilenameHint();
        public abstract Intent createIntent();
    }

    @Override
    public void onProgressChanged(android.webkit.WebView view, int newProgress) {
        onProgressChanged((WebView) view, newProgress);
    }

    @Override
    public void onReceivedTitle(android.webkit.WebView view, String title) { onReceivedTitle((WebView) view, title); }

    @Override
    public void onReceivedIcon(android.webkit.WebView view, Bitmap icon) { onReceivedIcon((WebView) view, icon); }

    @Override
    public void onRequestFocus(android.webkit.WebView view) { onRequestFocus((WebView) view); }

    @Override
    public boolean onJsAlert(android.webkit.WebView view, String url, String message, android.webkit.JsResult result) {
        return onJsAlert((WebView) view, url, message, wrap(result));
    }

    @Override
    public boolean onJsConfirm(android.webkit.WebView view, String url, String message,
            android.webkit.JsResult result) {
        return onJsConfirm((WebView) view, url, message, wrap(result));
    }

    @Override
    public boolean onJsBeforeUnload(android.webkit.WebView view, String url, String message,
            android.webkit.JsResult result) {
        return onJsBeforeUnload((WebView) view, url, message, wrap(result));
    }

    @Override
    public boolean onJsPrompt(android.webkit.WebView view, String url, String message, String defaultValue,
            final android.webkit.JsPromptResult result) {
        return onJsPrompt((WebView) view, url, message, defaultValue, new JsPromptResult() {
            @Override public void confirm(String value) { result.confirm(value); }
            @Override public void confirm() { result.confirm(); }
            @Override public void cancel() { result.cancel(); }
        });
    }

    @Override
    public void onShowCustomView(View view, final android.webkit.WebChromeClient.CustomViewCallback callback) {
        onShowCustomView(view, new IX5WebChromeClient.CustomViewCallback() {
            @Override public void onCustomViewHidden() { callback.onCustomViewHidden(); }
        });
    }

    @Override
    public boolean onShowFileChooser(android.webkit.WebView view, final android.webkit.ValueCallback<Uri[]> callback,
            final android.webkit.WebChromeClient.FileChooserParams p) {
        return onShowFileChooser((WebView) view, new ValueCallback<Uri[]>() {
            @Override public void onReceiveValue(Uri[] value) { callback.onReceiveValue(value); }
        }, new FileChooserParams() {
            @Override public int getMode() { return p.getMode(); }
            @Override public String[] getAcceptTypes() { return p.getAcceptTypes(); }
            @Override public boolean isCaptureEnabled() { return p.isCaptureEnabled(); }
            @Override public CharSequence getTitle() { return p.getTitle(); }
            @Override public String getFilenameHint() { return p.getFilenameHint(); }
            @Override public Intent createIntent() { return p.createIntent(); }
        });
    }

    private static JsResult wrap(final android.webkit.JsResult result) {
        return new JsResult() {
            @Override public void confirm() { result.confirm(); }
            @Override public void cancel() { result.cancel(); }
        };
    }
}
