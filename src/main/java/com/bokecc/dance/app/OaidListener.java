/*
 * Asks MdidSdkHelper for device identifiers and keeps the OAID. requestOaid starts the SDK with
 * this object as the listener and logs the return code with a matching message. The SDK then calls
 * OnSupport with an IdSupplier; that method stores the OAID through DeviceIdStore.putPrefOaid,
 * logs all three ids and shuts the supplier down. DeviceInfo.getOaid reads the stored value later.
 */
package com.bokecc.dance.app;

import android.content.Context;
import android.text.TextUtils;

import com.bokecc.basic.utils.AppLogger;
import com.bun.miitmdid.core.IIdentifierListener;
import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.miitmdid.supplier.IdSupplier;

public class OaidListener implements IIdentifierListener {

    public void requestOaid(Context context) {
        long start = System.currentTimeMillis();
        int result = initMdidSdk(context);
        long end = System.currentTimeMillis();
        String msg;
        // Each known return code gets a fixed log message; zero means success and any other code
        // is logged as UnKnown. The message for 1008614 says the result comes later through the
        // callback, possibly on a worker thread.
        if (result == 1008612) {
            msg = "不支持的设备";
        } else if (result == 1008613) {
            msg = "加载配置文件出错";
        } else if (result == 1008611) {
            msg = "不支持的设备厂商";
        } else if (result == 1008614) {
            msg = "获取接口是异步的，结果会在回调中返回，回调执行的回调可能在工作线程";
        } else if (result == 1008615) {
            msg = "反射调用出错";
        } else {
            msg = result == 0 ? "成功" : "UnKnown";
        }

        AppLogger.info(this.getClass().getSimpleName(), "return value: " + result + ",msg:" + msg);
    }

    private int initMdidSdk(Context context) {
        // Passing this object as the listener is what routes the result to OnSupport.
        return MdidSdkHelper.InitSdk(context, true, this);
    }

    @Override
    public void OnSupport(boolean isSupport, IdSupplier _supplier) {
        if (_supplier == null) {
            return;
        }
        String oaid = _supplier.getOAID();
        String vaid = _supplier.getVAID();
        String aaid = _supplier.getAAID();

        // Only a supported, non-empty OAID is stored; otherwise any earlier stored value stays as
        // it is.
        if (isSupport && !TextUtils.isEmpty(oaid)) {
            DeviceIdStore.putPrefOaid(oaid);
        }

        StringBuilder ids = new StringBuilder();
        ids.append("support: ").append(isSupport ? "true" : "false").append("\n");
        ids.append("OAID: ").append(oaid).append("\n");
        ids.append("VAID: ").append(vaid).append("\n");
        ids.append("AAID: ").append(aaid).append("\n");

        AppLogger.info(this.getClass().getSimpleName(), "OnSupport ids: " + ids.toString());

        // The supplier is shut down only after all three ids have been read and logged.
        _supplier.shutDown();
    }
}
