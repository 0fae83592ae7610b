/*
 * Binds one activity-list row holder to its views. The constructor looks up the name text, the row
 * layout and the bottom area in the inflated row and stores them on the holder. unbind() sets
 * those fields back to null. unbind() may run only once per binding: a second call throws because
 * the holder reference is already cleared.
 */
package com.bokecc.dance.fragment;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bokecc.dance.R;

/**
 * ViewBinding
 *
 */
public class VideoPublishFragment$ActiveAdapter$ViewHolder_ViewBinding implements Unbinder {
	private VideoPublishFragment.ActiveAdapter.ViewHolder holder;

	@UiThread
	public VideoPublishFragment$ActiveAdapter$ViewHolder_ViewBinding(VideoPublishFragment.ActiveAdapter.ViewHolder holder,
			View source) {
		this.holder = holder;

		holder.mItemName = Utils.findRequiredViewAsType(source, R.id.item_name, "field 'mItemName'",
				TextView.class);
		holder.mLlActiveItem = Utils.findRequiredViewAsType(source, R.id.ll_active_item, "field 'mLlActiveItem'",
				RelativeLayout.class);
		holder.mBottom = Utils.findRequiredView(source, R.id.bottom_area, "field 'mBottom'");
	}

	@Override
	@CallSuper
	public void unbind() {
		VideoPublishFragment.ActiveAdapter.ViewHolder target = holder;
		if (target == null) throw new IllegalStateException("Bindings already cleared.");

		holder = null;
		target.mItemName = null;
		target.mLlActiveItem = null;
		target.mBottom = null;
	}
}
