/*
 * Connects a TopicItemView's fields to views found inside a source view, and sends clicks on ten
 * of those views to the target's onViewClicked. The constructor looks up each id and casts the
 * view to the field's declared type. For each clickable view it also keeps its own reference, so
 * unbind can later remove the listener even after the target's field has been nulled. The topic
 * detail, topic-all and comment text views and two plain line views get no listener. unbind may
 * run only once: it nulls every bound field on the target, then clears the listeners and drops the
 * kept views.
 */
package com.bokecc.topic.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bokecc.dance.R;
import com.bokecc.dance.views.CircleImageView;

public class TopicItemView_ViewBinding implements Unbinder {
  /**
   * Set in the constructor and nulled by the first unbind; a null value is how a second unbind is
   * detected.
   */
  private TopicItemView target;

  /**
   * This and the other nine View fields below are kept only so unbind can remove their click
   * listeners; nothing else reads them.
   */
  private View avatarView;

  private View userNameView;

  private View topicTimeView;

  private View topicFollowView;

  private View topicDelView;

  private View topicImageView;

  private View topicLoveView;

  private View topicShareView;

  private View topicNameView;

  private View topicRootView;

  @UiThread
  public TopicItemView_ViewBinding(final TopicItemView target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.iv_topic_avatar, "field 'mIvTopicAvatar' and method 'onViewClicked'");
    target.mIvTopicAvatar = Utils.castView(view, R.id.iv_topic_avatar, "field 'mIvTopicAvatar'", CircleImageView.class);
    avatarView = view;
    // The debouncing base class filters rapid repeated taps before doClick runs, so one quick
    // double tap does not run onViewClicked twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // All ten listeners call the same method with the clicked view, so onViewClicked has to
        // tell the sources apart, for example by v.getId().
        target.onViewClicked(v);
      }
    });
    // This id comes from com.ixdatia.fitness.R, not com.bokecc.dance.R. Ids from either class must
    // resolve to a view inside source.
    view = Utils.findRequiredView(source, com.ixdatia.fitness.R.id.tv_user_name, "field 'mTvUserName' and method 'onViewClicked'");
    target.mTvUserName = Utils.castView(view, com.ixdatia.fitness.R.id.tv_user_name, "field 'mTvUserName'", TextView.class);
    userNameView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_topic_time, "field 'mTvTopicTime' and method 'onViewClicked'");
    target.mTvTopicTime = Utils.castView(view, R.id.tv_topic_time, "field 'mTvTopicTime'", TextView.class);
    topicTimeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_topic_follow, "field 'mTvTopicFollow' and method 'onViewClicked'");
    target.mTvTopicFollow = Utils.castView(view, R.id.tv_topic_follow, "field 'mTvTopicFollow'", TextView.class);
    topicFollowView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_topic_del, "field 'mIvTopicDel' and method 'onViewClicked'");
    target.mIvTopicDel = Utils.castView(view, R.id.iv_topic_del, "field 'mIvTopicDel'", ImageView.class);
    topicDelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    // The view is found and cast in one call because no listener is attached and no reference
    // needs to be kept for unbind.
    target.mTvTopicDetail = Utils.findRequiredViewAsType(source, R.id.tv_topic_detail, "field 'mTvTopicDetail'", TextView.class);
    target.mTvTopicAll = Utils.findRequiredViewAsType(source, R.id.tv_topic_all, "field 'mTvTopicAll'", TextView.class);
    view = Utils.findRequiredView(source, R.id.rv_topic_image, "field 'mRvTopicImage' and method 'onViewClicked'");
    target.mRvTopicImage = Utils.castView(view, R.id.rv_topic_image, "field 'mRvTopicImage'", RecyclerView.class);
    topicImageView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_topic_love, "field 'mTopicLove' and method 'onViewClicked'");
    target.mTopicLove = Utils.castView(view, R.id.tv_topic_love, "field 'mTopicLove'", TextView.class);
    topicLoveView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.mTopicComment = Utils.findRequiredViewAsType(source, R.id.tv_topic_comment, "field 'mTopicComment'", TextView.class);
    view = Utils.findRequiredView(source, R.id.tv_topic_share, "field 'mTopicShare' and method 'onViewClicked'");
    target.mTopicShare = Utils.castView(view, R.id.tv_topic_share, "field 'mTopicShare'", TextView.class);
    topicShareView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_topic_name, "field 'mTopicName' and method 'onViewClicked'");
    target.mTopicName = Utils.castView(view, R.id.tv_topic_name, "field 'mTopicName'", TextView.class);
    topicNameView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    // The root layout is clickable too; a tap on a child that has its own listener is consumed by
    // that child, so only taps elsewhere in the row reach the root's listener.
    view = Utils.findRequiredView(source, R.id.rl_topic_root, "field 'mRlTopicRoot' and method 'onViewClicked'");
    target.mRlTopicRoot = Utils.castView(view, R.id.rl_topic_root, "field 'mRlTopicRoot'", RelativeLayout.class);
    topicRootView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    // These two are kept as plain View and are not cast, so any view class in the layout is
    // accepted.
    target.mLineDotted = Utils.findRequiredView(source, R.id.line_dotted, "field 'mLineDotted'");
    target.mLineBg = Utils.findRequiredView(source, R.id.line_bg, "field 'mLineBg'");
    // Like the user-name id, this id is taken from the other R class and must still resolve inside
    // source.
    target.layout_small_level = Utils.findRequiredView(source, com.ixdatia.fitness.R.id.layout_small_level, "field 'layout_small_level'");
  }

  @Override
  @CallSuper
  public void unbind() {
    TopicItemView target = this.target;
    // Guards against a second call, which would otherwise read fields that are already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mIvTopicAvatar = null;
    target.mTvUserName = null;
    target.mTvTopicTime = null;
    target.mTvTopicFollow = null;
    target.mIvTopicDel = null;
    target.mTvTopicDetail = null;
    target.mTvTopicAll = null;
    target.mRvTopicImage = null;
    target.mTopicLove = null;
    target.mTopicComment = null;
    target.mTopicShare = null;
    target.mTopicName = null;
    target.mRlTopicRoot = null;
    target.mLineDotted = null;
    target.mLineBg = null;
    target.layout_small_level = null;

    // Removing the listeners matters because each anonymous listener captures target; otherwise
    // any view that outlives this binding would still keep the item view reachable.
    avatarView.setOnClickListener(null);
    avatarView = null;
    userNameView.setOnClickListener(null);
    userNameView = null;
    topicTimeView.setOnClickListener(null);
    topicTimeView = null;
    topicFollowView.setOnClickListener(null);
    topicFollowView = null;
    topicDelView.setOnClickListener(null);
    topicDelView = null;
    topicImageView.setOnClickListener(null);
    topicImageView = null;
    topicLoveView.setOnClickListener(null);
    topicLoveView = null;
    topicShareView.setOnClickListener(null);
    topicShareView = null;
    topicNameView.setOnClickListener(null);
    topicNameView = null;
    topicRootView.setOnClickListener(null);
    topicRootView = null;
  }
}
