/*
 * Finds TopicVoteView's radio group and commit text view inside source, checking that each has the
 * expected class, and nulls both on unbind. A second unbind throws.
 */
package com.bokecc.topic.view;

import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bokecc.dance.R;

public class TopicVoteView_ViewBinding implements Unbinder {
  private TopicVoteView target;

  @UiThread
  public TopicVoteView_ViewBinding(TopicVoteView target, View source) {
    this.target = target;

    target.mRadioGroup = Utils.findRequiredViewAsType(source, R.id.radioGroup, "field 'mRadioGroup'", RadioGroup.class);
    // The commit id is taken from the other R class, matching the BindView annotation on the
    // field; it must still resolve inside source.
    target.mCommit = Utils.findRequiredViewAsType(source, com.ixdatia.fitness.R.id.commit, "field 'mCommit'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TopicVoteView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRadioGroup = null;
    target.mCommit = null;
  }
}
