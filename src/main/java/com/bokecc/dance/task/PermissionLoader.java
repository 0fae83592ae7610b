/*
 * Fetches the permission settings for this device model and caches the latest non-null result in a
 * static field shared by all instances. Without a network the callback gets null at once;
 * otherwise it gets the model on success or null on failure. A successful model also pushes its
 * live parameters into LiveConfig when they are present. The callback must be set before load to
 * be told anything.
 */
package com.bokecc.dance.task;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.Nullable;

import com.bokecc.basic.rpc.ApiRequestHelper;
import com.bokecc.basic.rpc.ResponseCallback.ResponseInfo;
import com.bokecc.basic.rpc.SimpleResponseCallback;
import com.bokecc.basic.utils.net.NetWorkHelper;
import com.bokecc.dance.app.DeviceInfo;
import com.bokecc.live.LiveConfig;
import com.ixdatia.datasdk.model.PermissionModel;

public class PermissionLoader {

    private PermissionCallback callback;

    /**
     * Static, so a value loaded through one instance is seen by getPermission3 everywhere; it
     * stays null until the first non-null success and failures never clear it.
     */
    private static PermissionModel permission;

    public void setCallback(PermissionCallback c) {
        this.callback = c;
    }

    public void load(Activity context) {
        if (!NetWorkHelper.isNetworkAvailable((Context) context)) {
            if (callback != null) {
                callback.onCallBack(null);
            }
            return;
        }
        //网络请求->权限接口
        ApiRequestHelper.getInstance().requestWithLoader(null,
                ApiRequestHelper.getBasicService2().getPermission(DeviceInfo.deviceModel.replace(" ", "_")), new SimpleResponseCallback<PermissionModel>() {
                    @Override
                    public void onSuccess(@Nullable PermissionModel permissionModel, ResponseInfo responseInfo) throws Exception {
                        if (permissionModel != null) {
                            // A null success keeps the earlier cached model but still reaches the
                            // callback as null.
                            permission = permissionModel;
                            if(permission.getLive_param() != null){
                                LiveConfig.setPushParam(permission.getLive_param());
                            }
                        }
                        if (callback != null) {
                            callback.onCallBack(permissionModel);
                        }
                    }

                    @Override
                    public void onFailure(@Nullable String msg, int errorCode) throws Exception {
                        if (callback != null) {
                            callback.onCallBack(null);
                        }
                    }
                });
    }

    @Nullable
    public static PermissionModel getPermission3() {
        return permission;
    }

    public interface PermissionCallback {
        void onCallBack(@Nullable PermissionModel permissionModel);
    }
}
