/*
 * Finds the fragment's two banner views by id and casts them, throwing if either is missing or has
 * another type. unbind clears both fields and the stored target.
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

public class NewMessageFragment_ViewBinding implements Unbinder {
  private NewMessageFragment target;

  @UiThread
  public NewMessageFragment_ViewBinding(NewMessageFragment target, View source) {
    this.target = target;

    target.rl_message_auto = Utils.findRequiredViewAsType(source, R.id.rl_message_auto, "field 'rl_message_auto'", RelativeLayout.class);
    target.tv_message_auto = Utils.findRequiredViewAsType(source, R.id.tv_message_auto, "field 'tv_message_auto'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    NewMessageFragment target = this.target;
    // Because target is nulled below, a second unbind call lands here and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rl_message_auto = null;
    target.tv_message_auto = null;
  }
}
