/*
 * Defines a private URL span with no URL whose click only hands the clicked view to the auto-track
 * helper and opens nothing.
 */
package com.bokecc.basic.utils;

import android.text.style.URLSpan;
import android.view.View;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public class CustomLinkUtils {

    private static class CustomURLSpan extends URLSpan {
        protected CustomURLSpan() {
            super((String) null);
        }

        @Override
        @SensorsDataInstrumented
        public void onClick(View widget) {
            SensorsDataAutoTrackHelper.trackViewOnClick(widget);
        }
    }
}
