// Stand-in for the Umeng common SDK, which no registry serves: the parts the served Umeng push SDK calls.
package com.umeng.commonsdk.stateless;

import android.content.Context;
import org.json.JSONObject;

/** Wraps a report for the Umeng servers; there is no Umeng server to send it to, so nothing is built. */
public class UMSLEnvelopeBuild {
    public static Context mContext;

    public JSONObject buildSLBaseHeader(Context context) {
        mContext = context;
        return new JSONObject();
    }

    public JSONObject buildSLEnvelope(Context context, JSONObject header, JSONObject body, String path) {
        return new JSONObject();
    }
}
