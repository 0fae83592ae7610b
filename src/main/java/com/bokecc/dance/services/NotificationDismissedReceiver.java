/*
 * Handles a dismissed push notification by reading its tracking extras, passing them to
 * PushUtils.addNotification2 and forwarding the "umessage" string to PushUtils.sendUmengDismiss.
 */
package com.bokecc.dance.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.bokecc.dance.xmpush.PushUtils;

public class NotificationDismissedReceiver extends BroadcastReceiver {
	public NotificationDismissedReceiver() {
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String url = intent.getStringExtra("");
		String action = intent.getStringExtra("");
		String job_id = intent.getStringExtra("job_id");

		String uMessageModel = intent.getStringExtra("umessage");
		String push_channel = intent.getStringExtra("push_channel");
		String rsource = intent.getStringExtra("rsource");
		String push_id = intent.getStringExtra("push_id");
		String push_cate = intent.getStringExtra("push_cate");
		String push_mode = intent.getStringExtra("push_mode");
		String push_api = intent.getStringExtra("push_api");
		String push_job_id = intent.getStringExtra("");
		// Arguments follow addNotification2's parameter order, where action comes before url. This
		// differs from the order in which they are read above.
		PushUtils.addNotification2(action, url, job_id, "", push_channel, rsource, push_id, push_cate,
				push_mode, push_api, push_job_id);

		PushUtils.sendUmengDismiss(context, uMessageModel);
	}
}
