/*
 * Shows a full screen of search results by hosting SearchMoreFragment in the layout_more
 * container. The fragment is built from the intent's search_key and client_module extras. The
 * title bar keeps only the text back view, which acts like the system back, and shows a fixed
 * title. getSearchKeyword and getPageSize read from that fragment, so they work only after
 * onCreate has created it.
 */
package com.bokecc.dance.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.bokecc.dance.R;
import com.bokecc.dance.app.BaseActivity;
import com.bokecc.dance.fragment.SearchMoreFragment;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public class SearchMoreActivity extends BaseActivity{

    private SearchMoreFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_more);
        ButterKnife.bind(this);
        initTitleBar();
        // A new fragment is created on every onCreate and replaces whatever sits in the container.
        // commitAllowingStateLoss lets the commit go through even after state is saved, so the
        // transaction may not be restored with that state.
        fragment = SearchMoreFragment.newInstance(getIntent().getStringExtra("search_key"), getIntent().getStringExtra("client_module"), true);
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.layout_more, fragment)
                .commitAllowingStateLoss();
    }

    private TextView backView;
    private ImageView ivBack;
    private TextView titleView;
    private TextView finishView;
    private ImageView ivFinish;

    private void initTitleBar() {
        backView = (TextView) findViewById(com.ixdatia.fitness.R.id.tv_back);
        ivBack = (ImageView) findViewById(com.ixdatia.fitness.R.id.ivback);
        titleView = (TextView) findViewById(butterknife.R.id.title);
        finishView = (TextView) findViewById(com.ixdatia.fitness.R.id.tvfinish);
        ivFinish = (ImageView) findViewById(com.ixdatia.fitness.R.id.ivfinish);

        // Only the text back view and the title stay visible. The finish text is INVISIBLE so it
        // keeps its space, while both icons are GONE.
        backView.setVisibility(View.VISIBLE);
        ivBack.setVisibility(View.GONE);
        finishView.setVisibility(View.INVISIBLE);
        titleView.setText("相关用户");
        titleView.setVisibility(View.VISIBLE);

        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                onBackPressed();
            }
        });

        ivFinish.setVisibility(View.GONE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    public String getSearchKeyword(){
        return fragment.getSearchKey();
    }


    public int getPageSize(){
        return fragment.getPageSize();
    }
}
