package com.bokecc.sameframe.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.bokecc.basic.utils.IntentUtils;
import com.bokecc.basic.utils.ToastUtil;
import com.bokecc.dance.R;
import com.bokecc.dance.app.BaseActivity;
import com.bokecc.dance.serverlog.EventLog;
import com.bokecc.sameframe.fragment.SameFrameInfoFragment;

/**
 * Shows the same-frame info page for one video id. The id comes from the intent extras or from an
 * app-scheme link.
 */
public class SameFrameInfoActivity extends BaseActivity {

    private String vid;
    private String initialVid;
    private boolean openedByScheme = false;

    private String from;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        matchNotchScreen();
        setContentView(R.layout.activity_same_frame_info);

        vid = getIntent().getStringExtra("vid");
        initialVid = vid;
        from = getIntent().getStringExtra("from");
        // The scheme URI is used only when the extras carry no vid. In that case readSchemeParams may
        // also replace from.
        if (TextUtils.isEmpty(vid)) {
            readSchemeParams();
        }

        // Checked again because readSchemeParams can leave vid empty. The page then closes instead of
        // loading a fragment without an id.
        if (TextUtils.isEmpty(vid)) {
            ToastUtil.getInstance().showToast5("重要信息缺失！");
            onBackPressed();
            return;
        }

        showInfoFragment();

    }

    private void showInfoFragment() {
        SameFrameInfoFragment fragment = SameFrameInfoFragment.newInstance();
        Bundle bundle = new Bundle();
        bundle.putString("vid", vid);
        bundle.putBoolean("guide", getIntent().getBooleanExtra("guide", false));
        fragment.setArguments(bundle);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.contentview, fragment).commitAllowingStateLoss();
        EventLog.reportEventWithSource("e_same_frame_page", from);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        this.vid = intent.getStringExtra("vid");
        this.from = intent.getStringExtra("from");
        // The fragment is rebuilt only when the new intent carries a vid that differs from the one the
        // activity started with. Otherwise only the page event is logged again.
        if (!TextUtils.isEmpty(this.initialVid) && !TextUtils.isEmpty(this.vid) && !this.vid.equals(this.initialVid)) {
            showInfoFragment();
        } else {
            EventLog.reportEventWithSource("e_same_frame_page", from);
        }
    }

    protected void readSchemeParams() {
        try {
            String channel = getIntent().getScheme();
            String tangdouscheme = getResources().getString(R.string.tangdouscheme);
            if (TextUtils.isEmpty(channel) || !channel.equals(tangdouscheme))
                return;
            Uri data = getIntent().getData();
            if (null == data)
                return;
            // Set before the parameters are read, so onBackPressed passes it on even when the link
            // carries no vid.
            openedByScheme = true;
            vid = data.getQueryParameter("vid");
            from = data.getQueryParameter("from");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        if (isSchemeOpenApp()) {
            IntentUtils.openMainWithScheme(this, openedByScheme);
        }
        finish();
    }
}
