// Stand-in for the Lebo (Lelink) screen-casting SDK, which no registry serves: it finds no TV to cast to.
package com.hpplay.sdk.source.api;

import com.hpplay.sdk.source.browse.api.LelinkServiceInfo;

public interface IConnectListener {
    int CONNECT_ERROR_FAILED = 212010;
    int CONNECT_INFO_DISCONNECT = 212000;

    void onConnect(LelinkServiceInfo info, int connectType);
    void onDisconnect(LelinkServiceInfo info, int what, int extra);
}
