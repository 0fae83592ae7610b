package com.bokecc.badger;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.bokecc.basic.utils.AppLogger;

import java.util.Collections;
import java.util.List;

/**
 * Sets or clears the launcher icon's badge count: Oppo launchers through OppoBadger, others
 * through the launcher badge broadcast.
 */
public class BadgeUtils {

    private static final BadgeLauncher DEFAULT = new BadgeLauncher() {
        @Override
        public void setBadgeCount(Context context, ComponentName componentName, int count) throws ShortcutBadgeException {
            Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
            intent.putExtra("badge_count", count);
            intent.putExtra("badge_count_package_name", componentName.getPackageName());
            intent.putExtra("badge_count_class_name", componentName.getClassName());
            try {
                context.sendBroadcast(intent);
            } catch (Exception e) {
                throw new ShortcutBadgeException("unable to send badge broadcast", e);
            }
        }

        @Override
        public List<String> getPackageNames() {
            return Collections.emptyList();
        }
    };

    public static boolean applyCount(Context context, int count) {
        if (OppoBadger.applyBadgeCount(context, count)) {
            return true;
        }
        ComponentName launcher = getLauncherComponent(context);
        if (launcher == null) {
            return false;
        }
        try {
            DEFAULT.setBadgeCount(context, launcher, count);
            return true;
        } catch (ShortcutBadgeException e) {
            AppLogger.info("BadgeUtils", "badge not set: " + e.getMessage());
            return false;
        }
    }

    public static boolean clearBadge(Context context) {
        return applyCount(context, 0);
    }

    private static ComponentName getLauncherComponent(Context context) {
        PackageManager pm = context.getPackageManager();
        Intent launch = pm.getLaunchIntentForPackage(context.getPackageName());
        if (launch == null || launch.getComponent() == null) {
            return null;
        }
        return launch.getComponent();
    }
}
