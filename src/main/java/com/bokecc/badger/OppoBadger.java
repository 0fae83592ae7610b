/*
 * Pushes an unread count to a badge content provider, but only when AppUtils2.isOppo() is true.
 * The last count is kept in a static field and also saved in AppPrefs.
 */
package com.bokecc.badger;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import com.bokecc.basic.utils.AppLogger;
import com.bokecc.basic.utils.AppPrefs;
import com.bokecc.basic.utils.AppUtils2;

public class OppoBadger {
	public static int badgeCount = 0;

	public static boolean applyBadgeCount(Context context, int count) {
		if (!AppUtils2.isOppo()) {
			return false;
		}
		// A repeated nonzero count is skipped, but zero is always resent, so clearing the badge is
		// never suppressed.
		if(badgeCount == count && count!=0){
			return false;
		}
		AppLogger.info("OPPOBadger", "更新角标数字-->："+count);

		// The count is recorded before the provider call, so a call that fails still updates
		// badgeCount and the saved preference.
		badgeCount = count;
		AppPrefs.setMessageNum(context,count);
		try {
			Bundle extras = new Bundle();
			extras.putInt("app_badge_count", count);
			context.getContentResolver().call(Uri.parse("content://com.android.badge/badge"),
				"setAppBadgeCount",null, extras);
		} catch (Exception e) {
			return false;
		}
		return true;
	}
}
