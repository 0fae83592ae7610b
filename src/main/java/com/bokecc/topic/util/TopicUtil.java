package com.bokecc.topic.util;

import android.app.Activity;
import android.content.Context;
import android.os.Build;

public class TopicUtil {

    /** Images are loaded only into a context whose activity is neither finishing nor destroyed. */
    public static boolean canLoadImage(Context context) {
        if (context == null) {
            return false;
        }
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            return !activity.isFinishing()
                    && !(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && activity.isDestroyed());
        }
        return true;
    }
}
