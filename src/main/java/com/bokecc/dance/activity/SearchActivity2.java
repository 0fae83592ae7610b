/*
 * Runs the search screen: a text box with live suggestions, a home list that combines search
 * history, recommended words and a hot ranking, and a result pane hosted in a
 * SearchResultNewFragment. Each way of starting a search (typing plus the button or the keyboard
 * action, a suggestion, a history or recommended word, a hot tag, a related-word bus event, or a
 * direct search from the intent) follows the same steps: put the word in the box, call
 * saveHistory, call switchResultView(true, ...) and send click logs. switchResultView controls
 * which pane is visible and moves PageTracker between two per-instance page ids. The shared items
 * list and adapter hold at most one history row and one hot-ranking row, and several methods
 * search that list before inserting.
 */
package com.bokecc.dance.activity;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bokecc.log.ActionLogger;
import com.bokecc.basic.dialog.DialogFactory;
import com.bokecc.basic.rpc.ApiRequestHelper;
import com.bokecc.basic.rpc.ResponseCallback;
import com.bokecc.basic.rpc.SimpleResponseCallback;
import com.bokecc.basic.utils.AppLogger;
import com.bokecc.basic.utils.AppPrefs;
import com.bokecc.basic.utils.AutoDisposeUtils;
import com.bokecc.basic.utils.CommonUtils;
import com.bokecc.basic.utils.InputMethodUtils;
import com.bokecc.basic.utils.IntentUtils;
import com.bokecc.basic.utils.MapUtils;
import com.bokecc.basic.utils.RxBus;
import com.bokecc.basic.utils.ScreenUtils2;
import com.bokecc.basic.utils.StatUtils;
import com.bokecc.basic.utils.ToastUtil;
import com.bokecc.dance.adapter.HotRankingHeaderAdapter;
import com.bokecc.dance.adapter.OldSearchKeyAdapter;
import com.bokecc.dance.adapter.SearchHistoryAdapter;
import com.bokecc.dance.app.BaseActivity;
import com.bokecc.dance.fragment.SearchResultNewFragment;
import com.bokecc.dance.interfacepack.DebouncedClickListener;
import com.bokecc.dance.models.EmptyHotRankingListModel;
import com.bokecc.dance.models.EmptySearchHistoryModel;
import com.bokecc.dance.models.rxbusevent.ClickSearchRelatedE;
import com.bokecc.dance.serverlog.EventLog;
import com.bokecc.dance.views.ClearableEditText;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.ixdatia.datasdk.model.SearchHotModel;
import com.ixdatia.datasdk.model.SearchKey;
import com.ixdatia.datasdk.model.SearchResWord;
import com.ixdatia.datasdk.model.TagBaseModel;
import com.ixdatia.datasdk.model.VideoHitsModel;
import com.ixdatia.datasdk.utils.HashMapReplaceNull;
import com.ixdatia.fitness.R;
import com.ixdatia.liblog.provider.ExposureInfoProvider;
import com.ixdatia.liblog.app.PageTracker;
import com.ixdatia.liblog.video.ExposureData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import me.drakeet.multitype.Items;
import me.drakeet.multitype.MultiTypeAdapter;

/**
 * Serves as the exposure provider for this screen; onGet at the bottom builds its data from the
 * page and module fields.
 */
public class SearchActivity2 extends BaseActivity implements ExposureInfoProvider {

    @BindView(R.id.tv_back)
    TextView mTvBack;
    @BindView(R.id.edt_search)
    ClearableEditText mEtSearch;
    @BindView(R.id.tv_search)
    TextView mTvSearch;

    @BindView(com.bokecc.dance.R.id.lv_search_recommend)
    RecyclerView mLvRecommend;
    @BindView(com.bokecc.dance.R.id.lv_search_sug)
    ListView mSugListView;
    @BindView(com.bokecc.dance.R.id.ll_search_sug)
    LinearLayout mLlSugContainer;
    @BindView(com.bokecc.dance.R.id.layout_more)
    LinearLayout mNewResultContainer;
    @BindView(com.bokecc.dance.R.id.fl_content_centre)
    FrameLayout mMiddleContainer;
    @BindView(com.bokecc.dance.R.id.fl_float_tabs)
    FrameLayout mFlFloatTabs;
    @BindView(com.bokecc.dance.R.id.v_tabs_line)
    View mVTabsLine;
    /**
     * Cap on saved history entries; saveHistory trims the sorted list to this size before writing
     * it back.
     */
    public static final int KEY_SEARCH_COUNT = 18;
    public static final int TYPE_SEARCH_HOT = 1;
    public static final int TYPE_SEARCH_NEW = 2;
    public String TAG = getClass().getSimpleName();
    private boolean isLoading = false;
    private boolean isLoaded = false;
    /**
     * Replaced wholesale each time history is reloaded from AppPrefs, and can also hold
     * recommended SearchResWord entries placed in front of the saved keys; saveHistory skips those
     * entries when it writes back.
     */
    private List<SearchKey> historyKeys = new ArrayList<>();
    private ArrayList<SearchKey> sugKeys = new ArrayList<>();
    private int pageIndex = 1;
    private int pageCount = 1;
    private int searchPage = 1;
    /**
     * Set to the client module of the latest search shown and passed to the result fragment.
     */
    private String searchSource = "null";
    private SearchResultNewFragment resultFragment;//新搜索结果页
    private List<String> suggestWords = new ArrayList<>();
    private List<SearchHotModel> hotList = new ArrayList<>();
    /**
     * Guards loadSugList so only one suggestion request is in flight; both response paths reset
     * it.
     */
    private boolean sugRequesting = false;
    private OldSearchKeyAdapter sugAdapter; // 联想建议适配器
    private HotRankingHeaderAdapter hotRankAdapter;
    private SearchHistoryAdapter historyAdapter;
    private Items items; // 列表
    private MultiTypeAdapter adapter; // 推荐列表适配器
    /**
     * Kept after loadSearchWords succeeds so refreshSearchHistory can put the same words back in
     * front of a reloaded history list.
     */
    private ArrayList<SearchResWord> searchResWords; // 搜索词
    private int pageSize;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.bokecc.dance.R.layout.activity_search2);
        ButterKnife.bind(this);
        setSwipeEnable(false);

        // Order matters: initListeners sets the hint from the "keyword" extra, and initRecommend
        // loads history and creates the list adapter; handleDirectSearch needs both, because it
        // reads the hint and calls saveHistory, which updates the adapter.
        initTvSearchStyle();
        initListeners();
        initRecommend();
        initSugList();

        focusSearchInput();
        handleDirectSearch();
        subscribeClickRelated();

        // The screen opens on the middle page, so it is registered under searchPageLogId with page
        // id P012; switchResultView changes the registration when results are shown.
        EventLog.reportEvent2("e_search_middlepage_view");
        PageTracker.getInstance().setPage(searchPageLogId, "P012");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        PageTracker.getInstance().removePage(resultPageLogId);
        PageTracker.getInstance().removePage(searchPageLogId);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The visible pane decides which page id is resumed, so time is charged to the results
        // page or the search page to match what the user is looking at.
        if (mNewResultContainer.getVisibility() == View.VISIBLE) {
            PageTracker.getInstance().startPage(resultPageLogId);
        } else {
            PageTracker.getInstance().startPage(searchPageLogId);
        }
    }

    @Override
    protected String getPageName() {
        return null;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Mirrors onResume so every startPage on a page id is matched by an endPage on the same
        // id.
        if (mNewResultContainer.getVisibility() == View.VISIBLE) {
            PageTracker.getInstance().endPage(resultPageLogId);
        } else {
            PageTracker.getInstance().endPage(searchPageLogId);
        }
    }

    private void focusSearchInput() {
        mEtSearch.getEditText().requestFocus();
    }

    private void hideKeyboard() {
        InputMethodUtils.keyboardHelper.hideKeyboard(this, mEtSearch.getEditText());
    }

    /**
     * Restyles the search button as a rounded bold pill: 10dp horizontal and 5dp vertical padding,
     * a 10dp left margin (it reuses the horizontal padding value) and a 15dp right margin, with
     * the height set to wrap content and a relayout requested.
     */
    private void initTvSearchStyle() {
        int horPadding = ScreenUtils2.dpToPx(this, 10.0f);
        int verPadding = ScreenUtils2.dpToPx(this, 5.0f);
        int horMargin = ScreenUtils2.dpToPx(this, 15.0f);

        mTvSearch.setBackground(ContextCompat.getDrawable(this, com.bokecc.dance.R.drawable.shape_f00f00_r100));
        mTvSearch.setTextColor(ContextCompat.getColor(this, com.bokecc.dance.R.color.white));
        mTvSearch.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));

        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mTvSearch.getLayoutParams();
        params.leftMargin = horPadding;
        params.rightMargin = horMargin;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        mTvSearch.requestLayout();
        mTvSearch.setPadding(horPadding, verPadding, horPadding, verPadding);
    }

    /**
     * Starts a search right away when the intent has directSearch=true, using the hint as the
     * word; the hint holds the trimmed "keyword" extra if one was given, otherwise the default
     * prompt. If the hint is empty, nothing happens.
     */
    private void handleDirectSearch() {
        if (getIntent().getBooleanExtra("directSearch", false) && !TextUtils.isEmpty(mEtSearch.getEditText().getHint())) {
            String clientModule = getIntent().getStringExtra("clientModule");
            String fModule = getIntent().getStringExtra("fModule");
            // Defaults to 0 when the extra is missing, and is logged as a string, for example 3
            // becomes "3".
            int position = getIntent().getIntExtra("position", 0);
            String searchWord = mEtSearch.getEditText().getHint().toString();
            mEtSearch.getEditText().setText(searchWord);
            moveCursorToEnd(mEtSearch.getEditText());
            switchResultView(true, searchWord, clientModule, fModule);
            SearchKey searchKey = new SearchKey();
            searchKey.keyword = searchWord;
            saveHistory(searchKey);
            setSugVisible(false);
            VideoHitsModel hitsModel = new VideoHitsModel();
            hitsModel.client_module = clientModule;
            hitsModel.key = searchWord;
            hitsModel.position = Integer.toString(position);
            sendKeyOnClick(hitsModel);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initListeners() {
        mTvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View view) {
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
                // The back arrow works in two steps: the first press clears a non-empty box and
                // refocuses it, and only a press on an empty box closes the screen.
                if (TextUtils.isEmpty(mEtSearch.getEditText().getText().toString())) {
                    finish();
                } else {
                    mEtSearch.getEditText().setText("");
                    focusSearchInput();
                }
            }
        });
        mEtSearch.setSearchBg(com.bokecc.dance.R.drawable.home_search_background);
        mEtSearch.sethint(getString(com.bokecc.dance.R.string.input_search_content2));
        String keyword = getIntent().getStringExtra("keyword");
        if (!TextUtils.isEmpty(keyword)) {
            mEtSearch.sethint(keyword.trim());
        }
        mEtSearch.setOnClearListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                mEtSearch.getEditText().setText("");
                focusSearchInput();
            }
        });
        // Putting focus back on a box that has text leaves the results and shows suggestions
        // again. switchResultView(true, ...) clears focus, which sends control to the else branch.
        mEtSearch.getEditText().setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    if (mEtSearch.getEditText().getText().toString().length() > 0) {
                        setSugVisible(true);
                        mTvSearch.setText("搜索");
                        switchResultView(false, null, null, null);
                    }
                } else {
                    mTvSearch.setText("搜索");
                }
            }
        });
        mEtSearch.getEditText().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String ss = s.toString();
                // Line breaks are stripped. Text that contained any is written back without them
                // and this pass stops, so the suggestion and view-switch steps below never run on
                // text with a line break.
                ss = ss.replace("\n", "");
                if (!ss.equals(s.toString())) {
                    mEtSearch.setText(ss);
                    return;
                }

                String keyWord = ss;
                // Text made only of spaces counts as empty: suggestions are hidden, the clear
                // button goes away and the recommendation list comes back.
                if (keyWord.trim().length() > 0) {
                    setSugVisible(true);
                    loadSugList(keyWord);
                    mTvSearch.setText("搜索");
                    mEtSearch.setClearButtonVisibility(View.VISIBLE);
                    switchResultView(false, null, null, null);
                } else {
                    setSugVisible(false);
                    mEtSearch.setClearButtonVisibility(View.GONE);
                    switchResultView(false, null, null, null);
                    mLvRecommend.setVisibility(View.VISIBLE);
                }

            }
        });
        mTvSearch.setOnClickListener(new DebouncedClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View view) {
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
                super.onClick(view);
                // Both branches depend on the button label; the else branch acts as a cancel that
                // drops focus and returns to the recommendation list.
                if ("搜索".equals(mTvSearch.getText().toString().trim())) {
                    AppLogger.info(TAG, "点击了TOP");
                    String searchStr = mEtSearch.getEditText().getText().toString();
                    String hint = mEtSearch.getEditText().getHint().toString();
                    String client_module = "top";
                    String fModule = "M017";
                    String position = "1";
                    // With an empty box and a hint other than the default prompt, the hint becomes
                    // the query and the logs report realhot/M019 at position "0". For example, an
                    // empty box with a hint "广场舞" searches "广场舞" as realhot instead of top/M017 at
                    // "1".
                    if (searchStr.length() == 0 && !getString(com.bokecc.dance.R.string.input_search_content2).equals(hint)) {
                        searchStr = hint;
                        mEtSearch.setText(searchStr);
                        client_module = "realhot";
                        fModule = "M019";
                        position = "0";
                    }
                    // The stored keyword and the text written back to the box are the trimmed
                    // input, so "  abc " is saved and searched as "abc".
                    if (searchStr.length() > 0 && searchStr.trim().length() > 0) {
                        SearchKey searchKey = new SearchKey();
                        searchKey.keyword = searchStr.trim();
                        saveHistory(searchKey);
                        mEtSearch.setText(searchKey.keyword);
                        switchResultView(true, searchKey.keyword, client_module, fModule);
                        setSugVisible(false);
                        hideKeyboard();
                        VideoHitsModel hitsModel = new VideoHitsModel();
                        hitsModel.client_module = client_module;
                        hitsModel.key = searchKey.keyword;
                        hitsModel.position = position;
                        sendKeyOnClick(hitsModel);
                        ActionLogger.LogSender.send(client_module, hitsModel.key, hitsModel.position);
                    } else {
                        ToastUtil.getInstance().showToastSafe(SearchActivity2.this, "请输入搜索内容");
                    }
                } else {
                    mEtSearch.clearFocus();
                    mTvSearch.setText("搜索");
                    hideKeyboard();
                    switchResultView(false, null, null, null);
                    mLvRecommend.setVisibility(View.VISIBLE);
                }

            }
        });
        mEtSearch.getEditText().setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // Unlike the button path, the input is trimmed before the empty check, so the
                    // whitespace-only case is handled by the length test below; this path also
                    // counts a StatUtils keyboard-search event.
                    String searchStr = mEtSearch.getEditText().getText().toString().trim();
                    String hint = mEtSearch.getEditText().getHint().toString();
                    String client_module = "top";
                    String fModule = "M017";
                    String position = "1";
                    if (searchStr.length() == 0 && !getString(com.bokecc.dance.R.string.input_search_content2).equals(hint)) {
                        searchStr = hint;
                        mEtSearch.setText(searchStr);
                        client_module = "realhot";
                        fModule = "M019";
                        position = "0";
                    }
                    if (searchStr.length() > 0) {
                        SearchKey searchKey = new SearchKey();
                        searchKey.keyword = searchStr;
                        saveHistory(searchKey);
                        switchResultView(true, searchKey.keyword, client_module, fModule);
                        setSugVisible(false);
                        hideKeyboard();
                        StatUtils.countEvent(SearchActivity2.this.currentActivity, "EVENT_SEARCH_KEYWORD_SEARCH");
                        VideoHitsModel hitsModel = new VideoHitsModel();
                        hitsModel.client_module = client_module;
                        hitsModel.key = searchKey.keyword;
                        hitsModel.position = position;
                        sendKeyOnClick(hitsModel);
                        ActionLogger.LogSender.send(client_module, hitsModel.key, hitsModel.position);
                    } else {
                        ToastUtil.getInstance().showToastSafe(SearchActivity2.this, "请输入搜索内容");
                    }
                    // Returning true for the search action marks it as consumed, even when only
                    // the empty-input toast is shown; other actions return false so default
                    // handling runs.
                    return true;
                }
                return false;
            }
        });
    }

    private void subscribeClickRelated() {
        // Listens for related-word clicks posted on RxBus, likely from the result fragment; the
        // subscription is disposed automatically in onDestroy, so no manual unsubscribe is needed.
        RxBus.getInstance().toFlowable(ClickSearchRelatedE.class)
                .as(AutoDisposeUtils.autoDisposeOnDestroy(this))
                .subscribe(event -> onSearchRelatedClicked(event));
    }

    /**
     * Runs a search for the clicked related word with module related/M052. The position is taken
     * from the event unchanged instead of being computed here.
     */
    private void onSearchRelatedClicked(ClickSearchRelatedE event) throws Exception {
        String word = event.getWord();
        mEtSearch.setText(word);
        SearchKey searchKey = new SearchKey();
        searchKey.keyword = word;
        saveHistory(searchKey);
        switchResultView(true, searchKey.keyword, "related", "M052");
        setSugVisible(false);
        VideoHitsModel hitsModel = new VideoHitsModel();
        hitsModel.client_module = "related";
        hitsModel.key = searchKey.keyword;
        hitsModel.position = event.getPos();
        sendKeyOnClick(hitsModel);
        ActionLogger.LogSender.send("related", hitsModel.key, hitsModel.position);
    }

    /**
     * 初始化搜索历史、热门排行列表
     */
    private void initRecommend() {
        // The list is built in two stages: history (row 0) and the hot-ranking row from the intent
        // extra are added at once, then two requests update it. loadHotRanking adds or refreshes
        // the hot row, and loadSearchWords puts recommended words in front of the history.
        mLvRecommend.setVisibility(View.VISIBLE);
        mLvRecommend.setItemAnimator(null);
        items = new Items();
        adapter = new MultiTypeAdapter();
        // The old history format is migrated before loadSearchHistory reads the current one.
        AppPrefs.migrateSearchHistory(this);
        loadSearchHistory(adapter, items);
        addHotRanking(adapter, items);
        loadHotRanking(adapter, items);
        mLvRecommend.setAdapter(adapter);
        adapter.setItems(items);
        adapter.notifyItemRangeChanged(0, items.size());
        loadSearchWords();
    }

    /**
     * 加载搜索词
     */
    private void loadSearchWords() {
        // Failures are ignored, so without recommended words the history row shows only saved
        // keys, or is missing if there are none.
        ApiRequestHelper.getInstance().requestWithLoader(null, ApiRequestHelper.getBasicService2().getSearchResWord()
                , new SimpleResponseCallback() {
                    @Override
                    public void onSuccess(Object o, ResponseCallback.ResponseInfo info) throws Exception {
                        ArrayList<SearchResWord> resWords = (ArrayList<SearchResWord>) o;
                        handleWords(resWords, info);
                    }

                    @Override
                    public void onFailure(String message, int errorCode) throws Exception {

                    }

                    public void handleWords(ArrayList<SearchResWord> resWords, ResponseCallback.ResponseInfo info) throws Exception {
                        if (resWords == null || resWords.isEmpty()) {
                            return;
                        }
                        for (SearchResWord resWord : resWords) {
                            // Copies the display title into keyword so recommended words show and
                            // search like ordinary history keys.
                            resWord.keyword = resWord.getSearch_title();
                        }
                        searchResWords = resWords;
                        showSearchHistory(resWords);
                        if (mLvRecommend != null) {
                            // Scrolls to the top so a newly inserted history row at index 0 is
                            // visible.
                            mLvRecommend.scrollToPosition(0);
                        }
                    }
                });
    }

    /**
     * 将推荐搜索词加入搜索历史列表
     */
    private void showSearchHistory(ArrayList<SearchResWord> resWords) {
        // First use: the words are put in front of historyKeys and the history adapter is created
        // over that list. Later calls give the words to the existing adapter one at a time, from
        // last to first.
        if (historyAdapter == null) {
            historyKeys.addAll(0, resWords);
            historyAdapter = new SearchHistoryAdapter(this, historyKeys, historyListener);
            adapter.register(EmptySearchHistoryModel.class, historyAdapter);
        } else {
            for (int i = resWords.size() - 1; i >= 0; i--) {
                SearchResWord resWord = resWords.get(i);
                historyAdapter.addResWord(resWord);
            }
        }
        // Only one history row may exist; it is inserted at index 0 if missing, otherwise row 0 is
        // redrawn in place. The scan checks every item and does not stop at the first match.
        boolean isNotExist = true;
        for (Object object : items) {
            if (object instanceof EmptySearchHistoryModel) {
                isNotExist = false;
            }
        }
        if (isNotExist) {
            items.add(0, new EmptySearchHistoryModel());
            adapter.notifyItemInserted(0);
        } else {
            adapter.notifyItemChanged(0);
        }
    }


    /**
     * 建立联想列表
     */
    private void initSugList() {
        sugAdapter = new OldSearchKeyAdapter(this, sugKeys);
        mSugListView.setAdapter(sugAdapter);
        mSugListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                SensorsDataAutoTrackHelper.trackListView(adapterView, view, i);
                SearchKey searchKey = (SearchKey) sugAdapter.getItem(i);
                int sugPosition;
                // Type "2" suggestions are users: the tap opens the profile and saves the key, and
                // the result pane is not touched. Every other type runs a keyword search through
                // sugItemOnclick. Logged positions are 1-based, so the first row (i=0) is position
                // 1.
                if ("2".equals(searchKey.type)) {
                    StatUtils.countEvent(getApplicationContext(), "EVENT_SEARCH_ASSOCIATION_USER");
                    saveHistory(searchKey);
                    IntentUtils.openUserProfile(SearchActivity2.this, searchKey.uid, "M015");
                    sugPosition = i + 1;
                    sendSugLog(sugPosition, searchKey.keyword.trim(), "suggest_overall", "1");
                } else {
                    StatUtils.countEvent(getApplicationContext(), "EVENT_SEARCH_ASSOCIATION_SONG");
                    sugItemOnclick(searchKey, i);
                    sugPosition = i + 1;
                    sendSugLog(sugPosition, searchKey.keyword.trim(), "suggest_overall", "0");
                }
                StatUtils.countEvent(SearchActivity2.this.currentActivity, "EVENT_SEARCH_KEYWORD_SUGGESTION");
                ActionLogger.LogSender.send("sug", searchKey.keyword.trim(), Integer.toString(sugPosition));
            }
        });
    }

    private void addHotRanking(MultiTypeAdapter adapter, Items items) {
        // Falls back to the hot list passed in the "realHotLists" extra when none is held yet;
        // with no list at all, no hot row is added until loadHotRanking succeeds.
        if (hotList == null || hotList.isEmpty()) {
            hotList = (List<SearchHotModel>) getIntent().getSerializableExtra("realHotLists");
        }
        if (hotList == null || hotList.isEmpty()) {
            return;
        }
        ArrayList<TagBaseModel> tagBaseModels = new ArrayList<>();
        for (SearchHotModel searchHotModel : hotList) {
            tagBaseModels.add(new TagBaseModel(searchHotModel));
        }
        if (!tagBaseModels.isEmpty()) {
            // Creating the adapter here makes loadHotRanking's later success update the existing
            // tags instead of adding a second hot row.
            hotRankAdapter = new HotRankingHeaderAdapter(this, tagBaseModels, hotListener);
            adapter.register(EmptyHotRankingListModel.class, hotRankAdapter);
            // Added without a notify because initRecommend attaches the adapter and sets its items
            // afterwards.
            items.add(new EmptyHotRankingListModel());
        }
    }

    private void loadHotRanking(MultiTypeAdapter adapter, Items items) {
        ApiRequestHelper.getInstance().requestWithCallback(this, ApiRequestHelper.getBasicService2().getHotList()
                , new SimpleResponseCallback() {
                    @Override
                    public void onSuccess(Object o, ResponseCallback.ResponseInfo info) throws Exception {
                        List<SearchHotModel> resList = (List<SearchHotModel>) o;
                        handleHotList(resList, info);
                    }

                    @Override
                    public void onFailure(String message, int errorCode) throws Exception {
                    }

                    public void handleHotList(List<SearchHotModel> resList, ResponseCallback.ResponseInfo info) throws Exception {
                        // An empty or null response keeps the current list, so the ranking from
                        // the intent extra stays on screen.
                        if (resList != null && resList.size() > 0) {
                            if (hotList == null) hotList = new ArrayList<>(); // the extra may have left it null
                            hotList.clear();
                            hotList.addAll(resList);
                            ArrayList<TagBaseModel> tagBaseModels = new ArrayList<>();
                            for (int i = 0; i < hotList.size(); i++) {
                                tagBaseModels.add(new TagBaseModel(hotList.get(i)));
                            }
                            // If the extra provided no ranking, the row is created now and
                            // appended at the end, after any history row.
                            if (hotRankAdapter == null) {
                                hotRankAdapter = new HotRankingHeaderAdapter(SearchActivity2.this, tagBaseModels, hotListener);
                                adapter.register(EmptyHotRankingListModel.class, hotRankAdapter);
                                items.add(new EmptyHotRankingListModel());
                                adapter.notifyItemInserted(items.size() - 1);
                            } else {
                                hotRankAdapter.setTags(tagBaseModels);
                            }
                        }
                    }
                });
    }

    /**
     * 加载搜索历史
     */
    private void loadSearchHistory(MultiTypeAdapter adapter, Items items) {
        // Always reloads from AppPrefs, replacing any list held before. With no saved history, no
        // adapter or row is created, and saveHistory relies on this method to create them once
        // something is stored.
        historyKeys = AppPrefs.getSearchHistory(getApplicationContext());
        if (null != historyKeys && historyKeys.size() > 0) {
            if (historyAdapter == null) {
                historyAdapter = new SearchHistoryAdapter(this, historyKeys, historyListener);
                adapter.register(EmptySearchHistoryModel.class, historyAdapter);
            }

            boolean isNotExist = true;
            // The scan checks the field this.items rather than the parameter; initRecommend and
            // addHistoryItem pass that same object in, so both refer to one list.
            for (Object object : this.items) {
                if (object instanceof EmptySearchHistoryModel) {
                    isNotExist = false;
                }
            }
            if (isNotExist) {
                items.add(0, new EmptySearchHistoryModel());
                this.adapter.notifyItemInserted(0);
            } else {
                this.adapter.notifyItemChanged(0);
            }
        }
    }

    /**
     * 刷新搜索历史
     */
    private void refreshSearchHistory(MultiTypeAdapter adapter, Items items, boolean isShow) {
        // Like loadSearchHistory, but when the adapter already exists and isShow is true it puts
        // the cached recommended words back in front of the reloaded keys and gives the merged
        // list to the adapter. Nothing happens if no history is saved.
        historyKeys = AppPrefs.getSearchHistory(getApplicationContext());
        if (historyKeys == null || historyKeys.size() <= 0) {
            return;
        }
        if (historyAdapter == null) {
            historyAdapter = new SearchHistoryAdapter(this, historyKeys, historyListener);
            adapter.register(EmptySearchHistoryModel.class, historyAdapter);
        } else if (isShow) {
            if (searchResWords != null) {
                historyKeys.addAll(0, searchResWords);
            }
            historyAdapter.setData(historyKeys);
        }
        boolean isNotExist = true;
        for (Object object : this.items) {
            if (object instanceof EmptySearchHistoryModel) {
                isNotExist = false;
            }
        }
        if (isNotExist) {
            items.add(0, new EmptySearchHistoryModel());
            this.adapter.notifyItemInserted(0);
        } else {
            this.adapter.notifyItemChanged(0);
        }
    }

    /**
     * 保存搜索历史
     */
    public void saveHistory(final SearchKey key) {
        // Recommended words never enter the stored history; clicking one skips saving and the list
        // update.
        if (key instanceof SearchResWord) {
            return;
        }
        try {
            // The new key gets the current time before sorting, so the ordering of SearchKey can
            // place it by recency.
            key.lastSearchTime = System.currentTimeMillis();
            List<SearchKey> keys = new ArrayList<SearchKey>();
            for (int i = 0, n = historyKeys.size(); i < n; i++) {
                SearchKey kw = historyKeys.get(i);
                if (kw instanceof SearchResWord) {
                    continue;
                }
                // A key matching both keyword and type is dropped before the new copy is added, so
                // repeating a search moves it instead of duplicating it. The same word saved as a
                // type "3" link and as a type "1" search stays as two entries.
                if (!(TextUtils.equals(kw.keyword, key.keyword) && TextUtils.equals(kw.type, key.type))) {
                    keys.add(kw);
                }
            }
            keys.add(key);
            Collections.sort(keys);
            // Only the first 18 keys after sorting are kept; for example, 18 stored keys plus a
            // new distinct one gives 19, and the last one in sort order is dropped.
            if (keys.size() > KEY_SEARCH_COUNT) {
                keys = new ArrayList<SearchKey>(keys.subList(0, KEY_SEARCH_COUNT));
            }
            AppPrefs.setSearchHistory(this, keys);
            addHistoryItem(key);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void addHistoryItem(SearchKey key) {
        if (key == null) {
            return;
        }
        // Reloading from prefs first ensures the adapter and the history row exist, since the
        // saved list now holds at least the new key.
        loadSearchHistory(adapter, items);
        historyAdapter.addHistory(key);
        adapter.notifyItemChanged(0);
    }

    private void setSugVisible(boolean isVisible) {
        mLlSugContainer.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    private void loadSugList(String keyword) {
        // Spaces are removed before querying, so "a b" asks for suggestions for "ab"; input made
        // only of spaces sends no request.
        if (keyword.contains(" ")) {
            keyword = keyword.replace(" ", "");
        }
        if (TextUtils.isEmpty(keyword)) {
            return;
        }
        // Text that changes while a request is pending gets no request of its own; suggestions
        // update on the next change after the response.
        if (sugRequesting) {
            return;
        }
        sugRequesting = true;
        ApiRequestHelper.getInstance().requestWithCallback(this, ApiRequestHelper.getBasicService2().getSugList(keyword)
                , new SimpleResponseCallback() {
                    @Override
                    public void onSuccess(Object o, ResponseCallback.ResponseInfo info) throws Exception {
                        List<SearchKey> resList = (List<SearchKey>) o;
                        handleSugResult(resList, info);
                    }

                    @Override
                    public void onFailure(String message, int errorCode) throws Exception {
                        sugRequesting = false;
                        ToastUtil.getInstance().showToastSafe(SearchActivity2.this, message);
                    }

                    public void handleSugResult(List<SearchKey> resList, ResponseCallback.ResponseInfo info) throws Exception {
                        sugRequesting = false;
                        // An empty or null response keeps the previous suggestions on screen
                        // instead of clearing them.
                        if (resList != null && resList.size() > 0) {
                            sugKeys.clear();
                            sugKeys.addAll(resList);
                            sugAdapter.notifyDataSetChanged();
                        }
                    }
                });
    }

    public String getSearchKeyword() {
        return mEtSearch.getEditText().getText().toString();
    }

    /**
     * Places the cursor after the last character, so further typing appends to the inserted word;
     * text that is not Spannable is left as it is.
     */
    private void moveCursorToEnd(EditText mKwEdit) {
        CharSequence text = mKwEdit.getText();
        if (text instanceof Spannable) {
            Spannable spanText = (Spannable) text;
            Selection.setSelection(spanText, text.length());
        }
    }

    /**
     * Runs a keyword search for a non-user suggestion under module sug/M015; the caller does the
     * logging.
     */
    public void sugItemOnclick(SearchKey item, int position) {
        mEtSearch.getEditText().setText(item.keyword);
        moveCursorToEnd(mEtSearch.getEditText());
        hideKeyboard();
        saveHistory(item);
        setSugVisible(false);
        switchResultView(true, item.keyword, "sug", "M015");
    }

    /**
     * Handles taps and the clear action for the history row, which holds both saved keys and
     * recommended SearchResWord entries.
     */
    SearchHistoryAdapter.OnHistoryActionListener historyListener = new SearchHistoryAdapter.OnHistoryActionListener() {
        @Override
        public void onItemClick(SearchKey item, int position) {
            if (item == null) {
                return;
            }
            AppLogger.info(TAG, "点击了history");
            StatUtils.countEventWithLabel(getApplicationContext(), "EVENT_SEARCH_HISTORY_FOUR_FIVE", item.keyword);
            String client_module;
            // Recommended words act by type: "1" opens the value as a web page, "2" searches the
            // keyword, and "3" plays the value as a video. All of them are logged as "suggest".
            // Any other type only closes the suggestions and keyboard and sends the logs.
            if (item instanceof SearchResWord) {
                if (TextUtils.equals("1", item.type)) {
                    SearchResWord resWord = (SearchResWord) item;
                    if (!TextUtils.isEmpty(resWord.getValue())) {
                        IntentUtils.startWebViewWithParams(SearchActivity2.this, resWord.getValue(), null);
                    }
                } else if (TextUtils.equals("2", item.type)) {
                    mEtSearch.getEditText().setText(item.keyword);
                    moveCursorToEnd(mEtSearch.getEditText());
                    switchResultView(true, item.keyword, "history", "M016");
                } else if (TextUtils.equals("3", item.type)) {
                    SearchResWord resWord = (SearchResWord) item;
                    if (!TextUtils.isEmpty(resWord.getValue())) {
                        IntentUtils.playDance(SearchActivity2.this, resWord.getValue(), "", "M016");
                    }
                }
                client_module = "suggest";
            } else {
                client_module = "history";
                // For saved keys, type "2" opens a user profile, and type "3" with a URL reopens
                // the web page saved by the hot-tag handler. Everything else, including type "3"
                // without a URL, searches the keyword again.
                if ("2".equals(item.type)) {
                    //打开用户主页
                    IntentUtils.openUserProfile(SearchActivity2.this, item.uid, "M016");
                } else if ("3".equals(item.type) && !TextUtils.isEmpty(item.url)) {
                    IntentUtils.startWebViewWithParams(SearchActivity2.this, item.url, null);
                    HashMap<String, Object> map = new HashMap<>();
                    map.put("p_position", position + 1);
                    map.put("p_source", "2");
                    map.put("event_id", "e_search_middle_page_realhot_h5_click");
                    EventLog.sendEvent(map);
                } else {
                    mEtSearch.getEditText().setText(item.keyword);
                    moveCursorToEnd(mEtSearch.getEditText());
                    switchResultView(true, item.keyword, "history", "M016");
                }
            }
            setSugVisible(false);
            hideKeyboard();

            // Saving again refreshes the key's time so it moves up in the history; for recommended
            // words this call returns at once.
            saveHistory(item);

            VideoHitsModel hitsModel = new VideoHitsModel();
            hitsModel.client_module = client_module;
            hitsModel.key = item.keyword;
            // The click position is turned into a 1-based string, for example 2 becomes "3".
            hitsModel.position = position + 1 + "";
            sendKeyOnClick(hitsModel);

            ActionLogger.LogSender.send(client_module, hitsModel.key, hitsModel.position);
        }

        @Override
        public void onClear() {
            DialogFactory.createIndexedGeneral2Dialog(currentActivity, new DialogInterface.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(DialogInterface dialog, int which) {
                    SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                    // After the user confirms, the history row is removed from the list, and the
                    // saved history and the adapter are both emptied. If historyKeys is already
                    // empty, confirming does nothing.
                    if (historyKeys.size() > 0) {
                        if (items != null && !items.isEmpty()) {
                            int position = -1;
                            // The loop runs backward and overwrites position at every match, so it
                            // ends on the lowest matching index, which is the row kept at index 0.
                            for (int i = items.size() - 1; i >= 0; i--) {
                                Object object = items.get(i);
                                if (object != null) {
                                    if (object instanceof EmptySearchHistoryModel) {
                                        position = i;
                                    }
                                }
                            }
                            if (position != -1) {
                                items.remove(position);
                            }
                        }
                        historyKeys.clear();
                        AppPrefs.setSearchHistory(getApplicationContext(), historyKeys);
                        historyAdapter.clearHistory();
                        adapter.notifyDataSetChanged();
                    }
                }
            }, null, "确认清空历史记录？", "", "清空", "取消", true, Gravity.NO_GRAVITY, true);
        }
    };

    public void afterHistoryClick(SearchKey item, int pos) {
    }

    /**
     * Handles a hot tag tap: the tag is filled with recommendation ids from the matching hot
     * entry, then it opens a link or runs a search, and the click is logged with those ids.
     */
    HotRankingHeaderAdapter.OnTagClickListener hotListener = new HotRankingHeaderAdapter.OnTagClickListener() {
        @Override
        public void onTagClick(TagBaseModel model, int position) {
            SearchHotModel hotModel = getHotModelByStr(model.getKeyword());
            if (hotModel != null) {
                model.setMod_id(hotModel.getMod_id());
                model.setRank(hotModel.getRank());
                model.setRecsid(hotModel.getRecsid());
                model.setStrategyid(hotModel.getStrategyid());
                model.setPopularity(hotModel.getPopularity());
            }

            SearchKey searchKey = new SearchKey();
            searchKey.keyword = model.getKeyword();
            // Tags with a URL are saved as type "3" with the URL, so a later tap on that history
            // entry reopens the page and does not search.
            if (!TextUtils.isEmpty(model.getUrl())) {
                searchKey.type = "3";
                searchKey.url = model.getUrl();
                IntentUtils.startWebViewWithParams(SearchActivity2.this, model.getUrl(), null);
                saveHistory(searchKey);

                // 记录热词H5页点击日志
                HashMap<String, Object> map = new HashMap<>();
                map.put("p_position", position + 1);
                map.put("p_source", "1");
                map.put("event_id", "e_search_middle_page_realhot_h5_click");
                EventLog.sendEvent(map);
            } else {
                searchKey.type = "1";
                // Tags without a URL run a normal search with module realhot/M019;
                // showVideosBySearchActivity also saves the key.
                showVideosBySearchActivity(searchKey, "realhot", "M019");
            }
            VideoHitsModel hitsModel = new VideoHitsModel();
            hitsModel.client_module = "realhot";
            hitsModel.key = searchKey.keyword;
            hitsModel.position = position + 1 + "";
            hitsModel.recsid = model.getRecsid();
            hitsModel.strategyid = model.getStrategyid();
            hitsModel.rmodelid = model.getMod_id();
            sendKeyOnClick(hitsModel);

            ActionLogger.LogSender.send("realhot", hitsModel.key, hitsModel.position);
        }
    };

    @Override
    public void onBackPressed() {
        // Back clears a non-empty query and returns to the recommendation list; the screen closes
        // only when the box is already empty.
        if (!TextUtils.isEmpty(mEtSearch.getEditText().getText().toString())) {
            mEtSearch.getEditText().setText("");
            mTvSearch.setText("搜索");
            setSugVisible(false);
            switchResultView(false, null, null, null);
            hideKeyboard();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Reports a suggestion tap; type "1" means a user row and "0" a keyword row, as the caller
     * decides. Empty values are removed before sending, and the response is ignored.
     */
    private void sendSugLog(int position, String keyword, String source, String type) {
        HashMapReplaceNull<String, Object> params = new HashMapReplaceNull<>();
        params.put("key", keyword);
        params.put("source", source); // suggest_overall
        params.put("position", position);
        params.put("type", type); //1说明点击的是用户，0说明点击的是其他联想词
        MapUtils.removeEmptyValues(params);
        ApiRequestHelper.getInstance().requestWithCallback(this, ApiRequestHelper.getTDLogService().sendSug(params)
                , null);
    }

    public void sendKeyOnClick(VideoHitsModel keyModel) {
        HashMapReplaceNull<String, Object> params = buildKeyParams(keyModel);
        ApiRequestHelper.getInstance().requestWithCallback(this, ApiRequestHelper.getTDLogService().keyOnclick(params)
                , null);
    }

    public void sendKeyDisplay(VideoHitsModel keyModel) {
        HashMapReplaceNull<String, Object> params = buildKeyParams(keyModel);
        ApiRequestHelper.getInstance()
                .requestWithCallback(this, ApiRequestHelper.getTDLogService().keyDisplay(params), null);
    }

    /**
     * Builds the shared parameter map for key click and display logs. Empty tracking fields are
     * filled with defaults, "12" for rsource and "-1" for the ids and rank, and these defaults are
     * also written back into the passed model.
     */
    private HashMapReplaceNull<String, Object> buildKeyParams(VideoHitsModel keyModel) {
        HashMapReplaceNull<String, Object> params = new HashMapReplaceNull<>();
        params.put("client_module", keyModel.client_module);
        params.put("key", keyModel.key);
        params.put("position", keyModel.position);
        params.put("result_key", keyModel.result_key);
        params.put("pposition", keyModel.pposition);
        if (TextUtils.isEmpty(keyModel.rsource)) {
            keyModel.rsource = "12";
        }
        params.put("rsource", keyModel.rsource);
        if (TextUtils.isEmpty(keyModel.ruuid)) {
            keyModel.ruuid = "-1";
        }
        params.put("ruuid", keyModel.ruuid);
        if (TextUtils.isEmpty(keyModel.recsid)) {
            keyModel.recsid = "-1";
        }
        params.put("recsid", keyModel.recsid);
        if (TextUtils.isEmpty(keyModel.strategyid)) {
            keyModel.strategyid = "-1";
        }
        params.put("strategyid", keyModel.strategyid);
        if (TextUtils.isEmpty(keyModel.traceid)) {
            keyModel.traceid = "-1";
        }
        params.put("traceid", keyModel.traceid);
        if (TextUtils.isEmpty(keyModel.rmodelid)) {
            keyModel.rmodelid = "-1";
        }
        params.put("rmodelid", keyModel.rmodelid);
        if (TextUtils.isEmpty(keyModel.rank)) {
            keyModel.rank = "-1";
        }
        params.put("rank", keyModel.rank);
        // Fields with no default, such as result_key and pposition, are dropped here when empty,
        // so the server receives only the keys that have values.
        MapUtils.removeEmptyValues(params);
        return params;
    }

    /**
     * Reports a page size of at least 1: an unset value of 0 is stored as 1 the first time this is
     * read.
     */
    public int getPageSize() {
        if (pageSize == 0) {
            pageSize = 1;
        }
        return pageSize;
    }

    /**
     * Runs a keyword search from outside the input box; an empty keyword does nothing. The last
     * two parameters are the client module and the fModule passed to the result view.
     */
    public void showVideosBySearchActivity(SearchKey searchKey, String realhot, String m019) {
        if (TextUtils.isEmpty(searchKey.keyword)) {
            return;
        }

        mEtSearch.setText(searchKey.keyword);
        moveCursorToEnd(mEtSearch.getEditText());
        saveHistory(searchKey);
        CommonUtils.hideKeyboard(this);
        setSugVisible(false);
        switchResultView(true, searchKey.keyword, realhot, m019);
    }

    /**
     * Returns the first hot entry whose word equals the trimmed input exactly, or null for an
     * empty word, an empty list or no match.
     */
    public SearchHotModel getHotModelByStr(String word) {
        if (TextUtils.isEmpty(word)) {
            return null;
        }
        if (hotList == null || hotList.size() == 0) {
            return null;
        }
        for (SearchHotModel searchHotModel : hotList) {
            if (searchHotModel.getWord().equals(word.trim())) {
                return searchHotModel;
            }
        }
        return null;
    }

    /**
     * Description 切换搜索结果view
     *
     * @param isShow        是否显示搜索结果
     * @param searchWord    关键词
     * @param client_module 客户端刷新逻辑（区分是否点击搜索）top  realhot
     * @param fModule       搜索tag
     */
    private void switchResultView(boolean isShow, String searchWord, String client_module, String fModule) {
        // Showing results hides the recommendation list and the middle container. The fragment is
        // created once; later searches reuse it through updateSearch, and a null word leaves it
        // unchanged.
        if (isShow) {
            searchSource = client_module;
            mLvRecommend.setVisibility(View.GONE);
            mMiddleContainer.setVisibility(View.GONE);
            if (resultFragment == null) {

                resultFragment = SearchResultNewFragment.newInstance(searchWord, searchSource, fModule);
                getSupportFragmentManager().beginTransaction().replace(com.bokecc.dance.R.id.layout_more, resultFragment).commitAllowingStateLoss();
            } else if (searchWord != null) {
                resultFragment.updateSearch(searchWord, searchSource, fModule);
            }
            // The page switch is logged only on a real change from the search page to the results,
            // so a new search made while results are showing does not start the page twice.
            if (mNewResultContainer.getVisibility() == View.GONE) {
                PageTracker.getInstance().endPage(searchPageLogId);
                PageTracker.getInstance().setPage(resultPageLogId, "P011");
                PageTracker.getInstance().startPage(resultPageLogId);
            }
            mNewResultContainer.setVisibility(View.VISIBLE);
            // Clearing focus keeps the focus listener from hiding the results, since that listener
            // only acts on gaining focus.
            mEtSearch.getEditText().clearFocus();
        } else {
            // Going back from the results counts as a new middle page view: the result page is
            // ended and removed, and the search page is registered again.
            if (mNewResultContainer.getVisibility() == View.VISIBLE) {
                EventLog.reportEvent2("e_search_middlepage_view");
                PageTracker.getInstance().endPage(resultPageLogId);
                PageTracker.getInstance().removePage(resultPageLogId);
                PageTracker.getInstance().setPage(searchPageLogId, "P012");
            }
            mNewResultContainer.setVisibility(View.GONE);
            mLvRecommend.setVisibility(View.VISIBLE);
            // History is reloaded only when a word is passed, merging the recommended words back
            // in front.
            if (searchWord != null) {
                refreshSearchHistory(adapter, items, true);
            }
            mLvRecommend.scrollToPosition(0);
        }
        // The last non-empty search word is stored through AppPrefs as the ad search key.
        if (!TextUtils.isEmpty(searchWord)) {
            AppPrefs.setBaiduAdSearchKey(currentActivity, searchWord);
        }
    }

    private String searchPageId = "P012";
    private String moduleId = "M051";
    private String extraParam = "";

    /**
     * Random ids for each activity instance separate this screen's search page and result page in
     * PageTracker from other instances.
     */
    private final String searchPageLogId = UUID.randomUUID().toString();
    private final String resultPageLogId = UUID.randomUUID().toString();

    @Override
    public ExposureData onGet() {
        return new ExposureData.ExposureDataBuilder()
                .setCModule(moduleId)
                .setPageId(searchPageId)
                .setExtraParam(extraParam)
                .setRefreshNo(Integer.toString(searchPage))
                .build();
    }
}
