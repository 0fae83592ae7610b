/*
 * Loads the start configuration off the main thread and hands it to a Handler. The first string
 * parameter is used as the source, a user sign is derived from the login state, and both go to
 * RpcHelper. onPostExecute then posts the model in a message with what 4097, but only when no
 * exception was recorded.
 */
package com.bokecc.dance.task;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.bokecc.basic.rpc.RpcHelper;
import com.bokecc.basic.utils.AccountUtils;
import com.bokecc.dance.models.ActivcateModel;

public class ActivateTask extends AsyncTask {

    /**
     * Set on the worker thread by activate and read in deliverResult; a non-null value stops
     * delivery.
     */
    Exception exception = null;
    private Handler handler;
    private Context context;

    public ActivateTask(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        // An empty parameter array makes uri[0] fail inside the try, which records the exception
        // and returns null.
        return activate((String[]) params);
    }

    protected ActivcateModel activate(String... uri) {
        try {
            // Not logged in or an empty stored sign gives "2"; a stored "1" gives "0"; any other
            // value, such as "5", gives "1".
            String sign = "2";
            if (AccountUtils.isLoggedIn()) {
                String p = AccountUtils.getSign();
                if (!TextUtils.isEmpty(p)) {
                    sign = p.equals("1") ? "0" : "1";
                }
            }
            String source = uri[0];
            return RpcHelper.getInstance(context)
                    .loadStartConfig(sign, source);
        } catch (Exception e) {
            e.printStackTrace();
            exception = e;
            return null;
        }
    }

    @Override
    protected void onPostExecute(Object result) {
        deliverResult((ActivcateModel) result);
    }

    protected void deliverResult(ActivcateModel model) {
        super.onPostExecute(model);
        if (exception == null) {
            if (handler != null) {
                Message msg = Message.obtain();
                msg.obj = model;
                // Receivers tell this result apart by what; on failure no message is sent at all.
                msg.what = 4097;
                handler.sendMessage(msg);
            }
        }
    }
}
