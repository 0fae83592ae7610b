// Stand-in for the Tencent TBS X5 WebView SDK, which no registry serves: it hands on to the system WebView (android.webkit).
package com.tencent.smtt.sdk;

/** Cookies of the web views: the system CookieManager's. */
public class CookieManager {
    private static final CookieManager INSTANCE = new CookieManager();

    public static CookieManager getInstance() { return INSTANCE; }

    private static android.webkit.CookieManager system() { return android.webkit.CookieManager.getInstance(); }

    public void setAcceptCookie(boolean accept) { system().setAcceptCookie(accept); }

    public void setAcceptThirdPartyCookies(WebView view, boolean accept) { system().setAcceptThirdPartyCookies(view, accept); }

    public void setCookie(String url, String value) { system().setCookie(url, value); }

    public String getCookie(String url) { return system().getCookie(url); }

    @SuppressWarnings("deprecation")
    public void removeAllCookie() { system().removeAllCookie(); }

    @SuppressWarnings("deprecation")
    public void removeSessionCookie() { system().removeSessionCookie(); }

    public void removeSessionCookies(ValueCallback<Boolean> callback) { system().removeSessionCookies(callback); }

    public void flush() { system().flush(); }
}
