/*
 * Implements a panel for adjusting beauty and body effects while recording. attach adds it hidden
 * to a parent view, bindRecorder supplies the recorder and the shared BeautyValueModel, and show
 * slides it in. Item clicks arrive as EventClickBeautyItem events on the EventBus and set up the
 * seek bar for the chosen action. Each seek bar move writes the value into the model and pushes it
 * to the recorder, with body actions mapped through lerp or curveBodyValue. hide slides the panel
 * out and saves the model to preferences as JSON; the constructor registers on the EventBus, so
 * unregister must be called when the panel is discarded.
 */
package com.bokecc.record.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.bokecc.basic.utils.AppLogger;
import com.bokecc.basic.utils.AppPrefs;
import com.bokecc.basic.utils.CommonUtils;
import com.bokecc.basic.utils.ScreenUtils;
import com.bokecc.dance.R;
import com.bokecc.dance.app.GlobalApplication;
import com.bokecc.dance.models.event.EventClickBeautyItem;
import com.bokecc.dance.views.CustomViewPager;
import com.bokecc.dance.views.PagerSlidingTabStrip;
import com.bokecc.record.model.RecordPlaceholder;
import com.bokecc.record.adapter.BeautyItemModel;
import com.bokecc.record.adapter.VideoBeautyPagerAdapter;
import com.bokecc.record.fragment.VideoBeautyPagerFragment;
import com.bokecc.tinyvideo.model.BeautyValueModel;
import com.ixdatia.datasdk.model.FilterTabModel;
import com.ixdatia.recorder.api.TDIRecorder;
import com.ixdatia.recorder.api.TDISenseProcess;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class VideoBeautyView extends RelativeLayout {
    private PagerSlidingTabStrip tabStrip;
    private CustomViewPager viewPager;
    private ImageView deleteButton;
    /**
     * 美颜参数对象
     */
    private BeautyValueModel beautyValue;

    private Activity activity;
    private FragmentManager fragmentManager;
    private RelativeLayout containerLayout;
    private RelativeLayout rootLayout;

    /**
     * Static, so the last selected page is shared by every instance and outlives a single view;
     * show restores it and unregister resets it to 0.
     */
    private static int currentPageIndex = 0;

    private TextView resetView;

    private LinearLayout seekBarContainer;

    private TextView numText;
    private SeekBar seekBar;
    private Context context;
    /**
     * Last item received by showSeekbar, null until the first event; the seek bar and reset
     * handlers return or skip while it is null. Type 1 uses the beauty getters and setters, type 2
     * the body ones, and action picks the parameter.
     */
    private EventClickBeautyItem beautyItem;
    private List<FilterTabModel> filterTabs = new ArrayList();
    /**
     * Kept in step with visibility by the setVisibility override; showSeekbar ignores events while
     * it is false.
     */
    private boolean showing = false;
    /**
     * 0 after a landscape show, 1 after a portrait show; hide reads it to pick the exit animation,
     * so a hide before any show uses the portrait one.
     */
    private int orientationMode = 1;
    private VideoBeautyPagerAdapter pagerAdapter;

    /**
     * Set only by the (Context, boolean) constructor; initView and findViews read it to choose
     * layouts and ids.
     */
    private boolean landscape;

    /**
     * Null until bindRecorder; the seek bar and reset handlers check it before sending values.
     */
    private TDIRecorder recorder;

    /**
     * Stored by show and cleared by the delete button.
     */
    private BeautyItemModel selectedItem;

    /**
     * The XML constructors leave landscape false, so they always inflate the portrait layout.
     */
    public VideoBeautyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView(context);
    }

    public VideoBeautyView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initView(context);
    }

    public VideoBeautyView(Context context, boolean landscape) {
        super(context);
        this.context = context;
        // Assigned before initView because the layout and ids chosen there depend on it.
        this.landscape = landscape;
        initView(context);
    }

    /**
     * In landscape the panel is a square with the screen width as its side, so the 90 degree
     * rotation in show keeps the same footprint; in portrait it is screen width by 300dp. It
     * starts INVISIBLE, so show must be called to display it.
     */
    public static VideoBeautyView attach(Activity activity, ViewGroup parentView, boolean landscape){
        VideoBeautyView view = new VideoBeautyView(activity, landscape);
        LayoutParams params;
        if(landscape){
            params = new LayoutParams(ScreenUtils.getScreenWidth(activity), ScreenUtils.getScreenWidth(activity));
        }else {
            params = new LayoutParams(ScreenUtils.getScreenWidth(activity), CommonUtils.dpToPx(activity, 300));
        }
        params.addRule(ALIGN_PARENT_BOTTOM, TRUE);
        parentView.addView(view, params);
        view.setVisibility(View.INVISIBLE);
        return view;
    }

    private void initView(Context context){
        // Registered in every constructor path; unregister undoes it.
        EventBus.getDefault().register(this);
        // May be null when the context is not an Activity, in which case findViews stops before
        // building the pager.
        activity = CommonUtils.getActivity(context);
        if(landscape){
            inflate(context, R.layout.activity_video_beauty_land, this);
        }else {
            inflate(context, R.layout.activity_video_beauty, this);
        }
        setBackgroundColor(ContextCompat.getColor(context, R.color.transparent));
        findViews();
    }

    /**
     * In landscape the whole panel is rotated 90 degrees and slides in from the left; in portrait
     * it is unrotated and uses a different entry animation.
     */
    public void show(BeautyItemModel selectedItem, int currentType) {
        this.selectedItem = selectedItem;

        Animation animation;
        if(landscape){
            orientationMode = 0;
            setRotation(90);
            animation = AnimationUtils.loadAnimation(context, R.anim.anim_left_in);
        }else {
            orientationMode = 1;
            setRotation(0);
            animation = AnimationUtils.loadAnimation(context, R.anim.anim_scenic_in);
        }
        setVisibility(View.VISIBLE);
        startAnimation(animation);

        this.showing = true;
        // Passes the current model to the adapter before the saved page is restored.
        if (pagerAdapter != null) {
            pagerAdapter.updateBeautyItems(beautyValue, 1);
        }

        // Restores the page last selected in any instance through the static index.
        viewPager.setCurrentItem(currentPageIndex);
    }

    private void findViews() {
        // Landscape and portrait layouts use separate ids for the same roles, so this branch must
        // match the layout inflated in initView.
        if(landscape){
            tabStrip = (PagerSlidingTabStrip) findViewById(R.id.tabs_beauty_land);
            viewPager = (CustomViewPager) findViewById(R.id.vp_container_beauty_land);
            deleteButton = (ImageView) findViewById(R.id.iv_filter_del_beauty_land);
            containerLayout = (RelativeLayout) findViewById(R.id.rl_container_beauty_land);
            rootLayout = (RelativeLayout) findViewById(R.id.rl_root_beauty_land);
        }else {
            tabStrip = (PagerSlidingTabStrip) findViewById(R.id.tabs_beauty);
            viewPager = (CustomViewPager) findViewById(R.id.vp_container_beauty);
            deleteButton = (ImageView) findViewById(R.id.iv_filter_del_beauty);
            containerLayout = (RelativeLayout) findViewById(R.id.rl_container_beauty);
            rootLayout = (RelativeLayout) findViewById(R.id.rl_root_beauty);
        }

        // These views come from the fitness module's R class and use the same ids in both layouts.
        numText = (TextView) findViewById(com.ixdatia.fitness.R.id.tv_num);
        seekBarContainer=(LinearLayout)findViewById(com.ixdatia.fitness.R.id.ll_seekbar);
        resetView=(TextView)findViewById(com.ixdatia.fitness.R.id.tv_reset);
        seekBar = (SeekBar) findViewById(com.ixdatia.fitness.R.id.sb_beauty);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                numText.setText(progress + "");
                if(beautyItem == null){
                    return;
                }
                // Action -1 triggers the reset in showSeekbar, so nothing is written to the model
                // here, though the adapter below is still updated.
                if(beautyItem.action != -1){
                    if (beautyItem.type == 1) {
                        setBeautyValue(progress / 100f);
                    }
                    else if (beautyItem.type == 2) {
                        setBeautyBodyValue(progress / 100f);
                    }
                }
                // Runs after the model write, so the adapter sees the new value.
                pagerAdapter.updateBeautyValue(beautyItem.type, beautyItem.action, beautyValue);

                // Values reach the recorder only once bindRecorder has run and it has a sense
                // process; otherwise only the model and label change.
                if (recorder != null && recorder.getSenseProcess() != null) {
                    AppLogger.info("VideoBeautyView", " onProgressChanged mBeautyItem.type= " + beautyItem.type
                            + " action= " + beautyItem.action + " progress= " + progress);
                    if (beautyItem.type == 1) {
                        // Action 9999 goes to exposure compensation rather than the sense process:
                        // progress 50 becomes toExposureCompensation(0.5).
                        if(beautyItem.action == 9999){
                            recorder.setExposureCompensation(toExposureCompensation(progress / 100f));
                        }else if(beautyItem.action == 888) {
                            recorder.setThinBodyValue(BeautyValueModel.caculateThinBodyByProgress(progress));
                        } else {
                            recorder.getSenseProcess().setBeautyParam(beautyItem.action, progress / 100f);
                        }
                    }else if (beautyItem.type == 2) {
                        // Body values are not sent raw: applyBodyBeauty reads the model just
                        // written and maps it through lerp or curveBodyValue.
                        applyBodyBeauty(beautyItem.action, recorder.getSenseProcess(), beautyValue);
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // Tapping outside the panel content hides it, while containerLayout swallows taps inside.
        rootLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hide();
            }
        });

        // The header closes the panel only while the seek bar is hidden, so a tap there does not
        // dismiss an open slider.
        findViewById(R.id.rl_header_container).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(seekBarContainer.getVisibility() != VISIBLE){
                    hide();
                }
            }
        });

        // consumes clicks so they do not reach the root layout
        containerLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        // while pressed, the effect is previewed at zero; on release the stored value is applied again
        resetView.setOnTouchListener(new OnTouchListener(){
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Type 1 targets are zeroed directly; the body parameter is zeroed with
                // setBodyBeautyParam, bypassing the mapping in applyBodyBeauty.
                if(motionEvent.getAction() == MotionEvent.ACTION_DOWN){
                    if (recorder != null && recorder.getSenseProcess() != null && beautyItem != null) {
                        if (beautyItem.type == 1) {
                            if(beautyItem.action == 9999){
                                recorder.setExposureCompensation(0);
                            }else if(beautyItem.action == 888) {
                                recorder.setThinBodyValue(BeautyValueModel.caculateThinBodyByProgress(0));
                            }else{
                                recorder.getSenseProcess().setBeautyParam(beautyItem.action, 0);
                            }
                        }else if (beautyItem.type == 2) {
                            recorder.getSenseProcess().setBodyBeautyParam(beautyItem.action, 0);
                        }
                    }
                }else if(motionEvent.getAction() == MotionEvent.ACTION_UP){
                    if (recorder != null && recorder.getSenseProcess() != null && beautyItem != null) {
                        if (beautyItem.type == 1) {
                            if(beautyItem.action == 9999){
                                recorder.setExposureCompensation(toExposureCompensation(getBeautyValue(beautyValue)));
                            }else if(beautyItem.action == 888){
                                recorder.setThinBodyValue(getBeautyValue(beautyValue));
                            }else{
                                TDISenseProcess senseProcess = recorder.getSenseProcess();
                                senseProcess.setBeautyParam(beautyItem.action, getBeautyValue(beautyValue));
                            }
                        }else if (beautyItem.type == 2) {
                            applyBodyBeauty(beautyItem.action, recorder.getSenseProcess(), beautyValue);
                        }
                    }
                }
                // Returning true consumes the gesture, so the view's own touch and click handling
                // never runs.
                return true;
            }
        });

        // Without an Activity the tabs and pager are not set up and pagerAdapter stays null.
        if (activity == null)
            return;

        // The cast throws ClassCastException for an Activity that is not a FragmentActivity; the
        // adapter needs its support fragment manager.
        fragmentManager = ((FragmentActivity) activity).getSupportFragmentManager();

        // Must run before the adapter is built, since the adapter receives this list.
        initFilterTabs();

        pagerAdapter = new VideoBeautyPagerAdapter(activity, fragmentManager, filterTabs, new VideoBeautyPagerFragment.PagerListener() {
        }, landscape);

        viewPager.setOffscreenPageLimit(2);
        viewPager.addOnPageChangeListener(pageChangeListener);
        if(landscape){
            viewPager.setScroll(true);
        }else {
            viewPager.setScroll(false);
        }

        setupTabStrip();

        // Each tab view comes from the adapter; a click jumps to its page without smooth
        // scrolling, and selection changes restyle the tab through updateTabStyle.
        tabStrip.setCustomer(new PagerSlidingTabStrip.TabCustomizer() {
            @Override
            public void addTab(ViewGroup tabsContainer, int position) {
                View tab = pagerAdapter.createTabView(position);
                tab.setFocusable(true);
                tab.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        viewPager.setCurrentItem(position, false);
                    }
                });

                tab.setPadding(tabStrip.getTabPaddingLeftRight(), 0, tabStrip.getTabPaddingLeftRight(), 0);
                tabsContainer.addView(tab, tabStrip.getShouldExpand() ? tabStrip.getExpandedTabLayoutParams() : tabStrip.getDefaultTabLayoutParams());
            }

            @Override
            public void onTabSelectChanged(View tab, boolean selected) {
                updateTabStyle(tab, selected);
            }
        });

        viewPager.setAdapter(pagerAdapter);
        tabStrip.setViewPager(viewPager);

        viewPager.setCurrentItem(0);
        // An empty listener still makes the panel clickable, so taps on it are consumed instead of
        // reaching views behind it.
        setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        });
        deleteButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                selectedItem = null;
            }
        });
        // Posted, so it runs after the current main thread work; the panel stays hidden until
        // show.
        post(new Runnable() {
            @Override
            public void run() {
                setVisibility(INVISIBLE);
            }
        });
    }

    /**
     * A single tab, so the pager holds one page.
     */
    private void initFilterTabs() {
        filterTabs.clear();
        filterTabs.add(new FilterTabModel("1", "美化"));
    }

    /**
     * Only onPageSelected acts; it keeps the static index that show restores.
     */
    ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            currentPageIndex = position;
            if (pagerAdapter != null) {
                pagerAdapter.notifyBeautyClick(1);
            }
        }
    };

    /**
     * Dimensions are given in dp and converted with the current display metrics: on a density 3
     * screen the 5dp indicator becomes 15px. The scroll offset is half the screen width.
     */
    private void setupTabStrip() {
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();

        tabStrip.setDividerColor(activity.getResources().getColor(R.color.transparent));
        tabStrip.setUnderlineHeight(0);
        tabStrip.setIndicatorHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, metrics));
        tabStrip.setindicatorLinePadding((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, metrics));
        tabStrip.setTextSize((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, metrics));
        tabStrip.setTextIsBold(true);
        tabStrip.setIndicatorColor(activity.getResources().getColor(R.color.c_f00f00));
        tabStrip.setSelectedTextColor(activity.getResources().getColor(R.color.c_ffffff));
        tabStrip.setTextColorResource(R.color.c_999999);
        tabStrip.setTabBackground(0);
        tabStrip.setScrollOffset((int) (CommonUtils.getScreenWidth(GlobalApplication.getAppContext()) * 0.5f));
    }

    /**
     * Text is always bold; selected tabs get 18dp white text and others 16dp text in c_999999.
     * Sizes are converted to px first and set as COMPLEX_UNIT_PX, so they are not scaled twice.
     */
    private void updateTabStyle(View tab, boolean isSelected) {
        TextView textView = (TextView) tab.findViewById(R.id.tv_tab_text);
        if (textView != null) {
            textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            if (isSelected) {
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 18, getResources().getDisplayMetrics()));
                textView.setTextColor(getResources().getColor(R.color.c_ffffff));
            } else {
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics()));
                textView.setTextColor(getResources().getColor(R.color.c_999999));
            }
        }
    }

    public boolean isShowing(){
        return showing;
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        showing = visibility == VISIBLE;
    }

    /**
     * showing turns false at once, before the exit animation ends, so showSeekbar ignores events
     * during it. When a model is bound it is saved to preferences on every hide, and a
     * RecordPlaceholder event is posted to other subscribers.
     */
    public void hide() {
        Animation animation;
        if(orientationMode == 0){
            animation = AnimationUtils.loadAnimation(context, R.anim.anim_left_out);
        }else {
            animation = AnimationUtils.loadAnimation(context, R.anim.anim_exit_out);
        }
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                setVisibility(INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        showing = false;
        startAnimation(animation);

        EventBus.getDefault().post(new RecordPlaceholder());

        if(beautyValue != null){
            AppPrefs.setBeautyValueMore(context, BeautyValueModel.toJson(beautyValue));
        }
    }

    /**
     * Call when discarding the panel: the constructor registered it, and resetting the static
     * index makes the next panel start on page 0.
     */
    public void unregister() {
        EventBus.getDefault().unregister(this);
        currentPageIndex = 0;
    }

    /**
     * Delivered on the main thread. The item is stored even while hidden, but views change only
     * while showing. Non-negative actions show the slider with the stored value; negative ones
     * hide it, and -1 also resets and reapplies every parameter of the item's type.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void showSeekbar(EventClickBeautyItem beautyItem) { 
        this.beautyItem = beautyItem;
        if(beautyItem != null && showing){
            if(beautyItem.action >= 0){
                numText.setVisibility(VISIBLE);
                seekBarContainer.setVisibility(VISIBLE);

                float value = 0f;
                if (beautyItem.type == 1) {
                    value = getBeautyValue(beautyValue);
                } else if (beautyItem.type == 2) {
                    value = getBodyValue(beautyValue);
                }

                if(beautyItem.action == 888){
                    AppLogger.info("thinbody", " showSeekbar value= " + value);
                    // Thin body values become progress through (value*1000-1000)/3: a stored 1.06
                    // gives (1060-1000)/3 = 20. Other actions use value*100, so 0.35 gives 35.
                    int progress = (int)(((value * 1000f - 1000f) / 3f));
                    numText.setText(progress + "");
                    // When the progress changes, setProgress triggers onProgressChanged, which
                    // writes the value back to the model and recorder.
                    seekBar.setProgress(progress);
                }else{
                    numText.setText((int) (100f*value)+ "");
                    seekBar.setProgress((int)(100f*value));
                }
            }else{
                numText.setVisibility(GONE);
                seekBarContainer.setVisibility(GONE);
                if(beautyItem.action == -1){
                    // Requires bindRecorder to have run, since recorder is dereferenced here.
                    TDISenseProcess senseProcess = recorder.getSenseProcess();
                    if (senseProcess != null){
                        if(this.beautyItem.type == 1){
                            // The model is reset first, then every face parameter plus exposure
                            // and thin body is pushed again from it, so the recorder matches the
                            // reset values.
                            beautyValue.resetBeauty();
                            senseProcess.setBeautyParam(1, beautyValue.getRedden());
                            senseProcess.setBeautyParam(3, beautyValue.getSmooth());
                            senseProcess.setBeautyParam(4, beautyValue.getWhiten());
                            senseProcess.setBeautyParam(5, beautyValue.getLargeEye());
                            senseProcess.setBeautyParam(6, beautyValue.getThinFace());
                            senseProcess.setBeautyParam(7, beautyValue.getSmallFace());
                            senseProcess.setBeautyParam(11, beautyValue.getNarrowFace());
                            senseProcess.setBeautyParam(10, beautyValue.getDehighlit());
                            recorder.setExposureCompensation(toExposureCompensation(beautyValue.getExposure()));
                            recorder.setThinBodyValue(beautyValue.getThinBody());
                        }else if(this.beautyItem.type == 2){
                            // Each of the seven body actions is reapplied from the reset model
                            // through applyBodyBeauty.
                            beautyValue.resetBeautyBody();
                            applyBodyBeauty(0, senseProcess, beautyValue);
                            applyBodyBeauty(3, senseProcess, beautyValue);
                            applyBodyBeauty(1, senseProcess, beautyValue);
                            applyBodyBeauty(5, senseProcess, beautyValue);
                            applyBodyBeauty(6, senseProcess, beautyValue);
                            applyBodyBeauty(4, senseProcess, beautyValue);
                            applyBodyBeauty(2, senseProcess, beautyValue);
                        }
                    }
                }
            }
        }
    }

    /**
     * Piecewise linear mapping of progress in 0..1: from middleValue at 0 down to 0 at 0.5, then
     * up to maxValue at 1. With middleValue 0 and maxValue 0.6, progress 0.75 gives 0.6*2*0.25 =
     * 0.3 and anything up to 0.5 gives 0. Values outside 0..1 return 0 rather than being clamped.
     */
    public static float curveBodyValue(float middleValue, float maxValue, float progress) {
        if (progress < 0f || progress > 1f) {
            return 0f;
        }
        if (progress >= 0.5f) {
            return (float) (maxValue * 2 * (progress - 0.5));
        } else {
            return middleValue - 2 * middleValue * (progress);
        }
    }

    /**
     * Linear interpolation that returns 0, not a clamped end, when amount is outside 0..1: lerp(0,
     * 0.15, 0.4) = 0.06, while lerp(0, 0.15, 1.2) = 0.
     */
    public static float lerp(float start, float end, float amount) {
        if (amount < 0 || amount > 1) {
            return 0f;
        }
        return start + (end - start) * amount;
    }

    /**
     * Maps one stored 0..1 body value to the parameter sent for that action; the action number is
     * passed to setBodyBeautyParam unchanged, and unknown actions do nothing.
     */
    public static void applyBodyBeauty(int action, TDISenseProcess senseProcess, BeautyValueModel beautyValue) {
        switch (action) {
            case 3:
                float bodyWau = lerp(0, 0.15f, beautyValue.getWaist());
                AppLogger.info("body==", " setBeautyBodyByAction waist " + bodyWau);
                senseProcess.setBodyBeautyParam(3, bodyWau);
                break;
            case 5:
                // Leg uses the curve with middle 0, so only the upper half of the slider has an
                // effect: 1.0 sends 0.6.
                float legWau = curveBodyValue(0, 0.6f, beautyValue.getLeg());
                AppLogger.info("body==", " setBeautyBodyByAction leg " + legWau);
                senseProcess.setBodyBeautyParam(5, legWau);
                break;
            case 4:
                // Hip is negated: a stored 0.5 sends -0.2.
                float hipWau = 0f - lerp(0, 0.4f, beautyValue.getHip());
                AppLogger.info("body==", " setBeautyBodyByAction hip " + hipWau);
                senseProcess.setBodyBeautyParam(4, hipWau);
                break;
            case 1:
                float headWau = lerp(0, 0.1f, beautyValue.getHead());
                AppLogger.info("body==", " setBeautyBodyByAction head " + headWau);
                senseProcess.setBodyBeautyParam(1, headWau);
                break;
            case 2:
                float shoulderWau = curveBodyValue(0, 0.4f, beautyValue.getShoulder());
                AppLogger.info("body==", " setBeautyBodyByAction shoulder " + shoulderWau);
                senseProcess.setBodyBeautyParam(2, shoulderWau);
                break;
            case 6:
                float longLegWau = lerp(0, 1.5f, beautyValue.getLongLeg());
                AppLogger.info("body==", " setBeautyBodyByAction long leg " + longLegWau);
                senseProcess.setBodyBeautyParam(6, longLegWau);
                break;
            case 0:
                float bodyWhole = lerp(0, 1.5f, beautyValue.getWhole());
                AppLogger.info("body==", " setBeautyBodyByAction body " + bodyWhole);
                senseProcess.setBodyBeautyParam(0, bodyWhole);
                break;
        }
    }

    /**
     * Must be called before the slider can affect anything. The model is read and written in
     * place, so the caller's object sees every change and hide saves it.
     */
    public void bindRecorder(TDIRecorder recorder, BeautyValueModel beautyValue){
        this.recorder = recorder;
        this.beautyValue = beautyValue;
    }

    /**
     * Reads the model field for the action of beautyItem, which must be non-null; actions without
     * a case give 0.
     */
    private float getBeautyValue(BeautyValueModel beautyValue) {
        float value = 0f;
        switch (beautyItem.action) {
            case 1:
                value = beautyValue.getRedden();
                break;
            case 3:
                value = beautyValue.getSmooth();
                break;
            case 4:
                value = beautyValue.getWhiten();
                break;
            case 5:
                value = beautyValue.getLargeEye();
                break;
            case 7:
                value = beautyValue.getSmallFace();
                break;
            case 6:
                value = beautyValue.getThinFace();
                break;
            case 11:
                value = beautyValue.getNarrowFace();
                break;
            case 9999:
                value = beautyValue.getExposure();
                break;
            case 10:
                value = beautyValue.getDehighlit();
                break;
            case 888:
                value = beautyValue.getThinBody();
                break;
        }
        return value;
    }

    /**
     * Counterpart of getBeautyValue. For 888 the 0..1 value is turned back into progress (0.35 to
     * 35) and stored as caculateThinBodyByProgress of it; other actions store the value as is.
     */
    private void setBeautyValue(float value) {
        switch (beautyItem.action) {
            case 1:
                beautyValue.setRedden(value);
                break;
            case 3:
                beautyValue.setSmooth(value);
                break;
            case 4:
                beautyValue.setWhiten(value);
                break;
            case 5:
                beautyValue.setLargeEye(value);
                break;
            case 7:
                beautyValue.setSmallFace(value);
                break;
            case 6:
                beautyValue.setThinFace(value);
                break;
            case 11:
                beautyValue.setNarrowFace(value);
                break;
            case 9999:
                beautyValue.setExposure(value);
                break;
            case 10:
                beautyValue.setDehighlit(value);
                break;
            case 888:
                beautyValue.setThinBody(BeautyValueModel.caculateThinBodyByProgress((int) (100f*value)));
                break;
        }
    }

    /**
     * Body counterpart of getBeautyValue, covering actions 0 to 6; other actions give 0.
     */
    private float getBodyValue(BeautyValueModel beautyValue) {
        float value = 0f;
        switch (beautyItem.action) {
            case 0:
                value = beautyValue.getWhole();
                break;
            case 1:
                value = beautyValue.getHead();
                break;
            case 3:
                value = beautyValue.getWaist();
                break;
            case 2:
                value = beautyValue.getShoulder();
                break;
            case 5:
                value = beautyValue.getLeg();
                break;
            case 4:
                value = beautyValue.getHip();
                break;
            case 6:
                value = beautyValue.getLongLeg();
                break;
        }
        return value;
    }

    /**
     * Stores the raw 0..1 value; the range and curve mapping happen later in applyBodyBeauty.
     */
    private void setBeautyBodyValue(float value) {
        switch (beautyItem.action) {
            case 0:
                beautyValue.setWhole(value);
                break;
            case 1:
                beautyValue.setHead(value);
                break;
            case 3:
                beautyValue.setWaist(value);
                break;
            case 2:
                beautyValue.setShoulder(value);
                break;
            case 5:
                beautyValue.setLeg(value);
                break;
            case 4:
                beautyValue.setHip(value);
                break;
            case 6:
                beautyValue.setLongLeg(value);
                break;
        }
    }

    /**
     * Takes the linear position between the recorder's min and max compensation, then halves it.
     * With min -12 and max 12, 0.5 gives (-12+12)/2 = 0, 0.25 gives (-12+6)/2 = -3 and 1.0 gives
     * 6. The int cast truncates toward zero, and without a recorder the result is 0.
     */
    private int toExposureCompensation(float percent) {
        int exposure = 0;
        if (recorder != null) {
            int max = recorder.getMaxExposureCompensation();
            int min = recorder.getMinExposureCompensation();
            exposure = (int) ((min + (max - min) * percent) / 2.0f);
        }
        return exposure;
    }
}
