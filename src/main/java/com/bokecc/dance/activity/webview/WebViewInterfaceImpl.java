/*
 * Implements every WebViewInterface method as a no-op, with shouldOverrideUrlLoading returning
 * false, so subclasses override only the events they need.
 */
package com.bokecc.dance.activity.webview;

public class WebViewInterfaceImpl implements WebViewInterface {

    @Override
    public void viewAction(int action, String value) {

    }

    @Override
    public void onPageFinished(String view) {

    }

    @Override
    public void onPageStarted(String url) {

    }

    @Override
    public void onReceivedTitle(String title) {

    }

    @Override
    public void onReceivedError(int errorCode, String description, String failingUrl) {

    }

    /**
     * Returning false claims no URL.
     */
    @Override
    public boolean shouldOverrideUrlLoading(String url) {
        return false;
    }

    @Override
    public void onProgressChanged(int newProgress) {

    }

    @Override
    public void fullScreen() {

    }

    @Override
    public void setNetworkExcptionAlert(String url) {

    }

    @Override
    public void controlProjection(String url) {

    }

    @Override
    public void finishActivity() {

    }

    @Override
    public void setBackButtonType(String type) {

    }
}
