/*
 * Shows one SpecialTopListFragment under a title bar, filled from intent extras or, when opened
 * through the app scheme, from the URI. onCreate reads the extras, lets readSchemeParams override
 * them, then sets the fragment's fields and commits it; back returns to the main screen only for
 * scheme launches with type "0".
 */
package com.bokecc.dance.activity;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bokecc.basic.utils.IntentUtils;
import com.bokecc.dance.R;
import com.bokecc.dance.app.BaseActivity;
import com.bokecc.dance.fragment.SpecialTopListFragment;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public class SpecialTopListActivity extends BaseActivity {

    private String title = "";
    private String pid = "0";
    private String action = "";
    private String desc = "";

private String type = "1";
    private boolean fromScheme = false;

    private TextView tvBack;
    private ImageView ivBack;
    private TextView tvTitle;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more_video);
        // Extras are read first. readSchemeParams may then replace pid, title and action
        // from a scheme URI.
        title = getIntent().getStringExtra("title");
        pid = getIntent().getStringExtra("pid");
        action = getIntent().getStringExtra("action");
        desc = getIntent().getStringExtra("desc");
        readSchemeParams();
        initTitleBar();

        SpecialTopListFragment frg = new SpecialTopListFragment();
        // Fields are set before the transaction: action goes to topListId, pid to topListType and
        // desc to topListTitle; a scheme launch with a pid sets action to "special".
        frg.topListId = action;
        frg.topListType = pid;
        frg.topListTitle = desc;
        // commitAllowingStateLoss lets the commit proceed even if state has already been saved.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.layout_more, frg).commitAllowingStateLoss();
    }

    private void initTitleBar() {
        tvBack = (TextView) findViewById(R.id.tv_back);
        ivBack = (ImageView) findViewById(R.id.ivback);
        tvTitle = (TextView) findViewById(R.id.title);
        tvTitle.setText(title);
        tvTitle.setVisibility(View.VISIBLE);
        tvBack.setVisibility(View.VISIBLE);
        ivBack.setVisibility(View.GONE);
        tvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                onBackPressed();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // type starts as "1" and only readSchemeParams changes it, so an intent without the app
        // scheme never reopens the main screen.
        if (fromScheme && !TextUtils.isEmpty(type) && type.equals("0")) {
            IntentUtils.openMainWithScheme(this, fromScheme);
        }

        finish();
    }

    private void readSchemeParams() {
        String action = getIntent().getScheme();
        String scheme = getResources().getString(R.string.tangdouscheme);
        if (!TextUtils.isEmpty(action) && action.equals(scheme)) {
            Uri uri = getIntent().getData();
            if (uri != null) {
                String pid = uri.getQueryParameter("pid");
                String name = uri.getQueryParameter("name");
                // type is replaced even when pid is empty, but pid, title, action and fromScheme
                // change only when pid is non-empty.
                type = uri.getQueryParameter("type");
                if (!TextUtils.isEmpty(pid)) {
                    fromScheme = true;
                    this.pid = pid;
                    this.title = name;
                    this.action = "special";
                }
            }
        }
    }

    /**
     * Without the super call the activity saves no view or fragment state here.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        //屏蔽掉 super.onSaveInstanceState(outState) 调用
    }


}
