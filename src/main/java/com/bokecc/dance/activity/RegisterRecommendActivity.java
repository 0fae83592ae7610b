/*
 * Shows a list of recommended users after sign-up, lets the user tick entries, and follows all
 * ticked users in one request. onCreate binds views, wires the exit and follow-all buttons, builds
 * a list whose adapter reads the shared recommendList, then requests the recommendations. A tap on
 * a row's check icon flips isUiChecked on that model and redraws the list. The follow-all button
 * later reads those flags to build a comma-separated id string. A successful follow or the exit
 * button finishes the activity, and the back key is ignored.
 */
package com.bokecc.dance.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bokecc.basic.rpc.CommonCallBack;
import com.bokecc.basic.rpc.RpcHelper;
import com.bokecc.basic.utils.AccountUtils;
import com.bokecc.basic.utils.GlideUtils;
import com.bokecc.basic.utils.IntentUtils;
import com.bokecc.basic.utils.StatUtils;
import com.bokecc.basic.utils.TextFormatUtils;
import com.bokecc.basic.utils.ToastUtil;
import com.bokecc.dance.R;
import com.bokecc.dance.app.BaseActivity;
import com.bokecc.dance.views.CircleImageView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.ixdatia.datasdk.app.ApiClient;
import com.ixdatia.datasdk.model.BaseModel;
import com.ixdatia.datasdk.model.RecommendFollowModel;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import retrofit2.Call;

/**
 * 注册后推荐界面
 */
public class RegisterRecommendActivity extends BaseActivity {

    /**
     * Tag for the debug log written when the recommendation request returns data.
     */
    String logTag = "RegisterRecommend";
    @BindView(R.id.tv_follow_all)
    TextView tv_follow_all;
    @BindView(R.id.tv_exit)
    TextView tv_exit;
    private PullToRefreshListView recommendListView;
    /**
     * Backing list shared by the adapter, the row click listeners and the follow-all handler; a
     * refill clears and adds into this same object instead of assigning a new list.
     */
    private ArrayList<RecommendFollowModel> recommendList = new ArrayList<>();
    private com.zhy.adapter.abslistview.CommonAdapter<RecommendFollowModel> recommendAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_recommend);
        // ButterKnife.bind must run before initListeners, which sets listeners on tv_exit and
        // tv_follow_all. Until binding, both fields are null.
        ButterKnife.bind(this);
        initListeners();
        initRecommendList();
        // The request is sent only after initRecommendList, because its success callback calls
        // notifyDataSetChanged on recommendAdapter, which that method creates.
        loadRecommendList();
        // Counts one show event per onCreate.
        StatUtils.countEvent(this, "EVENT_REGISTER_RECOMMEND_SHOW");
    }

    private void initListeners() {
        tv_exit.setOnClickListener(new View.OnClickListener() {

            @SensorsDataInstrumented
            @Override
            public void onClick(View v) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                // The close event is counted before closeClick finishes the activity.
                StatUtils.countEvent(RegisterRecommendActivity.this, "EVENT_REGISTER_RECOMMEND_CLOSE");
                closeClick();
            }
        });
        tv_follow_all.setOnClickListener(new View.OnClickListener() {

            @SensorsDataInstrumented
            @Override
            public void onClick(View v) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                // Every checked entry adds its id plus a comma, so with ids 12 and 34 checked the
                // builder holds "12,34,".
                StringBuilder stringBuilder = new StringBuilder();
                Set<Object> types = new HashSet<>();
                for (RecommendFollowModel followModels : recommendList) {
                    if (followModels.isUiChecked()) {
                        stringBuilder.append(followModels.getUserid());
                        stringBuilder.append(",");
                    }
                    types.add(followModels.getType());
                }
                String useridList = stringBuilder.toString();
                // Drops the one trailing comma: "12,34," becomes "12,34".
                if (useridList.endsWith(","))
                    useridList = useridList.substring(0, useridList.length() - 1);
                // With nothing checked the string is empty, so the user gets a toast and no
                // request is sent.
                if (useridList.length() == 0) {
                    ToastUtil.getInstance().showToastSafe(currentActivity, "至少选择一个要关注的好友");
                    return ;
                }
                // A user who is not logged in is sent to the login screen. The check flags stay on
                // the models, so the selection is still there when this screen shows again.
                if (AccountUtils.isLoggedIn()) {
                    followUsers(useridList);
                } else {
                    ToastUtil.getInstance().showToastSafe(currentActivity, "请先登录，才可以关注TA哦");
                    IntentUtils.showLogin(currentActivity);
                }
            }
        });
    }

    public void closeClick() {
        // Also used by the exit button, after its close event is counted.
        finish();
    }

    private void initRecommendList() {
        //显示推荐好友界面
        recommendListView = findViewById(R.id.listView_follow);
        // Pull-to-refresh is turned off, but both request callbacks still call onRefreshComplete.
        recommendListView.setMode(PullToRefreshBase.Mode.DISABLED);
        recommendAdapter = new com.zhy.adapter.abslistview.CommonAdapter<RecommendFollowModel>(currentActivity, R.layout.item_recommend_attention, recommendList) {
            @Override
            protected void convert(com.zhy.adapter.abslistview.ViewHolder holder, final RecommendFollowModel item, final int position) {
                // The row reads its model from recommendList by position, so the click listener
                // below changes the same object the follow-all handler reads.
                final RecommendFollowModel followModel = recommendList.get(position);
                // Hides the bottom divider in every row.
                holder.getView(com.ixdatia.fitness.R.id.line_bottom).setVisibility(View.GONE);
                final ImageView ivchecked = (ImageView) holder.getView(R.id.iv_check);
                // Both branches set the image, because a recycled row may still show the previous
                // row's state.
                if(followModel.isUiChecked()) {
                    ivchecked.setImageResource(R.drawable.icon_xuanzhong);
                } else {
                    ivchecked.setImageResource(R.drawable.icon_weixuanzhong);
                }
                holder.setText(R.id.tvName, TextFormatUtils.unescapeHtml(item.getTitle()));
                holder.setText(R.id.tv_follow_des, item.getContent());
                CircleImageView ivHead = (CircleImageView) holder.getView(com.ixdatia.fitness.R.id.avatar);
                if(!TextUtils.isEmpty(item.getAvatar())) {
                    // The avatar path gets the API host prefixed and loads at 200 by 200; an empty
                    // path falls back to the default round head.
                    GlideUtils.displayUrlCallbackSized(TextFormatUtils.addApiHost(item.getAvatar()),
                            ivHead, 200, 200);
                } else {
                    ivHead.setImageResource(R.drawable.default_round_head);
                }
                // The listener is set again on every bind so that it holds this row's model, not
                // the model of a row that used this view before.
                ivchecked.setOnClickListener(new View.OnClickListener() {

                    @SensorsDataInstrumented
                    @Override
                    public void onClick(View v) {
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                        if(followModel.isUiChecked()) {
                            followModel.setUiChecked(false);
                        } else {
                            followModel.setUiChecked(true);
                        }
                        // Redraws every row, so convert runs again and shows the new icon for the
                        // flipped flag.
                        recommendAdapter.notifyDataSetChanged();
                    }
                });
            }
        };
        recommendListView.setAdapter(recommendAdapter);
    }

    /**
     * Does not call super, so the back key does nothing; the user leaves through the exit button
     * or a successful follow.
     */
    @Override
    public void onBackPressed() {
        // 禁用返回键
    }

    private void loadRecommendList() {
        // Sends the request without blocking; the result comes back through the callback below.
        ApiClient.getInstance(RpcHelper.paramFunc.get()).getBasicService().getRegiterAttentionRecommend().enqueue(
                new CommonCallBack<List<RecommendFollowModel>>() {

                    @Override
                    public void deliverSuccess(Call<BaseModel<List<RecommendFollowModel>>> call, BaseModel<List<RecommendFollowModel>> t) {
                        // Ends any refresh state on success and on failure alike.
                        if (recommendListView != null) {
                            recommendListView.onRefreshComplete();
                        }
                        // A null or empty response leaves the current list as it is, which is
                        // empty on first load.
                        if (t != null && t.getDatas() != null && t.getDatas().size() > 0) {
                            Log.d(logTag, "http loadRecommendsApi get");
                            recommendList.clear();
                            for (RecommendFollowModel followModel : t.getDatas()) {
                                // Each new entry starts unchecked, so nothing is followed unless
                                // the user ticks it.
                                followModel.setUiChecked(false);
                                recommendList.add(followModel);
                            }
                            recommendAdapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void deliverFailure(Call<BaseModel<List<RecommendFollowModel>>> call, Throwable t) {
                        if (recommendListView != null) {
                            recommendListView.onRefreshComplete();
                        }
                    }
                });
    }

    private void followUsers(String useridList) {
        // All selected ids go in one request as a single comma-separated string, with an empty
        // second argument.
        ApiClient.getInstance(RpcHelper.paramFunc.get()).getBasicService().follow_user(useridList, "").enqueue(
                new CommonCallBack<Object>() {

                    @Override
                    public void deliverSuccess(Call<BaseModel<Object>> call, BaseModel<Object> t) {
                        // On success: a long toast, one action event, then the activity closes.
                        ToastUtil.getInstance().showLongToastSafe(RegisterRecommendActivity.this, "关注成功！");
                        StatUtils.countEvent(RegisterRecommendActivity.this, "EVENT_REGISTER_RECOMMEND_ACTION");
                        finish();
                    }

                    @Override
                    public void deliverFailure(Call<BaseModel<Object>> call, Throwable t) {

                    }

                    @Override
                    public void onErrorMessage(String errorMsg) {
                        super.onErrorMessage(errorMsg);
                        ToastUtil.getInstance().showToastSafe(currentActivity, errorMsg);
                    }
                });
    }
}
