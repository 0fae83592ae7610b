/*
 * Shows blacklist entries fetched from the server, each with a name, avatar and level, and lets
 * the user remove them one at a time. onCreate sets up the title bar and an adapter that reads the
 * shared blackList field, then sends the load request. The load callback appends to that same list
 * and notifies the adapter. Each row's remove control sends a delete request, and on success the
 * list is rebuilt without that id. Back opens the main screen first when the activity was started
 * with the notification extra.
 */
package com.bokecc.dance.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bokecc.basic.rpc.ApiRequestHelper;
import com.bokecc.basic.rpc.ResponseCallback;
import com.bokecc.basic.rpc.SimpleResponseCallback;
import com.bokecc.basic.utils.GlideUtils;
import com.bokecc.basic.utils.IntentUtils;
import com.bokecc.basic.utils.TextFormatUtils;
import com.bokecc.basic.utils.ToastUtil;
import com.bokecc.dance.R;
import com.bokecc.dance.app.BaseActivity;
import com.bokecc.dance.views.LevelIconBinder;
import com.bokecc.dance.views.SmallLevelHelper;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.ixdatia.datasdk.model.BlackList;

import java.util.ArrayList;
import java.util.List;

public class BlackActivity extends BaseActivity {

    private ImageView backIcon;
    private TextView backText;
    private TextView titleText;
    private ImageView finishIcon;
    private TextView finishText;
    private PullToRefreshListView listView;
    private BlackListAdapter adapter;
    private View emptyView;
    /**
     * Backing data for BlackListAdapter. Both the load and remove callbacks change this list in
     * place and then notify the adapter, so the adapter never holds a copy of its own.
     */
    private List<BlackList> blackList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_black_list);
        initTitleBar();
        initListView();
        // The adapter must already be attached to blackList here, because the success callback
        // appends to that list and calls adapter.notifyDataSetChanged.
        loadBlackList();

    }

    private void initTitleBar() {
        backText = (TextView) findViewById(com.ixdatia.fitness.R.id.tv_back);
        backIcon = (ImageView) findViewById(com.ixdatia.fitness.R.id.ivback);
        titleText = (TextView) findViewById(butterknife.R.id.title);
        finishText = (TextView) findViewById(com.ixdatia.fitness.R.id.tvfinish);
        finishIcon = (ImageView) findViewById(com.ixdatia.fitness.R.id.ivfinish);

        backText.setVisibility(View.VISIBLE);
        backIcon.setVisibility(View.GONE);

        // INVISIBLE keeps the finish text's layout space, while the finish icon further down is
        // removed with GONE.
        finishText.setVisibility(View.INVISIBLE);

        titleText.setText("黑名单");
        titleText.setVisibility(View.VISIBLE);
        backText.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                onBackPressed();
            }
        });
        finishIcon.setVisibility(View.GONE);
    }

    private void initListView() {
        // Reassigning drops the field's initial list, which is still empty because loadBlackList
        // runs only after this method.
        blackList = new ArrayList<BlackList>();
        listView = (PullToRefreshListView) findViewById(R.id.listView);
        adapter = new BlackListAdapter();
        listView.setAdapter(adapter);
        // Pull-to-refresh is off, so the list loads once in onCreate and no gesture reloads it.
        listView.setMode(PullToRefreshBase.Mode.DISABLED);
        emptyView = getLayoutInflater().inflate(R.layout.empty_fans_view, listView, false);
        emptyView.setVisibility(View.GONE);

    }
    
    @Override
    public void onBackPressed() {
        // With the notification extra set to true, the main screen is opened before this activity
        // finishes. Otherwise back only finishes.
        if (getIntent().getBooleanExtra("notification", false)) {
            IntentUtils.openMainWithScheme(this, false);
        }
        finish();
    }
    
    private void loadBlackList() {
        ApiRequestHelper.getInstance().requestWithCallback(this, ApiRequestHelper.getBasicService2().getBlackList(), new SimpleResponseCallback<List<BlackList>>() {
            @Override
            public void onSuccess(List<BlackList> model, ResponseCallback.ResponseInfo responseInfo) throws Exception {
                onBlackListLoaded(model, responseInfo);
            }

            public void onBlackListLoaded(List<BlackList> model, ResponseCallback.ResponseInfo responseInfo) throws Exception {
                // A null or empty response leaves the list untouched. Results are appended to
                // whatever blackList already holds.
                if (model != null && model.size() > 0) {
                    blackList.addAll(model);
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(String msg, int code) throws Exception {
                // A failure only shows the server message, and the current list stays on screen.
                ToastUtil.getInstance().showToast5(msg);
            }
        });

    }
    
    class BlackListAdapter extends BaseAdapter {
        private LayoutInflater inflater;

        public BlackListAdapter() {
            inflater = LayoutInflater.from(BlackActivity.this);
        }

        @Override
        public int getCount() {
            return blackList.size();
        }

        @Override
        public Object getItem(int position) {
            return blackList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position is used as the id, so ids shift after an entry is removed.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled through convertView, so every field below is set on each call
            // rather than relying on what the previous item left.
            final BlackList blackItem = blackList.get(position);
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_black_list, null, false);
            }

            TextView tvName = (TextView) convertView.findViewById(R.id.tvName);
            convertView.findViewById(com.ixdatia.fitness.R.id.line);
            convertView.findViewById(com.ixdatia.fitness.R.id.line_bottom);
            ImageView ivavatar = (ImageView) convertView.findViewById(com.ixdatia.fitness.R.id.avatar);
            ImageView ivlevel = (ImageView) convertView.findViewById(R.id.ivlevel);
            RelativeLayout layout_fans = (RelativeLayout) convertView.findViewById(R.id.layout_fans);

            View layout_small_level = convertView.findViewById(com.ixdatia.fitness.R.id.layout_small_level);
            // A new helper wraps the small-level layout on every bind and is not kept with the
            // row.
            SmallLevelHelper helper = new SmallLevelHelper(currentActivity, layout_small_level);

            String title = blackItem.getName();
            String level = "" + blackItem.getLevel();
            String avatar = blackItem.getAvatar();

            int nLevel_teach = TextFormatUtils.parseIntSafe(blackItem.getLevel_teach());

            if (!TextUtils.isEmpty(title)) {
                tvName.setText(title);
            } else {
                // This must be cleared explicitly, or a recycled row would keep the previous
                // entry's name.
                tvName.setText("");
            }

            // A nonzero teaching level shows the LevelIconBinder icon and hides the small-level
            // layout. Zero does the opposite and shows the plain level through the helper.
            if (nLevel_teach != 0) {
                ivlevel.setVisibility(View.VISIBLE);
                layout_small_level.setVisibility(View.GONE);
                LevelIconBinder.setLevelIcon(nLevel_teach, ivlevel);
            } else {
                ivlevel.setVisibility(View.GONE);
                layout_small_level.setVisibility(View.VISIBLE);
                if (!TextUtils.isEmpty(level)) {
                    helper.setLevel(Integer.parseInt(level));
                } else {
                    helper.setLevel(0);
                }
            }

            // The default head is set first so that a recycled row never keeps the previous
            // avatar, whether the avatar is empty or still loading.
            ivavatar.setImageResource(R.drawable.default_round_head);
            if (!TextUtils.isEmpty(avatar)) {
                // Relative avatar paths get the API host prefixed before they are loaded as a
                // rounded image.
                GlideUtils.displayUrlSizedRound(TextFormatUtils.addApiHost(avatar), ivavatar,
                        R.drawable.default_round_head, R.drawable.default_round_head);
            }

            convertView.findViewById(R.id.ll_remove).setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    // blackItem is captured as final for each bind, so this removes the entry
                    // currently shown in the row.
                    removeBlack(blackItem.getId());
                }
            });
            return convertView;
        }

    }

    private void removeBlack(final String id){
        ApiRequestHelper.getInstance().requestWithCallback(this, ApiRequestHelper.getBasicService2().delBlackList(id), new SimpleResponseCallback<Object>() {
            @Override
            public void onSuccess(Object model, ResponseCallback.ResponseInfo responseInfo) throws Exception {
                ToastUtil.getInstance().showToast4("移除黑名单成功", Toast.LENGTH_SHORT);
                // The entry is removed only after the server confirms. Every entry with a matching
                // id is dropped, so [a, b, a] with id a leaves [b].
                List<BlackList> newBlack = new ArrayList<>();
                for (BlackList blackItem : blackList){
                      if (!blackItem.getId().equals(id)){
                          newBlack.add(blackItem);
                      }
                }
                // The list is cleared and refilled in place rather than reassigned, so the adapter
                // keeps reading the same object.
                blackList.clear();
                blackList.addAll(newBlack);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(String msg, int code) throws Exception {
                ToastUtil.getInstance().showToast4(msg, Toast.LENGTH_SHORT);
            }
        });
    }
    
}
