// Stand-in for the Youzan shop SDK (+ its X5 adapter), which no registry serves: a plain web view over the
// system WebView; the shop itself is never reached, so nothing is bought or paid.
package com.youzan.androidsdk;

import android.content.Context;
import android.webkit.CookieManager;

/** Keeps the shop's client id and the user's shop session, which goes to the web views as a cookie. */
public final class YouzanSDK {
    /** The domain whose pages get the session cookie. */
    public static final String SHOP_DOMAIN = ".youzan.com";
    private static String clientId;
    private static YouzanToken token;

    private YouzanSDK() {}

    public static void init(Context context, String id, Object adapter) { clientId = id; }

    public static synchronized void sync(Context context, YouzanToken newToken) {
        token = newToken;
        if (newToken != null && newToken.getCookieKey() != null) {
            CookieManager.getInstance().setCookie(SHOP_DOMAIN, newToken.getCookieKey() + "=" + newToken.getCookieValue());
        }
    }

    public static synchronized YouzanToken getToken() { return token; }

    /** Ends the shop session: the token and the session cookie go. */
    public static synchronized void userLogout(Context context) {
        if (token != null && token.getCookieKey() != null) {
            CookieManager.getInstance().setCookie(SHOP_DOMAIN, token.getCookieKey() + "=");
        }
        token = null;
    }
}
