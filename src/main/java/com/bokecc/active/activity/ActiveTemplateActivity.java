package com.bokecc.active.activity;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bokecc.active.adapter.ActiveTemplateAdapter;
import com.bokecc.basic.rpc.ApiRequestHelper;
import com.bokecc.basic.rpc.CommonCallBack;
import com.bokecc.basic.rpc.ResponseCallback;
import com.bokecc.basic.rpc.RpcHelper;
import com.bokecc.basic.rpc.SimpleResponseCallback;
import com.bokecc.basic.utils.GlideUtils;
import com.bokecc.basic.utils.IntentUtils;
import com.bokecc.basic.utils.StatUtils;
import com.bokecc.basic.utils.TextFormatUtils;
import com.bokecc.basic.utils.ToastUtil;
import com.bokecc.dance.adapter.SCommonItemDecoration;
import com.bokecc.dance.app.BaseActivity;
import com.bokecc.dance.app.GlobalApplication;
import com.bokecc.dance.models.TDVideoModel;
import com.bokecc.dance.serverlog.EventLog;
import com.bokecc.dance.views.recyclerview.OnRcvScrollListener;
import com.ixdatia.datasdk.app.ApiClient;
import com.ixdatia.datasdk.model.BackgroundPic;
import com.ixdatia.datasdk.model.BaseModel;
import com.ixdatia.datasdk.model.DanceActiveTemplate;
import com.ixdatia.datasdk.model.Mp3Rank;
import com.ixdatia.datasdk.model.VideoModel;
import com.ixdatia.fitness.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit2.Call;

/**
 * Shows one dance activity template. The header and buttons come from the template, and a
 * two-column grid holds its videos. The grid is paged separately for the hot and new tabs.
 */
public class ActiveTemplateActivity extends BaseActivity {
    /**
     * These tab values go to the server as the type parameter of getThemeLiteVideo, as strings "2"
     * and "3". They also decide which page counter advances.
     */
    public static final int INT_TAB_NEW = 2;
    public static final int INT_TAB_HOT = 3;
    @BindView(R.id.ivback)
    ImageView mIvBack;
    @BindView(R.id.ivfinish)
    ImageView mIvFinish;
    @BindView(R.id.tv_back)
    TextView mTvBack;
    @BindView(butterknife.R.id.title)
    TextView mTvTitle;
    @BindView(com.bokecc.dance.R.id.rcv_attention)
    RecyclerView mRecyclerView;
    @BindView(R.id.iv_background)
    ImageView mIvBackground;
    @BindView(com.bokecc.dance.R.id.ll_empty_view)
    LinearLayout mllEmptyView;
    @BindView(com.bokecc.dance.R.id.tv_paishe)
    TextView mPaishe;
    @BindView(R.id.progress_bar)
    ProgressBar mProgressBar;
    private ActiveTemplateAdapter adapter;
    private DanceActiveTemplate template;
    private boolean fromScheme = false;
    private String schemeType = "0";
    private String templateId;
    private boolean fromSplash;
    /**
     * Each tab keeps its own next page number, starting at 1. The screen opens on the hot tab.
     */
    private int hotPage = 1, newPage = 1, currentTab = INT_TAB_HOT;
    /**
     * loading blocks overlapping requests across both tabs, except that a tab switch supersedes the
     * request in flight. hasMore is shared by both tabs and is reset on every tab switch.
     */
    private boolean loading = false, hasMore = true;
    /**
     * Sequence number of the latest request. Responses to older requests are ignored.
     */
    private int requestSeq = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.bokecc.dance.R.layout.activity_dance_template);
        setSwipeEnable(false);
        ButterKnife.bind(this);
        // This must run before the check below. It reads template_pid, or pid when
        // fromNotification, and the scheme URI is consulted only when that yields no id.
        initViews();
        if (TextUtils.isEmpty(templateId)) {
            parseSchemeIntent();
        }
        // Both requests use templateId, so it must be set by now. They run independently, so the
        // video list may arrive before the template.
        loadTemplate();
        loadVideos(true, currentTab);
    }

    private void initViews() {
        mTvTitle.setVisibility(View.VISIBLE);
        mTvBack.setVisibility(View.VISIBLE);
        mIvBack.setVisibility(View.GONE);
        mTvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        mIvFinish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Share needs the template, so clicks before the template request returns do
                // nothing.
                if (template == null) {
                    return;
                }
                IntentUtils.shareVideo(ActiveTemplateActivity.this,
                        TextFormatUtils.addApiHost(template.getToppic()),
                        template.getShare_url(),
                        "乐舞,咱百姓的舞台",
                        template.getVal(),
                        template.getTitle(),
                        "分享到", 1, "12");
            }
        });

        fromSplash = getIntent().getBooleanExtra("KEY_PARAM_IS_FROM_SPLASH", false);
        templateId = getIntent().getStringExtra("template_pid");
        // A notification intent replaces template_pid with pid.
        if (fromNotification) {
            templateId = getIntent().getStringExtra("pid");
        }
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(layoutManager);
        adapter = new ActiveTemplateAdapter(this);
        // 4dp in pixels, e.g. 8px at density 2.0.
        int space = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
        SparseArray<SCommonItemDecoration.SpacingConfig> spacingConfigSparseArray = new SparseArray<>();
        spacingConfigSparseArray.put(1, new SCommonItemDecoration.SpacingConfig(space, space, true, true));
        spacingConfigSparseArray.put(2, new SCommonItemDecoration.SpacingConfig(space, space, true, true));
        mRecyclerView.addItemDecoration(new SCommonItemDecoration(spacingConfigSparseArray));
        adapter.setOnTabSelectListener(new ActiveTemplateAdapter.OnTabSelectListener() {
            @Override
            public void onTabSelected(int index) {
                // Restarting this tab at page 1 makes the response replace the list instead of
                // appending. The other tab's counter is left as is.
                currentTab = index;
                if (index == INT_TAB_HOT) {
                    hotPage = 1;
                } else {
                    newPage = 1;
                }
                hasMore = true;
                loading = false;
                loadVideos(false, index);
            }
        });
        mRecyclerView.setAdapter(adapter);
        mRecyclerView.setItemAnimator(null);
        mRecyclerView.addOnScrollListener(new OnRcvScrollListener() {
            @Override
            public void onBottom() {
                super.onBottom();
                // Next page of the current tab. loadVideos drops the call while a request is in
                // flight.
                if (hasMore) {
                    loadVideos(false, currentTab);
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

            }
        });
        mPaishe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Recording also needs the template.
                if (template == null) {
                    return;
                }
                // With an mp3 the record flow is the single-song one: event single_join and
                // startVideoRecordXW. Without one it is multi_join and openVideoRecord.
                DanceActiveTemplate.Mp3 mp3 = template.getMp3();
                Mp3Rank mp3Rank = null;
                if (mp3 != null) {
                    mp3Rank = new Mp3Rank();
                    mp3Rank.id = template.getMp3().getId();
                    // Wraps the name in book-title marks, e.g. X becomes 《X》.
                    mp3Rank.name = "《" + template.getMp3().getName() + "》";
                    mp3Rank.mp3url = template.getMp3().getMp3url();
                    mp3Rank.team = template.getMp3().getTeam();

                }
                BackgroundPic background = null;
                if (template.getTheme() != null) {
                    background = new BackgroundPic();
                    background.setId(template.getTheme().getId());
                    background.setPic(template.getTheme().getPic());
                    background.setTheme_url(template.getTheme().getTheme_url());
                    background.setAddtime(template.getTheme().getAddtime());
                    background.setType(template.getTheme().getType());
                    background.setCorner(template.getTheme().getCorner());
                }

                HashMap<String, Object> map = new HashMap<>();
                map.put("p_activityid", template.getActiveid());
                if (mp3Rank == null) {
                    map.put("event_id", "e_show_activity_multi_join");
                } else {
                    map.put("event_id", "e_show_activity_single_join");
                }
                // 添加来源
                EventLog.reportEventWithSource("e_show_dance_button", "7");

                HashMap<String, Object> parms = new HashMap<>();
                if (background != null) {
                    parms.put("filterid", background.getId());
                }
                if (mp3Rank != null) {
                    parms.put("mp3id", mp3Rank.id);
                }
                parms.put("EXTRA_ACTIVITY_ID", template.getActiveid());
                parms.put("activeName", template.getTitle());
                parms.put("type", "xiuwu");
                parms.put("from", "6");

                // mp3id is present only when the template has an mp3. A null id also counts as
                // absent, because get returns null for it.
                if (parms.get("mp3id") != null) {
                    IntentUtils.startVideoRecordXW(ActiveTemplateActivity.this, parms);
                } else {
                    IntentUtils.openVideoRecord(ActiveTemplateActivity.this, parms);
                }
                // The event is sent after the recording screen has been started.
                EventLog.sendEvent(map);
                StatUtils.countEvent(GlobalApplication.getAppContext(), "EVENT_DANCE_ACTIVE_TEMPLATE_RECORD");
            }
        });
    }

    /**
     * Fills the header from the template and reports the page-view event. Does nothing while the
     * template is null.
     */
    private void showTemplateHeader() {
        if (null == template) {
            return;
        }
        mTvTitle.setText(template.getTitle());
        // The default background shows when toppic is empty and until the URL image loads.
        mIvBackground.setImageResource(com.bokecc.dance.R.drawable.yinyuebeijing);
        if (!TextUtils.isEmpty(template.getToppic()))
            GlideUtils.displayUrl(TextFormatUtils.addApiHost(template.getToppic()), mIvBackground);
        HashMap<String, Object> map = new HashMap<>();
        map.put("p_activityid", template.getActiveid());
        if (template.getMp3() == null) {
            map.put("event_id", "e_show_activity_multi");
        } else {
            map.put("event_id", "e_show_activity_single");
        }
        EventLog.sendEvent(map);
    }

    /**
     * Only intents with the app's own scheme are read. Others leave templateId unchanged, possibly
     * null. A missing type query sets schemeType to null, and exceptions are printed and
     * swallowed.
     */
    protected void parseSchemeIntent() {
        try {
            String schemeName = getIntent().getScheme();
            String ixdatiaScheme = getResources().getString(com.bokecc.dance.R.string.tangdouscheme);
            if (TextUtils.isEmpty(schemeName) || !schemeName.equals(ixdatiaScheme)) {
                return;
            }
            Uri uri = getIntent().getData();
            if (uri != null) {
                schemeType = uri.getQueryParameter("type");
                templateId = uri.getQueryParameter("pid");

                fromScheme = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        // Scheme launches with type "0", or launches from splash, return to the main screen; a
        // null or empty type does not. Notification launches open the main screen without the
        // scheme. The activity always finishes afterwards.
        if ((fromScheme && !TextUtils.isEmpty(schemeType) && schemeType.equals("0")) || fromSplash) {
            IntentUtils.openMainWithScheme(this, fromScheme);
        } else if (fromNotification) {
            IntentUtils.openMainWithScheme(currentActivity, false);
        }
        finish();
    }

    /**
     * Loads the template for templateId. A null result hides the share and record buttons.
     */
    private void loadTemplate() {
        ApiRequestHelper.getInstance().requestWithCallback(this,
                ApiRequestHelper.getBasicService2().getDanceActiveTemplate(templateId),
                new SimpleResponseCallback<DanceActiveTemplate>() {
                    @Override
                    public void onSuccess(DanceActiveTemplate result, ResponseCallback.ResponseInfo info) throws Exception {
                        onTemplateLoaded(result, info);
                    }

                    public void onTemplateLoaded(DanceActiveTemplate model, ResponseCallback.ResponseInfo info) throws Exception {
                        template = model;
                        // The adapter receives the template even when it is null.
                        adapter.setTemplate(template);
                        if (null == template) {  //未获取到模板信息，隐藏模板拍摄按钮
                            mIvFinish.setVisibility(View.GONE);
                            mPaishe.setVisibility(View.GONE);
                        } else {
                            mIvFinish.setVisibility(View.VISIBLE);
                            mPaishe.setVisibility(View.VISIBLE);
                        }
                        showTemplateHeader();
                    }

                    @Override
                    public void onFailure(String errorMsg, int code) throws Exception {
                        ToastUtil.getInstance().showToast5("加载信息失败");
                    }
                });
    }

    /**
     * Loads one page for tab type. Only one request may be in flight, whichever tab it serves.
     */
    private void loadVideos(final boolean scrollTop, int type) {
        if (loading) {
            return;
        }

        loading = true;
        final int seq = ++requestSeq;
        // The page number is captured before the call, so the response applies to the page
        // requested. E.g. the hot tab after two non-empty loads requests page 3.
        final int requestPageNumber = type == INT_TAB_HOT ? hotPage : newPage;
        ApiClient.getInstance(RpcHelper.paramFunc.get()).getBasicService()
                .getThemeLiteVideo(templateId, requestPageNumber, type + "")
                .enqueue(new CommonCallBack<List<VideoModel>>() {
                    @Override
                    public void deliverSuccess(Call<BaseModel<List<VideoModel>>> call,
                                               BaseModel<List<VideoModel>> model) {
                        if (seq != requestSeq) {
                            return;
                        }
                        // Scrolls to the top on every successful response when asked, even an
                        // empty one.
                        if (scrollTop) {
                            if (null != mRecyclerView) {
                                mRecyclerView.scrollToPosition(0);
                            }
                        }
                        if (model != null && model.getDatas() != null && model
                                .getDatas().size() > 0) {
                            List<TDVideoModel> list = new ArrayList<>();
                            for (VideoModel cardModel : model.getDatas()) {
                                list.add(TDVideoModel.convertFromNet(cardModel));
                            }
                            // Page 1 replaces the list; later pages append to it.
                            if (requestPageNumber == 1) {
                                adapter.setVideoList(list);
                            } else {
                                adapter.getVideoList().addAll(list);
                            }
                            adapter.notifyDataSetChanged();
                            mllEmptyView.setVisibility(View.GONE);
                            // Counters advance only after a non-empty page, so a failed request
                            // retries the same page.
                            if (type == INT_TAB_HOT){
                                hotPage++;
                            } else {
                                newPage++;
                            }
                        } else {
                            // A null or empty page ends paging for both tabs. The empty view
                            // appears, and the list is cleared, only when page 1 is empty.
                            if (requestPageNumber == 1) {
                                adapter.setVideoList(new ArrayList<TDVideoModel>());
                                adapter.notifyDataSetChanged();
                                mllEmptyView.setVisibility(View.VISIBLE);
                            }
                            hasMore = false;
                        }
                        // loading must be cleared on every exit path. Without that, no further
                        // page could ever load.
                        loading = false;
                    }

                    @Override
                    public void deliverFailure(Call<BaseModel<List<VideoModel>>> call,
                                               Throwable t) {
                        if (seq != requestSeq) {
                            return;
                        }
                        loading = false;
                    }

                    @Override
                    public void onErrorMessage(String msg) {
                        super.onErrorMessage(msg);
                        if (seq != requestSeq) {
                            return;
                        }
                        loading = false;
                    }
                });
    }
}
