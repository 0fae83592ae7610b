/*
 * Sends follow and unfollow requests for one user id and reports the outcome to a FollowCallback.
 * On success it first posts an EventDarenFollow with the new state and the id to the default
 * EventBus, then calls back; follow may also toast the server's message. Server error messages are
 * toasted whenever onErrorMessage runs. Both methods return at once, and results arrive later
 * through the enqueued callbacks.
 */
package com.bokecc.dance.task;

import android.content.Context;
import android.text.TextUtils;

import com.bokecc.basic.rpc.CommonCallBack;
import com.bokecc.basic.rpc.RpcClient;
import com.bokecc.basic.utils.ToastUtil;
import com.bokecc.dance.models.event.EventDarenFollow;
import com.ixdatia.datasdk.app.ApiClient;
import com.ixdatia.datasdk.model.BaseModel;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;

public class FollowHelper {
    private Context context;
    private FollowCallback callback;
    private String userId;
    /**
     * One-shot switch: a successful follow with a callback set puts it back to true, so
     * setShowToast(false) mutes only the next such success.
     */
    private boolean showToast = true;
    private String source;

    public FollowHelper(FollowCallback callback, Context context, String userId, String source) {
        this.callback = callback;
        this.context = context;
        this.userId = userId;
        this.source = source;
    }

    public void setShowToast(boolean showToast){
        this.showToast = showToast;
    }

    public FollowHelper follow() {
        if (TextUtils.isEmpty(this.userId)) {
            // An empty or null id sends nothing and returns null instead of this, so chained calls
            // need a check.
            return null;
        }
        ApiClient.getInstance(RpcClient.getEmptyParams()).getBasicService().follow_user(this.userId, this.source).enqueue(new CommonCallBack<Object>() {
            @Override
            public void deliverSuccess(Call<BaseModel<Object>> call, BaseModel<Object> m) {
                // The event is posted even when no callback is set.
                EventBus.getDefault().post(new EventDarenFollow(true, "" + userId));
                if (callback != null) {
                    callback.onSuccess();
                    if(m != null){
                        // A toast needs a callback, a non-empty message and showToast on.
                        if (!TextUtils.isEmpty(m.getMsg()) && showToast) {
                            ToastUtil.getInstance().showToastSafe(context, m.getMsg());
                        }
                    }
                    // The reset happens only inside the callback branch; with a null callback the
                    // flag stays as it was set.
                    showToast = true;
                }
            }

            @Override
            public void deliverFailure(Call<BaseModel<Object>> call, Throwable t) {
                if (callback != null) {
                    callback.onFailure();
                }
            }

            @Override
            public void onErrorMessage(String message) {
                super.onErrorMessage(message);
                ToastUtil.getInstance().showToastSafe(context, message);
            }
        });

        return this;
    }

    public FollowHelper unfollow() {
        // Unlike follow, no empty-id check runs here; the id is sent as given.
        ApiClient.getInstance(RpcClient.getEmptyParams()).getBasicService().unfollow_user(this.userId).
                enqueue(new CommonCallBack<Object>() {
                    @Override
                    public void deliverSuccess(Call<BaseModel<Object>> call, BaseModel<Object> m) {
                        // Posts false as the follow state, the mirror of follow.
                        EventBus.getDefault().post(new EventDarenFollow(false, "" + userId));
                        if (callback != null) {
                            callback.onSuccess();
                        }
                    }

                    @Override
                    public void deliverFailure(Call<BaseModel<Object>> call, Throwable t) {
                        if (callback != null) {
                            callback.onFailure();
                        }
                    }

                    @Override
                    public void onErrorMessage(String message) {
                        // Shows the server message whatever showToast is set to.
                        super.onErrorMessage(message);
                        ToastUtil.getInstance().showToastSafe(context, message);
                    }
                });

        return this;
    }

    public interface FollowCallback {
        void onSuccess();
        void onFailure();
    }
}
