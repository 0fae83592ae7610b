/*
 * Binds AtFansActivity's view fields to views found under a given root view, and clears them
 * again. The constructor looks up each view by id: the first six may be absent and then stay null,
 * v_line uses a plain findViewById, and the last five must exist or the lookup fails. unbind nulls
 * every field and the stored target, so a second call throws IllegalStateException.
 */
package com.bokecc.dance.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bokecc.dance.R;

public class AtFansActivity_ViewBinding implements Unbinder {
  /**
   * Holds the bound activity until unbind; null marks the bindings as already cleared.
   */
  private AtFansActivity target;

  @UiThread
  public AtFansActivity_ViewBinding(AtFansActivity target, View source) {
    this.target = target;

    target.mLlAt = Utils.findOptionalViewAsType(source, R.id.ll_at, "field 'mLlAt'", LinearLayout.class);
    target.mEtAt = Utils.findOptionalViewAsType(source, R.id.et_at, "field 'mEtAt'", EditText.class);
    target.mTvAtCancel = Utils.findOptionalViewAsType(source, R.id.tv_at_cancel, "field 'mTvAtCancel'", TextView.class);
    target.mIvAtEtsearch = Utils.findOptionalViewAsType(source, R.id.iv_at_etsearch, "field 'mIvAtEtsearch'", ImageView.class);
    target.mRlAtSearch = Utils.findOptionalViewAsType(source, R.id.rl_at_search, "field 'mRlAtSearch'", RelativeLayout.class);
    target.mRlSearch = Utils.findOptionalViewAsType(source, R.id.rl_search, "field 'mRlSearch'", RelativeLayout.class);
    // Looked up by a plain findViewById with an id from another R class. It stays null if the
    // layout lacks it, with no error.
    target.v_line = source.findViewById(com.ixdatia.fitness.R.id.v_line);
    target.mEtStartActive = Utils.findRequiredViewAsType(source, R.id.et_start_active, "field 'mEtStartActive'", EditText.class);
    target.mTvStartActive = Utils.findRequiredViewAsType(source, R.id.tv_start_active, "field 'mTvStartActive'", TextView.class);
    target.mTvStartActiveTitle = Utils.findRequiredViewAsType(source, R.id.tv_start_active_title, "field 'mTvStartActiveTitle'", TextView.class);
    target.mLlStartActive = Utils.findRequiredViewAsType(source, R.id.ll_start_active, "field 'mLlStartActive'", LinearLayout.class);
    target.mSeperator = Utils.findRequiredView(source, R.id.start_active_seperator, "field 'mSeperator'");
  }

  @Override
  @CallSuper
  public void unbind() {
    AtFansActivity target = this.target;
    // Checks the target before nulling it, so only the first unbind call clears the fields.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mLlAt = null;
    target.mEtAt = null;
    target.mTvAtCancel = null;
    target.mIvAtEtsearch = null;
    target.mRlAtSearch = null;
    target.mRlSearch = null;
    target.v_line = null;
    target.mEtStartActive = null;
    target.mTvStartActive = null;
    target.mTvStartActiveTitle = null;
    target.mLlStartActive = null;
    target.mSeperator = null;
  }
}
