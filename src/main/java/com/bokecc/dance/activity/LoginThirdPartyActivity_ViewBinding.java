/*
 * Connects the four view fields of LoginThirdPartyActivity to views inside a given root for
 * ButterKnife. The constructor finds each required view by id, checks its type and assigns it.
 * unbind clears the fields and can run only once.
 */
package com.bokecc.dance.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bokecc.dance.R;

public class LoginThirdPartyActivity_ViewBinding implements Unbinder {
  private LoginThirdPartyActivity target;

  @UiThread
  public LoginThirdPartyActivity_ViewBinding(LoginThirdPartyActivity target, View source) {
    this.target = target;

    // Throws if a view is missing or of the wrong type; the quoted text names the field in that
    // error.
    target.mTvClose = Utils.findRequiredViewAsType(source, R.id.tvClose, "field 'mTvClose'", ImageView.class);
    target.mTvLoginType = Utils.findRequiredViewAsType(source, R.id.tv_login_type, "field 'mTvLoginType'", TextView.class);
    target.mIvThirdIcon = Utils.findRequiredViewAsType(source, R.id.iv_third_icon, "field 'mIvThirdIcon'", ImageView.class);
    target.mTvTips = Utils.findRequiredViewAsType(source, com.ixdatia.fitness.R.id.tv_tips, "field 'mTvTips'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    LoginThirdPartyActivity target = this.target;
    // target is cleared right after this check, so a second unbind fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTvClose = null;
    target.mTvLoginType = null;
    target.mIvThirdIcon = null;
    target.mTvTips = null;
  }
}
