/*
 * Hosts the search fragment on its own page. onCreate inflates the shared fragment container
 * layout, calls setSwipeEnable(false), and puts a new fragment into layout_more. The commit allows
 * state loss, so it does not throw if the activity's state has already been saved.
 */
package com.bokecc.dance.activity;

import android.os.Bundle;

import butterknife.ButterKnife;

import com.bokecc.dance.R;
import com.bokecc.dance.app.BaseActivity;
import com.bokecc.dance.fragment.DaRenSearchFragment;

public class DaRenSearchActivity extends BaseActivity {

    private DaRenSearchFragment searchFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_container);
        ButterKnife.bind(this);
        setSwipeEnable(false);
        searchFragment = DaRenSearchFragment.newInstance();
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.layout_more, searchFragment)
                .commitAllowingStateLoss();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
