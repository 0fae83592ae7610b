package com.bokecc.dance.space.activity;

import android.os.Bundle;

import com.bokecc.dance.R;
import com.bokecc.dance.app.BaseActivity;
import com.bokecc.dance.space.fragment.SpaceSearchFragment;

/** Search inside one user's space: hosts SpaceSearchFragment with the extras "suid" and "name". */
public class SpaceSearchActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_space_search);
        if (savedInstanceState == null) {
            SpaceSearchFragment fragment = SpaceSearchFragment.Companion.newInstance(
                    getIntent().getStringExtra("suid"), getIntent().getStringExtra("name"));
            getSupportFragmentManager().beginTransaction().replace(R.id.fl_space_search, fragment).commitAllowingStateLoss();
        }
    }
}
