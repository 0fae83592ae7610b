package com.bokecc.basic.rpc;

import com.bokecc.basic.utils.CommonUtils;
import com.bokecc.dance.app.GlobalApplication;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/**
 * What the request observers share: the subscription is held by the page's DisposableManager while
 * it runs, and errors go to the ResponseCallback's onFailure with code -1.
 */
public abstract class CallbackObserver<V, T> implements Observer<V> {

    private final DisposableManager disposableManager;
    protected ResponseCallback<T> callback;
    private Disposable disposable;

    protected CallbackObserver(DisposableManager disposableManager) {
        this.disposableManager = disposableManager;
    }

    public void setCallback(ResponseCallback<T> callback) {
        this.callback = callback;
    }

    @Override
    public void onSubscribe(Disposable d) {
        disposable = d;
        if (disposableManager != null) {
            disposableManager.addDisposable(d);
        }
    }

    @Override
    public void onError(Throwable e) {
        release();
        if (callback == null) {
            return;
        }
        try {
            callback.onFailure(CommonUtils.getErrorMessage(GlobalApplication.getAppContext(), e), -1);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onComplete() {
        release();
    }

    private void release() {
        if (disposableManager != null && disposable != null) {
            disposableManager.removeDisposable(disposable);
        }
    }
}
