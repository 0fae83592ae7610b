/*
 * Hosts FlowerRankSpaceListFragment for the uid, name and avatar extras, titling the page with the
 * name's flower ranking, or a generic title when name is empty.
 */
package com.bokecc.dance.activity;

import android.os.Bundle;
import android.text.TextUtils;

import com.bokecc.dance.R;
import com.bokecc.dance.app.BaseActivity2;
import com.bokecc.dance.fragment.FlowerRankSpaceListFragment;

public class FlowerRankSpaceListActivity extends BaseActivity2 {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_space_flower_rank);
		String uid = getIntent().getStringExtra("uid");
		String name = getIntent().getStringExtra("name");
		String avatar = getIntent().getStringExtra("avatar");
		FlowerRankSpaceListFragment fragment = FlowerRankSpaceListFragment.newInstance(uid, name, avatar);
		// commitAllowingStateLoss lets the replace go through even after state was saved, at the
		// cost of possibly losing it.
		getSupportFragmentManager().beginTransaction().replace(R.id.layout_more, fragment).commitAllowingStateLoss();
		String actionbarName;
		if (!TextUtils.isEmpty(name)) {
			actionbarName = name + "的送花榜";
		} else {
			actionbarName = "送花榜";
		}
		getHeader().setTitle(actionbarName);
		setSwipeEnable(false);
	}
}
