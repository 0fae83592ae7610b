/*
 * Hosts a NovaStageFragment that fills R.id.layout_more and logs one page event on creation. Back
 * handling reads the scheme fields inherited from BaseActivity. When the page was opened through a
 * scheme of type "0", the main screen opens before this page finishes.
 */
package com.bokecc.dance.activity;

import android.os.Bundle;
import android.text.TextUtils;

import com.bokecc.log.ActionLogger;
import com.bokecc.basic.utils.IntentUtils;
import com.bokecc.dance.R;
import com.bokecc.dance.app.BaseActivity;
import com.bokecc.dance.fragment.NovaStageFragment;

public class NovaStageActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_example_video);

		ActionLogger.LogSender.logEvent("星舞台页-星舞台");

		NovaStageFragment novaStageFragment = NovaStageFragment.newInstance();
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.layout_more, novaStageFragment)
				.commitAllowingStateLoss();
	}

	@Override
	public void onBackPressed() {
		if (hasScheme && !TextUtils.isEmpty(schemeType)) {
			if (schemeType.equals("0")) {
				IntentUtils.openMainWithScheme(NovaStageActivity.this,
						hasScheme);
			}
		}
		finish();
	}
}
