/*
 * Binds recommended users into list rows showing a name, description, avatar and follow button,
 * and sends follow or unfollow requests for them. A tap stores the row's model in selected, and
 * requestFollow checks login before following or unfollowing that model according to its current
 * state. On success, the local state is toggled through markFollowed or markUnfollowed, both of
 * which act on selected and tell listener, and a home refresh broadcast is sent.
 */
package com.bokecc.dance.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.bokecc.basic.utils.GlideUtils;
import com.bokecc.basic.utils.IntentUtils;
import com.bokecc.basic.utils.LoginUtil;
import com.bokecc.basic.utils.StatUtils;
import com.bokecc.basic.utils.TextFormatUtils;
import com.bokecc.dance.R;
import com.bokecc.dance.task.FollowHelper;
import com.bokecc.dance.views.CircleImageView;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.ixdatia.datasdk.model.RecommendFollowModel;
import com.zhy.adapter.abslistview.CommonAdapter;
import com.zhy.adapter.abslistview.ViewHolder;

import java.util.List;

public class RecommendFollowAdapter<T> extends CommonAdapter<RecommendFollowModel> {
	/**
	 * Callbacks for the host: avatar or name taps with the row position, and follow state changes
	 * with the user id.
	 */
	public interface FollowListener {
		void onAvatarClick(int position);
		void onFollowChanged(String userId, boolean follow);
	}

	/**
	 * The latest FollowHelper, replaced on every request.
	 */
	protected FollowHelper followTask;
	/**
	 * The item that the next requestFollow, markFollowed or markUnfollowed acts on; set by taps on
	 * the follow button, avatar or name area.
	 */
	protected RecommendFollowModel selected;
	/**
	 * Passed to FollowHelper with every request.
	 */
	protected String source;
	public void setSource(String source) {
		this.source = source;
	}
	public FollowListener listener;
	public Context context;
	public RecommendFollowAdapter(Context context, int layoutId, List<RecommendFollowModel> datas) {
		super(context, layoutId, datas);
		this.context = context;
		this.mDatas = datas;
	}

	public void setListener(FollowListener listener) {
		this.listener = listener;
	}

	/**
	 * show is the followed state. True hides the follow button and shows the followed icon; false
	 * restores the button's background, text, colour and icons, because a recycled row may still
	 * carry the followed look.
	 */
	public void updateFollowButton(boolean show,ViewHolder holder){
		if(!show){
			holder.setBackgroundRes(R.id.ll_follow,R.drawable.shape_f00f00_r100);
			holder.setText(R.id.tvfollow,
			 context.getString(R.string.follow));
			holder.setTextColor(R.id.tvfollow,
			 context.getResources().getColor(R.color.white));
			holder.setVisible(R.id.ivfollow, true);
			holder.setVisible(R.id.ll_follow, true);
			holder.setVisible(R.id.ivFollowed, false);

		}else{
			holder.setVisible(R.id.ll_follow, false);
			holder.setVisible(R.id.ivFollowed, true);
		}
	}

	@Override
	protected void convert(ViewHolder holder, final RecommendFollowModel model, final int position) {
		// The item captured by the click handlers is read from mDatas at this position.
		final RecommendFollowModel followItem = mDatas.get(position);
		updateFollowButton(followItem.isHasFollow(),holder);

		holder.setOnClickListener(R.id.ll_follow, new View.OnClickListener() {
			@Override
			@SensorsDataInstrumented
			public void onClick(View v) {
				SensorsDataAutoTrackHelper.trackViewOnClick(v);
				selected = followItem;
				requestFollow();
			}
		});
		holder.setText(R.id.tvName,
		 TextFormatUtils.unescapeHtml(model.getTitle()));
		holder.setText(R.id.tv_follow_des,model.getContent());

		final CircleImageView avatar_ = (CircleImageView)holder.getView(com.ixdatia.fitness.R.id.avatar);
		if (!TextUtils.isEmpty(model.getAvatar())) {
			GlideUtils.displayUrlSizedCircle(TextFormatUtils.addApiHost(model.getAvatar()),
			 avatar_, R.drawable.default_round_head, R.drawable.default_round_head);
		} else {
			avatar_.setImageResource(R.drawable.default_round_head);
		}
		// The avatar and the name area behave the same way: count the event, open the profile,
		// make this item selected, then tell the listener.
		avatar_.setOnClickListener(new View.OnClickListener() {
			@Override
			@SensorsDataInstrumented
			public void onClick(View v) {
				SensorsDataAutoTrackHelper.trackViewOnClick(v);
				StatUtils.countEvent(context,"EVENT_SEARCH_RECOMMEND_ATTENTION_AVATAR");
				IntentUtils.openUserProfileFrom((Activity) context, model.getUserid(), 20);
				selected = followItem;
				if (listener != null) {
					listener.onAvatarClick(position);
				}
			}
		});

		holder.setOnClickListener(R.id.rl_name_content, new View.OnClickListener() {
			@Override
			@SensorsDataInstrumented
			public void onClick(View v) {
				SensorsDataAutoTrackHelper.trackViewOnClick(v);
				StatUtils.countEvent(context,"EVENT_SEARCH_RECOMMEND_ATTENTION_AVATAR");
				IntentUtils.openUserProfileFrom((Activity) context, model.getUserid(), 20);
				selected = followItem;
				if (listener != null) {
					listener.onAvatarClick(position);
				}
			}
		});
	}


	/**
	 * Returns at once when nothing is selected; otherwise, after login, it follows or unfollows
	 * according to the selected item's current flag.
	 */
	public void requestFollow() {
		if (selected == null)
			return;
		LoginUtil.checkLogin(context, new LoginUtil.LoginCallback() {
			@Override
			public void onLogin() {
					// Captured before the request is sent, so the toggle on success applies to
					// this item even if selected changes in the meantime.
					final RecommendFollowModel target = selected;
					followTask = new FollowHelper(new FollowHelper.FollowCallback() {
						@Override
						public void onSuccess() {
							// toggle the local state to match the request just made
							RecommendFollowModel current = selected;
							// markFollowed and markUnfollowed read selected, so it is pointed at
							// target for the toggle and then restored. target.isHasFollow() still
							// holds the state before the request, so true means the request was an
							// unfollow.
							selected = target;
							if (target.isHasFollow()) {
								markUnfollowed();
							} else {
								markFollowed();
							}
							selected = current;
							try {
								Intent intent = new Intent("com.bokecc.dance.refreshhome");
								context.sendBroadcast(intent);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

						// On failure, nothing changes locally.
						@Override
						public void onFailure() {
						}
					},context, selected.getUserid(),source);
					if (selected.isHasFollow()) {
						followTask.unfollow();
					} else {
						followTask.follow();
						StatUtils.countEvent(context,"EVENT_SEARCH_RECOMMEND_ATTENTION_BUTTON");
					}
				}
		});
	}

	/**
	 * Sets both the checked flag and the follow flag; the list is refreshed even when nothing is
	 * selected.
	 */
	public void markFollowed() {
		if (selected != null) {
			selected.setUiChecked(true);
			selected.setHasFollow(true);
			if(listener != null){
				listener.onFollowChanged(selected.getUserid(), true);
			}
		}
		notifyDataSetChanged();
	}

	/**
	 * Clears only the follow flag and leaves the checked flag as it was.
	 */
	public void markUnfollowed() {
		if (selected != null) {
			selected.setHasFollow(false);
			if(listener != null){
				listener.onFollowChanged(selected.getUserid(), false);
			}
		}
		notifyDataSetChanged();
	}

}
