// Stand-in for the MIUI system splash-ad service interface (AIDL), which no registry serves: the service has no ad.
package com.miui.externalserver;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/** The MIUI system service that shows a splash ad for an app. */
public interface IExternalMediaSplashAdService extends IInterface {
    String DESCRIPTOR = "com.miui.externalserver.IExternalMediaSplashAdService";

    void requestSplashAd(String packageName, IExternalMediaSplashAdListener listener, Bundle extras)
            throws RemoteException;

    abstract class Stub extends Binder implements IExternalMediaSplashAdService {
        /** The local service if the binder is one; otherwise a proxy to a service that has no ad. */
        public static IExternalMediaSplashAdService asInterface(final IBinder binder) {
            if (binder == null) return null;
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IExternalMediaSplashAdService) return (IExternalMediaSplashAdService) local;
            return new IExternalMediaSplashAdService() {
                @Override public void requestSplashAd(String packageName, IExternalMediaSplashAdListener listener,
                        Bundle extras) throws RemoteException {
                    listener.onAdError(-1);
                }

                @Override public IBinder asBinder() { return binder; }
            };
        }

        @Override public IBinder asBinder() { return this; }
    }
}
