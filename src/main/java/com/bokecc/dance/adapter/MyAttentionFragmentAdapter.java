/*
 * Extends MyAttentionAdapter with binding for the recommended-accounts header, follow buttons and
 * a profile tap on feed rows, and exposes its rows to exposure logging through ExposureAdapter.
 * onBindHeaderViewHolder pairs the i-th recommendation in the header's tag with the i-th child
 * that ItemHeadHolder inflated. It fills each child's avatar, title, content and follow state, and
 * hands follow taps to an OnFollowClickListener. The header's horizontal scroll offset is kept in
 * a field across binds, so a rebound header returns to where the user left it.
 */
package com.bokecc.dance.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bokecc.basic.utils.GlideUtils;
import com.bokecc.basic.utils.IntentUtils;
import com.bokecc.basic.utils.StatUtils;
import com.bokecc.basic.utils.TextFormatUtils;
import com.bokecc.dance.R;
import com.bokecc.dance.models.TDVideoModel;
import com.bokecc.dance.views.ScrollViewInRecyclerView;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.ixdatia.datasdk.model.RecommendFollowModel;
import com.ixdatia.liblog.exposure.ExposureAdapter;
import com.ixdatia.liblog.exposure.ExposureItem;

import java.util.List;

public class MyAttentionFragmentAdapter<T> extends MyAttentionAdapter<T>
    implements ExposureAdapter {
  /**
   * The last horizontal offset reported by the header's scroll view, shared by every header bind
   * of this adapter.
   */
  private int scrollX;
  private OnFollowClickListener followClickListener;

  public MyAttentionFragmentAdapter(Context context) {
    super(context);
  }

  public void setOnFollowClickListener(OnFollowClickListener listener) {
    followClickListener = listener;
  }

  @Override
  public void onBindHeaderViewHolder(final RecyclerView.ViewHolder holder, int position) {
    final ItemHeadHolder headHolder = (ItemHeadHolder) holder;
    // Only view type 0 is bound as the recommendation header. super is not called, so this
    // override replaces the parent's log call for every header type.
    if (getItemViewType(position) == 0) {
      if (headHolder.moreView != null) {
        headHolder.moreView.setOnClickListener(new View.OnClickListener() {
          @Override
          @SensorsDataInstrumented
          public void onClick(View v) {
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
            IntentUtils.openRecommendFollow((Activity) context);
            StatUtils.countEvent(context, "EVENT_ATTENTION_RECOMMEND_MORE");
          }
        });
      }
      if (headHolder.headerContainer != null) {
        // This tag is the list given when the holder was created, so its size matches the number
        // of inflated children.
        List tag = (List) headHolder.itemView.getTag();
        if (null != tag) {
          for (int i = 0; i < tag.size(); i++) {
            final RecommendFollowModel f =
                (RecommendFollowModel) tag.get(i);

            View child = headHolder.headerContainer.getChildAt(i);
            // If an entry has no matching child, the whole bind stops here and the later entries
            // stay unbound.
            if (child == null) {
              return;
            }
            // Storing the callback's first argument and scrolling back to scrollX restores the
            // header's horizontal position after it is rebound.
            ScrollViewInRecyclerView scrollView = (ScrollViewInRecyclerView) headHolder.itemView.findViewById(R.id.sv_content);
            scrollView.setOnScrollChangedListener(new ScrollViewInRecyclerView.OnScrollChangedListener() {
              @Override
              public void onScrolled(int dx, int dy, int oldX, int oldY) {
                scrollX = dx;
              }

            });
            scrollView.scrollTo(scrollX, 0);
            final LinearLayout itemLayout = (LinearLayout) child.findViewById(R.id.ll_item_content);
            ImageView ivAvatar = (ImageView) child.findViewById(com.ixdatia.fitness.R.id
                .iv_avatar);
            // The avatar URL is prefixed by addApiHost and loaded with 200, 200 and
            // default_round_head for both drawable arguments.
            GlideUtils.displayUrlBitmapCallback(TextFormatUtils.addApiHost(f.getAvatar()),
                ivAvatar, R.drawable.default_round_head, R.drawable.default_round_head
                , 200, 200);
            itemLayout.setOnClickListener(new View.OnClickListener() {
              @Override
              @SensorsDataInstrumented
              public void onClick(View v) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                StatUtils.countEventWithLabel(context, "EVENT_ATTENTION_RECOMMEND_SPACE", "" + f
                    .getType());
                IntentUtils.openUserProfileFrom((Activity) context, f.getUserid(), 20);
              }
            });
            TextView tv = (TextView) child.findViewById(com.ixdatia.fitness.R.id.tv_name);
            TextView tv1 = (TextView) child.findViewById(R.id.tv_des);
            tv.setText(f.getTitle());
            tv1.setText(f.getContent());
            final TextView tvfollow = (TextView) child.findViewById(R.id.tvfollow);
            final LinearLayout ll_follow = (LinearLayout) child.findViewById(R.id.ll_follow);

            final ImageView ivfollow = (ImageView) child.findViewById(R.id.ivfollow);
            // Both branches set the text, background, text colour and icon visibility, so a
            // recycled child never mixes followed and unfollowed styling.
            if (f.isHasFollow()) {
              tvfollow.setText("已关注");
              ll_follow.setBackgroundResource(R.drawable.shape_stroke_aaaaaa_r100);
              tvfollow.setTextColor(child.getResources().getColor(R.color.c_aaaaaa));
              ivfollow.setVisibility(View.GONE);
            } else {
              tvfollow.setText("关注");
              ll_follow.setBackgroundResource(R.drawable.shape_gradient_r100);
              tvfollow.setTextColor(child.getResources().getColor(R.color.white));
              ivfollow.setVisibility(View.VISIBLE);
            }
            ll_follow.setOnClickListener(new View.OnClickListener() {
              @Override
              @SensorsDataInstrumented
              public void onClick(View v) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                // The holder is passed along so the listener can refresh this header after
                // following. Without a listener the tap does nothing beyond the tracking call.
                if (followClickListener != null) {
                  followClickListener.onFollowClick(f, headHolder);
                }
              }
            });
          }
        }
      }
    }
  }

  @Override
  public void bindItemHolder(RecyclerView.ViewHolder holder, int position, int page) {
    // The parent sets up the labels and the cover and description taps before this adds the
    // tag-image tap.
    super.bindItemHolder(holder, position, page);
    final ItemHolder itemHolder = (ItemHolder) holder;
    final TDVideoModel video = items.get(position);
    itemHolder.tagImage.setOnClickListener(new View.OnClickListener() {
      @Override
      @SensorsDataInstrumented
      public void onClick(View v) {
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
        // A tag-image tap opens the uploader's profile only when the video has a non-empty uid.
        if (!TextUtils.isEmpty(video.getUid())) {
          IntentUtils.openUserProfile((Activity) context, video.getUid(), "M004");
        }
      }
    });
  }

  public static interface OnFollowClickListener {
    void onFollowClick(RecommendFollowModel f, MyAttentionAdapter.ItemHeadHolder holder);
  }

  @Override
  public int refreshHeader() {
    // Answers ExposureAdapter with BaseFeedAdapter's header count.
    return getHeaderCount();
  }

  @Override
  public List<? extends ExposureItem> getDataList() {
    // Returns the adapter's own items list, so exposure logging sees the current feed.
    return items;
  }
}
