// Stand-in for the QQ Open SDK, which no registry serves: QQ is never there, so no one is signed in and nothing is shared.
package com.tencent.connect.auth;

/** The app's QQ session: its app id and, once signed in, the access token and openid (never here). */
public class QQToken {
    private final String appId;
    private String accessToken;
    private String openId;

    public QQToken(String appId) { this.appId = appId; }

    public String getAppId() { return appId; }
    public String getAccessToken() { return accessToken; }
    public String getOpenId() { return openId; }
    public boolean isSessionValid() { return accessToken != null && openId != null; }
}
