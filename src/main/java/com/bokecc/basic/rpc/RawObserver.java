package com.bokecc.basic.rpc;

/**
 * Hands an unwrapped response (for example a ResponseBody) to a ResponseCallback's onSuccess as it
 * is; errors go to onFailure with code -1.
 */
public abstract class RawObserver<T> extends CallbackObserver<T, T> {

    public RawObserver(DisposableManager disposableManager) {
        super(disposableManager);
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
}
