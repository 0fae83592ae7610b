/*
 * Shows the user's collected videos and albums as two ViewPager pages under one title bar, whose
 * edit button switches the visible page into a selection mode. onCreate sets up the title bar,
 * then the tabs, then asks for a survey. The pager adapter keeps each fragment it creates in a
 * field. The edit, delete and page-change handlers read those fields and use getUserVisibleHint to
 * pick the fragment to act on. enterEditMode and exitEditMode only change title-bar and delete-bar
 * visibility, while setEditMode passes the mode to the visible fragment, so the edit click calls
 * both.
 */
package com.bokecc.dance.activity.collect;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bokecc.basic.rpc.ApiRequestHelper;
import com.bokecc.basic.rpc.ResponseCallback;
import com.bokecc.basic.rpc.SimpleResponseCallback;
import com.bokecc.basic.utils.MiscUtils;
import com.bokecc.dance.R;
import com.bokecc.dance.album.AlbumCollectFragment;
import com.bokecc.dance.app.BaseActivity;
import com.bokecc.dance.serverlog.EventLog;
import com.bokecc.record.widget.SurveyView;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.ixdatia.datasdk.model.SurveyModel;

public class MyCollectActivity extends BaseActivity implements AbsListView.OnScrollListener {
    private TextView editButton;
    private TextView selectAllView;
    private TextView deleteView;
    private int currentTab = 1;

    private String pageId = "P014";

    private MyCollectFragment myCollectFragment;
    private ViewPager viewPager;
    private AlbumCollectFragment albumCollectFragment;
    private View albumTabIndicator, albumTabText, videoTabIndicator, videoTabText;
    private ImageView backIcon, finishIcon;
    private LinearLayout deleteLayout;
    private TextView backButton;
    private TextView titleView;
    private View watchView;
    private View videoRankView;
    private String albumPageId = "M021";

    private String keyword = "";
    private boolean paused = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collects);
        setSwipeEnable(false);
        com.bokecc.log.ActionLogger.logPageView("我的收藏页-我的收藏");
        // initTitleBar must run before initTabs, because the tab and page listeners call
        // enterEditMode and exitEditMode, which use the title-bar views assigned there.
        initTitleBar();
        initTabs();
        loadSurvey();

        EventLog.reportEvent2("e_collect_page_view");
    }

    private void initTitleBar() {
        backButton = findViewById(R.id.tv_back);
        backIcon = findViewById(R.id.ivback);
        titleView = findViewById(R.id.title);
        editButton = findViewById(R.id.tvfinish);
        finishIcon = (ImageView) findView(R.id.ivfinish);

        watchView = findViewById(R.id.v_watch);
        deleteLayout = findViewById(R.id.ll_delete);
        // The delete bar starts hidden and only enterEditMode shows it again.
        deleteLayout.setVisibility(View.GONE);
        selectAllView = findViewById(R.id.tv_all_select);
        deleteView = findViewById(R.id.tv_delete);
        deleteView.setTextColor(currentActivity.getResources().getColor(R.color.c_999999));
        deleteView.setText("删除");

        backButton.setVisibility(View.VISIBLE);
        backIcon.setVisibility(View.GONE);
        titleView.setText("我的收藏");
        titleView.setVisibility(View.VISIBLE);
        editButton.setText("编辑");
        editButton.setVisibility(View.VISIBLE);
        finishIcon.setVisibility(View.GONE);
        // setCompoundDrawables draws nothing for a drawable without bounds, so the bounds are set
        // from its minimum width and height before it is attached to the left of the edit label.
        Drawable drawable = getResources().getDrawable(R.drawable.ic_space_back_b);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        editButton.setCompoundDrawables(drawable, null, null, null);

        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                // The label text is the mode flag: the edit label means not editing, and any other
                // text (the cancel label) means editing. Changing these strings elsewhere changes
                // which branch runs.
                if (editButton.getText().equals("编辑")) {
                    // The visible video list has nothing that can be edited
                    if (myCollectFragment != null && myCollectFragment.getUserVisibleHint()
                            && (myCollectFragment.getMViewModel().getVideos().isEmpty()
                            || myCollectFragment.getMViewModel().getVideos().get(0).getCollectVideo() == null)) {
                        return;
                    }

                    // enterEditMode repeats the empty-list check above and sets the cancel label
                    // itself. setEditMode then pushes the mode into the visible fragment.
                    enterEditMode();
                    setEditMode(true);
                    editButton.setText("取消");
                } else {
                    // Leaving edit mode resets the bars first and then turns off selection in the
                    // visible fragment.
                    exitEditMode();
                    setEditMode(false);
                    editButton.setText("编辑");
                }
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                onBackPressed();
            }
        });

        selectAllView.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                deleteSelected();
                // Disables the delete button for a short time after each tap, so a quick second
                // tap does not run deleteSelected again.
                MiscUtils.disableViewTemporarily(v, 800);
            }
        });

        videoRankView = findViewById(R.id.iv_video_rank);
        videoRankView.setVisibility(View.GONE);
    }

    private void initTabs() {
        albumTabIndicator = findViewById(R.id.v_album_tab);
        videoTabIndicator = findViewById(R.id.v_video_tab);
        albumTabText = findViewById(R.id.tv_album_tab);
        videoTabText = findViewById(R.id.tv_video_tab);
        viewPager = findViewById(R.id.viewpager);
        // Page 0 holds the video list and page 1 the album list, matching
        // CollectPagerAdapter.getItem. The fragment fields stay null until the adapter creates
        // each page.
        viewPager.setAdapter(new CollectPagerAdapter(getSupportFragmentManager()));
        // The pager opens on page 0, so the video tab is highlighted at the start.
        setTabSelected(true);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int i) {
                // Each page change brings the title bar back in line with that page's state. The
                // video page shows edit mode only when its fragment reports isAllSelected, and the
                // album page only when isSelectionMode is true; otherwise the bars return to
                // normal. The fragments' own modes are not changed here.
                if (i == 0) {
                    setTabSelected(true);
                    if (myCollectFragment != null && myCollectFragment.isAllSelected()) {
                        enterEditMode();
                    } else {
                        exitEditMode();
                    }
                } else {
                    setTabSelected(false);
                    if (albumCollectFragment != null && albumCollectFragment.isSelectionMode()) {
                        enterEditMode();
                    } else {
                        exitEditMode();
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        findViewById(R.id.ll_video_tab).setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                // The highlight is set at once. Tapping the tab that is already current causes no
                // page change, so onPageSelected does not run and only this call updates the tabs.
                setTabSelected(true);
                viewPager.setCurrentItem(0);
            }
        });
        findViewById(R.id.ll_album_tab).setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                setTabSelected(false);
                viewPager.setCurrentItem(1);
            }
        });
    }

    /**
     * true highlights the video indicator and text and clears the album ones; false does the
     * reverse, so exactly one tab shows as selected.
     */
    private void setTabSelected(boolean isVideoTab) {
        albumTabIndicator.setSelected(!isVideoTab);
        albumTabText.setSelected(!isVideoTab);
        videoTabIndicator.setSelected(isVideoTab);
        videoTabText.setSelected(isVideoTab);
    }

    // 设置编辑模式
    private void setEditMode(boolean isEditMode) {
        if (myCollectFragment != null && myCollectFragment.getUserVisibleHint()) {
            myCollectFragment.setSelectionMode(isEditMode);
        } else if (albumCollectFragment != null && albumCollectFragment.getUserVisibleHint()){
            albumCollectFragment.setEditMode(isEditMode);
        }
    }

    /**
     * Returns without changing the bars when the visible video list is empty or its first item has
     * no collected video. Otherwise it hides the back button, shows the cancel label, and shows
     * the delete bar and watchView.
     */
    private void enterEditMode() {
        if (myCollectFragment != null && myCollectFragment.getUserVisibleHint()
                && (myCollectFragment.getMViewModel().getVideos().isEmpty()
                || myCollectFragment.getMViewModel().getVideos().get(0).getCollectVideo() == null)) {
            return;
        }
        editButton.setText("取消");
        editButton.setVisibility(View.VISIBLE);
        backButton.setVisibility(View.GONE);
        deleteLayout.setVisibility(View.VISIBLE);
        watchView.setVisibility(View.VISIBLE);
    }

    /**
     * Restores the normal title bar: back button shown, edit label shown, delete bar and watchView
     * hidden.
     */
    private void exitEditMode() {
        editButton.setVisibility(View.VISIBLE);
        editButton.setText("编辑");
        backButton.setVisibility(View.VISIBLE);
        deleteLayout.setVisibility(View.GONE);
        watchView.setVisibility(View.GONE);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    /**
     * On the visible video page, refreshData is called and the bars reset only if the list is
     * non-empty right after that call, so an empty list leaves the delete bar showing. On the
     * album page, onDeleteClick runs and the bars always reset.
     */
    private void deleteSelected() {
        if (myCollectFragment != null && myCollectFragment.getUserVisibleHint()) {
            myCollectFragment.refreshData();
            if (myCollectFragment.getMViewModel().getVideos().size() > 0) {
                exitEditMode();
            }
        } else if (albumCollectFragment != null && albumCollectFragment.getUserVisibleHint()) {
            albumCollectFragment.onDeleteClick();
            exitEditMode();
        }
    }

    private void loadSurvey() {
        // On success the result is cast to SurveyModel and shown. Failures do nothing, so the
        // survey container keeps the visibility it has in the layout.
        ApiRequestHelper.getInstance().requestWithCallback(this, ApiRequestHelper.getBasicService2().getSurvey(2), new SimpleResponseCallback() {
            @Override
            public void onSuccess(Object obj, ResponseCallback.ResponseInfo response) throws Exception {
                showSurvey((SurveyModel) obj, response);
            }

            public void showSurvey(SurveyModel model, ResponseCallback.ResponseInfo response) throws Exception {
                // A null model shows nothing. Otherwise each call adds a new SurveyView to the
                // layout_survey container and makes the container visible. Closing hides the
                // container but leaves the view inside it.
                if (model != null) {
                    final LinearLayout surveyLayout = (LinearLayout) findViewById(R.id.layout_survey);
                    SurveyView surveyView = new SurveyView(currentActivity);
                    surveyLayout.addView(surveyView);
                    surveyLayout.setVisibility(View.VISIBLE);
                    surveyView.setSurvey(model);
                    surveyView.setOnClickListener(new SurveyView.OnSurveyActionListener() {
                        @Override
                        public void onClose() {
                            surveyLayout.setVisibility(View.GONE);
                        }

                        @Override
                        public void onSubmit() {
                        }
                    });

                }
            }

            @Override
            public void onFailure(String err, int id) throws Exception {
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        paused = true;
    }

    @Override
    public void onBackPressed() {
        // RESULT_OK is set before finishing, so the launching screen gets it on every back press,
        // whether or not anything was deleted.
        setResult(Activity.RESULT_OK);
        super.onBackPressed();
    }

    @Override
    protected String getPageName() {
        // Returns the same value the pageId field holds.
        return "P014";
    }

    class CollectPagerAdapter extends FragmentStatePagerAdapter {
        public CollectPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int i) {
            Fragment fragment = null;
            if (i == 0) {
                // Each created fragment is also stored in the matching activity field so the
                // title-bar handlers can reach it. If the adapter asks for a page again, the new
                // instance replaces the stored reference.
                fragment = myCollectFragment = MyCollectFragment.newInstance();
            } else if (i == 1) {
                fragment = albumCollectFragment = AlbumCollectFragment.newInstance();
            }
            return fragment;
        }

        // Always recreate pages when the data set changes
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        @Override
        public int getCount() {
            // Two pages, index 0 for videos and 1 for albums. getItem returns null for any other
            // index.
            return 2;
        }
    }
}
