/*
 * Runs an activation request in the background and reports to a ResultCallback on the main thread.
 * The uid and activation code come from the constructor; the execute parameters reach
 * requestActive but are not used there. A caught exception routes to onFailure, otherwise
 * onSuccess receives the model, which may be null.
 */
package com.bokecc.dance.task;

import android.content.Context;
import android.os.AsyncTask;

import com.bokecc.basic.rpc.RpcHelper;
import com.bokecc.dance.interfacepack.ResultCallback;
import com.bokecc.dance.models.ActiveModel;

public class ActiveTask extends AsyncTask {

    Exception exception = null;
    private Context context;
    private ResultCallback listener;
    /**
     * Stays empty when the three-argument constructor is used.
     */
    private String uid = "";
    private String activationCode;

    @Override
    protected Object doInBackground(Object[] params) {
        return requestActive((String[]) params);
    }

    public ActiveTask(Context context, ResultCallback listener, String activationCode) {
        this.context = context;
        this.listener = listener;
        this.activationCode = activationCode;
    }

    public ActiveTask(Context context, ResultCallback listener, String uid, String activationCode) {
        this.context = context;
        this.listener = listener;
        this.uid = uid;
        this.activationCode = activationCode;
    }

    protected ActiveModel requestActive(String... uri) {
        try {
            return RpcHelper.getInstance(context)
                    .getActiveList(uid, activationCode);
        } catch (Exception e) {
            e.printStackTrace();
            exception = e;
            return null;
        }
    }

    @Override
    protected void onPostExecute(Object result) {
        deliverResult((ActiveModel) result);
    }

    protected void deliverResult(ActiveModel result) {
        super.onPostExecute(result);
        if (exception == null) {
            // listener is used without a null check, so a callback must always be supplied.
            listener.onSuccess(result);
        } else {
            listener.onFailure(exception);
        }
    }
}
