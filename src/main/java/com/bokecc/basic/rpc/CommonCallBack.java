package com.bokecc.basic.rpc;

import android.content.Intent;

import com.bokecc.basic.utils.AccountUtils;
import com.bokecc.dance.app.GlobalApplication;
import com.ixdatia.datasdk.model.BaseModel;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Retrofit callback for BaseModel responses. Code 0 goes to deliverSuccess; any other code has its
 * message passed to onErrorMessage, code 2 (login expired) first running handleLoginInvalid;
 * transport failures and empty bodies go to deliverFailure.
 */
public abstract class CommonCallBack<T> implements Callback<BaseModel<T>> {

    public abstract void deliverSuccess(Call<BaseModel<T>> call, BaseModel<T> model);

    /** Nothing by default. */
    public void deliverFailure(Call<BaseModel<T>> call, Throwable t) {
    }

    /** The server's message for a non-zero code; nothing by default. */
    public void onErrorMessage(String message) {
    }

    /** Logs the account out and tells the app so; subclasses may then open the login screen. */
    public void handleLoginInvalid() {
        try {
            AccountUtils.clearAccount();
            GlobalApplication.getAppContext().sendBroadcast(new Intent("com.bokecc.dance.logoutorlogout"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResponse(Call<BaseModel<T>> call, Response<BaseModel<T>> response) {
        BaseModel<T> body = response.body();
        if (!response.isSuccessful() || body == null) {
            deliverFailure(call, new ApiException("HTTP " + response.code()));
            return;
        }
        if (body.getCode() == 0) {
            deliverSuccess(call, body);
            return;
        }
        if (body.getCode() == 2) {
            handleLoginInvalid();
        }
        onErrorMessage(body.getMsg());
    }

    @Override
    public void onFailure(Call<BaseModel<T>> call, Throwable t) {
        deliverFailure(call, t);
    }
}
