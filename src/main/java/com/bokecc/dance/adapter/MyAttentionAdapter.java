/*
 * Extends BaseFeedAdapter for TDVideoModel feed rows and adds a header of recommended accounts
 * plus an extra sub-header driven by NewVideoUserController. createViewHolder tags the header view
 * with recommendList so that ItemHeadHolder can inflate one child per recommendation; subclasses
 * then fill those children in onBindHeaderViewHolder. bindItemHolder sets the time and count
 * labels by layoutStyle and item type, and sends cover and description taps to handleItemClick.
 * handleItemClick first notifies the optional OnHeaderClickListener, then opens a tiny-video, live
 * or regular player depending on the item type.
 */
package com.bokecc.dance.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bokecc.basic.utils.AppLogger;
import com.bokecc.basic.utils.CommonUtils;
import com.bokecc.basic.utils.IntentUtils;
import com.bokecc.basic.utils.RelativeTimeFormatter;
import com.bokecc.basic.utils.StatUtils;
import com.bokecc.dance.R;
import com.bokecc.dance.app.BaseActivity;
import com.bokecc.dance.models.TDVideoModel;
import com.bokecc.dance.serverlog.EventLog;
import com.bokecc.features.newvideo.NewVideoUserController;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.ixdatia.datasdk.model.NewVideoUserModel;
import com.ixdatia.datasdk.model.RecommendFollowModel;

import java.util.ArrayList;
import java.util.List;

public class MyAttentionAdapter<T> extends BaseFeedAdapter<TDVideoModel> {
  /**
   * Starts empty, so a header created before setRecommendList gets a list with zero entries.
   * ItemHeadHolder also accepts null if null is passed in.
   */
  private List<RecommendFollowModel> recommendList = new ArrayList<RecommendFollowModel>();
  public ItemSubHeadHolder subHeadHolder;
  public OnHeaderClickListener headerListener;

  public MyAttentionAdapter(Context context) {
    super(context);
    this.context = context;
  }

  /**
   * Replaces the reference and rebinds all rows. Header holders that already exist keep the list
   * object and child count they got at creation, because the tag is written only in
   * createViewHolder.
   */
  public void setRecommendList(List list) {
    this.recommendList = list;
    notifyDataSetChanged();
  }

  @Override
  protected RecyclerView.ViewHolder createViewHolder(View view) {
    // Must come before the holder constructor, which reads this tag to decide how many child rows
    // to inflate.
    view.setTag(recommendList);
    return new ItemHeadHolder(view);
  }

  @Override
  protected RecyclerView.ViewHolder createExtraViewHolder(View view) {
    // Stored in a public field so that other code can reach the sub-header's controller; each call
    // replaces the earlier reference.
    subHeadHolder = new ItemSubHeadHolder(context, view);
    return subHeadHolder;
  }

  public void setAdListener(OnHeaderClickListener listener) {
    this.headerListener = listener;
  }

  @Override
  public void bindItemHolder(final RecyclerView.ViewHolder holder, final int position, final int subPosition) {
    final ItemHolder itemHolder = (ItemHolder) holder;
    // The base class binds the shared fields first, and this method then overrides which labels
    // are visible.
    super.bindItemHolder(itemHolder, position, subPosition);
    final TDVideoModel video = items.get(position);
    // With layoutStyle 2 the relative creation time is always shown. Otherwise live items (type 2)
    // hide play count, time and comment count, and every other item shows only the time.
    if (layoutStyle == 2) {
      itemHolder.timeText.setVisibility(View.VISIBLE);
      itemHolder.timeText.setText(RelativeTimeFormatter.formatRelative(video.getCreatetime()));
    } else {
      if (video.getItem_type() == 2) {
        // 直播
        itemHolder.playCountText.setVisibility(View.GONE);
        itemHolder.timeText.setVisibility(View.GONE);
        itemHolder.commentsCountText.setVisibility(View.GONE);
      } else {
        itemHolder.playCountText.setVisibility(View.GONE);
        itemHolder.timeText.setVisibility(View.VISIBLE);
        itemHolder.timeText.setText(RelativeTimeFormatter.formatRelative(video.getCreatetime()));
        itemHolder.commentsCountText.setVisibility(View.GONE);
      }
    }
    // The cover and the description share one handler, with position and video captured at bind
    // time.
    itemHolder.coverImage.setOnClickListener(new View.OnClickListener() {
      @Override
      @SensorsDataInstrumented
      public void onClick(View v) {
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
        handleItemClick(position, video);
      }
    });
    itemHolder.descText.setOnClickListener(new View.OnClickListener() {
      @Override
      @SensorsDataInstrumented
      public void onClick(View v) {
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
        handleItemClick(position, video);
      }
    });
  }

  private void handleItemClick(int position, TDVideoModel video) {
    // The listener hears about every tap, of any item type, before navigation starts.
    if (headerListener != null) {
      headerListener.onHeaderClick(position);
    }
    if (video.getItem_type() == 3) {
      if (layoutStyle == 2) {
        StatUtils.countEvent(context, "EVENT_FOLLOW_SVIDEO_CLICK");
      }
      // Missing dimensions are replaced by 720x960 and written back into the model, so the scale
      // below never divides by zero.
      if (video.getWidth() == 0 || video.getHeight() == 0) {
        video.setWidth(720);
        video.setHeight(960);
      }
      // scale is the screen width divided by the video width, times the video height. On a
      // 1080-pixel-wide screen, a 720x960 video gives 1080/720*960 = 1440.
      float scale = (float) CommonUtils.getScreenWidth(context)
          * 1.0f / (float) video.getWidth() * ((float) video.getHeight());
      reportItemLog(video);
      IntentUtils.openTinyVideo((Activity) context, video, source,
          sourceId, video.page, video.position, scale, null, getLogPageId());
    } else if (video.getItem_type() == 2) {
      if (layoutStyle == 2) {
        StatUtils.countEvent(context, "EVENT_FOLLOW_LIVE_CLICK");
        StatUtils.countEvent(context, "EVENT_ZHIBO_SOURCE_GUANZHU");
      }
      IntentUtils.openLivePlayChecked((Activity) context, "" + video.getUid(), source, sourceId,
          7);
    } else {
      if (layoutStyle == 2) {
        StatUtils.countEvent(context, "EVENT_FOLLOW_VIDEO_CLICK");
      }
      reportItemLog(video);
      IntentUtils.playVideoForResult((Activity) context, video, source,
          sourceId, video.page, video.position, getLogPageId());
    }
  }

  @Override
  public void onBindHeaderViewHolder(final RecyclerView.ViewHolder holder, int position) {
    super.onBindHeaderViewHolder(holder, position);
    AppLogger.info(logTag, "onBindViewHeader");
  }


  @Override
  protected int getItemLayoutId() {
    return R.layout.layout_header_attention_fragment;
  }

  @Override
  protected int getFooterLayoutId() {
    return R.layout.com_attention_subheader;
  }

  public static class ItemSubHeadHolder extends RecyclerView.ViewHolder {
    public NewVideoUserController controller;

    public ItemSubHeadHolder(final Context context, View view) {
      super(view);
      if (controller == null) {
        // The controller wraps the sub-header view and casts context to BaseActivity, so the
        // adapter must be created from a BaseActivity. Selecting a user opens that user's
        // new-video list and reports e_idol_frame_click.
        controller = new NewVideoUserController((BaseActivity) context, view,
            true);
        controller.setListener(new NewVideoUserController.OnItemSelectedListener() {
          @Override
          public void onItemSelected(NewVideoUserModel userModel) {
            IntentUtils.openNewVideoList(context, userModel);
            EventLog.reportEvent2("e_idol_frame_click");
          }
        });
      }
    }
  }

  public static class ItemHeadHolder extends RecyclerView.ViewHolder {
    public LinearLayout headerContainer;
    public TextView moreView;
    public ImageView bannerView;
    public View titleView;
    public View contentView;

    public ItemHeadHolder(View itemView) {
      super(itemView);
      // Any of these lookups returns null when the layout lacks the id; only headerContainer is
      // checked here before use.
      headerContainer = (LinearLayout) itemView.findViewById(com.ixdatia.fitness.R.id.ll_hs_container);
      moreView = (TextView) itemView.findViewById(com.ixdatia.fitness.R.id.tv_more);
      bannerView = (ImageView) itemView.findViewById(com.ixdatia.fitness.R.id.iv_banner);
      titleView = itemView.findViewById(R.id.ll_header_title);
      contentView = itemView.findViewById(R.id.sv_content);
      if (headerContainer != null) {
        // The tag was set by createViewHolder just before this constructor ran. One
        // item_my_attention_header child is added per entry, and inflating with a null parent
        // ignores the layout_ attributes on that layout's root.
        List list = (List) itemView.getTag();
        if (null != list) {
          LayoutInflater inflater = LayoutInflater.from(itemView.getContext());
          for (int i = 0; i < list.size(); i++) {
            View item = inflater.inflate(R.layout.item_my_attention_header, null);
            headerContainer.addView(item);
          }
        }
      }
    }
  }

  public interface OnHeaderClickListener {
    void onHeaderClick(int position);
  }
}
