package com.bokecc.basic.rpc;

import com.ixdatia.datasdk.model.BaseModel;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;

/**
 * Hands a BaseModel response to a ResponseCallback: code 0 to onSuccess with the data; any other
 * code is reported and goes to onFailure (code 2, an expired login, to onLoginInvalid first).
 * The subscription is held by the page's DisposableManager while it runs.
 */
public abstract class ModelResponseObserver<T> extends CallbackObserver<BaseModel<T>, T> {

    private final Observable<?> apiObservable;

    public ModelResponseObserver(DisposableManager disposableManager, Observable<?> apiObservable) {
        super(disposableManager);
        this.apiObservable = apiObservable;
    }

    @Override
    public void onSubscribe(Disposable d) {
        super.onSubscribe(d);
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
            info.setPageSize(model.getPagesize());
            info.setEndId(model.getEndid());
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
}
