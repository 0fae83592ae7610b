/*
 * Shows a paged leaderboard of who sent flowers, either to one video (when a video id is passed)
 * or to one user, with the signed-in viewer's own total and rank above it and a button that sends
 * a flower on each tap. Page loads fill a shared list that the adapter renders. The fields page,
 * reachedEnd, loading and loadSeq coordinate scroll-to-bottom paging, pull-to-refresh and account
 * changes. A send either opens an offer dialog or updates the viewer's header and, for short
 * lists, moves the viewer's row in place without refetching. Every request picks its endpoint by
 * the same rule: a non-empty video id wins over the user id.
 */
package com.bokecc.dance.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bokecc.basic.dialog.DialogFactory;
import com.bokecc.basic.dialog.General2Dialog;
import com.bokecc.basic.rpc.ApiRequestHelper;
import com.bokecc.basic.rpc.ResponseCallback;
import com.bokecc.basic.rpc.SimpleResponseCallback;
import com.bokecc.basic.utils.AccountUtils;
import com.bokecc.basic.utils.AppPrefs;
import com.bokecc.basic.utils.AppLogger;
import com.bokecc.basic.utils.GlideUtils;
import com.bokecc.basic.utils.IntentUtils;
import com.bokecc.basic.utils.TextFormatUtils;
import com.bokecc.basic.utils.ToastUtil;
import com.bokecc.dance.R;
import com.bokecc.dance.adapter.FlowerRankAdapter;
import com.bokecc.dance.app.BaseActivity;
import com.bokecc.dance.interfacepack.DebouncedClickListener;
import com.bokecc.dance.views.CircleImageView;
import com.bokecc.dance.views.TitleToolBar;
import com.bokecc.dance.views.recyclerview.OnRcvScrollListener;
import com.handmark.pulltorefresh.library.swipe.SuperSwipeRefreshLayout;
import com.handmark.pulltorefresh.library.swipe.TdSwipeRefreshLayout;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.ixdatia.datasdk.model.FlowerRankModel;
import com.ixdatia.datasdk.model.MyFlowerRankModel;
import com.ixdatia.datasdk.model.VideoFlowerRankModel;

import io.reactivex.Observable;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FlowerRankVideoListActivity extends BaseActivity {

    @BindView(R.id.titleToolBar)
    TitleToolBar titleToolBar;
	@BindView(R.id.llVideo)
    LinearLayout llVideo;
	@BindView(R.id.tvVideoName)
    TextView tvVideoName;

	@BindView(R.id.tvPraiseButton)
    TextView tvPraiseButton;
	@BindView(R.id.tvTeachName)
    TextView tvTeachName;
	@BindView(R.id.ivUserAvatar)
    CircleImageView ivUserAvatar;
	@BindView(R.id.tvPraiseDesc)
    TextView tvPraiseDesc;
	@BindView(R.id.rlPraiseTa)
    RelativeLayout rlPraiseTa;

    @BindView(R.id.empty_view)
    TextView mEmptyView;
    /**
     * Bound from a different module's R class than the other views, so this id must exist in that
     * module's resources.
     */
    @BindView(com.ixdatia.fitness.R.id.srl_container)
    TdSwipeRefreshLayout mSwipeRefreshLayout;
    private RecyclerView rankRecycler;
    private RecyclerView.Adapter adapter;
    /**
     * Handed to the adapter once and never reassigned; paging, refreshing and repositioning all
     * change it in place and then notify the adapter.
     */
    private ArrayList<FlowerRankModel> rankModels = new ArrayList<>();
    private String videoId;
    private String userId;
    private String videoTitle;
    private String teacherName;
    /**
     * Next page to request, starting at 1. It advances only after a non-empty page arrives, and
     * setting it back to 1 makes the next response replace the list instead of appending to it.
     */
    private int page = 1;
    /**
     * Set true only when a page response carries a null list; it then stops bottom-scroll loads
     * until pull-to-refresh clears it.
     */
    private boolean reachedEnd = false;
    /** True while a page request is pending; blocks further bottom-scroll loads. */
    private boolean loading = false;
    /** Sequence number of the latest page request; older responses are ignored. */
    private int loadSeq = 0;
    private General2Dialog tipDialog;
    /**
     * Counts send taps for this screen instance only. It gates the one-time tip in
     * sendOneFlower.
     */
    private int praiseClickCount = 0;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_video_flower_rank);
        ButterKnife.bind(this);
        titleToolBar.setTitle("送花榜");
        // Either vid or uid selects the board; title and name only fill the header.
        videoId = getIntent().getStringExtra("vid");
        userId = getIntent().getStringExtra("uid");
        videoTitle = getIntent().getStringExtra("title");
        teacherName = getIntent().getStringExtra("name");
        // The list and its adapter are set up before the first request, so the response always has
        // an adapter to notify.
        initRankList();
        loadRankPage();
        loadMyRank();
        initHeader();
        registerReceiver(2);
        registerReceiver(3);
    }

    private void initRankList() {
        rankRecycler = (RecyclerView) findView(R.id.recPraiseRank);
        FlowerRankAdapter rankAdapter = new FlowerRankAdapter(currentActivity, rankModels);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        rankRecycler.setLayoutManager(manager);
        adapter = rankAdapter;
        rankRecycler.setAdapter(adapter);
        rankRecycler.addOnScrollListener(new OnRcvScrollListener() {
            @Override
            public void onBottom() {
                super.onBottom();
                // Skips the load while a request is pending, so repeated bottom events during one
                // scroll don't fetch the same page twice, and stops once reachedEnd is set.
                if (!reachedEnd && !loading) {
                    loadRankPage();
                }
            }
        });
    }

    private void loadRankPage() {
        //如果视频id和用户id都为空，页面无数据可加载
        if (TextUtils.isEmpty(videoId) && TextUtils.isEmpty(userId)) return;

        Observable observable;
        // When both ids are present, the video board is used.
        if (!TextUtils.isEmpty(videoId)) {
            observable = ApiRequestHelper.getBasicService2().sendFlowerListByVid(videoId, page);
        } else {
            observable = ApiRequestHelper.getBasicService2().sendFlowerListByUid(userId, page, "0");
        }

        // Each call claims a new sequence number, and a response whose number no longer matches is
        // dropped entirely, leaving loading, page and the list untouched. For example, a refresh
        // (seq 3) sent while page 2 (seq 2) is pending turns the page 2 reply into a no-op.
        final int requestSeq = ++loadSeq;
        loading = true;
        ApiRequestHelper.getInstance().requestWithCallback(this,
                observable, new SimpleResponseCallback<List<FlowerRankModel>>() {
                    @Override
                    public void onFailure(String s, int code) throws Exception {
                        if (requestSeq != loadSeq) return;
                        loading = false;
                        // A failure only stops the spinner; page and the list stay as they were,
                        // so the next bottom scroll retries the same page.
                        mSwipeRefreshLayout.setRefreshing(false);
                    }

                    @Override
                    public void onSuccess(List<FlowerRankModel> modelList, ResponseCallback.ResponseInfo info) throws Exception {
                        if (requestSeq != loadSeq) return;
                        loading = false;
                        handleRankList(modelList, info);
                    }

                    public void handleRankList(List<FlowerRankModel> modelList, ResponseCallback.ResponseInfo info) throws Exception {
                        // On page 1 the old rows are dropped before the new ones are added, which
                        // is how refresh and account changes replace the board.
                        if (page == 1) {
                            rankModels.clear();
                        }
                        if (modelList != null) {
                            rankModels.addAll(modelList);
                        }
                        AppLogger.info(tag, "size :" + rankModels.size());
                        // The empty view depends on the combined list, so an empty later page
                        // never hides rows already shown.
                        if (rankModels.size() == 0) {
                            mEmptyView.setVisibility(View.VISIBLE);
                        } else {
                            mEmptyView.setVisibility(View.GONE);
                        }
                        adapter.notifyDataSetChanged();
                        // An empty page leaves page unchanged, so the next bottom scroll asks for
                        // that same page again.
                        if (modelList != null && modelList.size() > 0) {
                            page++;
                        }
                        // Only a null list marks the end; an empty list keeps reachedEnd false.
                        if (!(modelList == null)) {
                            reachedEnd = false;
                        } else {
                            reachedEnd = true;
                        }
                        mSwipeRefreshLayout.setRefreshing(false);
                    }
                });
    }

    private void initHeader() {
        // In video mode the header shows the video title with the teacher name below it, and the
        // video row is hidden when there is no title. In user mode the name goes in the title slot
        // and the second line is hidden.
        if(!TextUtils.isEmpty(videoId)){
            if(TextUtils.isEmpty(videoTitle)){
                llVideo.setVisibility(View.GONE);
            }else{
                llVideo.setVisibility(View.VISIBLE);
            }
            tvVideoName.setText(videoTitle);
            tvTeachName.setText(teacherName);
        }else {
            tvVideoName.setText(teacherName);
            tvTeachName.setVisibility(View.GONE);
        }
        mSwipeRefreshLayout.setOnPullRefreshListener(new SuperSwipeRefreshLayout.OnPullRefreshListener() {
            // 下拉刷新：从第一页重新加载
            @Override
            public void onRefresh() {
                // reachedEnd must be cleared as well, or bottom-scroll loading would stay off
                // after refreshing a board that had reached its end.
                reachedEnd = false;
                page = 1;
                loadRankPage();
                loadMyRank();
            }

            @Override
            public void onPullDistance(int i) {

            }

            @Override
            public void onPullEnable(boolean isRefreshing) {

            }
        });

        // The send button and the viewer's rank row both route to sendOneFlower.
        tvPraiseButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                sendOneFlower();
            }
        });

        rlPraiseTa.setOnClickListener(new DebouncedClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                sendOneFlower();
            }
        });

        // The rank text only reacts while signed out, where it opens login; when signed in, a tap
        // does nothing beyond tracking.
        tvPraiseDesc.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                if(!AccountUtils.isLoggedIn()){
                    IntentUtils.showLogin((Context) currentActivity);
                }
            }
        });
    }

    private void sendOneFlower(){
        // A signed-out tap opens login and sends nothing.
        if (!AccountUtils.isLoggedIn()) {
            IntentUtils.showLogin((Context) currentActivity);
            return;
        }

        boolean isRankSendFlower = AppPrefs.isRankSendFlower(this);
	    // The tip toast appears only on this instance's first tap, and only while AppPrefs reports
	    // the flag as unset; the flag is then set.
	    praiseClickCount ++;
        if(praiseClickCount == 1 && !isRankSendFlower){
            ToastUtil.getInstance().showToast5("您可以连续送花哟!");
            AppPrefs.setRankSendFlower(this, true);
        }

        Observable sendFlowerObservable;
        if(!TextUtils.isEmpty(videoId)){
        	sendFlowerObservable = ApiRequestHelper.getBasicService2().sendFlower2Video(videoId, "1");
        }else {
        	sendFlowerObservable = ApiRequestHelper.getBasicService2().sendFlower2User(userId, "1");
        }
        ApiRequestHelper.getInstance().requestWithCallback(currentActivity, sendFlowerObservable, new SimpleResponseCallback<VideoFlowerRankModel>() {

            @Override
            public void onSuccess(VideoFlowerRankModel model, ResponseCallback.ResponseInfo info) throws Exception {
                handleSendResult(model, info);
            }

            public void handleSendResult(final VideoFlowerRankModel model, ResponseCallback.ResponseInfo info) throws Exception {
                // When getLing() returns 1, the reply opens a dialog instead of updating the rank.
                // Its text comes from info.getMessage(), and its positive button opens
                // model.getUrl() in a web view with URL-encoded source and module parameters
                // added.
                if(model != null && model.getLing() == 1){
                    // A new dialog is built only when none is showing, so rapid taps don't stack
                    // dialogs.
                    if (null == tipDialog || !tipDialog.isShowing()) {
                        tipDialog = DialogFactory.createIndexedGeneral2Dialog(FlowerRankVideoListActivity.this.currentActivity,
                                new DialogInterface.OnClickListener() {
                                    @SensorsDataInstrumented
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                                        try {
                                            String source = URLEncoder.encode("领取鲜花", "utf-8");
                                            String module = URLEncoder.encode("播放页","utf-8");
                                            // The module label switches to the space-page value
                                            // whenever a user id was passed.
                                            if(!TextUtils.isEmpty(userId)){
                                                module = URLEncoder.encode("空间页","utf-8");
                                            }
                                            String url = TextFormatUtils.appendSourceParams(model.getUrl(), source, module);
                                            IntentUtils.openWebViewNoCommon(currentActivity, true, "领鲜花", url, "");
                                        } catch (UnsupportedEncodingException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                },
                                null,
                                info.getMessage(),
                                "",
                                "免费领取",
                                "关闭",
                                true, 0, true);
                    }
                }else {
                    // Otherwise the header is updated from the reply. When the viewer ranks 20th
                    // or better and at most 20 rows are loaded, the row is repositioned locally
                    // after 300 ms on the list's handler instead of reloading the board.
                    if(model != null){
                        showMyRank(model.getMy_sum(), model.getMy_rank());
                        if(model.getMy_rank()<=20&&rankModels.size()<=20){
                            rankRecycler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    refreshMyRankPosition(model.getMy_sum());
                                }
                            }, 300);
                        }
                    }
                }
            }

            @Override
            public void onFailure(@Nullable String s, int i) throws Exception {
                // Failures show the server message as a toast; the header and list stay as they
                // were.
                ToastUtil.getInstance().showToast5(s);
            }
        });

    }

    /**
     * Repositions the viewer's row after a send using only the loaded rows; any exception,
     * including a count that fails to parse, is caught below and abandons the update.
     */
    private void refreshMyRankPosition(int mySum){
    	try{
    		if(!AccountUtils.isLoggedIn()){
    			return;
    		}
    		String myUserId = AccountUtils.getUserId();
    		// positionChange becomes 1 when the new sum is at least the count of the row just
    		// above the viewer, or of the first row when the viewer is first.
    		int positionChange = -1;//用户数量改变时，所在名次的变化
	    	// lastModel trails the loop by one row, so when the viewer's row is reached it holds
	    	// the row above it.
	    	FlowerRankModel lastModel = rankModels.isEmpty() ? null : rankModels.get(0);
	    	int oldPosition = -1;//需要刷新的原始位置
	        int newPosition = -1;
	        for (int i = 0; i < rankModels.size(); i++) {
	            FlowerRankModel model = rankModels.get(i);
	            //找出原位置
	            if (model.getUid().equals(myUserId)) {
	                if(mySum >= Integer.parseInt(lastModel.getNum())){
	                	positionChange = 1;
	                }
	                //找到原来的位置
	                oldPosition = i;
	                // The viewer's count is overwritten with the new sum before the tie test
	                // below, and that test excludes the viewer's own uid.
	                model.setNum("" + mySum);
	            }
	            //找出新位置
	            if (model.getNum().equals("" + mySum) && !model.getUid().equals(myUserId)) {
	            	if(newPosition == -1){
	            		newPosition = i;
	            	}
	            }
	            lastModel = model;
	        }
	        Log.d("flower_rank", newPosition+"********* "+oldPosition);
	        // A gap of more than one row moves the viewer ahead of that first tied user. Example:
	        // with counts 9,7,7,7,4, the viewer at index 4 and a new sum of 7, newPosition is 1
	        // and oldPosition is 4, so the row moves from 4 to 1.
	        if(oldPosition != -1 && newPosition!= -1 && Math.abs(oldPosition-newPosition) > 1){
	        	FlowerRankModel mine = rankModels.remove(oldPosition);
	        	rankModels.add(newPosition, mine);
	    		adapter.notifyItemMoved(oldPosition, newPosition);
	    		adapter.notifyItemChanged(newPosition, oldPosition);
	    		adapter.notifyItemChanged(oldPosition, oldPosition);
	    		adapter.notifyItemRangeChanged(Math.min(newPosition, oldPosition), Math.abs(oldPosition - newPosition) + 1);
	        }else if(oldPosition != -1){
	        	if(positionChange ==1){//自己排名上升
	        		if(oldPosition == 0){
	        			adapter.notifyItemChanged(0);
	        		}else{
	        			Log.d("flower_rank", (oldPosition - 1)+"  ==== "+oldPosition);
	        			Collections.swap(rankModels, oldPosition-1, oldPosition);
	        			adapter.notifyItemMoved(oldPosition-1, oldPosition);
	        			adapter.notifyItemChanged(oldPosition-1, oldPosition);
	        			adapter.notifyItemChanged(oldPosition, oldPosition);
	        		}
	        	}else {
	        		// The sum stayed below the row above, so only the viewer's row is redrawn with
	        		// its new count.
	        		adapter.notifyItemChanged(oldPosition);
	        	}
	        }else {
	        	page = 1;
	            loadRankPage();
	        }
    	}catch(Exception e){
    		e.printStackTrace();
    	}
    }

    private void loadMyRank() {
        // Signed out, the send row is hidden, the login prompt is shown and no request is made.
        if (!AccountUtils.isLoggedIn()) {
            rlPraiseTa.setVisibility(View.GONE);
            showMyRank(0, 0);
            return;
        }
        rlPraiseTa.setVisibility(View.VISIBLE);

        Observable observable;
        if(!TextUtils.isEmpty(videoId)){
            observable = ApiRequestHelper.getBasicService2().sendFlowerMyRankByVid(videoId);
        }else {
            observable = ApiRequestHelper.getBasicService2().sendFlowerMyRankByUid(userId);
        }
        ApiRequestHelper.getInstance().requestWithCallback(currentActivity, observable, new SimpleResponseCallback<MyFlowerRankModel>() {

            @Override
            public void onSuccess(MyFlowerRankModel model, ResponseCallback.ResponseInfo info) throws Exception {
                handleMyRank(model, info);
            }

            public void handleMyRank(MyFlowerRankModel model, ResponseCallback.ResponseInfo info) throws Exception {
                if (model != null) {
                    showMyRank(model.getMy_sum(), model.getMy_rank());
                }
            }

            // A failed lookup leaves the header text as it was.
            @Override
            public void onFailure(String s, int i) throws Exception {
            }
        });
    }

    private void showMyRank(int sum, int rank) {
        if (!AccountUtils.isLoggedIn()) {
            tvPraiseDesc.setText("登录查看排名");
        } else {
            // A zero sum shows the not-yet-sent text and ignores rank; otherwise both numbers are
            // shown.
            if (sum == 0) {
                tvPraiseDesc.setText("您还未送花");
            } else {
                tvPraiseDesc.setText("送花" + sum + "朵  排名" + rank);
            }
            // The avatar is loaded only in the signed-in branch.
            GlideUtils.displayRoundHead(TextFormatUtils.addApiHost(AccountUtils.getAvatar()), ivUserAvatar);
        }
    }

    /**
     * Each account change resets page to 1, so the next response replaces the board, and fetches
     * the viewer's own rank again.
     */
    @Override
    public void onUserLogin() {
        super.onUserLogin();
        page = 1;
        loadRankPage();
        loadMyRank();
    }

    @Override
    public void onUserLogout() {
        super.onUserLogout();
        page = 1;
        loadRankPage();
        loadMyRank();
    }

    @Override
    public void onUserRegister() {
        super.onUserRegister();
        page = 1;
        loadRankPage();
        loadMyRank();
    }

}
