/*
 * Shows a flat list of `TDVideoModel` as rows of two videos side by side. `getCount` halves the
 * list size, rounding up. `getView` maps row p to list indexes 2p and 2p+1, then fills each slot
 * or hides it. Taps on a cover or title go to `onVideoClick`. It drops null and non-playable
 * videos, reports exposure and action logs, counts stat events and launches the player, and it
 * sends a search-click log when enabled. Page info, search info, tab, header and log provider are
 * plain fields read at bind or click time, so they must be set before rows are shown or tapped.
 */
package com.bokecc.dance.adapter;

import android.app.Activity;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bokecc.log.ActionLogger;
import com.bokecc.basic.utils.GlideUtils;
import com.bokecc.basic.utils.IntentUtils;
import com.bokecc.basic.utils.StatUtils;
import com.bokecc.basic.utils.TextFormatUtils;
import com.bokecc.dance.R;
import com.bokecc.dance.models.TDVideoModel;
import com.bokecc.dance.sdk.SdkConfig;
import com.bokecc.dance.serverlog.SearchLog;
import com.bokecc.dance.task.SearchResultLogger;
import com.bokecc.dance.views.CircleImageView;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.ixdatia.liblog.provider.ExposureInfoProvider;
import com.ixdatia.liblog.request.ReportParams;
import com.ixdatia.liblog.video.ExposureData;

import java.util.ArrayList;

public class VideoTutorialAdapter extends BaseAdapter {

    /**
     * Shared with the caller, not copied. Each row reads two consecutive entries.
     */
    private ArrayList<TDVideoModel> videoList;

    private LayoutInflater inflater;

    /**
     * Gates the search-click log sent after a video is opened.
     */
    private boolean logEnabled = false;
    private int listType = 0;
    private String keyword = "";
    private String searchTag = "";
    /**
     * Used in both the video report and the `SearchLog` passed to the player.
     */
    private String ptype = "";

    /**
     * Only forwarded to the search-click log.
     */
    private String pageSource;

    /**
     * Value 3 adds an extra stat event on play clicks.
     */
    private int tabType = -1;

    /**
     * Together with a non-empty `headerTitle`, value 0 shows the header on row 0 only.
     */
    private int headerType = -1;
    private String headerTitle = "";

    private Activity activity;

    private String pageFrom = "";
    private String pageTag = "";

    /**
     * May be null. When set and it returns exposure data, it supplies the profile source type, the
     * player source and all click reports.
     */
    private ExposureInfoProvider logProvider;

    public VideoTutorialAdapter(ArrayList<TDVideoModel> messageList, Activity activity) {
        super();
        this.videoList = messageList;
        this.inflater = activity.getLayoutInflater();
        this.activity = activity;
    }

    public void setPageInfo(String from, String pageTag) {
        this.pageFrom = from;
        this.pageTag = pageTag;
    }

    public void setTabType(int type) {
        this.tabType = type;
    }

    public void setHeaderType(int type) {
        this.headerType = type;
    }

    public void setHeaderTitle(String headerTitle) {
        this.headerTitle = headerTitle;
    }

    public void setSearchInfo(boolean logEnabled, int listType, String keyword,
                              String searchTag, String ptype, String pageSource) {
        this.logEnabled = logEnabled;
        this.listType = listType;
        this.keyword = keyword;
        this.searchTag = searchTag;
        this.ptype = ptype;
        this.pageSource = pageSource;
    }

    public void setLogProvider(ExposureInfoProvider logProvider) {
        this.logProvider = logProvider;
    }

    @Override
    public int getCount() {
        // Rows hold two videos, so the count rounds up. For example, 5 videos gives 5/2+1 = 3
        // rows, 4 gives 2 and an empty list gives 0.
        return videoList.size() % 2 == 0 ? videoList.size() / 2
                : (videoList.size() / 2 + 1);
    }

    @Override
    public boolean areAllItemsEnabled() {
        // Rows are never enabled as list items, so taps are handled only by the listeners set on
        // covers, titles and avatars.
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        return false;
    }

    @Override
    public Object getItem(int position) {
        // Indexes the flat video list by the given value, not by row, and returns null at or past
        // the list size.
        if (this.videoList != null && position < this.videoList.size()) {
            return this.videoList.get(position);
        } else {
            return null;
        }
    }

    @Override
    public long getItemId(int id) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        TutorialViewHolder holder;
        View view;
        // Standard view recycling: the holder lives in the view tag, so every field below must be
        // reset on each bind.
        if (convertView == null) {
            view = inflater.inflate(R.layout.item_video_tutorial, parent, false);
            holder = new TutorialViewHolder(view);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (TutorialViewHolder) view.getTag();
        }
        // The header is set to GONE in every other case, so a recycled row 0 view does not keep it
        // elsewhere.
        if (headerType == 0 && position == 0 && !TextUtils.isEmpty(headerTitle)) {
            holder.headerTitleView.setVisibility(View.VISIBLE);
            holder.headerTitleView.setText(headerTitle);
        } else {
            holder.headerTitleView.setVisibility(View.GONE);
        }
        // each row shows two videos side by side
        int firstIndex = position * 2;
        // For example, with 5 videos row 2 gives indexes 4 and 5. Since 5 equals the size, the row
        // shows only video 4 and the second slot is blank. With 6 videos both slots are filled.
        int secondIndex = position * 2 + 1;
        final TDVideoModel firstVideo;
        final TDVideoModel secondVideo;
        // If neither index is in range, both slots are blank.
        if (secondIndex < videoList.size()) {
            firstVideo = videoList.get(firstIndex);
            secondVideo = videoList.get(secondIndex);
        } else if (secondIndex == videoList.size()) {
            firstVideo = videoList.get(firstIndex);
            secondVideo = null;
        } else {
            firstVideo = null;
            secondVideo = null;
        }
        if (firstVideo != null) {
            holder.contentView1.setVisibility(View.VISIBLE);
            holder.loveCount1.setVisibility(View.VISIBLE);
            // An empty like count shows "0" rather than hiding the field.
            if (TextUtils.isEmpty(firstVideo.getGood_total())) {
                holder.loveCount1.setText("0");
            } else {
                holder.loveCount1.setText(TextFormatUtils.formatCount(firstVideo.getGood_total()));
            }
            // Flower count is hidden when missing or "0".
            if (TextUtils.isEmpty(firstVideo.getFlower_num()) || "0".equals(firstVideo.getFlower_num())) {
                holder.flowerCount1.setVisibility(View.GONE);
            } else {
                holder.flowerCount1.setVisibility(View.VISIBLE);
                holder.flowerCount1.setText(TextFormatUtils.formatCount(firstVideo.getFlower_num()));
            }
            // Highlight text wins over the title. Each one has its `<em>` marks recoloured, is
            // unescaped and then rendered as HTML.
            if (!TextUtils.isEmpty(firstVideo.getHighlight())) {
                holder.contentView1.setText(Html.fromHtml(TextFormatUtils.unescapeHtml(
                        highlightText(firstVideo.getHighlight()))));
            } else if (!TextUtils.isEmpty(firstVideo.getTitle())) {
                holder.contentView1.setText(Html.fromHtml(TextFormatUtils.unescapeHtml(
                        highlightText(firstVideo.getTitle()))));
            } else {
                holder.contentView1.setText("");
                holder.contentView1.setVisibility(View.GONE);
            }
            // Cover is cropped round at 480x270, with the default picture as placeholder and error
            // image.
            if (!TextUtils.isEmpty(firstVideo.getPic()) && activity != null) {
                GlideUtils.displayUrlSizedCropRound(TextFormatUtils.addApiHost(firstVideo.getPic()), holder.cover1,
                        R.drawable.defaut_pic, R.drawable.defaut_pic, 480, 270);
            } else {
                holder.cover1.setImageResource(R.drawable.defaut_pic);
            }
            // A missing or "0" uid hides the avatar and binds no profile click.
            if (TextUtils.isEmpty(firstVideo.getUid()) || "0".equals(firstVideo.getUid())) {
                holder.avatar1.setVisibility(View.GONE);
            } else {
                holder.avatar1.setVisibility(View.VISIBLE);
                if (TextUtils.isEmpty(firstVideo.getAvatar())) {
                    holder.avatar1.setImageResource(R.drawable.default_round_head);
                } else {
                    GlideUtils.displayUrlBitmapCallback(TextFormatUtils.addApiHost(firstVideo.getAvatar()),
                            holder.avatar1, R.drawable.default_round_head, R.drawable.default_round_head, 200, 200);
                }
                // The uid rides on the view under key `iv_tag1`, so the click handler reads
                // whatever uid was last bound.
                holder.avatar1.setTag(R.id.iv_tag1, firstVideo.getUid());
                holder.avatar1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    @SensorsDataInstrumented
                    public void onClick(View v) {
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                        if (v.getTag(R.id.iv_tag1) != null) {
                            String uid = v.getTag(R.id.iv_tag1).toString();
                            // Uses the provider's source type when exposure data exists, otherwise
                            // falls back to source type 16.
                            if (logProvider != null && logProvider.onGet() != null) {
                                IntentUtils.openUserProfileFrom(activity, uid, logProvider.onGet().sourceType);
                            } else {
                                IntentUtils.openUserProfileFrom(activity, uid, 16);
                            }
                        }
                    }
                });
            }
            // The video is stored on the cover under the cover's own id. The click reads it back
            // instead of holding the row's local variable.
            holder.cover1.setTag(holder.cover1.getId(), firstVideo);
            holder.cover1.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View view) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(view);
                    final TDVideoModel videoModel = (TDVideoModel) view.getTag(holder.cover1.getId());
                    onVideoClick(videoModel);
                }
            });
            holder.contentView1.setTag(holder.contentView1.getId(), firstVideo);
            holder.contentView1.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View view) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(view);
                    final TDVideoModel videoModel = (TDVideoModel) view.getTag(holder.contentView1.getId());
                    onVideoClick(videoModel);
                }
            });
            // Forcing these visible here also reverses the GONE set on the title when a video has
            // neither highlight nor title.
            holder.cover1.setVisibility(View.VISIBLE);
            holder.contentView1.setVisibility(View.VISIBLE);
            // Joins child category, difficulty label and genre with " . ". For example, child "A",
            // a degree found in `difficultyLabels` with label L, and genre "G" give "A . L . G".
            StringBuilder duration = new StringBuilder();
            if (!TextUtils.isEmpty(firstVideo.child_category_txt)) {
                duration.append(firstVideo.child_category_txt);
            }
            // The difficulty label is added only for a non-empty, non-"0" degree that has an entry
            // in `difficultyLabels`.
            if (!TextUtils.isEmpty(firstVideo.getDegree()) && !"0".equals(firstVideo.getDegree())
                    && SdkConfig.difficultyLabels.containsKey(firstVideo.getDegree())) {
                if (!TextUtils.isEmpty(firstVideo.child_category_txt)) {
                    duration.append(" . ");
                    duration.append(SdkConfig.difficultyLabels.get(firstVideo.getDegree()).toString());
                } else {
                    duration.append(SdkConfig.difficultyLabels.get(firstVideo.getDegree()).toString());
                }
            }
            if (!TextUtils.isEmpty(firstVideo.genre_txt)) {
                // Genre gets the " . " separator when the degree is non-empty and non-"0", even if
                // the degree had no label, or when a child category is present.
                if (!TextUtils.isEmpty(firstVideo.getDegree()) && !"0".equals(firstVideo.getDegree())) {
                    duration.append(" . ").append(firstVideo.genre_txt);
                } else if (!TextUtils.isEmpty(firstVideo.child_category_txt)) {
                    duration.append(" . ").append(firstVideo.genre_txt);
                } else {
                    duration.append(firstVideo.genre_txt);
                }
            }
            holder.itemLayout1.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE, so an empty first slot keeps its space in the row.
            holder.cover1.setVisibility(View.INVISIBLE);
            holder.contentView1.setVisibility(View.INVISIBLE);
            holder.avatar1.setVisibility(View.INVISIBLE);
            holder.loveCount1.setVisibility(View.INVISIBLE);
            holder.flowerCount1.setVisibility(View.INVISIBLE);
            holder.itemLayout1.setVisibility(View.INVISIBLE);
        }

        if (secondVideo != null) {
            holder.itemLayout2.setVisibility(View.VISIBLE);
            holder.loveCount2.setVisibility(View.VISIBLE);
            if (TextUtils.isEmpty(secondVideo.getGood_total())) {
                holder.loveCount2.setText("0");
            } else {
                holder.loveCount2.setText(TextFormatUtils.formatCount(secondVideo.getGood_total()));
            }
            if (TextUtils.isEmpty(secondVideo.getFlower_num()) || "0".equals(secondVideo.getFlower_num())) {
                holder.flowerCount2.setVisibility(View.GONE);
            } else {
                holder.flowerCount2.setVisibility(View.VISIBLE);
                holder.flowerCount2.setText(TextFormatUtils.formatCount(secondVideo.getFlower_num()));
            }
            // Made visible before the text is chosen, so the GONE below is the last word when
            // there is no highlight or title.
            holder.contentView2.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(secondVideo.getHighlight())) {
                holder.contentView2.setText(Html.fromHtml(TextFormatUtils.unescapeHtml(
                        highlightText(secondVideo.getHighlight()))));
            } else if (!TextUtils.isEmpty(secondVideo.getTitle())) {
                holder.contentView2.setText(Html.fromHtml(TextFormatUtils.unescapeHtml(
                        highlightText(secondVideo.getTitle()))));
            } else {
                holder.contentView2.setText("");
                holder.contentView2.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(secondVideo.getPic()) && activity != null) {
                GlideUtils.displayUrlSizedCropRound(TextFormatUtils.addApiHost(secondVideo.getPic()), holder.cover2,
                        R.drawable.defaut_pic, R.drawable.defaut_pic, 480, 270);
            } else {
                holder.cover2.setImageResource(R.drawable.defaut_pic);
            }
            if (TextUtils.isEmpty(secondVideo.getUid()) || "0".equals(secondVideo.getUid())) {
                holder.avatar2.setVisibility(View.GONE);
            } else {
                if (TextUtils.isEmpty(secondVideo.getAvatar())) {
                    holder.avatar2.setImageResource(R.drawable.default_round_head);
                } else {
                    GlideUtils.displayUrlBitmapCallback(TextFormatUtils.addApiHost(secondVideo.getAvatar()),
                            holder.avatar2, R.drawable.default_round_head, R.drawable.default_round_head, 200, 200);
                }
                holder.avatar2.setVisibility(View.VISIBLE);
                // Same uid-on-tag scheme as the first slot, under key `iv_tag2`.
                holder.avatar2.setTag(R.id.iv_tag2, secondVideo.getUid());
                holder.avatar2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    @SensorsDataInstrumented
                    public void onClick(View v) {
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                        if (v.getTag(R.id.iv_tag2) != null) {
                            String uid = v.getTag(R.id.iv_tag2).toString();
                            if (logProvider != null && logProvider.onGet() != null) {
                                IntentUtils.openUserProfileFrom(activity, uid, logProvider.onGet().sourceType);
                            } else {
                                IntentUtils.openUserProfileFrom(activity, uid, 16);
                            }
                        }
                    }
                });
            }
            holder.cover2.setTag(holder.cover2.getId(), secondVideo);
            holder.cover2.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View view) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(view);
                    final TDVideoModel videoModel = (TDVideoModel) view.getTag(holder.cover2.getId());
                    onVideoClick(videoModel);
                }
            });
            holder.contentView2.setTag(holder.contentView2.getId(), secondVideo);
            holder.contentView2.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View view) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(view);
                    final TDVideoModel videoModel = (TDVideoModel) view.getTag(holder.contentView2.getId());
                    onVideoClick(videoModel);
                }
            });
            holder.cover2.setVisibility(View.VISIBLE);
            holder.contentView2.setVisibility(View.VISIBLE);
            StringBuilder duration = new StringBuilder();
            if (!TextUtils.isEmpty(secondVideo.child_category_txt)) {
                duration.append(secondVideo.child_category_txt);
            }
            if (!TextUtils.isEmpty(secondVideo.getDegree()) && !"0".equals(secondVideo.getDegree())
                    && SdkConfig.difficultyLabels.containsKey(secondVideo.getDegree())) {
                if (!TextUtils.isEmpty(secondVideo.child_category_txt)) {
                    duration.append(" . ");
                    duration.append(SdkConfig.difficultyLabels.get(secondVideo.getDegree()).toString());
                } else {
                    duration.append(SdkConfig.difficultyLabels.get(secondVideo.getDegree()).toString());
                }
            }
            if (!TextUtils.isEmpty(secondVideo.genre_txt)) {
                // In this slot the genre separator depends only on the degree. With a child
                // category but no degree, the genre follows it with no separator.
                if (!TextUtils.isEmpty(secondVideo.getDegree()) && !"0".equals(secondVideo.getDegree())) {
                    duration.append(" . ").append(secondVideo.genre_txt);
                } else {
                    duration.append(secondVideo.genre_txt);
                }
            }
        } else {
            // Reached on the last row of an odd-sized list. INVISIBLE keeps the first slot at its
            // normal width.
            holder.cover2.setVisibility(View.INVISIBLE);
            holder.contentView2.setVisibility(View.INVISIBLE);
            holder.loveCount2.setVisibility(View.INVISIBLE);
            holder.flowerCount2.setVisibility(View.INVISIBLE);
            holder.avatar2.setVisibility(View.INVISIBLE);
            holder.itemLayout2.setVisibility(View.INVISIBLE);
        }
        return view;
    }

    /**
     * Always counts the play click. Tab type 3 adds a local-video event first.
     */
    private void trackPlayClick() {
        if (tabType == 3) {
            StatUtils.countEvent(activity, "EVENT_HOME_LOCAL_VIDEO");
        }
        StatUtils.countEvent(activity, "MUSIC_RANK_VEDIOLIST_PLAY_CLICK");
    }

    /**
     * For example, "a<em>b</em>" becomes "a<font color='#ff9800'>b</font>". Null or empty input
     * gives "".
     */
    private String highlightText(String text) {
        if (!TextUtils.isEmpty(text)) {
            return text.replace("<em>", "<font color='#ff9800'>")
                    .replace("</em>", "</font>");
        }
        return "";
    }

    private void sendWatchLog(String page, String pos, String vid,
                              String keyword, String searchTag, String ptype, String pageSource) {
        // String concatenation turns a null page or position into the text "null". The last two
        // arguments are always "" and null.
        SearchResultLogger.logSearchResultClick(page + "", pos + "", vid, keyword,
                searchTag, ptype, pageSource, "", null);
    }

    private void onVideoClick(TDVideoModel videoModel) {
        // Drops the tap without logging or playing when the video is null or its status does not
        // parse to 0.
        if (videoModel == null) {
            return;
        } else {
            // only videos with status 0 are playable
            if (videoModel != null && TextFormatUtils.parseIntSafe(videoModel.getStatus()) != 0) {
                return;
            }
        }
        // Reports and stats are sent before the player is launched. The search-click log follows
        // only after launch.
        reportVideoStats(videoModel);
        trackPlayClick();
        String tdSource = "";
        // Source stays "" when there is no provider or it returns no exposure data.
        if (logProvider != null && logProvider.onGet() != null) {
            tdSource = logProvider.onGet().source;
        }
        IntentUtils.playVideo(activity, videoModel,
                pageFrom, pageTag, videoModel.page, videoModel.position,
                createSearchLog(), tdSource);
        if (logEnabled) {
            sendWatchLog(videoModel.page, videoModel.position,
                    videoModel.getVid(), keyword, searchTag, ptype, pageSource);
        }
    }

    private void reportVideoStats(TDVideoModel model) {
        // Without exposure data, neither the video report nor the action event is sent.
        if (logProvider != null && logProvider.onGet() != null) {
            ExposureData exposureData = logProvider.onGet();
            // Combines the exposure context with this video's fields plus the current `ptype` and
            // keyword.
            new ReportParams.Builder()
                    .applyVideoInfo(exposureData)
                    .applyExposure(model)
                    .setType(ptype)
                    .setKey(keyword)
                    .build()
                    .reportVideo();
            // The action event takes page, source, module and refresh number from the exposure
            // context, and the rest from the clicked video.
            ActionLogger.TrackEventBuilder eventBuilder = new ActionLogger.TrackEventBuilder()
                    .setPageName(exposureData.cPage)
                    .setSource(exposureData.source)
                    .setModuleName(exposureData.cModule)
                    .setRefreshNo(exposureData.refreshNo)
                    .setVid(model.getVid())
                    .setRecinfo(model.getRecinfo())
                    .setRtoken(model.getRtoken())
                    .setShowRank(model.getShowRank())
                    .setPosRank(model.getPosrank())
                    .setPosition(model.getPosition())
                    .setPage(model.getPage())
                    .setVidType(Integer.toString(model.getVid_type()))
                    .setUid(model.getUid())
                    .setKeyword(keyword)
                    .setItemType(Integer.toString(model.getItem_type()));
            ActionLogger.LogSender.send(eventBuilder);
        }
    }

    private SearchLog createSearchLog() {
        // A new log is built on each click, so it reflects the `ptype` and keyword set at that
        // moment.
        SearchLog sLog = new SearchLog();
        sLog.setPtype(ptype);
        sLog.setKeyword(keyword);
        return sLog;
    }

    /**
     * Holds both slots' views plus the header. contentView1's id is taken from
     * com.ixdatia.fitness.R, unlike the others.
     */
    public class TutorialViewHolder {

        public TextView contentView1;
        public TextView contentView2;
        public ImageView cover1;
        public ImageView cover2;
        public TextView headerTitleView;

        public CircleImageView avatar1;
        public CircleImageView avatar2;

        public TextView loveCount1;
        public TextView flowerCount1;
        public TextView loveCount2;
        public TextView flowerCount2;

        public RelativeLayout itemLayout1;
        public RelativeLayout itemLayout2;

        public TutorialViewHolder(View view) {
            contentView1 = (TextView) view.findViewById(com.ixdatia.fitness.R.id.tvContent1);
            contentView2 = (TextView) view.findViewById(R.id.tvContent2);
            cover1 = (ImageView) view.findViewById(R.id.ivImageView1);
            cover2 = (ImageView) view.findViewById(R.id.ivImageView2);
            headerTitleView = (TextView) view.findViewById(R.id.tv_header_title);

            // The avatar view ids are the same ids used above as tag keys for the uid.
            avatar1 = (CircleImageView) view.findViewById(R.id.iv_tag1);
            avatar2 = (CircleImageView) view.findViewById(R.id.iv_tag2);

            loveCount1 = (TextView) view.findViewById(R.id.tv_tutorial_love1);
            loveCount2 = (TextView) view.findViewById(R.id.tv_tutorial_love2);
            flowerCount1 = (TextView) view.findViewById(R.id.tv_tutorial_flower1);
            flowerCount2 = (TextView) view.findViewById(R.id.tv_tutorial_flower2);

            itemLayout1 = (RelativeLayout) view.findViewById(R.id.rl_item_1);
            itemLayout2 = (RelativeLayout) view.findViewById(R.id.rl_item_2);
        }

    }
}
