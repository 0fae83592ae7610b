package com.bokecc.basic.rpc;

import com.bokecc.basic.utils.CommonUtils;
import com.bokecc.dance.app.GlobalApplication;
import com.ixdatia.datasdk.model.BaseModel;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/**
 * Hands a BaseModel response to a ResponseCallback: code 0 to onSuccess with the data; any other
 * code is reported and goes to onFailure (code 2, an expired login, to onLoginInvalid first).
 * The subscription is held by the page's DisposableManager while it runs.
 */
public abstract class ModelResponseObserver<T> implements Observer<BaseModel<T>> {

    private final DisposableManager disposableManager;
    private final Observable<?> apiObservable;
    private ResponseCallback<T> callback;
    private Disposable disposable;

    public ModelResponseObserver(DisposableManager disposableManager, Observable<?> apiObservable) {
        this.disposableManager = disposableManager;
        this.apiObservable = apiObservable;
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
        if (callback instanceof SimpleResponseCallback) {
            try {
                ((SimpleResponseCallback<T>) callback).onPreExecute();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onNext(BaseModel<T> model) {
        if (callback == null) {
            return;
        }
        try {
            if (model == null) {
                callback.onFailure("", -1);
                return;
            }
            ResponseCallback.ResponseInfo info = new ResponseCallback.ResponseInfo();
            info.setCode(model.getCode());
            info.setMessage(model.getMsg());
            if (model.getCode() == 0) {
                callback.onSuccess(model.getDatas(), info);
                return;
            }
            ApiRequestHelper.reportNetworkError(model.getCode(), model.getMsg(), apiObservable);
            String msg = model.getMsg() == null ? "" : model.getMsg();
            if (callback instanceof SimpleResponseCallback) {
                SimpleResponseCallback<T> simple = (SimpleResponseCallback<T>) callback;
                if (model.getCode() == 2) {
                    simple.onLoginInvalid(msg, model.getCode());
                }
                simple.onFailureWithResponse(msg, model.getCode(), model.getDatas());
            }
            callback.onFailure(msg, model.getCode());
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
