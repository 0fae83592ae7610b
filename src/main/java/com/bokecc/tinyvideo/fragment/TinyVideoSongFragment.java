/*
 * Shows a paged list of songs for short videos and highlights the one being previewed. lazyLoad
 * and refreshList choose the list from the "type" argument, and requestSongs fetches pages from
 * the server into songList, which is the same list the adapter draws. For type "1" the first page
 * is cached and shown on the next start; when there is no network, audio files already on disk are
 * listed instead. Row taps move playPosition and report to the host activity, which must implement
 * SongActionCallback. Favorite toggles update the row at once, roll back on error, and on success
 * post a NamedIndex event that onSetfav uses to update any matching list.
 */
package com.bokecc.tinyvideo.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bokecc.basic.download.DownloadManager;
import com.bokecc.basic.rpc.CommonCallBack;
import com.bokecc.basic.rpc.RpcClient;
import com.bokecc.basic.utils.FileUtils2;
import com.bokecc.basic.utils.IntentUtils;
import com.bokecc.basic.utils.AppLogger;
import com.bokecc.basic.utils.AccountUtils;
import com.bokecc.basic.utils.StatUtils;
import com.bokecc.basic.utils.TextFormatUtils;
import com.bokecc.basic.utils.ToastUtil;
import com.bokecc.basic.utils.ObjectCache;
import com.bokecc.basic.utils.net.NetWorkHelper;
import com.bokecc.dance.R;
import com.bokecc.dance.app.GlobalApplication;
import com.bokecc.dance.fragment.BaseFragment;
import com.bokecc.dance.interfacepack.DebouncedClickListener;
import com.bokecc.tinyvideo.model.NamedIndex;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.ixdatia.datasdk.GsonTypeAdapter.JsonHelper;
import com.ixdatia.datasdk.app.ApiClient;
import com.ixdatia.datasdk.model.BaseModel;
import com.ixdatia.datasdk.model.TinyMp3ItemModel;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;

public class TinyVideoSongFragment extends BaseFragment {
    public String sourceTag = null;
    /**
     * Read from the "type" argument. "-1" switches to the favorites list, "1" enables the page-one
     * cache, "-2" hides the favorite icon and "8" drops the K-song suffix from titles.
     */
    public String songType = null;
    /**
     * Read from the "isablum" argument. "1" makes the playing row show tv_ok instead of the shoot
     * and example buttons.
     */
    private String isAlbum = "0";
    /**
     * Sent as the list name in every page request; refreshList replaces it with "myfav" when
     * songType is "-1".
     */
    public String listKey = "mp3_list";
    public String tagFilter = null;
    public String keyword = null;
    private View emptyView;
    private TextView rotateText;
    private ImageView photoView;
    private RecyclerView recyclerView;
    private MultipleItemAdapter adapter;

    /**
     * True only for the favorites list. It switches the row icon to delete and makes an unfavorite
     * remove the row instead of flipping its state.
     */
    private boolean isMyFav = false;

    /**
     * Read only while binding the row at playPosition. False shows the preparing wave, true shows
     * the playing animation.
     */
    private boolean isPlaying = false;

    private LinearLayoutManager layoutManager;
    private int visibleItemCount;
    private ImageView playView;
    private boolean isLocalLoaded = false;

    /**
     * Animation of the fragment layout's own iv_play view. It is started and stopped together with
     * the highlighted row's icon.
     */
    private AnimationDrawable playDrawable;

    /**
     * The adapter is given this same instance, so any change here must be followed by
     * notifyDataSetChanged before the list is drawn again.
     */
    private ArrayList<TinyMp3ItemModel> songList = new ArrayList<>();

    private static final String CACHE_KEY_TINYVIDEO_MP3_LIST = "CACHE_KEY_TINYVIDEO_MP3_LIST";

    private Animation waveAnim;

    public static TinyVideoSongFragment newInstance() {
        return new TinyVideoSongFragment();
    }

    /**
     * Implemented by the host activity. onViewClick fires on row taps, and with a null model after
     * a favorite is removed from the favorites list; onFinish fires from the shoot and OK buttons.
     */
    public interface SongActionCallback {
        void onViewClick(View v, TinyMp3ItemModel model, int position);

        void onFinish();
    }

    private SongActionCallback callback;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() must be non-null here; newInstance() sets no arguments, so the caller has
        // to supply a Bundle with "type".
        songType = getArguments().getString("type");
        songType = getArguments().getString("type");
        // Wave animation played on iv_prepare while the selected song is still preparing.
        waveAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.wave1);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Attaching to an activity that lacks the callback fails at once, so callback is never
        // null once the fragment is attached.
        boolean areActivitiesImplementInterface = activity instanceof SongActionCallback;
        if (!areActivitiesImplementInterface)
            throw new IllegalStateException("fragment所在的Activity必须实现Callbacks接口");

        callback = (SongActionCallback) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tiny_video_mp3, container, false);
        ButterKnife.bind(this, view);
        // onCreateView can run more than once per fragment while onDestroy unregisters only once,
        // so registration is guarded against a duplicate.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // initViews must run first: the scroll listener needs recyclerView, and initCacheAndAnim
        // needs playView.
        initViews(view);
        initScrollListener();
        initCacheAndAnim();
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void lazyLoad() {
        // Both arguments are read again here, so a Bundle changed after onCreate takes effect. An
        // empty type skips loading entirely.
        songType = getArguments().getString("type");
        isAlbum = getArguments().getString("isablum", "0");
        if (!TextUtils.isEmpty(songType)) {
            refreshList();
        }
    }

    private void refreshList() {
        // Loads only the first time, except for the favorites list ("-1"), which restarts from
        // page one on every call so favorites changed elsewhere appear.
        if (!hasLoaded || (!TextUtils.isEmpty(songType) && "-1".equals(songType))) {
            pageNo = 1;
            hasMore = true;
            if (!TextUtils.isEmpty(songType) && "-1".equals(songType)) {
                isMyFav = true;
                listKey = "myfav";
            }
            requestSongs();
        }
        // Set even when requestSongs returns early, for example when offline or logged out, so a
        // later call will not retry unless the type is "-1".
        hasLoaded = true;
    }

    private void initCacheAndAnim() {
        // 先展示缓存的歌曲列表
        if (!TextUtils.isEmpty(songType) && "1".equals(songType)) {
            loadCachedSongs();
        }

        // 动画效果逻辑
        playDrawable = (AnimationDrawable) playView.getDrawable();
    }

    private void initViews(View view) {
        emptyView = view.findViewById(R.id.ll_empty_data);
        rotateText = (TextView) view.findViewById(com.ixdatia.fitness.R.id.tvrotate);
        photoView = (ImageView) view.findViewById(com.ixdatia.fitness.R.id.ivphoto);
        emptyView.setVisibility(View.GONE);
        recyclerView = (RecyclerView) view.findViewById(com.ixdatia.fitness.R.id.rec_view);
        // The adapter gets songList itself, not a copy, so later loads show up after a notify.
        adapter = new MultipleItemAdapter(getActivity(), songList);
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        playView = (ImageView) view.findViewById(com.ixdatia.fitness.R.id.iv_play);
    }

    private void initScrollListener() {
        // Replaces any scroll listener set earlier on this RecyclerView.
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // When scrolling stops, the ids of the visible rows are joined with commas. For
                // example, first=2 and last=4 gives "id2,id3,id4".
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // 获取第一个可见view的位置
                    int first = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
                    Log.i("MoreVideoListFragment","onScrollStateChanged:firstVisibleItems  start--"+first);

                    //获取最后一个可见view的位置
                    int last = ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPosition();
                    Log.i("MoreVideoListFragment","onScrollStateChanged:lastVisibleItems  last--"+last);
                    StringBuffer sb = new StringBuffer();
                    // last+1 makes the range inclusive. An empty list gives first = -1, so the
                    // first get throws, the catch breaks out, and an empty buffer is passed on.
                    for(int i=first;i<last+1;i++){
                        try {
                            if(i==last){
                                sb.append(songList.get(i).getId());
                            }else{
                                sb.append(songList.get(i).getId() + ",");
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                            break;
                        }
                    }
                    reportVisibleSongs(sb);

                }
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Only downward scrolls can trigger the next page.
                if (dy > 0) {
                    // 大于0表示正在向下滚动
                    visibleItemCount = layoutManager.getChildCount();
                    //获取条目总数
                    int totalItemCount = layoutManager.getItemCount();
                    //获取可视的第一个view
                    int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
                    mFirstVisibleItem = firstVisibleItem;
                    Log.i("MoreVideoListFragment","onScrolled: mFristVisibleItem "+ mFirstVisibleItem + "--mVisibleItemCount--" +visibleItemCount);

                    // 滑动到接近底部时开始拉取更多
                    if ((visibleItemCount + firstVisibleItem) >= totalItemCount - 6
                            && hasMore && !isLoading) {
                        requestSongs();
                    }
                }
            }
        });

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

            }
        }, 500);

    }

    /**
     * -1 matches no adapter position, so every row is drawn unselected.
     */
    public void clearPlayPosition() {
        if (adapter != null) {
            playPosition = -1;
            adapter.notifyDataSetChanged();
        }
    }

    public void notifyAdapter() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Only stores the flag. Rows change only after a later notifyAdapter() or another rebind.
     */
    public void setPlaying(boolean playing) {
        isPlaying = playing;
    }

    /**
     * Replaces the list contents with the cached JSON array but does not notify the adapter
     * itself.
     */
    private void loadCachedSongs() {
        String songResult = ObjectCache.readObject(CACHE_KEY_TINYVIDEO_MP3_LIST);
        if (TextUtils.isEmpty(songResult)) {
            return;
        }

        List<TinyMp3ItemModel> datas = JsonHelper.getInstance().fromJsonArray(songResult, TinyMp3ItemModel.class);
        if (songList.size() > 0) {
            songList.clear();
        }
        songList.addAll(datas);
    }

    // 请求歌曲
    private boolean hasLoaded = false;
    /**
     * Next page to request. It resets to 1 in refreshList and advances after each successful
     * reply.
     */
    private int pageNo = 1;
    /**
     * Cleared when a page comes back short or empty, or after a local load. This stops
     * scroll-driven requests.
     */
    private boolean hasMore = true;
    /**
     * True while a page request is in flight, so overlapping scroll events do not send the same
     * page twice.
     */
    private boolean isLoading = false;


    private void requestSongs() {
        // 无网络时读取本地音乐
        if (!NetWorkHelper.isNetworkAvailable(GlobalApplication.getAppContext())) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadLocalSongs();
                    adapter.notifyDataSetChanged();
                }
            }, 600);
            return;
        }

        if (isLoading) {
            return;
        }

        // Hides any empty or error state left from an earlier attempt before the new page arrives.
        showSongList();

        // The favorites list needs a login. Returning before isLoading is set leaves a later
        // request free to run.
        if ("myfav".equals(listKey) && !AccountUtils.isLoggedIn()) {
            if (isAdded()) {
                ToastUtil.getInstance().showToastSafe(GlobalApplication.getAppContext(), getResources().getString(R.string.login_please));
            }
            return;
        }

        isLoading = true;
        ApiClient.getInstance(RpcClient.getEmptyParams()).getBasicService().getTinyVideoSong(listKey, pageNo, songType, isAlbum).enqueue(new CommonCallBack<List<TinyMp3ItemModel>>() {
            @Override
            public void deliverSuccess(Call<BaseModel<List<TinyMp3ItemModel>>> call, BaseModel<List<TinyMp3ItemModel>> data) {
                isLoading = false;
                // Page one replaces the list, which also drops any cached or local songs shown
                // earlier.
                if (pageNo == 1) {
                    songList.clear();
                }
                if (null != data && null != data.getDatas() && data.getDatas().size() > 0) {
                    songList.addAll(data.getDatas());
                    // A short page marks the end. For example, a page size of 20 with 12 items
                    // returned clears hasMore.
                    if (data.getDatas().size() < data.getPagesize()) {
                        hasMore = false;
                    }
                    // 缓存第一页歌曲
                    if (pageNo == 1 && "1".equals(songType)) {
                        ObjectCache.saveObject(JsonHelper.getInstance().toJson(songList), CACHE_KEY_TINYVIDEO_MP3_LIST);
                    }
                } else {
                    // An empty first page shows the empty hint; an empty later page only ends
                    // paging.
                    if (pageNo == 1) {
                        showEmptyHint();
                    }
                    hasMore = false;
                }

                adapter.notifyDataSetChanged();
                // Advances even after an empty page. Once hasMore is false, no further scroll
                // loads happen anyway.
                pageNo++;
            }

            @Override
            public void deliverFailure(Call<BaseModel<List<TinyMp3ItemModel>>> call, Throwable e) {
                // pageNo and hasMore stay unchanged, so the next scroll near the bottom asks for
                // the same page again.
                isLoading = false;
                if (isAdded()) {
                    ToastUtil.getInstance().showToast4(getString(R.string.load_fail), Toast.LENGTH_SHORT);
                }
            }

            @Override
            public void onErrorMessage(String errmsg) {
                isLoading = false;
                super.onErrorMessage(errmsg);
                // The reply may arrive after the fragment is detached, and getResources() needs it
                // attached.
                if (isAdded()) {
                    if (!AccountUtils.isLoggedIn()) {
                        ToastUtil.getInstance().showToastSafe(GlobalApplication.getAppContext(), getResources().getString(R.string.login_please));
                    } else {
                        ToastUtil.getInstance().showToastSafe(GlobalApplication.getAppContext(), errmsg);
                    }
                }
            }
        });
    }

    /**
     * Allows only one favorite request at a time; the icon click handler checks this flag too.
     */
    private boolean mIsFavRequesting = false;

    /**
     * The caller has already flipped the model's is_fav. Success broadcasts the change, and
     * failure puts the old value back.
     */
    private void setFavorite(final String action, final TinyMp3ItemModel model) {
        if (mIsFavRequesting) {
            return;
        }

        mIsFavRequesting = true;
        ApiClient.getInstance(RpcClient.getEmptyParams()).getBasicService().getTinyVideoMp3Fav(action, model.getId()).enqueue(new CommonCallBack<Object>() {
            @Override
            public void deliverSuccess(Call<BaseModel<Object>> call, BaseModel<Object> data) {
                mIsFavRequesting = false;
                adapter.notifyDataSetChanged();
                if (action.equals("unfav")) {
                    // The NamedIndex event carries the new state in position (0 for unfavorite, 1
                    // for favorite) and the song id in name.
                    favEvent.setPosition(0);
                } else {
                    favEvent.setPosition(1);
                }
                favEvent.setName(model.getId());
                // This fragment is also subscribed, so onSetfav runs here as well as in other
                // lists showing the same song.
                EventBus.getDefault().post(favEvent);
            }

            @Override
            public void deliverFailure(Call<BaseModel<Object>> call, Throwable e) {
                mIsFavRequesting = false;
                // Restores the value from before the click, e.g. a failed "unfav" sets 1 again. In
                // the favorites list the row was already removed, so nothing is restored.
                if (!isMyFav) {
                    model.setIs_fav("unfav".equals(action) ? 1 : 0);
                }
                adapter.notifyDataSetChanged();
                ToastUtil.getInstance().showToast4(GlobalApplication.getAppContext().getString(R.string.load_fail), Toast.LENGTH_SHORT);
            }

            @Override
            public void onErrorMessage(String errmsg) {
                mIsFavRequesting = false;
                // The same rollback as on failure, with a login prompt when the user is logged out
                // and a short failure message otherwise.
                if (action.equals("unfav")) {
                    if (!AccountUtils.isLoggedIn()) {
                        ToastUtil.getInstance().showToastSafe(GlobalApplication.getAppContext(), GlobalApplication.getAppContext().getResources().getString(R.string.login_please));
                    } else {
                        ToastUtil.getInstance().showToast4("取消收藏失败", Toast.LENGTH_SHORT);
                    }
                    if (!isMyFav) {
                        model.setIs_fav(1);
                    }
                } else {
                    if (!AccountUtils.isLoggedIn()) {
                        ToastUtil.getInstance().showToastSafe(GlobalApplication.getAppContext(), GlobalApplication.getAppContext().getResources().getString(R.string.login_please));
                    } else {
                        ToastUtil.getInstance().showToast4("收藏失败", Toast.LENGTH_SHORT);
                    }
                    if (!isMyFav) {
                        model.setIs_fav(0);
                    }
                }

                adapter.notifyDataSetChanged();
                super.onErrorMessage(errmsg);
            }
        });
    }

    //收藏或者取消收藏之后
    private NamedIndex favEvent = new NamedIndex();

    /**
     * Adapter position of the highlighted song, or -1 for none.
     */
    private int playPosition = -1;

    public void startPlayAt(int position) {
        // A newly chosen song starts in the preparing state until the host calls setPlaying(true)
        // and notifyAdapter().
        isPlaying = false;
        if (playPosition != position) {
            playPosition = position;
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * 打开范例视频
     */
    private void openExample(TinyMp3ItemModel model) {
        if (null != getActivity()) {
            // Changes the shared model in songList before the example screen opens, so the same
            // row object carries these values afterward.
            model.setShowType("2");
            model.setFromType("FROM_TYPE_EXAMPLE");
            IntentUtils.openExampleTinyVideo(getActivity(), model, "音乐页", "扎堆");
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSetfav(NamedIndex event) {
        String name = event.getName();
        int favPosition = event.getPosition();
        if (!TextUtils.isEmpty(name)) {
            int findPosition = findSongIndex(name);
            if (findPosition >= 0) {
                if (songType.equals("-1")) {
                    songList.remove(findPosition);
                } else {
                    songList.get(findPosition).setIs_fav(favPosition);
                }
                adapter.notifyDataSetChanged();
            }
        }

    }


    /**
     * Linear search that skips rows without an id and returns the first match, or -1 when there is
     * no id, no list or no match.
     */
    private int findSongIndex(String recentId) {

        if (TextUtils.isEmpty(recentId) || null == songList || songList.size() == 0) {
            return -1;
        }

        for (int i = 0; i < songList.size(); i++) {
            String dosomething = songList.get(i).getId();
            if (TextUtils.isEmpty(dosomething)) {
                continue;
            }

            if (dosomething.equals(recentId)) {
                return i;
            }
        }

        return -1;
    }

    // 展示歌曲
    private void showSongList() {
        if (null != recyclerView) {
            recyclerView.setVisibility(View.VISIBLE);
        }

        if (null != emptyView) {
            emptyView.setVisibility(View.GONE);
        }
    }

    // 加载网络失败
    private void showNetworkError() {
        if (null != emptyView) {
            emptyView.setVisibility(View.VISIBLE);
        }

        if (null != recyclerView) {
            recyclerView.setVisibility(View.GONE);
        }

        if (null != rotateText) {
            rotateText.setText("请检查网络是否连接");
        }
    }


    // 读取本地音频文件
    private void loadLocalSongs() {
        String dir = FileUtils2.getTinyVideoAudioDir();
        File[] files = new File(dir).listFiles();
        // A missing or empty folder leaves songList untouched and shows the network error state.
        if (null == files || files.length == 0) {
            showNetworkError();
            ToastUtil.getInstance().showToast4("请检查网络是否连接", Toast.LENGTH_SHORT);
            return;
        }
        songList.clear();
        for (int i = 0; i < files.length; i++) {
            files[i].getName();
            String[] s = new File(files[i].getName()).getName().split("_");
            if (s == null || s.length < 5) {
                FileUtils2.deleteFileByPath(files[i].getPath());
                continue;
            }

            TinyMp3ItemModel audioItem = new TinyMp3ItemModel();
            audioItem.setId(s[0]);
            audioItem.setName(s[1]);
            try {
                // A non-numeric genre part falls back to genre 1 instead of dropping the file.
                audioItem.setGenre(Integer.parseInt(s[2]));
            } catch (Exception e) {
                e.printStackTrace();
                audioItem.setGenre(1);
            }
            // The last two parts are rebuilt into a url path, and addWebHost turns that into the
            // key checked against downloads.
            audioItem.setMp3url("/" + s[3] + "/" + s[4]);
            if (DownloadManager.getInstance(getActivity()).isDownloaded(TextFormatUtils.addWebHost(audioItem.getMp3url()))) {
                songList.add(audioItem);
            } else {
                // A stale .zip also has a folder of the same name without ".zip", which is removed
                // with it.
                if (files[i].getPath().endsWith(".zip")) {
                    FileUtils2.deleteDirectory(files[i].getPath().replace(".zip", ""));
                }
                FileUtils2.deleteFileByPath(files[i].getPath());
                AppLogger.debug("MoreVideoListFragment", "initLocalAudio: Xlong --- url 不存在 " + audioItem.getMp3url());
            }
        }

        AppLogger.debug("MoreVideoListFragment", "initLocalAudio:  ---  size = " + songList.size());

        // A local list is complete, so scrolling must not ask for more pages.
        hasMore = false;
    }

    // 空状态显示
    private void showEmptyHint() {
        if (null != emptyView) {
            emptyView.setVisibility(View.VISIBLE);
        }

        if (null != recyclerView) {
            recyclerView.setVisibility(View.GONE);
        }

        if (null != photoView && isMyFav) {
            photoView.setVisibility(View.VISIBLE);
        }

        if (null != rotateText && !isMyFav) {
            rotateText.setText("暂时还没有添加音乐哦，请耐心等待");
        }
    }

    private int mFirstVisibleItem;

    private void reportVisibleSongs(StringBuffer songIds) {

    }


    /**
     * A single row type. Each bind restyles the row from playPosition, isPlaying, isMyFav and
     * isAlbum, so every view a state touches has to be reset in the other branch as well.
     */
    class MultipleItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private final LayoutInflater inflater;

        private ArrayList<TinyMp3ItemModel> items;

        public MultipleItemAdapter(Context context, ArrayList<TinyMp3ItemModel> items) {
            this.items = items;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getItemCount() {
            // Counts songList, which is the same instance as items.
            return songList == null ? 0 : songList.size();
        }

        @Override
        public int getItemViewType(int position) {
            return 1;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ItemHolder(inflater.inflate(R.layout.item_tiny_song, parent, false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            final TinyMp3ItemModel item = items.get(position);
            final ItemHolder itemHolder = (ItemHolder) holder;
            String name = item.getName();
            String tag = item.getTag();
            final int is_fav = item.getIs_fav();

            if (!TextUtils.isEmpty(name)) {

                String songtext = "";

                //伴奏带歌词的歌曲标注为K歌版
                if (item.getGenre() == TinyMp3ItemModel.TYPE_GENRE_ACCOMPANY_LYRIC && !"8".equals(songType)) {
                    songtext += name + "(K歌版)";
                } else {
                    songtext += name;
                }

                itemHolder.tv_song_title.setText(songtext);
            } else {
                itemHolder.tv_song_title.setText("");
            }
            if (!TextUtils.isEmpty(tag)) {
                itemHolder.tv_song_des.setVisibility(View.GONE);
                itemHolder.tv_song_des.setText(tag);
            } else {
                itemHolder.tv_song_des.setVisibility(View.GONE);
            }

            if ("-2".equals(songType)) {
                itemHolder.iv_song_select.setVisibility(View.GONE);
            }

            // In the favorites list every row shows a delete icon, whatever its is_fav value.
            if (!isMyFav) {
                if (is_fav == 1) {
                    itemHolder.iv_song_select.setImageResource(R.drawable.tiny_fav_select);
                } else {
                    itemHolder.iv_song_select.setImageResource(R.drawable.tiny_fav);
                }
            } else {
                itemHolder.iv_song_select.setImageResource(R.drawable.tinyvideo_delete);
            }

            // The click handler reads this tag, not the model, to decide between favoriting and
            // unfavoriting.
            itemHolder.iv_song_select.setTag(is_fav);

            AppLogger.info("MoreVideoListFragment", "--playPosition--" + playPosition + "--position--" + position);
            // Only the highlighted row shows the animations and action buttons.
            if (playPosition == position) {

                // Preparing: the wave runs and both play animations, the fragment's and this
                // row's, are stopped.
                if (!isPlaying) {
                    itemHolder.iv_prepare.setVisibility(View.VISIBLE);
                    itemHolder.iv_play.setVisibility(View.GONE);
                    itemHolder.iv_prepare.startAnimation(waveAnim);

                    playDrawable.stop();//图像动画
                    // From here on the name playDrawable means this row's drawable; the field
                    // above belongs to the fragment layout.
                    AnimationDrawable playDrawable = (AnimationDrawable) itemHolder.iv_play.getDrawable();
                    playDrawable.stop();

                } else {
                    itemHolder.iv_prepare.setVisibility(View.GONE);
                    itemHolder.iv_play.setVisibility(View.VISIBLE);
                    itemHolder.iv_prepare.clearAnimation();

                    //图像动画
                    playDrawable.start();
                    AnimationDrawable playDrawable = (AnimationDrawable) itemHolder.iv_play.getDrawable();
                    playDrawable.start();
                }

                // In album mode the row offers only the OK button.
                if (!TextUtils.isEmpty(isAlbum) && "1".equals(isAlbum)) {
                    itemHolder.tv_paishe.setVisibility(View.GONE);
                    itemHolder.tv_video_example.setVisibility(View.GONE);
                    itemHolder.tv_ok.setVisibility(View.VISIBLE);
                    itemHolder.v_middle.setVisibility(View.GONE);
                } else {
                    itemHolder.tv_ok.setVisibility(View.GONE);
                    itemHolder.tv_paishe.setVisibility(View.VISIBLE);
                    itemHolder.tv_video_example.setVisibility(View.VISIBLE);
                    itemHolder.v_middle.setVisibility(View.VISIBLE);
                }
                itemHolder.tv_song_title.setTextColor(getResources().getColor(R.color.c_ff5374));
                itemHolder.tv_song_des.setTextColor(getResources().getColor(R.color.c_ffa9b9));

                if (isMyFav) {
                    itemHolder.iv_song_select.setImageResource(R.drawable.tinyvideo_delete_select);
                }

            } else {

                // Holders are recycled, so buttons, animation and colours left from a highlighted
                // row must be reset here.
                itemHolder.tv_paishe.setVisibility(View.GONE);
                itemHolder.tv_video_example.setVisibility(View.GONE);
                itemHolder.v_middle.setVisibility(View.GONE);
                itemHolder.tv_ok.setVisibility(View.GONE);


                AnimationDrawable playDrawable = (AnimationDrawable) itemHolder.iv_play.getDrawable();
                playDrawable.stop();
                itemHolder.iv_play.setVisibility(View.GONE);
                itemHolder.iv_prepare.setVisibility(View.GONE);
                itemHolder.tv_song_title.setTextColor(getResources().getColor(R.color.c_333333));
                itemHolder.tv_song_des.setTextColor(getResources().getColor(R.color.c_999999));
            }

            //拍摄
            itemHolder.tv_paishe.setOnClickListener(new DebouncedClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    super.onClick(v);
                    StatUtils.countEvent(GlobalApplication.getAppContext(), "EVENT_TINY_MP3_LIST_PAISHE");
                    callback.onFinish();
                }
            });

            itemHolder.tv_ok.setOnClickListener(new DebouncedClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    super.onClick(v);
                    StatUtils.countEvent(GlobalApplication.getAppContext(), "EVENT_TINY_MP3_LIST_PAISHE");
                    callback.onFinish();
                }
            });

            //范例
            itemHolder.tv_video_example.setOnClickListener(new DebouncedClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    super.onClick(v);
                    StatUtils.countEvent(GlobalApplication.getAppContext(), "EVENT_TINY_MP3_LIST_EXAMPLE");
                    // 停止动画
                    TinyVideoSongFragment.this.playDrawable.stop();
                    AnimationDrawable playDrawable = (AnimationDrawable) itemHolder.iv_play.getDrawable();
                    playDrawable.stop();
                    openExample(item);
                }
            });

            itemHolder.tv_song_des.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    // Highlights the row before the host reacts to the tap.
                    startPlayAt(position);
                    callback.onViewClick(v, item, position);
                }
            });
            itemHolder.tv_song_title.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    startPlayAt(position);
                    callback.onViewClick(v, item, position);
                }
            });
            itemHolder.iv_play.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    startPlayAt(position);
                    callback.onViewClick(v, item, position);
                }
            });
            itemHolder.rl_item.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    startPlayAt(position);
                    callback.onViewClick(v, item, position);
                }
            });
            itemHolder.iv_song_select.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    // Ignores taps while an earlier favorite request is still pending, so the
                    // optimistic state is not flipped twice.
                    if (mIsFavRequesting) {
                        return;
                    }
                    int select = (int) itemHolder.iv_song_select.getTag();
                    // Outside the favorites list, the model and icon change at once; setFavorite
                    // rolls them back if the request fails.
                    if (!isMyFav) {
                        if (select == 0) {
                            setFavorite("fav", songList.get(position));
                            songList.get(position).setIs_fav(1);
                            itemHolder.iv_song_select.setImageResource(R.drawable.tiny_fav_select);
                        } else {
                            setFavorite("unfav", songList.get(position));
                            songList.get(position).setIs_fav(0);
                            itemHolder.iv_song_select.setImageResource(R.drawable.tiny_fav);
                        }
                    } else {
                        // In the favorites list the row is removed at once and the highlight
                        // reset, since positions shift. The host gets a null model for that
                        // position.
                        setFavorite("unfav", songList.get(position));
                        songList.remove(position);
                        playPosition = -1;
                        notifyDataSetChanged();
                        callback.onViewClick(v, null, position);
                        // Removing the last favorite switches to the empty state with the image.
                        if (songList.size() == 0) {
                            showEmptyHint();
                        }
                    }

                }
            });

        }

        /**
         * Holder for one song row; ButterKnife.bind fills its annotated fields from the row view.
         */
        public class ItemHolder extends RecyclerView.ViewHolder {
            @BindView(R.id.tv_song_title)
            TextView tv_song_title;
            @BindView(R.id.tv_bottom_view)
            TextView tv_bottom_view;
            @BindView(R.id.tv_song_des)
            TextView tv_song_des;
            @BindView(R.id.tv_paishe)
            TextView tv_paishe;
            @BindView(R.id.tv_video_example)
            TextView tv_video_example;
            @BindView(R.id.v_middle)
            View v_middle;
            @BindView(R.id.iv_prepare)
            ImageView iv_prepare;
            @BindView(com.ixdatia.fitness.R.id.iv_play)
            ImageView iv_play;
            @BindView(com.ixdatia.fitness.R.id.rl_item)
            RelativeLayout rl_item;
            @BindView(R.id.iv_song_select)
            ImageView iv_song_select;
            @BindView(com.ixdatia.fitness.R.id.tv_ok)
            TextView tv_ok;

            ItemHolder(View itemView) {
                super(itemView);
                ButterKnife.bind(this, itemView);
            }
        }
    }
}
