/*
 * Shows the locally stored list of recently watched videos and lets the user select and delete
 * entries. LoadHistoryTask reads the stored JSON records on a worker thread through loadHistory.
 * On the main thread it then refills historyList, the list that backs the WatchHistoryAdapter.
 * Tapping the dustbin switches to an edit mode where taps toggle each model's selecttype flag and
 * fill selectedList. Deletion runs on a plain thread and then signals handler, which reloads the
 * list as a refresh that also resets the selection bar. Clicks and item exposures are reported
 * with the fixed page and module codes.
 */
package com.bokecc.dance.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bokecc.basic.utils.AppPrefs;
import com.bokecc.basic.utils.IntentUtils;
import com.bokecc.basic.utils.StatUtils;
import com.bokecc.basic.utils.TimeUtils;
import com.bokecc.dance.R;
import com.bokecc.dance.adapter.WatchHistoryAdapter;
import com.bokecc.dance.app.BaseActivity;
import com.bokecc.dance.app.GlobalApplication;
import com.bokecc.dance.models.TDVideoModel;
import com.bokecc.dance.task.TaskExecutor;
import com.bokecc.log.ActionLogger.LogSender;
import com.bokecc.log.ActionLogger.TrackEventBuilder;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ixdatia.datasdk.model.VideoModel;
import com.ixdatia.liblog.exposure.ExposureItem;
import com.ixdatia.liblog.exposure.ExposureManager;
import com.ixdatia.liblog.request.ReportParams;

import java.util.ArrayList;
import java.util.List;

public class WatchHistoryActivity extends BaseActivity implements
        WatchHistoryAdapter.OnItemSelectListener {
    private PullToRefreshListView listView;
    private View emptyView;
    /**
     * Rows shown by the adapter; showResult clears and refills this same object on every load
     * instead of assigning a new list.
     */
    private ArrayList<TDVideoModel> historyList = new ArrayList<>();
    private WatchHistoryAdapter adapter;
    /**
     * Models chosen for deletion, kept in step with selectedCount and with each model's selecttype
     * flag (1 selected, 0 not) by toggleItem and by the select-all and clear paths.
     */
    private ArrayList<TDVideoModel> selectedList = new ArrayList<>();
    private TextView selectAllText;
    private TextView deleteText;
    private TextView backText;
    private ImageView backIcon;
    private LinearLayout deleteLayout;
    private ImageView finishIcon;
    private TextView finishButton;
    private TextView titleText;
    /**
     * Number of selected rows; toggleItem compares it with historyList.size() to decide whether
     * the select-all label offers select or cancel.
     */
    private int selectedCount;
    private ProgressDialog progressDialog;
    private TextView tvWatchLook;
    private View viewWatch;
    private ExposureManager exposureHelper;

    /**
     * Main-thread receiver for the signal sent by deleteSelected's worker thread once removal
     * finishes. Message 0 closes the progress dialog, empties selectedList and reloads with
     * refresh set, so the empty view and selection bar follow the new data.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                selectedList.clear();
                TaskExecutor.executeTask(new LoadHistoryTask(true), new String[]{""});
            }
        }
    };

    /**
     * Stays 1 on this page; it is sent as the refresh number with click, display and exposure
     * reports.
     */
    private int refreshNo = 1;
    private String pageCode = "P005";
    private String moduleCode = "M005";
    private boolean allSelected = false;

    /**
     * Views and their listeners are bound before the adapter exists; the listeners only touch
     * adapter when clicked, by which time logPageStart has created it. Exposure tracking is set up
     * before the first load, so the delayed exposure pass after loading has a manager to report
     * through.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_watch_history);
        LogSender.trackPage("观看历史页-观看历史");
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        updateSession();
        logPageStart();

        initExposure();
        TaskExecutor.executeTask(new LoadHistoryTask(false), new String[]{""});
    }

    /**
     * Binds the title bar and delete bar and wires their clicks. The page starts in browse mode,
     * with the back text and dustbin icon shown and the delete bar hidden.
     */
    private void updateSession() {
        backText = findViewById(R.id.tv_back);
        backIcon = findViewById(R.id.ivback);
        titleText = findViewById(R.id.title);
        finishButton = findViewById(R.id.tvfinish);
        tvWatchLook = findViewById(R.id.tv_watch_look);
        viewWatch = findViewById(R.id.v_watch);
        deleteLayout = findViewById(R.id.ll_delete);
        deleteLayout.setVisibility(View.GONE);
        selectAllText = findViewById(R.id.tv_all_select);
        deleteText = findViewById(R.id.tv_delete);
        deleteText.setText("删除（0）");
        backText.setVisibility(View.VISIBLE);
        backIcon.setVisibility(View.GONE);
        titleText.setText("观看历史");
        titleText.setVisibility(View.VISIBLE);
        finishIcon = findViewById(R.id.ivfinish);
        finishIcon.setImageResource(R.drawable.icon_dustbin);
        finishIcon.setVisibility(View.VISIBLE);
        finishButton.setText("取消");
        // setCompoundDrawables draws a drawable only within bounds already set on it, so the
        // drawable's minimum size is applied first.
        Drawable dw = getResources().getDrawable(R.drawable.ic_space_back_b);
        dw.setBounds(0, 0, dw.getMinimumWidth(), dw.getMinimumHeight());
        finishButton.setCompoundDrawables(dw, null, null, null);
        // Cancel: leaves edit mode, clears every selection flag, and resets the delete count and
        // the select-all label.
        finishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initLog();
                unregisterCommonReceiver();
                resetSelection();
            }
        });
        finishIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Edit mode is not entered when there is nothing to delete.
                if (historyList.size() == 0)
                    return;
                checkClipboardFansCode();
            }
        });
        backText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        selectAllText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles between selecting every row and clearing all of them, then writes the
                // new count into the delete label and redraws the rows.
                if (allSelected)
                    unregisterCommonReceiver();
                else
                    handleNotificationIntent();
                initTransition();
                adapter.notifyDataSetChanged();
            }
        });
        deleteText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The delete is started first, and the bar is switched back to browse mode at once
                // while the progress dialog covers the wait.
                deleteSelected();
                initLog();
            }
        });
        tvWatchLook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty-state button: closes this page and opens main tab index 2.
                finish();
                IntentUtils.openMainTab(currentActivity, 2);
                StatUtils.countEvent(currentActivity, "EVENT_A_HISTORY_LOOK");
            }
        });
    }

    /**
     * Selects every row: sets each selecttype to 1, copies all of historyList into selectedList
     * and sets the count to the list size. The caller updates the count label and notifies the
     * adapter.
     */
    private void handleNotificationIntent() {
        selectedCount = historyList.size();
        for (int i = 0; i < historyList.size(); i++) {
            historyList.get(i).selecttype = 1;
        }
        selectAllText.setText("取消全选");
        allSelected = true;
        selectedList.clear();
        selectedList.addAll(historyList);
    }

    /**
     * Clears the selection: every selecttype goes back to 0, selectedList is emptied and the count
     * becomes 0. The delete count label is not touched here.
     */
    private void unregisterCommonReceiver() {
        selectedCount = 0;
        for (int i = 0; i < historyList.size(); i++) {
            historyList.get(i).selecttype = 0;
        }
        selectAllText.setText("全选");
        allSelected = false;
        selectedList.clear();
    }

    /**
     * Switches the UI into edit mode after clearing the adapter's own selection state: the dustbin
     * is swapped for the cancel button, the back text is hidden, and the delete bar and divider
     * are shown.
     */
    private void checkClipboardFansCode() {
        adapter.clearSelection();
        finishButton.setVisibility(View.VISIBLE);
        finishIcon.setVisibility(View.GONE);
        backText.setVisibility(View.GONE);
        deleteLayout.setVisibility(View.VISIBLE);
        viewWatch.setVisibility(View.VISIBLE);
        adapter.setEditMode(true);
        adapter.setMarginDp(10);
        adapter.notifyDataSetChanged();
    }

    /**
     * Reverse of the edit-mode switch: restores the dustbin and back text, hides the delete bar
     * and divider, and turns edit mode off in the adapter. Selection data is left as it is.
     */
    private void initLog() {
        finishIcon.setVisibility(View.VISIBLE);
        finishButton.setVisibility(View.GONE);
        backText.setVisibility(View.VISIBLE);
        deleteLayout.setVisibility(View.GONE);
        viewWatch.setVisibility(View.GONE);
        adapter.setEditMode(false);
        adapter.setMarginDp(10);
        adapter.notifyDataSetChanged();
    }

    /**
     * Writes selectedCount into the delete button, so three selected rows show 3 inside the
     * brackets.
     */
    private void initTransition() {
        deleteText.setText("删除（" + selectedCount + "）");
    }

    /**
     * Creates the adapter over historyList and sets up the list. Pull-to-refresh is disabled, so
     * the rows change only through LoadHistoryTask.
     */
    private void logPageStart() {
        listView = findViewById(R.id.listView);
        adapter = new WatchHistoryAdapter(historyList, this, false);
        adapter.setSelectListener(this);
        adapter.setKeyword(moduleCode);
        listView.setAdapter(adapter);
        listView.setMode(PullToRefreshBase.Mode.DISABLED);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1,
                                    int position, long arg3) {
                // In browse mode a tap plays the video; rows whose model is null or has an empty
                // title are ignored.
                if (!adapter.isEditMode()) {
                    TDVideoModel model = (TDVideoModel) arg0.getItemAtPosition(position);
                    if (model == null || TextUtils.isEmpty(model.getTitle())) {
                        return;
                    }
                    clickLog(model);

                    IntentUtils.playVideo(WatchHistoryActivity.this, model,
                            moduleCode);
                } else {
                    // The listener's position is one ahead of the historyList index here, hence
                    // the minus one; onSelect passes its position to toggleItem unchanged.
                    toggleItem(position - 1);
                }


            }
        });

        ((ListView) listView.getRefreshableView()).setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Exposure is recomputed only once scrolling stops, not on every scroll frame.
                if (scrollState == SCROLL_STATE_IDLE){
                    refreshExposure(historyList,false);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });

        emptyView = getLayoutInflater().inflate(
                R.layout.empty_watchhistory_view, listView, false);

        ImageView imageview = emptyView.findViewById(R.id.ivphoto);
        // If setting the placeholder image fails, the error is only printed and the empty view is
        // still installed.
        try {
            imageview.setImageResource(R.drawable.kongbaiye);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        initEmptyView();
    }

    /**
     * Sends two click reports for a played row. One goes through ReportParams filled from the
     * model; the other is a tracked click event that carries the model's ranking, position and
     * type fields.
     */
    public void clickLog(TDVideoModel model) {
        new ReportParams.Builder()
                .setPageName(pageCode)
                .setModuleName(moduleCode)
                .setRefreshNo(Integer.toString(refreshNo))
                .applyVideoInfo(model).build().reportVideo();
        TrackEventBuilder logbuilder = new TrackEventBuilder()
                .setPageName(pageCode).setModuleName(moduleCode).setKeyword("")
                .setRefreshNo(Integer.toString(refreshNo)).setVid(model.getVid())
                .setRecinfo(model.getRecinfo()).setRtoken(model.getRtoken())
                .setShowRank(model.getShowRank()).setPosRank(model.getPosrank())
                .setPosition(model.getPosition()).setPage(model.getPage())
                .setVidType(Integer.toString(model.getVid_type()))
                .setUid(model.getUid()).setItemType(Integer.toString(model.getItem_type()));
        LogSender.sendClick(logbuilder);
    }

    /**
     * Runs on the worker thread. It loads the stored recent-video records into
     * AppPrefs.recentVideos, copies them, and parses each JSON string into a model tagged with
     * page 1, item type 1 and a 1-based position. When exactly 31 records are present, index 0 is
     * skipped. watchdate holds a month-day label only on the first row of each day and is empty on
     * later rows of the same day.
     */
    private ArrayList<TDVideoModel> loadHistory() {
        ArrayList<TDVideoModel> historyList = new ArrayList<>();
        AppPrefs.loadRecentVideos(GlobalApplication.getAppContext());
        List<String> temp = new ArrayList<>();
        temp.addAll(AppPrefs.recentVideos);
        if (temp.size() > 0) {
            for (int i = 0; i < temp.size(); i++) {
                // 满 31 条时跳过第一条记录
                if (temp.size() == 31 && i == 0)
                    continue;
                TDVideoModel videoinfo = TDVideoModel.fromJson(temp.get(i));
                // Position comes from the stored index, so in the 31-record case the first row
                // shown gets position 2.
                videoinfo.position = Integer.toString(i + 1);
                videoinfo.page = "1";
                videoinfo.setItem_type(1);
                videoinfo.watchdate = TimeUtils.formatMonthDay(TimeUtils.parseDateTimeMillis(videoinfo.watchtime) / 1000);
                // The first row shown always keeps its date: index 0 normally, or index 1 when
                // index 0 was skipped.
                if (i == 0 || (temp.size() == 31 && i == 1))
                    videoinfo.watchdate = TimeUtils.formatMonthDay(TimeUtils.parseDateTimeMillis(videoinfo.watchtime) / 1000);
                else {
                    // Other rows compare their date with the previous stored record, which is
                    // parsed again from JSON. Two records from the same day followed by one from
                    // the day before give a label, an empty string, then a label.
                    TDVideoModel tempvideoinfo = TDVideoModel
                            .fromJson(temp.get(i - 1));
                    tempvideoinfo.tempdate = TimeUtils.formatMonthDay(TimeUtils.parseDateTimeMillis(tempvideoinfo.watchtime) / 1000);
                    if (videoinfo.watchdate.equals(tempvideoinfo.tempdate))
                        videoinfo.watchdate = "";
                    else
                        videoinfo.watchdate = TimeUtils.formatMonthDay(TimeUtils.parseDateTimeMillis(videoinfo.watchtime) / 1000);
                }
                Log.e("WatchHistoryActivity", "videoinfo.watchdate : " + videoinfo.watchdate);
                historyList.add(videoinfo);
            }
        }
        return historyList;

    }

    /**
     * Shows a blocking progress dialog, then a new thread passes each selected model's JSON string
     * to AppPrefs.removeRecentVideo, skipping null entries. It then sends message 0 so that
     * dismissal and the reload run on the main thread.
     */
    private void deleteSelected() {
        progressDialog = ProgressDialog.show(this, "", "删除中,请稍候");
        new Thread(new Runnable() {
            public void run() {
                for (int i = 0; i < selectedList.size(); i++) {
                    TDVideoModel videoInfo = selectedList
                            .get(i);
                    if (videoInfo != null)
                        AppPrefs.removeRecentVideo(TDVideoModel.tojsonString(videoInfo));
                }
                handler.sendEmptyMessage(0);
            }
        }).start();

    }

    /**
     * Resets the selection bar after a cancel or a refresh: delete label back to 0, bar hidden,
     * select-all label restored and edit mode off. Item selecttype flags and selectedList are not
     * cleared here.
     */
    private void resetSelection() {
        selectedCount = 0;
        initTransition();
        deleteLayout.setVisibility(View.GONE);
        allSelected = false;
        selectAllText.setText("全选");
        adapter.setEditMode(false);
        adapter.notifyDataSetChanged();
    }

    /**
     * Loads history off the main thread. doInBackground delegates to loadHistory, and
     * onPostExecute hands the result to showResult on the main thread. refreshFlag is true only
     * for the reload after deletion; onCreate's first load passes false.
     */
    private class LoadHistoryTask extends
            AsyncTask<String, Object, ArrayList<TDVideoModel>> {
        private boolean refreshFlag;

        public LoadHistoryTask(boolean refresh) {
            refreshFlag = refresh;
        }

        /**
         * Swaps in the new rows and redraws. On a refresh it also shows or hides the empty view by
         * the new size and resets the selection bar. Exposure is then computed once, 500 ms later,
         * posted on the list view with the history flag set.
         */
        protected void showResult(ArrayList<TDVideoModel> result) {

            super.onPostExecute(result);

            if (historyList == null)
                historyList = new ArrayList<>();
            else
                historyList.clear();
            historyList.addAll(result);
            adapter.notifyDataSetChanged();
            if (refreshFlag) {
                if (historyList.size() > 0)
                    emptyView.setVisibility(View.GONE);
                else
                    emptyView.setVisibility(View.VISIBLE);
                resetSelection();
            }
            listView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    refreshExposure(historyList,true);
                }
            }, 500);


        }

        protected ArrayList<TDVideoModel> loadInBackground(
                String... uri) {
            ArrayList<TDVideoModel> historyList = loadHistory();
            return historyList;
        }

        @Override
        protected ArrayList<TDVideoModel> doInBackground(String... params) {
            return loadInBackground(params);
        }

        @Override
        protected void onPostExecute(ArrayList<TDVideoModel> result) {
            showResult(result);
        }

    }

    /**
     * Registers the empty placeholder with the list and starts it hidden; showResult sets its
     * visibility explicitly only on refresh loads.
     */
    private void initEmptyView() {
        listView.setEmptyView(emptyView);
        TextView tvrotate = emptyView.findViewById(R.id.tvrotate);
        tvrotate.setText("暂无观看记录哦");
        emptyView.setVisibility(View.GONE);
    }

    @Override
    public void onSelect(int position) {
        toggleItem(position);
    }

    /**
     * Flips one row between selected and not, keeping selectedList, selectedCount and the flag in
     * step, then updates the select-all state. With 4 rows, selecting the fourth makes the count
     * 4, equal to the size, so the label switches to cancel-all and allSelected becomes true.
     * Deselecting any row drops the count to 3 and restores select-all.
     */
    private void toggleItem(int position) {
        if (historyList.get(position).selecttype == 0) {
            historyList.get(position).selecttype = 1;
            selectedList.add(historyList.get(position));
            selectedCount++;
        } else {
            historyList.get(position).selecttype = 0;
            selectedList.remove(historyList.get(position));
            selectedCount--;
        }
        if (selectedCount == historyList.size()) {
            selectAllText.setText("取消全选");
            allSelected = true;
        } else {
            selectAllText.setText("全选");
            allSelected = false;
        }
        initTransition();
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops a pending delete-finished message, so a worker that finishes after the page closes
        // does not start a reload.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * The exposure manager carries the page, module and refresh number as fixed params and passes
     * each item it counts as shown to reportExposure.
     */
    private void initExposure(){
        exposureHelper = new ExposureManager();
        exposureHelper.putParam("c_page", pageCode).
                putParam("c_module",moduleCode).
                putParam("refreshno", Integer.toString(refreshNo));
        exposureHelper.setVideoSendListener(item -> reportExposure(item));
    }

    private void reportExposure(ExposureItem item){
        // Only VideoModel items are reported, as display events with the same fields as the click
        // event; other item types are ignored.
        if (item instanceof VideoModel){
            VideoModel model = (VideoModel) item;
            TrackEventBuilder logbuilder = new TrackEventBuilder()
                    .setKeyword("").setPageName(pageCode).setModuleName(moduleCode)
                    .setRefreshNo(Integer.toString(refreshNo))
                    .setVid(model.getVid()).setRecinfo(model.getRecinfo()).setRtoken(model.getRtoken())
                    .setShowRank(model.getShowRank()).setPosRank(model.getPosrank())
                    .setPosition(model.getPosition()).setPage(model.getPage())
                    .setVidType(Integer.toString(model.getVid_type()))
                    .setUid(model.getUid()).setItemType(Integer.toString(model.getItem_type()));
            LogSender.sendDisplay(logbuilder);
        }
    }

    /**
     * isHistory is true for the pass after loading and false for the pass after scrolling stops;
     * nothing happens before initExposure has run.
     */
    private void refreshExposure(ArrayList<TDVideoModel> list,boolean isHistory){
        if (exposureHelper != null) {
            exposureHelper.exposeListView((ListView) listView.getRefreshableView(), list, isHistory, false);
        }
    }

    @Override
    protected String getPageName() {
        // Same code as pageCode, returned as a literal.
        return "P005";
    }
}
