/*
 * Drives a list of performer rows topped by a banner header at position 0, and shows gift bubbles
 * scrolling inside that header. Rows enter through setVideos and addVideos, while banners and
 * bubbles come from setGiftMsg and refreshBubble; adapter position p binds row p - 1. The header
 * holder stores itself and its barrage view in adapter fields, which pauseBubbles, resumeBubbles
 * and the two bubble tasks then use. nextBubble picks a just-sent gift before the next list entry.
 * Follow and gift events arriving over EventBus update or reorder the rows.
 */
package com.bokecc.dance.adapter;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bokecc.basic.dialog.DialogFactory;
import com.bokecc.basic.utils.LoginUtil;
import com.bokecc.basic.utils.GlideUtils;
import com.bokecc.basic.utils.IntentUtils;
import com.bokecc.basic.utils.AppLogger;
import com.bokecc.basic.utils.AccountUtils;
import com.bokecc.basic.utils.RelativeTimeFormatter;
import com.bokecc.basic.utils.StatUtils;
import com.bokecc.basic.utils.TextFormatUtils;
import com.bokecc.basic.utils.CommonUtils;
import com.bokecc.dance.R;
import com.bokecc.dance.activity.DanceTeamActivity;
import com.bokecc.dance.interfacepack.DebouncedClickListener;
import com.bokecc.dance.models.ItemTypeInfoModel;
import com.bokecc.dance.models.TDVideoModel;
import com.bokecc.dance.models.event.EventDarenFollow;
import com.bokecc.dance.models.event.EventSendGift;
import com.bokecc.dance.task.FollowHelper;
import com.bokecc.dance.views.AutoScrollViewPager;
import com.bokecc.dance.views.CircleImageView;
import com.bokecc.log.ActionLogger.LogSender;
import com.bokecc.log.ActionLogger.TrackEventBuilder;
import com.kd.easybarrage.BarrageView;
import com.ixdatia.datasdk.model.DaRenGiftMsgModel;
import com.ixdatia.datasdk.model.DaRenVideoModel;
import com.ixdatia.datasdk.model.VideoModel;
import com.ixdatia.liblog.provider.ExposureInfoProvider;
import com.ixdatia.liblog.exposure.ExposureAdapter;
import com.ixdatia.liblog.exposure.ExposureItem;
import com.ixdatia.liblog.video.ExposureData;
import com.ixdatia.liblog.request.ReportParams;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.List;

import net.soulwolf.widget.ratiolayout.widget.RatioImageView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Adapter for the DaRen list. Adapter position 0 is the banner header and every video row sits one
 * position lower. The constructor registers with EventBus, so every
 * instance needs a matching unregisterEventBus call, or the bus keeps holding the adapter and its
 * activity.
 */
public class DaRenListAdapter extends RecyclerViewLoadMoreAdapter implements ExposureAdapter {

    /**
     * Used for screen metrics, resources, dialogs and navigation. The follow and gift code also
     * casts it to DanceTeamActivity when it is one.
     */
    private Activity activity;
    private FollowHelper followTask;
    /**
     * pageName and sourceName are passed to playVideoForResult whenever a video cover is tapped.
     */
    private String pageName = "星光达人页";
    private String sourceName = "星光达人";
    private String sourceType = "2";
    /**
     * Row data, where row index i is shown at adapter position i + 1. setVideos replaces this list
     * object with the caller's own list, so the adapter and the caller share it.
     */
    private ArrayList<DaRenVideoModel> videos = new ArrayList<>();

    /**
     * The banner's height is this fraction of its width. For example, on a 1080 px wide screen
     * where dpToPx(10) returns 30, the width is 1050 and the height is (int)(1050 * 0.33333334) =
     * 350.
     */
    private float bannerRatio = 0.33333334f;
    private int bannerHeight = 0;
    private int bannerWidth = 0;

    /**
     * Built lazily on the first header bind after a gift message with banners is present.
     * setGiftMsg drops it, so the next header bind builds a fresh one over the new banners.
     */
    private BannerPagerAdapter bannerAdapter;
    private DaRenGiftMsgModel giftMsg;

    private int screenHeight = 0;
    private int screenWidth = 0;

    /**
     * Returned only for position 0; the parent class decides the view type of every other
     * position.
     */
    private final int bannerViewType = 100;

    /**
     * headerView and barrageView are set by the ItemBannerHeaderHolder constructor, so both stay
     * null until the header row has been created. pauseBubbles and resumeBubbles check barrageView
     * for null for this reason.
     */
    private View headerView;
    private BarrageView barrageView;
    /**
     * Index of the next entry that nextBubble reads from the bubble list in giftMsg; refreshBubble
     * resets it to 0.
     */
    private int bubbleIndex;

    /**
     * The screen size is read before any holder exists because the header holder sizes its banner
     * frame from bannerWidth and bannerHeight as it is created.
     */
    public DaRenListAdapter(Activity activity) {
        this.activity = activity;
        initScreenSize();
        EventBus.getDefault().register(this);
    }

    public void unregisterEventBus() {
        EventBus.getDefault().unregister(this);
    }

    protected void initScreenSize() {
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        CommonUtils.logDebug(logTag, String.format("initScreenSize w=%s h=%s", screenWidth, screenHeight));

        // The banner is 10 dp narrower than the screen, and its height is derived from that width
        // through bannerRatio.
        bannerWidth = screenWidth - CommonUtils.dpToPx(activity, 10.0f);
        bannerHeight = (int) (bannerWidth * bannerRatio);
    }

    public void setVideos(ArrayList<DaRenVideoModel> videos) {
        // Because the caller's list object is kept rather than copied, a full notifyDataSetChanged
        // is needed to redraw the rows.
        this.videos = videos;
        notifyDataSetChanged();
    }

    public void addVideos(List<DaRenVideoModel> videos) {
        // The insert position must be taken before addAll. It moves one down because the header
        // occupies position 0.
        int start = this.videos.size() + 1;
        this.videos.addAll(videos);
        // The count comes from the argument, not the merged list. For example, adding 3 rows after
        // 5 existing ones reports positions 6 to 8.
        notifyItemRangeInserted(start, videos.size());
    }

    /**
     * The provider supplies the ExposureData read by getSourceId and reportVideoClick. While it is
     * unset, or returns null, the source id is empty and cover clicks are not reported.
     */
    public void setExposureHandler(ExposureInfoProvider exposureHandler) {
        this.exposureHandler = exposureHandler;
    }

    private ExposureInfoProvider exposureHandler;

    /**
     * Only bannerViewType inflates the header layout; every other view type passed here gets a
     * performer row.
     */
    @Override
    public RecyclerView.ViewHolder createDataViewHolder(ViewGroup parent, int viewType) {
        if (viewType == bannerViewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_daren_banner, parent, false);
            return new ItemBannerHeaderHolder(itemView);
        }
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_daren, parent, false);
        return new DaRenItemHolder(itemView);
    }

    /**
     * The header only does work when a banner adapter exists and the pager is not already showing
     * it. Rebinding the same header therefore does not restart auto-scroll or the bubble cycle.
     */
    @Override
    public void bindDataViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ItemBannerHeaderHolder) {
            final ItemBannerHeaderHolder bannerHolder = ((ItemBannerHeaderHolder) holder);
            // Banners need a gift message with a non-null banner list. Without one, the pager is
            // left with no adapter.
            if (bannerAdapter == null && null != giftMsg && null != giftMsg.getBanner()) {
                bannerAdapter = new BannerPagerAdapter();
            }

            if (bannerAdapter != null && bannerHolder.mScrollViewPager.getAdapter() != bannerAdapter) {
                // Auto-scroll is stopped before the adapter is swapped. It is restarted, and the
                // indicator wired to the pager, only when there is more than one page, so a single
                // banner stays still.
                bannerHolder.mScrollViewPager.stopAutoScroll();
                bannerHolder.mScrollViewPager.setAdapter(bannerAdapter);
                if (bannerAdapter.getCount() > 1) {
                    bannerHolder.mPageIndicator.setViewPager(bannerHolder.mScrollViewPager);
                    bannerHolder.mPageIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                        @Override
                        public void onPageScrollStateChanged(int position) {
                        }

                        @Override
                        public void onPageScrolled(int position, float offset, int offsetPixels) {
                        }

                        @Override
                        public void onPageSelected(int position) {
                        }
                    });
                    // Flips pages automatically every 4000 ms.
                    bannerHolder.mScrollViewPager.startAutoScroll(4000);
                }
                // A barrage view without an animation listener has not started its bubble cycle
                // yet, so the setup below runs once per barrage view even across rebinds.
                if (bannerHolder.barrageView.getAnimationListener() == null) {
                    bannerHolder.barrageView.setBarrages(barrages);
                    // Posting delays the first bubble until the view is attached and laid out. The
                    // second bubble follows bubbleDelayMs later, and from then on each animation
                    // end calls showBubble again.
                    bannerHolder.barrageView.post(new Runnable() {
                        @Override
                        public void run() {
                            AppLogger.log(logTag, "showBubble1 banner init");
                            showBubble(bannerHolder.barrageView);
                            bannerHolder.barrageView.postDelayed(showBubble2Task, bubbleDelayMs);
                        }
                    });
                    bannerHolder.barrageView.setAnimationListener(new com.kd.easybarrage.BarrageView.AnimationListener() {
                        @Override
                        public void onAnimationEnd() {
                            AppLogger.log(logTag, "showBubble onAnimationEnd");
                            showBubble(bannerHolder.barrageView);
                        }
                    });
                }
            }
        } else {
            // Rows sit one position below their data index because of the header; for example,
            // adapter position 3 binds videos.get(2) with data index 2.
            int offset = 1;
            bindVideoItem(holder, videos.get(position - offset), position - offset);
        }
    }

    /**
     * Given to the barrage view only once, when the header first sets up its bubbles; later
     * bubbles are added one at a time through addBarrage.
     */
    private List<com.kd.easybarrage.Barrage> barrages = new ArrayList<com.kd.easybarrage.Barrage>();

    /**
     * Stops the bubble cycle. The pause flag makes both bubble tasks return early, their pending
     * posts are removed, and every bubble view on screen has its animation cancelled and is then
     * removed. Does nothing before the header exists.
     */
    public void pauseBubbles() {
        if (barrageView == null) {
            return;
        }
        barrageView.setPauseStatus(true);
        barrageView.removeCallbacks(showBubble1Task);
        barrageView.removeCallbacks(showBubble2Task);

        AppLogger.log(logTag, "showBubble pauseAnimation " + barrageView.getChildCount());
        if (barrageView.getChildCount() > 0) {
            for (int i = 0; i < barrageView.getChildCount(); i++) {
                TextView tv = (TextView) barrageView.getChildAt(i);
                if (tv != null && tv.getAnimation() != null) {
                    tv.getAnimation().cancel();
                    AppLogger.log(logTag, "showBubble cancel animation");
                }
                barrageView.removeBarrageView(tv);
            }
            barrageView.removeAllViews();
        }
    }

    /**
     * Restarts the cycle only if it was paused, by posting showBubble1Task, which shows one bubble
     * and schedules the next. Calling it without a prior pause does nothing.
     */
    public void resumeBubbles() {
        if (barrageView != null && barrageView.getPauseStatus()) {
            barrageView.setPauseStatus(false);
            barrageView.post(showBubble1Task);
        }
    }

    /**
     * Delay between the first and second bubble whenever the cycle starts or restarts.
     */
    private int bubbleDelayMs = 2000;
    private String logTag = "DaRenListAdapter";

    /**
     * Takes the next bubble, if there is one, and adds it as a barrage whose HTML label puts both
     * names in bold and colors them, followed by the gift name. When nextBubble returns null, no
     * barrage is added.
     */
    private void showBubble(BarrageView view) {
        DaRenGiftMsgModel.BubbleBean bubble = nextBubble();
        if (bubble != null) {
            String label = "<b><font color='#fff61f'>" + bubble.getName1()
                    + "</font></b> 给 <b><font color='#fff61f'>" + bubble.getName2()
                    + "</font></b> 送了一束「" + bubble.getGift() + "」";
            view.addBarrage(new com.kd.easybarrage.Barrage(label, R.color.white, R.color.c_eb6500));
        }
    }

    /**
     * Used to start the cycle again after a pause or an empty list. It shows one bubble right
     * away, then removes any queued showBubble2Task before posting a new one, so this task never
     * leaves two of them queued.
     */
    private Runnable showBubble1Task = new Runnable() {
        @Override
        public void run() {
            if (barrageView != null && barrageView.getPauseStatus()) {
                return;
            }
            AppLogger.log(logTag, "showBubble1 resume");
            showBubble(barrageView);
            barrageView.removeCallbacks(showBubble2Task);
            barrageView.postDelayed(showBubble2Task, bubbleDelayMs);
        }
    };

    /**
     * Shows a single bubble. The animation-end listener set on the barrage view carries the cycle
     * on from here.
     */
    private Runnable showBubble2Task = new Runnable() {
        @Override
        public void run() {
            if (barrageView != null && barrageView.getPauseStatus()) {
                return;
            }
            AppLogger.log(logTag, "showBubble2");
            showBubble(barrageView);
        }
    };

    /**
     * Fills one performer row from its model and sets every click listener again, since a recycled
     * holder keeps the listeners and visibility of the row it last showed. For that reason most
     * branches below set both the shown and the hidden state.
     */
    private void bindVideoItem(RecyclerView.ViewHolder holder, final DaRenVideoModel video, int position) {
        final DaRenItemHolder daRenHolder = (DaRenItemHolder) holder;
        daRenHolder.mNickName.setText(video.getName());
        // The follow button is hidden on the signed-in user's own row; INVISIBLE keeps its space
        // in the layout. getUid is dereferenced here, so it must not be null.
        if (video.getUid().equals(AccountUtils.getUserId()))
            daRenHolder.mTvFollow.setVisibility(View.INVISIBLE);
        else {
            daRenHolder.mTvFollow.setVisibility(View.VISIBLE);
            // An is_follow value of 0 shows the not-followed text and style; any other value shows
            // the followed text and style.
            if (video.getIs_follow() == 0) {
                daRenHolder.mTvFollow.setText("关注");
                daRenHolder.mTvFollow.setTextColor(activity.getResources().getColor(R.color.c_85450c));
                daRenHolder.mTvFollow.setBackgroundResource(R.drawable.shape_ffe8d4_r10);
            } else {
                daRenHolder.mTvFollow.setText("已关注");
                daRenHolder.mTvFollow.setTextColor(activity.getResources().getColor(R.color.c_aaaaaa));
                daRenHolder.mTvFollow.setBackgroundResource(R.drawable.shape_solid_e6e6e6_r100);
            }
            // The tag carries the data index at bind time. The click looks up the bound model's
            // current index, and toggleFollow reads videos at that index.
            daRenHolder.mTvFollow.setTag(position);
            daRenHolder.mTvFollow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The row is looked up with indexOf, which uses equals, at click time, so the
                    // click still finds the right row after rows move (for example, when a gift
                    // moves a row to the top). A model no longer in the list is ignored.
                    int index = videos.indexOf(video);
                    if (index >= 0)
                        toggleFollow(index);
                }
            });
        }
        // Each count goes to formatCount as its decimal string; for example, a hit_num of 12345 is
        // passed as "12345".
        String clickNumText = TextFormatUtils.formatCount(Integer.toString(video.getHit_num()));
        daRenHolder.mTotalPlay.setText(clickNumText);

        String videoNumText = TextFormatUtils.formatCount(Integer.toString(video.getVideo_num()));
        daRenHolder.mProductions.setText(videoNumText);

        String flowNumText = TextFormatUtils.formatCount(Integer.toString(video.getReceive_flower_num()));
        daRenHolder.mFloweNum.setText(flowNumText);

        // An empty avatar url sets the default round head directly without loading anything, which
        // also replaces an image left over from a recycled row.
        if (!TextUtils.isEmpty(video.getAvatar())) {
            GlideUtils.displayUrlSizedCircle(TextFormatUtils.addApiHost(
                    video.getAvatar()), daRenHolder.ivFace, R.drawable.default_round_head, R.drawable.default_round_head);
        } else {
            daRenHolder.ivFace.setImageResource(R.drawable.default_round_head);
        }
        // Tapping anywhere in the row opens the user's profile with the current exposure source; a
        // row with an empty uid does nothing.
        daRenHolder.mLlRootContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(video.getUid()))
                    IntentUtils.openUserProfile(activity, video.getUid(), getSourceId());
            }
        });
        // Hidden by default; it is shown again below only when the row has no videos.
        daRenHolder.mLlNoVideo.setVisibility(View.GONE);
        //用户等级
        if (!TextUtils.isEmpty(video.getLevel())) {
            daRenHolder.mIvUserLevel.setVisibility(View.VISIBLE);
            // Level strings "1" to "10" each select their own icon; any other value leaves the
            // icon visible without setting a new image.
            switch (video.getLevel()) {
                case "1":
                    daRenHolder.mIvUserLevel.setImageResource(R.drawable.icon_level_daren1);
                    break;
                case "2":
                    daRenHolder.mIvUserLevel.setImageResource(R.drawable.icon_level_daren2);
                    break;
                case "3":
                    daRenHolder.mIvUserLevel.setImageResource(R.drawable.icon_level_daren3);
                    break;
                case "4":
                    daRenHolder.mIvUserLevel.setImageResource(R.drawable.icon_level_daren4);
                    break;
                case "5":
                    daRenHolder.mIvUserLevel.setImageResource(R.drawable.icon_level_daren5);
                    break;
                case "6":
                    daRenHolder.mIvUserLevel.setImageResource(R.drawable.icon_level_daren6);
                    break;
                case "7":
                    daRenHolder.mIvUserLevel.setImageResource(R.drawable.icon_level_daren7);
                    break;
                case "8":
                    daRenHolder.mIvUserLevel.setImageResource(R.drawable.icon_level_daren8);
                    break;
                case "9":
                    daRenHolder.mIvUserLevel.setImageResource(R.drawable.icon_level_daren9);
                    break;
                case "10":
                    daRenHolder.mIvUserLevel.setImageResource(R.drawable.icon_level_daren10);
                    break;
            }
        } else {
            daRenHolder.mIvUserLevel.setVisibility(View.GONE);
        }

        // A gift rank of 0 hides both rank views and removes their listeners. Any other rank shows
        // it as text, and both views then open the ranking page at the model's url.
        if (video.getGift_rank() == 0) {
            daRenHolder.mIvGiftRank.setVisibility(View.INVISIBLE);
            daRenHolder.mTvGiftRank.setVisibility(View.INVISIBLE);
            daRenHolder.mIvGiftRank.setOnClickListener(null);
            daRenHolder.mTvGiftRank.setOnClickListener(null);
        } else {
            daRenHolder.mIvGiftRank.setVisibility(View.VISIBLE);
            daRenHolder.mTvGiftRank.setVisibility(View.VISIBLE);
            daRenHolder.mTvGiftRank.setText("第" + video.getGift_rank() + "名");
            daRenHolder.mIvGiftRank.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    IntentUtils.openWebViewNoCommon(activity, true, "榜单", TextFormatUtils.addApiHost(video.getGift_rank_url()), null);
                }
            });
            daRenHolder.mTvGiftRank.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    IntentUtils.openWebViewNoCommon(activity, true, "榜单", TextFormatUtils.addApiHost(video.getGift_rank_url()), null);
                }
            });
        }

        //最近收礼
        if (TextUtils.isEmpty(video.getGift_last_time())) {
            // INVISIBLE rather than GONE keeps the space of the recent-gift area, whether or not a
            // last gift time exists.
            daRenHolder.mLlReceiveGift.setVisibility(View.INVISIBLE);
        } else {
            daRenHolder.mLlReceiveGift.setVisibility(View.VISIBLE);
            daRenHolder.mTvReceiveGift.setText(video.getGift_last_time());
        }

        // The first video fills the left slot. With a null or empty video list, the slot is hidden
        // and the no-video message is shown in its place.
        if (video.getVideo() != null && video.getVideo().size() > 0) {
            final VideoModel firstVideo = video.getVideo().get(0);
            daRenHolder.tvDes.setText(firstVideo.getTitle());
            if (!TextUtils.isEmpty(firstVideo.getPic())) {
                GlideUtils.displayUrlWithPlaceholderSize(TextFormatUtils.addApiHost(firstVideo.getPic()), daRenHolder.ivCover, R.drawable.defaut_pic, R.drawable.defaut_pic);
            }
            daRenHolder.ivCover.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Page and position are copied onto the converted model before the click is
                    // reported, so both the report and the playback call carry them.
                    TDVideoModel model = TDVideoModel.convertFromNet(firstVideo);
                    model.page = firstVideo.getPage();
                    model.position = firstVideo.getPosition();
                    reportVideoClick(model);
                    IntentUtils.playVideoForResult(activity, model, pageName, sourceName, model.page, model.position, getSourceId());
                }
            });

            // An empty rating hides the badge; each of the two known rating values selects its own
            // icon.
            if (TextUtils.isEmpty(firstVideo.getPingji())) {
                daRenHolder.mVideoLevel.setVisibility(View.GONE);
            } else {
                daRenHolder.mVideoLevel.setVisibility(View.VISIBLE);
                if (firstVideo.getPingji().equals("优秀"))
                    daRenHolder.mVideoLevel.setImageResource(R.drawable.icon_youxiu);
                else if (firstVideo.getPingji().equals("超优"))
                    daRenHolder.mVideoLevel.setImageResource(R.drawable.icon_chaoyou);
            }
            daRenHolder.mTvCreateTime.setText(RelativeTimeFormatter.formatRelative(firstVideo.getCreatetime()));

            daRenHolder.rlVideo.setVisibility(View.VISIBLE);
        } else {
            daRenHolder.rlVideo.setVisibility(View.INVISIBLE);
            daRenHolder.mLlNoVideo.setVisibility(View.VISIBLE);
            // A level of 3 or more changes the empty-slot message. In that case the level must
            // parse as an integer, or parseInt throws NumberFormatException.
            if (!TextUtils.isEmpty(video.getLevel()) && Integer.parseInt(video.getLevel()) >= 3) {
                daRenHolder.mTvNoVideo.setText("暂无优秀作品");
            } else {
                daRenHolder.mTvNoVideo.setText("暂无作品");
            }
        }

        // The second video fills the right slot. A null second entry hides the slot.
        if (video.getVideo() != null && video.getVideo().size() > 1 && video.getVideo().get(1) != null) {
            final VideoModel secondVideo = video.getVideo().get(1);
            if (secondVideo == null)
                return;
            daRenHolder.tvDes1.setText(secondVideo.getTitle());
            if (!TextUtils.isEmpty(secondVideo.getPic())) {
                GlideUtils.displayUrlWithPlaceholderSize(TextFormatUtils.addApiHost(secondVideo.getPic()), daRenHolder.ivCover1, R.drawable.defaut_pic, R.drawable.defaut_pic);
            }
            daRenHolder.ivCover1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TDVideoModel model = TDVideoModel.convertFromNet(secondVideo);
                    model.page = secondVideo.getPage();
                    model.position = secondVideo.getPosition();
                    reportVideoClick(model);
                    IntentUtils.playVideoForResult(activity, model, pageName, sourceName, model.page, model.position, getSourceId());
                }
            });
            if (TextUtils.isEmpty(video.getVideo().get(1).getPingji())) {
                daRenHolder.mVideoLevel1.setVisibility(View.GONE);
            } else {
                daRenHolder.mVideoLevel1.setVisibility(View.VISIBLE);
                if (video.getVideo().get(1).getPingji().equals("优秀"))
                    daRenHolder.mVideoLevel1.setImageResource(R.drawable.icon_youxiu);
                else if (video.getVideo().get(1).getPingji().equals("超优"))
                    daRenHolder.mVideoLevel1.setImageResource(R.drawable.icon_chaoyou);
            }
            daRenHolder.mTvCreateTime1.setText(RelativeTimeFormatter.formatRelative(video.getVideo().get(1).getCreatetime()));

            daRenHolder.rlVideo1.setVisibility(View.VISIBLE);
        } else {
            daRenHolder.rlVideo1.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Returns the exposure source, or an empty string when no provider is set or the provider
     * currently returns null.
     */
    private String getSourceId() {
        return exposureHandler != null && exposureHandler.onGet() != null ? exposureHandler.onGet().source : "";
    }

    /**
     * Sends two click reports built from the same exposure data: one through ReportParams with the
     * video's exposure fields, and one through LogSender with the page, module, refresh, ranking
     * and id fields. Nothing is sent without a provider, or when the provider returns null.
     */
    public void reportVideoClick(TDVideoModel videoModel) {
        if (exposureHandler != null && exposureHandler.onGet() != null) {
            ExposureData fromWhereData = exposureHandler.onGet();
            new ReportParams.Builder().applyVideoInfo(fromWhereData)
                    .applyExposure(videoModel)
                    .build()
                    .reportVideo();

            TrackEventBuilder builder = new TrackEventBuilder()
                    .setClientPage(fromWhereData.cPage)
                    .setSource(fromWhereData.source)
                    .setClientModule(fromWhereData.clientModule)
                    .setRefreshNo(fromWhereData.refreshNo)

                    .setVid(videoModel.getVid())
                    .setRecinfo(videoModel.getRecinfo())
                    .setRtoken(videoModel.getRtoken())
                    .setShowRank(videoModel.getShowRank())
                    .setPosRank(videoModel.getPosrank())
                    .setPosition(videoModel.getPosition())
                    .setPage(videoModel.getPage())

                    .setVidType(Integer.toString(videoModel.getVid_type()))
                    .setUid(videoModel.getUid())
                    .setItemType(Integer.toString(videoModel.getItem_type()));

            LogSender.sendVideoClick(builder);
        }
    }

    /**
     * Creating this holder sets headerView. Until then, refreshHeader leaves the header out.
     */
    public class ItemBannerHeaderHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.radio_scroll_pager)
        FrameLayout mRatioScrollViewPager;
        @BindView(R.id.scroll_pager)
        AutoScrollViewPager mScrollViewPager;
        @BindView(R.id.indicator)
        CirclePageIndicator mPageIndicator;
        @BindView(R.id.barrageView)
        com.kd.easybarrage.BarrageView barrageView;

        /**
         * ButterKnife.bind must run first, because the lines after it read the bound views. Each
         * new header holder replaces the adapter's barrageView, so pause, resume and the bubble
         * tasks always act on the most recently created header. The banner frame gets the fixed
         * size computed in initScreenSize.
         */
        ItemBannerHeaderHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            headerView = itemView;
            DaRenListAdapter.this.barrageView = barrageView;
            mRatioScrollViewPager.getLayoutParams().width = bannerWidth;
            mRatioScrollViewPager.getLayoutParams().height = bannerHeight;
        }
    }

    /**
     * Static, so a row holder holds no reference to the adapter; its fields are filled by
     * ButterKnife.bind from the row layout.
     */
    static class DaRenItemHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.iv_face)
        CircleImageView ivFace;
        @BindView(R.id.tv_nick_name)
        TextView mNickName;
        @BindView(R.id.tv_total_play)
        TextView mTotalPlay;
        @BindView(R.id.tv_production)
        TextView mProductions;
        @BindView(R.id.tv_flower)
        TextView mFloweNum;
        @BindView(R.id.tv_follow)
        TextView mTvFollow;
        @BindView(R.id.ll_no_video)
        LinearLayout mLlNoVideo;
        @BindView(R.id.tv_no_video)
        TextView mTvNoVideo;
        @BindView(R.id.iv_user_level)
        ImageView mIvUserLevel;
        @BindView(R.id.ll_root_container)
        LinearLayout mLlRootContainer;
        @BindView(R.id.iv_gift_rank)
        ImageView mIvGiftRank;
        @BindView(R.id.tv_gift_rank)
        TextView mTvGiftRank;
        @BindView(R.id.ll_receive_gift)
        LinearLayout mLlReceiveGift;
        @BindView(R.id.tv_receive_gift)
        TextView mTvReceiveGift;

        @BindView(R.id.rl_video)
        RelativeLayout rlVideo;
        @BindView(R.id.iv_cover)
        RatioImageView ivCover;
        @BindView(R.id.tv_des)
        TextView tvDes;
        @BindView(R.id.iv_level)
        ImageView mVideoLevel;
        @BindView(R.id.tv_create_time)
        TextView mTvCreateTime;

        @BindView(R.id.rl_video1)
        RelativeLayout rlVideo1;
        @BindView(R.id.iv_cover1)
        RatioImageView ivCover1;
        @BindView(R.id.tv_des1)
        TextView tvDes1;
        @BindView(R.id.iv_level1)
        ImageView mVideoLevel1;
        @BindView(R.id.tv_create_time1)
        TextView mTvCreateTime1;

        public DaRenItemHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

    }

    /**
     * Always includes the header row at position 0.
     */
    @Override
    public int getDataCount() {
        return videos.size() + 1;
    }

    /**
     * Position 0 is always the header, whatever the data; the parent class decides the type of
     * every later position.
     */
    @Override
    public int getDataItemViewType(int position) {
        if (position == 0)
            return bannerViewType;
        return super.getDataItemViewType(position);
    }

    /**
     * Exposure tracking sees only the rows, so list index i corresponds to adapter position i + 1.
     */
    @Override
    public List<? extends ExposureItem> getDataList() {
        return videos;
    }

    @Override
    public int refreshHeader() {
        return headerView == null ? 0 : 1;
    }

    // 关注
    private void toggleFollow(final int position) {
        LoginUtil.checkLogin(activity, new LoginUtil.LoginCallback() {
            @Override
            public void onLogin() {
                if (activity instanceof DanceTeamActivity)
                    ((DanceTeamActivity) activity).onLoginSuccess();

                // position is read again inside the login callback, so it must still index the
                // same row by the time login finishes.
                followTask = new FollowHelper(new FollowHelper.FollowCallback() {
                    @Override
                    public void onSuccess() {
                    }

                    @Override
                    public void onFailure() {
                    }
                }, activity, videos.get(position).getUid(), "");

                // An is_follow value of 1 means the user is already followed and leads to the
                // unfollow dialog; any other value follows at once and counts a statistics event.
                if (videos.get(position).getIs_follow() == 1) {
                    DialogFactory.createGeneralDialog(activity,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    followTask.unfollow();
                                }
                            },
                            null,
                            "",
                            "要取消关注 " + videos.get(position).getName() + " 吗？",
                            "取消关注", "放弃");
                } else {
                    followTask.follow();
                    StatUtils.countEvent(activity, "Daren_Follow");
                }
            }
        });
    }

    /**
     * Replacing the message drops the banner adapter so that the next header bind builds one over
     * the new banners. This method does not trigger a rebind by itself.
     */
    public void setGiftMsg(DaRenGiftMsgModel giftMsg) {
        this.giftMsg = giftMsg;
        if (null != bannerAdapter) {
            bannerAdapter = null;
        }
    }

    /**
     * 刷新气泡
     */
    public void refreshBubble(DaRenGiftMsgModel giftMsg) {
        // When the new list is non-empty, the bubble list is replaced by a copy and reading
        // restarts at index 0. If the current list was empty, the cycle had stopped, so it is
        // restarted by posting showBubble1Task, and an animation listener is installed if none
        // exists. A null or empty new list changes nothing. The method reads this.giftMsg and
        // barrageView, so setGiftMsg and the header must come first.
        if (giftMsg != null && giftMsg.getBubble() != null && giftMsg.getBubble().size() > 0) {
            //如果气泡列表没有了 再增加
            AppLogger.log(logTag, "showBubble refreshBubble list size is " + giftMsg.getBubble().size());
            if (this.giftMsg.getBubble() == null || this.giftMsg.getBubble().size() == 0) {
                AppLogger.log(logTag, "showBubble refreshBubble list is 0");
                barrageView.post(showBubble1Task);
                if (barrageView.getAnimationListener() == null) {
                    barrageView.setAnimationListener(new BarrageView.AnimationListener() {
                        @Override
                        public void onAnimationEnd() {
                            showBubble(barrageView);
                        }
                    });
                }
            }
            bubbleIndex = 0;
            // Copying the list keeps the caller's list and the clear in nextBubble from affecting
            // each other.
            this.giftMsg.setBubble(new ArrayList<DaRenGiftMsgModel.BubbleBean>(giftMsg.getBubble()));
        }
    }

    /**
     * Pages are read from the banner list in giftMsg at each call, so the page count and content
     * follow whatever message is current.
     */
    private class BannerPagerAdapter extends PagerAdapter {
        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager recreate every page on notifyDataSetChanged instead of
            // reusing the old ones.
            return POSITION_NONE;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView image = new ImageView(container.getContext());
            image.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            final DaRenGiftMsgModel.BannerBean banner = giftMsg.getBanner().get(position);
            image.setScaleType(ImageView.ScaleType.FIT_XY);
            // The placeholder is set first so the page is not blank while the banner image loads.
            image.setImageResource(R.drawable.pic_banner_r1);
            GlideUtils.displayUrlWithPlaceholderSize(TextFormatUtils.addApiHost(banner.getPic()), image, R.drawable.pic_banner_r1, R.drawable.pic_banner_r1);
            image.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onClick(View v) {
                    // The debounced listener's own onClick runs first. The banner is then wrapped
                    // in an item model marked as BANNER, which decides where the tap leads.
                    super.onClick(v);
                    ItemTypeInfoModel item = new ItemTypeInfoModel();
                    item.setType(banner.getType() + "");
                    item.setActivitype(ItemTypeInfoModel.ActivityType.BANNER);
                    item.setId(banner.getValue());
                    item.setName(banner.getTitle());
                    item.setActivity(activity);
                    item.itemOnclick();
                }
            });
            container.addView(image);
            return image;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page object is its ImageView, so a reference comparison is enough.
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return giftMsg.getBanner().size();
        }
    }

    /**
     * A bubble built from a gift the user has just sent; it goes ahead of the list and is used
     * only once.
     */
    private DaRenGiftMsgModel.BubbleBean pendingBubble;

    /**
     * Returns the pending gift bubble first, then list entries in order. When the list is used up,
     * it is cleared, so later calls return null until refreshBubble supplies a new list. For
     * example, with 3 entries, calls 1 to 3 return them and call 4 clears the list.
     */
    private DaRenGiftMsgModel.BubbleBean nextBubble() {
        DaRenGiftMsgModel.BubbleBean sendBubble = pendingBubble;
        if (sendBubble != null) {
            pendingBubble = null;
            return sendBubble;
        }

        DaRenGiftMsgModel model = giftMsg;
        if (model != null && model.getBubble() != null) {
            AppLogger.log(logTag, "showBubble bubble list not null " + giftMsg.getBubble());
            if (bubbleIndex < giftMsg.getBubble().size()) {
                DaRenGiftMsgModel.BubbleBean bubble = giftMsg.getBubble().get(bubbleIndex);
                bubbleIndex++;
                return bubble;
            } else {
                giftMsg.getBubble().clear();
                AppLogger.log(logTag, "showBubble bubble list is 0");
            }
        }

        return null;
    }

    /**
     * Queues the sent gift as the next bubble, then puts the receiving performer at the top of the
     * rows. Both list changes happen only inside DanceTeamActivity: it scrolls to the top and runs
     * them through its listPost. Other activities get only the queued bubble.
     */
    @Subscribe
    public void onSendGift(final EventSendGift event) {
        if (event == null || event.mSendGiftModel == null)
            return;

        pendingBubble = new DaRenGiftMsgModel.BubbleBean();
        pendingBubble.setGift(event.mSendGiftModel.getGift());
        pendingBubble.setName1(event.mSendGiftModel.getName1());
        pendingBubble.setName2(event.mSendGiftModel.getName2());

        for (int i = 0; i < videos.size(); i++) {
            // getUid is dereferenced on every row, so each row's uid must be non-null.
            if (videos.get(i).getUid().equals(event.mSendGiftModel.getDaren().getUid())) {
                if (!(activity instanceof DanceTeamActivity))
                    return;

                ((DanceTeamActivity) activity).scrollToTop();

                final int index = i;
                ((DanceTeamActivity) activity).listPost(new Runnable() {
                    @Override
                    public void run() {
                        // Adapter position is index + 1 because of the header. The move is
                        // announced first, then the list is changed to match and row 1 is rebound
                        // with the event's model. For example, data index 4 moves from adapter
                        // position 5 to position 1.
                        notifyItemMoved(index + 1, 1);
                        videos.remove(index);
                        videos.add(0, event.mSendGiftModel.getDaren());
                        notifyItemChanged(1);
                    }
                });
                return;
            }
        }

        if (!(activity instanceof DanceTeamActivity))
            return;
        ((DanceTeamActivity) activity).scrollToTop();

        ((DanceTeamActivity) activity).listPost(new Runnable() {
            @Override
            public void run() {
                // A performer not yet listed is inserted as data index 0, which is adapter
                // position 1, just below the header.
                videos.add(0, event.mSendGiftModel.getDaren());
                notifyItemInserted(1);
            }
        });
    }

    @Subscribe
    public void onDarenFollow(EventDarenFollow event) {
        // The loop does not stop at the first match, so every row with a matching uid is updated
        // and rebound at its adapter position i + 1.
        for (int i = 0; i < videos.size(); i++) {
            if (videos.get(i).getUid().equals(event.mUid)) {
                if (event.mFollow)
                    videos.get(i).setIs_follow(1);
                else
                    videos.get(i).setIs_follow(0);
                notifyItemChanged(i + 1);
            }
        }
    }
}
