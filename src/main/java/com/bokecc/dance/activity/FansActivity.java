/*
 * Shows a paged, pull-to-refresh list of users, either the followers of a user or the users that
 * user follows, and lets the viewer follow or unfollow each one. onCreate reads the intent extras
 * and then lets a scheme link override them. It then builds the title and list, starts the first
 * load and registers a receiver for follow broadcasts. loadFans fetches one page at a time into
 * fansList, which FansListAdapter renders, and scrolling near the end asks for the next page. A
 * follow tap goes through followUser to FollowHelper, while both its success callback and the
 * follow receiver flip the row through updateFollowState, sharing clickedMember, clickedPosition
 * and followChanged.
 */
package com.bokecc.dance.activity;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bokecc.basic.rpc.ApiRequestHelper;
import com.bokecc.basic.rpc.ResponseCallback;
import com.bokecc.basic.rpc.SimpleResponseCallback;
import com.bokecc.basic.utils.AccountUtils;
import com.bokecc.basic.utils.AppLogger;
import com.bokecc.basic.utils.GlideUtils;
import com.bokecc.basic.utils.IntentUtils;
import com.bokecc.basic.utils.LoginUtil;
import com.bokecc.basic.utils.MapUtils;
import com.bokecc.basic.utils.TextFormatUtils;
import com.bokecc.basic.utils.ToastUtil;
import com.bokecc.basic.utils.net.NetWorkHelper;
import com.bokecc.dance.R;
import com.bokecc.dance.app.BaseActivity;
import com.bokecc.dance.broadcastReceiver.FollowBroadcastReceiver;
import com.bokecc.dance.task.FollowHelper;
import com.bokecc.dance.views.LevelIconBinder;
import com.bokecc.dance.views.SmallLevelHelper;
import com.bokecc.dance.views.TitleToolBar;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ixdatia.datasdk.model.Members;
import com.ixdatia.datasdk.model.UserModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FansActivity extends BaseActivity implements AbsListView.OnScrollListener,
		PullToRefreshBase.OnRefreshListener2 {
	private PullToRefreshListView listView;
	private FansListAdapter adapter;
	private List<Members> fansList;
	private View emptyView;
	/**
	 * Picks the "fans" or "space_follow" request and the title. A ixdatia scheme link whose host
	 * matches host_fans can switch it to true, but never back to false.
	 */
	private boolean isFans = false;
	/**
	 * User whose list is requested, from the "suid" extra or replaced by a scheme link's uid
	 * parameter.
	 */
	private String suid = null;
	/**
	 * Next page to request, starting at 1; reset to 1 on refresh and incremented after each page
	 * that returns rows.
	 */
	private int page = 1;
	/**
	 * Cleared once a later page comes back empty, which stops onScrollStateChanged from asking for
	 * more; startRefresh sets it again.
	 */
	private boolean hasMore = true;
	private final Object lock3 = new Object();
	/**
	 * Set while a request is in flight so loadFans never sends two at once; both callbacks clear
	 * it.
	 */
	private boolean loading = false;
	private TitleToolBar titleBar;
	private View loadMoreView;
	private TextView loadMoreText;
	private ProgressBar loadMoreProgress;
	private FollowBroadcastReceiver followReceiver;
	private FollowHelper followTask;
	/**
	 * fromScheme is set only when a scheme link carries a uid; schemeType5 holds the link's type
	 * parameter. onBackPressed reads both.
	 */
	private boolean fromScheme = false;
	private String schemeType5 = "0";

	/**
	 * Row the user last tapped, by follow button or profile. Follow broadcasts act on this row,
	 * not on the id they report; followChanged marks that FollowHelper already flipped it, so
	 * updateFollowState skips a second flip.
	 */
	private Members clickedMember;
	private int clickedPosition;
	private boolean followChanged;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fans);

		// Extras first; parseSchemeIntent runs next so a scheme link can override suid and isFans
		// before the title and empty text are built from them.
		isFans = this.getIntent().getBooleanExtra("fan", false);
		suid = this.getIntent().getStringExtra("suid");

		fromScheme = false;
		parseSchemeIntent();
		initTitleBar();
		initListView();
		// Needs the list from initListView; it shows the refresh indicator and requests page 1.
		startFirstLoad();
		registerFollowReceiver();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Cleared on return so a follow change made on another screen, such as a profile opened
		// from a row, can still flip clickedMember when its broadcast arrives.
		followChanged = false;
	}

	private void registerFollowReceiver() {
		followReceiver = new FollowBroadcastReceiver();
		IntentFilter followfilter = new IntentFilter();
		followfilter.addAction("com.bokecc.dance.profile.follow");
		followfilter.addAction("com.bokecc.dance.profile.unfollow");
		registerReceiver(followReceiver, followfilter);
		// Both actions flip the last clicked row; the id passed in is not used, and the flip is
		// skipped while followChanged is set.
		followReceiver
				.setListener(new FollowBroadcastReceiver.FollowListener() {

					@Override
					public void onFollow(String id) {
						updateFollowState(clickedMember, clickedPosition);
					}

					@Override
					public void onUnfollow(String id) {
						updateFollowState(clickedMember, clickedPosition);
					}

					@Override
					public void onLoginFollow() {

					}
				});
	}

	private void initTitleBar() {
		titleBar = findViewById(R.id.header_view);
		if (isFans) {
			titleBar.setTitle("粉丝");
		} else {
			titleBar.setTitle("关注");
		}
		titleBar.setBackViewOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}

		});
	}

	private void initListView() {

		fansList = new ArrayList<>();
		listView = findViewById(R.id.listView);
		initLoadMoreView();
		// Footer holds the load-more indicator; any failure adding it is swallowed and the list is
		// set up without it.
		try {
			listView.getRefreshableView().addFooterView(loadMoreView);
		} catch (Exception e) {
		}
		adapter = new FansListAdapter(getApplicationContext());
		listView.setAdapter(adapter);
		listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		listView.setOnRefreshListener(this);
		listView.setOnScrollListener(this);

		// Inflated with the list as parent but not attached; initEmptyView hands it to the list as
		// its empty view and it stays hidden until page 1 comes back empty.
		emptyView = getLayoutInflater().inflate(R.layout.empty_fans_view,
				listView, false);
		initEmptyView();
		emptyView.setVisibility(View.GONE);
	}

	private void startFirstLoad() {
		listView.setRefreshing();

		onPullDownToRefresh(listView);
	}

	/**
	 * Restarts from page 1; the rows are replaced only when that response arrives, and if a
	 * request is still running the loadFans call returns without sending one.
	 */
	public void startRefresh() {
		page = 1;
		hasMore = true;
		loadFans();
	}

	private void initEmptyView() {
		listView.setEmptyView(emptyView);
		TextView txtView = emptyView.findViewById(R.id.info1);
		if (isFans) {
			txtView.setText("暂时还没有粉丝" + "" + "\n" + "多多参与评论让舞友认识你哦~");
		} else {
			txtView.setText("还没有关注任何人~");
			txtView.setVisibility(View.VISIBLE);
		}
		emptyView.setVisibility(View.GONE);

	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase refreshView) {
		startRefresh();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase refreshView) {

	}

	private void loadFans() {
		// ac picks the endpoint by isFans. The guard drops the call while another request is
		// running rather than queuing it.
		String ac = isFans ? "fans" : "space_follow";
		if (loading) {
			return;
		}
		loading = true;
		Map<String, Object> map = new HashMap<>();
		map.put("ac", ac);
		map.put("suid", suid);
		map.put("page", page);
		MapUtils.removeEmptyValues(map);
		ApiRequestHelper.getInstance().requestWithCallback(this,
				ApiRequestHelper.getBasicService2().getFansList(map),
				new SimpleResponseCallback<List<UserModel>>() {

					@Override
					public void onSuccess(List<UserModel> data,
							ResponseCallback.ResponseInfo info) throws Exception {
						AppLogger.info("FansActivity", "onSuccess: ");
						loading = false;
						listView.onRefreshComplete();
						// Non-empty page: page 1 replaces the list, later pages append, and page
						// then advances, so after the first two pages load it is 3.
						if (data != null && data.size() > 0) {
							if (page == 1) {
								fansList.clear();
								fansList.addAll(toMembers(data));
							} else {
								fansList.addAll(toMembers(data));
							}
							adapter.notifyDataSetChanged();
							page++;
							if (data.size() == 0) {
								hideLoadMore();
							}
						} else {
							// Null or empty page: on page 1 the list is cleared and the empty view
							// shown; on a later page the end is reached, so hasMore is cleared and
							// the footer hidden.
							if (page == 1) {
								fansList.clear();
								adapter.notifyDataSetChanged();
								initEmptyView();
								emptyView.setVisibility(View.VISIBLE);
							} else {
								hasMore = false;
								hideLoadMore();
							}
						}
					}

					@Override
					public void onFailure(String errorMessage, int baseCode) throws Exception {
						AppLogger.info("FansActivity", "onFailure: ");
						// page and hasMore are unchanged, so the next scroll near the end asks for
						// the same page again; the footer is shown in its loading look.
						loading = false;
						listView.onRefreshComplete();
						showLoadMore();
						ToastUtil.getInstance().showToast5(errorMessage);
					}
				});
	}

	/**
	 * Copies the fields the adapter reads into Members; is_follow becomes a string such as "1" or
	 * "0" through concatenation.
	 */
	private List<Members> toMembers(List<UserModel> data) {
		List<Members> members = new ArrayList<>();
		for (UserModel userModel : data) {
			Members member = new Members();
			member.avatar = userModel.getAvatar();
			member.name = userModel.getName();
			member.id = userModel.getId();
			member.level = userModel.getLevel();
			member.level_teach = userModel.getLevel_teach();
			member.is_follow = userModel.getIs_follow() + "";
			member.sign = userModel.getSign();
			members.add(member);
		}
		return members;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

	}

	// Loads the next page once the list is scrolled near its end
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Runs on every scroll state change. For example with getCount() 22, which counts header
		// and footer views too, a last visible position of 17 or more triggers a load.
		if (listView.getRefreshableView().getLastVisiblePosition() >= listView
				.getRefreshableView().getCount() - 5) {
			if (hasMore) {
				showLoadMore();
				loadFans();
			}
		}
	}

	private void initLoadMoreView() {
		// Inflated without a parent and hidden until showLoadMore makes it and its spinner
		// visible.
		loadMoreView = getLayoutInflater().inflate(R.layout.com_loadmore, null);
		loadMoreText = loadMoreView.findViewById(com.ixdatia.fitness.R.id.tvLoadingMore);
		loadMoreProgress = loadMoreView.findViewById(com.ixdatia.fitness.R.id.progressBar1);
		loadMoreView.setVisibility(View.GONE);
	}

	private void hideLoadMore() {
		loadMoreView.setVisibility(View.GONE);
	}

	private void showLoadMore() {
		loadMoreView.setVisibility(View.VISIBLE);
		loadMoreProgress.setVisibility(View.VISIBLE);
		loadMoreText.setText(R.string.loading_text);
	}

	/**
	 * Renders fansList directly, so after changing the list or an item's is_follow,
	 * notifyDataSetChanged must be called to redraw.
	 */
	class FansListAdapter extends BaseAdapter {
		protected Context context;

		public FansListAdapter(Context context) {
			this.context = context;
		}

		@Override
		public int getCount() {
			return fansList.size();
		}

		@Override
		public Object getItem(int position) {
			return fansList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			FanViewHolder holder;
			final Members member = (Members) getItem(position);

			// Rows are recycled, so every part below is rebound from the member to keep a reused
			// view from showing the last row's state.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.item_fans,
						parent, false);
				holder = new FanViewHolder(convertView);

				convertView.setTag(holder);
			} else {
				holder = (FanViewHolder) convertView.getTag();
			}

			String name = member.name;
			String level = "" + member.level;
			String avatarUrl = member.avatar;
			int teacherLevel = TextFormatUtils.parseIntSafe(member.level_teach);
			String is_follow = member.is_follow; // 是否关注（1 关注， 0非关注）

			if (!TextUtils.isEmpty(name)) {
				holder.nameText.setText(name);
			} else {
				holder.nameText.setText("");
			}

			// An empty is_follow hides the follow text; "1" hides the button and shows the
			// followed icon, "0" shows the button.
			if (!TextUtils.isEmpty(is_follow)) {
				holder.followText.setVisibility(View.VISIBLE);
				if (("1").equals(is_follow)) {
					bindFollowedState(holder);
				} else if ("0".equals(is_follow)) {
					bindUnfollowedState(holder);
				}
			} else {
				holder.followText.setVisibility(View.GONE);
			}

			// A non-zero teacher level shows its icon in place of the ordinary level badge;
			// level_teach is a string, so parseIntSafe reads it.
			if (teacherLevel != 0) {
				holder.levelIcon.setVisibility(View.VISIBLE);
				holder.smallLevelLayout.setVisibility(View.GONE);
				LevelIconBinder.setLevelIcon(teacherLevel, holder.levelIcon);
			} else {
				holder.levelIcon.setVisibility(View.GONE);
				holder.smallLevelLayout.setVisibility(View.VISIBLE);
				if (!TextUtils.isEmpty(level)) {
					holder.levelBadge.setLevel(Integer.parseInt(level));
				} else {
					holder.levelBadge.setLevel(0);
				}
			}

			// Default head first so a recycled row does not show the previous avatar while the
			// image loads or when the URL is empty.
			holder.avatarView.setImageResource(R.drawable.default_round_head);
			if (!TextUtils.isEmpty(avatarUrl)) {
				GlideUtils.displayUrlSizedRound(
						TextFormatUtils.addApiHost(avatarUrl),
						holder.avatarView,
						R.drawable.default_round_head,
						R.drawable.default_round_head);
			}

			// Records the row and clears followChanged before acting, which updateFollowState
			// relies on. is_follow "1" sends an unfollow, anything else a follow.
			holder.followLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					clickedMember = member;
					clickedPosition = position;
					followChanged = false;
					if (clickedMember.is_follow.equals("1")) {
						followUser(clickedMember, position, "unfollow_user");
					} else {
						followUser(clickedMember, position, "follow_user");
					}
				}
			});

			// Opening the profile also records the row, so a follow change made there arrives by
			// broadcast and flips this row.
			holder.fansLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					clickedMember = member;
					clickedPosition = position;
					followChanged = false;
					if (!TextUtils.isEmpty(member.id)) {
						IntentUtils.openUserProfileFrom(FansActivity.this,
								member.id, 3);
					}
				}
			});

			// Together these two checks leave the bottom divider visible only on the last row.
			if (position == 0) {
				holder.bottomLine.setVisibility(View.GONE);
			} else {
				holder.bottomLine.setVisibility(View.VISIBLE);
			}
			if (position == fansList.size() - 1) {
				holder.bottomLine.setVisibility(View.VISIBLE);
			} else {
				holder.bottomLine.setVisibility(View.INVISIBLE);
			}
			return convertView;
		}

		/**
		 * Restores the whole button, since a recycled row may have had it hidden by
		 * bindFollowedState.
		 */
		private void bindUnfollowedState(FanViewHolder holder) {
			holder.followText.setText("关注");
			holder.followLayout
					.setBackgroundResource(R.drawable.shape_gradient_r100);
			holder.followText.setTextColor(getResources().getColor(
					R.color.white));
			holder.followIcon.setVisibility(View.VISIBLE);
			holder.followLayout.setVisibility(View.VISIBLE);
			holder.followedIcon.setVisibility(View.GONE);
		}

		private void bindFollowedState(FanViewHolder holder) {
			holder.followLayout.setVisibility(View.GONE);
			holder.followedIcon.setVisibility(View.VISIBLE);
		}

		/**
		 * Holds the row's views, looked up once when the row is inflated and reused through the
		 * view tag.
		 */
		public class FanViewHolder {
			public TextView nameText;
			public View topLine;
			public ImageView avatarView;
			public ImageView levelIcon;
			public View smallLevelLayout;
			public SmallLevelHelper levelBadge;
			public RelativeLayout fansLayout;
			public TextView followText;
			public ImageView followIcon;
			public LinearLayout followLayout;
			public ImageView followedIcon;
			public View bottomLine;

			public FanViewHolder(View convertView) {
				nameText = convertView.findViewById(R.id.tvName);
				followText = convertView.findViewById(R.id.tvfollow);
				topLine = convertView.findViewById(com.ixdatia.fitness.R.id.line);
				bottomLine = convertView.findViewById(com.ixdatia.fitness.R.id.line_bottom);
				avatarView = convertView.findViewById(com.ixdatia.fitness.R.id.avatar);
				levelIcon = convertView.findViewById(R.id.ivlevel);
				fansLayout = convertView.findViewById(R.id.layout_fans);
				smallLevelLayout = convertView
						.findViewById(com.ixdatia.fitness.R.id.layout_small_level);
				// levelBadge draws the small level layout through SmallLevelHelper using the
				// current activity.
				levelBadge = new SmallLevelHelper(FansActivity.this.currentActivity,
						smallLevelLayout);
				followIcon = convertView.findViewById(R.id.ivfollow);
				followLayout = convertView.findViewById(R.id.ll_follow);
				followedIcon = convertView.findViewById(R.id.ivFollowed);
			}
		}
	}

	/**
	 * Checks run in order: no member, the viewer's own id (toast), no network (toast posted after
	 * 500 ms), then LoginUtil.checkLogin; only once logged in is a FollowHelper built for
	 * member.id and told to follow or unfollow by action.
	 */
	private void followUser(final Members member, final int position,
			final String action) {
		if (member == null) {
			return;
		}
		if (!TextUtils.isEmpty(member.id)
				&& !TextUtils.isEmpty(AccountUtils.getUserId())
				&& member.id.equals(AccountUtils.getUserId())) {
			ToastUtil.getInstance().showToastSafe(
					getApplicationContext(), "不能关注自己");
			return;
		}
		if (NetWorkHelper.isNetworkAvailable(getApplicationContext())) {
			LoginUtil.checkLogin(currentActivity, new LoginUtil.LoginCallback() {

				@Override
				public void onLogin() {
					followTask = new FollowHelper(new FollowHelper.FollowCallback() {

						@Override
						public void onSuccess() {
							// Flip first, then set the flag, so a later broadcast for the same tap
							// finds followChanged and leaves the row as it is.
							updateFollowState(member, position);
							followChanged = true;
						}

						@Override
						public void onFailure() {
						}
					}, currentActivity, member.id, "");
					if (action.equals("follow_user")) {
						followTask.follow();
					} else {
						followTask.unfollow();
					}
				}
			});
		} else {
			Handler handler = new Handler();
			Runnable runnable = new Runnable() {
				@Override
				public void run() {
					ToastUtil.getInstance().showToastSafe(
							getApplicationContext(), "网络连接失败!请检查网络是否打开");
				}
			};
			handler.postDelayed(runnable, 500);
		}
	}

	// Flips the follow state of the item at the given position, at most once per click
	private void updateFollowState(Members members, int position) {
		if (followChanged) {
			return;
		}
		if (members == null) {
			return;
		}

		// Reads and writes the state on members itself.
		if (members.is_follow.equals("0")) {
			members.is_follow = "1";
		} else {
			members.is_follow = "0";
		}
		try {
			// Tells other screens to refresh; a failure to send is only printed, and the list
			// still redraws.
			sendBroadcast(new Intent("com.bokecc.dance.refreshhome"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onBackPressed() {
		// A launch from a notification reopens the main screen, and so does a scheme launch with a
		// uid when its type is "0"; otherwise the activity just finishes.
		if (getIntent().getBooleanExtra("notification", false)) {
			IntentUtils.openMainWithScheme(FansActivity.this, false);
		} else if (fromScheme && !TextUtils.isEmpty(schemeType5)
				&& schemeType5.equals("0")) {
			IntentUtils.openMainWithScheme(currentActivity, fromScheme);
		}
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (followReceiver != null) {
			// Pairs with registerReceiver in onCreate; the null check covers a destroy before
			// registration.
			unregisterReceiver(followReceiver);
		}
	}

	/**
	 * Only links with the ixdatia scheme are read. The uid parameter overrides suid.
	 */
	private void parseSchemeIntent() {
		Intent data = currentActivity.getIntent();
		String action = data.getScheme();
		// Compares the link's scheme with the app's scheme string; any other scheme, or none,
		// leaves the extras as they are.
		String strSchemme = getResources().getString(R.string.tangdouscheme);
		if (!TextUtils.isEmpty(action) && action.equals(strSchemme)) {

			Uri intentDate = data.getData();
			if (intentDate != null) {
				String domain = intentDate.getHost();
				String uid = intentDate.getQueryParameter("uid");
				// Uri.getQueryParameter returns null when the link has no type, which replaces the
				// default "0".
				schemeType5 = intentDate.getQueryParameter("type");

				if (!TextUtils.isEmpty(uid)) {
					fromScheme = true;
					try {
						suid = uid;
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}
				}

				if (!TextUtils.isEmpty(domain)
						&& domain.equals(getResources().getString(
								R.string.host_fans))) {
					isFans = true;
				}
			}
		}
	}
}
