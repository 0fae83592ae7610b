/*
 * Shows a paged list of recommended users to follow, with pull-to-refresh and a header row that
 * opens the contacts and nearby-people screens. Pages come from the randomList API into the shared
 * models list, which backs the adapter. The page, hasMore, loading and loadSeq fields coordinate
 * refreshes with scroll-triggered page loads. Follow taps go through a login check and a
 * FollowHelper. The result, and follow or unfollow broadcasts from elsewhere, update currentModel:
 * the row most recently tapped.
 */
package com.bokecc.dance.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bokecc.basic.dialog.DialogFactory;
import com.bokecc.basic.rpc.CommonCallBack;
import com.bokecc.basic.rpc.RpcHelper;
import com.bokecc.basic.utils.AppLogger;
import com.bokecc.basic.utils.GlideUtils;
import com.bokecc.basic.utils.IntentUtils;
import com.bokecc.basic.utils.LoginUtil;
import com.bokecc.basic.utils.StatUtils;
import com.bokecc.basic.utils.TextFormatUtils;
import com.bokecc.basic.utils.ToastUtil;
import com.bokecc.basic.utils.net.NetWorkHelper;
import com.bokecc.dance.R;
import com.bokecc.dance.broadcastReceiver.FollowBroadcastReceiver;
import com.bokecc.dance.task.FollowHelper;
import com.bokecc.dance.views.CircleImageView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.ixdatia.datasdk.app.ApiClient;
import com.ixdatia.datasdk.model.BaseModel;
import com.ixdatia.datasdk.model.RecommendFollowModel;
import com.zhy.adapter.abslistview.CommonAdapter;
import com.zhy.adapter.abslistview.ViewHolder;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;

public class RecommendFollowFragment extends BaseFragment implements
		PullToRefreshBase.OnRefreshListener {

	private static final String TAG = RecommendFollowFragment.class.getSimpleName();

	private TextView backText;
	private ImageView backImage;
	private TextView titleText;
	private TextView finishText;
	private ImageView finishImage;
	private PullToRefreshListView listView;
	private LayoutInflater inflater;
	private CommonAdapter<RecommendFollowModel> adapter;
	/**
	 * Backing list handed to the adapter; onRefresh clears it and each successful page appends to
	 * it, so notifyDataSetChanged must follow every change.
	 */
	private ArrayList<RecommendFollowModel> models = new ArrayList<>();
	private View emptyView;
	/**
	 * Set false once a page comes back empty or null; scrolling then stops requesting pages until
	 * onRefresh sets it true again.
	 */
	private boolean hasMore = true;
	private int page = 1;
	/**
	 * True while the current request is running; a second call to loadRecommendList returns early
	 * instead of starting another request.
	 */
	private boolean loading = false;
	/**
	 * Incremented for each request started; callbacks compare their captured value against it to
	 * drop results from superseded requests.
	 */
	private int loadSeq = 0;
	private FollowHelper followTask;
	private FollowBroadcastReceiver followReceiver;
	/**
	 * Row last tapped by avatar, root or follow button; the follow callbacks and the broadcast
	 * listener all act on this model.
	 */
	private RecommendFollowModel currentModel;

	@Override
	public void onInflate(Activity activity, AttributeSet attrs,
			Bundle savedInstanceState) {
		super.onInflate(activity, attrs, savedInstanceState);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Set here because initViews inflates the header with this field before onCreateView
		// assigns it.
		inflater = activity.getLayoutInflater();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_recommend_follow, container, false);
		// initListView must run first: initViews uses listView and overrides the DISABLED mode set
		// there with PULL_FROM_START.
		initListView(v, inflater);
		initViews(v);
		this.inflater = inflater;
		// lazyLoad and the next line each call onRefresh. The second call resets loading, so its
		// request gets a newer sequence number and the first request's result is ignored.
		lazyLoad();
		onRefresh(listView);
		// Paired with unregisterFollowReceiver in onDestroyView.
		registerFollowReceiver();
		return v;
	}

	@Override
	protected void lazyLoad() {
		onRefresh(listView);
	}

	private void initViews(View v) {
		backText = (TextView) v.findViewById(com.ixdatia.fitness.R.id.tv_back);
		backImage = (ImageView) v.findViewById(com.ixdatia.fitness.R.id.ivback);
		titleText = (TextView) v.findViewById(butterknife.R.id.title);
		finishText = (TextView) v.findViewById(com.ixdatia.fitness.R.id.tvfinish);
		finishImage = (ImageView) v.findViewById(com.ixdatia.fitness.R.id.ivfinish);
		backImage.setVisibility(View.VISIBLE);
		finishImage.setVisibility(View.GONE);
		titleText.setText(R.string.recommend_follow);
		// Header holding the contacts and nearby entries; added to the inner ListView, so it
		// counts toward that list's getCount and positions.
		View view = inflater.inflate(R.layout.layout_header_recomend_attention, null);
		view.findViewById(R.id.rl_item_contacts).setOnClickListener(new View.OnClickListener() {
			@Override
			@SensorsDataInstrumented
			public void onClick(View v) {
				SensorsDataAutoTrackHelper.trackViewOnClick(v);
				IntentUtils.openContacts(getActivity());
				StatUtils.onEvent(getActivity(), "EVENT_A_SEARCH_CONTACT");
			}
		});
		view.findViewById(R.id.rl_item_nearly).setOnClickListener(new View.OnClickListener() {
			@Override
			@SensorsDataInstrumented
			public void onClick(View v) {
				SensorsDataAutoTrackHelper.trackViewOnClick(v);
				IntentUtils.openNearbyPerson(getActivity());
				StatUtils.onEvent(getActivity(), "EVENT_A_SEARCH_NEAR");
			}
		});
		listView.getRefreshableView().addHeaderView(view);
		listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		listView.setOnRefreshListener(this);
		backImage.setOnClickListener(new View.OnClickListener() {

			@Override
			@SensorsDataInstrumented
			public void onClick(View view) {
				SensorsDataAutoTrackHelper.trackViewOnClick(view);
				getHostActivity().onBackPressed();
			}
		});
		finishImage.setOnClickListener(new View.OnClickListener() {

			@Override
			@SensorsDataInstrumented
			public void onClick(View view) {
				SensorsDataAutoTrackHelper.trackViewOnClick(view);
				IntentUtils.openFinishPage(getHostActivity());
			}
		});
		backText.setVisibility(View.INVISIBLE);
		finishText.setVisibility(View.INVISIBLE);
		titleText.setVisibility(View.VISIBLE);
	}

	@Override
	public void onRefresh(PullToRefreshBase refreshView) {
		// When not attached, nothing happens, and a running pull-to-refresh is not completed here.
		if (getActivity() != null) {
			if (NetWorkHelper.isConnected(getActivity().getApplicationContext())) {
				// Clearing and resetting loading lets a new request start even while an older one
				// runs; the older result is then dropped by the loadSeq check.
				models.clear();
				adapter.notifyDataSetChanged();
				page = 1;
				hasMore = true;
				loading = false;
				loadRecommendList(adapter);
			} else {
				// Delay of 500 ms before showing the toast and ending the refresh indicator; both
				// the activity and the list are re-checked because the fragment may have detached
				// by then.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						if (getActivity() != null) {
							ToastUtil.getInstance().showToastSafe(getActivity().getApplicationContext(), "网络连接失败!请检查网络是否打开");
						}
						if (listView != null) {
							listView.onRefreshComplete();
						}
					}
				}, 500);
			}
		}
	}

	private void initListView(View v, LayoutInflater inflater) {
		listView = (PullToRefreshListView) v.findViewById(R.id.listView);
		adapter = new CommonAdapter<RecommendFollowModel>(getHostActivity(),
				R.layout.item_recommend_follow, models) {
			@Override
			protected void convert(ViewHolder helper,
							 final RecommendFollowModel item, final int position) {
				// Reads the same list the adapter was built on, so this is the same object as
				// item.
				final RecommendFollowModel model = models.get(position);
				RelativeLayout item_follow_btn = (RelativeLayout) helper
						.getView(R.id.rl_follow_btn);
				RelativeLayout rl_recommend_root = (RelativeLayout) helper
						.getView(R.id.rl_recommend_root);
				// This button is hidden for every row; following uses ll_follow and ivFollowed
				// instead.
				item_follow_btn.setVisibility(View.GONE);
				helper.setText(R.id.tvName,
						TextFormatUtils.unescapeHtml(item.getTitle()));
				helper.setText(R.id.tv_follow_des, item.getContent());
				final CircleImageView icon = helper.getView(com.ixdatia.fitness.R.id.avatar);
				if (!TextUtils.isEmpty(item.getAvatar())) {
					GlideUtils.loadImage(TextFormatUtils.addApiHost(item
									.getAvatar()), icon,
							R.drawable.default_round_head,
							R.drawable.default_round_head);
				} else {
					icon.setImageResource(R.drawable.default_round_head);
				}
				icon.setOnClickListener(new View.OnClickListener() {
					@Override
					@SensorsDataInstrumented
					public void onClick(View v) {
						SensorsDataAutoTrackHelper.trackViewOnClick(v);
						currentModel = item;
						StatUtils.onEvent(getHostActivity(), "EVENT_ATTENTION_AVATAR");
                        AppLogger.debug(TAG, "StatUtils.EVENT_ATTENTION_AVATAR");
						// Avatar and row-root clicks do the same thing: remember the row and open
						// that user's profile, passing 21 as given.
						IntentUtils.openUserProfileFrom((Activity) mContext, item.getUserid(), 21);
					}
				});
				rl_recommend_root.setOnClickListener(new View.OnClickListener() {
					@Override
					@SensorsDataInstrumented
					public void onClick(View v) {
						SensorsDataAutoTrackHelper.trackViewOnClick(v);
						currentModel = item;
						StatUtils.onEvent(getHostActivity(), "EVENT_ATTENTION_AVATAR");
                        AppLogger.debug(TAG, "StatUtils.EVENT_ATTENTION_AVATAR");
						IntentUtils.openUserProfileFrom((Activity) mContext, item.getUserid(), 21);
					}
				});

				LinearLayout ll_follow = helper.getView(R.id.ll_follow);
				final TextView tvFollow = helper.getView(R.id.tvfollow);
				final ImageView ivFollow = helper.getView(R.id.ivfollow);
				ll_follow.setOnClickListener(new View.OnClickListener() {
					@Override
					@SensorsDataInstrumented
					public void onClick(View v) {
						SensorsDataAutoTrackHelper.trackViewOnClick(v);
						currentModel = item;
                        AppLogger.debug(TAG, "StatUtils.EVENT_ATTENTION_FOLLOW");
                        StatUtils.onEvent(getHostActivity(), "EVENT_ATTENTION_FOLLOW");
                        checkLoginAndFollow();
					}
				});
				// Rows not followed show the follow button; followed rows hide it and show the
				// ivFollowed marker. Both branches set visibility because row views are recycled.
				if (!model.isHasFollow()) {
					ll_follow
							.setBackgroundResource(R.drawable.shape_gradient_r100);
					tvFollow.setText(R.string.follow);
					tvFollow.setTextColor(getHostActivity().getResources()
							.getColor(R.color.c_ffffff));
					ivFollow.setVisibility(View.VISIBLE);
					helper.setVisible(R.id.ll_follow, true);
					helper.setVisible(R.id.ivFollowed, false);
				} else {
					helper.setVisible(R.id.ll_follow, false);
					helper.setVisible(R.id.ivFollowed, true);
				}
			}
		};
		listView.setAdapter(adapter);
		listView.setOnRefreshListener(this);
		// Overridden by initViews, which runs afterwards and sets PULL_FROM_START.
		listView.setMode(PullToRefreshBase.Mode.DISABLED);
		emptyView = inflater.inflate(R.layout.empty_view, listView,
				false);
		ImageView emptyImageView = (ImageView) emptyView
				.findViewById(com.ixdatia.fitness.R.id.ivphoto);
		// A failure to set the empty image is only printed; the list setup continues.
		try {
			emptyImageView.setImageResource(R.drawable.kongbaiye);
		} catch (Exception e) {
			e.printStackTrace();
		}

		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Loads more when the last visible position is within 8 of the count, e.g. count
				// 30 with last visible 22 or above. This fires on every scroll-state change, and
				// repeated triggers are absorbed by the loading guard.
				if (listView.getRefreshableView().getLastVisiblePosition() >= listView.getRefreshableView()
						.getCount() - 8) {
					if (NetWorkHelper.isConnected((Context) getHostActivity())) {
						if (hasMore) {
							// The page is advanced before the call; loadRecommendList steps it
							// back if a request is already running.
							page++;
							loadRecommendList(adapter);
						}
					} else {
						// Only a toast here; page and hasMore are left unchanged, so a later
						// scroll retries.
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								ToastUtil.getInstance().showToastSafe(getHostActivity(), "网络连接失败!请检查网络是否打开");
							}
						}, 500);
					}

				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
								 int visibleItemCount, int totalItemCount) {

			}
		});


	}

	private void checkLoginAndFollow() {
		LoginUtil.checkLogin(getContext(), new LoginUtil.LoginCallback() {
			@Override
			public void onLogin() {
				// Captured so the FollowHelper callback acts on the row that started this flow,
				// even if another row is tapped before the request returns.
				final RecommendFollowModel target = currentModel;
				followTask = new FollowHelper(new FollowHelper.FollowCallback() {
					@Override
					public void onSuccess() {
						currentModel = target;
						// The row still holds its old state at this point, so not followed means
						// the follow request just succeeded. Example: hasFollow false, follow()
						// succeeds, and followUser sets it true.
						if (!currentModel.isHasFollow()) {
							followUser();
						} else {
							unfollowUser();
						}
					}

					@Override
					public void onFailure() {

					}
				}, getHostActivity(), currentModel.getUserid(), "");
				// Following starts at once; unfollowing waits for confirmation in the dialog,
				// whose positive button calls followTask.unfollow.
				if (!currentModel.isHasFollow()) {
					followTask.follow();
				} else {
					showUnfollowDialog();
				}
			}
		});
	}

	/**
	 * Only one request's result is used at a time; a refresh supersedes a running request, whose
	 * late result is then ignored. The current request clears the loading flag in both
	 * deliverSuccess and deliverFailure.
	 */
	private void loadRecommendList(final CommonAdapter adapter) {
		// Example: page is 2, a scroll raises it to 3 while a request runs, and it drops back to
		// 2. At page 1 nothing is undone.
		if (loading) {
			// a request is already running: undo the page step of the caller
			if (page > 1) {
				--page;
			}
			return;
		}
		loading = true;
		// Each request captures its own sequence number; onRefresh starting a new one makes this
		// request stale.
		final int seq = ++loadSeq;
		ApiClient.getInstance(RpcHelper.paramFunc.get()).getBasicService()
				.randomList(page)
				.enqueue(new CommonCallBack<List<RecommendFollowModel>>() {

					@Override
					public void deliverSuccess(Call<BaseModel<List<RecommendFollowModel>>> call, BaseModel<List<RecommendFollowModel>> model) {
						// Stale results return without touching loading, which belongs to the
						// current request.
						if (seq != loadSeq) {
							return;
						}
						if (listView != null) {
							listView.onRefreshComplete();
						}
						if (model != null && model.getDatas() != null
								&& model.getDatas().size() >0) {
							models.addAll(model.getDatas());
							adapter.notifyDataSetChanged();
						} else {
							// An empty or missing page ends paging; the page number stays at the
							// empty page.
							hasMore = false;
						}
						loading = false;
					}

					@Override
					public void deliverFailure(Call<BaseModel<List<RecommendFollowModel>>> call, Throwable t) {
						if (seq != loadSeq) {
							return;
						}
						loading = false;
						if (listView != null) {
							listView.onRefreshComplete();
						}
					}

				});
	}


	private void followUser() {
		currentModel.setHasFollow(true);
		adapter.notifyDataSetChanged();
		// The receiver in this fragment does not listen for this action, so the broadcast does not
		// loop back into followUser.
		Intent intent = new Intent("com.bokecc.dance.refreshhome");
		getHostActivity().sendBroadcast(intent);
	}

	private void unfollowUser() {
		currentModel.setHasFollow(false);
		adapter.notifyDataSetChanged();
		Intent intent = new Intent("com.bokecc.dance.refreshhome");
		getHostActivity().sendBroadcast(intent);
	}

	private void showUnfollowDialog() {
		DialogFactory.createGeneralDialog(getHostActivity(), new DialogInterface.OnClickListener() {
			@Override
			@SensorsDataInstrumented
			public void onClick(DialogInterface d, int w) {
				SensorsDataAutoTrackHelper.trackDialog(d, w);
				// followTask is the helper created in onLogin just before this dialog was shown.
				followTask.unfollow();
			}
		}, null, "", "取消关注“" + currentModel.getTitle() + "”", "确定", "取消");
	}

	private void registerFollowReceiver() {
		followReceiver = new FollowBroadcastReceiver();
		final IntentFilter filter = new IntentFilter();
		// Follow and unfollow broadcasts from elsewhere, such as a profile opened from a row,
		// update currentModel.
		filter.addAction("com.bokecc.dance.profile.follow");
		filter.addAction("com.bokecc.dance.profile.unfollow");
		getHostActivity().registerReceiver(followReceiver, filter);

		followReceiver.setListener(new FollowBroadcastReceiver.FollowListener() {
			@Override
			public void onFollow(String user_id) {
				// user_id is not read; the change is applied to currentModel, the row last tapped.
				followUser();
			}

			@Override
			public void onUnfollow(String user_id) {
				unfollowUser();
			}

			@Override
			public void onLoginFollow() {
			}
		});
	}

	private void unregisterFollowReceiver() {
		if (followReceiver != null) {
			// Clearing the field lets the later call from onDestroy skip a second unregister.
			getHostActivity().unregisterReceiver(followReceiver);
			followReceiver = null;
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		unregisterFollowReceiver();
	}

	/**
	 * Registration happens in onCreateView, and the matching unregistration happens in
	 * onDestroyView; the call here is skipped by the null check when already done.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterFollowReceiver();
	}

}
