package com.bokecc.active.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ixdatia.fitness.R;

/**
 * ButterKnife binding for ActiveTemplateActivity. It finds each view in source and assigns the
 * activity's field. A required view missing from the layout fails here at bind time.
 */
public class ActiveTemplateActivity_ViewBinding implements Unbinder {
  private ActiveTemplateActivity target;

  @UiThread
  public ActiveTemplateActivity_ViewBinding(ActiveTemplateActivity target, View source) {
    this.target = target;

    target.mTvBack = Utils.findRequiredViewAsType(source, R.id.tv_back, "field 'mTvBack'", TextView.class);
    target.mIvBack = Utils.findRequiredViewAsType(source, R.id.ivback, "field 'mIvBack'", ImageView.class);
    target.mTvTitle = Utils.findRequiredViewAsType(source, butterknife.R.id.title, "field 'mTvTitle'", TextView.class);
    target.mIvFinish = Utils.findRequiredViewAsType(source, R.id.ivfinish, "field 'mIvFinish'", ImageView.class);
    target.mIvBackground = Utils.findRequiredViewAsType(source, R.id.iv_background, "field 'mIvBackground'", ImageView.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, com.bokecc.dance.R.id.rcv_attention, "field 'mRecyclerView'", RecyclerView.class);
    target.mllEmptyView = Utils.findRequiredViewAsType(source, com.bokecc.dance.R.id.ll_empty_view, "field 'mllEmptyView'", LinearLayout.class);
    target.mProgressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'mProgressBar'", ProgressBar.class);
    target.mPaishe = Utils.findRequiredViewAsType(source, com.bokecc.dance.R.id.tv_paishe, "field 'mPaishe'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ActiveTemplateActivity target = this.target;
    // unbind may run only once; a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first makes any later call hit the check above. Nulling the fields stops the
    // activity holding the views after unbind.
    this.target = null;

    target.mTvBack = null;
    target.mIvBack = null;
    target.mTvTitle = null;
    target.mIvFinish = null;
    target.mIvBackground = null;
    target.mRecyclerView = null;
    target.mllEmptyView = null;
    target.mProgressBar = null;
    target.mPaishe = null;
  }
}
