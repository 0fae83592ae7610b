/*
 * ButterKnife view binding for DanceInputTextDialog: the constructor looks up each annotated view
 * under the given source view, checks its type and stores it in the dialog's package-private
 * fields, and unbind clears those fields again.
 */
package com.bokecc.dance.player;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bokecc.dance.R;
import com.bokecc.dance.views.MentionEditText;

public class DanceInputTextDialog_ViewBinding implements Unbinder {
	private DanceInputTextDialog target;

	@UiThread
	public DanceInputTextDialog_ViewBinding(DanceInputTextDialog target, View source) {
		this.target = target;

		// findRequiredViewAsType throws if the id is missing or the view has another type; the
		// quoted field name appears in that error message.
		target.mTvCommentAt = Utils.findRequiredViewAsType(source, R.id.iv_comment_at, "field 'mTvCommentAt'", ImageView.class);
		target.mLlSend = Utils.findRequiredViewAsType(source, R.id.layoutsend, "field 'mLlSend'", LinearLayout.class);
		target.edtReply = Utils.findRequiredViewAsType(source, R.id.edtReply, "field 'edtReply'", MentionEditText.class);
		target.tvSend = Utils.findRequiredViewAsType(source, R.id.tvSend, "field 'tvSend'", TextView.class);
		target.parent = Utils.findRequiredView(source, R.id.rl_outside_view, "field 'parent'");
	}

	@Override
	@CallSuper
	public void unbind() {
		DanceInputTextDialog target = this.target;
		// A second unbind fails fast because the first one cleared target.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.mTvCommentAt = null;
		target.mLlSend = null;
		target.edtReply = null;
		target.tvSend = null;
		target.parent = null;
	}
}
