/*
 * Updates the launcher badge with the unread message count. Nothing happens when badges are
 * unsupported or no one is logged in; otherwise messages are requested and the badge is set from
 * the response.
 */
package com.bokecc.dance.task;

import android.content.Context;

import com.bokecc.badger.OppoBadger;
import com.bokecc.basic.rpc.ApiRequestHelper;
import com.bokecc.basic.rpc.ResponseCallback.ResponseInfo;
import com.bokecc.basic.rpc.SimpleResponseCallback;
import com.bokecc.basic.utils.AccountUtils;
import com.bokecc.basic.utils.AppPrefs;
import com.bokecc.basic.utils.AppUtils2;
import com.ixdatia.datasdk.model.Message;

public class UnreadBadgeHelper {
    public static void updateUnreadBadge(Context context) {
        if (!AppUtils2.isBadgeSupported() || !AccountUtils.isLoggedIn()) return;
        ApiRequestHelper.getInstance().requestWithLoader(null, ApiRequestHelper.getBasicService2().getMessages("1"), new SimpleResponseCallback<Message>() {
            @Override
            public void onSuccess(Message message, ResponseInfo responseInfo) throws Exception {
                // A null message leaves the badge as it is.
                if (message != null) {
                    // The count is total minus txdfeed: total 12 and txdfeed 5 set the badge and
                    // the stored count to 7, while 5 and 5 clear the badge to 0.
                    if (message.total - message.txdfeed > 0) {
                        OppoBadger.applyBadgeCount(context, message.total - message.txdfeed);
                        AppPrefs.setMessageNum(context, message.total - message.txdfeed);
                    } else {
                        // A zero or negative difference clears the badge but leaves the stored
                        // message count unchanged.
                        OppoBadger.applyBadgeCount(context, 0);
                    }
                }
            }

            @Override
            public void onFailure(String msg, int errorCode) throws Exception {
                // A failed request also clears the badge.
                OppoBadger.applyBadgeCount(context, 0);
            }
        });
    }
}
