package com.bokecc.basic.wechat;

import android.content.Context;
import android.content.Intent;

import com.bokecc.basic.utils.ToastUtil;

/**
 * Opens the WeChat app (for example after a WeChat id was copied).
 */
public class WeChatHelper {

    private static final String WECHAT_PACKAGE = "com.tencent.mm";

    /** False (with a notice) when WeChat is not installed. */
    public static boolean openWeChat(Context context) {
        if (context == null) {
            return false;
        }
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(WECHAT_PACKAGE);
        if (intent == null) {
            ToastUtil.getInstance().showToastSafe(context, "未安装微信");
            return false;
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        return true;
    }
}
