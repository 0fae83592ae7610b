/*
 * Binds NearbyPersonActivity's three annotated view fields to views found in a source view, and
 * clears those fields again on unbind.
 */
package com.bokecc.dance.activity;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bokecc.dance.R;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

public class NearbyPersonActivity_ViewBinding implements Unbinder {
	private NearbyPersonActivity target;

	/**
	 * Each lookup is required: findRequiredViewAsType throws if the id is missing or the view has
	 * the wrong type, naming the field in the message.
	 */
	@UiThread
	public NearbyPersonActivity_ViewBinding(NearbyPersonActivity target, View source) {
		this.target = target;

		target.mPullToRefreshListView = Utils.findRequiredViewAsType(source, R.id.listView_follow, "field 'mPullToRefreshListView'", PullToRefreshListView.class);
		target.tv_open = Utils.findRequiredViewAsType(source, R.id.tv_open, "field 'tv_open'", TextView.class);
		target.ll_empty_nearby = Utils.findRequiredViewAsType(source, R.id.ll_empty_nearby, "field 'll_empty_nearby'", LinearLayout.class);
	}

	/**
	 * Clears the target reference first, so a second call throws IllegalStateException, then nulls
	 * each field so the activity stops holding the views.
	 */
	@Override
	@CallSuper
	public void unbind() {
		NearbyPersonActivity target = this.target;
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.mPullToRefreshListView = null;
		target.tv_open = null;
		target.ll_empty_nearby = null;
	}
}
