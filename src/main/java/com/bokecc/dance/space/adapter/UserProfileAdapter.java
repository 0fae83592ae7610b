/*
 * Binds a user's space page in a RecyclerView: a profile header with upload progress, a
 * recommended-users strip and a row of four tabs, then a grid of video, tiny-video, live and info
 * items, then a footer that reports how many invalid videos were removed. Callers push state
 * through setters. setRecommendList, setShowRecommend, setProfileInfo, the upload setters and
 * onVideoDeleted rebind at once; setVideos, setHint, setDakaEnabled and setShowAvatar take effect
 * only on a later bind. onBindViewHolder sends data rows to bindItemHolder and full-span rows to
 * the header or footer binder. Taps go through onItemClick, which reports exposure via the
 * ExposureInfoProvider before opening a player or page, while tab taps write a level to whatever
 * getSpaceContext returns, and that object must implement LevelController.
 */
package com.bokecc.dance.space.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.bokecc.basic.rpc.AppConfig;
import com.bokecc.basic.utils.AppLogger;
import com.bokecc.basic.utils.CommonUtils;
import com.bokecc.basic.utils.GlideUtils;
import com.bokecc.basic.utils.IntentUtils;
import com.bokecc.basic.utils.LoginUtil;
import com.bokecc.basic.utils.StatUtils;
import com.bokecc.basic.utils.TextFormatUtils;
import com.bokecc.dance.R;
import com.bokecc.dance.interfacepack.DebouncedClickListener;
import com.bokecc.dance.interfacepack.LevelController;
import com.bokecc.dance.models.TDVideoModel;
import com.bokecc.dance.player.views.ProfileSendFlowerView;
import com.bokecc.dance.space.fragment.MineSpaceFragment;
import com.bokecc.dance.task.FollowHelper;
import com.bokecc.dance.views.pulltozoomview.RecyclerViewHeaderAdapter;
import com.bokecc.log.ActionLogger;
import com.bokecc.tinyvideo.widget.DynamicHeightImageView;
import com.bokecc.tinyvideo.widget.DynamicHeightRoundImageView;
import com.ixdatia.datasdk.model.Profileinfo;
import com.ixdatia.datasdk.model.RecommendFollowModel;
import com.ixdatia.liblog.exposure.ExposureAdapter;
import com.ixdatia.liblog.exposure.ExposureItem;
import com.ixdatia.liblog.provider.ExposureInfoProvider;
import com.ixdatia.liblog.request.ReportParams;
import com.ixdatia.liblog.video.ExposureData;

import java.util.ArrayList;
import java.util.List;

/**
 * The header, sub-header and footer counts come from RecyclerViewHeaderAdapter. ExposureAdapter is
 * served by getDataList, which returns the video list, and refreshHeader, which returns the row
 * offset in front of it.
 */
public class UserProfileAdapter<T> extends RecyclerViewHeaderAdapter<RecyclerView.ViewHolder> implements ExposureAdapter {
    /**
     * Passed unchanged to the tiny-video, live and video openers in onItemClick. Both stay null
     * until setSourceAndModule is called.
     */
    protected String mSource, mClientModule;
    /**
     * Declared as T, but bindItemHolder casts each element to TDVideoModel and getDataList exposes
     * the list as ExposureItem, so elements must be both.
     */
    public List<T> videos = new ArrayList();
    /**
     * Used for inflating, resources, stats and navigation. Several click handlers cast it to
     * Activity, so it must be an Activity by the time those views are tapped.
     */
    private Context context;
    private LayoutInflater inflater;
    /**
     * setRecommendList replaces this with the caller's own list object, and onFollowed and
     * onUnfollowed change its elements in place. The header bind checks it for null before reading
     * it.
     */
    private List<RecommendFollowModel> recommendList = new ArrayList();
    /**
     * Null until setProfileInfo is called, and the header skips every profile section while it is
     * null. The header bind also writes back into it: it adds a suffix to team_name and defaults
     * teach_video_num to "0".
     */
    private Profileinfo profileInfo;
    private boolean showRecommend;
    private boolean uploadVisible;
    /**
     * Percentage shown in both the header progress bar and its text label. setUploadVisible resets
     * it to 0 whenever the bar is shown or hidden.
     */
    private int uploadProgress;
    private boolean showHint;
    private String hintText;
    /**
     * Placed verbatim into the footer message. Only onVideoDeleted assigns it.
     */
    private String invalidVideoCount;
    /**
     * Decides only whether a tap on the daka title opens its web page. The title is shown whenever
     * profileInfo has one.
     */
    private boolean dakaEnabled;
    /**
     * The space owner's id. It is passed to the more-users page and the live player, and stamped
     * on each model in onItemClick.
     */
    private int spaceUid;
    /**
     * Captured once in the constructor. getItemWidth derives the grid column width from it, so a
     * later screen size change is not picked up.
     */
    private int screenWidth;
    /**
     * Replaced on every follow or unfollow tap, so only the helper for the most recent request is
     * kept.
     */
    private FollowHelper followTask;

    /**
     * Null until a profile header holder has been created. After that it returns the view from the
     * most recently created one.
     */
    public ProfileSendFlowerView getPlayerView() {
        return playerView;
    }

    /**
     * When set, getSpaceContext returns it instead of context, both for LevelController calls and
     * as the host passed to openTinyVideo.
     */
    private MineSpaceFragment spaceFragment;
    /**
     * Assigned in the ItemHolder constructor for the profile header layout. Every header bind
     * passes the current profile to it.
     */
    private ProfileSendFlowerView playerView;

    /**
     * When true, tiny-video and regular items show the uploader's avatar, provided the item's uid
     * is non-null and not "0".
     */
    private boolean showAvatar=false;
    private String fromType="FROM_TYPE_SPACE_ALBUM";

    /**
     * The screen width and the inflater are computed once here and reused for every bind.
     */
    public UserProfileAdapter(Context context){
        super(context);
        this.context=context;
        screenWidth = CommonUtils.getScreenWidth(context);
        inflater=LayoutInflater.from(context);

    }
    /**
     * Clears and refills the existing list instead of replacing it, so the list returned by
     * getDataList stays current. It does not notify, so the caller must refresh the adapter
     * afterwards.
     */
    public void setVideos(List<T> videos) {
        this.videos.clear();
        this.videos.addAll(videos);
    }

    /**
     * Stored for later opener calls only. Nothing is rebound.
     */
    public void setSourceAndModule(String mSource, String mClientModule) {
        this.mSource = mSource;
        this.mClientModule = mClientModule;
    }

    /**
     * Supplies the page data for exposure reports and the key passed to the openers. When it is
     * absent or onGet returns null, reporting is skipped and the key is an empty string.
     */
    protected ExposureInfoProvider exposureSource;

    public void setExposureSource(ExposureInfoProvider exposureSource) {
        this.exposureSource = exposureSource;
    }

    /**
     * onBindViewHolder uses this count as the upper bound of the data-row range.
     */
    @Override
    public int getContentCount() {
        return videos.size();
    }

    /**
     * Keeps the caller's list object itself, so later edits the caller makes to it appear on the
     * next bind.
     */
    public void setRecommendList(List<RecommendFollowModel> list) {
        this.recommendList = list;
        notifyDataSetChanged();
    }

    /**
     * Turning this off hides the whole recommendation sub-header on the next bind, even when
     * recommendList has entries.
     */
    public void setShowRecommend(boolean showRecommend) {
        this.showRecommend = showRecommend;
        notifyDataSetChanged();
    }

    /**
     * Triggers a full rebind, and the header then refills every profile section from the new
     * object.
     */
    public void setProfileInfo(Profileinfo profileInfo) {
        this.profileInfo = profileInfo;
        notifyDataSetChanged();
    }

    public boolean isDakaEnabled() {
        return dakaEnabled;
    }

    /**
     * No rebind is needed, because the daka tap listener calls isDakaEnabled at tap time.
     */
    public void setDakaEnabled(boolean enabled) {
        dakaEnabled = enabled;
    }

    /**
     * Showing or hiding the upload bar always restarts the progress at 0.
     */
    public void setUploadVisible(boolean uploadVisible) {
        this.uploadVisible = uploadVisible;
        this.uploadProgress = 0;
        this.notifyDataSetChanged();
    }

    /**
     * Each progress update calls notifyDataSetChanged, so the whole adapter rebinds, not only the
     * header.
     */
    public void setUploadProgress(int progress) {
        this.uploadProgress = progress;
        this.notifyDataSetChanged();
    }

    /**
     * count is a numeric string. It is kept verbatim for the footer text and subtracted from
     * flower_video_num, the number on the like tab, via parseIntSafe. Example: flower_video_num 20
     * with count "3" leaves 17 and a footer naming 3. profileInfo must already be set.
     */
    public void onVideoDeleted(String count) {
        invalidVideoCount = count;
        profileInfo.flower_video_num -= TextFormatUtils.parseIntSafe(count);
        this.notifyDataSetChanged();
    }

    /**
     * Does not notify. The hint text and its visibility change on the next header bind.
     */
    public void setHint(boolean showHint, String text) {
        this.showHint = showHint;
        this.hintText = text;
    }

    /**
     * Read only while binding items, so a change needs a refresh to affect visible rows.
     */
    public void setShowAvatar(boolean show){
        this.showAvatar=show;
    }

    /**
     * Every view type is built by createItemHolder. The grid argument is used only for view type
     * 0.
     */
    @Override
    public RecyclerView.ViewHolder onCreateItemViewHolder(final ViewGroup parent, int viewType, View grid) {
        return createItemHolder(parent, viewType, grid);
    }

    /**
     * View type 0 wraps the passed grid view in a header container, 1 inflates the profile header,
     * 2 the loading footer, and any other type a grid item. ItemHolder then decides which fields
     * to look up by probing the inflated layout for marker ids.
     */
    public UserProfileAdapter.ItemHolder createItemHolder(final ViewGroup parent, int viewType, View grid) {
        if (viewType == 0) {
            ViewGroup container = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.recycler_header_container, parent, false);
            // A view can have only one parent, so grid is detached from its previous container
            // before being added here. removeAllViews empties that old parent completely.
            if (grid.getParent() != null) {
                ((ViewGroup) grid.getParent()).removeAllViews();
            }
            container.addView(grid);
            return new UserProfileAdapter.ItemHolder(container);
        } else if (viewType == 1) {
            ViewGroup container = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.layout_header_user_profile, parent, false);
            return new UserProfileAdapter.ItemHolder(container);
        } else if (viewType == 2) {
            ViewGroup footer = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.com_rv_loading, parent, false);
            return new UserProfileAdapter.ItemHolder(footer);
        } else {
            View viewroot = LayoutInflater.from(getContext()).inflate(R.layout.item_attention_activity, parent, false);

            return new UserProfileAdapter.ItemHolder(viewroot);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Data rows are the positions whose offset past the header and sub-header rows lies in [0,
        // getContentCount()). Example: with 2 header rows and 10 videos, positions 2..11 bind items
        // 0..9, and position 12 falls to the branch below.
        if (position >= getHeaderCount() + getSubHeaderCount()
                && position - getHeaderCount() - getSubHeaderCount() < getContentCount()) {
            // The first index argument is the position in videos, the second the raw adapter
            // position.
            bindItemHolder(holder, position - getHeaderCount() - getSubHeaderCount(), position);
        } else if (holder.itemView.getLayoutParams() instanceof StaggeredGridLayoutManager.LayoutParams) {
            ((StaggeredGridLayoutManager.LayoutParams) holder.itemView.getLayoutParams()).setFullSpan(true);
            // Non-data rows are bound only when their layout params come from a
            // StaggeredGridLayoutManager, and they are first stretched across all columns. A row
            // whose view contains rl_loading is bound as the footer; any other full-span row is
            // bound as a header.
            if (holder.itemView.findViewById(R.id.rl_loading) != null) {
                onBindFooterViewHolder(holder, position);
            } else {
                onBindHeaderViewHolder(holder, position);
            }
        }
    }

    /**
     * Handles every header holder. Each section runs only if its views were found in that holder,
     * so a header without them is left as it is.
     */
    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {
        ItemHolder itemHolder = (ItemHolder) holder;
        // The bar and percentage are refreshed on every bind, even while the bar is hidden, so the
        // value is already current when it reappears.
        if (itemHolder.progressContainer != null) {
            AppLogger.debug("upload_tag","onBindViewHeader mProgress :" + uploadProgress);
            if (uploadVisible) {
                itemHolder.progressContainer.setVisibility(View.VISIBLE);
            } else {
                itemHolder.progressContainer.setVisibility(View.GONE);
            }
            itemHolder.uploadProgressBar.setProgress(uploadProgress);
            itemHolder.progressPercentText.setText(uploadProgress + "%");
        }

        // The hint and the recommendation strip are bound only when recommendList is non-null and
        // both recommendation views exist.
        if (recommendList != null && itemHolder.recommendContainer != null && itemHolder.subHeaderContainer != null) {

            if (showHint) {
                itemHolder.emptyText.setVisibility(View.VISIBLE);
                itemHolder.emptyText.setText(hintText);
            } else {
                itemHolder.emptyText.setVisibility(View.GONE);
            }
            if (showRecommend) {
                if (recommendList.size() > 0) {
                    itemHolder.subHeaderContainer.setVisibility(View.VISIBLE);
                    // moreUserText is itself the tv_more_user view, so findViewById returns it.
                    // The listener is set again on each bind and opens the more-users page for
                    // spaceUid.
                    itemHolder.moreUserText.findViewById(R.id.tv_more_user).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            IntentUtils.openUserProfileMore(context, spaceUid + "");
                        }
                    });
                    // Rows are reused: the container is grown or trimmed to exactly
                    // recommendList.size() children before binding. Example: 2 children and 5
                    // models inflate 3 more, while 5 children and 2 models remove the children at
                    // indexes 4 and 3.
                    if (itemHolder.recommendContainer.getChildCount() < recommendList.size()) {
                        for (int i = itemHolder.recommendContainer.getChildCount(); i < recommendList.size(); i++) {
                            // Inflated with a null parent, so the layout params on the root of the
                            // row layout are not applied.
                            View view = inflater.inflate(R.layout.item_user_profile_header, null);
                            itemHolder.recommendContainer.addView(view);
                        }
                    } else {
                        // Walks from the end so that the indexes still to be visited stay valid
                        // while children are removed.
                        for (int i = itemHolder.recommendContainer.getChildCount() - 1; i >= recommendList.size(); i--) {
                            View child = itemHolder.recommendContainer.getChildAt(i);
                            ((LinearLayout) child.getParent()).removeView(child);
                        }
                    }
                    for (int i = 0; i < recommendList.size(); i++) {
                        final RecommendFollowModel model = recommendList.get(i);
                        View view = itemHolder.recommendContainer.getChildAt(i);

                        // Only the first card shows v_first.
                        View vfirst = view.findViewById(R.id.v_first);
                        if (i == 0) {
                            vfirst.setVisibility(View.VISIBLE);
                        } else {
                            vfirst.setVisibility(View.GONE);
                        }

                        ImageView imageView = view.findViewById(R.id.iv_avatar);
                        // The avatar loads at 200 by 200, with default_round_head passed for both
                        // fallback drawables.
                        GlideUtils.displayUrlBitmapCallback(TextFormatUtils.addApiHost(model.getAvatar()), imageView, R.drawable.default_round_head, R.drawable.default_round_head, 200, 200);
                        imageView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                StatUtils.countEvent(context, "EVENT_PROFILE_SPACE_RECOMMEND_PANEL_AVATAR_CLICK");
                                IntentUtils.openUserProfileFrom((Activity) context, model.getUserid(), 24);

                            }
                        });
                        TextView nameText = view.findViewById(R.id.tv_name);
                        TextView desText = view.findViewById(R.id.tv_des);
                        nameText.setText(model.getTitle());
                        desText.setText(model.getContent());
                        final TextView followText = view.findViewById(R.id.tvfollow);
                        final LinearLayout followContainer = view.findViewById(R.id.ll_follow);
                        ImageView followIcon = view.findViewById(R.id.ivfollow);
                        // Label text, background, text color and icon all follow isHasFollow. They
                        // are restyled on every bind because rows are reused.
                        if (model.isHasFollow()) {
                            followText.setText("已关注");
                            followContainer.setBackgroundResource(R.drawable.shape_stroke_aaaaaa_r100);
                            followText.setTextColor(view.getResources().getColor(R.color.c_aaaaaa));

                            followIcon.setVisibility(View.GONE);
                        } else {
                            followText.setText("关注");
                            followContainer.setBackgroundResource(R.drawable.shape_gradient_r100);
                            followText.setTextColor(view.getResources().getColor(R.color.white));
                            followIcon.setVisibility(View.VISIBLE);
                        }
                        followContainer.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // followRecommend toggles the state: it unfollows a followed model
                                // and follows any other.
                                followRecommend(model);
                            }
                        });
                    }
                } else {
                    itemHolder.subHeaderContainer.setVisibility(View.GONE);
                }
            } else {
                itemHolder.subHeaderContainer.setVisibility(View.GONE);
            }
        }
        // The profile sections need both the header views and a loaded profile.
        if (itemHolder.marksText != null && profileInfo != null) {
            if (!TextUtils.isEmpty(profileInfo.signature)) {
                itemHolder.marksText.setVisibility(View.VISIBLE);
                itemHolder.marksText.setText(profileInfo.signature);
            } else {
                itemHolder.marksText.setVisibility(View.GONE);
            }

            // Joins province and city only when the city is non-empty and differs from the
            // province. Example: province "A" and city "B" give "AB", while an empty city or one
            // equal to the province gives just "A".
            if (!TextUtils.isEmpty(profileInfo.city) && !(profileInfo.city.equals(profileInfo.province))) {
                itemHolder.localText.setText(profileInfo.province + profileInfo.city);
            } else {
                itemHolder.localText.setText(profileInfo.province);
            }

            // The location row, its container and its divider hide only when both city and
            // province are empty. The daka check below can make the container and divider visible
            // again.
            if (TextUtils.isEmpty(profileInfo.city) && TextUtils.isEmpty(profileInfo.province)) {
                itemHolder.localText.setVisibility(View.GONE);
                itemHolder.desContainer.setVisibility(View.GONE);
                itemHolder.desDivider.setVisibility(View.GONE);
            } else {
                itemHolder.localText.setVisibility(View.VISIBLE);
                itemHolder.desContainer.setVisibility(View.VISIBLE);
                itemHolder.desDivider.setVisibility(View.VISIBLE);
            }

            // A daka title forces the description container and divider visible even without a
            // location. The web page opens only when daka is enabled at tap time and daka_h5 is
            // non-empty.
            if (!TextUtils.isEmpty(profileInfo.daka_title)) {
                itemHolder.desContainer.setVisibility(View.VISIBLE);
                itemHolder.desDivider.setVisibility(View.VISIBLE);
                itemHolder.dakaText.setVisibility(View.VISIBLE);
                itemHolder.dakaText.setText(profileInfo.daka_title);
                itemHolder.dakaText.setOnClickListener(new DebouncedClickListener() {
                    @Override
                    public void onClick(View v) {
                        super.onClick(v);
                        if (isDakaEnabled() && !TextUtils.isEmpty(profileInfo.daka_h5)) {
                            IntentUtils.openWebView((Activity) context, profileInfo.daka_h5);
                        }
                    }
                });
            } else {
                itemHolder.dakaText.setVisibility(View.GONE);
            }

            // A team is shown when teamid is non-empty and not "0".
            if (!TextUtils.isEmpty(profileInfo.teamid) && !"0".equals(profileInfo.teamid)) {
                itemHolder.teamContainer.setVisibility(View.VISIBLE);
                itemHolder.teamDivider.setVisibility(View.VISIBLE);
                // The suffix is written into profileInfo itself, and the contains check stops it
                // from being added again on later binds.
                if (!profileInfo.team_name.contains("舞队")) {
                    profileInfo.team_name += "舞队";
                }
                itemHolder.teamText.setText(profileInfo.team_name);
                itemHolder.teamContainer.setOnClickListener(new DebouncedClickListener() {
                    @Override
                    public void onClick(View v) {
                        super.onClick(v);
                        StatUtils.countEvent(context, "EVENT_PROFILE_SPACE_WUDUI");
                        IntentUtils.openTeamDetail((Activity) context, profileInfo.teamid);
                    }
                });
            } else {
                itemHolder.teamContainer.setVisibility(View.GONE);
                itemHolder.teamDivider.setVisibility(View.GONE);
            }

            // The rank row needs a url to appear. bangText is set only when text is non-empty;
            // otherwise the view keeps whatever it showed before.
            if (profileInfo.daren_rank != null && !TextUtils.isEmpty(profileInfo.daren_rank.url)) {
                itemHolder.bangContainer.setVisibility(View.VISIBLE);
                if (!TextUtils.isEmpty(profileInfo.daren_rank.text)) {
                    itemHolder.bangText.setText(profileInfo.daren_rank.text);
                }
                itemHolder.bangContainer.setOnClickListener(new DebouncedClickListener() {
                    @Override
                    public void onClick(View v) {
                        super.onClick(v);
                        IntentUtils.openWebView((Activity) context, profileInfo.daren_rank.url);
                    }
                });
            } else {
                itemHolder.bangContainer.setVisibility(View.GONE);
            }
            // playerView belongs to the most recently created header holder and receives the
            // profile on every bind.
            if (playerView != null) {
                playerView.bindProfile(profileInfo);
            }
            // Levels 0 to 3 select the video, like, info and course tabs. Any other level leaves
            // the tab styling unchanged.
            if (((LevelController) getSpaceContext()).getLevel() == 0) {
                selectVideoTab(itemHolder);
            } else if (((LevelController) getSpaceContext()).getLevel() == 1) {
                selectLikeTab(itemHolder);
            } else if (((LevelController) getSpaceContext()).getLevel() == 2) {
                selectInfoTab(itemHolder);
            } else if (((LevelController) getSpaceContext()).getLevel() == 3) {
                selectCourseTab(itemHolder);
            }
            // The video tab shows video_num and the like tab shows flower_video_num, both
            // formatted by TextFormatUtils.formatCount.
            itemHolder.videoTabText.setText("视频" + "  " + TextFormatUtils.formatCount(profileInfo.video_num));
            // A tab tap sets the level with false as the second argument and restyles the tabs at
            // once, without waiting for a rebind.
            itemHolder.videoTabContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ActionLogger.LogSender.logEvent("空间页-视频");
                    ((LevelController) getSpaceContext()).setLevel(0, false);
                    selectVideoTab(itemHolder);
                }
            });
            itemHolder.likeTabText.setText("喜欢" + "  " +
                    TextFormatUtils.formatCount("" + profileInfo.flower_video_num));
            itemHolder.likeTabContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ActionLogger.LogSender.logEvent("空间页-喜欢");
                    ((LevelController) getSpaceContext()).setLevel(1, false);
                    selectLikeTab(itemHolder);
                }
            });

            // The info tab appears only when star_info has text.
            if (!TextUtils.isEmpty(profileInfo.star_info)) {
                itemHolder.infoTabContainer.setVisibility(View.VISIBLE);
                itemHolder.infoTabContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((LevelController) getSpaceContext()).setLevel(2, false);
                        selectInfoTab(itemHolder);
                    }
                });
            } else {
                itemHolder.infoTabContainer.setVisibility(View.GONE);
            }

            // An empty teach_video_num is stored back as "0" before parsing, so a missing count
            // hides the course tab.
            if (TextUtils.isEmpty(profileInfo.teach_video_num)) {
                profileInfo.teach_video_num = "0";
            }
            if (Integer.parseInt(profileInfo.teach_video_num) > 0) {
                itemHolder.courseTabContainer.setVisibility(View.VISIBLE);
                itemHolder.courseTabText.setText("教程" + "  " +
                        TextFormatUtils.formatCount(profileInfo.teach_video_num));
                itemHolder.courseTabContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((LevelController) getSpaceContext()).setLevel(3, false);
                        selectCourseTab(itemHolder);
                    }
                });
            } else {
                itemHolder.courseTabContainer.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Hides the loading layout and shows the cleanup message, with invalidVideoCount substituted
     * verbatim for %s.
     */
    @Override
    public void onBindFooterViewHolder(RecyclerView.ViewHolder holder, int position) {
        UserProfileAdapter.ItemHolder itemHolder = (UserProfileAdapter.ItemHolder) holder;
        itemHolder.loadingLayout.setVisibility(View.GONE);
        itemHolder.noDataText.setVisibility(View.VISIBLE);
        itemHolder.noDataText
                .setText(String.format("-已自动为您清理%s个无效视频-", invalidVideoCount));
    }

    /**
     * Returns the fragment when one has been set, otherwise the adapter's context. Callers cast
     * the result to LevelController or pass it to openTinyVideo.
     */
    private Object getSpaceContext() {
        return spaceFragment == null ? context : spaceFragment;
    }

    /**
     * Each select*Tab method highlights one tab with c_ff9800 and a visible indicator, and greys
     * the other three with c_666666. Their indicators are INVISIBLE rather than GONE, so the tab
     * row keeps its layout. All four methods must change together when a tab is added.
     */
    private void selectVideoTab(ItemHolder itemHolder) {
        itemHolder.videoTabText.setTextColor(context.getResources().getColor(R.color.c_ff9800));
        itemHolder.videoTabIndicator.setVisibility(View.VISIBLE);
        itemHolder.likeTabText.setTextColor(context.getResources().getColor(R.color.c_666666));
        itemHolder.likeTabIndicator.setVisibility(View.INVISIBLE);
        itemHolder.infoTabText.setTextColor(context.getResources().getColor(R.color.c_666666));
        itemHolder.infoTabIndicator.setVisibility(View.INVISIBLE);
        itemHolder.courseTabText.setTextColor(context.getResources().getColor(R.color.c_666666));
        itemHolder.courseTabIndicator.setVisibility(View.INVISIBLE);
    }

    /**
     * Same pattern as selectVideoTab, with the like tab highlighted.
     */
    private void selectLikeTab(ItemHolder itemHolder) {
        itemHolder.videoTabText.setTextColor(context.getResources().getColor(R.color.c_666666));
        itemHolder.videoTabIndicator.setVisibility(View.INVISIBLE);
        itemHolder.likeTabText.setTextColor(context.getResources().getColor(R.color.c_ff9800));
        itemHolder.likeTabIndicator.setVisibility(View.VISIBLE);
        itemHolder.infoTabText.setTextColor(context.getResources().getColor(R.color.c_666666));
        itemHolder.infoTabIndicator.setVisibility(View.INVISIBLE);
        itemHolder.courseTabText.setTextColor(context.getResources().getColor(R.color.c_666666));
        itemHolder.courseTabIndicator.setVisibility(View.INVISIBLE);
    }

    /**
     * Same pattern as selectVideoTab, with the info tab highlighted.
     */
    private void selectInfoTab(ItemHolder itemHolder) {
        itemHolder.videoTabText.setTextColor(context.getResources().getColor(R.color.c_666666));
        itemHolder.videoTabIndicator.setVisibility(View.INVISIBLE);
        itemHolder.likeTabText.setTextColor(context.getResources().getColor(R.color.c_666666));
        itemHolder.likeTabIndicator.setVisibility(View.INVISIBLE);
        itemHolder.infoTabText.setTextColor(context.getResources().getColor(R.color.c_ff9800));
        itemHolder.infoTabIndicator.setVisibility(View.VISIBLE);
        itemHolder.courseTabText.setTextColor(context.getResources().getColor(R.color.c_666666));
        itemHolder.courseTabIndicator.setVisibility(View.INVISIBLE);
    }

    /**
     * Same pattern as selectVideoTab, with the course tab highlighted.
     */
    private void selectCourseTab(ItemHolder itemHolder) {
        itemHolder.videoTabText.setTextColor(context.getResources().getColor(R.color.c_666666));
        itemHolder.videoTabIndicator.setVisibility(View.INVISIBLE);
        itemHolder.likeTabText.setTextColor(context.getResources().getColor(R.color.c_666666));
        itemHolder.likeTabIndicator.setVisibility(View.INVISIBLE);
        itemHolder.infoTabText.setTextColor(context.getResources().getColor(R.color.c_666666));
        itemHolder.infoTabIndicator.setVisibility(View.INVISIBLE);
        itemHolder.courseTabText.setTextColor(context.getResources().getColor(R.color.c_ff9800));
        itemHolder.courseTabIndicator.setVisibility(View.VISIBLE);
    }

    /**
     * Item type 101 uses the info layout, either a header block or a card. Every other type uses
     * the cover layout, where type 3 and type 2 have their own sizing rules and any remaining type
     * is treated as a regular video. In this method a ratio is always height divided by width.
     */
    @Override
    public void bindItemHolder(RecyclerView.ViewHolder holder, int position, int pos) {
        final UserProfileAdapter.ItemHolder itemHolder = (UserProfileAdapter.ItemHolder) holder;
        final TDVideoModel model = (TDVideoModel) videos.get(position);
        if (model.getItem_type() == 101) {
            itemHolder.userVideoInfoLayout.setVisibility(View.GONE);
            itemHolder.coverContainer.setVisibility(View.GONE);
            itemHolder.exportInfoLayout.setVisibility(View.VISIBLE);
            // A non-empty info_title turns the item into a header block with a name, a collapsible
            // intro and a list title. Otherwise it is a card that opens model.getUrl() in a share
            // web view.
            if (!TextUtils.isEmpty(model.getInfo_title())) {
                itemHolder.headerContainer.setVisibility(View.VISIBLE);
                itemHolder.itemRoot.setVisibility(View.GONE);

                itemHolder.nameText.setText(model.getInfo_title());
                itemHolder.introText.setText(model.getInfo());
                // expandState is 0 until the intro has been measured, 1 when it fits, and 3 when
                // it is collapsed behind the toggle. The measurement and the toggle listener are
                // set up only while the state is 0, so a reused holder keeps its earlier state and
                // listener.
                if (itemHolder.expandState == 0) {
                    // getLineCount is valid only after layout, so the check is posted to run once
                    // the text has been laid out.
                    itemHolder.introText.post(new Runnable() {
                        @Override
                        public void run() {
                            // An intro longer than 4 lines is clamped to 4 and gets the toggle,
                            // with tag 2 meaning that a tap expands it.
                            if (itemHolder.introText.getLineCount() > 4) {
                                itemHolder.introText.setMaxLines(4);
                                itemHolder.expandText.setVisibility(View.VISIBLE);
                                itemHolder.expandText.setTag(2);
                                setExpandState(3, itemHolder.expandText);
                                itemHolder.expandState = 3;
                            } else {
                                itemHolder.expandText.setVisibility(View.GONE);
                                itemHolder.expandState = 1;
                            }
                        }
                    });

                    itemHolder.expandText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The tag alternates between 2 and 3. Tag 2 means collapsed, so the
                            // tap removes the line limit; any other value clamps back to 4 lines.
                            // setExpandState always receives the opposite number to choose the
                            // label.
                            int tag = (int) v.getTag();
                            if (tag == 2) {
                                itemHolder.introText.setMaxLines(Integer.MAX_VALUE);
                                itemHolder.expandText.setTag(3);
                                setExpandState(2, itemHolder.expandText);
                            } else {
                                itemHolder.introText.setMaxLines(4);
                                itemHolder.expandText.setTag(2);
                                setExpandState(3, itemHolder.expandText);
                            }

                        }
                    });
                }
                // The list title shows only when the list holds more than one item.
                if (this.videos.size() > 1) {
                    itemHolder.listTitleText.setVisibility(View.VISIBLE);
                    itemHolder.listTitleText.setText(model.getList_title());
                } else {
                    itemHolder.listTitleText.setVisibility(View.GONE);
                }
            } else {
                itemHolder.headerContainer.setVisibility(View.GONE);
                itemHolder.itemRoot.setVisibility(View.VISIBLE);

                // A 9/16 height ratio gives the round cover a landscape shape.
                itemHolder.roundCoverImage.setRatio((float) (9.0 / 16.0));
                GlideUtils.displayUrl(TextFormatUtils.addApiHost(model.getPic()), itemHolder.roundCoverImage);
                itemHolder.titleText.setText(model.getTitle());
                itemHolder.readCountText.setText("阅读 " + TextFormatUtils.formatCountLegacy(model.getPv()));
                itemHolder.itemRoot.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        IntentUtils.openWebViewShare((Activity) context, "", model.getUrl(), "", model.getIs_share() + "", "", "");
                    }
                });
            }
        } else {
            itemHolder.userVideoInfoLayout.setVisibility(View.VISIBLE);
            itemHolder.coverContainer.setVisibility(View.VISIBLE);
            itemHolder.exportInfoLayout.setVisibility(View.GONE);

            // One params object serves both the cover and the pending overlay. Its height starts
            // at 9/16 of its width, and the type 3 branch recomputes it from the source ratio.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) itemHolder.coverImage.getLayoutParams();
            params.height = (int) (params.width * (9.0f / 16.0f));

            itemHolder.descriptionText.setText(model.getTitle());
            // imageRatio is the source height over width, defaulting to 4/3 when the width is 0.
            // Example: a 720 by 1280 source gives about 1.778, so a 170 px column gets a cover
            // about 302 px tall.
            double imageRatio = 4.0f / 3.0f;
            if (model.getWidth() != 0) {
                imageRatio = model.getHeight() * 1.0 / model.getWidth();
            }
            // The column width is used for image request sizes and for the live label offset.
            float width = getItemWidth();
            // Type 3 sizes the cover and overlay to the source ratio and shows play count, flowers
            // and the optional avatar. The description hides when the title is empty.
            if (model.getItem_type() == 3) {
                if (TextUtils.isEmpty(model.getTitle())) {
                    itemHolder.descriptionText.setVisibility(View.GONE);
                } else {
                    itemHolder.descriptionText.setVisibility(View.VISIBLE);
                }
                itemHolder.liveNameText.setVisibility(View.GONE);
                params.height = (int) (params.width * imageRatio);
                itemHolder.coverImage.setLayoutParams(params);
                itemHolder.coverImage.setRatio((float) imageRatio);

                itemHolder.pendingImage.setLayoutParams(params);
                itemHolder.pendingImage.setRatio((float) imageRatio);

                itemHolder.timeText.setVisibility(View.GONE);
                itemHolder.playCountText.setVisibility(View.VISIBLE);
                // An empty good_total shows a literal "0" instead of a formatted count.
                if (TextUtils.isEmpty(model.getGood_total())) {
                    itemHolder.playCountText.setText("0");
                } else {
                    itemHolder.playCountText.setText(TextFormatUtils.formatCountLegacy(model.getGood_total()));
                }
                String flower = model.getFlower_num();
                // The flower count hides when it is empty or "0".
                if (TextUtils.isEmpty(flower) || "0".equals(flower)) {
                    itemHolder.flowerText.setVisibility(View.GONE);
                } else {
                    itemHolder.flowerText.setVisibility(View.VISIBLE);
                    itemHolder.flowerText.setText(TextFormatUtils.formatCountLegacy(flower));
                }

                itemHolder.commentsCountText.setVisibility(View.GONE);
                if (showAvatar) {
                    // The avatar shows only when showAvatar is on and uid is non-null and not "0".
                    if (!"0".equals(model.getUid()) && model.getUid() != null) {
                        itemHolder.tagImage.setVisibility(View.VISIBLE);
                        loadAvatar(model.getAvatar(), itemHolder.tagImage);
                    } else {
                        itemHolder.tagImage.setVisibility(View.GONE);
                    }
                } else {
                    itemHolder.tagImage.setVisibility(View.GONE);
                }
                itemHolder.livingText.setVisibility(View.GONE);
            } else if (model.getItem_type() == 2) {
                itemHolder.descriptionText.setVisibility(View.GONE);
                itemHolder.liveNameText.setText(model.getName());
                itemHolder.liveNameText.setVisibility(View.VISIBLE);
                itemHolder.coverImage.setLayoutParams(params);
                itemHolder.coverImage.setRatio((float) (4.0 / 3.0));

                itemHolder.pendingImage.setLayoutParams(params);
                itemHolder.pendingImage.setRatio((float) (4.0 / 3.0));
                itemHolder.timeText.setVisibility(View.GONE);
                itemHolder.playCountText.setVisibility(View.GONE);
                itemHolder.flowerText.setVisibility(View.GONE);
                itemHolder.commentsCountText.setVisibility(View.GONE);
                itemHolder.livingText.setVisibility(View.VISIBLE);
                setTopMargin(itemHolder.livingText, (int) (width * (4.0f / 3.0f)));
                itemHolder.tagImage.setVisibility(View.GONE);
            } else {
                // Any other type is treated as a regular video: height ratio 9/16, counts handled
                // as in type 3, and the avatar reset to hidden before the showAvatar check.
                itemHolder.livingText.setVisibility(View.GONE);
                itemHolder.liveNameText.setVisibility(View.GONE);
                itemHolder.descriptionText.setVisibility(View.VISIBLE);
                itemHolder.coverImage.setLayoutParams(params);
                itemHolder.coverImage.setRatio((float) (9.0 / 16.0));

                itemHolder.pendingImage.setLayoutParams(params);
                itemHolder.pendingImage.setRatio((float) (9.0 / 16.0));

                itemHolder.timeText.setVisibility(View.GONE);
                itemHolder.playCountText.setVisibility(View.VISIBLE);
                if (TextUtils.isEmpty(model.getGood_total())) {
                    itemHolder.playCountText.setText("0");
                } else {
                    itemHolder.playCountText.setText(TextFormatUtils.formatCountLegacy(model.getGood_total()));
                }
                String flower = model.getFlower_num();
                if (TextUtils.isEmpty(flower) || "0".equals(flower)) {
                    itemHolder.flowerText.setVisibility(View.GONE);
                } else {
                    itemHolder.flowerText.setVisibility(View.VISIBLE);
                    itemHolder.flowerText.setText(TextFormatUtils.formatCountLegacy(flower));
                }

                itemHolder.commentsCountText.setVisibility(View.GONE);

                itemHolder.tagImage.setVisibility(View.GONE);
                if (showAvatar) {
                    if (!"0".equals(model.getUid()) && model.getUid() != null) {
                        itemHolder.tagImage.setVisibility(View.VISIBLE);
                        loadAvatar(model.getAvatar(), itemHolder.tagImage);
                    }
                }
            }
            itemHolder.userVideoInfoLayout.setVisibility(View.VISIBLE);
            // The drafts label starts hidden. Only the failed-upload branch of bindUploadStatus
            // shows it.
            itemHolder.draftsText.setVisibility(View.GONE);
            // An audit_status of "0" takes the normal cover path. Otherwise a status of "1", "2"
            // or "3" goes to the pending overlay, and any other status to the normal cover.
            if ("0".equals(model.getAudit_status())) {
                bindCoverImage(itemHolder, model, imageRatio, width);
            } else {
                if (!TextUtils.isEmpty(model.getStatus()) && ("1".equals(model.getStatus()) || "2".equals(model.getStatus()) || "3".equals(model.getStatus()))) {
                    //上传中
                    bindUploadStatus(itemHolder, model, params, imageRatio, width);
                } else {
                    bindCoverImage(itemHolder, model, imageRatio, width);
                }
            }

            final String shoot_same = model.getShoot_same();
            // Items whose shoot_same is "1" show the activity subscript image, with the active
            // drawable as placeholder.
            if (!TextUtils.isEmpty(shoot_same) && "1".equals(shoot_same)) {
                String coverUrl = TextFormatUtils.addApiHost(model.getActivity_subscript());
                GlideUtils.displayUrlWithPlaceholderSize(coverUrl, itemHolder.activeImage, R.drawable.active, R.drawable.active);
                itemHolder.activeImage.setVisibility(View.VISIBLE);
            } else {
                itemHolder.activeImage.setVisibility(View.GONE);
            }
            // Opens the uploader's profile only when uid is non-empty, passing the exposure key
            // along.
            itemHolder.tagImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!TextUtils.isEmpty(model.getUid()))
                        IntentUtils.openUserProfile((Activity) context, model.getUid(), getExposureKey());
                }
            });
            // An is_stick value of 1 shows the top badge; any other value hides it.
            int istop = model.getIs_stick();
            itemHolder.topImage.setVisibility(istop == 1 ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * 3 shows the label and icon used while collapsed, 2 those used while expanded, and any other
     * value changes nothing. setBounds is required because setCompoundDrawables, unlike the
     * WithIntrinsicBounds variant, draws each drawable at its current bounds.
     */
    private void setExpandState(int tag, TextView expandText) {
        switch (tag) {
            case 3:
                expandText.setText("展开");
                Drawable drawable = context.getResources().getDrawable(R.drawable.icon_content_expanded);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                expandText.setCompoundDrawables(null, null, drawable, null);
                break;
            case 2:
                expandText.setText("收起");
                drawable = context.getResources().getDrawable(R.drawable.icon_content_collapsed);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                expandText.setCompoundDrawables(null, null, drawable, null);
                break;
        }
    }


    /**
     * Shows a dark overlay and chooses the label by id. LOCAL_ID_PLACEHOLDER gets one in-progress
     * label; FAILED_ID hides the label and the info row and shows the drafts label; any other id
     * gets a second in-progress label. Each branch sets a transparent ColorDrawable on the cover,
     * which clears any image left from an earlier bind.
     */
    private void bindUploadStatus(UserProfileAdapter.ItemHolder itemHolder, TDVideoModel model, RelativeLayout.LayoutParams params, double imageRatio, float width) {
        itemHolder.pendingImage.setVisibility(View.VISIBLE);
        itemHolder.pendingText.setVisibility(View.VISIBLE);

        itemHolder.pendingImage.setBackgroundResource(R.color.c_000000_80);
        if (!TextUtils.isEmpty(model.getId()) && MineSpaceFragment.LOCAL_ID_PLACEHOLDER.equals(model.getId())) {
            itemHolder.pendingText.setText("上传中");
            itemHolder.coverImage.setImageDrawable(new ColorDrawable(0));
        } else {
            if (!TextUtils.isEmpty(model.getId()) && MineSpaceFragment.FAILED_ID.equals(model.getId())) {
                itemHolder.pendingText.setVisibility(View.GONE);
                itemHolder.userVideoInfoLayout.setVisibility(View.GONE);
                itemHolder.draftsText.setVisibility(View.VISIBLE);
                itemHolder.coverImage.setImageDrawable(new ColorDrawable(0));
            } else {
                itemHolder.pendingText.setText("发布中");
                itemHolder.coverImage.setImageDrawable(new ColorDrawable(0));
            }
        }
        // With a pic, the image is requested at the column width and 4/3 or 9/16 of it, depending
        // on type. Example: width 170 requests height 226 for type 3 and 95 for other types.
        if (!TextUtils.isEmpty(model.getPic())) {
            GlideUtils.displayUrlSizedRoundOffset(TextFormatUtils.addApiHost(model.getPic()), itemHolder.coverImage, R.drawable.defaut_pic, R.drawable.defaut_pic, (int) width, (int) (width * (model.getItem_type() == 3 ? (4.0f / 3.0f) : (9.0f / 16.0f))));
        } else {
            //草稿默认封面
            if ("3".equals(model.getStatus())) {
                // Only status "3" without a pic gets the bundled cover at 168 by 224, a lighter
                // overlay, and a tap that opens the drafts page.
                GlideUtils.displayResourceSized(R.drawable.bg_craft, itemHolder.coverImage, 168, 224);
                itemHolder.pendingImage.setBackgroundResource(R.color.c_000000_33);
                itemHolder.pendingImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        IntentUtils.openDrafts((Activity) context);
                    }
                });
            }
        }
        // Clearing these stops pending items from opening the player. bindCoverImage sets them
        // again for normal items.
        itemHolder.coverImage.setOnClickListener(null);
        itemHolder.descriptionText.setOnClickListener(null);
    }

    /**
     * Hides the overlay and requests the pic at the column width. The height is the source ratio
     * for type 3, 4/3 for type 2 and 9/16 otherwise. Example: width 170 and type 2 gives 226.
     */
    private void bindCoverImage(UserProfileAdapter.ItemHolder itemHolder, final TDVideoModel model, double imageRatio, float width) {
        itemHolder.pendingImage.setVisibility(View.GONE);
        itemHolder.pendingText.setVisibility(View.GONE);
        //加载图片
        if (!TextUtils.isEmpty(model.getPic())) {
            int height = model.getItem_type() == 3 ? (int) (width * imageRatio) : (int) (width * (9.0f / 16.0f));
            if (model.getItem_type() == 2) {//4:3
                height = (int) (width * (4.0f / 3.0f));
            }
            GlideUtils.displayUrlSizedCenterCrop(TextFormatUtils.addApiHost(model.getPic()), itemHolder.coverImage, R.drawable.defaut_pic, R.drawable.defaut_pic, (int) width, height);
        }
        String hot = model.getChoice();
        // A choice value of "1" shows the hot badge.
        if (!TextUtils.isEmpty(hot) && "1".equals(hot)) {
            itemHolder.hotImage.setVisibility(View.VISIBLE);
        } else {
            itemHolder.hotImage.setVisibility(View.GONE);
        }

        // Type 12 items get no cover or description click handlers from this method.
        if (model.getItem_type() != 12) {
            itemHolder.coverImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onItemClick(model);
                }
            });

            itemHolder.descriptionText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onItemClick(model);
                }
            });
        }
    }

    /**
     * Taps on the local upload ids LOCAL_ID_PLACEHOLDER and LOCAL_ID_DONE are ignored. Otherwise
     * the method stamps spaceUid on the model and branches by type: 3 opens the tiny-video player,
     * 2 the space owner's live player, and any other type either an activity page or the regular
     * video player.
     */
    private void onItemClick(final TDVideoModel model) {
        if (MineSpaceFragment.LOCAL_ID_PLACEHOLDER.equals(model.getId()) || MineSpaceFragment.LOCAL_ID_DONE.equals(model.getId())) {
            return;
        }
        model.intouid = spaceUid;
        if (model.getItem_type() == 3) {// 小视频
            // Missing dimensions default to 720 by 960 and are written into the model itself.
            if (model.getWidth() == 0 || model.getHeight() == 0) {
                model.setWidth(720);
                model.setHeight(960);
            }
            // This is the displayed height at full screen width, the screen width divided by the
            // width and multiplied by the height. Example: a 1080 screen and a 720 by 960 source
            // give 1440.
            float iamgeRatio = 1.0f * CommonUtils.getScreenWidth(context) / model.getWidth() * model.getHeight();
            // Exposure is reported before navigating for tiny and regular videos. Live taps and
            // activity-page redirects send no report.
            reportExposure(model);
            StatUtils.countEvent(context, "EVENT_PROFILE_SPACE_TINYVIDEO_CLICK");
            IntentUtils.openTinyVideo(getSpaceContext(), model, mSource, mClientModule, model.page, model.position, iamgeRatio, null, getExposureKey());
        } else if (model.getItem_type() == 2) {//直播
            IntentUtils.openLivePlayChecked((Activity) context, spaceUid + "", mSource, mClientModule, 14);
        } else {//视频
            String shoot_same = model.getShoot_same();
            if (!TextUtils.isEmpty(shoot_same) && "1".equals(shoot_same)) {
                String active_play_url = model.getActive_play_url();
                // Redirects only when the URL contains AppConfig.httpPrefix or starts with
                // AppConfig.httpsPrefix; otherwise control falls through to the regular player.
                if (!TextUtils.isEmpty(active_play_url) && (active_play_url.contains(AppConfig.httpPrefix) || active_play_url.startsWith(AppConfig.httpsPrefix))) {
                    IntentUtils.openWebViewWithTitle((Activity) context, "", active_play_url, "");
                    return;
                }
            }
            reportExposure(model);
            model.setSuid(spaceUid + "");
            // Opened for result on the context cast to Activity, after suid has been set to the
            // space owner.
            IntentUtils.playVideoForResult((Activity) context, model, mSource, mClientModule, model.page, model.position, getExposureKey());
            AppLogger.debug("mSource:" + mSource + " mClient_module:" + mClientModule);
            StatUtils.countEvent(context, "EVENT_PROFILE_SPACE_VIDEO_CLICK");
        }
    }

    /**
     * Returns the cPage of the current exposure data, or an empty string when there is no provider
     * or no data.
     */
    private String getExposureKey() {
        return (this.exposureSource == null || this.exposureSource.onGet() == null) ? "" : this.exposureSource.onGet().cPage;
    }

    /**
     * Sub-header rows need no binding in this adapter.
     */
    @Override
    public void onBindSubHeaderViewHolder(RecyclerView.ViewHolder holder, int position) { }

    /**
     * Sends two reports per tap: a video report built from the page's ExposureData and the model,
     * and a track event that copies the page's module, source, page and refresh fields plus the
     * model's ranking, position and type fields. Both are skipped when the provider or its data is
     * missing.
     */
    public void reportExposure(final TDVideoModel model) {
        if (exposureSource == null || exposureSource.onGet() == null) {
            return;
        }
        ExposureData infoData = exposureSource.onGet();
        new ReportParams.Builder()
                .applyVideoInfo(infoData)
                .applyExposure(model)
                .build().reportVideo();

        ActionLogger.TrackEventBuilder trackEventBuilder = new ActionLogger.TrackEventBuilder()
                .setModuleName(infoData.cModule).setSourceName(infoData.source).setPageName(infoData.cPage)
                .setRefreshNo(infoData.refreshNo).setRefreshType(infoData.refresh)
                .setVid(model.getVid()).setRecinfo(model.getRecinfo()).setRtoken(model.getRtoken()).setShowRank(model.getShowRank())
                .setPosRank(model.getPosrank()).setPosition(model.getPosition()).setPage(model.getPage())
                .setVidType(Integer.toString(model.getVid_type())).setUid(model.getUid())
                .setItemType(Integer.toString(model.getItem_type()));
        ActionLogger.LogSender.sendTrackEvent(trackEventBuilder);

    }

    /**
     * The default head is set first, so a reused ImageView does not show an earlier avatar while
     * the circle-cropped image loads.
     */
    private void loadAvatar(String url, ImageView iv) {
        iv.setImageResource(R.drawable.default_round_head);
        url = TextFormatUtils.addApiHost(url);
        GlideUtils.displayUrlSizedCircle(url,
                iv,
                R.drawable.default_round_head,
                R.drawable.default_round_head);
    }

    /**
     * 设置空间中直播背景和LIVING间距
     */
    private void setTopMargin(TextView tv, int height) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) tv
                .getLayoutParams();
        // Places the label at the given height minus half of 40 dp and minus 5 dp. Example: at
        // density 2, a height of 226 gives 226 - 40 - 10 = 176 px.
        params.topMargin = height - CommonUtils.dpToPx(context, 40) / 2
                - CommonUtils.dpToPx(context, 5);
        tv.setLayoutParams(params);
    }


    /**
     * Half of the screen width after 12 dp of total padding is removed. Example: a 1080 px screen
     * at density 3 gives (1080 - 36) / 2 = 522.
     */
    public float getItemWidth() {
        float padding = CommonUtils.dpToPx(context, 12);
        return (screenWidth - padding) / 2;
    }

    /**
     * Read at tap time, so a change affects the next tap without a rebind.
     */
    public void setSpaceUid(int uid) {
        this.spaceUid = uid;
    }

    public void setSpaceFragment(MineSpaceFragment mineSpaceFragment) {
        this.spaceFragment = mineSpaceFragment;
    }

    /**
     * Returns the same list object that setVideos refills in place.
     */
    @Override
    public List<? extends ExposureItem> getDataList() {
        return (List<? extends ExposureItem>) videos;
    }

    /**
     * The same row offset that onBindViewHolder subtracts to turn an adapter position into a
     * videos index.
     */
    @Override
    public int refreshHeader() {
        return getHeaderCount() + getSubHeaderCount();
    }

    /**
     * A null model is ignored. After the login check, a new FollowHelper for the model's userid
     * unfollows or follows according to the model's current flag. On success onFollowed or
     * onUnfollowed updates recommendList; on failure nothing changes.
     */
    public void followRecommend(final RecommendFollowModel model) {
        if (model == null) {
            return;
        }
        LoginUtil.checkLogin(context, new LoginUtil.LoginCallback() {
            @Override
            public void onLogin() {
                followTask = new FollowHelper(new FollowHelper.FollowCallback() {

                    @Override
                    public void onSuccess() {
                        // The flag still holds the value it had when the request was sent, because
                        // only these callbacks change it.
                        if (model.isHasFollow()) {
                            onUnfollowed(model);
                        } else {
                            onFollowed(model);
                        }
                    }

                    @Override
                    public void onFailure() {

                    }
                }, context, model.getUserid(), "");
                if (model.isHasFollow()) {
                    followTask.unfollow();
                } else {
                    followTask.follow();
                }
            }
        });

    }

    /**
     * Marks every entry with the same userid as followed and counts one stat event per match, then
     * rebinds so the buttons restyle. A model with an empty userid matches nothing.
     */
    private void onFollowed(RecommendFollowModel model) {
        for (int i = 0; i < recommendList.size(); i++) {
            RecommendFollowModel data = recommendList.get(i);
            if (!TextUtils.isEmpty(model.getUserid())
                    && data.getUserid().equals(model.getUserid())) {
                data.setHasFollow(true);
                StatUtils.countEvent(context, "EVENT_PROFILE_SPACE_RECOMMEND_PANEL_FOLLOW_CLICK");
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Same as onFollowed but clears the flag, and no stat event is counted.
     */
    private void onUnfollowed(RecommendFollowModel model) {
        for (int i = 0; i < recommendList.size(); i++) {
            RecommendFollowModel data = recommendList.get(i);
            if (!TextUtils.isEmpty(model.getUserid())
                    && data.getUserid().equals(model.getUserid())) {
                data.setHasFollow(false);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * One holder class serves every view type. Fields whose ids are missing from the inflated
     * layout stay null, and the header binder checks the ones it needs before using them.
     */
    public class ItemHolder extends RecyclerView.ViewHolder {

        RelativeLayout container;
        private LinearLayout loadingLayout;
        private TextView noDataText;


        private RelativeLayout subHeaderContainer;
        private TextView moreUserText;
        private LinearLayout recommendContainer;
        /**
         * 上传进度
         */
        private LinearLayout progressContainer;
        private ProgressBar uploadProgressBar;
        private TextView progressPercentText;

        private TextView marksText;
        private TextView localText;
        private TextView teamText;
        private RelativeLayout teamContainer;
        private View teamDivider;

        private View desDivider;
        private RelativeLayout desContainer;
        private TextView dakaText;
        private TextView bangText;
        private RelativeLayout bangContainer;
        private RelativeLayout videoTabContainer;
        private TextView videoTabText;
        private View videoTabIndicator;
        private RelativeLayout likeTabContainer;
        private TextView likeTabText;
        private View likeTabIndicator;
        private RelativeLayout infoTabContainer;
        private TextView infoTabText;
        private View infoTabIndicator;
        private RelativeLayout courseTabContainer;
        private TextView courseTabText;
        private View courseTabIndicator;
        private TextView emptyText;


        ImageView tagImage;
        ImageView activeImage;
        DynamicHeightImageView coverImage;
        TextView descriptionText;
        TextView timeText;
        TextView playCountText;
        TextView flowerText;
        TextView commentsCountText;
        TextView pendingText;
        TextView draftsText;
        DynamicHeightImageView pendingImage;
        TextView livingText;
        TextView liveNameText;
        ImageView hotImage;
        ImageView topImage;
        LinearLayout userVideoInfoLayout;


        private RelativeLayout coverContainer;
        private LinearLayout exportInfoLayout;
        private LinearLayout headerContainer;
        private TextView nameText;
        private TextView introText;
        private TextView expandText;
        private TextView listTitleText;
        private DynamicHeightRoundImageView roundCoverImage;
        private TextView titleText;
        private TextView readCountText;
        private RelativeLayout itemRoot;
        /**
         * Never reset once it leaves 0, so the intro is measured at most once per holder.
         */
        private int expandState = 0;

        ItemHolder(View itemView) {
            super(itemView);
            // Marker ids decide which groups are looked up: rl_loading for the footer fields and
            // ll_hs_container for the profile header fields.
            if (itemView.findViewById(R.id.rl_container) != null) {
                container = itemView.findViewById(R.id.rl_container);
            }
            if (itemView.findViewById(R.id.rl_loading) != null) {
                loadingLayout = itemView.findViewById(R.id.ll_loading);
                noDataText = itemView.findViewById(R.id.tv_no_data);
            }
            if (itemView.findViewById(R.id.ll_hs_container) != null) {
                recommendContainer = itemView.findViewById(R.id.ll_hs_container);
                subHeaderContainer = itemView.findViewById(R.id.rl_sub_header_container);
                moreUserText = itemView.findViewById(R.id.tv_more_user);
                progressContainer = itemView.findViewById(R.id.ll_Progress_container);
                uploadProgressBar = itemView.findViewById(R.id.tvSeekbar);
                progressPercentText = itemView.findViewById(R.id.tvPrencent);
                marksText = itemView.findViewById(R.id.tv_profile_marks);
                localText = itemView.findViewById(R.id.tv_profile_local);
                teamText = itemView.findViewById(R.id.tv_profile_team);
                teamContainer = itemView.findViewById(R.id.rl_space_team);
                teamDivider = itemView.findViewById(R.id.v_space_team);

                desDivider = itemView.findViewById(R.id.v_space_des);
                desContainer = itemView.findViewById(R.id.rl_space_des);
                dakaText = itemView.findViewById(R.id.tv_profile_daka);
                bangText = itemView.findViewById(R.id.tv_profile_bang);
                bangContainer = itemView.findViewById(R.id.rl_space_bang);
                videoTabContainer = itemView.findViewById(R.id.rl_profile_video);
                videoTabText = itemView.findViewById(R.id.tv_profile_video);
                videoTabIndicator = itemView.findViewById(R.id.v_profile_video);
                likeTabContainer = itemView.findViewById(R.id.rl_profile_like);
                likeTabText = itemView.findViewById(R.id.tv_profile_like);
                likeTabIndicator = itemView.findViewById(R.id.v_profile_like);
                infoTabContainer = itemView.findViewById(R.id.rl_profile_info);
                infoTabText = itemView.findViewById(R.id.tv_profile_info);
                infoTabIndicator = itemView.findViewById(R.id.v_profile_info);
                courseTabContainer = itemView.findViewById(R.id.rl_profile_course);
                courseTabText = itemView.findViewById(R.id.tv_profile_course);
                courseTabIndicator = itemView.findViewById(R.id.v_profile_course);
                emptyText = itemView.findViewById(R.id.tvempty);

                // Replaces the adapter-wide playerView each time a profile header holder is
                // created.
                playerView = new ProfileSendFlowerView(context, itemView);
            }
            // Item views are looked up for every holder. In layouts that lack them, findViewById
            // returns null and the fields stay null.
            tagImage = itemView.findViewById(R.id.iv_tag);
            activeImage = itemView.findViewById(R.id.ivActive);
            coverImage = itemView.findViewById(R.id.iv_cover);
            descriptionText = itemView.findViewById(R.id.tv_des);
            timeText = itemView.findViewById(R.id.tv_time);
            playCountText = itemView.findViewById(R.id.tv_play_count);
            flowerText = itemView.findViewById(R.id.tv_flower);
            commentsCountText = itemView.findViewById(R.id.tv_comments_count);
            pendingText = itemView.findViewById(R.id.tv_pending);
            draftsText = itemView.findViewById(R.id.tv_drafts);
            pendingImage = itemView.findViewById(R.id.iv_pending);
            livingText = itemView.findViewById(R.id.tvLiving1);
            liveNameText = itemView.findViewById(R.id.tv_live_name);
            hotImage = itemView.findViewById(R.id.iv_remen);
            topImage = itemView.findViewById(R.id.iv_top);

            userVideoInfoLayout = itemView.findViewById(R.id.ll_user_video_info);
            coverContainer = itemView.findViewById(R.id.rl_cover);
            exportInfoLayout = itemView.findViewById(R.id.ll_export_info);
            headerContainer = itemView.findViewById(R.id.ll_header_container);
            nameText = itemView.findViewById(R.id.tv_name);
            introText = itemView.findViewById(R.id.tv_introduction);
            // tv_topic_all is the expand and collapse toggle for the intro text.
            expandText = itemView.findViewById(R.id.tv_topic_all);
            listTitleText = itemView.findViewById(R.id.tv_list_title);
            roundCoverImage = itemView.findViewById(R.id.iv_video_cover);
            titleText = itemView.findViewById(R.id.tv_title);
            readCountText = itemView.findViewById(R.id.tv_read_count);
            itemRoot = itemView.findViewById(R.id.rl_item_root);
        }
    }
}
