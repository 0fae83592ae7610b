/*
 * Assigns DialogActiveInput's four bound view fields from a source view and nulls them again on
 * unbind. Each lookup is required, so a missing id, or a view of the wrong type, throws during
 * construction. unbind works once; a second call throws IllegalStateException.
 */
package com.bokecc.basic.dialog;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bokecc.dance.R;
import com.bokecc.dance.views.MentionEditText;

public class DialogActiveInput_ViewBinding implements Unbinder {
  private DialogActiveInput target;

  @UiThread
  public DialogActiveInput_ViewBinding(DialogActiveInput target, View source) {
    this.target = target;

    target.mLlSend = Utils.findRequiredViewAsType(source, R.id.layoutsend, "field 'mLlSend'", LinearLayout.class);
    target.edtReply = Utils.findRequiredViewAsType(source, R.id.edtReply, "field 'edtReply'", MentionEditText.class);
    target.tvSend = Utils.findRequiredViewAsType(source, R.id.tvSend, "field 'tvSend'", TextView.class);
    // parent is a plain View, so it is found without a type check.
    target.parent = Utils.findRequiredView(source, R.id.rl_outside_view, "field 'parent'");
  }

  @Override
  @CallSuper
  public void unbind() {
    DialogActiveInput target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mLlSend = null;
    target.edtReply = null;
    target.tvSend = null;
    target.parent = null;
  }
}
