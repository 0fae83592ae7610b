package com.bokecc.basic.rpc;

import com.bokecc.basic.utils.CommonUtils;
import com.bokecc.dance.app.GlobalApplication;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/**
 * Hands an unwrapped response (for example a ResponseBody) to a ResponseCallback's onSuccess as it
 * is; errors go to onFailure with code -1.
 */
public abstract class RawObserver<T> implements Observer<T> {

    private final DisposableManager disposableManager;
    private ResponseCallback<T> callback;
    private Disposable disposable;

    public RawObserver(DisposableManager disposableManager) {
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
    public void onNext(T value) {
        if (callback == null) {
            return;
        }
        try {
            callback.onSuccess(value, new ResponseCallback.ResponseInfo());
        } catch (Exception e) {
            e.printStackTrace();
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
