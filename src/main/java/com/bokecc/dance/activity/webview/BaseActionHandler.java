/*
 * Base for handlers that run an action requested from a web page: doAction takes the decoded
 * WebCallBack and reports through H5ActionCallBack, and onDestroy releases held resources.
 */
package com.bokecc.dance.activity.webview;

import android.content.Context;

public abstract class BaseActionHandler {

    public Context mContext;

    public BaseActionHandler(Context context) {
        mContext = context;
    }

    public interface H5ActionCallBack {
        void onSuccess(WebCallBack callBack);

        void onFail(WebCallBack callBack);
    }

    public abstract void doAction(WebCallBack callBack, H5ActionCallBack actionCallBack);

    public abstract void onDestroy();

}
