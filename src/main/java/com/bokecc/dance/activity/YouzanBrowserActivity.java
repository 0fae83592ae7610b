/*
 * Hosts a YouzanFragment in the placeholder layout for a web page URL. The URL and a from-live
 * flag come either from a scheme link (query url, and pagetype equal to live) or from intent
 * extras. On a page opened by scheme, back goes to the main screen; otherwise the fragment gets
 * the first chance to consume it.
 */
package com.bokecc.dance.activity;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.bokecc.basic.utils.IntentUtils;
import com.bokecc.dance.R;
import com.bokecc.dance.app.BaseActivity2;
import com.bokecc.dance.fragment.YouzanFragment;

public class YouzanBrowserActivity extends BaseActivity2 {
    private String url;
    private boolean fromLive = false;
    private YouzanFragment fragment;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_placeholder);

        if (hasScheme) {
            parseSchemeParams();
        } else {
            url = getIntent().getStringExtra("EXTRA_WEBVIEW_URL");
            fromLive = getIntent().getBooleanExtra("fromLive", false);
        }
        fragment = YouzanFragment.newInstance(url, fromLive);
        setSwipeEnable(false);
        // commitAllowingStateLoss lets the commit go through even after state was saved, at the
        // cost of losing it if the activity is restored.
        getSupportFragmentManager().beginTransaction().replace(R.id.placeholder, fragment).commitAllowingStateLoss();
    }

    private void parseSchemeParams() {
        if (hasScheme) {
            Uri schemeData = parseSchemeUri();
            if (schemeData != null) {
                url = schemeData.getQueryParameter("url");
                String pageType = schemeData.getQueryParameter("pagetype");
                if (!TextUtils.isEmpty(pageType) && "live".equals(pageType)) {
                    fromLive = true;
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        if (isSchemeOpenApp()) {
            IntentUtils.openMainWithScheme(currentActivity, hasScheme);
            finish();
        } else {
            // When shouldHandleBack returns true, the fragment has taken the back press and the
            // activity stays open.
            if (fragment != null && fragment.shouldHandleBack()) {
                return;
            }
            super.onBackPressed();
        }

    }
}
