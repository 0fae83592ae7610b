/*
 * Shows a music channel page for one mp3: a two-column staggered grid of short videos loaded page
 * by page from the server, with an optional header that holds user avatars and hot/new sort tabs.
 * The creator sets mp3Item and the source fields before the view is created. onCreateView copies
 * the mp3 id, name and show type, builds the views, then calls refresh, which resets paging and
 * starts the video and people requests together. Each video response appends to the lists and
 * advances page and endId, and reaching the bottom asks for the next page until a short page sets
 * noMoreData. When scrolling stops, the visible videos are reported, and the record button opens
 * the recorder for this mp3.
 */
package com.bokecc.active.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import butterknife.ButterKnife;

import com.bokecc.active.adapter.ExampleTinyVideoAdapter;
import com.bokecc.basic.rpc.ApiRequestHelper;
import com.bokecc.basic.rpc.CommonCallBack;
import com.bokecc.basic.rpc.DisposableManager;
import com.bokecc.basic.rpc.RpcHelper;
import com.bokecc.basic.rpc.SimpleResponseCallback;
import com.bokecc.basic.utils.AppLogger;
import com.bokecc.basic.utils.AppUtils2;
import com.bokecc.basic.utils.GlideUtils;
import com.bokecc.basic.utils.IntentUtils;
import com.bokecc.basic.utils.ScreenUtils2;
import com.bokecc.basic.utils.StatUtils;
import com.bokecc.basic.utils.TextFormatUtils;
import com.bokecc.basic.utils.ToastUtil;
import com.bokecc.basic.utils.net.NetWorkHelper;
import com.bokecc.dance.R;
import com.bokecc.dance.app.GlobalApplication;
import com.bokecc.dance.fragment.BaseFragment;
import com.bokecc.dance.models.ActiveModel;
import com.bokecc.dance.models.TDVideoModel;
import com.bokecc.dance.serverlog.EventLog;
import com.bokecc.dance.serverlog.VideoDisplayReporter2;
import com.bokecc.dance.views.pulltozoomview.RecyclerViewHeaderAdapter;
import com.bokecc.dance.views.recyclerview.OnRcvScrollListener;
import com.bokecc.tinyvideo.model.MusicInfo;
import com.ixdatia.datasdk.app.ApiClient;
import com.ixdatia.datasdk.model.BaseModel;
import com.ixdatia.datasdk.model.TinyMp3ItemModel;
import com.ixdatia.datasdk.model.UserBaseModel;
import com.ixdatia.datasdk.model.VideoModel;
import com.ixdatia.datasdk.utils.HashMapReplaceNull;
import com.ixdatia.liblog.provider.ExposureInfoProvider;
import com.ixdatia.liblog.video.ExposureData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit2.Call;

/**
 * 音乐频道Fragment实现
 */
public class ExampleFragment extends BaseFragment implements ExposureInfoProvider {

    private static final String TAG = "ExampleFragment";

    public static ExampleFragment newInstance() {
        return new ExampleFragment();
    }

    /**
     * Title bar views, looked up in initTitleBar; tvTitle is also rewritten by requestPeople when
     * the server supplies a name.
     */
    private TextView tvBack;
    private ImageView ivBack;
    private TextView tvTitle;



    /**
     * Stored in onAttach and used as the context for the adapter, the recorder intent and toasts
     * in startPaishe.
     */
    private Activity activity;
    private LayoutInflater layoutInflater;

    private ProgressBar progressBar;
    private LinearLayout emptyView;
    private RecyclerView recyclerView;
    private StaggeredGridLayoutManager layoutManager;
    private ExampleTinyVideoAdapter<TDVideoModel> videoAdapter;
    private String fromType;
    /**
     * True while a video request is in flight; set in requestVideos and cleared on success, error
     * message or failure, so onBottom does not start a second request at the same time.
     */
    private boolean loading = false;
    /**
     * Set when a page comes back shorter than the server page size; refresh clears it so a new
     * sort or reload can page again.
     */
    private boolean noMoreData = false;
    /**
     * Items handed to the adapter through setItems; videoList holds a second, separately converted
     * copy of each item that is used only for exposure reporting.
     */
    private List<TDVideoModel> videos = new ArrayList<>();
    private ArrayList<TDVideoModel> videoList = new ArrayList<>();// 埋点
    /**
     * Allows one delayed exposure report after the first page of a load; the sort tabs set it back
     * to true only when the sort actually changes.
     */
    private boolean firstLoad = true;
    /**
     * Next page to request, 1-based; it goes up by one after each non-empty video response.
     */
    private int page = 1;
    /**
     * Public inputs filled in by whoever creates the fragment; mp3Id keeps "0" and mp3Name stays
     * empty when mp3Item is null.
     */
    public TinyMp3ItemModel mp3Item;
    public ActiveModel.Active active;
    public String mp3Id = "0";
    public String mp3Name = "";
    public String channel = "";
    public String fromPage;
    public String fromSubPage;
    private ImageView paisheButton;
    /**
     * Current sort sent to the video API: "3" for the hot tab (default) and "2" for the new tab.
     */
    private String sortType = "3";
    /**
     * Endpoint names passed as the first argument of the basic service calls; requestVideos picks
     * mp3VideoApi or smallVideoApi, and requestPeople uses peopleApi.
     */
    private String mp3VideoApi = "get_mp3_lite_video";

    private String peopleApi = "get_lite_mp3_people";
    private String themeApi = "choice_theme";
    private String playlistApi = "get_lite_playlist_people";
    private String smallVideoApi = "choice_small_video";

    private TextView tvPeople;
    private TextView tvHot;
    private TextView tvNew;
    private FrameLayout headerContainer;
    private ArrayList<MusicInfo.MusicUser> headerItems;
    private HorizontalAdapter headerAdapter;
    private ImageView backgroundView;
    /**
     * Layout variant from mp3Item: "2" keeps the music background and the header, "6" switches to
     * the feature background, the small-video endpoint and no header.
     */
    private String showType = "2";



    @Override
    public void onInflate(Activity activity, AttributeSet attrs, Bundle savedInstanceState) {
        super.onInflate(activity, attrs, savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
        layoutInflater = activity.getLayoutInflater();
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

        View view = inflater.inflate(R.layout.fragment_example, container, false);

        ButterKnife.bind(this, view);

        if (mp3Item != null) {
            mp3Id = mp3Item.getId();
            mp3Name = mp3Item.getName();
            fromType = mp3Item.getFromType();
            showType = mp3Item.getShowType();
        }

        initViews(view);
        refresh(false);
        return view;
    }

    /**
     * Left empty: the first load is started directly from onCreateView through refresh(false).
     */
    @Override
    protected void lazyLoad() {

    }

    /**
     * Adds "(K歌版)" to the title when the mp3 genre is the accompany-lyric type. With an empty
     * mp3Name the title stays as laid out until requestPeople fills it. The text back button is
     * shown and the image back button hidden.
     */
    private void initTitleBar(View view) {
        tvBack = (TextView) view.findViewById(com.ixdatia.fitness.R.id.tv_back);
        ivBack = (ImageView) view.findViewById(com.ixdatia.fitness.R.id.ivback);
        tvTitle = (TextView) view.findViewById(butterknife.R.id.title);

        if (!TextUtils.isEmpty(mp3Name)) {
            if (mp3Item.getGenre() == TinyMp3ItemModel.TYPE_GENRE_ACCOMPANY_LYRIC) {
                tvTitle.setText(mp3Name + "(K歌版)");
            } else {
                tvTitle.setText(mp3Name);
            }
        }

        tvTitle.setVisibility(View.VISIBLE);
        tvBack.setVisibility(View.VISIBLE);
        ivBack.setVisibility(View.GONE);
        tvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() != null) {
                    getActivity().onBackPressed();
                }
            }
        });
    }

    /**
     * The grid has two columns stacked vertically. Item animations are turned off, so range
     * inserts and full clears redraw without animation.
     */
    private void initViews(View view) {

        initTitleBar(view);
        backgroundView = (ImageView) view.findViewById(com.ixdatia.fitness.R.id.iv_background);
        // Any show type other than "2" or "6" keeps the background given by the layout.
        if ("2".equals(showType)) {
            backgroundView.setImageResource(R.drawable.yinyuebeijing);
        } else if ("6".equals(showType)) {
            backgroundView.setImageResource(R.drawable.icon_feature_beijing);
        }
        emptyView = (LinearLayout) view.findViewById(R.id.ll_empty_view);

        progressBar = (ProgressBar) view.findViewById(com.ixdatia.fitness.R.id.progress_bar);
        paisheButton = (ImageView) view.findViewById(R.id.tv_paishe);
        // The record button swaps to another icon only for the two listed source types.
        if (mp3Item != null && ("FROM_TYPE_MESSAGE_NEW_DANCE".equals(mp3Item.getFromType()) || "FROM_TYPE_TINY".equals(mp3Item.getFromType()))) {
            paisheButton.setImageResource(R.drawable.icon_canyu2);
        }
        recyclerView = (RecyclerView) view.findViewById(R.id.rcv_attention);
        layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        videoAdapter = new ExampleTinyVideoAdapter<>(activity);
        videoAdapter.setRankEnabled("1");
        videoAdapter.setSourceType(fromType);
        videoAdapter.setSource(fromPage, fromSubPage);
        videoAdapter.setLogProvider(this);
        videoAdapter.setMp3Id(mp3Id);
        recyclerView.setAdapter(videoAdapter);
        recyclerView.setItemAnimator(null);
        recyclerView.addOnScrollListener(new OnRcvScrollListener() {

            @Override
            public void onBottom() {
                super.onBottom();
                if (!loading && !noMoreData) {
                    requestVideos(false, sortType);
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Exposure is reported only when the list comes to rest, not on every scroll
                // frame.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    reportExposure(recyclerView);
                }
            }
        });

        paisheButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startPaishe();
                ScreenUtils2.disableViewTemporarily(v);
            }
        });

        // The empty view also opens the recorder, so an mp3 with no videos invites the first
        // recording.
        emptyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startPaishe();
            }
        });
        // 展示类型为"6"时不添加列表头部
        if (!"6".equals(showType)){
            addHeader(recyclerView);
        }
    }

    /**
     * Does nothing if the fragment is detached. On a device that supports tiny videos it logs the
     * button events, opens the recorder with this mp3 id and type "tinyvideo", and sends a click
     * log with an empty clip id. Otherwise it shows a toast saying the device cannot record.
     */
    private void startPaishe(){
        if (getActivity() != null) {
            if (AppUtils2.isTinyVideoSupported()) {
                EventLog.reportEventWithSource("e_little_dance_button", "3");
                StatUtils.countEventWithLabel(getActivity(), "EVENT_TINY_VIDEO_MP3_TO_PAISHE", "1");
                HashMap<String, Object> requestMap = new HashMap<>();
                requestMap.put("mp3id", mp3Id);
                requestMap.put("type", "tinyvideo");
                IntentUtils.openVideoRecord(activity, requestMap);
                reportTinySongClick(mp3Id, "");
            } else {
                ToastUtil.getInstance().showToastSafe(activity, "当前设备不支持拍小视频");
            }
        }
    }

    /**
     * With two spans, each find call returns one position per span. The smaller first position and
     * the larger last position give the full visible range, e.g. firsts [4,5] and lasts [11,12]
     * give 4..12. The header count is passed along with videoList so the reporter can relate
     * adapter positions to videos.
     */
    public void reportExposure(RecyclerView recyclerView) {
        int[] firstvisibles = null;
        firstvisibles = ((StaggeredGridLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPositions(firstvisibles);
        int firstVisibleItem = 0;
        if (firstvisibles.length > 1) {
            firstVisibleItem = (firstvisibles[0] > firstvisibles[1] ? firstvisibles[1] : firstvisibles[0]);
        }
        int[] lastvisibles = null;
        lastvisibles = ((StaggeredGridLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPositions(lastvisibles);
        int lastVisibleItem = 0;
        if (lastvisibles.length > 1) {
            lastVisibleItem = (lastvisibles[0] > lastvisibles[1] ? lastvisibles[0] : lastvisibles[1]);
        }
        VideoDisplayReporter2 reporter2 = new VideoDisplayReporter2();
        reporter2.sendVideoDisplay(this, this.recyclerView, fromPage, fromSubPage, videoList, firstVisibleItem, lastVisibleItem, videoAdapter != null ? videoAdapter.getHeaderCount() : 0, channel);
    }

    /**
     * Resets the paging state before the network check, so even an offline refresh leaves page 1
     * and an empty endId for the next try. needloading scrolls the list back to the top at once.
     * Both requests read page while it is still 1, because requestVideos only advances it in its
     * async callback.
     */
    public void refresh(boolean needloading) {
        noMoreData = false;
        page = 1;
        endId = "";
        if(needloading){
            if(recyclerView != null){
                recyclerView.scrollToPosition(0);
            }
        }
        if (!NetWorkHelper.isNetworkAvailable(GlobalApplication.getAppContext())) {
            ToastUtil.getInstance().showToast5("请检查网络是否连接");
            return;
        }
        requestVideos(true, sortType);
        requestPeople();
    }

    /**
     * 接口获取视频列表
     */

    private void requestVideos(boolean refresh, String sort_type) {

        loading = true;

        String api = mp3VideoApi;
        if ("2".equals(showType)) {
            api = mp3VideoApi;
        } else if ("6".equals(showType)) {
            api = smallVideoApi;
        }

        ApiClient.getInstance(RpcHelper.paramFunc.get()).getBasicService().getMp3LiteVideo(api, mp3Id, mp3Id, page, sort_type, endId).enqueue(new CommonCallBack<List<VideoModel>>() {

            @Override
            public void deliverSuccess(Call<BaseModel<List<VideoModel>>> call, BaseModel<List<VideoModel>> model) {

                loading = false;

                // Clears both lists and the adapter before adding the new page, so a refresh or a
                // sort change starts from an empty grid.
                if (refresh) {
                    if(recyclerView != null) {
                        recyclerView.scrollToPosition(0);
                    }
                    videos.clear();
                    videoList.clear();
                    videoAdapter.clearItems();
                    videoAdapter.notifyDataSetChanged();
                }

                if (model != null && model.getDatas() != null && model.getDatas().size() > 0) {
                    emptyView.setVisibility(View.GONE);

                    // Item count before the append; notifyInsert uses it as the start of the
                    // inserted range.
                    int startCount = videoAdapter.getItemCount();

                    for (int i = 0; i < model.getDatas().size(); i++) {
                        VideoModel model1 = model.getDatas().get(i);
                        videos.add(TDVideoModel.convertFromNet(model1));
                        videoList.add(TDVideoModel.convertFromNet(model1));
                    }

                    if (videoAdapter != null) {
                        videoAdapter.setItems(videos);
                        notifyInsert(refresh, startCount);
                    }

                    // For example, with a page size of 20 and 12 items returned, noMoreData
                    // becomes true and onBottom stops paging.
                    noMoreData = model.getDatas().size() < model.getPagesize();
                    // Posts one report 500 ms after the first page of a load, so the report runs
                    // after the grid has laid out its new items.
                    if (page == 1 && firstLoad) {
                        firstLoad = false;
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                reportExposure(recyclerView);
                            }
                        }, 500);
                    }
                    page++;
                    // Saves the server's end id as the cursor for the next page request, alongside
                    // page.
                    endId = model.getEndid();
                } else {

                    // An empty first page shows the empty view. An empty later page just ends the
                    // data without hiding what is already listed.
                    if (page == 1) {
                        emptyView.setVisibility(View.VISIBLE);
                    } else {
                        emptyView.setVisibility(View.GONE);
                    }
                }
            }

            /**
             * 插入数据后刷新当前列表
             */
            private void notifyInsert(boolean flag, int startCount) {
                // On refresh the range starts at position 1 and covers all of videos. On append it
                // runs from the old count to the new count, e.g. 21 before and 41 after gives 20
                // items inserted at 21.
                if (flag)
                    startCount = 1;
                int finalStartCount = startCount;
                AppLogger.info(TAG, "run: startcount--" + finalStartCount + "--list.size--" + videos.size());
                videoAdapter.notifyItemRangeInserted(finalStartCount, flag ? videos.size() : videoAdapter.getItemCount() - finalStartCount);

            }

            @Override
            public void onErrorMessage(String message) {
                super.onErrorMessage(message);
                loading = false;
            }

            @Override
            public void deliverFailure(Call<BaseModel<List<VideoModel>>> call, Throwable t) {

                // getString needs the fragment to be attached, so the toast is skipped once it is
                // detached.
                if (isAdded()) {
                    ToastUtil.getInstance().showToast4(getString(R.string.load_fail), Toast.LENGTH_SHORT);
                }

                // The failure count is sent with the throwable's message; any exception from this
                // call is caught and printed so the rest of the callback still runs.
                try {
                    StatUtils.countEventWithLabel(GlobalApplication.getAppContext(), "EVENT_RECOMMEND_DATA_FAIL", t.getMessage());
                } catch (Exception e) {
                    e.printStackTrace();
                }

                loading = false;
            }
        });
    }

    /**
     * The header is inflated with rv as parent only for layout params, then wrapped in a
     * FrameLayout and registered with the adapter as a header holder of type 0. The hot and new
     * tabs set sortType, pass it to the adapter, refresh with a scroll to the top and restyle the
     * tabs. A tap on the active tab reloads without re-arming the exposure report.
     */
    private void addHeader(RecyclerView rv) {

        View header = LayoutInflater.from(getActivity()).inflate(R.layout.header, rv, false);
        initHeaderList(header);
        headerContainer = new FrameLayout(getContext());
        headerContainer.addView(header);
        RecyclerViewHeaderAdapter.HeaderHolder headerHolder = new RecyclerViewHeaderAdapter.HeaderHolder<>(0, new RecyclerView.ViewHolder(headerContainer) {
            @Override
            public String toString() {
                return super.toString();
            }
        });
        videoAdapter.addHeader(headerHolder);

        tvHot = (TextView) header.findViewById(R.id.tv_hot);
        tvNew = (TextView) header.findViewById(R.id.tv_new);
        tvPeople = (TextView) header.findViewById(R.id.tv_people);

        tvHot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!"3".equals(sortType)) {
                    firstLoad = true;
                }
                sortType = "3";
                videoAdapter.setSortType(sortType);
                refresh(true);
                updateTabStyle();
            }
        });

        tvNew.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!"2".equals(sortType)) {
                    firstLoad = true;
                }
                sortType = "2";
                videoAdapter.setSortType(sortType);
                refresh(true);
                updateTabStyle();
            }
        });
    }

    /**
     * The active tab gets 14dp white text and the other 12dp half-white. applyDimension turns dp
     * into pixels and the cast drops the fraction, e.g. 14dp at density 2.75 is 38.5 and becomes
     * 38px.
     */
    private void updateTabStyle() {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        if ("3".equals(sortType)) {
            tvHot.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14, dm));
            tvHot.setTextColor(getContext().getResources().getColor(R.color.white));
            tvNew.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, dm));
            tvNew.setTextColor(getContext().getResources().getColor(R.color.white_50));
        } else {
            tvNew.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14, dm));
            tvNew.setTextColor(getContext().getResources().getColor(R.color.white));
            tvHot.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, dm));
            tvHot.setTextColor(getContext().getResources().getColor(R.color.white_50));
        }
    }

    /**
     * headerItems is the same list object that HorizontalAdapter reads, so requestPeople can clear
     * and refill it and then call notifyDataSetChanged. The avatars scroll horizontally.
     */
    private void initHeaderList(View header) {

        headerItems = new ArrayList<>();


        RecyclerView recyclerView = (RecyclerView) header.findViewById(R.id.rec_header_view);
        headerAdapter = new HorizontalAdapter(headerItems);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        recyclerView.setAdapter(headerAdapter);
    }

    /**
     * Uses the current page, which is 1 when called from refresh. Only a response with at least
     * one user changes anything. The server's name and mp3 url are copied into mp3Item. The genre
     * is parsed as an integer and becomes 0 when it is not numeric.
     */
    private void requestPeople() {

        String api = peopleApi;

        ApiClient.getInstance(RpcHelper.paramFunc.get()).getBasicService().getMp3LitePeople(api, mp3Id, mp3Id, page).enqueue(new CommonCallBack<UserBaseModel>() {
            @Override
            public void deliverSuccess(Call<BaseModel<UserBaseModel>> call, BaseModel<UserBaseModel> model) {
                if (model != null && model.getDatas() != null && model.getDatas().getUsers() != null && model.getDatas().getUsers().size() > 0) {

                    String lite_mp3_people = model.getDatas().lite_mp3_people;
                    String lite_mp3_name = model.getDatas().lite_mp3_name;
                    if (mp3Item != null) {
                        mp3Item.setName(model.getDatas().lite_mp3_name);
                        mp3Item.setMp3url(model.getDatas().lite_mp3_url);
                    }
                    String genre = model.getDatas().getLite_genre();
                    if (mp3Item != null && !TextUtils.isEmpty(genre)) {
                        int genreValue = 0;
                        try {
                            genreValue = Integer.valueOf(genre);
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                        mp3Item.setGenre(genreValue);
                    }
                    // The server name becomes the title only when the fragment had no local
                    // mp3Name, with the same accompany-lyric suffix rule as initTitleBar.
                    if (!TextUtils.isEmpty(lite_mp3_name) && TextUtils.isEmpty(mp3Name)) {
                        if (mp3Item != null && mp3Item.getGenre() == TinyMp3ItemModel.TYPE_GENRE_ACCOMPANY_LYRIC) {
                            tvTitle.setText(lite_mp3_name + "(K歌版)");
                        } else {
                            tvTitle.setText(lite_mp3_name);
                        }
                    }
                    if (!TextUtils.isEmpty(lite_mp3_people)) {
                        tvPeople.setText(lite_mp3_people);
                    }

                    // The avatar list is replaced, not appended, so a repeated refresh does not
                    // duplicate users.
                    headerItems.clear();
                    MusicInfo musicInfo = MusicInfo.fromUserBaseModel(model.getDatas());
                    headerItems.addAll(musicInfo.getUsers());
                    headerAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onErrorMessage(String message) {
                super.onErrorMessage(message);
            }

            // Same toast and stats handling as the video request; this request keeps no loading
            // flag to reset.
            @Override
            public void deliverFailure(Call<BaseModel<UserBaseModel>> call, Throwable t) {

                if (isAdded()) {
                    ToastUtil.getInstance().showToast4(getString(R.string.load_fail), Toast.LENGTH_SHORT);
                }

                try {
                    StatUtils.countEventWithLabel(GlobalApplication.getAppContext(), "EVENT_RECOMMEND_DATA_FAIL", t.getMessage());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Shows one round avatar per user in the header. It reads the list passed to its constructor,
     * so outside changes to that list show up after a notify call.
     */
    public class HorizontalAdapter extends RecyclerView.Adapter {

        ArrayList<MusicInfo.MusicUser> items = new ArrayList<>();

        public HorizontalAdapter(ArrayList<MusicInfo.MusicUser> items) {
            this.items = items;
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        public class MyViewHolder extends RecyclerView.ViewHolder {
            ImageView imageView;

            public MyViewHolder(View itemView) {
                super(itemView);
                imageView = (ImageView) itemView.findViewById(R.id.imageview);
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemView(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItem((MyViewHolder) holder, position);
        }

        public MyViewHolder createItemView(ViewGroup parent, int viewType) {
            // Inflated without a parent, so the item's root layout params from the XML are not
            // applied.
            View itemView = View.inflate(parent.getContext(), R.layout.vertical_menu, null);
            return new MyViewHolder(itemView);
        }


        /**
         * The avatar URL gets the API host added and loads with the default round head as
         * placeholder and as error image. An empty avatar skips loading. The user id is stored as
         * a tag keyed by the image view's own id. A tap reads that tag back and opens the user
         * profile with source 23, and only while the fragment is attached.
         */
        public void bindItem(MyViewHolder holder, int position) {
            Log.i(TAG, "onBindViewHolder: ");
            MusicInfo.MusicUser musicUser = null;

            if (items.get(position) != null && items.get(position) != null) {
                musicUser = items.get(position);
            }
            String imgUrl = null;
            String tagId = null;

            if (musicUser != null) {
                imgUrl = musicUser.getAvatar();
                tagId = musicUser.getId();
            }
            if (!TextUtils.isEmpty(imgUrl)) {
                GlideUtils.loadImage(TextFormatUtils.addApiHost(imgUrl), holder.imageView, R.drawable.default_round_head, R.drawable.default_round_head);
            }

            if (!TextUtils.isEmpty(tagId)) {
                holder.imageView.setTag(holder.imageView.getId(), tagId);
                holder.imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (getActivity() != null && (v.getTag(holder.imageView.getId()) != null)) {
                            String uid = v.getTag(holder.imageView.getId()).toString();
                            IntentUtils.openUserProfileFrom(getActivity(), uid, 23);
                        }
                    }
                });
            }
        }
    }

    /**
     * Server cursor from the last page; refresh empties it and each non-empty video response
     * replaces it.
     */
    private String endId = "";

    @Override
    public ExposureData onGet() {
        return new ExposureData.ExposureDataBuilder().setCModule("M042").setPageId("P024").build();
    }

    /**
     * Sends a tiny-song click log with the object id, type "25" and the clip id as vpara. The
     * loader and callback are null, so the result is not handled here. Any exception while
     * building or sending is caught and printed.
     */
    private void reportTinySongClick(String oid, String clipId) {
        try {
            HashMapReplaceNull<String, Object> hmrn = new HashMapReplaceNull<>();
            hmrn.put("oid", oid);
            hmrn.put("type", "25");
            hmrn.put("vpara", clipId);
            ApiRequestHelper.getInstance().requestWithLoader((DisposableManager) null, ApiRequestHelper.getTDLogService().tinySongClick(hmrn), (SimpleResponseCallback) null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
