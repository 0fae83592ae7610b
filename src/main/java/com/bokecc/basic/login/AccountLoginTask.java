/*
 * Runs one account login in the background. The first parameter must be an Account, and its type,
 * openid, name, avatar and unionid are passed to the RPC login call. The response is kept in
 * result, and any exception is kept in error.
 */
package com.bokecc.basic.login;

import android.content.Context;

import com.bokecc.basic.rpc.RpcHelper;
import com.bokecc.dance.task.BaseAsyncTask;
import com.bokecc.dance.task.TaskListener;
import com.ixdatia.datasdk.model.Account;

public class AccountLoginTask extends BaseAsyncTask {

    private Context context;

    private RpcHelper accountApi;

    @Override
    protected Object doInBackground(Object[] params) {
        return runTask(params);
    }

    public AccountLoginTask(Context context, TaskListener listener) {
        super(listener);
        this.context = context;
    }

    @Override
    protected Boolean runTask(Object... params) {
        try {
            // The RPC helper is fetched on the first run and reused if this task object runs
            // again.
            if (accountApi == null) {
                accountApi = RpcHelper.getInstance(context);
            }
            Account account = (Account) params[0];

            String type = account.type;
            String openid = account.openid;
            String name = account.name;
            String avatar = account.avatar;
            String unionid = account.unionid;

            // The literal "login_new" and the empty strings fill the other login arguments;
            // whatever login returns is stored, including null.
            result = accountApi.login(type, "login_new", openid, name, "", avatar, "", unionid);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            error = e;
        }
        // This is reached only after an exception, so false always comes with error set.
        return false;
    }

}
