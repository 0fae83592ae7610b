package com.bokecc.basic.utils.stack;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;

import java.util.List;

/**
 * Looks at the app's own tasks for an Activity by its simple class name (a task's base or top).
 */
public class ActivityStack {

    public static boolean containsActivity(Context context, String simpleName) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null || simpleName == null) {
            return false;
        }
        List<ActivityManager.AppTask> tasks = am.getAppTasks();
        if (tasks == null) {
            return false;
        }
        for (ActivityManager.AppTask task : tasks) {
            try {
                ActivityManager.RecentTaskInfo info = task.getTaskInfo();
                if (matches(info.baseActivity, simpleName) || matches(info.topActivity, simpleName)) {
                    return true;
                }
            } catch (Exception ignored) {
            }
        }
        return false;
    }

    private static boolean matches(ComponentName component, String simpleName) {
        if (component == null) {
            return false;
        }
        String cls = component.getClassName();
        return cls.equals(simpleName) || cls.endsWith("." + simpleName);
    }
}
