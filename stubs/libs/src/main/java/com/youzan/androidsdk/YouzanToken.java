// Stand-in for the Youzan shop SDK (+ its X5 adapter), which no registry serves: a plain web view over the
// system WebView; the shop itself is never reached, so nothing is bought or paid.
package com.youzan.androidsdk;

/** The shop session the app server hands out for the signed-in user. */
public class YouzanToken {
    private String accessToken;
    private String cookieKey;
    private String cookieValue;

    public String getAccessToken() { return accessToken; }
    public void setAccessToken(String accessToken) { this.accessToken = accessToken; }
    public String getCookieKey() { return cookieKey; }
    public void setCookieKey(String cookieKey) { this.cookieKey = cookieKey; }
    public String getCookieValue() { return cookieValue; }
    public void setCookieValue(String cookieValue) { this.cookieValue = cookieValue; }
}
