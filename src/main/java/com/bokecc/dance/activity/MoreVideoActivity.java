/*
 * Shows a video list screen whose title and list come from the launching intent. A launch with the
 * boolean extra "notification" ignores every other extra and uses a fixed weekly-hot setup.
 * onCreate reads the extras and sets up the header through initTitleBar. It then puts one of two
 * list fragments into layout_more: an AMoreVideoListFragment when "isAType" is set, otherwise a
 * MoreVideoListFragment configured by "fromkey". Tapping the title scrolls whichever fragment was
 * installed back to the top, and the back text or back key simply finishes the screen.
 */
package com.bokecc.dance.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bokecc.dance.R;
import com.bokecc.dance.app.BaseActivity;
import com.bokecc.dance.fragment.AMoreVideoListFragment;
import com.bokecc.dance.fragment.MoreVideoListFragment;

public class MoreVideoActivity extends BaseActivity {

    /**
     * These defaults only matter on the notification path. Otherwise they are overwritten by
     * getStringExtra, which returns null for a missing extra.
     */
    private String title = "";
    private String category = "0";
    private String action = "";
    private String tabName = "";
    private String sourceTitle = "";
    private boolean isBType = false;
    private boolean isAType = false;
    private boolean isNotification = false;
    private TextView backText, titleView;
    private ImageView ivBack;
    /**
     * Picks the MoreVideoListFragment's pageType and sourceName. It is -1 when "fromkey" is
     * absent, and then none of the three branches below sets those fields.
     */
    private int fromKey;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more_video);
        // The notification path never reads isAType, so it always ends in the
        // MoreVideoListFragment branch with fromKey 1.
        isNotification = getIntent().getBooleanExtra("notification", false);
        if (isNotification) {
            title = "一周热门";
            category = "0";
            action = "gcw_hot";
            fromKey = 1;
        } else {
            title = getIntent().getStringExtra("title");
            category = getIntent().getStringExtra("category");
            action = getIntent().getStringExtra("action");
            isBType = getIntent().getBooleanExtra("isBType", false);
            isAType = getIntent().getBooleanExtra("isAType", false);
            fromKey = getIntent().getIntExtra("fromkey", -1);
        }
        // Must run before the branches below, because they attach click listeners to titleView,
        // which is only looked up here.
        initTitleBar();
        if (isAType) {
            tabName = "发现";
            sourceTitle = title;
            listFragment = AMoreVideoListFragment.newInstance(action, category, tabName, sourceTitle);
            // commitAllowingStateLoss lets the transaction go through even if the state has
            // already been saved; this screen keeps no saved state anyway.
            getSupportFragmentManager().beginTransaction().replace(R.id.layout_more, listFragment).commitAllowingStateLoss();
            titleView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listFragment.scrollToTop();
                }
            });
        } else {
            // Configuration is written straight into the fragment's fields before it is committed,
            // not passed as arguments.
            MoreVideoListFragment fragment = new MoreVideoListFragment();
            fragment.listType = action;
            fragment.extraParam = category;
            // Example: a notification launch sets fromKey 1, giving pageType 1, sourceName "发现"
            // and clientModule "一周热门".
            if (fromKey == 1) {
                fragment.pageType = 1;
                fragment.sourceName = "发现";
                fragment.clientModule = title;
            } else if (fromKey == 0) {
                fragment.pageType = 0;
                fragment.sourceName = "最新";
                fragment.clientModule = title;
            } else if (fromKey == 2) {
                fragment.pageType = 2;
                fragment.sourceName = "发现广场舞";
                fragment.clientModule = title;
            }
            titleView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    fragment.scrollToTop();
                }
            });
            getSupportFragmentManager().beginTransaction().replace(R.id.layout_more, fragment).commitAllowingStateLoss();
        }
    }

    /**
     * Only assigned in the isAType branch and stays null otherwise. Only the listener created in
     * that same branch reads it.
     */
    private AMoreVideoListFragment listFragment;

    /**
     * Not calling super means no view or fragment state goes into the bundle. onCreate always
     * replaces the container's fragment, so the list is rebuilt from the intent.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        // 不保存页面状态
    }

    /**
     * Uses the text back button and hides the image one. It also shows the title set from the
     * title field, which onCreate must fill first.
     */
    private void initTitleBar() {
        backText = (TextView) this.findViewById(com.ixdatia.fitness.R.id.tv_back);
        ivBack = (ImageView) this.findViewById(com.ixdatia.fitness.R.id.ivback);
        titleView = (TextView) this.findViewById(butterknife.R.id.title);
        titleView.setText(title);
        titleView.setVisibility(View.VISIBLE);
        backText.setVisibility(View.VISIBLE);
        ivBack.setVisibility(View.GONE);
        backText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Finishes directly instead of using the default back handling.
     */
    @Override
    public void onBackPressed() {
        finish();
    }

}
