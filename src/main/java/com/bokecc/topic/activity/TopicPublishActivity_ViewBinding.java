/*
 * Assigns TopicPublishActivity's bound view fields by finding each id in the source view and
 * checking its type, then sets them back to null on unbind. The constructor fails at once if a
 * required view is missing or has a different type.
 */
package com.bokecc.topic.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ixdatia.fitness.R;

public class TopicPublishActivity_ViewBinding implements Unbinder {
  private TopicPublishActivity target;

  @UiThread
  public TopicPublishActivity_ViewBinding(TopicPublishActivity target, View source) {
    this.target = target;

    target.mIvback = Utils.findRequiredViewAsType(source, R.id.ivback, "field 'mIvback'", ImageView.class);
    // Ids come from both com.ixdatia.fitness.R and com.bokecc.dance.R, matching the classes named
    // on the activity's @BindView fields.
    target.mTvJoinTopic = Utils.findRequiredViewAsType(source, com.bokecc.dance.R.id.tv_join_topic, "field 'mTvJoinTopic'", TextView.class);
    target.mTopicIput = Utils.findRequiredViewAsType(source, R.id.et_input, "field 'mTopicIput'", EditText.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'mRecyclerView'", RecyclerView.class);
    target.mTopicDec = Utils.findRequiredViewAsType(source, com.bokecc.dance.R.id.tv_topic_dec, "field 'mTopicDec'", TextView.class);
    target.mIvClear = Utils.findRequiredViewAsType(source, com.bokecc.dance.R.id.iv_clear, "field 'mIvClear'", ImageView.class);
    target.mLayoutRoot = Utils.findRequiredViewAsType(source, com.bokecc.dance.R.id.layout_root, "field 'mLayoutRoot'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TopicPublishActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // target is set to null before the fields are cleared, so a second unbind call throws the
    // IllegalStateException above.
    this.target = null;

    target.mIvback = null;
    target.mTvJoinTopic = null;
    target.mTopicIput = null;
    target.mRecyclerView = null;
    target.mTopicDec = null;
    target.mIvClear = null;
    target.mLayoutRoot = null;
  }
}
