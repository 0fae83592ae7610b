/*
 * Butter Knife view binding for TinySongSearchActivity. Every view is a required lookup, so a
 * missing id makes binding fail, and each found view is assigned to a field on the activity. Back,
 * feedback and bottom views are also given debouncing click listeners that call onbackClick,
 * on_tv_feedback_Click and on_ll_bottom_Click. Those three views are kept here so that unbind can
 * detach their listeners. unbind nulls the activity's fields, and a second call throws.
 */
package com.bokecc.tinyvideo.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bokecc.dance.views.ClearableSearchSongEditText;
import com.ixdatia.fitness.R;

public class TinySongSearchActivity_ViewBinding implements Unbinder {
  private TinySongSearchActivity target;

  /**
   * Kept only so that unbind can detach the listener; the same holds for the two fields below.
   */
  private View tvBackView;

  private View tvFeedbackView;

  private View llBottomView;

  @UiThread
  public TinySongSearchActivity_ViewBinding(final TinySongSearchActivity target, View source) {
    this.target = target;

    View view;
    // The back view is looked up once, cast into mTvBack and used as the click target, so field
    // and listener share one view.
    view = Utils.findRequiredView(source, R.id.tv_back, "field 'mTvBack' and method 'onbackClick'");
    target.mTvBack = Utils.castView(view, R.id.tv_back, "field 'mTvBack'", TextView.class);
    tvBackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onbackClick();
      }
    });
    target.mTvDone = Utils.findRequiredViewAsType(source, com.bokecc.dance.R.id.tv_done, "field 'mTvDone'", TextView.class);
    target.mRlUpOp = Utils.findRequiredViewAsType(source, com.bokecc.dance.R.id.rl_up_op, "field 'mRlUpOp'", RelativeLayout.class);
    target.mEdtSearch = Utils.findRequiredViewAsType(source, R.id.edt_search, "field 'mEdtSearch'", ClearableSearchSongEditText.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.rec_view, "field 'mRecyclerView'", RecyclerView.class);
    // The feedback view is handled the same way: it serves as both the mTvFeedback field and the
    // feedback click target.
    view = Utils.findRequiredView(source, R.id.tv_feedback, "field 'mTvFeedback' and method 'on_tv_feedback_Click'");
    target.mTvFeedback = Utils.castView(view, R.id.tv_feedback, "field 'mTvFeedback'", TextView.class);
    tvFeedbackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.on_tv_feedback_Click();
      }
    });
    target.ll_top = Utils.findRequiredViewAsType(source, R.id.ll_top, "field 'll_top'", LinearLayout.class);
    // Bound as a plain View with no cast, so any view type with this id is accepted.
    target.v_bottom = Utils.findRequiredView(source, com.bokecc.dance.R.id.v_bottom, "field 'v_bottom'");
    // The bottom view serves as both the ll_bottom field and the target for on_ll_bottom_Click.
    view = Utils.findRequiredView(source, com.bokecc.dance.R.id.ll_bottom, "field 'll_bottom' and method 'on_ll_bottom_Click'");
    target.ll_bottom = Utils.castView(view, com.bokecc.dance.R.id.ll_bottom, "field 'll_bottom'", LinearLayout.class);
    llBottomView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.on_ll_bottom_Click();
      }
    });
    target.iv_play = Utils.findRequiredViewAsType(source, R.id.iv_play, "field 'iv_play'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TinySongSearchActivity target = this.target;
    // The target is nulled on the first call, so a second unbind throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTvBack = null;
    target.mTvDone = null;
    target.mRlUpOp = null;
    target.mEdtSearch = null;
    target.mRecyclerView = null;
    target.mTvFeedback = null;
    target.ll_top = null;
    target.v_bottom = null;
    target.ll_bottom = null;
    target.iv_play = null;

    // Listeners are removed so that the released views keep no reference to the activity.
    tvBackView.setOnClickListener(null);
    tvBackView = null;
    tvFeedbackView.setOnClickListener(null);
    tvFeedbackView = null;
    llBottomView.setOnClickListener(null);
    llBottomView = null;
  }
}
