/*
 * Supplies a RecyclerView of search results in which adapter position 0 is always a header (sort
 * radio buttons, tab bar, selected-tag strip, empty-state text and at most one user card), and
 * each later position p shows videos.get(p - 1). Rows are split by the model's item_type into ad
 * rows, related-word grids and ordinary video cards. The hosting screen pushes data through
 * setters that refresh either the header alone or the whole list. Clicks open players, albums or
 * profiles and report logs, which read the page data from the ExposureInfoProvider and the current
 * sortType. The keyword lookups in those logs cast context to SearchActivity2, so the adapter has
 * to be created with that activity.
 */
package com.bokecc.dance.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bokecc.log.ActionLogger;
import com.bokecc.basic.utils.ActivityUtils;
import com.bokecc.basic.utils.AppPrefs;
import com.bokecc.basic.utils.CommonUtils;
import com.bokecc.basic.utils.DurationFormatter;
import com.bokecc.basic.utils.GlideUtils;
import com.bokecc.basic.utils.IntentUtils;
import com.bokecc.basic.utils.LoginUtil;
import com.bokecc.basic.utils.RxBus;
import com.bokecc.basic.utils.ScreenUtils2;
import com.bokecc.basic.utils.StatUtils;
import com.bokecc.basic.utils.TextFormatUtils;
import com.bokecc.dance.R;
import com.bokecc.dance.activity.SearchActivity2;
import com.bokecc.dance.ads.view.AdLeftPicRightTxtView;
import com.bokecc.dance.models.ItemTypeInfoModel;
import com.bokecc.dance.models.TDVideoModel;
import com.bokecc.dance.models.rxbusevent.ClickSearchRelatedE;
import com.bokecc.dance.models.rxbusevent.ClickSearchTabE;
import com.bokecc.dance.player.views.CatchedLinearLayoutManager;
import com.bokecc.dance.serverlog.EventLog;
import com.bokecc.dance.serverlog.SearchLog;
import com.bokecc.dance.task.FollowHelper;
import com.bokecc.dance.task.SearchResultLogger;
import com.bokecc.dance.views.BoldTextView;
import com.bokecc.dance.views.CircleImageView;
import com.bokecc.dance.views.ItemTabsView;
import com.bokecc.dance.views.LevelIconBinder;
import com.bokecc.dance.views.tagcloudlayout.TagCloudLayout;
import com.bokecc.dance.views.tdwidget.TDTextView;
import com.bokecc.tinyvideo.widget.DynamicHeightImageView;
import com.hpplay.common.utils.ScreenUtil;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.ixdatia.datasdk.model.SearchHotModel;
import com.ixdatia.datasdk.model.SearchSelectTagModel;
import com.ixdatia.datasdk.model.SearchUserModel;
import com.ixdatia.datasdk.utils.HashMapReplaceNull;
import com.ixdatia.liblog.exposure.ExposureAdapter;
import com.ixdatia.liblog.exposure.ExposureItem;
import com.ixdatia.liblog.video.ExposureData;
import com.ixdatia.liblog.provider.ExposureInfoProvider;
import com.ixdatia.liblog.request.ReportParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Implementing ExposureAdapter lets exposure tracking read the raw video list from getDataList and
 * the header offset from refreshHeader.
 */
public class SearchResultSingleAdapter extends RecyclerView.Adapter implements ExposureAdapter {
    private Context context;
    /**
     * Never null through setVideos, because a null argument is ignored there. Index i of this list
     * is shown at adapter position i + 1.
     */
    private List<TDVideoModel> videos = new ArrayList<TDVideoModel>();
    private LayoutInflater inflater;
    /**
     * Screen width in pixels. It sizes the covers and picks the title text size, with 1080 or more
     * selecting the larger size.
     */
    private int screenWidth;
    /**
     * Width of one cover in pixels, computed once in the constructor and used as the decode width
     * for cover images.
     */
    private float coverWidth;
    protected String channel;
    protected String source;
    protected String pageKey;
    protected ExposureInfoProvider logInfoProvider;
    /**
     * Candidates for the header user card. setChannel sets it to null, so every reader checks for
     * null as well as empty.
     */
    private List<SearchUserModel> users = new ArrayList<>();
    /**
     * When non-empty, and the no-result case does not apply, the header shows this text with the
     * recommend section.
     */
    private String emptyHint;
    /**
     * Ordinary video cards use the adapter's default view type 0, which differs from all three of
     * these values.
     */
    protected static final int VIEWTYPE_HEADER = 101;
    protected static final int VIEWTYPE_AD = 102;
    protected static final int VIEWTYPE_RELATED = 103;
    private TabSelectListener tabSelectListener;
    /**
     * 1 when the "hottest" radio button is chosen and 2 for "newest". It also decides whether
     * flower counts are shown, and it is written into every search log as the ptype.
     */
    private int sortType = 1;
    private List<SearchSelectTagModel> selectTags;
    /**
     * Starts true and is set false by every non-null setVideos and set true nowhere else. An empty
     * result therefore shows the no-result message only after a list has actually been delivered,
     * not before the first load.
     */
    private boolean dataLoaded = true;
    /**
     * Tab index drawn in the header tab bar, changed both by setSelectedTab and by taps on the
     * tabs themselves.
     */
    private int selectedTab = 0;
    /**
     * The user card view and model from the last header bind. setFollowState and the user log
     * methods act on them, and they stay null until a header is bound with at least one user.
     */
    private View currentUserView;
    private SearchUserModel currentUser;

    /**
     * screenWidth is read before getCoverWidth runs because that method computes from it, so
     * reordering these lines would leave the cover width based on zero.
     */
    public SearchResultSingleAdapter(Context context, String channel) {
        this.context = context;
        screenWidth = ScreenUtil.getScreenWidth(this.context);
        this.coverWidth = getCoverWidth();
        this.inflater = LayoutInflater.from(this.context);

        this.channel = channel;
    }

    public void setTabSelectListener(TabSelectListener tabSelectListener) {
        this.tabSelectListener = tabSelectListener;
    }

    /**
     * Only the header shows users, so only position 0 is refreshed.
     */
    public void setUsers(List<SearchUserModel> users) {
        this.users = users;
        notifyItemChanged(0);
    }

    public void setEmptyHint(String emptyHint) {
        this.emptyHint = emptyHint;
        notifyItemChanged(0);
    }

    public void setSource(String source, String channel) {
        this.source = source;
        this.channel = channel;
    }

    /**
     * A null list keeps the current one. Otherwise the given list is stored by reference,
     * dataLoaded drops to false, and every row is rebound.
     */
    public void setVideos(List<TDVideoModel> videos) {
        if (videos == null) {
            return;
        }
        dataLoaded = false;
        this.videos = videos;
        notifyDataSetChanged();
    }

    /**
     * Rebinds the header only when the index really changes, which avoids needless header redraws
     * for repeated values.
     */
    public void setSelectedTab(int selectedTab) {
        if (this.selectedTab != selectedTab) {
            this.selectedTab = selectedTab;
            notifyItemChanged(0);
        }
    }

    /**
     * Tag chips live in the header, so only position 0 is refreshed. A null or empty list hides
     * the tag strip on the next bind.
     */
    public void setSelectTags(List<SearchSelectTagModel> selectTags) {
        this.selectTags = selectTags;
        notifyItemChanged(0);
    }


    /**
     * Half of the screen width after subtracting 12dp. For example, 1080px at 3x density gives
     * (1080 - 36) / 2 = 522px, and the cover height used later is 522 * 0.5625, about 293px.
     */
    public float getCoverWidth() {
        return (screenWidth - ScreenUtils2.dpToPx(context, 12)) / 2f;
    }

    /**
     * Without a provider, or when it returns null, every log and page id lookup falls back to
     * empty values or skips reporting.
     */
    public void setExposureProvider(ExposureInfoProvider provider) {
        this.logInfoProvider = provider;
    }

    /**
     * Position 0 is always the header. Other positions index videos at p - 1 and are typed by
     * item_type: 7 maps to the ad view, 10003 to the related-words view, and anything else to the
     * default video card.
     */
    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return VIEWTYPE_HEADER;
        }
        TDVideoModel item = this.videos.get(position - 1);
        if (item.getItem_type() == 7) {
            return VIEWTYPE_AD;
        } else if (item.getItem_type() == 10003) {
            return VIEWTYPE_RELATED;
        }
        return super.getItemViewType(position);
    }

    @Override
    public int getItemCount() {
        // The count is the number of videos plus the single header row, and only the header when
        // the list is null.
        return this.videos == null ? refreshHeader() : this.videos.size() + refreshHeader();
    }

    @Override
    public int refreshHeader() {
        return 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
        if (type == VIEWTYPE_HEADER) {
            ViewGroup view = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.layout_header_search_video, parent, false);
            return new HeaderHolder(view);
        }
        if (type == VIEWTYPE_AD) {
            return AdLeftPicRightTxtView.createViewHolder(parent);
        }
        if (type == VIEWTYPE_RELATED) {
            return new RelatedHolder(LayoutInflater.from(context).inflate(R.layout.item_search_suggest, parent, false));
        }
        View view = LayoutInflater.from(context).inflate(R.layout.item_search_result_single, parent, false);
        return new ItemHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        int type = getItemViewType(position);
        if (type == VIEWTYPE_HEADER) {
            bindHeaderHolder(holder, position);
            return;
        } else if (type == VIEWTYPE_AD) {
            bindAdHolder(holder, position);
            return;
        } else if (type == VIEWTYPE_RELATED) {
            bindRelatedHolder(holder, position);
            return;
        }
        final ItemHolder itemHolder = (ItemHolder) holder;
        final TDVideoModel video = videos.get(position - 1);
        // These defaults suit ordinary videos. The special-topic branch further down reverses
        // them, showing the play count and hiding the comment count.
        itemHolder.tvPlayCount.setVisibility(View.GONE);
        itemHolder.tvCommentsCount.setVisibility(View.VISIBLE);
        itemHolder.tvCommentsCount.setText(TextFormatUtils.formatCount(video.getGood_total()));

        // Duration is a string of seconds. An empty or non-numeric value leaves 0, and "125"
        // becomes 125000 ms for the formatter.
        int duration = 0;
        try {
            if (!TextUtils.isEmpty(video.getDuration())) {
                duration = Integer.parseInt(video.getDuration());
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        itemHolder.tvVideoDuration.setText(DurationFormatter.formatDuration(duration * 1000));

        String flower = video.getFlower_num();
        // The flower count is shown only when sorting by hottest (sortType 1) and the value is
        // neither empty nor "0". Otherwise the view is hidden, so a recycled card does not show an
        // old count.
        if (sortType == 1 && !TextUtils.isEmpty(flower) && !"0".equals(flower)) {
            itemHolder.tvFlower.setVisibility(View.VISIBLE);
            itemHolder.tvFlower.setText(TextFormatUtils.formatCount(flower));
        } else {
            itemHolder.tvFlower.setVisibility(View.GONE);
        }
        if (screenWidth >= 1080) {
            itemHolder.tvItemDes.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        } else {
            itemHolder.tvItemDes.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        }
        itemHolder.tvItemDes.setText(video.getTitle());
        // A non-empty highlight replaces the plain title just set. An empty one leaves the plain
        // title in place.
        setHighlightText(video.getHighlight(), itemHolder.tvItemDes);
        itemHolder.ivItemCover.setRatio(0.5625f);

        // The decode size matches the card's 0.5625 height-to-width ratio, for example 522 x 293
        // for the cover width computed above.
        String url = TextFormatUtils.addApiHost(video.getPic());
        GlideUtils.displayUrlSizedRoundOffset(
                url,
                itemHolder.ivItemCover, R.drawable.defaut_pic,
                R.drawable.defaut_pic,
                (int) (coverWidth),
                (int) (coverWidth * 0.5625f));

        // The avatar is shown only for a non-null uid other than "0".
        if (!"0".equals(video.getUid()) && video.getUid() != null) {
            itemHolder.ivTag.setVisibility(View.VISIBLE);
            loadAvatar(video.getAvatar(), itemHolder.ivTag);
        } else {
            itemHolder.ivTag.setVisibility(View.GONE);
        }

        itemHolder.tvItemDes.setLines(2);
        itemHolder.tvItemDes.setEllipsize(TextUtils.TruncateAt.END);

        // Cover and title share the same behaviour: special topics (item_type 14) open the album
        // or page, and every other type plays the item and reports the click.
        itemHolder.ivItemCover.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                if (video.getItem_type() == 14) {
                    openSpecialTopic(video);
                } else {
                    handleItemClick(video);
                    reportVideoClick(video);
                }
            }
        });

        itemHolder.tvItemDes.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                if (video.getItem_type() == 14) {
                    openSpecialTopic(video);
                } else {
                    handleItemClick(video);
                    reportVideoClick(video);
                }
            }
        });

        // With no provider data the profile opens with 0 as its origin. Otherwise the provider's
        // pageId is passed along.
        itemHolder.ivTag.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                if (!TextUtils.isEmpty(video.getUid())) {
                    if (logInfoProvider == null || logInfoProvider.onGet() == null) {
                        IntentUtils.openUserProfileFrom((Activity) context, video.getUid(), 0);
                    } else {
                        IntentUtils.openUserProfile((Activity) context, video.getUid(), logInfoProvider.onGet().pageId);
                    }
                }
            }
        });

        // For a special topic that carries tags, the topic's tags are copied onto the video model
        // itself, so the tag cloud below shows them. The model is changed as a side effect of
        // binding.
        boolean haveTag = video.getItem_type() == 14 && video.getSpecial_topic() != null
                && video.getSpecial_topic().getTags() != null && !video.getSpecial_topic().getTags().isEmpty();
        if (haveTag) {
            video.setTags(video.getSpecial_topic().getTags());
        }
        // The follow label is hidden first so that a recycled holder only shows it when
        // showFollowTag runs for this item.
        itemHolder.tvTagView.setVisibility(View.GONE);

        if (isFollowed(video)) {
            showFollowTag(itemHolder, video);
        }

        // The tag cloud appears only when no follow label is showing and the item has tags.
        // Otherwise it is INVISIBLE, not GONE, so it keeps its space in the row.
        if (itemHolder.tvTagView.getVisibility() != View.VISIBLE && video.getTags() != null && video.getTags().size() > 0) {
            itemHolder.tcVideoTags.setVisibility(View.VISIBLE);
            SearchTagAdapter adapter = new SearchTagAdapter(context, video.getTags());
            itemHolder.tcVideoTags.reset();
            itemHolder.tcVideoTags.setAdapter(adapter);
        } else {
            itemHolder.tcVideoTags.setVisibility(View.INVISIBLE);
        }

        // Special topics override the title, highlight, cover and count with the topic's own data.
        // When the topic object is null, the card keeps the video data bound above but still
        // switches its visibilities.
        if (video.getItem_type() == 14) {
            itemHolder.tvAlbum.setVisibility(View.VISIBLE);
            itemHolder.tvFlower.setVisibility(View.GONE);
            itemHolder.tvCommentsCount.setVisibility(View.GONE);
            itemHolder.ivTag.setVisibility(View.GONE);
            itemHolder.tvPlayCount.setVisibility(View.VISIBLE);
            if (video.getSpecial_topic() != null) {
                String title = video.getSpecial_topic().getName();
                String pic = video.getSpecial_topic().getPic();
                String highlight = video.getSpecial_topic().getHighlight();
                String commentsCount = video.getSpecial_topic().getHits_total();
                itemHolder.tvItemDes.setText(title);
                setHighlightText(highlight, itemHolder.tvItemDes);
                itemHolder.ivItemCover.setRatio(0.5625f);
                // The topic's hits total is what appears in the play-count view for special
                // topics.
                itemHolder.tvPlayCount.setText(TextFormatUtils.formatCount(commentsCount));
                url = TextFormatUtils.addApiHost(pic);
                GlideUtils.displayUrlSizedRoundOffset(
                        url,
                        itemHolder.ivItemCover, R.drawable.defaut_pic,
                        R.drawable.defaut_pic,
                        (int) (coverWidth),
                        (int) (coverWidth * 0.5625f));
            }
        } else {
            itemHolder.tvAlbum.setVisibility(View.GONE);
        }

        itemHolder.mIvPlay.setVisibility(View.VISIBLE);
    }

    /**
     * Only the exact string "1" counts as followed, so null or any other value shows no follow
     * label.
     */
    private boolean isFollowed(TDVideoModel video) {
        return TextUtils.equals("1", video.getIsfollow());
    }

    /**
     * Besides showing the label, this sets videoTagType to 3 on the model, so the model records
     * which tag was displayed.
     */
    private void showFollowTag(ItemHolder itemHolder, TDVideoModel video) {
        // 显示关注标签
        video.videoTagType = 3;
        itemHolder.tvTagView.setVisibility(View.VISIBLE);
        itemHolder.tvTagView.setCompoundDrawables(null, null, null, null);
        itemHolder.tvTagView.setText("你的关注");
        itemHolder.tvTagView.setShapeColors(ContextCompat.getColor(context, R.color.c_ccff9800), ContextCompat.getColor(context, R.color.c_ccff9800));
    }

    /**
     * Does nothing without a hosting activity or a topic. A non-empty topic url takes priority and
     * opens through ItemTypeInfoModel, logged with extra param "2". Otherwise a non-empty id opens
     * the album, logged with "1". When both are empty nothing opens and nothing is logged.
     */
    private void openSpecialTopic(TDVideoModel video) {
        Activity activity = ActivityUtils.getActivity(context);
        if (activity == null) {
            return;
        }
        if (video.getSpecial_topic() != null) {
            String id = video.getSpecial_topic().getId();
            String url = video.getSpecial_topic().getUrl();
            String title = video.getSpecial_topic().getName();

            if (!TextUtils.isEmpty(url)) {
                ItemTypeInfoModel itemTypeInfoModel = new ItemTypeInfoModel();
                itemTypeInfoModel.setActivitype(ItemTypeInfoModel.ActivityType.MESSAGE);
                itemTypeInfoModel.setType("3");
                itemTypeInfoModel.setId(url);
                itemTypeInfoModel.setName(title);
                itemTypeInfoModel.setActivity(activity);
                itemTypeInfoModel.itemOnclick();

                reportSpecialTopicLog(video, "2");
            } else if (!TextUtils.isEmpty(id)) {
                IntentUtils.openVideoAlbum(activity, id, "M034");
                reportSpecialTopicLog(video, "1");
            }
        }
    }

    /**
     * Sends a type-27 click report for the topic. The provider's refreshNo goes in as the refresh
     * number and its pageId as the module name, and both are empty strings when no provider data
     * exists.
     */
    private void reportSpecialTopicLog(TDVideoModel video, String extraParams) {
        String objectId = video.getSpecial_topic().getId();
        String rtoken = video.getRtoken();
        String recinfo = video.getRecinfo();
        String show_rank = video.getShowRank();
        String posrank = video.getPosRank();
        String item_id = getLogSourceId();

        new ReportParams.Builder()
                .setObjectId(objectId)
                .setRequestToken(rtoken)
                .setRecInfo(recinfo)
                .setShowRank(show_rank)
                .setPosRank(posrank)
                .setRefreshNo(item_id)
                .setType("27")
                .setModuleName(getLogPageId())
                .setExtraParams(extraParams)
                .build()
                .reportClick();
    }

    /**
     * A fresh grid of two columns and a fresh adapter are set on every bind, so no state carries
     * over from a recycled row.
     */
    private void bindRelatedHolder(RecyclerView.ViewHolder holder, int position) {
        TDVideoModel item = videos.get(position - 1);
        RelatedHolder h = (RelatedHolder) holder;
        h.rvGuessSug.setLayoutManager(new GridLayoutManager(context, 2));
        h.rvGuessSug.setAdapter(new SugAdapter(context, item.searchSugModels));
    }

    @Override
    public List<? extends ExposureItem> getDataList() {
        return videos;
    }

    /**
     * The default head is set first so that a recycled view never shows a previous avatar while
     * loading or when the url is empty.
     */
    private void loadAvatar(String avatarUrl, ImageView avatar) {
        avatar.setImageResource(R.drawable.default_round_head);
        if (!TextUtils.isEmpty(avatarUrl)) {
            String url = TextFormatUtils.addApiHost(avatarUrl);
            GlideUtils.displayUrlSizedCircle(
                    url, avatar,
                    R.drawable.default_round_head, R.drawable.default_round_head);
        }
    }

    /**
     * Converts the search engine's <em> markers into colored font tags and renders them as HTML,
     * so "a<em>b</em>" shows "b" in that color. An empty highlight leaves the view's text
     * unchanged.
     */
    private void setHighlightText(String highlight, TextView textView) {
        if (!TextUtils.isEmpty(highlight)) {
            textView.setText(
                    Html.fromHtml(
                            highlight.replace("<em>", "<font color='#F00F00'>")
                                    .replace("</em>", "</font>")
                    )
            );
        }
    }

    /**
     * Item types 6 and 3 open the small-video player. Types 5 and 2 open a collection or a live
     * room without calling logVideoClick. Every other type plays the video and logs the click.
     */
    private void handleItemClick(TDVideoModel item) {
        if (item.getItem_type() == 6) {
            // Missing dimensions fall back to 720 x 960, which also avoids dividing by zero below.
            // The player height scales the item to the screen width: at 1080px wide, 1080 / 720 *
            // 960 = 1440.
            if (item.getHeight() == 0 || item.getWidth() == 0) {
                item.setWidth(720);
                item.setHeight(960);
            }
            float height = 1.0f * CommonUtils.getScreenWidth(context) / item.getWidth() * item.getHeight();
            logVideoClick(item);
            IntentUtils.openTinyVideo(context, item,
                    source, channel, item.page, item.position, height, buildSearchLog(item), getLogPageId());
        } else if (item.getItem_type() == 3) {
            if (item.getHeight() == 0 || item.getWidth() == 0) {
                item.setWidth(720);
                item.setHeight(960);
            }
            float height = 1.0f * CommonUtils.getScreenWidth(context) / item.getWidth() * item.getHeight();
            logVideoClick(item);
            IntentUtils.openTinyVideo(context, item,
                    source, channel, item.page, item.position, height, buildSearchLog(item), getLogPageId());
        } else if (item.getItem_type() == 5) {
            IntentUtils.openTinyVideoCollection((Activity) context, item.getVtype(), item.getOid());
        } else if (item.getItem_type() == 2) {
            IntentUtils.openLivePlayChecked((Activity) context, "" + item.getUid(),
                    source, channel, 18);
        } else {
            logVideoClick(item);
            IntentUtils.playVideo((Activity) context, item, source, channel,
                    item.page, item.position, buildSearchLog(item), getLogPageId());
        }
    }

    /**
     * Lists related search words as tappable text, one row per word, with its own word list.
     */
    public static class SugAdapter extends RecyclerView.Adapter {
        Context context;
        List<SearchHotModel> words;

        SugAdapter(Context context, List<SearchHotModel> words) {
            this.context = context;
            this.words = words;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            return new SugHolder(LayoutInflater.from(context).inflate(R.layout.item_search_suggest_word, viewGroup, false));
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, final int position) {
            // The suggestion layout's root view must be a TextView, since it is cast and used
            // directly as the label.
            TextView tv = (TextView) viewHolder.itemView;
            int vPad = ScreenUtils2.dpToPx(6);
            int hPad = ScreenUtils2.dpToPx(10);
            tv.setPadding(hPad, vPad, hPad, vPad);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            final String word = words.get(position).getWord();
            tv.setText(word);
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    // The tapped word and its one-based position are posted on RxBus for whoever
                    // runs the new search, and the same one-based position goes into the click
                    // event log.
                    RxBus.getInstance().post(new ClickSearchRelatedE(word, "" + (position + 1)));
                    HashMapReplaceNull<String, Object> params = new HashMapReplaceNull<>();
                    params.put("event_id", "e_search_result_page_related_click");
                    params.put("p_position", position + 1);
                    EventLog.sendEvent(params);
                }
            });
        }

        @Override
        public int getItemCount() {
            return words.size();
        }
    }

    public static class SugHolder extends RecyclerView.ViewHolder {
        public SugHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    /**
     * The row's nested RecyclerView is looked up once here, and bindRelatedHolder reuses it on
     * every bind.
     */
    public static class RelatedHolder extends RecyclerView.ViewHolder {
        RecyclerView rvGuessSug;

        public RelatedHolder(View itemView) {
            super(itemView);
            rvGuessSug = itemView.findViewById(R.id.rv_guess_sug);
        }
    }

    /**
     * The ad view is reset before the model is set, so a recycled ad view does not show the
     * previous ad. Every ad in this list gets ad type "17" and the same extra p_source value for
     * its logs.
     */
    private void bindAdHolder(RecyclerView.ViewHolder holder, int position) {
        TDVideoModel item = this.videos.get(position - 1);
        AdLeftPicRightTxtView view = (AdLeftPicRightTxtView) ((AdLeftPicRightTxtView.AdViewHolder) holder).itemView;
        view.setADType("17");
        view.resetView();
        view.setVideoModel(item);
        view.setExtraLogMap(new HashMap<String, String>() {
            {
                put("p_source", "搜索结果页单排流");
            }
        });
    }

    /**
     * Fields are filled by the ButterKnife.bind call in the constructor through the matching
     * _ViewBinding class, so each id listed here must exist in item_search_result_single with a
     * compatible view type.
     */
    public static class ItemHolder extends RecyclerView.ViewHolder {


        @BindView(com.ixdatia.fitness.R.id.ivItemCover)
        DynamicHeightImageView ivItemCover;
        @BindView(R.id.ivmaskbg)
        ImageView ivmaskbg;
        @BindView(com.ixdatia.fitness.R.id.tvItemDes)
        BoldTextView tvItemDes;
        @BindView(com.ixdatia.fitness.R.id.tc_video_tags)
        TagCloudLayout tcVideoTags;
        @BindView(R.id.tv_tag_view)
        TDTextView tvTagView;
        @BindView(com.ixdatia.fitness.R.id.tv_flower)
        TextView tvFlower;
        @BindView(com.ixdatia.fitness.R.id.tv_time)
        TextView tvTime;
        @BindView(com.ixdatia.fitness.R.id.tv_play_count)
        TextView tvPlayCount;
        @BindView(com.ixdatia.fitness.R.id.tv_comments_count)
        TextView tvCommentsCount;
        @BindView(com.ixdatia.fitness.R.id.tv_video_duration)
        TextView tvVideoDuration;
        @BindView(R.id.tv_ad_logo)
        TextView tvAdLogo;
        @BindView(com.ixdatia.fitness.R.id.iv_tag)
        CircleImageView ivTag;
        @BindView(com.ixdatia.fitness.R.id.ll_video_info)
        LinearLayout llVideoInfo;
        @BindView(R.id.rlItemContainer)
        RelativeLayout rlItemContainer;
        @BindView(R.id.tv_album)
        TextView tvAlbum;
        @BindView(com.ixdatia.fitness.R.id.iv_play)
        ImageView mIvPlay;

        public ItemHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }

    /**
     * Views are fetched once by id. bindHeaderHolder checks only llContainer for null, so the
     * other views are expected to exist whenever llContainer does.
     */
    public static class HeaderHolder extends RecyclerView.ViewHolder {
        LinearLayout llContainer;
        RadioButton rbHottest;
        RadioButton rbNewest;
        View flHeaderNothing;
        View flContentNothing;
        ItemTabsView tabs;
        FrameLayout flSelectTags;
        RecyclerView rvSelectTags;
        View vLineTagsTop;
        TextView tvNoting;
        View vRecommendLine;
        RelativeLayout rlRecommend;

        public HeaderHolder(View view) {
            super(view);
            llContainer = view.findViewById(com.ixdatia.fitness.R.id.ll_container);
            rbHottest = view.findViewById(R.id.radio_btn_hottest);
            rbNewest = view.findViewById(R.id.radio_btn_newest);
            flHeaderNothing = view.findViewById(R.id.fl_header_nothing);
            flContentNothing = view.findViewById(R.id.fl_content_nothing);
            tabs = view.findViewById(com.ixdatia.fitness.R.id.tabs);
            flSelectTags = view.findViewById(R.id.fl_select_tags);
            rvSelectTags = view.findViewById(R.id.rv_select_tags);
            vLineTagsTop = view.findViewById(R.id.v_line_tags_top);
            tvNoting = view.findViewById(R.id.tv_noting);
            vRecommendLine = view.findViewById(R.id.v_recommend_line);
            rlRecommend = view.findViewById(R.id.rl_recommend);
        }
    }

    /**
     * Rebuilds the whole header from adapter state: tag strip, tabs, sort buttons, empty-state
     * text and the single user card. Nothing is bound when the layout has no ll_container.
     */
    public void bindHeaderHolder(final RecyclerView.ViewHolder holder, int position) {
        final HeaderHolder h = (HeaderHolder) holder;
        if (h.llContainer != null) {

            if (selectTags != null && !selectTags.isEmpty()) {
                h.flSelectTags.setVisibility(View.VISIBLE);
                h.vLineTagsTop.setVisibility(View.VISIBLE);
                // A new tag adapter and layout manager are created when none exists yet or when
                // the first tag is selected. Otherwise the existing adapter redraws all of its
                // rows in place.
                if (h.rvSelectTags.getAdapter() == null || selectTags.get(0).isSelected()) {
                    h.rvSelectTags.setAdapter(new SearchSelectTagAdapter(selectTags));
                    CatchedLinearLayoutManager llm = new CatchedLinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
                    h.rvSelectTags.setLayoutManager(llm);
                } else {
                    int count = h.rvSelectTags.getAdapter().getItemCount();
                    h.rvSelectTags.getAdapter().notifyItemRangeChanged(0, count);
                }
            } else {
                // The old tag adapter is still refreshed before the strip is hidden.
                if (h.rvSelectTags != null && h.rvSelectTags.getAdapter() != null) {
                    h.rvSelectTags.getAdapter().notifyDataSetChanged();
                }
                h.flSelectTags.setVisibility(View.GONE);
                h.vLineTagsTop.setVisibility(View.GONE);
            }

            h.tabs.setSelectUI(selectedTab);
            // Tab taps update selectedTab directly through onTabClick without rebinding the
            // header.
            h.tabs.setOnItemClickListener(this::onTabClick);
            h.rbHottest.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    ActionLogger.LogSender.sendEvent("搜索结果页-最热");
                    sortType = 1;
                    if (tabSelectListener != null) {
                        tabSelectListener.onSelected(sortType);
                    }
                }
            });
            h.rbNewest.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    sortType = 2;
                    if (tabSelectListener != null) {
                        tabSelectListener.onSelected(sortType);
                    }
                }
            });
            // Checked-change listeners restyle the button text as bold or normal. They are
            // attached before setChecked below, so the initial check can apply the bold style.
            h.rbHottest.setOnCheckedChangeListener((buttonView, isChecked) -> styleHottestTab(buttonView, isChecked));
            h.rbNewest.setOnCheckedChangeListener((buttonView, isChecked) -> styleNewestTab(buttonView, isChecked));
            // The checked button follows sortType, so the radio group survives a header rebind.
            if (sortType == 1) {
                h.rbHottest.setChecked(true);
            } else {
                h.rbNewest.setChecked(true);
            }

            // With no users, the cached card views are removed entirely. The next bind with users
            // then inflates a new card.
            if (users == null || users.size() == 0) {
                h.llContainer.removeAllViews();
                h.llContainer.setVisibility(View.GONE);
            } else {
                h.llContainer.setVisibility(View.VISIBLE);
            }
            h.flHeaderNothing.setVisibility(View.GONE);
            // Three empty states. After a load with an empty list, the fixed no-result text is
            // shown without recommendations. Otherwise a non-empty emptyHint is shown with the
            // recommend section. Otherwise the whole block is hidden.
            if (!dataLoaded && videos.size() == 0) {
                h.flContentNothing.setVisibility(View.VISIBLE);
                h.tvNoting.setText("未搜索到相关视频");
                h.rlRecommend.setVisibility(View.GONE);
                h.vRecommendLine.setVisibility(View.GONE);
            } else if (!TextUtils.isEmpty(emptyHint)) {
                h.flContentNothing.setVisibility(View.VISIBLE);
                h.tvNoting.setText(emptyHint);
                h.rlRecommend.setVisibility(View.VISIBLE);
                h.vRecommendLine.setVisibility(View.VISIBLE);
            } else {
                h.flContentNothing.setVisibility(View.GONE);
                h.rlRecommend.setVisibility(View.GONE);
                h.vRecommendLine.setVisibility(View.GONE);
            }
            if (users != null && users.size() > 0) {
                // The loop runs once, so only the first user is shown. Its card view is inflated
                // only when slot 0 is empty and is reused on later binds.
                for (int i = 0; i < 1; i++) {
                    currentUser = users.get(i);
                    if (h.llContainer.getChildAt(i) == null) {
                        View v = inflater.inflate(R.layout.item_search_user, null);
                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                                LinearLayout.LayoutParams.MATCH_PARENT);
                        layoutParams.bottomMargin = ScreenUtils2.dpToPx(context, 14);
                        layoutParams.topMargin = ScreenUtils2.dpToPx(context, 14);
                        layoutParams.leftMargin = ScreenUtils2.dpToPx(context, 15);
                        layoutParams.rightMargin = ScreenUtils2.dpToPx(context, 15);
                        v.setLayoutParams(layoutParams);
                        v.setBackgroundResource(R.drawable.shape_fffffff_r10);
                        v.findViewById(com.ixdatia.fitness.R.id.line_bottom).setVisibility(View.GONE);
                        h.llContainer.addView(v);
                    }

                    // These fields are replaced on every header bind, so later follow and log
                    // calls act on the card bound most recently.
                    currentUserView = h.llContainer.getChildAt(i);
                    currentUserView.setVisibility(View.VISIBLE);
                    CircleImageView avatar = (CircleImageView) currentUserView.findViewById(com.ixdatia.fitness.R.id.avatar);
                    if (TextUtils.isEmpty(currentUser.getAvatar())) {
                        avatar.setImageResource(R.drawable.default_round_head);
                    } else {
                        GlideUtils.displayUrlBitmapCallback(
                                TextFormatUtils.addApiHost(currentUser.getAvatar()),
                                avatar, R.drawable.default_round_head,
                                R.drawable.default_round_head, 200, 200);
                    }

                    // The listener reads the currentUser field when tapped, not a copy made at
                    // bind time.
                    currentUserView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        @SensorsDataInstrumented
                        public void onClick(View view) {
                            SensorsDataAutoTrackHelper.trackViewOnClick(view);
                            StatUtils.countEvent(context, "EVENT_SEARCH_RESULT_CONTENT_AVATAR");
                            IntentUtils.openUserProfile((Activity) context, currentUser.getUid(), "M014");
                            logUserClick(currentUser.getUid());
                        }
                    });

                    TextView tvName = currentUserView.findViewById(R.id.tvName);
                    setHighlightText(currentUser.getName(), tvName);

                    TextView tv_follow_des = currentUserView.findViewById(R.id.tv_follow_des);
                    // Empty work or flower counts are shown as "0". Flower counts otherwise go
                    // through formatCountUnits.
                    tv_follow_des.setText("作品 : " + (TextUtils.isEmpty(currentUser.getNew_content()) ? "0" : currentUser.getNew_content())
                            + "   鲜花 : " + (TextUtils.isEmpty(currentUser.getUser_flower()) ? "0" : TextFormatUtils.formatCountUnits(currentUser.getUser_flower(), false)));

                    // A user not yet followed gets the follow button. A tap logs the follow
                    // attempt first, then requires login, and only a successful follow swaps in
                    // the followed icon and marks the model as followed. A failure leaves the
                    // button as it is.
                    if (currentUser.getIs_follow() != 1) {
                        currentUserView.findViewById(R.id.ll_follow).setBackgroundResource(R.drawable.shape_f00f00_r100);
                        ((TextView) currentUserView.findViewById(R.id.tvfollow)).setText(context.getString(R.string.follow));
                        ((TextView) currentUserView.findViewById(R.id.tvfollow)).setTextColor(context.getResources().getColor(R.color.white));
                        currentUserView.findViewById(R.id.ivfollow).setVisibility(View.VISIBLE);
                        currentUserView.findViewById(R.id.ll_follow).setVisibility(View.VISIBLE);
                        currentUserView.findViewById(R.id.ivFollowed).setVisibility(View.GONE);
                        currentUserView.findViewById(R.id.ll_follow).setOnClickListener(new View.OnClickListener() {
                            @Override
                            @SensorsDataInstrumented
                            public void onClick(View view) {
                                SensorsDataAutoTrackHelper.trackViewOnClick(view);
                                logUserFollow(currentUser.getUid());
                                LoginUtil.checkLogin(context, new LoginUtil.LoginCallback() {
                                    @Override
                                    public void onLogin() {
                                        new FollowHelper(new FollowHelper.FollowCallback() {
                                            @Override
                                            public void onSuccess() {
                                                currentUserView.findViewById(R.id.ll_follow).setVisibility(View.GONE);
                                                currentUserView.findViewById(R.id.ivFollowed).setVisibility(View.VISIBLE);
                                                currentUser.setIs_follow(1);
                                            }

                                            @Override
                                            public void onFailure() {

                                            }
                                        }, context, currentUser.getUid(), "search_video").follow();
                                    }
                                });

                            }
                        });
                    } else {
                        currentUserView.findViewById(R.id.ll_follow).setVisibility(View.GONE);
                        currentUserView.findViewById(R.id.ivFollowed).setVisibility(View.VISIBLE);
                    }
                    ImageView iv_level = currentUserView.findViewById(com.ixdatia.fitness.R.id.iv_level);
                    // The level icon appears only for a level above 0.
                    if (currentUser.getUser_level() > 0) {
                        iv_level.setVisibility(View.VISIBLE);
                        LevelIconBinder.setLevelIcon(currentUser.getUser_level(), iv_level);
                    } else {
                        iv_level.setVisibility(View.GONE);
                    }
                }
                // Any child views beyond the number of users are hidden rather than removed.
                int childCount = h.llContainer.getChildCount();
                int size = users.size();
                if (childCount > size) {
                    for (int i = size; i < childCount; i++) {
                        h.llContainer.getChildAt(i).setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    /**
     * Records the tapped tab and posts it on RxBus with a second value of 0. The header is not
     * rebound here, because the tab view already shows its own selection.
     */
    private kotlin.Unit onTabClick(Integer itemId) {
        selectedTab = itemId;
        RxBus.getInstance().post(new ClickSearchTabE(selectedTab, 0));
        return null;
    }

    /**
     * Makes the newest-sort label bold while it is checked and normal otherwise. styleHottestTab
     * does the same for the hottest label.
     */
    @SensorsDataInstrumented
    private static void styleNewestTab(CompoundButton buttonView, boolean isChecked) {
        SensorsDataAutoTrackHelper.trackViewOnClick(buttonView);
        if (isChecked) {
            buttonView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        } else {
            buttonView.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        }
    }

    @SensorsDataInstrumented
    private static void styleHottestTab(CompoundButton buttonView, boolean isChecked) {
        SensorsDataAutoTrackHelper.trackViewOnClick(buttonView);
        if (isChecked) {
            buttonView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        } else {
            buttonView.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        }
    }

    /**
     * Sends the search-result click log with the item's page and position, the activity's current
     * keyword and the current sortType as ptype.
     */
    private void reportVideoClick(TDVideoModel item) {
        StatUtils.countEvent(context, "EVENT_SEARCH_CONTENT_CLICK_FOUR_FIVE");
        String page = item.page;
        String position = item.position;
        String keyword = ((SearchActivity2) context).getSearchKeyword();
        int ptype = sortType;
        SearchLog log = buildSearchLog(item);
        String uid = item.getUid();
        SearchResultLogger.logSearchResultClick(page, position, item.getVid(), keyword,
                source, ptype + "", channel, uid, log);
    }

    /**
     * Search log data for the clicked item. It combines the item's recommendation ids with the
     * current sort type and the keyword read from the hosting SearchActivity2.
     */
    private SearchLog buildSearchLog(TDVideoModel item) {
        SearchLog tdLog = new SearchLog();
        tdLog.setRecsid(item.getRecsid());
        tdLog.setRmodelid(item.getRmodelid());
        tdLog.setStrategyid(item.getStrategyid());
        tdLog.setPtype(sortType + "");
        tdLog.setKeyword(((SearchActivity2) context).getSearchKeyword());
        return tdLog;
    }

    /**
     * Returns an empty string when no provider or provider data is available, so callers always
     * get a non-null page id.
     */
    public String getLogPageId() {
        if (logInfoProvider == null || logInfoProvider.onGet() == null) {
            return "";
        }
        return logInfoProvider.onGet().pageId;
    }

    /**
     * Returns the provider's refreshNo, or an empty string without one.
     */
    private String getLogSourceId() {
        if (logInfoProvider == null || logInfoProvider.onGet() == null) {
            return "";
        }
        return logInfoProvider.onGet().refreshNo;
    }

    /**
     * Both reports, the video report and the track event, are sent only when provider data exists
     * and use the same sortType and keyword. Saving the title to AppPrefs does not depend on the
     * provider.
     */
    public void logVideoClick(TDVideoModel item) {

        if (logInfoProvider != null && logInfoProvider.onGet() != null) {
            ExposureData exposureData = logInfoProvider.onGet();
            new ReportParams.Builder()
                    .applyVideoInfo(exposureData)
                    .applyExposure(item)
                    .setKey(((SearchActivity2) context).getSearchKeyword())
                    .setClientModule(channel)
                    .setType(Integer.toString(sortType))
                    .build()
                    .reportVideo();

            ActionLogger.TrackEventBuilder builder = new ActionLogger.TrackEventBuilder()
                    .setModuleName(exposureData.cModule)
                    .setChannel(exposureData.cid)
                    .setPageId(exposureData.pageId)
                    .setSource(exposureData.source)
                    .setRefreshNo(exposureData.refreshNo)
                    .setKeyword(((SearchActivity2) context).getSearchKeyword())
                    .setPtype(Integer.toString(sortType))
                    .setVid(item.getVid())
                    .setRecinfo(item.getRecinfo())
                    .setRtoken(item.getRtoken())
                    .setShowRank(item.getShowRank())
                    .setPosRank(item.getPosrank())
                    .setPosition(item.getPosition())
                    .setPage(item.getPage())
                    .setVidType(Integer.toString(item.getVid_type()))
                    .setUid(item.getUid())
                    .setItemType(Integer.toString(item.getItem_type()));
            ActionLogger.LogSender.sendTrackEvent(builder);

        }
        if (item != null) {
            AppPrefs.setBaiduAdSearchResultFirst(context, item.getTitle());
        }
    }

    /**
     * Redraws the follow state of the user card from the last header bind. That card must already
     * exist, since currentUserView is used without a null check. Unlike the header's own button,
     * this follow button logs the follow only after the login check passes.
     */
    public void setFollowState(boolean isFollow) {
        if (!isFollow) {
            currentUserView.findViewById(R.id.ll_follow).setBackgroundResource(R.drawable.shape_f00f00_r100);
            ((TextView) currentUserView.findViewById(R.id.tvfollow)).setText(context.getString(R.string.follow));
            ((TextView) currentUserView.findViewById(R.id.tvfollow)).setTextColor(context.getResources().getColor(R.color.white));
            currentUserView.findViewById(R.id.ivfollow).setVisibility(View.VISIBLE);
            currentUserView.findViewById(R.id.ll_follow).setVisibility(View.VISIBLE);
            currentUserView.findViewById(R.id.ivFollowed).setVisibility(View.GONE);

            currentUserView.findViewById(R.id.ll_follow).setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View view) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(view);
                    LoginUtil.checkLogin(context, new LoginUtil.LoginCallback() {
                        @Override
                        public void onLogin() {
                            logUserFollow(currentUser.getUid());
                            new FollowHelper(new FollowHelper.FollowCallback() {
                                @Override
                                public void onSuccess() {
                                    currentUserView.findViewById(R.id.ll_follow).setVisibility(View.GONE);
                                    currentUserView.findViewById(R.id.ivFollowed).setVisibility(View.VISIBLE);
                                    currentUser.setIs_follow(1);
                                }

                                @Override
                                public void onFailure() {

                                }
                            }, context, currentUser.getUid(), "search_video").follow();
                        }
                    });
                }
            });
        } else {
            currentUserView.findViewById(R.id.ll_follow).setVisibility(View.GONE);
            currentUserView.findViewById(R.id.ivFollowed).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sends one view event that lists every user's uid joined by commas, so uids "a" and "b" give
     * "a,b". Nothing is sent for a null or empty list.
     */
    public void logUserExposure(String pageKey) {
        if (users != null && users.size() > 0) {
            HashMapReplaceNull<String, Object> params = new HashMapReplaceNull<>();
            params.put("event_id", "e_search_result_page_user_view");
            params.put("p_source", "video_top_daren");
            params.put("p_key", pageKey);
            StringBuffer sb = new StringBuffer();
            for (SearchUserModel searchUserModel : users) {
                sb.append(searchUserModel.getUid());
                sb.append(",");
            }
            // Removes the comma appended after the last uid.
            sb.deleteCharAt(sb.lastIndexOf(","));
            params.put("p_uid", sb.toString());
            EventLog.sendEvent(params);
        }
    }

    /**
     * Logged only while the user card exists and is visible. The p_key value comes from the field
     * set by setPageKey.
     */
    public void logUserClick(String uid) {
        if (currentUserView != null && currentUserView.getVisibility() == View.VISIBLE) {
            HashMapReplaceNull<String, Object> params = new HashMapReplaceNull<>();
            params.put("event_id", "e_search_result_page_user_click");
            params.put("p_source", "video_top_daren");
            params.put("p_key", pageKey);
            params.put("p_uid", uid);
            EventLog.sendEvent(params);
        }
    }

    /**
     * Uses the same visibility rule and p_key value as logUserClick.
     */
    public void logUserFollow(String uid) {
        if (currentUserView != null && currentUserView.getVisibility() == View.VISIBLE) {
            HashMapReplaceNull<String, Object> params = new HashMapReplaceNull<>();
            params.put("event_id", "e_search_result_page_user_follow");
            params.put("p_source", "video_top_daren");
            params.put("p_key", pageKey);
            params.put("p_uid", uid);
            EventLog.sendEvent(params);
        }
    }

    /**
     * Also clears the users without notifying, so the user card disappears only at the next header
     * bind.
     */
    public void setChannel(String channel) {
        this.channel = channel;
        this.users = null;
    }

    public void setPageKey(String pageKey) {
        this.pageKey = pageKey;
    }

    /**
     * Does not rebind anything. The new value applies to the next bind, the radio state and the
     * following logs.
     */
    public void setSortType(int sortType) {
        this.sortType = sortType;
    }

    /**
     * Receives the chosen sort type, 1 for hottest or 2 for newest, when a sort radio button is
     * tapped.
     */
    public interface TabSelectListener {
        void onSelected(int type);
    }
}
