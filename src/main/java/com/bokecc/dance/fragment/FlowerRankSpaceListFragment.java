/*
 * Shows a flower ranking for one user's space on two pages, weekly and all-time, inside a
 * ViewPager with a customized tab strip, and lets the viewer send flowers to that user. The uid,
 * name and avatar that newInstance stores are read back in onCreateView before the pager is built.
 * A tap on the praise area sends one flower through the API, and a quick second tap opens the
 * multi-flower screen instead. Rank data can arrive as an API result, an EventBus event or a
 * callback from a page fragment, and every path ends in updatePraiseDesc. EventBus registration
 * follows the view: it is registered in onCreateView and unregistered in onDestroyView.
 */
package com.bokecc.dance.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.bokecc.basic.dialog.DialogFactory;
import com.bokecc.basic.dialog.General2Dialog;
import com.bokecc.basic.rpc.ApiRequestHelper;
import com.bokecc.basic.rpc.DisposableManager;
import com.bokecc.basic.rpc.ResponseCallback;
import com.bokecc.basic.rpc.SimpleResponseCallback;
import com.bokecc.basic.utils.AccountUtils;
import com.bokecc.basic.utils.AppLogger;
import com.bokecc.basic.utils.AppPrefs;
import com.bokecc.basic.utils.GlideUtils;
import com.bokecc.basic.utils.IntentUtils;
import com.bokecc.basic.utils.TextFormatUtils;
import com.bokecc.basic.utils.ToastUtil;
import com.bokecc.basic.utils.CommonUtils;
import com.bokecc.dance.R;
import com.bokecc.dance.app.GlobalApplication;
import com.bokecc.dance.interfacepack.DebouncedClickListener;
import com.bokecc.dance.models.SendMuchFlowerModel;
import com.bokecc.dance.models.event.EventSendClose;
import com.bokecc.dance.models.event.EventSendMuchFlower;
import com.bokecc.dance.views.CircleImageView;
import com.bokecc.dance.views.PagerSlidingTabStrip;
import com.ixdatia.datasdk.model.VideoFlowerRankModel;

import io.reactivex.Observable;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class FlowerRankSpaceListFragment extends BaseFragment {
    @BindView(com.ixdatia.fitness.R.id.viewpager)
    ViewPager mViewpager;
    @BindView(com.ixdatia.fitness.R.id.tabs)
    PagerSlidingTabStrip mTabs;
    Unbinder unbinder;

    private String userId;
    private String userName;
    private String userAvatar;
    private FlowerRankPagerAdapter pagerAdapter;

    @BindView(R.id.ivUserAvatar)
    CircleImageView ivUserAvatar;
    @BindView(R.id.tvPraiseDesc)
    TextView tvPraiseDesc;
    @BindView(R.id.rlPraiseTa)
    RelativeLayout rlPraiseTa;

    private General2Dialog dialog;

    /**
     * Holds the page fragment that last received a rank model in dispatchRankModel.
     */
    private FlowerRankSpaceListFragmentSub currentSubFragment;
    /**
     * Time in milliseconds of the first tap of a possible double tap; 0 means no first tap is
     * pending.
     */
    private long lastFlowerTime;
    /**
     * Set when a double tap has opened the multi-flower screen. The next first tap is then
     * consumed without sending and clears it, and an EventSendClose event also clears it.
     */
    protected boolean multiFlowerSent;
    /**
     * Counts the single sends that passed the login check in this fragment instance; only the
     * value 1 matters, for the one-time hint toast.
     */
    private int flowerCount = 0;
    private static final String TAG = "FlowerRankSpaceListFragment";
    /**
     * Filled by the adapter's getItem in the order pages are created, and indexed by the current
     * page position in dispatchRankModel.
     */
    private ArrayList<FlowerRankSpaceListFragmentSub> subFragments = new ArrayList<>();

    @Override
    public void onInflate(Activity activity, AttributeSet attrs, Bundle savedInstanceState) {
        super.onInflate(activity, attrs, savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    /**
     * The argument keys must match the ones onCreateView reads, and onCreateView calls
     * getArguments() without a null check, so the fragment must be created through this method.
     */
    public static FlowerRankSpaceListFragment newInstance(String uid, String scheme_name, String scheme_thumb) {
        FlowerRankSpaceListFragment f = new FlowerRankSpaceListFragment();
        Bundle args = new Bundle();
        args.putString("uid", uid);
        args.putString("name", scheme_name);
        args.putString("avatar", scheme_thumb);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_flower_rank, container, false);
        unbinder = ButterKnife.bind(this, rootView);
        userId = getArguments().getString("uid");
        userName = getArguments().getString("name");
        userAvatar = getArguments().getString("avatar");
        // The pager is built before the click listeners and EventBus registration, so the tabs and
        // pages already exist when the first events or taps arrive.
        initViewPager();
        lazyLoad();
        bindClickListeners();
        registerEventBus();
        return rootView;
    }

    @Override
    protected void lazyLoad() {

    }

    private void initViewPager() {
        pagerAdapter = new FlowerRankPagerAdapter(getChildFragmentManager());
        mViewpager.setAdapter(pagerAdapter);
        // The adapter has two pages, so a limit of 2 keeps both page fragments alive while either
        // one is shown.
        mViewpager.setOffscreenPageLimit(2);
        // Each tab view comes from the adapter's createTabView, and a tap on it jumps to its page
        // without the scroll animation.
        mTabs.setCustomer(new PagerSlidingTabStrip.TabCustomizer() {
            @Override
            public void addTab(ViewGroup parent, final int position) {
                View tabView = pagerAdapter.createTabView(position);
                tabView.setFocusable(true);
                tabView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mViewpager.setCurrentItem(position, false);
                    }
                });
                tabView.setPadding(mTabs.getTabPaddingLeftRight(), 0, mTabs.getTabPaddingLeftRight(), 0);
                parent.addView(tabView, mTabs.getShouldExpand() ? mTabs.getExpandedTabLayoutParams() : mTabs.getDefaultTabLayoutParams());
            }

            @Override
            public void onTabSelectChanged(View tabView, boolean isSelected) {
                updateTabTextStyle(tabView, isSelected);
            }
        });

        mTabs.setViewPager(mViewpager);
        initTabStyle();
        mViewpager.setCurrentItem(0, false);
    }

    private void initTabStyle() {
        // The dp sizes below are converted to pixels for the current screen; for example, 4 dp at
        // density 2.0 gives 8 px.
        final DisplayMetrics dm = getResources().getDisplayMetrics();
        mTabs.setShouldExpand(true);
        mTabs.setDividerColor(getResources().getColor(R.color.transparent));
        mTabs.setUnderlineHeight(0);
        mTabs.setIndicatorHeight((int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 4, dm));
        mTabs.setindicatorLinePadding((int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 85, dm));
        mTabs.setTextSize((int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 18, dm));
        mTabs.setTextIsBold(true);
        mTabs.setIndicatorColor(getResources().getColor(R.color.c_ff9800));
        mTabs.setSelectedTextColor(getResources().getColor(R.color.c_ff9800));
        mTabs.setTextColorResource(R.color.c_666666);
        mTabs.setTabBackground(0);
        // The scroll offset is half the screen width; on a 1080 px wide screen that is 540 px.
        mTabs.setScrollOffset((int) (CommonUtils.getScreenWidth(GlobalApplication.getAppContext()) * 0.5f));
    }

    /**
     * The normal colour and typeface are applied first and then overridden only for the selected
     * tab, so a tab that loses selection returns to the normal style.
     */
    private void updateTabTextStyle(View tabView, boolean isSelected) {
        TextView tv_tab_text = tabView.findViewById(R.id.tv_tab_text);
        if (tv_tab_text != null) {
            tv_tab_text.setTextColor(mTabs.getTextColor());
            tv_tab_text.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            if (isSelected) {
                tv_tab_text.setTextColor(mTabs.getSelectedTextColor());
                tv_tab_text.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
        unregisterEventBus();

    }

    private void bindClickListeners() {
        rlPraiseTa.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onClick(View v) {
                // A second click within 3 seconds of the first opens the multi-flower sender
                if(lastFlowerTime == 0) {
                    // Trace: a tap at t=0 sends one flower and records the time. A tap at t=2000
                    // is within 3000 ms, so it opens the multi-flower screen, sets the flag and
                    // resets the time. The following tap lands here and only clears the flag. If
                    // the second tap came at t=5000 instead, it would send another single flower.
                    if (multiFlowerSent) {
                        multiFlowerSent = false;
                        return;
                    }
                    lastFlowerTime = System.currentTimeMillis();
                    AppLogger.info(TAG, "送一个鲜花-1");
                    // 送花
                    sendFlower();
                } else {
                    if (System.currentTimeMillis() - lastFlowerTime <= 3000) {
                        multiFlowerSent = true;
                        AppLogger.info(TAG, "送多个鲜花");
                        // 送花
                        if (AccountUtils.isLoggedIn()) {
                            sendMuchFlower();
                        } else {
                            IntentUtils.showLogin((Context) getHostActivity());
                        }
                    } else {
                        AppLogger.info(TAG, "送一个鲜花-2");
                        // 送花
                        sendFlower();
                    }
                    // Resetting to 0 after either second-tap outcome makes the next tap count as a
                    // first tap again.
                    lastFlowerTime = 0;
                }
            }
        });

        // Only a logged-out user is sent to login; for a logged-in user this tap does nothing.
        tvPraiseDesc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!AccountUtils.isLoggedIn()) {
                    IntentUtils.showLogin((Context) getHostActivity());
                }
            }
        });
    }

    /**
     * Passes the profile of the user being viewed to the multi-flower screen, which reports
     * results back through EventSendMuchFlower.
     */
    private void sendMuchFlower() {
        SendMuchFlowerModel model = new SendMuchFlowerModel();
        model.setAvatar(userAvatar);
        model.setTitle(userName);
        model.setUid(userId);
        IntentUtils.openSendFlower(getHostActivity(), model);
    }

    private void sendFlower() {
        // Login is checked before flowerCount is incremented, so attempts made while logged out
        // are not counted.
        if (!AccountUtils.isLoggedIn()) {
            IntentUtils.showLogin((Context) getHostActivity());
            return;
        }
        boolean isRankSendFlower = AppPrefs.isRankSendFlower(getHostActivity());
        flowerCount++;

        // The hint toast shows at most once per install. It needs the first send in this instance
        // and an unset preference, and it then sets the preference so later instances skip it.
        if (flowerCount == 1 && !isRankSendFlower) {
            ToastUtil.getInstance().showToast5("您可以连续送花哟!");
            AppPrefs.setRankSendFlower(getHostActivity(), true);
        }

        // Sends a count of "1" to the viewed user's uid.
        Observable respone = ApiRequestHelper.getBasicService2().sendFlower2User(userId, String.valueOf(1));
        ApiRequestHelper.getInstance().requestWithLoader((DisposableManager) null, respone, new SimpleResponseCallback<VideoFlowerRankModel>() {

            @Override
            public void onSuccess(@Nullable VideoFlowerRankModel data, ResponseCallback.ResponseInfo responseInfo) throws Exception {
                handleResult(data, responseInfo);
            }

            public void handleResult(@Nullable final VideoFlowerRankModel model, ResponseCallback.ResponseInfo responseInfo) throws Exception {

            // A model with getLing() equal to 1 shows a dialog with the server message instead of
            // updating the rank. Any other non-null model is dispatched, and a null model changes
            // nothing.
            if (model != null && model.getLing() == 1) {
                // The check keeps a second dialog from opening while one is already showing.
                if (dialog == null || !dialog.isShowing()) {
                    dialog = DialogFactory.createIndexedGeneral2Dialog(getHostActivity(), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                String title = URLEncoder.encode("领取鲜花", "utf-8");
                                String playPageFrom = URLEncoder.encode("播放页", "utf-8");
                                // The source label is the play-page one when userId is empty and
                                // the space-page one otherwise.
                                String spacePageFrom = TextUtils.isEmpty(userId) ? playPageFrom : URLEncoder.encode("空间页", "utf-8");
                                String url = TextFormatUtils.appendSourceParams(model.getUrl(), title, spacePageFrom);
                                IntentUtils.openWebViewShare(getHostActivity(), true, "领鲜花", url, "");
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                        }
                    }, null, responseInfo.getMessage(), "", "免费领取", "关闭", true, 0, true);
                }
            } else if (model != null) {
                dispatchRankModel(model);

            }
            }

            @Override
            public void onFailure(@Nullable String msg, int responseCode) throws Exception {
                // On failure the server's message is shown as a toast.
                ToastUtil.getInstance().showToast5(msg);
            }
        });
    }

    private void dispatchRankModel(@Nullable VideoFlowerRankModel model) {
        updatePraiseDesc(model);
        // The size check skips forwarding when no page fragment exists yet at the current index.
        if (subFragments != null && subFragments.size() > mViewpager.getCurrentItem()) {
            currentSubFragment = subFragments.get(mViewpager.getCurrentItem());
            currentSubFragment.onMyRankChanged(model);
        }
    }

    /**
     * Page 0 shows the weekly sum and rank and any other page shows the totals, with a not-sent
     * text when the sum is 0. For example, a weekly sum of 3 and rank 12 gives the text with 3 and
     * 12 in it. Logged-out users see a login prompt and the avatar is not loaded.
     */
    private void updatePraiseDesc(VideoFlowerRankModel model) {
        if (AccountUtils.isLoggedIn()) {
            if (mViewpager.getCurrentItem() == 0) {
                if (model.getMy_sum_week() == 0) {
                    tvPraiseDesc.setText("本周未送花");
                } else {
                    tvPraiseDesc.setText("本周：送花" + model.getMy_sum_week() + "朵  排名" + model.getMy_rank_week());
                }
            } else {
                if (model.getMy_sum() == 0) {
                    tvPraiseDesc.setText("您还未送花");
                } else {
                    tvPraiseDesc.setText("总榜：送花" + model.getMy_sum() + "朵  排名" + model.getMy_rank());
                }
            }

            // Loads the logged-in user's own avatar, with the API host added to its path, as a
            // round image.
            GlideUtils.displayRoundHead(TextFormatUtils.addApiHost(AccountUtils.getAvatar()), ivUserAvatar);
        } else {
            tvPraiseDesc.setText("登录查看排名");
        }
    }

    /**
     * Carries the rank model that the multi-flower screen produced, so the praise text and the
     * current page stay in step after a multi-send.
     */
    @Subscribe
    public synchronized void refreshFlowerRankCount(EventSendMuchFlower event) {
        if (event != null) {
            dispatchRankModel(event.getTopRankModel());
        }
    }

    /**
     * Closing the multi-flower screen clears the flag, so the next tap sends a flower normally
     * instead of being consumed.
     */
    @Subscribe
    public void sendClose(EventSendClose clsoe) {
        multiFlowerSent = false;
    }

    /**
     * The isRegistered checks keep registration to one and unregistration to a registered
     * subscriber, because EventBus throws if the same subscriber registers twice.
     */
    private void registerEventBus() {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    private void unregisterEventBus() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Supplies the weekly and all-time page fragments and builds the views for their tabs.
     */
    class FlowerRankPagerAdapter extends FragmentStatePagerAdapter {
        public FlowerRankPagerAdapter(FragmentManager fragmentmanager) {
            super(fragmentmanager);
        }

        /**
         * Position 0 builds a weekly list, position 1 an all-time list, and any other position
         * falls back to weekly. Each new fragment is appended to subFragments and given a listener
         * that refreshes the praise text.
         */
        @Override
        public Fragment getItem(int position) {
            FlowerRankSpaceListFragmentSub fragment = null;
            switch (position) {
                case 0:
                    fragment = FlowerRankSpaceListFragmentSub.newInstance(FlowerRankSpaceListFragmentSub.TYPE_WEEK, userId);
                    subFragments.add(fragment);
                    break;
                case 1:
                    fragment = FlowerRankSpaceListFragmentSub.newInstance(FlowerRankSpaceListFragmentSub.TYPE_TOTAL, userId);
                    subFragments.add(fragment);
                    break;
                default:
                    fragment = FlowerRankSpaceListFragmentSub.newInstance(FlowerRankSpaceListFragmentSub.TYPE_WEEK, userId);

                    subFragments.add(fragment);
                    break;
            }
            fragment.setRankListener(new FlowerRankSpaceListFragmentSub.RankListener() {
                @Override
                public void onRankUpdated(VideoFlowerRankModel model) {
                    updatePraiseDesc(model);
                }
            });
            return fragment;
        }

        /**
         * The tab view is inflated without a parent; the tab customizer adds it to the strip with
         * the strip's layout params.
         */
        public View createTabView(final int position) {
            View tabView = LayoutInflater.from(getHostActivity()).inflate(R.layout.home_top_tab_view, null);
            TextView title = tabView.findViewById(R.id.tv_tab_text);
            title.setText(getPageTitle(position));
            return tabView;
        }

        @Override
        public int getCount() {
            // The count is fixed at two pages, which matches the two titles in getPageTitle.
            return 2;
        }

        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {
            // Position 0 is titled weekly and position 1 all-time, and any other position falls
            // back to the weekly title, matching getItem.
            switch (position) {
                case 0:
                    return "周榜";
                case 1:
                    return "总榜";
            }
            return "周榜";
        }
    }
}
