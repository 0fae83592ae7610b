/*
 * Hosts a VideoMusicListFragment as the screen's content and passes it activity_id and suid. Those
 * values come from the launch intent's extras, but a deep link with the app's scheme overrides
 * them with its query parameters and marks the launch as fromScheme, which changes what the back
 * button does. Activity results are forwarded to the fragment.
 */
package com.bokecc.danceshow.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.bokecc.basic.utils.IntentUtils;
import com.bokecc.dance.R;
import com.bokecc.dance.app.BaseActivity;
import com.bokecc.record.fragment.VideoMusicListFragment;

public class CameraSearchSongActivity extends BaseActivity {

	private VideoMusicListFragment musicFragment;
	private String suid;
	private String activityId;

	private boolean fromScheme = false;
	private String schemeType = "0";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.disableDefaultAnimation();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video_record_song);
		setSwipeEnable(false);

        activityId = getIntent().getStringExtra("activity_id");
        suid = getIntent().getStringExtra("suid");
		
		// Runs after the extras are read so deep-link values replace them, and before the
		// fragment's arguments are built from them.
		readSchemeParams();
		
		musicFragment = VideoMusicListFragment.newInstance();
		
		Bundle bundle = new Bundle();
		bundle.putString("activity_id", activityId);
		bundle.putString("suid", suid);
		musicFragment.setArguments(bundle);

		// commitAllowingStateLoss lets the replace go through even if the activity's state has
		// already been saved.
		getSupportFragmentManager().beginTransaction()
				.replace(com.ixdatia.fitness.R.id.layout_container, musicFragment)
				.commitAllowingStateLoss();
	}

	@Override
	public void onBackPressed() {
		// Only a deep-link launch with type "0" reopens the main screen before finishing. A
		// missing type leaves schemeType null, and the isEmpty check skips this branch.
		if (fromScheme && !TextUtils.isEmpty(schemeType)) {
			if (schemeType.equals("0")) {
				IntentUtils.openMainWithScheme(this, fromScheme);
			}
		}
		finish();
	}

	protected void readSchemeParams() {
		try {
			String action = currentActivity.getIntent().getScheme();
			String tdscheme = getResources().getString(R.string.tangdouscheme);

			if (!TextUtils.isEmpty(action) && action.equals(tdscheme)) {
				Uri uri = currentActivity.getIntent().getData();
				if (uri != null) {
					// Query values replace the extras even when they are absent, so a link without
					// suid or activity_id passes null to the fragment.
					schemeType = uri.getQueryParameter("type");
					suid = uri.getQueryParameter("suid");
					activityId = uri.getQueryParameter("activity_id");
					fromScheme = true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (musicFragment != null)
			musicFragment.onActivityResult(requestCode, resultCode, data);
	}
}
