package com.bokecc.basic.rpc;

import io.reactivex.disposables.Disposable;

/**
 * A page that holds request subscriptions and disposes of them when it goes away.
 */
public interface DisposableManager {

    void addDisposable(Disposable disposable);

    void removeDisposable(Disposable disposable);
}
