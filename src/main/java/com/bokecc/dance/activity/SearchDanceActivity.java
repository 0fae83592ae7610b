/*
 * Lets the user pick a dance track and return it to the calling screen, either from tracks already
 * downloaded or from server search suggestions. onCreate builds the downloaded list, wires the
 * search bar and the suggestion panel, then fills the list from DownloadManager. Typing in the
 * search box sends non-empty text to getDanceMp3List, and each successful response replaces the
 * contents of searchMp3List in place and shows or hides the suggestion panel. Choosing a
 * downloaded row returns result code 210 and choosing a suggestion returns 209. Both results carry
 * the same extra keys for name, url, team and mp3id. A context menu on downloaded rows deletes a
 * task through DownloadManager.
 */
package com.bokecc.dance.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bokecc.basic.download.DownloadManager;
import com.bokecc.basic.download.DownloadTask;
import com.bokecc.basic.rpc.ApiRequestHelper;
import com.bokecc.basic.rpc.ResponseCallback;
import com.bokecc.basic.rpc.SimpleResponseCallback;
import com.bokecc.basic.utils.CommonUtils;
import com.bokecc.basic.utils.FileUtils2;
import com.bokecc.basic.utils.ToastUtil;
import com.bokecc.dance.R;
import com.bokecc.dance.adapter.SearchDanceAdapter;
import com.bokecc.dance.app.BaseActivity;
import com.bokecc.dance.views.ClearableEditText;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.ixdatia.datasdk.model.SearchMp3;

import java.util.ArrayList;

public class SearchDanceActivity extends BaseActivity {
  private TextView backView = null;
  private TextView searchButton = null;
  private ClearableEditText searchEdit = null;
  private PullToRefreshListView pullListView;
  private Context context = null;
  private TextView cancelView;
  /**
   * Suggestion rows from the latest search. The same list object is handed to searchKeyAdapter and
   * is only assigned once, in initSearchList, so all later updates change it in place.
   */
  private ArrayList<SearchMp3> searchMp3List;
  private SearchMp3Adapter searchKeyAdapter;

  /**
   * When false, the next afterTextChanged skips the suggestion lookup and then sets the flag back
   * to true, so one false suppresses exactly one lookup. A valid search action sets it false.
   */
  public boolean isEditSearchKey = true;

  /**
   * 搜索结果列表布局
   */
  private View layoutSearchKey;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_search_dance);
    context = this;
    // All setup happens here, and loadDownloaded reads DownloadManager only once, so the
    // downloaded rows reflect the state at creation.
    initDownloadedList();
  }

  /**
   * Call order matters here. listView and adapter must exist before loadDownloaded calls
   * adapter.updateList. layoutSearchKey is assigned in initSearchList, which runs after
   * the text listeners that use it are attached.
   */
  private void initDownloadedList() {
    searchButton = (TextView) findViewById(R.id.btn_search_dance);
    listView = (ListView) findViewById(R.id.lv_dance_search);
    emptyView = (LinearLayout) findViewById(R.id.ll_search_dance_empty);
    downloadedList = new ArrayList<DownloadTask>();
    adapter = new SearchDanceAdapter(getApplicationContext(), downloadedList);
    listView.setAdapter(adapter);
    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      @SensorsDataInstrumented
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        SensorsDataAutoTrackHelper.trackListView(parent, view, position);
        Intent i = new Intent();
        i.putExtra("EXTRA_DOWNMP3_NAME", downloadedList.get(position).getTitle());
        i.putExtra("EXTRA_DOWNMP3_URL", downloadedList.get(position).getUrl());
        i.putExtra("EXTRA_DOWNMP3_TEAM", downloadedList.get(position).getTeam());
        i.putExtra("mp3id", downloadedList.get(position).getMp3Id());
        String title = downloadedList.get(position).getTitle();

        // The extras are filled before this check, but an item with an empty title returns here
        // without setting a result, leaving the screen open.
        if (TextUtils.isEmpty(title))
          return;

        String mediaPlayFilePath = downloadedList.get(position).getFilePath();

        // On true the task is deleted from DownloadManager and the rows are refreshed while the
        // screen stays open. On false the track goes back with result code 210, which the caller
        // can tell apart from the 209 used for suggestions.
        if (FileUtils2.renameMediaFile(mediaPlayFilePath, title, 1)) {// 文件已经不存在
          ToastUtil.getInstance().showToastSafe(getApplicationContext(), "文件已经不存在，请重新下载");
          DownloadManager.getInstance(SearchDanceActivity.this).deleteTask(downloadedList.get(position));
          adapter.notifyDataSetChanged();
        } else {
          setResult(210, i);
          finish();
        }
      }
    });
    // Every long-pressed row gets a single delete entry with item id 0, and onContextItemSelected
    // handles it.
    listView.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {

      @Override
      public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        menu.add(0, 0, 0, "删除");
      }
    });

    initSearchBar();
    initSearchList();
    loadDownloaded();
  }

  @Override
  @SensorsDataInstrumented
  public boolean onContextItemSelected(MenuItem item) {
    SensorsDataAutoTrackHelper.trackMenuItem(this, item);
    // The row id from the menu info is used directly as the index into downloadedList, so this
    // relies on the adapter's item ids being equal to positions.
    int i = (int) ((AdapterView.AdapterContextMenuInfo) (item.getMenuInfo())).id;
    switch (item.getItemId()) {
    case 0:
      if (downloadedList != null || downloadedList.size() > 0) {
        DownloadTask task = downloadedList.get(i);
        // A deleteTask result of -1 or 0 counts as failure and leaves the list untouched. Any
        // other value removes the row locally. For example, deleting the only row leaves size 0
        // and switches the list to the empty view.
        int intResultCode = DownloadManager.getInstance(getApplicationContext()).deleteTask(task);
        if (intResultCode == -1 || intResultCode == 0) {
          ToastUtil.getInstance().showToastSafe(context, "删除失败");
        } else {
          ToastUtil.getInstance().showToastSafe(context, "删除成功");
          downloadedList.remove(i);

          if (downloadedList.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
            listView.setEmptyView(emptyView);
          }

          adapter.updateList(downloadedList);
        }
      }
      break;
    default:
      break;
    }
    // The delete is handled above, but the method still returns whatever the superclass returns
    // for this item.
    return super.onContextItemSelected(item);
  }

  private void initSearchBar() {
    backView = (TextView) findViewById(com.ixdatia.fitness.R.id.tv_back);
    cancelView = (TextView) findViewById(R.id.tvCancel);
    // This screen closes through its own cancel view, so the shared back view is hidden.
    backView.setVisibility(View.GONE);
    searchEdit = (ClearableEditText) findViewById(com.ixdatia.fitness.R.id.edt_search);
    searchEdit.getEditText().setHint("搜索舞曲");
    cancelView.setOnClickListener(new View.OnClickListener() {

      @Override
      @SensorsDataInstrumented
      public void onClick(View v) {
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
        finish();
      }
    });
    searchEdit.getEditText().addTextChangedListener(new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        // The clear button follows whether there is any text, and emptying the box also hides the
        // suggestion panel.
        if (s.length() > 0) {
          searchEdit.setClearButtonVisibility(View.VISIBLE);
        } else {
          searchEdit.setClearButtonVisibility(View.GONE);
          layoutSearchKey.setVisibility(View.GONE);
        }
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {

      }

      @Override
      public void afterTextChanged(Editable s) {
        // Each change to non-empty text sends a new request. Whichever response arrives last
        // decides the rows shown.
        if (s.length() > 0 && isEditSearchKey) {
          getSearchKey(s.toString());
        }
        isEditSearchKey = true;
      }
    });
    searchEdit.setOnClearListener(new View.OnClickListener() {

      @Override
      @SensorsDataInstrumented
      public void onClick(View v) {
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
        layoutSearchKey.setVisibility(View.GONE);
      }
    });
    searchEdit.getEditText().setOnEditorActionListener(new TextView.OnEditorActionListener() {
      @Override
      public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // The search action is consumed even when the input is empty, and checkSearchInput then
        // shows a toast. A valid submit only hides the suggestions and suppresses one lookup; it
        // starts no search itself. Other actions return false so their default handling applies.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
          boolean b = checkSearchInput();
          if (b) {
            isEditSearchKey = false;
            layoutSearchKey.setVisibility(View.GONE);
          }
          return true;
        }
        return false;
      }
    });

    searchButton.setOnClickListener(new View.OnClickListener() {
      @Override
      @SensorsDataInstrumented
      public void onClick(View v) {
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    	// The search button only focuses the box and opens the soft keyboard. Suggestions come
    	// from typing.
    	searchEdit.getEditText().setFocusable(true);
    	searchEdit.getEditText().setFocusableInTouchMode(true);
    	searchEdit.getEditText().requestFocus();
        // 弹出键盘
        InputMethodManager imm = (InputMethodManager) searchEdit.getEditText().getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(searchEdit.getEditText(), 0);
      }
    });
  }

  @Override
  protected void onResume() {
    super.onResume();
  }

  private boolean checkSearchInput() {
    // Any non-empty text passes, including spaces only. Empty text shows a prompt toast and
    // returns false.
    if (!TextUtils.isEmpty(searchEdit.getText().toString())) {
      return true;
    } else {
      ToastUtil.getInstance().showToastSafe(context, "请输入搜索内容");
      return false;
    }
  }

  private void initSearchList() {
    searchMp3List = new ArrayList<SearchMp3>();
    layoutSearchKey = findViewById(R.id.layout_search_key);
    pullListView = (PullToRefreshListView) findViewById(R.id.listView);
    // The adapter keeps the searchMp3List reference, which lets handleSearchResult clear and
    // refill the list and then just notify.
    searchKeyAdapter = new SearchMp3Adapter(getApplicationContext(), searchMp3List);
    pullListView.setAdapter(searchKeyAdapter);
    // Pull gestures are turned off, so the widget serves as a plain list.
    pullListView.setMode(PullToRefreshBase.Mode.DISABLED);
    pullListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      @SensorsDataInstrumented
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        SensorsDataAutoTrackHelper.trackListView(parent, view, position);
        Intent i = new Intent();
        // Positions are shifted by one because the pull-to-refresh list places its header row
        // first. For example, the first suggestion arrives as position 1 and reads index 0.
        i.putExtra("EXTRA_DOWNMP3_NAME", searchMp3List.get(position - 1).name);
        i.putExtra("EXTRA_DOWNMP3_URL", searchMp3List.get(position - 1).mp3url);
        i.putExtra("EXTRA_DOWNMP3_TEAM", searchMp3List.get(position - 1).team);
        i.putExtra("mp3id", searchMp3List.get(position - 1).id);
        // Result code 209 marks a track chosen from the suggestions. The keyboard is hidden before
        // finishing.
        setResult(209, i);
        CommonUtils.hideKeyboard(SearchDanceActivity.this);
        finish();
      }
    });
  }

  /**
   * Fields for the downloaded-track list. loadDownloaded reassigns downloadedList, and the click
   * and delete handlers read the field, so they see whichever list was assigned last.
   */
  ListView listView = null;
  LinearLayout emptyView = null;
  private SearchDanceAdapter adapter;
  ArrayList<DownloadTask> downloadedList = null;

  private void loadDownloaded() {
    downloadedList = DownloadManager.getInstance(this).getDownloadedList();

    // With no downloads nothing here changes, so listView and emptyView keep the visibility set in
    // the layout.
    if (downloadedList.size() > 0) {
      listView.setVisibility(View.VISIBLE);
      adapter.updateList(downloadedList);
      emptyView.setVisibility(View.GONE);
      Log.e("Tag", "mDownloadedlist.size()----" + downloadedList.size());
    }
  }

  public void getSearchKey(String key) {
    // Empty keys are ignored. afterTextChanged already filters them, so this check matters for
    // other callers of this public method.
    if (TextUtils.isEmpty(key)) {
      return;
    }
    ApiRequestHelper.getInstance().requestWithCallback(this, ApiRequestHelper.getBasicService2().getDanceMp3List(key), new SimpleResponseCallback() {
      @Override
      public void onSuccess(Object o, ResponseCallback.ResponseInfo responseInfo) throws Exception {
        handleSearchResult((ArrayList<SearchMp3>) o, responseInfo);
      }

      @Override
      public void onFailure(String msg, int code) throws Exception {

      }

      void handleSearchResult(ArrayList<SearchMp3> json, ResponseCallback.ResponseInfo responseInfo) throws Exception {
        // A null result leaves the previous suggestions and panel state as they were. A non-null
        // one replaces the list contents: 3 rows in shows the panel with 3 rows, and 0 rows in
        // hides the panel.
        if (json != null) {
          searchMp3List.clear();
          if (json.size() > 0) {
            for (int i = 0; i < json.size(); i++) {
              searchMp3List.add(json.get(i));
            }
          }
          if (searchMp3List.size() > 0) {
            searchKeyAdapter.notifyDataSetChanged();
            layoutSearchKey.setVisibility(View.VISIBLE);
          } else {
            layoutSearchKey.setVisibility(View.GONE);
          }
        }
      }
    });
  }

  /**
   * Adapter over searchMp3List that shows each row's name and team. Item ids are simply positions.
   */
  class SearchMp3Adapter extends BaseAdapter {
    protected Context context;
    private ArrayList<SearchMp3> searchMp3s;

    public class SearchItemHolder {
      public TextView nameView;
      public TextView teamView;

      public SearchItemHolder(View v) {
        nameView = (TextView) v.findViewById(R.id.tv_search_dance_name);
        teamView = (TextView) v.findViewById(R.id.tv_search_dance_des);
      }
    }

    public SearchMp3Adapter(Context context, ArrayList<SearchMp3> searchMp3s) {
      this.context = context;
      this.searchMp3s = searchMp3s;
    }

    @Override
    public int getCount() {
      return searchMp3s.size();
    }

    @Override
    public Object getItem(int position) {
      return searchMp3s.get(position);
    }

    @Override
    public long getItemId(int position) {
      return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      SearchMp3 searchMp3 = (SearchMp3) getItem(position);
      SearchItemHolder holder = null;
      // A new row view is inflated only when none is recycled. Its holder is kept in the view's
      // tag, so findViewById runs once per view.
      if (convertView == null) {
        convertView = getLayoutInflater().inflate(R.layout.item_search_dance, parent, false);
        holder = new SearchItemHolder(convertView);
        convertView.setTag(holder);
      } else {
        holder = (SearchItemHolder) convertView.getTag();
      }
      holder.nameView.setText(searchMp3.name);
      holder.teamView.setText(searchMp3.team);
      return convertView;
    }

  }

}
