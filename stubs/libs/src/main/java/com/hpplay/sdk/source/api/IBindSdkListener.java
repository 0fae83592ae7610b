// Stand-in for the Lebo (Lelink) screen-casting SDK, which no registry serves: it finds no TV to cast to.
package com.hpplay.sdk.source.api;

public interface IBindSdkListener {
    void onBindCallback(boolean success);
}
