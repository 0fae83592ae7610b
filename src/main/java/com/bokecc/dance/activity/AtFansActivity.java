/*
 * Lets the user either mark up to ten followed users to mention, or, when the "active" extra is
 * true, pick one activity or propose a new activity name, and hands the choice back to the caller
 * through setResult. In mention mode the follow list comes from a per-account cache written today,
 * otherwise from the network. In activity mode an ActiveTask fetches activities and each one is
 * turned into a Members row. allFans holds everything loaded, and displayedMembers is the very
 * list the adapter shows. Every exit path ends in onBackPressed, which packs either atUsers or the
 * chosen activity into the result intent and finishes.
 */
package com.bokecc.dance.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bokecc.basic.rpc.ApiRequestHelper;
import com.bokecc.basic.rpc.ResponseCallback;
import com.bokecc.basic.rpc.SimpleResponseCallback;
import com.bokecc.basic.utils.AccountUtils;
import com.bokecc.basic.utils.AppPrefs;
import com.bokecc.basic.utils.AutoDisposeUtils;
import com.bokecc.basic.utils.CommonUtils;
import com.bokecc.basic.utils.GlideUtils;
import com.bokecc.basic.utils.IntentUtils;
import com.bokecc.basic.utils.MapUtils;
import com.bokecc.basic.utils.ObjectCache;
import com.bokecc.basic.utils.TextFormatUtils;
import com.bokecc.basic.utils.TimeUtils;
import com.bokecc.basic.utils.ToastUtil;
import com.bokecc.basic.utils.net.NetWorkHelper;
import com.bokecc.dance.R;
import com.bokecc.dance.app.BaseActivity;
import com.bokecc.dance.app.GlobalApplication;
import com.bokecc.dance.interfacepack.ResultCallback;
import com.bokecc.dance.models.ActiveModel;
import com.bokecc.dance.models.BaseModel;
import com.bokecc.dance.task.ActiveTask;
import com.bokecc.dance.task.TaskExecutor;
import com.bokecc.dance.views.CircleImageView;
import com.bokecc.tinyvideo.model.ThemeActiveEvent;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.ixdatia.datasdk.GsonTypeAdapter.JsonHelper;
import com.ixdatia.datasdk.model.Members;

import io.reactivex.Single;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Scroll callbacks are left empty; of the refresh callbacks only pull-down does work, because the
 * list is limited to pulling from the start.
 */
public class AtFansActivity extends BaseActivity
        implements AbsListView.OnScrollListener, PullToRefreshBase.OnRefreshListener2 {
    // 数据内容
    private AtFansActivity.FansAdapter adapter;

    private final Object lock2 = new Object();
    /**
     * Every follow loaded so far. The search filter reads from it, and it is copied back into
     * displayedMembers when a search is cleared or emptied.
     */
    private ArrayList<Members> allFans = new ArrayList<>();
    /**
     * Members currently marked for mention, capped at ten by the row click handler. Returned under
     * "atuser" unless back navigation clears it first.
     */
    private ArrayList<Members> atUsers = new ArrayList<>();
    /**
     * This is the same instance handed to FansAdapter, so it must be mutated in place rather than
     * reassigned, and each change needs notifyDataSetChanged to show.
     */
    private ArrayList<Members> displayedMembers = new ArrayList<>();
    private ArrayList<ActiveModel.Active> activeList = new ArrayList<>();
    /**
     * Starts as an empty Members, so onBackPressed reads an empty name and id when nothing was
     * picked. submitActiveName sets it to null.
     */
    private Members selectedMember = new Members();
    
    private String userSuid = null;
    /**
     * targetId and targetName default to empty and only take intent values when those extras
     * exist. onBackPressed falls back to them when no activity was picked.
     */
    private String targetId = "";
    private String targetName = "";
    /**
     * When non-empty at exit, the result carries only this name instead of an Active object.
     */
    private String activeName;
    // UI 内容
    private PullToRefreshListView listView;
    private View emptyView;
    private TextView titleView;
    private TextView finishView;
    private TextView backView;
    /**
     * Created on the main thread, so posted runnables run there and may touch views.
     */
    private Handler handler2 = new Handler();
    /**
     * True means a plain back discards all mention marks and returns an empty list. Only the
     * finish button sets it to false.
     */
    private boolean clearAtOnBack = true;
    
    private boolean activeMode = false;
    
    @BindView(R.id.rl_search) @Nullable RelativeLayout mRlSearch;
    @BindView(R.id.iv_at_etsearch) @Nullable ImageView mIvAtEtsearch;
    @BindView(R.id.et_at) @Nullable EditText mEtAt;
    @BindView(R.id.tv_at_cancel) @Nullable TextView mTvAtCancel;
    @BindView(R.id.rl_at_search) @Nullable RelativeLayout mRlAtSearch;
    @BindView(R.id.v_line) @Nullable View v_line;
    @BindView(R.id.ll_at) @Nullable LinearLayout mLlAt;
    @BindView(R.id.ll_start_active) LinearLayout mLlStartActive;
    @BindView(R.id.et_start_active) EditText mEtStartActive;
    @BindView(R.id.tv_start_active) TextView mTvStartActive;
    @BindView(R.id.start_active_seperator) View mSeperator;
    @BindView(R.id.tv_start_active_title) TextView mTvStartActiveTitle;
    private View addTopView,addBottomView;
    private FrameLayout initiateActiveLayout;
    /**
     * Rebuilds the shown list from scratch for the current keyword. It clears before filtering
     * because filterMembers only appends, so repeated posts never pile up duplicates.
     */
    Runnable searchRunnable = new Runnable() {
        @Override
        public void run() {
            String keyword = mEtAt.getText().toString();
            displayedMembers.clear();
            filterMembers(keyword);
            adapter.notifyDataSetChanged();
        }
    };
    
    /**
     * Next page to request. startRefresh resets it to 1, and it is incremented after each
     * non-empty page arrives.
     */
    private int page = 1;
    /**
     * Non-null only while an activity request is in flight. startRefresh uses it to refuse a
     * second request.
     */
    private ActiveTask activeTask;
    private ArrayList<ActiveModel.Active> activeItems = new ArrayList<>();
    
    /**
     * Limit in UTF-16 chars for a new activity name, enforced by the watcher on mEtStartActive.
     */
    private int maxActiveNameLength = 15;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_atfans);
        ButterKnife.bind(this);
        // The suid extra is sent as the suid parameter of the fans request.
        userSuid = getIntent().getStringExtra("suid");
        activeMode = getIntent().getBooleanExtra("active", false);
        if (getIntent().hasExtra("id")) {
            targetId = getIntent().getStringExtra("id");
        }
        if (getIntent().hasExtra("name")) {
            targetName = getIntent().getStringExtra("name");
        }
        if(getIntent().hasExtra("activity_name")){
            activeName=getIntent().getStringExtra("activity_name");
        }
        
        // initHeader must run before initListView, because this sets the search and
        // finish views to match the mode before the list and header are built.
        initHeader();
        initListView();
        
        // Activity mode always fetches from the network. Mention mode tries the cache first, and
        // the network only when the cache is stale or unreadable.
        if(activeMode){
            getActiveDatas();
        }else{
            loadCachedFollows();
        }
    }
    
    private void initHeader() {
        backView = (TextView) findViewById(R.id.tv_back);
        titleView = (TextView) findViewById(R.id.title);
        finishView = (TextView) findViewById(R.id.tvfinish);
        
        backView.setVisibility(View.VISIBLE);
        finishView.setVisibility(View.VISIBLE);
        finishView.setText("完成");
        if(activeMode){
            titleView.setText("选择活动");
            v_line.setVisibility(View.GONE);
            mRlSearch.setVisibility(View.GONE);
            finishView.setVisibility(View.INVISIBLE);
            mTvStartActiveTitle.setVisibility(View.VISIBLE);
            mLlStartActive.setVisibility(View.VISIBLE);
            mSeperator.setVisibility(View.VISIBLE);
            // Pre-fills the create field with a name passed in, so a name chosen earlier can be
            // edited.
            if(!TextUtils.isEmpty(activeName)){
                mEtStartActive.setText(activeName);
            }
        }else{
            titleView.setText("选择好友");
            finishView.setVisibility(View.VISIBLE);
        }
        titleView.setVisibility(View.VISIBLE);

        // Leaves clearAtOnBack true, so in mention mode back returns an empty atuser list.
        backView.setOnClickListener(new View.OnClickListener() {@Override
        @SensorsDataInstrumented
        public void onClick(View v) {
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
           onBackPressed();
        }});
        
        // Clearing the flag before onBackPressed keeps atUsers intact so the marked members reach
        // the caller.
        finishView.setOnClickListener(new View.OnClickListener() {@Override
        @SensorsDataInstrumented
        public void onClick(View v) {
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
            clearAtOnBack = false;
            onBackPressed();
        }});
        
        // Entering search empties the shown list, so rows appear only once text is typed.
        mRlAtSearch.setOnClickListener(new View.OnClickListener() {@Override
        @SensorsDataInstrumented
        public void onClick(View v) {
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
            setSearchMode(View.GONE, View.VISIBLE);
            CommonUtils.toggleKeyboard(currentActivity);
            mEtAt.requestFocus();
            displayedMembers.clear();
            adapter.notifyDataSetChanged();
        }});
        
        // Leaving search empties the text and restores the full follow list.
        mTvAtCancel.setOnClickListener(new View.OnClickListener() {@Override
        @SensorsDataInstrumented
        public void onClick(View v) {
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
            mEtAt.setText("");
            setSearchMode(View.VISIBLE, View.GONE);
            displayedMembers.clear();
            displayedMembers.addAll(allFans);
            adapter.notifyDataSetChanged();
        }});
        
        mEtAt.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Non-empty text schedules a filter pass on the main looper. Empty text shows
                // every loaded follow again.
                if (s.length() > 0) {
                    handler2.post(searchRunnable);
                } else {
                    displayedMembers.clear();
                    displayedMembers.addAll(allFans);
                    adapter.notifyDataSetChanged();
                }
            }
        });

        mTvStartActive.setOnClickListener(new View.OnClickListener() {

            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                // An empty field is rejected locally. Otherwise the name goes through local and
                // server checks in submitActiveName.
                if(!TextUtils.isEmpty(mEtStartActive.getText().toString())) {
                    submitActiveName(mEtStartActive.getText().toString());
                }else{
                    ToastUtil.getInstance().showToast5("请输入活动名!");
                }
            }
        });

        mEtStartActive.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Truncates to the limit and keeps the cursor in range. Typing a 17th char with
                // the cursor at 17 cuts the text to 15 and moves the cursor to 15. The setText
                // call fires this watcher again, but length 15 skips the branch, so it does not
                // recurse.
                Editable editable = mEtStartActive.getText();
                int len = editable.length();
                if(len > maxActiveNameLength)
                {
                    int selEndIndex = Selection.getSelectionEnd(editable);
                    String text = editable.toString();
                    //截取新字符串
                    String newStr = text.substring(0,maxActiveNameLength);
                    mEtStartActive.setText(newStr);
                    editable = mEtStartActive.getText();

                    //新字符串的长度
                    int newLen = editable.length();
                    //旧光标位置超过字符串长度
                    if(selEndIndex > newLen)
                    {
                        selEndIndex = editable.length();
                    }
                    //设置新光标所在的位置
                    Selection.setSelection(editable, selEndIndex);
                    ToastUtil.getInstance().showToast5("最长不超过15个字");
                }
            }
        });
    }
    
    /**
     * Case-sensitive substring match on the member name, appending hits to displayedMembers
     * without clearing it, so callers clear first. Members with empty names never match.
     */
    private void filterMembers(String filter) {
       for (int i = 0 , size = allFans.size(); i < size; i++) {
            String fansName = allFans.get(i).getName();
            
            if (!TextUtils.isEmpty(fansName)) {
                if (fansName.contains(filter)) {
                    displayedMembers.add(allFans.get(i));
                }
            }
        }
    }
    
    /**
     * First argument sets the visibility of the tap-to-search bar, second the input row and its
     * icon. (GONE, VISIBLE) enters search and (VISIBLE, GONE) leaves it.
     */
    private void setSearchMode(int searchMode, int atMode) {
        mRlAtSearch.setVisibility(searchMode);
        mLlAt.setVisibility(atMode);
        mIvAtEtsearch.setVisibility(atMode);
    }
    private void initListView() {
        listView = (PullToRefreshListView) findViewById(R.id.listView);
        // The adapter keeps a reference to displayedMembers, which ties the list's contents to
        // that field.
        adapter = new AtFansActivity.FansAdapter(displayedMembers);
        listView.setAdapter(adapter);
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        listView.setOnRefreshListener(this);
        listView.setOnScrollListener(this);
        emptyView = getLayoutInflater().inflate(R.layout.empty_fans_view,
                listView, false);
        ((ViewGroup) listView.getRefreshableView().getParent()).addView(emptyView);
        initLog();
        emptyView.setVisibility(View.GONE);
        // Activity mode adds a fixed header row for not joining any activity, built as a Members
        // with id "0". The row is separate from the adapter data, so it survives list reloads.
        if(activeMode){
            View view =  getLayoutInflater().inflate(R.layout.item_select_active_header, null, false);
            addTopView = view.findViewById(R.id.v_add_top);
            addBottomView = view.findViewById(R.id.v_add_bottom);
            initiateActiveLayout = (FrameLayout) view.findViewById(R.id.fl_initiate_active);
            ImageView avatarView = (ImageView) view.findViewById(R.id.avatar);
            ImageView avatarTw = (ImageView) view.findViewById(R.id.ivAt);
            TextView nameView = (TextView) view.findViewById(R.id.tvName);
            TextView initiateActive = (TextView) view.findViewById(R.id.tv_initiate_activities);
            RelativeLayout layout = (RelativeLayout) view.findViewById(R.id.layout_fans);
            avatarView.setVisibility(View.GONE);
            avatarTw.setVisibility(View.GONE);
            // The create-activity controls stay hidden until an activity response reports is_exist
            // equal to "1".
            addBottomView.setVisibility(View.GONE);
            addTopView.setVisibility(View.GONE);
            initiateActiveLayout.setVisibility(View.GONE);
            final Members member = new Members();
            member.id="0";
            member.name=getResources().getString(R.string.not_join_active);
            nameView.setText("#"+member.name+"#");
            layout.setOnClickListener(new View.OnClickListener() {@Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                TextView nameView = (TextView) v.findViewById(R.id.tvName);
                nameView.setTextColor(getResources().getColor(R.color.c_ff9800));
                v.findViewById(R.id.ivTag).setVisibility(View.VISIBLE);
                // Picking the header stores the id "0" member and clears any typed name, so the
                // result carries that Active object.
                selectedMember = member;
                activeName=null;
                onBackPressed();
            }});

            initiateActive.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    // Opens the theme-start screen for targetId.
                    IntentUtils.openStartTheme(AtFansActivity.this,targetId);
                }
            });
        
            listView.getRefreshableView().addHeaderView(view);
        }
    }
    
    /**
     * Shows the spinner and runs the same path a manual pull would. It is used when the cache is
     * stale, empty or fails to load.
     */
    private void refreshFromTop() {
        listView.setRefreshing();
        onPullDownToRefresh(listView);
    }
    
    /**
     * Reloads the first page for the current mode. It returns early, dismissing the spinner, while
     * an activity or fans request is still running.
     */
    public void startRefresh() {
        if (activeTask != null) {
            listView.onRefreshComplete();
            return;
        }
        
        if (loading) {
            listView.onRefreshComplete();
            return;
        }
        
        page = 1;
        if (NetWorkHelper.isNetworkAvailable(getApplicationContext())) {
            if(activeMode){
                getActiveDatas();
            }else{
                // Mention flags live on the Members objects, so they are reset and atUsers emptied
                // before the reload replaces those objects.
                for (Members m : atUsers) {
                    m.isAt = false;
                }
                atUsers.clear();
                adapter.notifyDataSetChanged();
                loadFans();
            }
        } else {
            // When offline, after 500 ms it warns, shows the empty view only if no rows exist, and
            // dismisses the spinner.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                
                @Override
                public void run() {
                    ToastUtil.getInstance()
                            .showToastSafe(getApplicationContext(),
                                    "网络连接失败!请检查网络是否打开");
                    
                    if (adapter.getCount() == 0) {
                        emptyView.setVisibility(View.VISIBLE);
                    } else {
                        emptyView.setVisibility(View.INVISIBLE);
                    }
                    
                    if (listView != null) {
                        listView.onRefreshComplete();
                    }
                }
            }, 500);
        }
    }
    
    // 读取缓存的关注列表，缓存为当天写入时直接显示，否则刷新
    private void loadCachedFollows() {
        // The cached follow list is read by readFollowCache and handed to onCacheLoaded. The
        // subscription is tied to this activity's destroy, so no callback reaches a destroyed
        // screen.
        Single.fromCallable(() -> readFollowCache())
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .as(AutoDisposeUtils.autoDisposeOnDestroy(currentActivity))
                .subscribe(data -> onCacheLoaded(data), e -> refreshFromTop());
        
    }
    
    /**
     * The key joins a fixed prefix with the user id, so each account reads its own cached list. In
     * RxJava 2 a null return from fromCallable is signalled as an error, which leads to
     * refreshFromTop.
     */
    private static String readFollowCache() throws Exception {
        return ObjectCache.readObject("CACHE_KEY_ALL_FOLLOW_1" + AccountUtils.getUserId());
    }
    
    /**
     * Uses the cached JSON only when it is non-empty and daysBetween returns 0. days starts at -1,
     * so an unparseable or missing date forces a network refresh.
     */
    private void onCacheLoaded(String data) throws Exception {
        String lastDate = AppPrefs.getIsAtApi(GlobalApplication.getAppContext());
        int days = -1;
        try {
            days = TimeUtils.daysBetween(new Date(), TimeUtils.parseDateTime(lastDate));
        } catch (ParseException e1) {
            e1.printStackTrace();
        }

        // Cached rows are appended to both lists, which begin empty on this path.
        if (!TextUtils.isEmpty(data) && days == 0) {
            List<Members> localCache = JsonHelper.getInstance().fromJsonArray(data, Members.class);
            if (localCache != null && localCache.size() > 0) {
                displayedMembers.addAll(localCache);
                allFans.addAll(localCache);
                adapter.notifyDataSetChanged();
            }
        } else {
            refreshFromTop();
        }
    }
    
    /**
     * True while a fans request is in flight. It blocks a second loadFans and makes startRefresh
     * bail out.
     */
    private boolean loading = false;
    
    /**
     * Empty strings are skipped, so an empty response never replaces a stored list. The write runs
     * on the io scheduler and nothing waits for it.
     */
    private void cacheFollows(String follows) {
        if (TextUtils.isEmpty(follows)) return;
        io.reactivex.Completable.fromAction(
                () -> writeFollowCache(follows))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .as(AutoDisposeUtils.autoDisposeOnDestroy(currentActivity))
                .subscribe();
    }

    /**
     * Stores the list, then the current time under the timestamp pref that onCacheLoaded compares
     * against today.
     */
    private static void writeFollowCache(String follows) throws Exception {
        ObjectCache.saveObject(follows, "CACHE_KEY_ALL_FOLLOW_1" + AccountUtils.getUserId());
        AppPrefs.setIsAtApi(GlobalApplication.getAppContext(), TimeUtils.getCurrentDateTime());
    }


    /**
     * While a search keyword is present, a pull only dismisses the spinner after one second, so
     * the filtered view is not replaced by a reload.
     */
    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        if (mEtAt.getText().toString().length() > 0) {
            handler2.postDelayed(new Runnable() {@Override
            public void run() {
                listView.onRefreshComplete();
            }}, 1000);
        } else {
            startRefresh();
        }
    }
    
    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        
    }
    
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    
    }
    
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    
    }
    
    /**
     * Binds Members rows for both modes. In activity mode a tap selects and exits. In mention mode
     * a tap toggles the member in atUsers.
     */
    class FansAdapter extends BaseAdapter {
        
        private ArrayList<Members> fans = new ArrayList<>();
        
        public FansAdapter(ArrayList<Members> datas) {
            // Stores the caller's list itself, replacing the empty list from the initializer.
            fans = datas;
        }
        
        @Override
        public int getCount() {
            return fans.size();
        }
        
        @Override
        public Object getItem(int position) {
            return (Object) fans.get(position);
        }
        
        @Override
        public long getItemId(int position) {
            // Ids are plain positions, so they change whenever the list is reordered or filtered.
            return position;
        }
        
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder2 holder;
            final Members member = (Members) getItem(position);
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.item_atfans, parent, false);
                holder = new ViewHolder2(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder2) convertView.getTag();
            }
            
            String name = member.name;
            String avatarUrl = member.avatar;
            
            // Activity names are wrapped in '#' marks, as the header row is. Mention names are
            // shown as they are.
            if (!TextUtils.isEmpty(name)) {
                if(activeMode){
                    holder.nameView.setText("#"+name+"#");
                }else{
                    holder.nameView.setText(name);
                }
            } else {
                holder.nameView.setText("");
            }
            
            // The mark is kept on the Members object, so it survives view recycling and switching
            // between filtered and full lists.
            if (member.isAt) {
                setSelectedIcon(holder);
            } else {
                setUnselectedIcon(holder);
            }
            
            // The listener is set again on every bind so it captures the member now at this
            // position, not the one the recycled view showed before.
            holder.layoutView.setOnClickListener(new View.OnClickListener() {@Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                if (activeMode) {
                    TextView nameView = (TextView) v.findViewById(R.id.tvName);
                    nameView.setTextColor(getResources().getColor(R.color.c_ff9800));
                    v.findViewById(R.id.ivTag).setVisibility(View.VISIBLE);
                    selectedMember = member;
                    // Only type 2 entries pass their name back as activity_name. Every other type
                    // clears it, so the result carries the Active object.
                    if(member.type==2) {
                        activeName = member.name;
                    }else{
                        activeName=null;
                    }
                    onBackPressed();
                } else if (member.isAt) {
                    if (atUsers.contains(member)) {
                        atUsers.remove(member);
                    }
                    member.isAt = false;
                } else {
                    // With ten members already marked, an eleventh tap shows the limit toast and
                    // returns before any state or redraw changes.
                    if (atUsers.size() >= 10) {
                        ToastUtil.getInstance().showToastSafe(
                                currentActivity,
                                currentActivity.getString(R.string.txt_at_friend));
                        return;
                    }
                    // The contains check keeps atUsers free of duplicate entries for one member.
                    if (!atUsers.contains(member)) {
                        atUsers.add(member);
                    }
                    member.isAt = true;
                }
                FansAdapter.this.notifyDataSetChanged();
            }});
            
            // 加载头像
            holder.avatarView.setImageResource(R.drawable.default_round_head);
            if (!TextUtils.isEmpty(avatarUrl)) {
                GlideUtils.displayUrlSizedCircle(TextFormatUtils.addApiHost(avatarUrl),
                        holder.avatarView, R.drawable.default_round_head, R.drawable.default_round_head);
            }

            if(activeMode){
                holder.avatarView.setVisibility(View.GONE);
                holder.atIcon.setVisibility(View.GONE);
            }else{
                holder.avatarView.setVisibility(View.VISIBLE);
            }
            
            // 是否显示分割线
            if (position == fans.size() - 1) {
                holder.bottomDivider.setVisibility(View.GONE);
            } else {
                holder.bottomDivider.setVisibility(View.VISIBLE);
            }
            
            return convertView;
        }
        
        private void setUnselectedIcon(AtFansActivity.FansAdapter.ViewHolder2 holder) {
            holder.atIcon.setImageResource(R.drawable.ic_dancetype_n);
        }
        
        private void setSelectedIcon(AtFansActivity.FansAdapter.ViewHolder2 holder) {
            holder.atIcon.setImageResource(R.drawable.ic_dancetype_s);
        }
        
        /**
         * Holds view lookups so findViewById runs once per inflated row rather than on every bind.
         */
        public class ViewHolder2 {
            public TextView nameView;
            public CircleImageView avatarView;
            public RelativeLayout layoutView;
            public TextView followView;
            public View divider, bottomDivider;
            public ImageView atIcon;
            
            public ViewHolder2(View view) {
                nameView = (TextView) view.findViewById(R.id.tvName);
                followView = (TextView) view.findViewById(R.id.tvfollow);
                divider = view.findViewById(R.id.line);
                bottomDivider = view.findViewById(R.id.line_bottom);
                avatarView = (CircleImageView) view.findViewById(R.id.avatar);
                layoutView = (RelativeLayout) view.findViewById(R.id.layout_fans);
                atIcon = (ImageView) view.findViewById(R.id.ivAt);
            }
        }
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
            Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result for request code 236 is forwarded to the caller. finishWithResult leaves this
        // screen open when the returned intent is null.
        if (requestCode == 236) {
            finishWithResult(data);
        }
    }
    
    private void finishWithResult(Intent data) {
        if (data == null)
            return;
        setResult(Activity.RESULT_OK, data);
        finish();
    }
    
    /**
     * Every exit path comes through here, including the hardware back key. It always finishes with
     * RESULT_OK, in activity mode with a bundle under "data" and in mention mode with "atuser".
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        if (clearAtOnBack) {
            atUsers.clear();
        }
        if (activeMode) {
            ActiveModel.Active active = new ActiveModel.Active();
            // selectedMember is null after a name passes server checks, and then the Active stays
            // empty.
            if(selectedMember!=null) {
                active.name = selectedMember.getName();
                active.id = selectedMember.getId();
            }
            // If nothing was picked but both targetId and targetName were passed in, that activity
            // is returned, for example id "12" with its name. Otherwise any sticky
            // ThemeActiveEvent is removed.
            if(TextUtils.isEmpty(active.name) && TextUtils.isEmpty(active.id)
                    && !TextUtils.isEmpty(targetId) && !TextUtils.isEmpty(targetName)){
                active.name = targetName;
                active.id = targetId;
            }else if(org.greenrobot.eventbus.EventBus.getDefault().getStickyEvent(ThemeActiveEvent.class)!=null){
                org.greenrobot.eventbus.EventBus.getDefault().removeStickyEvent(ThemeActiveEvent.class);
            }
            Bundle bundle = new Bundle();
            // A non-empty activeName wins: the bundle then carries only the name and drops the
            // Active.
            if(!TextUtils.isEmpty(activeName)){
                bundle.putSerializable("activity_name",activeName);
            }else{
                bundle.putSerializable("active",active);
            }
            intent.putExtra("data",bundle);
        } else {
            intent.putExtra("atuser", atUsers);
        }
        setResult(Activity.RESULT_OK, intent);
        finish();
    }
    
    /**
     * 获取活动列表
     */
    public void getActiveDatas() {
        // Each callback clears activeTask first, so a later pull can start a new request whatever
        // the outcome.
        activeTask = new ActiveTask(this, new ResultCallback() {
            @Override
            public void onSuccess(BaseModel model) {
                activeTask = null;
                listView.onRefreshComplete();
                // A null model dismisses the spinner but leaves the current rows.
                if (model == null) return;
                displayedMembers.clear();
                adapter.notifyDataSetChanged();
                // Each Active becomes a Members with its id, name and type. A null entry still
                // adds an empty row, so positions match the response.
                activeItems = ((ActiveModel) model).datas.lists;
                for (int i = 0; i < activeItems.size(); i++) {
                    Members member = new Members();
                    ActiveModel.Active active = activeItems.get(i);
                    if (active != null) {
                        member.id = active.id;
                        member.name = active.name;
                        member.type = active.type;
                    }
                    displayedMembers.add(member);
                }
                if (TextUtils.equals("1",((ActiveModel) model).datas.is_exist)) {
                    // The header views exist only in activity mode, so the null check stops this
                    // from touching views that were never inflated.
                    if(addBottomView!=null){
                        addBottomView.setVisibility(View.VISIBLE);
                        addTopView.setVisibility(View.VISIBLE);
                        initiateActiveLayout.setVisibility(View.VISIBLE);
                    }
                }

                if (displayedMembers.size() > 0) {
                    adapter.notifyDataSetChanged();
                }
            }
            
            @Override
            public void onFailure(Exception exception) {
                activeTask = null;
                listView.onRefreshComplete();
                Log.i("FansActivity", "onError: " + exception.getMessage());
            }
        }, "1", targetId);
        TaskExecutor.executeTask(activeTask, new String[]{""});
    }

  /**
   * Requests one page of follows. The loading flag is set before the call and cleared in both
   * callbacks, which lets a new request start once one ends.
   */
  private void loadFans() {
    if (loading) return;
    loading = true;
    Map<String, Object> map = new HashMap<>();
    map.put("page", page);
    map.put("suid", userSuid);
    MapUtils.removeEmptyValues(map);
    ApiRequestHelper.getInstance().requestWithCallback(
            AtFansActivity.this,
            ApiRequestHelper.getBasicService2().atFans(map),
            new SimpleResponseCallback() {
              @Override
              public void onSuccess(Object o, ResponseCallback.ResponseInfo responseInfo) throws Exception {
                // The response object is cast to a list of Members without a type check.
                handleFansList((ArrayList<Members>) o, responseInfo);
              }

              public void handleFansList(ArrayList<Members> list, ResponseCallback.ResponseInfo responseInfo) throws Exception {
                loading = false;
                listView.onRefreshComplete();
                if (list != null && list.size() > 0) {
                  // 本地缓存关注列表
                  cacheFollows(JsonHelper.getInstance().toJson(list));
                  // Page 1 replaces both lists and later pages append to them. page advances only
                  // when rows arrived, so an empty page can be asked for again.
                  if (page == 1) {
                    displayedMembers.clear();
                    displayedMembers.addAll(list);
                    allFans.clear();
                    allFans.addAll(list);
                  } else {
                    displayedMembers.addAll(list);
                    allFans.addAll(list);
                  }
                  adapter.notifyDataSetChanged();
                  page++;
                } else {
                  // The empty view appears only when the first page is empty, and later empty
                  // pages change nothing.
                  if (page == 1) {
                    initLog();
                    emptyView.setVisibility(View.VISIBLE);
                  }
                }
              }

              @Override
              public void onFailure(String code, int errorCode) throws Exception {
                // The failure's code string is shown to the user as the message.
                loading = false;
                listView.onRefreshComplete();
                ToastUtil.getInstance().showToast5(code);
              }
            }
    );
  }


  private void initLog() {
    
    
  }

  /**
   * Rejects names with special characters or only digits locally, then asks the server to verify
   * the label. On success the name becomes the result and selectedMember is cleared, so
   * onBackPressed returns the name alone.
   */
  private void submitActiveName(String name) {
    if (!TextFormatUtils.containsSpecialChar(new String(name)) && !TextFormatUtils.isAllDigits(name)) {
        ApiRequestHelper.getInstance().requestWithCallback(this,
                ApiRequestHelper.getBasicService2().verifyVideoLable(name),
                new SimpleResponseCallback<Object>() {
            @Override
            public void onSuccess(Object o, ResponseCallback.ResponseInfo responseInfo) throws Exception {
                activeName=name;
                selectedMember=null;
                onBackPressed();
            }

            @Override
            public void onFailure(String code, int errorCode) throws Exception {
                // A failure shows the server message when there is one and keeps the screen open
                // so the name can be edited.
                if(code!=null) {
                    ToastUtil.getInstance().showToast5(code);
                }
            }
        });
    } else {
        ToastUtil.getInstance().showToast5("不支持特殊符号和纯数字");
    }
    }
}
