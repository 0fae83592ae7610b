/*
 * Generated ButterKnife binding for PayActivity. The constructor fills the five view fields from
 * the source view, and unbind sets them back to null. Each lookup is optional, so a view missing
 * from the layout leaves its field null rather than throwing.
 */
package com.bokecc.dance.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bokecc.dance.R;

public class PayActivity_ViewBinding implements Unbinder {
  private PayActivity target;

  @UiThread
  public PayActivity_ViewBinding(PayActivity target, View source) {
    this.target = target;

    // The string argument names the field only for error messages. Optional lookups do not fail
    // when the id is absent.
    target.mIvPayWeixin = Utils.findOptionalViewAsType(source, R.id.iv_pay_weixin, "field 'mIvPayWeixin'", ImageView.class);
    target.mIvPayAlipay = Utils.findOptionalViewAsType(source, R.id.iv_pay_alipay, "field 'mIvPayAlipay'", ImageView.class);
    target.mTvPay = Utils.findOptionalViewAsType(source, com.ixdatia.fitness.R.id.tv_pay, "field 'mTvPay'", TextView.class);
    target.mRlPayWeixin = Utils.findOptionalViewAsType(source, R.id.rl_pay_weixin, "field 'mRlPayWeixin'", RelativeLayout.class);
    target.mRlPayAli = Utils.findOptionalViewAsType(source, R.id.rl_pay_ali, "field 'mRlPayAli'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PayActivity target = this.target;
    // Unbinding twice throws, because target is cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mIvPayWeixin = null;
    target.mIvPayAlipay = null;
    target.mTvPay = null;
    target.mRlPayWeixin = null;
    target.mRlPayAli = null;
  }
}
