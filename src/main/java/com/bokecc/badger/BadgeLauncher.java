/*
 * Contract for setting an icon badge count for a component, which may fail with
 * ShortcutBadgeException, and for returning a list of package names.
 */
package com.bokecc.badger;

import android.content.ComponentName;
import android.content.Context;

import java.util.List;

/**
 * 桌面的角标数字
 */
public interface BadgeLauncher {
	void setBadgeCount(Context context, ComponentName mComponentName, int mCount) throws ShortcutBadgeException;

	List<String> getPackageNames();
}
