/*
 * Shows a two-column staggered grid of short dance videos tied to one music track, with an
 * optional header that lists the track's users, a people count and hot/new sort tabs.
 * Configuration arrives through public fields (mp3Item, refererType, refererId, pageSource), which
 * onCreateView copies before it builds the views and calls refresh. refresh resets paging and
 * starts two independent requests: loadVideos fills the grid page by page, and loadUserInfo fills
 * the header and the title. Reaching the bottom requests the next page while the loading and
 * noMore flags allow it, and each idle scroll state reports which videos were on screen. The
 * fragment itself supplies the exposure page data for that reporting.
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
import android.widget.TextView;

import android.widget.Toast;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import butterknife.ButterKnife;

import com.bokecc.active.adapter.ExampleTinyVideoAdapter;
import com.bokecc.basic.rpc.CommonCallBack;
import com.bokecc.basic.rpc.RpcHelper;
import com.bokecc.basic.utils.GlideUtils;
import com.bokecc.basic.utils.IntentUtils;
import com.bokecc.basic.utils.AppLogger;
import com.bokecc.basic.utils.StorageUtils;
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
import com.ixdatia.datasdk.model.Mp3Rank;
import com.ixdatia.datasdk.model.TinyMp3ItemModel;
import com.ixdatia.datasdk.model.UserBaseModel;
import com.ixdatia.datasdk.model.VideoModel;
import com.ixdatia.datasdk.service.BasicService;
import com.ixdatia.liblog.provider.ExposureInfoProvider;
import com.ixdatia.liblog.video.ExposureData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit2.Call;

/**
 * Acts as its own ExposureInfoProvider: the adapter and the exposure reporter both receive this
 * instance and read onGet.
 */
public class ExampleDanceVideoFragment extends BaseFragment implements ExposureInfoProvider {
    private static final  String LOG_TAG = "ExampleDanceVideoFragment";
    private LinearLayout llEmptyView;
    private ImageView ivPaishe;
    /**
     * Must be set before onCreateView runs; when it is null, mp3Id stays "0", the name stays empty
     * and showType keeps its default.
     */
    public TinyMp3ItemModel mp3Item;
    public ActiveModel.Active active;
    public String refererType;
    public String refererId;
    private RecyclerView rcvAttention;
    private Activity activity;
    private StaggeredGridLayoutManager layoutManager;
    private ExampleTinyVideoAdapter<TDVideoModel> videoAdapter;
    public String mp3Id = "0"; //聚合页面的id
    public String mp3Name = "";
    private String fromType;
    private TextView tvTitle;
    private TextView tvBack;
    private ImageView ivBack;
    private ImageView ivBackground;
    /**
     * Compared only with "6" in initView, so any other value, including this default, adds the
     * header.
     */
    private String showType = "2";
    private TextView tvPeople;
    private HorizontalAdapter headerAdapter;
    private ArrayList<MusicInfo.MusicUser> headerItems;
    private TextView tvHot;
    private TextView tvNew;
    private FrameLayout headerContainer;
    public String pageSource = "";
    /**
     * Set by loadVideos and cleared by each of its three callbacks; the bottom-scroll listener
     * starts no request while it is true.
     */
    private boolean loading = false;
    /**
     * Set when a page returns no videos and cleared only by refresh, so paging stops until the
     * next refresh.
     */
    private boolean noMore = false;
    /**
     * Both lists receive their own converted copy of each fetched video; videos goes to the
     * adapter and videoCopy to the exposure reporter, and a refreshed response clears both
     * together.
     */
    private List<TDVideoModel> videos = new ArrayList<>();
    private ArrayList<TDVideoModel> videoCopy = new ArrayList<>();
    /**
     * Allows one delayed exposure report after the first page; a sort tab that switches to a
     * different sort type sets it again.
     */
    private boolean firstLoad = true;
    /**
     * 1-based page number sent with each request and advanced only after a non-empty page.
     */
    private int page = 1;
    private String sortType = "1"; // 排序方式 1热门 2最新
    /**
     * Cursor returned by the server with each page and sent back with the next request; refresh
     * resets it to an empty string.
     */
    private String endId;

    public static ExampleDanceVideoFragment newInstance() {
        return new ExampleDanceVideoFragment();
    }

    @Override
    public void onInflate(Activity activity, AttributeSet attrs, Bundle savedInstanceState) {
        super.onInflate(activity, attrs, savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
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
        // The track fields are copied first because initView reads mp3Name for the title, fromType
        // and mp3Id for the adapter, and showType to decide on the header.
        if (this.mp3Item != null) {
            mp3Id = this.mp3Item.getId();
            mp3Name = this.mp3Item.getName();
            fromType=this.mp3Item.getFromType();
            showType = this.mp3Item.getShowType();
        }
        initView(view);
        refresh(false);
        return view;
    }

    @Override
    protected void lazyLoad() {

    }

    private void initTitleBar(View view) {
        tvBack = (TextView) view.findViewById(com.ixdatia.fitness.R.id.tv_back);
        ivBack = view.findViewById(com.ixdatia.fitness.R.id.ivback);
        tvTitle = (TextView) view.findViewById(butterknife.R.id.title);
        // With no name known, the title keeps its inflated text; loadUserInfo may fill it later
        // with the server's name.
        if (!TextUtils.isEmpty(mp3Name)) {
            tvTitle.setText(mp3Name);
        }

        tvTitle.setVisibility(View.VISIBLE);
        tvBack.setVisibility(View.VISIBLE);
        ivBack.setVisibility(View.GONE);

        tvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back label works only while the fragment is attached to an activity.
                if(getActivity()!=null){
                    getActivity().onBackPressed();
                }
            }
        });

    }

    private void initView(View view) {
        initTitleBar(view);
        ivBackground = view.findViewById(com.ixdatia.fitness.R.id.iv_background);//背景
        ivBackground.setImageResource(R.drawable.yinyuebeijing);

        llEmptyView = (LinearLayout) view.findViewById(R.id.ll_empty_view);
        ivPaishe = (ImageView) view.findViewById(R.id.tv_paishe);
        rcvAttention = (RecyclerView) view.findViewById(R.id.rcv_attention);

        // Two spans; reportVisibleItems reads two entries from each visible-position array.
        layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        rcvAttention.setLayoutManager(layoutManager);

        videoAdapter = new ExampleTinyVideoAdapter<TDVideoModel>(activity);
        videoAdapter.setRankEnabled("1");
        videoAdapter.setSourceType(fromType);
        videoAdapter.setSource(refererType, refererId);
        videoAdapter.setLogProvider(this);
        videoAdapter.setMp3Id(mp3Id);
        rcvAttention.setAdapter(videoAdapter);
        // No item animator, so the inserted ranges appear without item animations.
        rcvAttention.setItemAnimator(null);
        rcvAttention.addOnScrollListener(new OnRcvScrollListener() {
            @Override
            public void onBottom() {
                super.onBottom();
                // The flags keep a second request from starting while one is in flight and stop
                // requests after an empty page; the current sortType is passed through.
                if (!loading && !noMore) {
                    loadVideos(false,sortType);
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // 停止滚动时统计可见视频的曝光
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    reportVisibleItems(recyclerView);
                }
            }
        });
        // The ivPaishe image and the empty view both open the same recording flow.
        ivPaishe.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                openSameDance();
            }
        });
        llEmptyView.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                openSameDance();
            }
        });

        // The header is skipped only for showType "6"; in that case tvPeople, tvHot, tvNew,
        // headerItems and headerAdapter stay null, which loadUserInfo guards against.
        if(!"6".equals(showType)){
            addHeader(rcvAttention);
        }
    }

    private void openSameDance() {
        if (getActivity() != null) {
            // The click event is sent before the storage check, so it is logged even when
            // recording does not start.
            HashMap<String, Object> maps = new HashMap<>();
            maps.put("p_mp3id", mp3Id);
            maps.put("event_id", "e_mp3_class_show_same_dance");
            EventLog.sendEvent(maps);

            Mp3Rank rank = new Mp3Rank();
            if (mp3Item != null) {
                rank.team = mp3Item.getTeam();
                rank.name = mp3Item.getName();
                rank.mp3url = mp3Item.getMp3url();
            }
            rank.id = mp3Id;
            rank.isDownload = false;
            rank.ument_action = "聚合页拍同款";
            // The threshold passed is 600 * 1024 * 1024 = 629,145,600 bytes; when checkLowMemory
            // reports true, the method returns without opening the recorder.
            if (StorageUtils.checkLowMemory(activity, 600 * 1024 * 1024))
                return;
            // The recorder receives only these three parameters, with mp3id taken from rank.id,
            // which holds mp3Id.
            HashMap<String, Object> params = new HashMap<>();
            params.put("type", "xiuwu");
            params.put("mp3id", rank.id);
            params.put("from", "5");
            IntentUtils.startVideoRecordXW(activity, params);

        }
    }

    /**
     * 获取可见的Item
     *
     * @param recyclerView recyclerView
     */
    public void reportVisibleItems(RecyclerView recyclerView) {
        int[] startPositions = ((StaggeredGridLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPositions(null);
        int[] endPositions = ((StaggeredGridLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPositions(null);
        int startPosition = 0;
        // Takes the smaller first position and the larger last position of the two spans, e.g.
        // first {4, 3} and last {9, 10} give the range 3 to 10; arrays with fewer than two entries
        // leave both bounds at 0.
        if (startPositions.length > 1) {
            startPosition = startPositions[0] > startPositions[1] ? startPositions[1] : startPositions[0];
        }
        int endPosition = 0;
        if (endPositions.length > 1) {
            endPosition = endPositions[0] > endPositions[1] ? endPositions[0] : endPositions[1];
        }

        //视频曝光统计
        new VideoDisplayReporter2().sendVideoDisplay(this, rcvAttention, refererType, refererId, videoCopy, startPosition, endPosition,
                videoAdapter != null ? videoAdapter.getHeaderCount() : 0,pageSource);
    }

    public void refresh(boolean isClick) {
        // Paging state is reset before the network check, so it is reset even when no request is
        // sent.
        noMore = false;
        page = 1;
        endId="";
        // isClick comes from the sort tabs and scrolls the grid to the top at once; the first load
        // passes false.
        if (isClick && rcvAttention != null) {
            rcvAttention.scrollToPosition(0);
        }
        // Without a connection, only a toast is shown and neither request is made.
        if (!NetWorkHelper.isNetworkAvailable(GlobalApplication.getAppContext())) {
            ToastUtil.getInstance().showToast4("请检查网络是否连接", Toast.LENGTH_SHORT);
            return;
        }
        // Videos and header info load independently; neither waits for the other.
        loadVideos(true,sortType);
        loadUserInfo();

    }

    private void loadVideos(final boolean refresh,String sortType) {
        loading = true;
        BasicService basicService = ApiClient.getInstance(RpcHelper.paramFunc.get()).getBasicService();
        // mp3Id is passed as both of the first two arguments, followed by page, sort type and the
        // endId cursor.
        Call<BaseModel<List<VideoModel>>> call = basicService.getMp3LiteVideo(mp3Id,mp3Id,page, sortType,endId);
        call.enqueue(new CommonCallBack<List<VideoModel>>() {
            @Override
            public void deliverSuccess(Call<BaseModel<List<VideoModel>>> call, BaseModel<List<VideoModel>> model) {
                loading = false;
                // A refreshed response replaces everything: the grid scrolls to the top, and both
                // lists and the adapter are cleared before new items are added.
                if (refresh) {
                    if (rcvAttention != null) {
                        rcvAttention.scrollToPosition(0);
                    }
                    videos.clear();
                    videoCopy.clear();
                    videoAdapter.clearItems();
                    videoAdapter.notifyDataSetChanged();
                }

                if (model != null && model.getDatas() != null && model.getDatas().size() > 0) {
                    llEmptyView.setVisibility(View.GONE);
                    // Adapter count before the new items are added; notifyNewItems uses it to find
                    // where the new range starts.
                    int startcount = videoAdapter.getItemCount();

                    for(int i=0; i<model.getDatas().size(); i++){
                        VideoModel videoModel = model.getDatas().get(i);
                        videos.add(TDVideoModel.convertFromNet(videoModel));
                        videoCopy.add(TDVideoModel.convertFromNet(videoModel));
                    }
                    if (videoAdapter != null) {
                        // setItems receives the whole accumulated list, and notifyNewItems then
                        // announces only the appended range.
                        videoAdapter.setItems(videos);
                        notifyNewItems(refresh, startcount);
                    }

                    // The report is delayed by 500 ms so that the inserted items have time to lay
                    // out before visible positions are read; it runs only for page 1 while
                    // firstLoad is set.
                    if (page == 1 && firstLoad) {
                        firstLoad = false;
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                reportVisibleItems(rcvAttention);
                            }
                        }, 500);
                    }

                    // Page and cursor advance only on non-empty pages, so after a failed response
                    // the next request uses the same values.
                    page++;
                    endId = model.getEndid();
                } else {
                    // An empty or missing list ends paging; the empty view shows only when this
                    // was page 1, and a later empty page leaves the existing grid visible.
                    noMore = true;
                    if (page == 1) {
                        llEmptyView.setVisibility(View.VISIBLE);
                    } else {
                        llEmptyView.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onErrorMessage(String error) {
                super.onErrorMessage(error);
                // Clearing loading here and in deliverFailure lets the next bottom scroll try
                // again.
                loading = false;
            }

            private void notifyNewItems(boolean refresh, int startcount) {
                // newCount is the number of videos the adapter has not yet counted: with 21
                // adapter items and one header, 20 videos were shown, so 40 videos give newCount
                // 20, inserted from position 21; on refresh the range starts at 1 instead.
                int newCount = videos.size() - (startcount - videoAdapter.getHeaderCount());
                if (refresh) startcount = 1;
                AppLogger.info(LOG_TAG, "run: startcount--" + startcount + "--list.size--" + videos.size());
                videoAdapter.notifyItemRangeInserted(startcount, newCount);
            }

            @Override
            public void deliverFailure(Call<BaseModel<List<VideoModel>>> call, Throwable t) {
                // The toast is shown only while the fragment is attached, since getString needs
                // it.
                if (isAdded())
                    ToastUtil.getInstance().showToast4(getString(R.string.load_fail), Toast.LENGTH_SHORT);
                try {
                    // The failure message is counted as a labelled stat event; any exception from
                    // that call is printed and ignored.
                    StatUtils.countEventWithLabel(GlobalApplication.getAppContext(), "EVENT_RECOMMEND_DATA_FAIL", t.getMessage());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                loading = false;

            }
        });

    }
    /**
     * Horizontal strip of user avatars in the header; items is the same list as headerItems, so
     * loadUserInfo refills it in place and then notifies.
     */
    public class HorizontalAdapter extends RecyclerView.Adapter{
        ArrayList<MusicInfo.MusicUser> items = new ArrayList<>();

        public HorizontalAdapter(ArrayList<MusicInfo.MusicUser> items) {
            this.items = items;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            return inflateViewHolder(viewGroup,i);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
            bindItem((MyViewHolder) viewHolder,i);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        public class MyViewHolder extends RecyclerView.ViewHolder {
            ImageView avatar;

            public MyViewHolder(View view) {
                super(view);
                this.avatar = (ImageView) view.findViewById(R.id.imageview);
            }
        }

        public MyViewHolder inflateViewHolder(ViewGroup viewGroup, int i) {
            View view=View.inflate(viewGroup.getContext(), R.layout.vertical_menu,null);
            return new MyViewHolder(view);
        }

        public void bindItem(final MyViewHolder holder, int position) {
            Log.i(LOG_TAG, "onBindViewHolder: ");
            // A null entry leaves url and id null, so neither an image nor a click listener is set
            // for it.
            MusicInfo.MusicUser musicUser = (items.get(position) != null && items.get(position) != null) ? items.get(position) : null;

            String url = musicUser != null ? musicUser.getAvatar() : null;
            String id = musicUser != null ? musicUser.getId() : null;

            // The API host is added to the avatar path before loading, with the round default head
            // as placeholder and error image.
            if (!TextUtils.isEmpty(url)) {
                GlideUtils.displayUrlSizedRound(TextFormatUtils.addApiHost(url), holder.avatar, R.drawable.default_round_head, R.drawable.default_round_head);
            }

            if (!TextUtils.isEmpty(id)) {
                // The user id is stored as a tag keyed by the avatar view's own id; the click
                // handler reads it back from the clicked view and opens that user's profile.
                holder.avatar.setTag(holder.avatar.getId(), id);
                holder.avatar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (ExampleDanceVideoFragment.this.getActivity() != null && v.getTag(holder.avatar.getId()) != null) {
                            String to_uid = v.getTag(holder.avatar.getId()).toString();
                            IntentUtils.openUserProfileFrom(ExampleDanceVideoFragment.this.getActivity(), to_uid, 23);
                        }
                    }
                });
            }
        }
    }
    private void addHeader(RecyclerView recyclerView) {
        // Inflated with the RecyclerView as parent for layout params but not attached; the
        // FrameLayout wrapper becomes the root view of the header item.
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.header, recyclerView, false);
        initHeaderView(view);
        headerContainer = new FrameLayout(getContext());
        headerContainer.addView(view);
        RecyclerViewHeaderAdapter.HeaderHolder holder = new RecyclerViewHeaderAdapter.HeaderHolder<>(0, new RecyclerView.ViewHolder(headerContainer) {
            @Override
            public String toString() {
                return super.toString();
            }
        });
        // Must run after videoAdapter exists; the header shifts video positions in the adapter,
        // which is why getHeaderCount appears in exposure reporting and insertion offsets.
        videoAdapter.addHeader(holder);
        tvHot = view.findViewById(R.id.tv_hot);
        tvNew = view.findViewById(R.id.tv_new);
        tvPeople = view.findViewById(R.id.tv_people);

        tvHot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // firstLoad is set only when the tab actually changes the sort, so a repeated tap
                // reloads without a new delayed exposure report.
                if( !"1".equals(sortType) ) {
                    firstLoad = true;
                }
                sortType="1";
                // The adapter learns the sort type before refresh starts the new request.
                videoAdapter.setSortType(sortType);
                refresh(true);
                updateSortTabs();
            }
        });
        tvNew.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if( !"2".equals(sortType) ) {
                    firstLoad = true;
                }
                sortType="2";
                videoAdapter.setSortType(sortType);
                refresh(true);
                updateSortTabs();
            }
        });
    }
    private void updateSortTabs() {
        // 14 dp and 12 dp are converted to pixels and truncated, e.g. at a density of 3 the active
        // tab gets 42 px and the other 36 px; the active tab is white and the other uses white_50.
        DisplayMetrics mertics = getResources().getDisplayMetrics();
        if (("1").equals(sortType)) {
            tvHot.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)  TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                    14, mertics));
            tvHot.setTextColor(getContext().getResources().getColor(R.color.white));
            tvNew.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)  TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                    12, mertics));
            tvNew.setTextColor(getContext().getResources().getColor(R.color.white_50));
        } else {
            tvNew.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)  TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                    14, mertics));
            tvNew.setTextColor(getContext().getResources().getColor(R.color.white));
            tvHot.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)  TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                    12, mertics));
            tvHot.setTextColor(getContext().getResources().getColor(R.color.white_50));
        }

    }

    private void initHeaderView(View view) {
        // headerItems is created here and shared with headerAdapter, so it stays null when no
        // header is added.
        headerItems = new ArrayList<>();
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.rec_header_view);
        headerAdapter = new HorizontalAdapter(headerItems);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        recyclerView.setAdapter(headerAdapter);
    }

    private void loadUserInfo() {
        ApiClient.getInstance(RpcHelper.paramFunc.get()).getBasicService().getMp3People(mp3Id).enqueue(
                new CommonCallBack<UserBaseModel>() {
                    @Override
                    public void deliverSuccess(Call<BaseModel<UserBaseModel>> call, BaseModel<UserBaseModel> model) {
                        // Nothing is changed or logged unless the response holds a non-empty user
                        // list.
                        if (model != null && model.getDatas() != null && model.getDatas().getUsers() != null && model.getDatas().getUsers().size() > 0) {
                            HashMap<String, Object> maps = new HashMap<>();
                            maps.put("p_mp3id", mp3Id);
                            maps.put("event_id", "e_mp3_class_page");
                            EventLog.sendEvent(maps);

                            String lite_mp3_people = model.getDatas().lite_mp3_people;
                            String lite_mp3_name = model.getDatas().lite_mp3_name;
                            // mp3Item takes the server's name, url and team, which openSameDance
                            // copies into Mp3Rank on the next tap.
                            if (mp3Item != null) {
                                mp3Item.setName(model.getDatas().lite_mp3_name);
                                mp3Item.setMp3url(model.getDatas().lite_mp3_url);
                                mp3Item.setTeam(model.getDatas().lite_mp3_team);
                            }

                            // A genre that is not a whole number is printed and stored as 0; an
                            // empty genre leaves the genre of mp3Item unchanged.
                            String genre = model.getDatas().getLite_genre();
                            if (mp3Item != null && !TextUtils.isEmpty(genre)) {
                                int i = 0;
                                try {
                                    i = Integer.valueOf(genre);
                                } catch (NumberFormatException ex) {
                                    ex.printStackTrace();
                                }
                                mp3Item.setGenre(i);
                            }

                            // The server name replaces the title only when mp3Item gave no name.
                            if (!TextUtils.isEmpty(lite_mp3_name) && TextUtils.isEmpty(mp3Name)) {
                                tvTitle.setText(lite_mp3_name);
                            }

                            if (!TextUtils.isEmpty(lite_mp3_people) && tvPeople != null) {
                                tvPeople.setText(lite_mp3_people);
                            }

                            // The list is cleared and refilled from MusicInfo.fromUserBaseModel
                            // before notifying, so repeated refreshes do not pile up avatars.
                            if (headerItems != null && headerAdapter != null) {
                                headerItems.clear();
                                MusicInfo musicInfo = MusicInfo.fromUserBaseModel(model.getDatas());
                                headerItems.addAll(musicInfo.getUsers());
                                headerAdapter.notifyDataSetChanged();
                            }
                        }
                    }

                    @Override
                    public void onErrorMessage(String error) {
                        super.onErrorMessage(error);
                    }

                    @Override
                    public void deliverFailure(Call<BaseModel<UserBaseModel>> call, Throwable t) {
                        // Same failure handling as the video request, without a loading flag to
                        // clear.
                        if (isAdded())
                            ToastUtil.getInstance().showToast4(getString(R.string.load_fail), Toast.LENGTH_SHORT);
                        try {
                            StatUtils.countEventWithLabel(GlobalApplication.getAppContext(), "EVENT_RECOMMEND_DATA_FAIL", t.getMessage());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
        );
    }


    @Override
    public ExposureData onGet() {
        // Fixed module and page identifiers are returned on each call; nothing in them depends on
        // the track or the sort type.
        return new ExposureData.ExposureDataBuilder()
                .setCModule("M041")
                .setPageId("P024")
                .build();
    }
}
