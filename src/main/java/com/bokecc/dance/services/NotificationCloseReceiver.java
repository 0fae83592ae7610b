/*
 * Cancels the notification whose id comes in the "notify_id" extra, where a missing extra gives 0.
 * It counts EVENT_ONGOING_CLOSE when the id is Integer.MAX_VALUE, the id OngoingPushService uses
 * for its rotating notification.
 */
package com.bokecc.dance.services;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.bokecc.basic.utils.StatUtils;

public class NotificationCloseReceiver extends BroadcastReceiver {
	public NotificationCloseReceiver() {
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		NotificationManager mNManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);

		int notifyId = intent.getIntExtra("notify_id", 0);
		mNManager.cancel(notifyId);
		if (notifyId == Integer.MAX_VALUE) {
			StatUtils.countEvent(context, "EVENT_ONGOING_CLOSE");
		}
	}
}
