/*
 * Binds AccountActivity's views: the constructor looks up each id in source, casts the view to the
 * field's type and writes it into the activity. For the six clickable ids it also keeps the view
 * and attaches a DebouncingOnClickListener that forwards to onViewClicked. unbind reverses this,
 * nulling the fields and removing the listeners. A missing or mistyped view makes the lookup
 * throw, with the quoted field and method names in the message.
 */
package com.bokecc.dance.activity;

import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ixdatia.fitness.R;

public class AccountActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which is how a second unbind call is detected.
   */
  private AccountActivity target;

  /**
   * Clickable views are kept only so unbind can remove their listeners.
   */
  private View viewTvBack;

  private View viewBindPhone;

  private View viewChangeBindPhone;

  private View viewPermission;

  private View viewRemoveCount;

  private View viewChangePsw;

  @UiThread
  public AccountActivity_ViewBinding(final AccountActivity target, View source) {
    this.target = target;

    View view;
    // The description names the field and method that need this view and appears in the exception
    // if the id is absent from source.
    view = Utils.findRequiredView(source, R.id.tv_back, "field 'mTvBack' and method 'onViewClicked'");
    target.mTvBack = Utils.castView(view, R.id.tv_back, "field 'mTvBack'", TextView.class);
    viewTvBack = view;
    // DebouncingOnClickListener ignores further clicks until the main thread runs its re-enable
    // step, so a quick double tap reaches onViewClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // Views without a click handler are looked up and cast in one step.
    target.mTvFinish = Utils.findRequiredViewAsType(source, R.id.tvfinish, "field 'mTvFinish'", TextView.class);
    // This id comes from butterknife.R, and the unqualified R here is com.ixdatia.fitness.R. The
    // other ids are qualified with com.bokecc.dance.R, matching the R classes used in the
    // activity's annotations.
    target.mTitle = Utils.findRequiredViewAsType(source, butterknife.R.id.title, "field 'mTitle'", TextView.class);
    view = Utils.findRequiredView(source, R.id.layout_bind_phone, "field 'mLayoutBindPhone' and method 'onViewClicked'");
    target.mLayoutBindPhone = Utils.castView(view, R.id.layout_bind_phone, "field 'mLayoutBindPhone'", RelativeLayout.class);
    viewBindPhone = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.mTvPhone = Utils.findRequiredViewAsType(source, R.id.tvPhone, "field 'mTvPhone'", TextView.class);
    view = Utils.findRequiredView(source, com.bokecc.dance.R.id.layout_change_bind_phone, "field 'mLayoutChangeBindPhone' and method 'onViewClicked'");
    target.mLayoutChangeBindPhone = Utils.castView(view, com.bokecc.dance.R.id.layout_change_bind_phone, "field 'mLayoutChangeBindPhone'", LinearLayout.class);
    viewChangeBindPhone = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, com.bokecc.dance.R.id.layout_change_psw, "field 'mLayoutChangePsw' and method 'onViewClicked'");
    target.mLayoutChangePsw = Utils.castView(view, com.bokecc.dance.R.id.layout_change_psw, "field 'mLayoutChangePsw'", RelativeLayout.class);
    viewChangePsw = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.mLayoutPhone = Utils.findRequiredViewAsType(source, com.bokecc.dance.R.id.layout_phone, "field 'mLayoutPhone'", LinearLayout.class);
    target.mCbBindWeixin = Utils.findRequiredViewAsType(source, com.bokecc.dance.R.id.cb_bind_weixin, "field 'mCbBindWeixin'", CheckBox.class);
    target.mCbBindQq = Utils.findRequiredViewAsType(source, com.bokecc.dance.R.id.cb_bind_qq, "field 'mCbBindQq'", CheckBox.class);
    target.tvPermission = Utils.findRequiredViewAsType(source, com.bokecc.dance.R.id.tv_permission, "field 'tvPermission'", TextView.class);
    target.tvPermissionTitle = Utils.findRequiredViewAsType(source, com.bokecc.dance.R.id.tv_permission_title, "field 'tvPermissionTitle'", TextView.class);
    view = Utils.findRequiredView(source, com.bokecc.dance.R.id.layout_permission, "field 'layoutPermission' and method 'onViewClicked'");
    target.layoutPermission = Utils.castView(view, com.bokecc.dance.R.id.layout_permission, "field 'layoutPermission'", RelativeLayout.class);
    viewPermission = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // No activity field uses this view, so only the listener is attached and the view kept.
    view = Utils.findRequiredView(source, com.bokecc.dance.R.id.layout_remove_count, "method 'onViewClicked'");
    viewRemoveCount = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // Clears target first, so a repeat call throws instead of running twice; after this, the
    // activity's view fields are null and later code must not touch them.
    AccountActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTvBack = null;
    target.mTvFinish = null;
    target.mTitle = null;
    target.mLayoutBindPhone = null;
    target.mTvPhone = null;
    target.mLayoutChangeBindPhone = null;
    target.mLayoutChangePsw = null;
    target.mLayoutPhone = null;
    target.mCbBindWeixin = null;
    target.mCbBindQq = null;
    target.tvPermission = null;
    target.tvPermissionTitle = null;
    target.layoutPermission = null;

    // Each stored view drops its listener so it no longer refers to target.
    viewTvBack.setOnClickListener(null);
    viewTvBack = null;
    viewBindPhone.setOnClickListener(null);
    viewBindPhone = null;
    viewChangeBindPhone.setOnClickListener(null);
    viewChangeBindPhone = null;
    viewChangePsw.setOnClickListener(null);
    viewChangePsw = null;
    viewPermission.setOnClickListener(null);
    viewPermission = null;
    viewRemoveCount.setOnClickListener(null);
    viewRemoveCount = null;
  }
}
