// Stand-in for the MIUI system splash-ad service interface (AIDL), which no registry serves: the service has no ad.
package com.miui.externalserver;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/** How the MIUI splash-ad service answers a request. */
public interface IExternalMediaSplashAdListener extends IInterface {
    void onAdLoaded() throws RemoteException;
    void onAdError(int errorCode) throws RemoteException;

    abstract class Stub extends Binder implements IExternalMediaSplashAdListener {
        @Override public IBinder asBinder() { return this; }
    }
}
