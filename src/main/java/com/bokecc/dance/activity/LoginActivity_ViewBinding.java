/*
 * Connects LoginActivity's view fields to the views of an inflated layout and routes taps on ten
 * of them to onViewClicked. The constructor looks up each view by id, fails if one is absent, and
 * casts it to its field's type. For each clickable view it keeps a private reference and installs
 * a debouncing listener. unbind reverses all of this: it nulls every field on the target, removes
 * each installed listener and drops the private references. Because target is null after that, a
 * second call throws.
 */
package com.bokecc.dance.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ixdatia.fitness.R;

public class LoginActivity_ViewBinding implements Unbinder {
  /**
   * Cleared in unbind, and a null value marks the binding as already released.
   */
  private LoginActivity target;

  /**
   * These references exist only so unbind can detach the listeners set in the constructor.
   */
  private View tvBackView;
  private View tvFinishView;
  private View llLoginCountryView;
  private View ivLoginClearView;
  private View tvForgetView;
  private View tvSubmitView;
  private View tvWeixinView;
  private View tvQqView;
  private View tvServiceView;
  private View tvPolicyView;

  /**
   * Runs on the UI thread after inflation. Each required lookup fails with a message naming the
   * field and method quoted in its argument, so a layout missing one of these ids cannot be bound.
   */
  @UiThread
  public LoginActivity_ViewBinding(final LoginActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.tv_back, "field 'mTvBack' and method 'onViewClicked'");
    target.mTvBack = Utils.castView(view, R.id.tv_back, "field 'mTvBack'", TextView.class);
    tvBackView = view;
    // DebouncingOnClickListener ignores a repeat tap that arrives before the first one has been
    // handled, so a quick double tap reaches onViewClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.tvfinish, "field 'mTvRegist' and method 'onViewClicked'");
    target.mTvRegist = Utils.castView(view, R.id.tvfinish, "field 'mTvRegist'", TextView.class);
    tvFinishView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    // Views without a click handler are found and cast in one step and need no stored reference.
    target.mEtFocus = Utils.findRequiredViewAsType(source, R.id.et_focus, "field 'mEtFocus'", EditText.class);
    target.mEdtphone = Utils.findRequiredViewAsType(source, R.id.edtphone, "field 'mEdtphone'", EditText.class);
    target.mTvLoginCountry = Utils.findRequiredViewAsType(source, R.id.tv_login_country, "field 'mTvLoginCountry'", TextView.class);
    view = Utils.findRequiredView(source, R.id.ll_login_country, "field 'mLlLoginCountry' and method 'onViewClicked'");
    target.mLlLoginCountry = Utils.castView(view, R.id.ll_login_country, "field 'mLlLoginCountry'", LinearLayout.class);
    llLoginCountryView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_login_clear, "field 'mIvLoginClear' and method 'onViewClicked'");
    target.mIvLoginClear = Utils.castView(view, R.id.iv_login_clear, "field 'mIvLoginClear'", ImageView.class);
    ivLoginClearView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    target.mEdtpsd = Utils.findRequiredViewAsType(source, R.id.edtpsd, "field 'mEdtpsd'", EditText.class);
    view = Utils.findRequiredView(source, R.id.tvforget, "field 'mTvforget' and method 'onViewClicked'");
    target.mTvforget = Utils.castView(view, R.id.tvforget, "field 'mTvforget'", TextView.class);
    tvForgetView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.tvSubmit, "field 'mTvSubmit' and method 'onViewClicked'");
    target.mTvSubmit = Utils.castView(view, R.id.tvSubmit, "field 'mTvSubmit'", TextView.class);
    tvSubmitView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_weixin, "field 'mTvWeixin' and method 'onViewClicked'");
    target.mTvWeixin = Utils.castView(view, R.id.tv_weixin, "field 'mTvWeixin'", TextView.class);
    tvWeixinView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_qq, "field 'mTvQq' and method 'onViewClicked'");
    target.mTvQq = Utils.castView(view, R.id.tv_qq, "field 'mTvQq'", TextView.class);
    tvQqView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_service, "field 'mTvService' and method 'onViewClicked'");
    target.mTvService = Utils.castView(view, R.id.tv_service, "field 'mTvService'", TextView.class);
    tvServiceView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_policy, "field 'mTvPolicy' and method 'onViewClicked'");
    target.mTvPolicy = Utils.castView(view, R.id.tv_policy, "field 'mTvPolicy'", TextView.class);
    tvPolicyView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    // This id comes from the com.bokecc.dance resource class while the others use the imported R.
    // Both are looked up in the same source view, and a plain View needs no cast.
    target.mBottomLine = Utils.findRequiredView(source, com.bokecc.dance.R.id.bottom_line, "field 'mBottomLine'");
    target.mHeader = Utils.findRequiredView(source, R.id.header, "field 'mHeader'");
  }

  /**
   * Copying target into a local lets the method clear this.target right away, so a repeated call
   * hits the null check instead of touching released views.
   */
  @Override
  @CallSuper
  public void unbind() {
    LoginActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields keeps the activity from holding views after unbind.
    target.mTvBack = null;
    target.mTvRegist = null;
    target.mEtFocus = null;
    target.mEdtphone = null;
    target.mTvLoginCountry = null;
    target.mLlLoginCountry = null;
    target.mIvLoginClear = null;
    target.mEdtpsd = null;
    target.mTvforget = null;
    target.mTvSubmit = null;
    target.mTvWeixin = null;
    target.mTvQq = null;
    target.mTvService = null;
    target.mTvPolicy = null;
    target.mBottomLine = null;
    target.mHeader = null;

    // Each listener is removed before its reference is dropped, so these views stop calling back
    // into the activity.
    tvBackView.setOnClickListener(null);
    tvBackView = null;
    tvFinishView.setOnClickListener(null);
    tvFinishView = null;
    llLoginCountryView.setOnClickListener(null);
    llLoginCountryView = null;
    ivLoginClearView.setOnClickListener(null);
    ivLoginClearView = null;
    tvForgetView.setOnClickListener(null);
    tvForgetView = null;
    tvSubmitView.setOnClickListener(null);
    tvSubmitView = null;
    tvWeixinView.setOnClickListener(null);
    tvWeixinView = null;
    tvQqView.setOnClickListener(null);
    tvQqView = null;
    tvServiceView.setOnClickListener(null);
    tvServiceView = null;
    tvPolicyView.setOnClickListener(null);
    tvPolicyView = null;
  }
}
