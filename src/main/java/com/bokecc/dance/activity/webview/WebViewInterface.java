/*
 * Callbacks a web page host implements to receive page lifecycle, loading, error and control
 * events; shouldOverrideUrlLoading returns whether the host takes over a URL.
 */
package com.bokecc.dance.activity.webview;

/**
 * @description webview页面公共方法
 */

public interface WebViewInterface {
    void viewAction(int action, String value);

    void onPageFinished(String view);

    void onPageStarted(String url);

    void onReceivedTitle(String title);

    void onReceivedError(int errorCode, String description, String failingUrl);

    boolean shouldOverrideUrlLoading(String url);

    void onProgressChanged(int newProgress);

    void fullScreen();

    void setNetworkExcptionAlert(String url);

    void controlProjection(String url);

    void finishActivity();

    void setBackButtonType(String type);
}
