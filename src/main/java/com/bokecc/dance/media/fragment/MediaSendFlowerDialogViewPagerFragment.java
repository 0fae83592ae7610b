/*
 * Shows a bottom-sheet dialog with a two-page pager: page 0 sends flowers and page 1 shows a
 * flower ranking. onCreateView binds the views, reads the two serialized models from the
 * arguments, wires the dismiss clicks, and then builds the adapter and the tab strip. The strip
 * gets its tab views from the adapter. Building the second tab captures its sub-label and fills it
 * through onIndex with the video's flower count. The dialog also passes itself to the send page's
 * factory, and onIndex refreshes the count label and reloads the ranking page.
 */
package com.bokecc.dance.media.fragment;

import android.graphics.Typeface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.collection.ArrayMap;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bokecc.basic.dialog.BottomSheetViewPagerFragment;
import com.bokecc.basic.utils.TextFormatUtils;
import com.bokecc.basic.utils.CommonUtils;
import com.bokecc.dance.R;
import com.bokecc.dance.app.GlobalApplication;
import com.bokecc.dance.media.interfaces.OnIndexListener;
import com.bokecc.dance.models.SendMuchFlowerModel;
import com.bokecc.dance.models.TDVideoModel;
import com.bokecc.dance.views.CustomViewPager;
import com.bokecc.dance.views.PagerSlidingTabStrip;
import com.bokecc.dance.views.FillAndStrokeSpan;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

/**
 * Implements OnIndexListener through onIndex, which is the only place the ranking tab's count
 * label and the ranking reload are driven from.
 */
public class MediaSendFlowerDialogViewPagerFragment extends BottomSheetViewPagerFragment implements OnIndexListener{

    @BindView(R.id.pst_media_tab)
    PagerSlidingTabStrip pstMediaTab;
    @BindView(R.id.ll_media_tab)
    LinearLayout llMediaTab;
    @BindView(R.id.v_media_line)
    View vMediaLine;
    @BindView(R.id.vp_media)
    CustomViewPager vpMedia;
    @BindView(com.ixdatia.fitness.R.id.iv_close)
    ImageView mCloseView;
    @BindView(R.id.v_send_outer)
    View vSendOuter;

    /**
     * Sub-label of the ranking tab; it stays null until createTabView(1) assigns it, and onIndex
     * writes to it whenever it gets a positive count.
     */
    private TextView tabSubText;

    private SendMuchFlowerModel flowerModel;
    private TDVideoModel videoModel;
    /**
     * Both page fragments are created lazily in getItem and then reused for every later request of
     * the same position.
     */
    private MediaFlowerRankFragment rankFragment;
    private MediaSendFlowerFragment sendFlowerFragment;
    private MediaSendFlowerDialogViewPagerFragment.FlowerPagerAdapter pagerAdapter;

    /**
     * Stores both models as Serializable arguments under "model" and "videoinfo"; initData reads
     * them back by the same keys, so the keys must stay in step.
     */
    public static MediaSendFlowerDialogViewPagerFragment newInstance(SendMuchFlowerModel model, TDVideoModel videomodel) {
        MediaSendFlowerDialogViewPagerFragment dialogFragment = new MediaSendFlowerDialogViewPagerFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("model", model);
        bundle.putSerializable("videoinfo",videomodel);
        dialogFragment.setArguments(bundle);
        return dialogFragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_media_send_flower_root, container, false);
        ButterKnife.bind(this, view);
        // initData must run first: the adapter and the tab views read flowerModel and videoModel,
        // which are only set there.
        initData();
        initViews();
        return view;
    }

    private void initData() {
        // getArguments() is dereferenced directly, so the fragment must be created through
        // newInstance or another path that sets these arguments.
        flowerModel = (SendMuchFlowerModel) getArguments().getSerializable("model");
        videoModel = (TDVideoModel) getArguments().getSerializable("videoinfo");
        mCloseView.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View view) {
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
                dismiss();
            }
        });
        // A second view dismisses the dialog just like the close icon.
        vSendOuter.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View view) {
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
                dismiss();
            }
        });
    }

    private void initViews() {
        pagerAdapter = new FlowerPagerAdapter(getChildFragmentManager());
        vpMedia.setAdapter(pagerAdapter);
        pstMediaTab.setViewPager(vpMedia);
        // With exactly two pages, a limit of 2 keeps both pages alive while the user switches
        // between them.
        vpMedia.setOffscreenPageLimit(2);
        pstMediaTab.setCustomer(new PagerSlidingTabStrip.TabCustomizer() {
            @Override
            public void addTab(ViewGroup tabContainer, int index) {
                // The tab comes from the adapter's custom layout (title plus sub-label) rather
                // than the strip's default text tab.
                View tabView = pagerAdapter.createTabView(index);
                tabView.setFocusable(true);
                tabView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    @SensorsDataInstrumented
                    public void onClick(View view) {
                        SensorsDataAutoTrackHelper.trackViewOnClick(view);
                        // Passing false jumps to the page without the smooth-scroll animation.
                        vpMedia.setCurrentItem(index, false);
                    }
                });
                tabView.setPadding(pstMediaTab.getTabPaddingLeftRight(), 0, pstMediaTab.getTabPaddingLeftRight(), 0);
                // The first tab uses the strip's default params; later tabs use wrap_content width
                // (-2) and match_parent height (-1).
                if (index == 0) {
                    tabContainer.addView(tabView, pstMediaTab.getDefaultTabLayoutParams());
                } else {
                    tabContainer.addView(tabView, new LinearLayout.LayoutParams(-2, -1));
                }
            }

            @Override
            public void onTabSelectChanged(View tabView, boolean isSelect) {
                updateTabStyle(tabView, isSelect);
            }
        });
        initTabStripStyle();
    }


    /**
     * First resets both labels to the normal colour and typeface. If the tab is selected, it then
     * rewraps each label's plain text in a FillAndStrokeSpan and applies the selected colour.
     */
    private void updateTabStyle(View tab, boolean isSelect) {
        TextView textView = (TextView) tab.findViewById(R.id.tv_tab_text);
        TextView subTextView = (TextView) tab.findViewById(R.id.tv_tab_sub);

        if (textView != null) {
            textView.setTextColor(pstMediaTab.getTextColor());
            textView.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));

            if (isSelect) {
                // 加边
                textView.setText(FillAndStrokeSpan.create(textView.getText().toString()));
                textView.setTextColor(pstMediaTab.getSelectedTextColor());
            }
        }

        if (subTextView != null) {
            subTextView.setTextColor(pstMediaTab.getTextColor());
            subTextView.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));

            if (isSelect) {
                // 加边
                subTextView.setText(FillAndStrokeSpan.create(subTextView.getText().toString()));
                subTextView.setTextColor(pstMediaTab.getSelectedTextColor());
            }
        }
    }

    /**
     * Sets the strip's look: tabs keep their own widths, no underline, a 4dp indicator inset 22dp,
     * and 18dp text. The scroll offset is half the screen width, for example 540px on a
     * 1080px-wide screen.
     */
    private void initTabStripStyle() {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        pstMediaTab.setShouldExpand(false);
        pstMediaTab.setDividerColor(getResources().getColor(R.color.c_dddddd));
        pstMediaTab.setDividerPadding(CommonUtils.dpToPx(getActivity(), 8.0f));
        pstMediaTab.setDividerPaddingTop(CommonUtils.dpToPx(getActivity(), 16.0f));
        pstMediaTab.setDividerPaddingBottom(CommonUtils.dpToPx(getActivity(), 11.0f));
        pstMediaTab.setUnderlineHeight(0);
        // applyDimension converts dp to pixels using the screen density; for example, 4dp at
        // density 3.0 gives 12px, which the cast then truncates to an int.
        pstMediaTab.setIndicatorHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, dm));
        pstMediaTab.setindicatorLinePadding((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 22, dm));
        pstMediaTab.setTextSize((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 18, dm));
        pstMediaTab.setTextIsBold(true);
        pstMediaTab.setIndicatorColor(getResources().getColor(R.color.c_f00f00));
        pstMediaTab.setSelectedTextColor(getResources().getColor(R.color.c_333333));
        pstMediaTab.setTextColorResource(R.color.c_999999);
        pstMediaTab.setTabBackground(0);
        pstMediaTab.setScrollOffset((int) (CommonUtils.getScreenWidth(GlobalApplication.getAppContext()) * 0.5f));
    }

    @Override
    public void onIndex(int index) {
        // Only positive counts change the label; zero or negative leaves it as it was and skips
        // the reload. For 1200, the label shows formatCount("1200") followed by the "朵" suffix.
        if (index > 0) {
            tabSubText.setVisibility(View.VISIBLE);
            tabSubText.setText(TextFormatUtils.formatCount(index + "") + "朵");
            // The reload runs only while the ranking fragment exists and is attached, so an early
            // count does not touch a detached page.
            if (null != rankFragment && rankFragment.isAdded()) {
                rankFragment.reload();
            }
        }
    }

    class FlowerPagerAdapter extends FragmentStatePagerAdapter {

        ArrayMap<Integer, Fragment> fragments = new ArrayMap<>();

        public FlowerPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getItemPosition(Object object) {
            // Returning POSITION_NONE makes the pager treat every page as changed, so
            // notifyDataSetChanged rebuilds all pages instead of keeping the current ones.
            return POSITION_NONE;
        }

        @Override
        public Fragment getItem(int position) {
            // Position 0 maps to the send page; any other position falls through to the ranking
            // page. Each branch returns its cached instance when one exists.
            if (position == 0) {
                if (sendFlowerFragment == null) {
                    sendFlowerFragment = MediaSendFlowerFragment.newInstance(flowerModel, MediaSendFlowerDialogViewPagerFragment.this);
                }
                return sendFlowerFragment;
            }
            if (rankFragment == null) {
                rankFragment = MediaFlowerRankFragment.newInstance(flowerModel.getVideoType(),
                        flowerModel.getVid());
            }
            return rankFragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Position 1 gets the ranking title; any other position gets the send title, matching
            // getItem's mapping.
            return position == 1?  "榜单" : "送花";
        }

        @Override
        public int getCount() {
            // Fixed at two pages, which matches the two branches in getItem.
            return 2;
        }

        public View createTabView(int position) {
            // Inflated with no parent, so the root's XML layout params are dropped; addTab
            // supplies params when it adds the tab.
            View pageView = LayoutInflater.from(getActivity()).inflate(R.layout.media_tab_view, null);
            TextView textView = pageView.findViewById(R.id.tv_tab_text);
            textView.setText(getPageTitle(position));
            // Only the ranking tab has a count. For example, a flower_num of "25" is parsed to 25
            // and passed to onIndex, which shows it on the sub-label just captured.
            if (position == 1) {
                tabSubText = pageView.findViewById(R.id.tv_tab_sub);
                onIndex(TextFormatUtils.parseIntSafe(videoModel.getFlower_num()));
            }
            return pageView;
        }
    }
}
