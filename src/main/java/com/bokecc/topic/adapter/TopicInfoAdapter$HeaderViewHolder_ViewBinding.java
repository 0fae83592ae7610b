/*
 * Connects the nine views of the topic header holder to its fields, and later releases them. The
 * constructor keeps the holder as the target. It then resolves each field by id in the header row
 * with a typed required lookup, which throws an exception naming the field if the id is missing or
 * the view has another type. unbind reverses this: it drops the target first, so a second call
 * throws, and then nulls every field so the holder stops referencing the views.
 */
package com.bokecc.topic.adapter;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bokecc.dance.views.CircleImageView;
import com.bokecc.topic.view.TopicVoteView;
import com.ixdatia.fitness.R;

public class TopicInfoAdapter$HeaderViewHolder_ViewBinding implements Unbinder {
  private TopicInfoAdapter.HeaderViewHolder target;

  @UiThread
  public TopicInfoAdapter$HeaderViewHolder_ViewBinding(TopicInfoAdapter.HeaderViewHolder target,
      View source) {
    this.target = target;

    // tv_title is looked up through com.ixdatia.fitness.R, while the other fields name
    // com.bokecc.dance.R explicitly, as in the holder's annotations.
    target.mTvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'mTvTitle'", TextView.class);
    target.mContent = Utils.findRequiredViewAsType(source, com.bokecc.dance.R.id.content, "field 'mContent'", TextView.class);
    target.mIvTopicAvatar = Utils.findRequiredViewAsType(source, com.bokecc.dance.R.id.iv_topic_avatar, "field 'mIvTopicAvatar'", CircleImageView.class);
    target.mSponsorName = Utils.findRequiredViewAsType(source, com.bokecc.dance.R.id.sponsor_name, "field 'mSponsorName'", TextView.class);
    target.mLayoutUser = Utils.findRequiredViewAsType(source, com.bokecc.dance.R.id.layout_user, "field 'mLayoutUser'", LinearLayout.class);
    target.mTvJoinNum = Utils.findRequiredViewAsType(source, com.bokecc.dance.R.id.tv_join_num, "field 'mTvJoinNum'", TextView.class);
    target.mLayoutBottom = Utils.findRequiredViewAsType(source, com.bokecc.dance.R.id.layout_bottom, "field 'mLayoutBottom'", LinearLayout.class);
    target.mTopicVoteView = Utils.findRequiredViewAsType(source, com.bokecc.dance.R.id.voteView, "field 'mTopicVoteView'", TopicVoteView.class);
    // The image grid is bound here, and the holder's constructor sets up its layout manager and
    // adapter afterwards. That works because setupImageList runs after ButterKnife.bind returns.
    target.mRvTopicImage = Utils.findRequiredViewAsType(source, com.bokecc.dance.R.id.rv_topic_image, "field 'mRvTopicImage'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TopicInfoAdapter.HeaderViewHolder target = this.target;
    // Clearing the target before the fields makes any repeat unbind fail fast instead of nulling
    // the fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTvTitle = null;
    target.mContent = null;
    target.mIvTopicAvatar = null;
    target.mSponsorName = null;
    target.mLayoutUser = null;
    target.mTvJoinNum = null;
    target.mLayoutBottom = null;
    target.mTopicVoteView = null;
    target.mRvTopicImage = null;
  }
}
