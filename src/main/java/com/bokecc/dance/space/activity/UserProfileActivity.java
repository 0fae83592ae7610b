/*
 * Hosts a single MineSpaceFragment inside the ll_container layout and passes back presses and
 * activity results on to it. onCreate binds views, registers on the default EventBus and installs
 * the fragment, and onDestroy unregisters, so the two calls pair up across the lifecycle. When a
 * TDVideoModel event arrives, the fragment reloads a list chosen by its level and then refreshes
 * again one second later.
 */
package com.bokecc.dance.space.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.LinearLayout;

import androidx.annotation.RequiresApi;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bokecc.basic.utils.AppLogger;
import com.bokecc.dance.app.BaseActivity;
import com.bokecc.dance.models.TDVideoModel;
import com.bokecc.dance.space.fragment.MineSpaceFragment;
import com.ixdatia.fitness.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class UserProfileActivity extends BaseActivity {

	private MineSpaceFragment mineSpaceFragment;

	@BindView(R.id.ll_container)
	LinearLayout mLlContainer;

	@Override
	@RequiresApi(api = 11)
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 设置内容界面
		setContentView(com.bokecc.dance.R.layout.activity_user_profile);
		initSpaceFragment();
	}

	private void initSpaceFragment() {
		// Binding runs before any event can arrive, so mLlContainer is set by the time
		// onExpertStarted uses it.
		ButterKnife.bind(this);
		// The object registered here is the same one onDestroy unregisters, which keeps
		// subscriptions from piling up across instances.
		EventBus.getDefault().register(currentActivity);
		mineSpaceFragment = MineSpaceFragment.newInstance();
		// commitAllowingStateLoss lets the transaction go through even after state has been saved,
		// at the cost of it possibly not being restored.
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.ll_container, mineSpaceFragment)
				.commitAllowingStateLoss();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		AppLogger.info(tag, "onNewIntent");
	}

	@Override
	public void onBackPressed() {
		// The fragment's finishPage runs after the default back handling, not before it.
		super.onBackPressed();
		if (mineSpaceFragment != null) {
			mineSpaceFragment.finishPage();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (mineSpaceFragment != null) {
			// Every result is passed on to the fragment, whatever its request code.
			mineSpaceFragment.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		AppLogger.info(tag, "onDestroy");
		EventBus.getDefault().unregister(currentActivity);
	}

	@Subscribe
	public void onExpertStarted(TDVideoModel model) {
		if (mineSpaceFragment != null) {
			// Level 0 reloads tutorials and level 3 reloads videos; any other level reloads
			// nothing but still gets the delayed refresh.
			if (mineSpaceFragment.getLevel() == 0) {
				mineSpaceFragment.loadTutorials(true);
			} else if (mineSpaceFragment.getLevel() == 3) {
				mineSpaceFragment.loadVideos(true);
			}
			// The refresh is posted 1000 ms later on the container's handler; refreshSpace relies
			// on the null check above having passed.
			mLlContainer.postDelayed(this::refreshSpace, 1000);
		}
	}

	private void refreshSpace() {
		mineSpaceFragment.refreshData();
	}

	@Override
	protected String getPageName() {
		return "P007";
	}

}
