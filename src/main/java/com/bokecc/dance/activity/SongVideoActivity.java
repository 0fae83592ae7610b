/*
 * Shows a two-tab list of song videos for the given pid or name, with a filter popup and a header
 * image that slides up with the visible list once a picture is loaded. onCreate reads intent
 * extras and lets a matching scheme URI override them. It then builds the title bar, the pager and
 * the popup, and MyPagerAdapter copies those values into each SongVideoFragment's arguments. The
 * activity is handed to each fragment as its ListScrollCallback, so onScroll moves the header and
 * onPageSelected passes the header's visible height to the newly shown page. teaminfoRefresh fills
 * the header picture and activity link, and the popup's radio groups set typeIndex and
 * degreeIndex, which FilterClickListener pushes to the fragments.
 */
package com.bokecc.dance.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.collection.SparseArrayCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager.OnPageChangeListener;

import com.bokecc.basic.utils.CommonUtils;
import com.bokecc.basic.utils.GlideUtils;
import com.bokecc.basic.utils.IntentUtils;
import com.bokecc.basic.utils.TextFormatUtils;
import com.bokecc.dance.R;
import com.bokecc.dance.app.BaseActivity;
import com.bokecc.dance.fragment.SongVideoFragment;
import com.bokecc.dance.views.CustomViewPager;
import com.bokecc.dance.views.ListScrollCallback;
import com.bokecc.dance.views.PagerSlidingTabStrip;
import com.bokecc.dance.views.ScrollTabHolderFragment;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.ixdatia.datasdk.model.TeachInfoModel;

import java.util.ArrayList;

/**
 * Acts as the scroll holder for its own fragments; its adjustScroll, onPageScrolled and
 * onPageScrollStateChanged overrides do nothing, so only onScroll, onPageSelected and
 * teaminfoRefresh carry behavior from these interfaces.
 */
public class SongVideoActivity extends BaseActivity implements OnPageChangeListener, SongVideoFragment.TeamInfoListener, ListScrollCallback {

    private String type;
    private String name;
    private String flag;
    private String pid;
    private TextView tvBack;
    private ImageView ivBack;
    private TextView tvTitle;
    private TextView tvFinish;
    private Context appContext;
    private DisplayMetrics displayMetrics;
    private PagerSlidingTabStrip tabStrip;
    private CustomViewPager viewPager;
    private MyPagerAdapter pagerAdapter;
    private ArrayList<String> titles;
    private String tagKey;
    private String module;

    private ImageView ivHeader;
    private TextView tvActiveUrl;

    /**
     * Difficulty filter chosen in the popup: 0 all, 1 simple, 2 normal, 3 hard, following the
     * radio button ids matched in initFilterViews.
     */
    private int degreeIndex = 0;
    /**
     * Type filter from the popup: 0 all, 1 teach, 2 activity; both indexes keep their value across
     * openings because the popup view is inflated once.
     */
    private int typeIndex = 0;
    private View headerView;
    /**
     * Becomes true on the first teaminfo with a picture and is never reset; until then onScroll
     * leaves the header in place.
     */
    private boolean hasHeaderPic = false;

    private boolean fromNotification;
    /**
     * Boxed, but always assigned in onCreate from getBooleanExtra, so it is not null when getItem
     * unboxes it into the bundle.
     */
    private Boolean isPid;

    /**
     * Stays -1 when the launching intent has no fromkey extra; passed unchanged to each fragment.
     */
    private int fromKey = -1;

    /**
     * Limits the jump to the second tab in teaminfoRefresh to the first picture received.
     */
    private boolean firstHeaderLoad = true;
    private String activeUrl;
    private boolean fromScheme = false;
    /**
     * Starts as "0", but readSchemeParams replaces it with the URI's type parameter, which is null
     * when absent; onBackPressed treats null or any other value as not "0".
     */
    private String schemeType = "0";
    private View filterView;
    private PopupWindow filterPopup;
    private LinearLayout layoutFilter;
    private ImageView ivFilterIcon;
    private TextView tvFilterText;
    private View filterLine;
    private boolean isCatModule;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_song_video);
        // Intent extras are read first; readSchemeParams may then overwrite pid, name, type and flag
        // from a scheme URI.
        fromNotification = getIntent().getBooleanExtra("notification", false);
        type = getIntent().getStringExtra("type");
        name = getIntent().getStringExtra("name");
        pid = getIntent().getStringExtra("pid");
        flag = getIntent().getStringExtra("flag");
        tagKey = getIntent().getStringExtra("tagkey");
        isPid = getIntent().getBooleanExtra("isPid", false);
        module = getIntent().getStringExtra("module");
        fromKey = getIntent().getIntExtra("fromkey", -1);
        // Only the "cat" module gets a page name from getPageName.
        isCatModule = TextUtils.equals("cat", module);

        // A notification launch forces isPid to true whatever the extra said.
        if (fromNotification) {
            isPid = true;
        }
        // Must run before initTitleBar and initHeader, which read name and flag.
        readSchemeParams();
        appContext = getApplicationContext();
        initTitleBar();
        initTitles();
        initHeader();
        headerHeight = getResources().getDimensionPixelSize(
                R.dimen.songvideo_header_height1);
        headerHeightMin = getResources().getDimensionPixelSize(
                R.dimen.songvideo_header_height1);
        tabHeight = getResources().getDimensionPixelSize(
                R.dimen.teamvideo_PagerSlidingTabStrip_height1);
        // Example: a 200px header and a 40px tab strip give -160, so the header may move up at
        // most 160px, leaving its bottom 40px on screen.
        minScrollY = -headerHeight + tabHeight;
    }

    @Override
    protected String getPageName() {
        return isCatModule ? "P022" : "";
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    private void initTitleBar() {
        tvBack = (TextView) findViewById(R.id.tv_back);
        ivBack = (ImageView) findViewById(R.id.ivback);
        tvTitle = (TextView) findViewById(R.id.title);
        tvFinish = (TextView) findViewById(R.id.tvfinish);

        // name may come from the scheme URI, which readSchemeParams sets even when the URI has no
        // name, giving null.
        tvTitle.setText(name);
        tvBack.setVisibility(View.VISIBLE);
        tvBack.setOnClickListener(new OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                onBackPressed();
            }
        });
    }

    private void initHeader() {
        headerView = findViewById(R.id.profileheader);
        ivHeader = (ImageView) findViewById(R.id.song_headerview);
        tvActiveUrl = (TextView) findViewById(R.id.tv_active_url);
        tvActiveUrl.setOnClickListener(new OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                // Taps do nothing until teaminfoRefresh has stored a non-empty link.
                if (!TextUtils.isEmpty(activeUrl)) {
                    IntentUtils.openWebViewWithTitle(currentActivity, "活动详情", activeUrl, "");
                }
            }
        });
        tabStrip = (PagerSlidingTabStrip) findViewById(R.id.tabs);
        // initTabStrip, called below, replaces this divider color with #d8d8d8.
        tabStrip.setDividerColor(-2565928);
        viewPager = (CustomViewPager) findViewById(R.id.view_pager);
        pagerAdapter = new MyPagerAdapter(
                getSupportFragmentManager());
        // The holder must be set before the pager asks for fragments, since getItem attaches it
        // only when it is non-null.
        pagerAdapter.setTabHolder(this);

        viewPager.setAdapter(pagerAdapter);
        final int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources()
                .getDisplayMetrics());
        viewPager.setPageMargin(pageMargin);
        // With two titles, a limit of 2 keeps both fragments attached, so destroyItem does not run
        // during normal paging.
        viewPager.setOffscreenPageLimit(2);
        tabStrip.setViewPager(viewPager);
        tabStrip.setOnPageChangeListener(this);
        initTabStrip();
        layoutFilter = (LinearLayout) findViewById(R.id.layoutfliter);
        layoutFilter.setVisibility(View.GONE);
        filterLine = findViewById(R.id.line);
        ivFilterIcon = (ImageView) findViewById(R.id.fliter_icon);
        tvFilterText = (TextView) findViewById(R.id.filter_text);
        layoutFilter.setOnClickListener(new OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                // Opens the popup below the filter bar with highlighted colors. The popup's
                // dismiss listener in initFilterPopup restores the colors.
                if (!filterPopup.isShowing()) {
                    ivFilterIcon.setImageResource(R.drawable.angle_white);
                    filterPopup.showAsDropDown(layoutFilter, 0, 0);
                    layoutFilter.setBackgroundColor(Color.parseColor("#A1A1A1"));
                    tvFilterText.setTextColor(getResources().getColor(R.color.white));
                    filterLine.setVisibility(View.GONE);
                } else {
                    filterPopup.dismiss();
                }
            }
        });
        initFilterPopup();

        // A "team" flag, from the extras or from a scheme URI with a pid, opens page 1, the second
        // title.
        if (!TextUtils.isEmpty(flag) && flag.equals("team")) {
            viewPager.setCurrentItem(1);
        }
    }

    /**
     * Wires every radio button to a FilterClickListener and each group to a listener that records
     * the chosen index. A CompoundButton toggles its checked state before its click listener runs,
     * so the index is updated before FilterClickListener reads it. Clicking an already checked
     * button leaves the index unchanged but still reapplies the filter.
     */
    private void initFilterViews(View fView) {
        RadioGroup classType = (RadioGroup) fView.findViewById(R.id.radioGroup_type);
        RadioGroup classDifficult = (RadioGroup) fView.findViewById(R.id.radioGroup_degree);

        RadioButton radioDegreeAll = (RadioButton) fView.findViewById(R.id.radio_degree_all);
        RadioButton radioDegreeSimple = (RadioButton) fView.findViewById(R.id.radio_degree_simple);
        RadioButton radioDegreeNormal = (RadioButton) fView.findViewById(R.id.radio_degree_normal);
        RadioButton radioDegreeHard = (RadioButton) fView.findViewById(R.id.radio_degree_hard);
        radioDegreeAll.setOnClickListener(new FilterClickListener());
        radioDegreeSimple.setOnClickListener(new FilterClickListener());
        radioDegreeNormal.setOnClickListener(new FilterClickListener());
        radioDegreeHard.setOnClickListener(new FilterClickListener());
        classDifficult.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            @SensorsDataInstrumented
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                SensorsDataAutoTrackHelper.trackRadioGroup(radioGroup, checkedId);
                if (checkedId == radioDegreeAll.getId()) {
                    degreeIndex = 0;
                } else if (checkedId == radioDegreeSimple.getId()) {
                    degreeIndex = 1;
                } else if (checkedId == radioDegreeNormal.getId()) {
                    degreeIndex = 2;
                } else if (checkedId == radioDegreeHard.getId()) {
                    degreeIndex = 3;
                }
            }
        });
        RadioButton radioTypeAll = (RadioButton) fView.findViewById(R.id.radio_type_all);
        RadioButton radioTypeTeach = (RadioButton) fView.findViewById(R.id.radio_type_teach);
        RadioButton radioTypeActivity = (RadioButton) fView.findViewById(R.id.radio_type_act);
        radioTypeAll.setOnClickListener(new FilterClickListener());
        radioTypeTeach.setOnClickListener(new FilterClickListener());
        radioTypeActivity.setOnClickListener(new FilterClickListener());
        classType.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            @SensorsDataInstrumented
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                SensorsDataAutoTrackHelper.trackRadioGroup(radioGroup, checkedId);
                if (checkedId == radioTypeAll.getId()) {
                    typeIndex = 0;
                } else if (checkedId == radioTypeTeach.getId()) {
                    typeIndex = 1;
                } else if (checkedId == radioTypeActivity.getId()) {
                    typeIndex = 2;
                }
            }
        });

    }

    @Override
    public void teaminfoRefresh(TeachInfoModel teaminfo) {
        // A null teaminfo or an empty link hides the link view; the last stored activeUrl is kept
        // either way.
        if (teaminfo != null && !TextUtils.isEmpty(teaminfo.active_url)) {
            activeUrl = teaminfo.active_url;
            tvActiveUrl.setVisibility(View.VISIBLE);
        } else {
            tvActiveUrl.setVisibility(View.GONE);
        }
        // An empty picture neither hides an image already shown nor resets hasHeaderPic.
        if (teaminfo != null && !TextUtils.isEmpty(teaminfo.pic)) {
            hasHeaderPic = true;
            ivHeader.setVisibility(View.VISIBLE);
            if (appContext != null) {
                GlideUtils.displayUrlWithPlaceholderSize(TextFormatUtils.addApiHost(teaminfo.pic), ivHeader,  R.drawable.defaut_pic, R.drawable.defaut_pic);
            }
            if (firstHeaderLoad) {
                firstHeaderLoad = false;
                // Example: if page 0 is showing when the first picture arrives, the pager jumps to
                // page 1 without animation; later pictures never move it.
                if (viewPager.getCurrentItem() != 1) {
                    viewPager.setCurrentItem(1, false);
                }
            }
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset,
                               int positionOffsetPixels) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount, int pagerPosition) {
        // Each fragment reports its own position, so scrolls of lists on pages not in view are
        // ignored.
        if (viewPager.getCurrentItem() == pagerPosition) {
            int scrollY = getScrollY(view);
            if (hasHeaderPic) {
                // Example with minScrollY -160: a scrollY of 50 gives a translation of -50; a
                // scrollY of 300 gives max(-300, -160) = -160, so the header stops there.
                com.nineoldandroids.view.ViewHelper.setTranslationY(headerView, Math.max(-scrollY, minScrollY));
            }
        }

    }

    // Scroll offset of the list, estimated from its first visible child
    public int getScrollY(AbsListView listView) {
        View c = listView.getChildAt(0);
        // An empty list counts as not scrolled.
        if (c == null) {
            return 0;
        }
        int firstVisiblePosition = listView.getFirstVisiblePosition();
        int top = c.getTop();
        int headerHeight = 0;
        // Rows are assumed to share the height of the first visible child, and once position 0 is
        // off screen headerHeightMin is counted in its place. Example: position 3, top -20, row
        // height 100, headerHeightMin 150 gives 20 + 300 + 150 = 470.
        if (firstVisiblePosition >= 1) {
            headerHeight = this.headerHeightMin;
        }
        return -top + firstVisiblePosition * c.getHeight() + headerHeight;
    }

    @Override
    public void onPageSelected(int position) {
        if (pagerAdapter != null && headerView != null) {
            // fragmentMap holds the last fragment getItem built for each position. The value
            // passed is the part of the header still on screen: height 200 with translation -120
            // gives 80.
            final ListScrollCallback fragment = pagerAdapter.getFragmentMap().get(position);
            if (null != fragment) {
                fragment.adjustScroll((int) (headerView.getHeight() + com.nineoldandroids.view.ViewHelper.getTranslationY(headerView)));
            }
        }
    }

    public void onHeaderScroll(boolean scroll, int scrollY, int scrollY2) {
    }

    /**
     * Builds one SongVideoFragment per title from the activity's current query values. It keeps
     * two maps by position: fragments, cleared in destroyItem and read by FilterClickListener, and
     * fragmentMap, filled only in getItem and read by onPageSelected.
     */
    public class MyPagerAdapter extends FragmentStatePagerAdapter {
        SparseArray<ScrollTabHolderFragment> fragments = new SparseArray<ScrollTabHolderFragment>();
        private ListScrollCallback tabHolder;

        private SparseArrayCompat<ListScrollCallback> fragmentMap;

        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
            // Rebuilds titles, which getCount and getPageTitle read, so the count exists before
            // the pager first asks for it.
            initTitles();
            fragmentMap = new SparseArrayCompat<ListScrollCallback>();
        }

        public void setTabHolder(ListScrollCallback tabHolder) {
            this.tabHolder = tabHolder;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }

        @Override
        public int getCount() {
            return titles.size();
        }

        @Override
        public Fragment getItem(int position) {
            ScrollTabHolderFragment fragment = (ScrollTabHolderFragment) SongVideoFragment
                    .newInstance();
            Bundle bundle = new Bundle();
            bundle.putString("pid", pid);
            bundle.putString("key", name);
            bundle.putBoolean("isPid", isPid);
            bundle.putString("mtype", type);
            bundle.putInt("fromkey", fromKey);
            // Position 0 gets index 1 and currenttype 1, and position 1 gets index 0 and
            // currenttype 2; any other position would get neither key.
            switch (position) {
                case 0:
                    bundle.putInt("index", 1);
                    bundle.putInt("currenttype", 1);
                    break;
                case 1:
                    bundle.putInt("index", 0);
                    bundle.putInt("currenttype", 2);
                    break;
                default:
                    break;
            }
            // The int "type" key is always 1, separate from the string type stored under "mtype".
            bundle.putInt("type", 1);
            bundle.putInt("position", position);
            bundle.putString("tagkey", tagKey);
            bundle.putString("module", module);
            if (tabHolder != null)
                fragment.setScrollTabHolder(tabHolder);

            fragmentMap.put(position, fragment);

            fragment.setArguments(bundle);
            fragments.put(position, fragment);

            return fragment;

        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
            // Only fragments loses the entry; fragmentMap keeps the last fragment built for the
            // position.
            fragments.remove(position);
        }

        public SparseArrayCompat<ListScrollCallback> getFragmentMap() {
            return fragmentMap;
        }

    }

    @Override
    public void adjustScroll(int scrollHeight) {

    }

    @Override
    public void onBackPressed() {
        // A scheme launch whose type is "0" reopens the main screen passing true, and a
        // notification launch reopens it passing false; in every case this activity then finishes.
        if (fromScheme & !TextUtils.isEmpty(schemeType) && schemeType.equals("0")) {
            IntentUtils.openMainWithScheme(this, fromScheme);
        } else if (fromNotification) {
            IntentUtils.openMainWithScheme(this, false);
        }
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void initTabStrip() {
        displayMetrics = getResources().getDisplayMetrics();
        tabStrip.setShouldExpand(false);
        tabStrip.setDividerColor(Color.parseColor("#d8d8d8"));
        // A 0dp underline and indicator hide both lines; the 14dp text size becomes 42px on a
        // density-3 screen.
        tabStrip.setUnderlineHeight(
                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0, displayMetrics)
        );
        tabStrip.setIndicatorHeight(
                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0, displayMetrics)
        );
        tabStrip.setTextSize(
                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14, displayMetrics)
        );
        tabStrip.setIndicatorColor(getResources().getColor(R.color.bar_bg));
        tabStrip.setSelectedTextColor(getResources().getColor(R.color.tab_text_color_p));
        tabStrip.setTextColorResource(R.color.black);
        tabStrip.setTabBackground(0);
        // The offset is half the screen width: a 1080px wide screen gives 540px.
        tabStrip.setScrollOffset((int) (0.5F * CommonUtils.getScreenWidth((Context) this)));
    }

    /**
     * Reapplies the current typeIndex and degreeIndex to the pager's fragments: the page in view
     * gets setFilterAndLoad, the others setFilterAndReset.
     */
    class FilterClickListener implements OnClickListener {

        @Override
        @SensorsDataInstrumented
        public void onClick(View v) {
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
            if (viewPager != null) {
                int currentItem = viewPager.getCurrentItem();
                // Positions run from 0 to the number of page views the pager currently holds, and
                // each is looked up in fragments by that position.
                int childrenCount = viewPager.getChildCount();
                for (int i = 0; i < childrenCount; i++) {
                    SongVideoFragment fragment = (SongVideoFragment) pagerAdapter.fragments.get(i);
                    if (i == currentItem) {
                        fragment.setFilterAndLoad(typeIndex, degreeIndex);
                    } else {
                        fragment.setFilterAndReset(typeIndex, degreeIndex);
                    }
                }
            }
        }
    }

    private void initTitles() {
        // The two tab titles; getCount follows this list's size, and getItem's switch handles
        // positions 0 and 1.
        titles = new ArrayList<String>();
        titles.add("最热");
        titles.add("最新");
    }


    /**
     * Set in onCreate after initHeader; minScrollY bounds the header translation in onScroll, and
     * headerHeightMin is added in getScrollY.
     */
    private int headerHeight;
    private int headerHeightMin;
    private int tabHeight;
    private int minScrollY;


    private void initFilterPopup() {
        inflateFilterView();
        // filterView must be inflated by inflateFilterView before the popup is built around it.
        filterPopup = new PopupWindow(filterView, RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Being focusable, outside-touchable and given a non-null background, the popup closes on
        // an outside tap or a back press, which fires the dismiss listener below.
        filterPopup.setFocusable(true);
        filterPopup.setOutsideTouchable(true);
        filterPopup.setBackgroundDrawable(new BitmapDrawable());
        filterPopup.update();
        // Restores the filter bar's normal background, icon, text color and line, undoing what the
        // filter bar click set when opening.
        filterPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                layoutFilter.setBackgroundColor(getResources().getColor(R.color.gray_background));
                ivFilterIcon.setImageResource(R.drawable.angle);
                tvFilterText.setTextColor(getResources().getColor(R.color.gray));
                filterLine.setVisibility(View.VISIBLE);
            }
        });
    }

    private void inflateFilterView() {
        // Inflated once with no parent; the PopupWindow gives it full width and wrap-content
        // height.
        filterView = getLayoutInflater().inflate(R.layout.popupwindowmenu, null);
        initFilterViews(filterView);
    }

    // Reads pid, name and type when the page is opened through the app scheme
    private void readSchemeParams() {
        // Runs only when the intent's scheme matches the tangdouscheme string resource.
        String action = getIntent().getScheme();
        String scheme = getResources().getString(R.string.tangdouscheme);
        if (!TextUtils.isEmpty(action) && action.equals(scheme)) {
            Uri uri = getIntent().getData();
            if (uri != null) {
                // pid, name and schemeType are replaced even when the URI lacks them, leaving
                // null; type, flag and fromScheme change only when pid is non-empty. Example: a
                // URI with pid 12 sets type "1" and flag "team", so initHeader opens the second
                // tab.
                pid = uri.getQueryParameter("pid");
                name = uri.getQueryParameter("name");
                schemeType = uri.getQueryParameter("type");
                if (!TextUtils.isEmpty(pid)) {
                    type = "1";
                    flag = "team";
                    fromScheme = true;
                }
            }
        }
    }
}
