/*
 * Shows a topic's detail page: it takes the topic id from the launching intent or, failing that,
 * from a scheme URI, then pages the topic info and its joined posts from the server into a
 * RecyclerView. loadTopicInfo asks for page `page`; a page-1 answer builds a fresh adapter, and
 * every answer appends to joinList, which the adapter shares. Scrolling to the bottom and login
 * broadcasts trigger more loads, with the loading and hasMore flags gating re-entry. Results from
 * other screens patch joinList in place, and the click handler gates joining and sharing behind
 * login checks.
 */
package com.bokecc.topic.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bokecc.basic.rpc.ApiRequestHelper;
import com.bokecc.basic.rpc.ResponseCallback;
import com.bokecc.basic.rpc.SimpleResponseCallback;
import com.bokecc.basic.utils.AccountUtils;
import com.bokecc.basic.utils.AppLogger;
import com.bokecc.basic.utils.AppPrefs;
import com.bokecc.basic.utils.IntentUtils;
import com.bokecc.basic.utils.StatUtils;
import com.bokecc.basic.utils.TextFormatUtils;
import com.bokecc.basic.utils.ToastUtil;
import com.bokecc.dance.R;
import com.bokecc.dance.app.BaseActivity;
import com.bokecc.dance.app.GlobalApplication;
import com.bokecc.dance.views.recyclerview.OnRcvScrollListener;
import com.bokecc.topic.adapter.TopicInfoAdapter;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.ixdatia.datasdk.model.TopicInfoModel;
import com.ixdatia.datasdk.model.TopicModel;

import java.util.ArrayList;

public class TopicInfoActivity extends BaseActivity implements
		View.OnClickListener{

	@BindView(R.id.tv_join)
	TextView mTvJoin;
	@BindView(R.id.bg_view)
	RelativeLayout mBgView;
	@BindView(com.ixdatia.fitness.R.id.iv_share)
	ImageView mIvShare;
	@BindView(com.ixdatia.fitness.R.id.recycler_view)
	RecyclerView mRecyclerView;
	@BindView(butterknife.R.id.title)
	TextView mTitle;
	@BindView(com.ixdatia.fitness.R.id.tv_back)
	TextView mTvBack;
	TopicInfoAdapter adapter;
	/**
	 * Log tag used only by the failure path of loadLatestTopicInfo.
	 */
	String tag10 = "TopicInfoActivity";
	@BindView(com.ixdatia.fitness.R.id.tv_share)
	TextView mTvShare;
	@BindView(R.id.layout_join)
	LinearLayout mLayoutJoin;
	@BindView(R.id.tv_join2)
	TextView mTvJoin2;

	/**
	 * True while a page request is in flight, so onBottom does not start a second overlapping
	 * request.
	 */
	private boolean loading;
	TopicInfoActivity.LoginReceiver receiver;

	/**
	 * The adapter holds this same list, so clearing, appending or editing it changes what is shown
	 * once the adapter is notified.
	 */
	ArrayList<TopicModel> joinList = new ArrayList<>();

	TopicInfoModel topicInfo;

	/**
	 * Filled by the page-1 refetch after a vote change; the share click prefers its vice title
	 * once, then clears it.
	 */
	private TopicInfoModel latestTopicInfo;

	/**
	 * page is the next page to request: it starts at 1 and grows by one after each non-null
	 * response.
	 */
	private int pageCount = 0, page = 1;
	private boolean hasMore = true;

	private String tid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_topic_info);
		ButterKnife.bind(this);

		// The intent extra wins; the scheme URI's "tid" query parameter is read only when the
		// extra is null or empty.
		tid = getIntent().getStringExtra("tid");
		if (TextUtils.isEmpty(tid)) {
			resolveTidFromScheme();
		}

		// The recycler and click listeners are set up before the first load, so the success
		// callback can attach its adapter to a ready view.
		setupRecycler();
		registerLoginReceiver();
		loadTopicInfo(null, tid);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterLoginReceiver();
	}

	private void resolveTidFromScheme() {
		if (hasScheme) {
			Uri parseSchemeUri = parseSchemeUri();
			tid = parseSchemeUri.getQueryParameter("tid");
		}
	}

	private void setupRecycler() {
		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(currentActivity);
		linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		mRecyclerView.setLayoutManager(linearLayoutManager);
		mRecyclerView.addOnScrollListener(new OnRcvScrollListener() {
			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);
			}

			@Override
			public void onBottom() {
				super.onBottom();
				// Skips the request while one is pending or when hasMore is false.
				if (!loading && hasMore) {
					loadTopicInfo(null, tid);
				}
			}
		});
		mTvBack.setOnClickListener(this);
		mTvJoin.setOnClickListener(this);
		mIvShare.setOnClickListener(this);
		mTvShare.setOnClickListener(this);
		mTvJoin2.setOnClickListener(this);
	}

	/**
	 * loadedCallback may be null, and every call shown passes null; tid is the topic to fetch
	 * alongside the current page.
	 */
	private void loadTopicInfo(final OnLoadedListener loadedCallback, String tid) {
		if (!hasMore) {
			return;
		}
		this.loading = true;
		ApiRequestHelper.getInstance().requestWithCallback(this, ApiRequestHelper.getBasicService2().getTopicInfo(tid,page),new SimpleResponseCallback(){

			@Override
			public void onSuccess(Object object, ResponseCallback.ResponseInfo responseInfo) throws Exception {
				TopicInfoModel object1 = (TopicInfoModel)object;
				handleTopicInfo(object1,responseInfo);
			}
			public void handleTopicInfo(TopicInfoModel topic, ResponseCallback.ResponseInfo responseInfo) throws Exception {
				if (null != topic) {
					topicInfo = topic;
					// Only the first page rebuilds the adapter and the share or join buttons. For
					// example, the first answer for page 1 builds the adapter and page becomes 2,
					// so the next bottom scroll requests page 2 and appends to the same list.
					if (page == 1) {
						joinList.clear();
						adapter = new TopicInfoAdapter(currentActivity,
								topicInfo, joinList);
						adapter.setVoteListener(new TopicInfoAdapter.OnVoteChangedListener() {
							@Override
							public void onChanged() {
								loadLatestTopicInfo(TopicInfoActivity.this.tid);
							}
						});
						mRecyclerView.setAdapter(adapter);
						refreshShareButtons();
					}

					// Stamps each joined post with the topic's tid and title, so every item in
					// joinList carries its parent topic.
					if (topicInfo.getTopic_join_info() != null
							&& topicInfo.getTopic_join_info().size() > 0) {
						for (int i = 0; i < topicInfo.getTopic_join_info()
								.size(); i++) {
							topicInfo.getTopic_join_info().get(i)
									.setTid(topicInfo.getTid());
							topicInfo.getTopic_join_info().get(i)
									.setTitle(topicInfo.getTitle());
						}
					}
					page++;
					if (topicInfo.getTopic_join_info() != null) {
						joinList.addAll(topicInfo.getTopic_join_info());
					}
					adapter.setData(topicInfo, joinList);
				}
				// Cleared even when the response is null, so a null answer does not block later
				// loads, though page is then not advanced.
				loading = false;
				if (loadedCallback != null) {
					loadedCallback.onLoaded();
				}
			}

			@Override
			public void onFailure(String result, int errorCode) throws Exception {
				ToastUtil.getInstance().showToast5(result);
				loading = false;
			}
		});
	}

	/**
	 * Always fetches page 1 and leaves page, joinList and the adapter untouched; the result is
	 * only kept for the next share.
	 */
	private void loadLatestTopicInfo(String tid) {
		ApiRequestHelper.getInstance().requestWithCallback(this, ApiRequestHelper.getBasicService2().getTopicInfo(tid, 1), new SimpleResponseCallback() {
			@Override
			public void onSuccess(Object object, ResponseCallback.ResponseInfo responseInfo) throws Exception {
				TopicInfoModel topicModel = (TopicInfoModel) object;
				handleLatestTopicInfo(topicModel,responseInfo);
			}
			public void handleLatestTopicInfo(TopicInfoModel topicModel,ResponseCallback.ResponseInfo responseInfo){
				if (null != topicModel) {
					latestTopicInfo = topicModel;
				}
			}
			@Override
			public void onFailure(String result, int errorCode) throws Exception {
				AppLogger.info(tag10, " getLatestTopicInfo errorMsg = "
						+ result);
			}
		});
	}

	private void refreshShareButtons() {
		// A non-empty share URL shows the share icon and the join layout and hides tv_join2; an
		// empty one does the reverse.
		if (!TextUtils.isEmpty(topicInfo.getT_share_url())) {
			mIvShare.setVisibility(View.VISIBLE);
			mLayoutJoin.setVisibility(View.VISIBLE);
			mTvJoin2.setVisibility(View.GONE);
		} else {
			mIvShare.setVisibility(View.GONE);
			mLayoutJoin.setVisibility(View.GONE);
			mTvJoin2.setVisibility(View.VISIBLE);
		}

		// Any status other than "1" greys the join button out as offline; nothing shown here turns
		// it back.
		if(!"1".equals(topicInfo.getStatus())){
			mTvJoin.setText("已下线");
			mTvJoin.setBackgroundResource(R.drawable.shape_solid_e6e6e6_r3);
			mTvJoin.setTextColor(getResources().getColor(R.color.c_999999));
		}
	}

	@Override
	@SensorsDataInstrumented
	public void onClick(View v) {
		SensorsDataAutoTrackHelper.trackViewOnClick(v);
		switch (v.getId()) {
		case R.id.tv_join:
		case R.id.tv_join2:
			// Joining is checked in order: login, then a bound phone number, then the topic
			// status; each failure returns before the publish screen opens.
			if (!AccountUtils.isLoggedIn()) {
				IntentUtils.showLogin((Context) currentActivity);
				return;
			}

			if (TextUtils.isEmpty(AppPrefs.getMobileNo(currentActivity))) {
				ToastUtil.getInstance().showToastRes(currentActivity,R.string.txt_bandphone);
				IntentUtils.openBindPhoneNew(currentActivity, false, -1);
				return;
			}

			if(null != topicInfo){
				if(!"1".equals(topicInfo.getStatus())){
					ToastUtil.getInstance().showLongToast("话题已结束，看看其他话题吧！");
					return;
				}
				StatUtils.countEvent(currentActivity,"EVENT_TOPIC_DETAIL_JOIN_CLICK");
				IntentUtils.openTopicPublish(currentActivity, topicInfo.getTid(), topicInfo.getTitle());
			}
			break;
		case com.ixdatia.fitness.R.id.iv_share:
		case com.ixdatia.fitness.R.id.tv_share:
			if (!AccountUtils.isLoggedIn()) {
				IntentUtils.showLogin((Context) currentActivity);
				return;
			}

			if(null == topicInfo){
				ToastUtil.getInstance().showToast5("不能分享");
				return;
			}
			// The topic id is stored globally before the share screen opens.
			GlobalApplication.share_tid = tid;
			StatUtils.countEventWithLabel(currentActivity,"EVENT_TOPIC_SHARE_CLICK",topicInfo.getType());
			// The vice title comes from the refetched topic when a vote has refreshed it,
			// otherwise from the loaded topic.
			IntentUtils.shareVideo(currentActivity, topicInfo.getT_share_pic(),
					TextFormatUtils.addHttpPrefix(topicInfo.getT_share_url()),
					latestTopicInfo == null ? topicInfo.getT_vice_title() : latestTopicInfo.getT_vice_title(), "",
					topicInfo.getT_is_title(), "分享", 2, "13");
			// Cleared so a later share falls back to topicInfo unless another vote refetches it.
			latestTopicInfo = null;
			break;
		case com.ixdatia.fitness.R.id.tv_back:
			finish();
			break;
		}
	}

	public interface OnLoadedListener {
		void onLoaded();
	}

	@Override
	public void onBackPressed() {
		// A scheme launch with schemeType "0" first reopens the main screen with the scheme flag;
		// a launch from a notification reopens it without. Either way this screen finishes.
		if (hasScheme && !TextUtils.isEmpty(schemeType)
				&& schemeType.equals("0")) {
			IntentUtils.openMainWithScheme(currentActivity, hasScheme);
		} else if (fromNotification) {
			IntentUtils.openMainWithScheme(currentActivity, false);
		}
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// The returned post is matched to joinList by jid; an unknown or empty jid leaves the list
		// unchanged.
		if(requestCode == 240 && null != data){
			TopicModel topicModel = (TopicModel) data.getSerializableExtra("TopicModel");
			if (topicModel == null || TextUtils.isEmpty(topicModel.getJid())){
				return;
			}
			String jid = topicModel.getJid();

			int index = -1;
			for (int i = 0; i <joinList.size() ; i++) {
				if(jid.equals(joinList.get(i).getJid())){
					index = i;
					break;
				}
			}
			if(index == -1) return;

			switch (resultCode){
				case 245 :// 关注
					String loginId = topicModel.getUid();
					// Marks every post by the same uid as followed, not only the matched one.
					for (int i = 0; i < joinList.size(); i++) {
						if(loginId.equals(joinList.get(i).getUid())){
							joinList.get(i).setIsfollow("1");
						}
					}
					adapter.notifyDataSetChanged();
					break;
				case 242 :// 赞
					joinList.get(index).setIs_good("1");
					try {
						// good_total is kept as a string: "5" becomes "6". A non-numeric count is
						// left as it was, but is_good is already set.
						joinList.get(index).setGood_total((Integer.valueOf(joinList.get(index).getGood_total()) + 1) + "");
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}
					// The adapter position is taken as the list index plus one.
					adapter.notifyItemChanged(index + 1);
					break;
				case 243 :// 取消赞
					joinList.get(index).setIs_good("0");
					try {
						joinList.get(index).setGood_total((Integer.valueOf(joinList.get(index).getGood_total()) - 1) + "");
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}
					adapter.notifyItemChanged(index + 1);
					break;
				case 241 :// 删除
					joinList.remove(index);
					adapter.notifyDataSetChanged();
					break;
			}
		}else if(requestCode == 246 && null != data){
			// 回传参加此话题的model
			TopicModel model = (TopicModel) data.getSerializableExtra("TopicModel");
			if (topicInfo.getTid().equals(model.getTid())){
				// A newly joined post for this topic goes to the top of the list.
				joinList.add(0,model);
				adapter.notifyDataSetChanged();
			}
		}
	}

	// 接收登陆广播
	private class LoginReceiver extends BroadcastReceiver {

		/**
		 * On login, logout or register, paging resets to page 1, so the reload rebuilds the
		 * adapter and clears joinList.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			switch (action) {
				case "com.bokecc.dance.logoutorlogin":
				case "com.bokecc.dance.userregister":
				case "com.bokecc.dance.logoutorlogout":
					hasMore = true;
					page = 1;
					loadTopicInfo(null,tid);
					break;
			}
		}
	}
	/**
	 * A registration failure is printed and swallowed, so the screen still loads without the
	 * receiver.
	 */
	private void registerLoginReceiver() {
		receiver = new TopicInfoActivity.LoginReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.bokecc.dance.logoutorlogin");
		intentFilter.addAction("com.bokecc.dance.userregister");
		intentFilter.addAction("com.bokecc.dance.logoutorlogout");
		try {
			registerReceiver(receiver, intentFilter);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Skipped when no receiver was created.
	 */
	private void unregisterLoginReceiver() {
		if (receiver != null) {
			unregisterReceiver(receiver);
		}
	}

}
