package com.bokecc.dance.app;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.bokecc.dance.R;
import com.bokecc.dance.views.TitleToolBar;

public class BaseActivity2 extends BaseActivity {
	private LinearLayout rootLayout;
	protected TitleToolBar headBar;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Installs the base layout through super so the overridden setContentView is bypassed; it
		// must run before initBaseViews, which looks up views inside this layout.
		super.setContentView(R.layout.common_activity_base);
		initBaseViews();
	}

	@Override
	public void setContentView(int layoutResID) {
		// Inflated without a parent, so the layout's own root params are dropped and
		// setContentView(View) applies MATCH_PARENT in both directions.
		this.setContentView(this.getLayoutInflater().inflate(layoutResID, null));
	}

	@Override
	public void setContentView(View view) {
		this.setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params) {
		// Before onCreate sets rootLayout, this call does nothing.
		if (view != null && rootLayout != null) {
			// Removing first means passing the same view again moves it to the end instead of
			// adding it twice.
			rootLayout.removeView(view);
			rootLayout.addView(view, params);
		}
	}

	private void initBaseViews() {
		rootLayout = super.findViewById(R.id.baseActivityRootLayout);
		headBar = super.findViewById(R.id.baseActivityHeadBar);
		View headBarvLine = super.findViewById(R.id.baseActivityVLine);
		// Subclasses returning false from showHeader hide both the header and its divider line.
		headBar.setVisibility(this.showHeader() ? View.VISIBLE : View.GONE);
		headBarvLine.setVisibility(this.showHeader() ? View.VISIBLE : View.GONE);
	}

	public TitleToolBar getHeader() {
		return headBar;
	}

	protected boolean showHeader() {
		return true;
	}
}
